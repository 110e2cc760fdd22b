/*
 * Abstract base for menu controls that passes all construction to GLButton; startMenu and endMenu
 * have empty bodies.
 */
package rentefen.android.free;

import android.content.Context;

abstract class MenuControl extends GLButton
{
    MenuControl(LeoRCRender _render,Context c,int _texture,int _mx,int _my,int _Mx,int _My,Object rec,Object _method)
    {
    	super(_render,c,_texture,_mx,_my,_Mx,_My,rec,_method);
    }
    
    public static void startMenu()
    {
    }
    
    public static void endMenu()
    {
    }

}
