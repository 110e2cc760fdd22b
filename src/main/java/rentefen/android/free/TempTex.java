/*
 * Describes where a texture's pixels come from, namely a resource id with Context, a file name, a
 * Bitmap, an int pixel array or an InputStream, together with width sx and height sy.
 */
package rentefen.android.free;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.InputStream;

class TempTex {
	Context context = null;
	String filename;
	int[] bits;
	int sx;						// Width.
	int sy;
	int resid;
	Bitmap bitmap;
	InputStream istream;

	public TempTex(Context c, int _resid, int _width, int _height) {
		filename = null;
		bits = null;
		sx = _width;
		sy = _height;
		resid = _resid;
		context = c;
	}
	public TempTex(String fileName, int width, int height) {
		filename = fileName;
		sx = width;
		sy = height;
		bits = null;
		resid = 0;
	}
	/**
	 * Size comes from the bitmap itself; the other fields keep their defaults.
	 */
	public TempTex(Bitmap b) {
		bitmap = b;
		sx = b.getWidth();
		sy = b.getHeight();
	}
	public TempTex(int[] brep, int w, int h) {
		bits = brep;
		sx = w;
		sy = h;
		resid = 0;
		filename = null;
	}
	public TempTex(InputStream is, int w, int h) {
		sx = w;
		sy = h;
		resid = 0;
		filename = null;
		bits = null;
		istream = is;
	}
}
