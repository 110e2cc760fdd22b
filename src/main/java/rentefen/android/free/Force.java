/*
 * Stores a force in 16 floats: a point in slots 0-2 and a direction in 4-6, which set copies again
 * into 8-10 and 12-14. The getters and setters read and write these slots. computeLineal adds the
 * scaled direction to an accumulator, and computeAngular adds the scaled cross product of the
 * direction with the point.
 */
package rentefen.android.free;

class Force 
{
	public float [] values=new float[16];
	public FloatPoint puntoGirado(FloatPoint p)
	{
		p.x=values[0];
		p.y=values[1];
		p.z=values[2];
		return p;
	}
	public FloatPoint punto(FloatPoint p)
	{
		p.x=values[8];
		p.y=values[9];
		p.z=values[10];
		return p;
	}
	public FloatPoint vectorGirado(FloatPoint p)
	{
		p.x=values[4];
		p.y=values[5];
		p.z=values[6];
		return p;
	}
	public void setPuntoGirado(FloatPoint p)
	{
		values[0]=p.x;
		values[1]=p.y;
		values[2]=p.z;
	}
	public void setVectorGirado(FloatPoint p)
	{
		values[4]=p.x;
		values[5]=p.y;
		values[6]=p.z;
	}
	public void set(float _x,float _y,float _z,float _vx,float _vy,float _vz)
	{
		values[0]=_x;
		values[1]=_y;
		values[2]=_z;
		values[3]=0;
		
		values[4]=_vx;
		values[5]=_vy;
		values[6]=_vz;
		values[7]=0;
		
		// The second copy in slots 8-15 keeps the values from set, since the setters change only
		// slots 0-6.
		values[8]=_x;
		values[9]=_y;
		values[10]=_z;
		values[11]=0;
		
		values[12]=_vx;
		values[13]=_vy;
		values[14]=_vz;
		values[15]=0;		
	}
	public void computeLineal(FloatPoint p,float factor)
	{
		p.x+=values[4]*factor;
		p.y+=values[5]*factor;
		p.z+=values[6]*factor;
	}
	public void computeAngular(FloatPoint p,float factor)
	{
		// Adds factor times direction×point: point (1,0,0) with direction (0,1,0) adds
		// (0,0,-factor).
		p.x+=(values[5]*values[2]-values[6]*values[1])*factor;
		p.y+=(values[0]*values[6]-values[4]*values[2])*factor;
		p.z+=(values[4]*values[1]-values[0]*values[5])*factor;
	}
	/**
	 * All sixteen values stay zero.
	 */
	Force()
	{
		
	}
	Force(double _x,double _y,double _z,double _vx,double _vy,double _vz)
	{
		set((float)_x,(float)_y,(float)_z,(float)_vx,(float)_vy,(float)_vz);
	}
	Force(float _x,float _y,float _z,float _vx,float _vy,float _vz)
	{
		set(_x,_y,_z,_vx,_vy,_vz);
	}
	public void turn(float[] inverse)
	{
	}
	public float modulo;
}
