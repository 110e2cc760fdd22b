package rentefen.android.free;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;

import java.lang.reflect.Method;

/**
 * Button that runs either a Runnable or a named public method of the receiver when tapped or
 * activated by key. A separate method can run after a long press.
 */
class GLButton extends Switch {
	long startDown;
	int mx, my; /// coordenadas en pantalla, en pixels
	int Mx, My; /// coordenadas en pantalla, en pixels

	public boolean bDown=false;
	public final int TimeLongTap=2000;

	Object methodOrRunnable;
	Method methodLongTap;
	Object receiver;
	Object parameter;
	int texture;

	GLButton(LeoRCRender _render,Context c, int _texture, int _mx, int _my, int _Mx, int _My, Object rec, Object _method) {
		super(_render,c);

		texture=_texture;
		receiver=rec;
		mx=_mx;
		my=_my;
		Mx=_Mx;
		My=_My;

		// A Runnable is used as given. Otherwise the name is looked up first as a no-argument
		// method, then as a one-Object-argument method. If neither exists, methodOrRunnable stays
		// null and doAction only logs.
		if(_method instanceof Runnable) {
			methodOrRunnable=_method;
		}else{
			try {
				methodOrRunnable = rec.getClass().getMethod(_method.toString());
			} catch (NoSuchMethodException e) { //no tiene un metodo "generico", asi que buscamos entonces el metodo maneja un argumento.
				try {
					methodOrRunnable= rec.getClass().getMethod(_method.toString(), Object.class);
					// A non-null parameter makes doAction call the one-argument form.
					parameter = true;//Este conjuro permite ejeccutar el metodo aunque no se le pase un parametro.
				} catch (NoSuchMethodException exp) {
					 exp.printStackTrace();
				}
			}
		}
	}
	
    @Override
    public boolean wantFocus() {
    	return true;
    }
    
    public void createBox() {
		box=new Box();
		box.set(mx, my, Mx, My, 4096);
	}
	
	/**
	 * The long-tap method must take one Object and return Boolean. If lookup fails, long taps do
	 * nothing.
	 */
	public GLButton setLongTap(String nmethod){
		try {
			methodLongTap= receiver.getClass().getMethod(nmethod,Object.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return this;
	}
	
	@Override
	protected void doAction() {
        if(method()!=null){
            try {
                // With a parameter, the one-argument call is tried first. Any failure falls back
                // to the no-argument call.
                if(parameter != null) {
                    try {method().invoke(receiver, parameter);}
                    catch (Exception e) {method().invoke(receiver);}
                }else{method().invoke(receiver);}

            } catch (Exception e) {e.printStackTrace();}
        }else{
            Runnable runnable=runnable();
            if(runnable != null)runnable.run();
            else Log.e("leorc", "runnable unknow");
        }
	}

    @Override
    public void keyAction() {
        doAction();
    }

    public Method method() {
        return (methodOrRunnable instanceof Runnable)?null:(Method)methodOrRunnable;
    }

    public Runnable runnable() {
        return (methodOrRunnable instanceof Runnable)?(Runnable)methodOrRunnable:null;
    }

    public GLButton setParam(Object o){
		parameter=o;
		return this;
	}
	
	public void longTap(){
		Log.v("leorc","Detected long tap");
		if(methodLongTap != null){
			try {
				// Returning true clears bDown, so the following ACTION_UP does not also run
				// doAction.
				if((Boolean) methodLongTap.invoke(receiver, parameter))
					bDown=false;
			} catch (Exception e) {
				 e.printStackTrace();
			}
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
        final float x = event.getX();
        final float y = event.getY();

        // Edges count as inside. Touches outside the rectangle are not consumed.
        if(x >= mx && x <= Mx && y >= my && y <= My)
        	switch(event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN: {
				transparencia=DefaultTransparencia;
				startDown=StockResources.getTick();
				final Handler handler = new Handler();
		        // Fires once after TimeLongTap ms (2000). It does nothing if the finger was lifted
		        // first, on or off the button, or if a later press started the wait again.
		        handler.postDelayed(new Runnable(){
					@Override
					public void run() {
						if(bDown && StockResources.getTick()-startDown>=TimeLongTap)
							longTap();
					}}, TimeLongTap);
				state=SwitchState.On;
				bDown=true;
				return true;
			}
			case MotionEvent.ACTION_UP:
				if(bDown)
					doAction();
				bDown=false;
				return true;
			}
        // A finger lifted off the button ends its press, so no long tap follows
        if((event.getAction() & MotionEvent.ACTION_MASK)==MotionEvent.ACTION_UP)
        	bDown=false;
        return false;
	}

	@Override
	int getTex() {
		return texture;
	}
}
