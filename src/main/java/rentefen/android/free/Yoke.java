/*
 * On-screen touch stick. touch turns a finger position into a -1..1 pair around the centre and
 * sends it to the renderer controls that the static mode and the id 0 or 1 select. draw places the
 * pointer from the renderer's current control values, not from yokex, so what is drawn follows the
 * model. down makes the stick visible and records the finger; up clears it and calls the renderer
 * for the released controls; draw then fades the stick. The boxes are built lazily in draw and
 * dropped in onResume.
 */
package rentefen.android.free;

import android.content.Context;

import javax.microedition.khronos.opengles.GL10;

class Yoke
{
	//tamaño y posición
	public int id,idPointer;
	public float cix,ciy,rectw;
	public float yokex,yokey;
	public float transparencia = 0.0f;
	public float lastyokex,lastyokey;
	
	//ren
	public Box box;
	public Box pointer;
	
	final public float DefaultTransparencia = 0.2f;
	
	/**
	 * Fade per unit of render.lapso while no finger holds the stick.
	 */
	private final float FactorAtenuacionTransparencia = 0.0001f;
	
	/**
	 * Static, so every stick follows the same layout.
	 */
	public static ModeController mode = ModeController.Mode2;
	
	Yoke(Context c,int id,float sizeRect,float _cix,float _ciy,int w,int h)
	{
		// Converts screen fractions to pixels: w 800, sizeRect 0.1 and _cix 0.2 give rectw 80
		// (half-size) and cix 160.
		rectw = w*sizeRect;
		cix = w*_cix;
		ciy = h*_ciy;
		this.id = id;
		// -1 means no finger holds the stick.
		idPointer = -1;
		box = null;
	}
	
	public boolean nearpoint(float x,float y)
	{
		float dx = cix-x;
		float dy = ciy-y;
		// Circle test of radius 2*rectw using squared distances; with rectw 80, a touch up to 160
		// px away counts.
		return dx*dx+dy*dy<(4*rectw*rectw);
	}
	
	public void up(AbstractRenderer render)
	{
		// Clearing the finger lets draw start fading the stick.
		idPointer = -1;
		switch(mode)
		{
		case Mode1 :
	   		// Calls the renderer for each control this stick drives in touch, except the motor.
	   		switch(id)
	   		{
	   		case 0 :
	   			render.Alerones();
	   			break;
	   		case 1 :
	   			render.Timon();
	   			render.Elevador();
	   			break;
	   		}
			break;
		case Mode2 :
	   		switch(id)
	   		{
	   		case 0 :
	   			render.Alerones();
	   			render.Elevador();
	   			break;
	   		case 1 :
	   			render.Timon();
	   			break;
	   		}
			break;
		case Mode3 :
			switch(id)
			{
			case 0 :
				render.Timon();
				break;
			case 1 :
				render.Alerones();
				render.Elevador();
				break;
			}
			break;
		case Mode4 :
			switch(id)
			{
			case 1 :
				render.Alerones();
				break;
			case 0 :
				render.Timon();
				render.Elevador();
				break;
			}
			break;
		}
	}
	
	public void down(int idpointer)
	{
		transparencia = DefaultTransparencia;
		// While a finger is recorded, draw does not fade the stick.
		idPointer = idpointer;
	}

	public void onResume(Context c)
	{
		// draw rebuilds both boxes on its next call.
		pointer = null;
		box = null;
	}
	
	//get yokex
	public float getYokex(AbstractRenderer render)
	{
		// Modes 1 and 2 share a layout, as do 3 and 4; ailerons are negated to undo touch's
		// -yokex, and an unknown id gives 0.
		switch(mode)
		{
		case Mode1 :
		case Mode2 :
	   		switch(id)
	   		{
	   		case 0 :
	   			return -render.getAlerones();
	   		case 1 :
	   			return render.getTimon();
			}
			break;
		case Mode3 :
		case Mode4 :
			
	   		switch(id)
	   		{
	   		case 0 :
	   			return render.getTimon();
	   		case 1 :
	   			return -render.getAlerones();
	   		}
	   		break;
		}
		return 0;
	}

	public float getYokey(AbstractRenderer render)
	{
		
		// The elevator is negated to undo touch's -yokey, and the motor is passed through
		// unchanged.
		switch(mode)
		{
		case Mode1 :
		case Mode3 :
	   		switch(id)
	   		{
	   		case 0 :
	   			return render.getMotor();
	   		case 1 :
	   			return -render.getElevador();
	   		}
	   		break;
		case Mode2 :
		case Mode4 :
	   		switch(id)
	   		{
	   		case 0 :
	   			return -render.getElevador();
	   		case 1 :
	   			return render.getMotor();
	   		}
	   		break;
		}
		return 0;
	}
	
	//set yokex
	public void set(float x,float y)
	{
		yokex = x;
		yokey = y;
	}

