/*
 * Draws a square touch control and, on release inside it, toggles an aircraft setting chosen by
 * id: landing gear, flaps, idle-up curve or engine hold, or else opens the menu. A press inside
 * shows the TriState texture, and doAction then sets state from the result. While idle the control
 * fades toward TransparenciaMinima, and set scales its box with an overshooting curve timed from
 * construction.
 */
package rentefen.android.free;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL10;

class Switch {
	
	Context context;	
	SwitchState state ;
	public Box box;
	float rectwx;									// Ancho del lado del rectangulo.
	float rectwy;									// Alto del lado del rectangulo.
	float cix;										// Coordenada X del centro.
	float ciy;										// Coordenada Y del centro.
	boolean bTouched = false;						// Se ha pulsado el control.
	public String label;							// Label.
	public boolean tristate = false;				// Switch de tres estados.
	LeoRCRender render;				
	public final float FactorSize = 0.8f;
	public final float DefaultTransparencia = 1;							// Transparencia por defecto del switch.
	private final float FactorAtenuacionTransparencia = 0.0003f;			// Factor de atenuacion transparencia.
	public final float TransparenciaMinima = 0.4f;							// Transparencia mínima por defecto.
	float transparencia;
	enum SwitchId { Gear, Flaps, Idleup, Hold, Menu, Ignore };
	SwitchId id;
	enum SwitchState { Off, On, TriState };
	
