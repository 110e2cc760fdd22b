/*
 * Draws a menu button: the base control, then its title centred and tinted, with an optional icon
 * just left of the text. An image given through setImage is uploaded as a GL texture on the first
 * draw after it is set, because that needs a live GL context. The setters return this, so they can
 * be chained after construction.
 */
package rentefen.android.free;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.opengl.GLUtils;

import javax.microedition.khronos.opengles.GL10;

class MenuButton extends MenuControl
{
	  String title;
	  int colorid;
	  float factor_height=0.05f;
	  
	  Bitmap bitmap;
	  int tex=-1;
	  Box imageBox=null;

	  MenuButton(LeoRCRender _render,Context c,String _title,int _mx,int _my,int _Mx,int _My,Object rec,Object _method,int colorid)
	  {
		  super(_render,c,StockResources.texMenuButton,_mx,_my,_Mx,_My,rec,_method);
		  title=_title;
		  this.colorid=colorid;
	  }

	  MenuButton(LeoRCRender _render,Context c,String _title,int _mx,int _my,int _Mx,int _My,Object rec,Object _method,int colorid,Object p)
	  {
		  this(_render,c,_title,_mx,_my,_Mx,_My,rec,_method,colorid);
		  // Stores the extra value in the inherited parameter field.
		  parameter=p;
	  }

	  public void draw(GL10 gl,LeoRCRender render)
	  {
		 set(box,mx,my,Mx,My);
		 super.draw(gl,render);
		
		 gl.glEnable(GL10.GL_BLEND);

		 // tex stays -1 until an upload, so the bitmap is uploaded once at most.
		 if (tex==-1 && bitmap!=null)
		 {
			 tex=loadGLTextureFromBitmap(bitmap,gl);
			 imageBox=new Box();
		 }
		
		 // Any colorid other than 0, 1 or 2 leaves the current GL colour as it is.
		 switch(colorid)
		 {
		 	case 0: gl.glColor4f(0.6f,0.6f,1,1);break;
		 	case 1: gl.glColor4f(1,0,0,1);break;
		 	case 2: gl.glColor4f(0.6f,1,0.6f,1);break;
		 }
		
		// Character height is a fraction of screen height; an 800-pixel screen with 0.05 gives 40,
		// so factor is 40/24.
		int altoChar=(int)(render.height*factor_height);
		float factor=altoChar/24.0f;
		altoChar=(int)(altoChar*factor());
		
		int measure=LeoRCRender.measureString(title,factor);
		// Centres the scaled text width between mx and Mx.
		int startText=(int)(mx+Mx-measure*factor())/2;
		
		 if (tex>=0)
		 {
			 float h=My-my;
			 set(imageBox,(int)(startText-1f*h),(int)(my+0.2f*h),(int)(startText-0.4f*h),(int)(my+0.8f*h));
			 gl.glEnable(GL10.GL_TEXTURE_2D);
			 gl.glBindTexture(GL10.GL_TEXTURE_2D, tex); 
			 imageBox.drawBox(gl);
		 }
		
		 LeoRCRender.drawString(gl,title,startText,(my+My-altoChar)/2,Mx,factor*factor());
		                                                                           		
	  }

	  MenuButton setFactorHeight(float f)
	  {
		  factor_height=f;
		  return(this);
	  }
	  
	  public MenuButton setImage(Bitmap bmp)
	  {
	  	 bitmap=bmp;
	  	 return(this);
	  }

	  public MenuButton setImage(int idres)
	  { 
		// A drawable that is not a BitmapDrawable throws ClassCastException here.
		Drawable d = RentefenActivity.singleton.getResources().getDrawable(idres);
		Bitmap bmp = ((BitmapDrawable)d).getBitmap();
		return(setImage(bmp));
	  } 
	  
	  
	  public int loadGLTextureFromBitmap(Bitmap bitmap,GL10 gl)
	  {
          int[] t=new int[1];
          gl.glGenTextures(1,t,0);
          // Adds to the shared texture count kept in StockResources.
          StockResources.numTextures++;
          int tex=t[0];
          gl.glBindTexture(GL10.GL_TEXTURE_2D,tex);
          gl.glEnable(GL10.GL_TEXTURE_2D);
          gl.glTexParameterf(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
          gl.glTexParameterf(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
          gl.glTexParameterf(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);
          gl.glTexParameterf(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT);
  
	      GLUtils.texImage2D(GL10.GL_TEXTURE_2D,0,bitmap,0);
	      return(tex);
	  }
      
}
