package rentefen.android.free;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

class ItemButton extends MenuControl{
	String title;
	Box imaBox;
	int id;
	volatile Bitmap bitmap;
	static ArrayList<ItemButton> buttons=new ArrayList<ItemButton>();
	static ArrayList<ItemButton> toDestroy=null;
	int tex;
	int colorid;
	ImageDownloader downloader;
	
	ItemButton(LeoRCRender _render,Context c, String _title, int _mx, int _my, int _Mx, int _My, Object rec, String _method, int colorid, Object p){
		super(_render,c,StockResources.texMenuButton,_mx,_my,_Mx,_My,rec,_method);
		
		title=_title;
		this.colorid=colorid;
		parameter=p;
		// -1 means no texture yet; physicalizeBitmap sets -2 once a load has been tried.
		tex=-1;
		ItemButton.buttons.add(this);
	}
	
	static public void clearTextures(GL10 gl){
		if(toDestroy!=null){
			for(int i=0;i<toDestroy.size();i++)
			{
				ItemButton but=toDestroy.get(i);
				but.disposeTexture(gl);
			}
		}
		toDestroy=null;
	}
	
	static public void markDestroy(){
		toDestroy=buttons;
		buttons=new ArrayList<ItemButton>();		
	}
	
	public void disposeTexture(GL10 gl){
		if(tex>=0){
			int t[]=new int[1];
			t[0]=tex;
    	   	gl.glDeleteTextures(1,t,0);
    	   	// Resetting tex makes a second dispose a no-op and keeps numTextures balanced.
    	   	tex=-1;
    	   	StockResources.numTextures--;
		}
	}

	public void createBox() {
		box=new Box();
		imaBox=new Box();
	}
	
	public void draw(GL10 gl,LeoRCRender render){
		// Buttons wholly off screen skip both drawing and icon loading.
		if(mx>render.width || my>render.height || Mx<0 || My<0) return;
		set(box, mx, my, Mx, My);
		super.draw(gl,render);
		
		if(tex>=0){
			// The icon is inset by 20% of the width on each side: a 100-pixel button gives n=20
			// and a 60-pixel icon.
			int n=(int)((Mx-mx)*0.2f);
			set(imaBox,mx+n,my+n,Mx-n,My-n);
			
        	gl.glEnable(GL10.GL_TEXTURE_2D);
        	gl.glBindTexture(GL10.GL_TEXTURE_2D, tex);

        	imaBox.drawBox(gl);
		}else
			if(render.drawFrameCounter==0){
				HashMap<String, Object> info=(HashMap<String, Object>)parameter;
				String icon=info.get("Icon").toString();
				
				if(icon.substring(0,7).equals("http://")){
					if(downloader==null){
						downloader=new ImageDownloader(icon,this);
						downloader.start();
					}else{
					if(bitmap!=null){
						tex=loadGLTextureFromBitmap(bitmap,gl);
						// Cleared so the same bitmap is not uploaded twice;
						// loadGLTextureFromBitmap has already recycled it.
						bitmap=null;
					}
					}					
				}else{
					physicalizeBitmap(gl);
					render.drawFrameCounter++;
				}
			}
					
    	gl.glEnable(GL10.GL_BLEND);
        // colorid 0 is light blue and 1 is red; any other value keeps the current colour.
        switch(colorid){
        case 0: gl.glColor4f(0.6f,0.6f,1.0f,1.0f);break;
        case 1: gl.glColor4f(1.0f,0.0f,0.0f,1.0f);break;
        }
        HashMap<String, Object> info=(HashMap<String, Object>)parameter;
		// The "Installed" key overrides colorid: red when it is "true", green otherwise.
		if (info.containsKey("Installed")) {
		    if (info.get("Installed").toString().equals("true")) {
		        gl.glColor4f(1.0f, 0.0f, 0.0f, 1.0f);
            }else gl.glColor4f(0.0f, 1.0f, 0.0f, 1.0f);
        }

        int altoChar=(int)(render.height*0.04f);
		float factor= altoChar * factor()/24.0f;
        // Each character is 16 × factor wide, so with factor 1 a 160-pixel button holds 10
        // characters per line.
        int maxChars= (int)((Mx-mx)/factor/16.0f);
		// A 25-character title at 10 per line gives 3 lines; exactly 20 characters also gives 3,
		// the last one empty.
		int lines= (title.length()/maxChars) + 1;
		
        for (int i=0;i < lines; i++) {
            String substr = title.substring(maxChars * i, Math.min(title.length(), (i + 1) * maxChars));

            int ancho = LeoRCRender.measureString(substr, factor);
            // Each line is centred horizontally, and lines stack upward from the bottom edge with
            // a margin of 3% of the height.
            LeoRCRender.drawString(gl, substr, (mx + Mx - ancho) / 2, (int) (My - (lines - i) * altoChar - (My - my) * 0.03f),
                    Mx, factor);
        }
	}

	private void physicalizeBitmap(GL10 gl){
		try{
			if(tex==-1){
				HashMap<String,Object> info=(HashMap<String,Object>)parameter;
				
				// Marked before loading so a failed or missing icon is not retried on every frame.
				tex=-2;
				
				Object ic=info.get("Icon");				
				if(ic != null){
					Bitmap bmp=RentefenActivity.singleton.getBitmapFromText(ic.toString());
					if(bmp != null)
						tex=loadGLTextureFromBitmap(bmp,gl);
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void physicalizeBitmaps(GL10 gl){
	}

	@Override
	public void drag(float dx, float dy) {
		// Dragging moves the button only vertically, and createBox rebuilds both boxes.
		my+=dy;
		My+=dy;
		createBox();
	}
	
    public int loadGLTextureFromBitmap(Bitmap bmp,GL10 gl ) {
    	int t[]=new int[1];
    	gl.glGenTextures(1, t, 0);
        StockResources.numTextures++;
        int tex=t[0];
        
        // Icons are scaled to 128x128; both the input and the scaled bitmap are recycled, so the
        // caller's bitmap is unusable afterwards.
        Bitmap scaled = Bitmap.createScaledBitmap(bmp, 128, 128, true);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, tex );
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glTexParameterf( GL10.GL_TEXTURE_2D,
            GL10.GL_TEXTURE_MIN_FILTER,
            GL10.GL_LINEAR );

        gl.glTexParameterf( GL10.GL_TEXTURE_2D,
            GL10.GL_TEXTURE_MAG_FILTER,
            GL10.GL_LINEAR );

        gl.glTexParameterf( GL10.GL_TEXTURE_2D,
            GL10.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT );
        gl.glTexParameterf( GL10.GL_TEXTURE_2D,
            GL10.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT );

        GLUtils.texImage2D( GL10.GL_TEXTURE_2D, 0, scaled, 0 );
        bmp.recycle();
        scaled.recycle();
        return tex;
    }

	class ImageDownloader extends Thread
	{
		public String url;
		public ItemButton button;

		ImageDownloader(String _url, ItemButton _button){
			url=_url;
			button=_button;
		}
		
        /**
         * Runs off the GL thread and only stores the bitmap; on failure bitmap stays null, and
         * since downloader is already set the download is not retried.
         */
        public void run(){
            try
            {
                URL u = new URL(url);
                HttpURLConnection c=(HttpURLConnection) u.openConnection();
                Bitmap b=BitmapFactory.decodeStream(c.getInputStream());
                c.disconnect();
                button.bitmap=b;
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
}
}