	private final float FactorA = -3;
	private final float FactorB = 4;

	
	Switch() {
		tick = StockResources.getTick();
	}
	Switch(LeoRCRender _render, Context c) {
		context = c;
		render = _render;
		transparencia = DefaultTransparencia;
		tick = StockResources.getTick();
	}
	long tick;
	public void disposeTexture(GL10 gl) {
	}
	int getTex() {
		switch(state) {
		case Off: return StockResources.texOff;
		case On: return StockResources.texOn;
		case TriState: return StockResources.texTriState; 
		default: return -1;
		}
	}
	public boolean wantFocus() {
		return false;
	}
	public void keyAction() {
	}
	public void onKeyDown(int keyCode, KeyEvent msg) {
		
	}
	/**
	 * state starts Off, so Menu shows Off. Flaps shows On when setting flaps to 0 and Off when
	 * setting 1; Hold shows On while engineOff[0] is 0.
	 */
	protected void doAction() {
		state = SwitchState.Off;
		switch (id) {
		case Gear: 
			render.autoGear = false;	// Landing gear is manual
			render.aircraft.toggleGear();
			state = render.aircraft.gearUpDown ? SwitchState.On : SwitchState.Off;
			break;
		case Flaps:
			if (render.aircraft.desFlaps == 0) {
				render.setFlaps(1);
				state = SwitchState.Off;
			} else {
				render.setFlaps(0);
				state = SwitchState.On;
			}
			break;
		case Idleup:
			render.aircraft.selCurve = render.aircraft.selCurve != 0 ? 0 : 1;
			state = render.aircraft.selCurve == 0 ? SwitchState.Off : SwitchState.On;
			break;
		case Hold:
			render.aircraft.engineOff[0] = render.aircraft.engineOff[0] != 0 ? 0 : 1;
			state = render.aircraft.engineOff[0] == 0 ? SwitchState.On : SwitchState.Off;
			break;
		case Menu:
			if (RentefenView.theRentefenView != null)
				RentefenView.theRentefenView.showMenu();
		}
		transparencia = DefaultTransparencia;
		
	}
	/**
	 * Returns true for any event inside the square, handled or not, so the caller can stop passing
	 * it on.
	 */
	public boolean onTouchEvent(MotionEvent me) {
		float x = me.getX();
	     float y = me.getY();
	     if (x >= (cix - rectwx) && x <= (cix + rectwx) &&
	    	 y >= (ciy - rectwy) && y <= (ciy + rectwy)) {
	    	switch (me.getAction() & MotionEvent.ACTION_MASK) {
	    	case MotionEvent.ACTION_DOWN: 
	    		transparencia = DefaultTransparencia;
	    		state = SwitchState.TriState;
	    		break;
	    	case MotionEvent.ACTION_UP: 
	    		doAction();
	    		break;
	    	}
	    	return true;
	     }
	     return false;
	}
	/**
	 * Both half-sides come from the width so the control is square in pixels; e.g. w 800, h 480,
	 * sizeRect 0.05, cx 0.9, cy 0.5 give half-side 40 and centre (720, 240), a hit area of
	 * 680..760 by 200..280.
	 */
	Switch(LeoRCRender _render, Context c, SwitchId _id, float sizeRect, float cx, float cy, int w, int h) {
		rectwx = rectwy = w * sizeRect;
		cix = w * cx;
		ciy = h * cy;
		id = _id;
		context = c;
		render = _render;
		transparencia = DefaultTransparencia;
		tick = StockResources.getTick();
	}
	/**
	 * Drops the box so the next draw rebuilds it.
	 */
	public void onResume(Context c) {
		box = null;
	}
	public void createBox() {
		box = new Box();
		box.set((int) (cix - rectwx), (int) (ciy - rectwy), (int) (cix + rectwx), (int) (ciy + rectwy), 0x1000);
	}
	public void draw(GL10 gl, LeoRCRender render) {
		if (id == SwitchId.Ignore)
			return;
		if (box == null)
			createBox();
		// The no-argument constructor leaves transparencia at 0, so such a switch draws nothing
		// here.
		if (transparencia > 0) {
			gl.glEnable(GL10.GL_BLEND);  
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			float green = 1;
			// The focused switch is tinted magenta (green 0) and kept fully opaque.
			if (render.focusControl >= 0 && render.focusControl < render.switches.length && render.switches[render.focusControl] == this) {
				green = 0;
				transparencia = DefaultTransparencia;
			} else {
				// Fades by 0.0003 per unit of render.lapso down to 0.4; e.g. lapso 1000 takes 1.0
				// to 0.7.
				if (!bTouched)
					transparencia = Math.max(TransparenciaMinima, transparencia - FactorAtenuacionTransparencia * render.lapso);
			} 
			gl.glColor4f(1f, green, 1f, transparencia);
			box.drawTex(gl, getTex());
			if (label != null) {
				int size = LeoRCRender.measureString(label, FactorSize);
				// The label is centred on cix at the box edge ciy + rectwy.
				LeoRCRender.drawString(gl, label, (int)(cix - size / 2), (int) (ciy + rectwy), 1000, FactorSize);
			}
			gl.glDisable(GL10.GL_BLEND);  
			// Restores white so later drawing is not tinted.
			gl.glColor4f(1f, 1f, 1f, 1f);
		}
	}
	public void drag(float dx, float dy) {
		
	}
	/**
	 * With x = elapsed ticks / 300, factor = 4x - 3x², so the half-sizes scale by 0 at x 0, 1.25
	 * at 0.5, a peak of 4/3 at 2/3 and 1 at x 1, after which the full rectangle is set. Centres
	 * and half-sizes are integer-divided before scaling.
	 */
	public void set(Box box, int mx, int my, int Mx, int My) {
		if (box != null) {
			float x = (StockResources.getTick() - tick) / timePop();
			if (x < 1) {
				float factor;
				factor = x * (FactorA * x + FactorB);
				int _mx = (int) ((mx + Mx)/2 - (Mx - mx)/2 * factor);
				int _Mx = (int) ((mx + Mx)/2 + (Mx - mx)/2 * factor);
				int _my = (int) ((my + My)/2 - (My - my)/2 * factor);
				int _My = (int) ((my + My)/2 + (My - my)/2 * factor);
				box.set(_mx, _my, _Mx, _My, 0x1000);
			} else {
				box.set(mx, my, Mx, My, 0x1000);
			}
		}	
	}
	public float timePop() {
		return 300;
	}
	/**
	 * The same curve as set, alone; 1 once timePop ticks have passed.
	 */
	public float factor() {
		float factor = 1;
		float x = (StockResources.getTick() - tick) / timePop();
		if (x < 1)
			factor = x * (FactorA * x + FactorB);
		return factor;
	}
}