	//toca la palanca
	public void touch(AbstractRenderer render,float x,float y)
	{
		// Without an aircraft, touches are ignored and yokex and yokey keep their values.
		if(render.aircraft!=null)
		{
			// The previous values are kept for inrange.
			lastyokex = yokex;
			lastyokey = yokey;
			
			// Offset over half-size, clamped: 120 px right of centre with rectw 80 gives 1.5,
			// clamped to 1.
			yokex = Math.min(Math.max((x-cix)/rectw,-1.0f),1);
			yokey = Math.min(Math.max((y-ciy)/rectw,-1.0f),1);
			
			switch(mode)
			{
		   		case Mode1 :
		   			switch(id)
		   			{
		   			case 0 :
		   				// A non-zero onlyRudder sends the horizontal axis to setTimon instead of
		   				// setAlerones.
		   				if(render.aircraft.onlyRudder!=0) render.setTimon(yokex);
		   				else render.setAlerones(-yokex);
		   				render.setMotor(yokey);
		   				break;
		   			case 1 :
		   				render.setTimon(yokex);
		   				render.setElevador(-yokey);
		   				break;
		   			}
					break;
		   		case Mode2 :
		   			switch(id)
		   			{
		   			case 0 :
		   				if(render.aircraft.onlyRudder!=0) render.setTimon(yokex);
		   				else render.setAlerones(-yokex);
		   				render.setElevador(-yokey);
		   				break;
		   			case 1 :
		   				render.setTimon(yokex);
		   				render.setMotor(yokey);
		   				break;
		   			}
					break;
		   		case Mode3 :
		   			switch(id)
		   			{
		   			case 0 :
		   				render.setTimon(yokex);
		   				render.setMotor(yokey);
		   				break;
		   			case 1 :
		   				if(render.aircraft.onlyRudder!=0) render.setTimon(yokex);
		   				else render.setAlerones(-yokex);
		   				render.setElevador(-yokey);
		   				break;
		   			}
					break;
		   		case Mode4 :
		   			switch(id)
		   			{
		   			case 0 :
		   				render.setTimon(yokex);
		   				render.setElevador(-yokey);
		   				break;
		   			case 1 :
		   				if(render.aircraft.onlyRudder!=0) render.setTimon(yokex);
		   				else render.setAlerones(-yokex);
		   				render.setMotor(yokey);
		   				break;
		   			}
					break;
			}
		}
	}

	public boolean inrange()
	{
		// False when either axis jumped by 0.5 or more since the previous touch.
		return Math.abs(lastyokex-yokex)<0.5f && Math.abs(lastyokey-yokey)<0.5f;
	}

	public int pointerX(LeoRCRender render)
	{
		// Control value 0.5 with cix 160 and rectw 80 places the pointer at x 200.
		return (int)(cix+getYokex(render)*rectw);
	}

	public int pointerY(LeoRCRender render)
	{
		return (int)(ciy+getYokey(render)*rectw);
	}
	
	public float distancesq(float x,float y)
	{
		float dx = x-cix;
		float dy = y-ciy;
		// Squared distance to the centre, with no square root.
		return dx*dx+dy*dy;
	}

	public void createBox()
	{
		box = new Box();
		// A square of side 2*rectw centred on the stick.
		box.set((int)(cix-rectw),(int)(ciy-rectw),(int)(cix+rectw),(int)(ciy+rectw),4096);
		
		pointer = new Box();
	}

	//dibuja la palanca
	public void draw(GL10 gl,LeoRCRender render)
	{
		//el id de -1 no se dibuja
		if (id==-1) return;
		
		//la creo de forma diferida
		if (box==null) createBox();
		
		//mostrar siempre las palancas
		if(render.showYokes())
		{
			// With showYokes on, the stick is marked as held every frame, so it never fades.
			idPointer = id;
			transparencia = DefaultTransparencia;
		}
		
		//cuando hay transparencia
		if(transparencia>0.0f)
		{
			//enable alpha
			gl.glEnable(GL10.GL_BLEND);
			gl.glBlendFunc(GL10.GL_SRC_ALPHA,GL10.GL_ONE_MINUS_SRC_ALPHA);
			
			//dibuja el agujero
			gl.glColor4f(1.0f,1.0f,1.0f,transparencia);
			
			box.drawTex(gl,StockResources.texHole);
			
			int x = pointerX(render);
			int y = pointerY(render);
				
			//dibuja el puntero
			int sizePointer = (int)(rectw*0.3f);
			// The pointer spans 0.6*rectw and moves each frame to the current control position.
			pointer.set(x-sizePointer,y-sizePointer,x+sizePointer,y+sizePointer,4096);
			
			// The pointer is drawn at twice the stick's alpha.
			gl.glColor4f(1.0f,0.5f,0.5f,transparencia*2.0f);
			pointer.drawTex(gl,StockResources.texPointer);
			
			//atenuación
			if (idPointer==-1)
				transparencia = Math.max(0.0f,transparencia-FactorAtenuacionTransparencia*render.lapso); 
				
			//desactiva alpha
			gl.glDisable(GL10.GL_BLEND);
			// The fade above takes 0.0001 per lapso unit when no finger holds the stick, so alpha
			// 0.2 reaches 0 after 2000 units. Resetting to opaque white keeps later drawing
			// untinted.
			gl.glColor4f(1.0f,1.0f,1.0f,1.0f);
		}
	}
}
