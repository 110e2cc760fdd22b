/*
 * Fills a fixed rectangle with one RGBA colour with blending enabled; the box is built once in the
 * constructor and passed to set with the stored coordinates before every draw.
 */
package rentefen.android.free;

import javax.microedition.khronos.opengles.GL10;

class LabelBox extends Switch{

	int mx, my;     /// coordenadas en pantalla, en pixels
	int Mx, My;     /// coordenadas en pantalla, en pixels
	
	float r,g,b,a;  /// color.

	private Box box;

	LabelBox(int _mx, int _my, int _Mx, int _My, float _r, float _g, float _b, float _a){
		mx = _mx; my = _my; Mx = _Mx; My = _My; r=_r; g=_g; b=_b; a=_a;
		
		box=new Box();
		box.set(mx, my, Mx, My, 4096);
	}
	
	public void draw(GL10 gl, LeoRCRender render){
		set(box, mx, my, Mx, My);
	    gl.glEnable(GL10.GL_BLEND);
		
	    gl.glColor4f(r,g,b,a);
	    
	    box.draw(gl);
	}
}
