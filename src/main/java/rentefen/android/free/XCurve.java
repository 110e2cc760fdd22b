/*
 * Reads a curve: the used-point count first, then seven throttle, seven pitch and seven engine
 * ints. All seven slots are read whatever nPoints holds, keeping the stream aligned.
 */
package rentefen.android.free;

import java.io.IOException;

class XCurve 
{
	public static final int MaxPointCurve=7;
	
	//throttle/pitch/engine
	public int[] throttle,pitch,engine;
	public int nPoints;
	
	XCurve(SimpleInputStream dis) throws IOException
	{
		throttle = new int[MaxPointCurve];
		pitch = new int[MaxPointCurve];
		engine = new int[MaxPointCurve];
		nPoints = dis.readInt();
		for(int i=0;i<MaxPointCurve;i++) throttle[i] = dis.readInt();
		for(int i=0;i<MaxPointCurve;i++) pitch[i] = dis.readInt();
		for(int i=0;i<MaxPointCurve;i++) engine[i] = dis.readInt();
		
	}

}
