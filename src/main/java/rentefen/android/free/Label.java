package rentefen.android.free;

import javax.microedition.khronos.opengles.GL10;

class Label extends Switch {
	public int timeChar=5; //5 ms por caracter.
	public boolean downEntry=false;
	public int timePopupChar=timeChar * 10; //El 10x porciento del tiempo inicial. Timepo agrandado 8 veces inicialmente(arriba).
	public float maxTextFactor=8.0f;
	
	public float[] colores=null;
	public float[] background=null;

	public final float colorAzul[]  ={0.0f,0.0f,1.0f,1.0f};
	public final float colorBlanco[]={1.0f,1.0f,1.0f,1.0f};
	public final float colorRojo[]  ={1.0f,0.0f,0.0f,1.0f};
	public final float colorVerde[] ={0.0f,1.0f,0.0f,1.0f};

	public int x;
	public int y;	
	public int maxx;
	public float factorSize;
	
	public long startTick;
	public String text;
	
	private Box charBox;
	
	Label(String str,int _x,int _y,int _maxx, float _factorSize){
		x=_x;
		y=_y;
		maxx=_maxx;
		factorSize=_factorSize;
		startTick=StockResources.getTick();
		text=str;
		
		charBox=new Box();
	}

	public void draw(GL10 gl){
		draw(gl,null);
	}
	
	public Label setBackground(float r,float g, float b, float a) {
		background=new float[4];
		background[0]=r;
		background[1]=g;
		background[2]=b;
		background[3]=a;
	
		return this;
	}
	
	public Label setDownEntry(boolean flag) {
		downEntry=flag;
		return this;
	}
	
	public void draw(GL10 gl,LeoRCRender render){
		gl.glEnable(GL10.GL_BLEND);
		
		// A glyph cell is 16 by 24 units, scaled by factorSize.
		float anchoChar =16*factorSize;
		float altoChar=24*factorSize;
		int px=x;
		int py=y;
		float pstt=0;
		float pstte; //Popup start time, popup end time.
		int i;
		// The colour starts as white on every draw, so colour codes only affect the text after
		// them.
		colores=colorBlanco;
		
		for(i=0;i<text.length();i++){
			char c=text.charAt(i);
			int n=c;

			long t=StockResources.getTick()-startTick;
			// Character i appears at (i+1) × timeChar ms; with the defaults the third character
			// appears at 15 ms and reaches normal size at 65 ms.
			pstt+=timeChar;
			pstte = pstt +  timePopupChar;
				
			// Stops at the first character not yet due, so everything after it stays hidden.
			if(t<pstt)
				break;
			
			float factor;
			// The factor falls linearly from 8 at pstt to 1 at pstte; halfway through the 50 ms,
			// that is 25 ms in, it is 4.5.
			if (t<pstte)
				factor=maxTextFactor+(t-pstt)*(1-maxTextFactor)/(pstte-pstt);
			else factor=1.0f;

			switch(c){
			case '\n':
				px=x;
				py+=altoChar;
				break;
			case ' ': //Si encuentra un espacio, cuenta las palabras, y decide si salta a la linea de abajo.
				// j first skips the run of spaces, then runs to the end of the next word, so j-i
				// counts those spaces plus the word; if that would pass maxx the line wraps, and
				// the space takes no width.
				int j;
				for(j=i;j<text.length();j++)
					if( text.charAt(j)!=' ')
						break;
				if(j<text.length())
					for(;j<text.length();j++)
						if( text.charAt(j)==' ' || text.charAt(j)=='\n' )
							break;
				if(px+(j-i)*anchoChar>maxx){
					px=x;
					py+=altoChar;
					break;
				}
				px+=anchoChar;
				break;
			case '\u00dc':
				colores=colorAzul;
				break;
			case '\u00dd':
				colores=colorBlanco;
				break;
			case '\u00de':
				colores=colorRojo;
				break;
			case '\u00df':
				colores=colorVerde;
				break;				
			default:
				// Unless downEntry is set, a growing glyph keeps its bottom on the baseline and
				// grows upward; with downEntry its top stays at py and it grows downward.
				charBox.set(px, (int)(py+(downEntry?0:(1.0f-factor)*altoChar)), (int)(px+factor*anchoChar),
						(int)((downEntry?factor:1.0f)*altoChar+py),
						4096);
				
				if(background != null){
					gl.glColor4f(background[0],background[1],background[2],background[3]);
					charBox.draw(gl);
				}
				gl.glColor4f(colores[0],colores[1],colores[2],colores[3]);

				// Characters below 256 use drawChar, all others drawExoticChar.
				if(n>=0 && n<256) charBox.drawChar(gl, c);
				else charBox.drawExoticChar(gl, c);
				// The pen advances by the scaled width, so a glyph still popping pushes the ones
				// after it to the right.
				px+=anchoChar*factor;

			}
		}
		// Resets the colour to white so later drawing is not tinted.
		gl.glColor4f(1,1,1,1);
	}
	
}
