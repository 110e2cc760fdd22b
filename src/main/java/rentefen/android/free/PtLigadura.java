package rentefen.android.free;

/**
 * A contact point of the aircraft (ligadura): position, kind, name and the submesh it comes from.
 */
class PtLigadura
{
	public float x,y,z;
	public int type;
	public String name;
	public Object param;

	PtLigadura(float _x,float _y,float _z,int _type)
	{
		x=_x;
		y=_y;
		z=_z;
		type=_type;
	}

	PtLigadura(float _x,float _y,float _z,int _type,String _name)
	{
		this(_x,_y,_z,_type);
		name=_name;
	}

	public void mul(float f)
	{
		x*=f;
		y*=f;
		z*=f;
	}
}
