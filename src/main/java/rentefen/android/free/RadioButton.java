package rentefen.android.free;

import android.content.Context;

/**
 * Menu entry with a checked state, dragged with the list it belongs to. CheckButton draws the
 * state.
 */
class RadioButton extends DragMenuButton
{
	public boolean checked=false;

	RadioButton(LeoRCRender _render,Context c,String _title,int _mx,int _my,int _Mx,int _My,Object rec,String _method,int colorid,Object p)
	{
		super(_render,c,_title,_mx,_my,_Mx,_My,rec,_method,colorid,p);
	}
}
