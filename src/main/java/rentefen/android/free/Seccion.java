package rentefen.android.free;

import android.opengl.Matrix;

/**
 * A moving part of an Object3D: its faces turn alpha degrees about axis through pivot.
 */
class Seccion
{
	public short id;
	public int alpha;
	public boolean bActiva;
	public float[] matrix=new float[16];
	// pivote en metros
	float px,py,pz;
	float ax,ay,az;

	public void computeMatrix()
	{
		Matrix.setIdentityM(matrix,0);
		if (ax==0 && ay==0 && az==0)
			return;
		Matrix.translateM(matrix,0,px,py,pz);
		Matrix.rotateM(matrix,0,alpha%360,ax,ay,az);
		Matrix.translateM(matrix,0,-px,-py,-pz);
	}
}
