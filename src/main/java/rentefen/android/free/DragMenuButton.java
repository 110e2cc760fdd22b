/*
 * Menu button that can be dragged vertically: drag moves its top and bottom bounds by dy, ignores
 * dx, and rebuilds its box.
 */
package rentefen.android.free;

import android.content.Context;

class DragMenuButton extends MenuButton 
{
	
	@Override
	public void drag(float dx,float dy)
	{
		my+=dy;
		My+=dy;
		createBox();
	}
	DragMenuButton(LeoRCRender _render,Context c,String _title,int _mx,int _my,int _Mx,int _My,Object rec,String _method,int colorid)
	{
		super(_render,c,_title,_mx,_my,_Mx,_My,rec,_method,colorid);
	}
	DragMenuButton(LeoRCRender _render,Context c,String _title,int _mx,int _my,int _Mx,int _My,Object rec,String _method,int colorid,Object p)
	{
		// This variant delegates to the plain constructor and then sets parameter by assignment
		// instead of passing p to the parent.
		this(_render,c,_title,_mx,_my,_Mx,_My,rec,_method,colorid);
		parameter=p;
	}

	
}
