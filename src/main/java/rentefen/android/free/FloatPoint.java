/*
 * Mutable 3D float vector whose operations mostly write into this and return it for chaining.
 */
package rentefen.android.free;

class FloatPoint 
{
	float x,y,z;
	FloatPoint()
	{
		x=y=z=0;
	}
	FloatPoint(float _x,float _y,float _z)
	{
		x=_x;
		y=_y;
		z=_z;
	}	
	public FloatPoint(FloatPoint center)
	{
		x=center.x;
		y=center.y;
		z=center.z;
	}
	public float abs() 
	{
		return (float)Math.sqrt(x*x+y*y+z*z);
	}
	public FloatPoint normalize() 
	{
		float m=abs();
		// A zero-length vector stays zero instead of dividing by zero.
		if (m==0) {x=y=z=0;}
		else
		{
			x/=m;
			y/=m;
			z/=m;
		}
		return this;
	}
	public FloatPoint set(float _x,float _y,float _z)
	{
		x=_x;y=_y;z=_z;
		return this;
	}
	public void add(FloatPoint p)
	{
		x+=p.x;y+=p.y;z+=p.z;
	}
	public FloatPoint copy(FloatPoint p)
	{
		x=p.x;
		y=p.y;
		z=p.z;
		return this;
	}
	public FloatPoint mul(float k) 
	{
		x*=k; y*=k; z*=k;
		return this;
	}
	public FloatPoint diff(FloatPoint v1,FloatPoint v2)
	{
		x=v1.x-v2.x; y=v1.y-v2.y; z=v1.z-v2.z;
		return this;
	}	
	/**
	 * Gives the cross product v1×v2: (1,0,0) and (0,1,0) give (0,0,1). The target must be neither
	 * v1 nor v2, because x is overwritten before y and z read it.
	 */
	public FloatPoint mulVec(FloatPoint v1,FloatPoint v2)
	{
		x=(v1.y*v2.z-v1.z*v2.y);
		y=(v2.x*v1.z-v1.x*v2.z);
		z=(v1.x*v2.y-v1.y*v2.x);
		return this;
	}
	public float mulDot(FloatPoint p) 
	{
		return x*p.x+y*p.y+z*p.z;
	}
	public FloatPoint mul(FloatPoint p,float k)
	{
		x=p.x*k; y=p.y*k; z=p.z*k;
		return this;		
	}
	/**
	 * Uses elements 0-2, 4-6 and 8-10 of the array, so 3, 7, 11 and 12-15 are ignored. As with
	 * mulVec, p must not be this.
	 */
	public FloatPoint mulMatrix(float[] matrix, FloatPoint p)
	{
		x=matrix[0]*p.x+matrix[1]*p.y+matrix[2]*p.z;
		y=matrix[4]*p.x+matrix[5]*p.y+matrix[6]*p.z;
		z=matrix[8]*p.x+matrix[9]*p.y+matrix[10]*p.z;
		return this;
	}
	public void clear()
	{
		x=y=z=0;
	}
}
