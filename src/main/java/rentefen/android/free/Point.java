package rentefen.android.free;

/**
 * Integer model point of an Object3D; Fac3D scales it by 512 into 16.16 vertices.
 */
class Point
{
	int x,y,z;
}
