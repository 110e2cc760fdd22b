/*
 * Loads a model from a raw resource into the four public fields in one pass of the constructor.
 * The file holds an int size, then families, faces and sections as three lists, each count an int
 * read just before its items. Each read helper takes the shared SimpleInputStream and consumes its
 * whole record, so the order of reads is the file layout, and one field read with the wrong width
 * shifts every later value.
 */
package rentefen.android.free;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads an Object3D raw resource: size, then families, faces and sections, each list after its
 * count.
 */
class Object3DReader
{
	public int size;
	public Familia[] familias;
	public Faceta[] faceta;
	public Seccion[] secciones;

	Object3DReader(Context c,int resid) throws IOException
	{
		// The buffered stream is closed in finally, so it is released even when a read throws
		// partway through a list.
		InputStream is=new BufferedInputStream(c.getResources().openRawResource(resid));
		try
		{
			SimpleInputStream dis=new SimpleInputStream(is);
			size=dis.readInt();
			// A negative count makes this allocation throw NegativeArraySizeException before any
			// family is read.
			familias=new Familia[dis.readInt()];
			for (int i=0;i<familias.length;i++)
				familias[i]=readFamilia(dis);
			faceta=new Faceta[dis.readInt()];
			for (int i=0;i<faceta.length;i++)
				faceta[i]=readFaceta(dis);
			secciones=new Seccion[dis.readInt()];
			for (int i=0;i<secciones.length;i++)
				secciones[i]=readSeccion(dis);
		}
		finally
		{
			is.close();
		}
	}

	private static Point readPoint(SimpleInputStream dis) throws IOException
	{
		Point p=new Point();
		p.x=dis.readInt();
		p.y=dis.readInt();
		p.z=dis.readInt();
		return p;
	}

	// bytes precedidos de su longitud; 0 da null
	private static byte[] readBits(SimpleInputStream dis) throws IOException
	{
		int n=dis.readInt();
		// A negative length also gives null, and in both cases nothing follows the length in the
		// stream.
		if (n<=0)
			return null;
		byte[] b=new byte[n];
		dis.readBuffer(b);
		return b;
	}

	private static Familia readFamilia(SimpleInputStream dis) throws IOException
	{
		Familia f=new Familia();
		f.id=dis.readShort();
		f.sx=dis.readShort();
		f.sy=dis.readShort();
		f.gouraud=dis.readShort();
		for (int i=0;i<3;i++)
			f.cuadrilatero[i]=new LongPoint(dis);
		f.pbits=dis.readInt();
		// When pbits is 0 no length is read at all, so bits stays unset and the next family starts
		// right after pbits.
		if (f.pbits!=0)
			f.bits=readBits(dis);
		return f;
	}

	private static Faceta readFaceta(SimpleInputStream dis) throws IOException
	{
		Faceta f=new Faceta();
		f.npuntos=dis.readShort();
		f.puntos=new Point[f.npuntos];
		for (int i=0;i<f.npuntos;i++)
			f.puntos[i]=readPoint(dis);
		// The count comes from readShort, so n lies in -32768..32767; zero or less reads no points
		// and leaves gouraud null.
		int n=dis.readShort();
		if (n>0)
		{
			f.gouraud=new Point[n];
			for (int i=0;i<n;i++)
				f.gouraud[i]=readPoint(dis);
		}
		f.componente=dis.readShort();
		f.seccion=dis.readShort();
		f.familia=dis.readShort();
		f.complejidad=dis.readShort();
		f.tipo=dis.readShort();
		f.color=dis.readShort();
		f.especial=dis.readShort();
		f.centro=readPoint(dis);
		f.normal=readPoint(dis);
		f.bits=readBits(dis);
		f.sizex=dis.readShort();
		f.sizey=dis.readShort();
		f.cuadrilatero=new LongPoint[3];
		for (int i=0;i<3;i++)
			f.cuadrilatero[i]=new LongPoint(dis);
		f.tilex=dis.readShort();
		f.tiley=dis.readShort();
		// For each entry the constructor and readbits are called in this order, both on the same
		// stream.
		f.midMapping=new MidMapping[dis.readShort()];
		for (int i=0;i<f.midMapping.length;i++)
		{
			f.midMapping[i]=new MidMapping(dis);
			f.midMapping[i].readbits(dis);
		}
		return f;
	}

	private static Seccion readSeccion(SimpleInputStream dis) throws IOException
	{
		Seccion s=new Seccion();
		s.id=dis.readShort();
		// de unidades del modelo (1/128 m) a metros
		s.px=dis.readInt()/128f;
		// For example, a stored 384 gives 3.0.
		s.py=dis.readInt()/128f;
		s.pz=dis.readInt()/128f;
		s.ax=dis.readFloat();
		s.ay=dis.readFloat();
		s.az=dis.readFloat();
		s.bActiva=dis.readBool();
		// This must run after the pivot and axis are set, since the matrix is built from them;
		// alpha is never read, so it is still 0 here.
		s.computeMatrix();
		return s;
	}
}
