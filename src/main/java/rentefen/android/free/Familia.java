/*
 * Plain record of a face family's id, size, shading flag, three-corner mapping quadrilateral and
 * bitmap.
 */
package rentefen.android.free;

class Familia
{
	short id;
	short sx,sy;
	short gouraud;
	LongPoint[] cuadrilatero=new LongPoint[3];
	int pbits;
	byte[] bits;
}
