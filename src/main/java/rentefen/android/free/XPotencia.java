/*
 * Reads eight potencia, eight altura and eight flow floats, then the used-point count last, unlike
 * XCurve, which reads its count first.
 */
package rentefen.android.free;

import java.io.IOException;

class XPotencia 
{
	public static final int MaxSust=8;
	
	//potencia/altura/flow
	public float[] potencia,altura,flow;
	public int nPoints;
	
	XPotencia(SimpleInputStream dis) throws IOException
	{
		potencia = new float[MaxSust];
		altura = new float[MaxSust];
		flow = new float[MaxSust];
		
		for(int i=0;i<MaxSust;i++) potencia[i] = dis.readFloat();
		for(int i=0;i<MaxSust;i++) altura[i] = dis.readFloat();
		for(int i=0;i<MaxSust;i++) flow[i] = dis.readFloat();
		
		nPoints = dis.readInt();
	}

}
