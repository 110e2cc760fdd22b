/*
 * A Force with a type, five parameter slots and an active flag; the constructor passes the six
 * coordinates to Force and starts active with no param.
 */
package rentefen.android.free;

class XForce extends Force
{
	final int MaxForceParams = 5;
	TipoFuerzas type;
	float[] parametros = new float[MaxForceParams];
	public Object name;
	boolean bActiva;
	Object param;
	
	XForce(float _x,float _y,float _z,float _vx,float _vy,float _vz,TipoFuerzas t)
	{
		super(_x,_y,_z,_vx,_vy,_vz);
		type = t;
		bActiva = true;
		param = null;
	}

}
