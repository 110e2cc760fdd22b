/*
 * Reads angle, sust and resistencia tables of eight floats each, a point count, then two float
 * triples. mul scales every sust entry and mulAlpha every angle, across all eight slots whatever
 * nPoints is.
 */
package rentefen.android.free;

class XSust 
{
	public static final int MaxSust=8;
	
	//angle|elevacion/drag
	public float[] angulos,sust,resistencia;
	public int nPoints;
	public float vx,vy,vz;
	public float px,py,pz;
	
	XSust(SimpleInputStream dis) throws Exception
	{
		angulos = new float[MaxSust];
		sust = new float[MaxSust];
		resistencia = new float[MaxSust];
		for(int i=0;i<MaxSust;i++) angulos[i] = dis.readFloat();
		for(int i=0;i<MaxSust;i++) sust[i] = dis.readFloat();
		for(int i=0;i<MaxSust;i++) resistencia[i] = dis.readFloat();
		
		nPoints = dis.readInt();
		
		// A count of 8 or more, or below 0, aborts loading before the trailing vectors are read.
		if(nPoints >= MaxSust || nPoints < 0)
			throw new Exception("Invalid aerodynamics");
		
		vx = dis.readFloat();
		vy = dis.readFloat();
		vz = dis.readFloat();
		
		px = dis.readFloat();
		py = dis.readFloat();
		pz = dis.readFloat();
	}

	public void mul(float k)
	{
		for(int i=0;i<MaxSust;i++) sust[i] *= k;
	}

	public void mulAlpha(float k)
	{
		for(int i=0;i<MaxSust;i++) angulos[i] *= k;
	}
}
