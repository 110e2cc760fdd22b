/*
 * Plain record for one polygon face read from a model: its points, optional per-point normals,
 * attributes, texture bitmap and mapping quadrilateral.
 */
package rentefen.android.free;

class Faceta
{
	short npuntos;
	Point[] puntos;
	Point[] gouraud;
	short componente;
	short seccion;
	short familia;
	short complejidad;
	short tipo;
	short color;
	short especial;
	Point centro;
	Point normal;
	byte[] bits;
	short sizex,sizey;
	LongPoint[] cuadrilatero;
	short tilex,tiley;
	MidMapping[] midMapping;
}
