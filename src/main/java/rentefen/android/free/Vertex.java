/*
 * Integer vertex holding position, normal and texture coordinates; equals(Vertex) compares all
 * eight fields for exact equality.
 */
package rentefen.android.free;

class Vertex {
	public int x, y, z;
	public int nx, ny, nz;
	public int tu, tv;
	public Vertex(int _x, int _y, int _z, int _nx, int _ny, int _nz, int _tu, int _tv) {
		x = _x;
		y = _y;
		z = _z;
		nx = _nx;
		ny = _ny;
		nz = _nz;
		tu = _tu;
		tv = _tv;
	}
	public boolean equals(Vertex v) {
		return (v.x == x) && (v.y == y) && (v.z == z) && (v.nx == nx) && (v.ny == ny) && (v.nz == nz) && (v.tu == tu) && (v.tv == tv);
	}
}
