/*
 * Draws a check-box control on top of the radio-button behaviour it inherits. When it holds the
 * renderer's focus it shows a translucent magenta highlight; the title text is drawn in a colour
 * picked by colorid; a check texture on the right side shows on or off from checked. setCheck
 * returns the button so it can be chained after construction.
 */
package rentefen.android.free;

import android.content.Context;

import javax.microedition.khronos.opengles.GL10;

class CheckButton extends RadioButton
{
	public Box checkBox=new Box();
	CheckButton(LeoRCRender _render,Context c,String _title,int _mx,int _my,int _Mx,int _My,Object rec,String _method,int colorid)
	{
		this(_render,c,_title,_mx,_my,_Mx,_My,rec,_method,colorid,null);
	}
	CheckButton(LeoRCRender _render,Context c,String _title,int _mx,int _my,int _Mx,int _My,Object rec,String _method,int colorid,Object p)
	{
		super(_render,c,_title,_mx,_my,_Mx,_My,rec,_method,colorid,p);
	}


	@Override
	public void draw(GL10 gl, LeoRCRender render) 
	{
		// The highlight is shown only when focusControl is a valid index into render.switches and
		// that slot holds this button. The highlight box is built on the first focus and reused,
		// so it keeps the bounds it had then.
		if (render.focusControl>=0 && render.focusControl<render.switches.length && render.switches[render.focusControl]==this)
		{
			transparencia=DefaultTransparencia;
			gl.glColor4f(1, 0, 1, 0.3f);
			if (box==null)
			{
				box=new Box();
				box.set(mx, my, Mx, My,4096);
			}
			box.draw(gl);			
		}
		gl.glEnable(GL10.GL_BLEND);	
		switch(colorid)
		{
			case 0: gl.glColor4f(0.6f, 0.6f, 1, 1.0f); break;
			case 1: gl.glColor4f(1, 0, 0, 1.0f); break;
			case 2: gl.glColor4f(0.6f, 1, 0.6f, 1.0f); break;
		}
		// Text height scales with the screen height, and dividing by 24 gives the scale for
		// drawString: height 480 with factor_height 0.05 gives 24 pixels and factor 1.
		int altoChar=(int)(render.height*factor_height);
		float factor=altoChar/24.0f;
		LeoRCRender.drawString(gl, title, mx+10,(my+My-altoChar)/2,Mx,factor*factor());
		set(checkBox,(int)(Mx-3*(My-my)),my,Mx,My);
		// This is the tint for the check texture: reddish when unchecked, greenish when checked.
		if (!checked) gl.glColor4f(1, 0.5f, 0.5f, 1.0f);
		else gl.glColor4f(0.5f, 1f, 0.5f, 1.0f);
		checkBox.drawTex(gl,checked?StockResources.texCheckOn:StockResources.texCheckOff);
	}

	CheckButton setCheck(boolean f)
	{
		checked=f;
		return this;
	}


	/**
	 * The button always accepts focus, so it can get the focus highlight drawn above.
	 */
	@Override 
	public boolean wantFocus() {return true;}
	
}
