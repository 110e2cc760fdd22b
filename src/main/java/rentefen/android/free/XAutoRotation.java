/*
 * Reads an autorotation curve: a used-point count, then seven angle and seven drag floats, always
 * all seven so the stream stays aligned.
 */
package rentefen.android.free;

import java.io.IOException;

class XAutoRotation 
{
	public static final int MaxPointCurve=7;
	
	//angle/drag
	public float[] angle,drag;
	public int nPoints;
	
	XAutoRotation(SimpleInputStream dis) throws IOException
	{
		angle = new float[MaxPointCurve];
		drag = new float[MaxPointCurve];
		nPoints = dis.readInt();
		for(int i=0;i<MaxPointCurve;i++) angle[i] = dis.readFloat();
		for(int i=0;i<MaxPointCurve;i++) drag[i] = dis.readFloat();
	}
}
