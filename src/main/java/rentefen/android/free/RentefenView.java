/*
 * Routes touch, key and tilt-sensor input into the attached renderer and keeps the user's choices
 * in the activity's private preferences under "Mode", "Yokes", "Scenery" and "Aero". The renderer
 * must be set with setRenderer before input arrives, since almost every method dereferences it.
 * Switches and yokes are rebuilt from the stored mode names whenever the size changes or the view
 * resumes. While a main menu is shown, touches first feed a vertical menu scroll. Otherwise they
 * reach the renderer and then the two yokes. Key presses adjust control surfaces by step sizes
 * that onResume sets once an aircraft is loaded.
 */
package rentefen.android.free;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.SensorEvent;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Toast;

class RentefenView extends GLSurfaceView {

	/**
	 * Last touch position of the current menu drag; each move is measured against it and then
	 * overwrites it.
	 */
	int currDragy;
	private int currDragx;
	/**
	 * Where the current menu gesture began, used on release to tell a tap from a drag.
	 */
	private int startDragx;
	private int startDragy;
	public final float FactorSensAlerones=0.5f;
	public final float AngleSensAlerones= 0f;
	public final float AngleSensElevador= 5.0f;
	public final float FactorSensElevador=0.5f;
	/**
	 * Pixel distance a finger may wander before a release counts as a drag.
	 */
	private final int FactorParkinson=20;
	private final float SensibilidadTeclas=1.2f;
	/**
	 * These steps stay zero until onResume runs with an aircraft loaded, so earlier key presses
	 * change nothing.
	 */
	private float deltaAlerones;
	private float deltaElevador;
	private float deltaTimon;
	private float deltaEngine;
	private float deltaFlaps;
	public RentefenActivity activity;
	public AbstractRenderer render;
	
	public static RentefenView theRentefenView=null;
	
	/**
	 * Accumulated menu scroll, kept at or below zero by dragging.
	 */
	public int offsety=0;

	private long startExitTick=0;
	
	RentefenView(RentefenActivity activity) {
		super(activity);
		this.activity = activity;
		theRentefenView= this;
	}

    /**
     * Stores the yoke mode, then replays onSizeChanged at the current size so the yokes are
     * rebuilt with it; before layout the size is zero and nothing is rebuilt.
     */
    public void setMultitouch(ModeYokes mode)
    {
		SharedPreferences.Editor ed = activity.getPreferences(Context.MODE_PRIVATE).edit();
		ed.putString("Yokes", mode.toString());
		ed.commit();
		onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());

    }

    public void setMode(ModeController mode)
    {
		SharedPreferences.Editor ed = activity.getPreferences(Context.MODE_PRIVATE).edit();
		ed.putString("Mode", mode.toString());
		ed.commit();
		onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
    }

    public void setPlayer(String file)
    {
    	render.clearMainMenu();
    	render.start = true;
		render.setPlayer(getContext (), file);
    }

    public void startRecord(String filename)
    {
    	render.startRecord(filename);
    }

	// On failure, reset the stored scenery to the default field and try once more
	public void setScenery(String scenery) {
		
		// At most two passes: the requested scenery first, then the default field after an
		// exception. A successful pass breaks out. If the default also throws, the loop simply
		// ends.
		for (int fase=0; fase<2; fase++)
		{
			try {
				render.setScenery(activity, scenery);
				SharedPreferences.Editor ed = activity.getPreferences(Context.MODE_PRIVATE).edit();
				ed.putString("Scenery", scenery);
				ed.commit();
			}catch (Exception exp)
			{
				SharedPreferences.Editor ed = StockResources.getPref().edit();
				ed.putString("Scenery", StockResources.idSceneryField());
				ed.commit();
				exp.printStackTrace();
				scenery=StockResources.idSceneryField();
				continue;
			}
			break;
		}
	}

	public String getScenery() {
	    return render.getScenery();

	}

	/**
	 * If createAircraft throws, the exception propagates before the preference is written and
	 * before playSound runs, so sound stays stopped.
	 */
	public void setAircraft(final String zipfile) throws Exception {
		render.stopSound();
		render.createAircraft(activity, zipfile);
		SharedPreferences.Editor ed = activity.getPreferences(Context.MODE_PRIVATE).edit();
		ed.putString("Aero", zipfile);
		ed.commit();
        render.playSound();
	}

	/**
	 * The default must name a ModeController constant, because onSizeChanged passes this string to
	 * valueOf, which throws on unknown names.
	 */
	public String getMode() {
		SharedPreferences pref = activity.getPreferences(Context.MODE_PRIVATE);
	    return pref.getString("Mode", "Mode2");
    }
    
    public String getMultitouch() {
      SharedPreferences pref = activity.getPreferences(Context.MODE_PRIVATE);
      return pref.getString("Yokes", "ModeYokesBigFullMultitouch");
    }

	@Override
	public void onSizeChanged(int w,int h,int oldw,int oldh)
    {
		// Zero sizes are skipped. The stored width and height are later reused by showMenu to
		// rebuild switches.
		if (w>0 && h>0)
		{
			Log.v("leorc", String.format("onsizechanged: %d, %d", w, h));
			render.createSwitches(activity, w,h);
			render.createYokes(activity, ModeController.valueOf(getMode()), ModeYokes.valueOf(getMultitouch()),w,h);
            render.width = w;
            render.height = h;
		}
    }

	public Yoke yoke(int j) {
		return render.yoke(j);
	}

	/**
	 * Example: values[1]=2 and values[0]=7 give -(2-0)*0.5=-1 for the first argument and
	 * -(7-5)*0.5=-1 for the second; a reading of 5 on values[0] is neutral for the elevator.
	 */
	public void onSensorChanged(SensorEvent event) {
    	if (render!=null)
    	{
      	if (event.values.length>1 && render.aircraft!=null) 
      	{
			  render.aircraft.setGSens(-(event.values[1]-AngleSensAlerones)*FactorSensAlerones,-(event.values[0]-AngleSensElevador)*FactorSensElevador);
      	}
    	}
	}
	/**
	 * Compares squared distances to yokes 0 and 1 and returns the closer one; -1 is returned only
	 * if neither distance is below 1E20.
	 */
	public int getNearestYoke(final float x,final float y) {
		float d=1E20f;
		int idxyoke=-1;
		for(int j=0;j<2;j++)
		{
			float sqd = yoke(j).distancesq(x, y);
			if (sqd<d)
			{
				d=sqd;
				idxyoke=j;
			}
		}
		return idxyoke;
	}

	public void dragging(int x,int y)
  {
    LeoRCRender r= (LeoRCRender)render;
    Log.v("leorc", String.format("Offsety: %d - %d", offsety,r.menuHeight));
    // Example: offsety=-10 and a finger move of +30 clamps delta to +10, leaving offsety at 0.
    // With menuHeight=100, offsety=-95 and a move of -10, -offsety-delta=105 exceeds 100, so delta
    // becomes 0 and the menu does not move at all.
    int delta=y-currDragy;
    if ((offsety+delta)>0)
      delta=-offsety;
    if (((-offsety-delta)>r.menuHeight))
      delta=0;
    // Only switches from index menuScroll onward scroll; horizontal movement is passed through
    // unclamped.
    if (r.menuScroll!=-1)
    {
      for(int i=r.menuScroll; i<r.switches.length; i++)
      {
        if (r.switches[i]!=null)
          r.switches[i].drag(x-currDragx, delta);
      }
    }
    currDragx=x;
    currDragy=y;
    offsety+=delta;
  }

  public void drag(int sx, int sy, int x, int y)
  {
    Log.v("leorc", String.format("drag: %d,%d-%d,%d", sx, sy, x, y));
  }

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		float x,y;

    LeoRCRender r= (LeoRCRender)render;

    // Menu drag tracking does not consume down or move events; they still reach
    // render.onTouchEvent below. A release beyond 20 px in either axis is consumed here.
    if (r.typeMainMenu!=LeoRCRender.TypeMainMenu.TypeMainMenuNull)
    {
      switch (event.getAction() & MotionEvent.ACTION_MASK) {

        case MotionEvent.ACTION_DOWN: {
            currDragx=startDragx = (int)event.getX(0);
            currDragy=startDragy = (int)event.getY(0);
        } break;

        case MotionEvent.ACTION_MOVE: {
            dragging(((int)event.getX(0)),((int)event.getY(0)));
        } break;

        case MotionEvent.ACTION_UP:
          if(Math.abs(startDragx-event.getX(0))>FactorParkinson || Math.abs(startDragy-event.getY(0))>FactorParkinson)
          {
            drag(startDragx,startDragy,((int)event.getX(0)),((int)event.getY(0)));
            return true;
          }
          break;
      }
    }
		if (render.onTouchEvent(event))
			return true;
		 x=event.getX(0);
		 y=event.getY(0);
		switch (render.modeYokes)
		{

		case ModeYokesPartialMultitouch:
		case ModeYokesPartialMultitouchBig:
		
		switch(event.getAction() & MotionEvent.ACTION_MASK){

			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_UP:

			{
				yoke(0).up(render);
				yoke(1).up(render);
			}

			break;


			default:
			{
				boolean oneyoke=true;
				
				// With two fingers, the larger x and larger y drive yoke 0 and the smaller pair
				// drives yoke 1, whichever pointer index they came from. Equal coordinates on
				// either axis return false without touching the yokes.
				if (event.getPointerCount()==2)
				{
					float minX, maxX, minY, maxY;
					
					if (event.getX(0)<event.getX(1))
					{
						minX=event.getX(0);
						maxX=event.getX(1);
					}
					else
					{
						minX=event.getX(1);
						maxX=event.getX(0);
					}

					if (event.getY(0)<event.getY(1))
					{
						minY=event.getY(0);
						maxY=event.getY(1);
					}
					else
					{
						minY=event.getY(1);
						maxY=event.getY(0);
					}
					if (maxX==minX || maxY==minY)
						return false;
					
					yoke(0).down(1);
					yoke(0).touch(render,maxX,maxY);
					yoke(1).down(2);
					yoke(1).touch(render,minX,minY);
					
					oneyoke=false;
				}
				if (oneyoke)
				{
					// A single finger on the right half drives yoke 0 and releases yoke 1; on the
					// left half the reverse.
					if (x>getWidth()/2)
					{
						yoke(0).down(1);
						yoke(1).up(render);
						yoke(0).touch(render,x,y);
					}
					else
					{
						yoke(0).up(render);
						yoke(1).down(2);
						yoke(1).touch(render,x,y);
					}
				}
			}
			
			break;
		}
		break;

		

		default:
		{
			// Each pointer is assigned by screen half, left to yoke 1 and right to yoke 0. The
			// masked action applies to every pointer in the loop, so on ACTION_POINTER_UP each
			// pointer releases the yoke on its half, not only the lifted one.
			for (int i=0;i<event.getPointerCount();i++)
			{
				
				switch(event.getAction() & MotionEvent.ACTION_MASK){
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_POINTER_UP:

					{
						x=event.getX(i);
						y=event.getY(i);
						int idxyoke;
						
						if (x<getWidth()/2)
							idxyoke=1;
						else
							idxyoke=0;

						if (idxyoke>=0)
						{
							yoke(idxyoke).up(render);
						}
					}

					break;

					case MotionEvent.ACTION_POINTER_DOWN:
					case MotionEvent.ACTION_DOWN:

					{
						x=event.getX(i);
						y=event.getY(i);
						int idxyoke;
						
						if (x<getWidth()/2)
							idxyoke=1;
						else
							idxyoke=0;

						if (idxyoke>=0)
						{
							yoke(idxyoke).down(event.getPointerId(i));
						}
					}

					break;

					case MotionEvent.ACTION_MOVE:
					{
						x=event.getX(i);
						y=event.getY(i);

						int idxyoke;
						if (x<getWidth()/2)
							idxyoke=1;
						else
							idxyoke=0;
						if (idxyoke >=0)
							yoke(idxyoke).touch(render,x,y);
						
					}
					break;
				}
			}
		}
		}
		return true;		
	}

  /**
   * Does nothing without an aircraft. Otherwise it pauses, closes the output stream, reloads the
   * last aircraft and scenery from preferences, and rebuilds switches for the start menu at the
   * size last stored by onSizeChanged.
   */
  public void showMenu()
  {
    if (render.aircraft != null) {
      RentefenActivity a = RentefenActivity.singleton;
      LeoRCRender r = (LeoRCRender) render;

      SharedPreferences p = activity.getPreferences(Context.MODE_PRIVATE);
      r.closeOutStream();

      a.showAdView();

      r.bPaused = true;
      r.currAircraft = p.getString("Aero", "#trainer");
      r.currScenery = p.getString("Scenery", StockResources.idSceneryField());
      r.typeMainMenu = LeoRCRender.TypeMainMenu.TypeMainMenuStart;
      r.createSwitches(a, r.width, r.height);
    }
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent msg) {
	  
	  // The renderer gets first refusal. Arrow keys call the axis method for their axis. Mapped
	  // keys in the default branch still fall through to super.
	  if (render.onKeyUp(keyCode, msg))
	  	return true;
		switch (keyCode) {	

		case KeyEvent.KEYCODE_DPAD_LEFT:
			render.Alerones();
			return true;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			render.Alerones();
			return true;
		case KeyEvent.KEYCODE_DPAD_UP:
			render.Elevador();
			return true;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			render.Elevador();
			return true;
		default:
			if (keyCode!=KeyEvent.KEYCODE_UNKNOWN)
			{
				if (keyCode==activity.keys[0]) render.Alerones();
				if (keyCode==activity.keys[1]) render.Alerones();
				if (keyCode==activity.keys[2]) render.Elevador();
				if (keyCode==activity.keys[3]) render.Elevador();
				if (keyCode==activity.keys[4]) render.Timon();
				if (keyCode==activity.keys[5]) render.Timon();
			}
			return super.onKeyUp(keyCode, msg);
			
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		
		
    // The keys array maps slots 0–1 to ailerons, 2–3 elevator, 4–5 rudder, 6–7 engine, 8–9 flaps
    // and 10 gear. The first matching slot wins, so a mapped key shadows the back, menu and arrow
    // handling below. Example: with deltaElevador=1.2, keys[2] raises elevator 0 to 1.2.
    if (render.onKeyDown(keyCode, msg))
    	return true;
    
	if (keyCode!=KeyEvent.KEYCODE_UNKNOWN)
	{
    LeoRCRender r = (LeoRCRender) render;
		// Slot 10 turns off autoGear before toggling the gear by hand.
		if (keyCode==activity.keys[0]) render.setAlerones(render.getAlerones()-deltaAlerones);
		else if (keyCode==activity.keys[1]) render.setAlerones(render.getAlerones()+deltaAlerones);
		else if (keyCode==activity.keys[2]) render.setElevador(render.getElevador()+deltaElevador);
		else if (keyCode==activity.keys[3]) render.setElevador(render.getElevador()-deltaElevador);
		else if (keyCode==activity.keys[4]) render.setTimon(render.getTimon()+deltaTimon);
		else if (keyCode==activity.keys[5]) render.setTimon(render.getTimon()-deltaTimon);
		else if (keyCode==activity.keys[6]) render.setMotor(render.getMotor()-deltaEngine);
		else if (keyCode==activity.keys[7]) render.setMotor(render.getMotor()+deltaEngine);
		else if (keyCode==activity.keys[8]) render.setFlaps(render.getFlaps()+deltaFlaps);
		else if (keyCode==activity.keys[9]) render.setFlaps(render.getFlaps()-deltaFlaps);
		else if (keyCode==activity.keys[10]) { r.autoGear=false; render.aircraft.toggleGear(); }

		else
		{
			switch (keyCode)
			{
				case KeyEvent.KEYCODE_BACK:
				case KeyEvent.KEYCODE_HOME:

          switch (r.typeMainMenu)
          {
            case TypeMainMenuNull:
              // A second press within 1.5 s exits the program
              long curtick = StockResources.getTick();
              if (curtick<startExitTick+1500)
              {
                if (!activity.terminateAppAfterInterstitial) {
                  activity.showInterstitial();
                }
                activity.terminateAppAfterInterstitial = true;
              }
              else
                Toast.makeText(activity, activity.getString(R.string.exit_program), Toast.LENGTH_LONG).show();
              startExitTick=curtick;
              return true;
            // Back on the start menu closes it. Other menus go back to the start menu through
            // showMenu.
            case TypeMainMenuStart:
              r.clearMainMenu();
              return true;
            default:
              showMenu();
              return true;
          }
        case KeyEvent.KEYCODE_DPAD_UP: render.setElevador(render.getElevador()+deltaElevador);return true;
				case KeyEvent.KEYCODE_DPAD_DOWN: render.setElevador(render.getElevador()-deltaElevador);return true;
				// Arrow-left adds to ailerons, while keys[0] subtracts.
				case KeyEvent.KEYCODE_DPAD_LEFT: render.setAlerones(render.getAlerones()+deltaAlerones);return true;
				case KeyEvent.KEYCODE_DPAD_RIGHT: render.setAlerones(render.getAlerones()-deltaAlerones);return true;
				case KeyEvent.KEYCODE_DPAD_CENTER:
					render.Alerones();
					render.Elevador();
					return true;
	        case KeyEvent.KEYCODE_MENU:
            showMenu();
            return true;
				}
		}
	}
		// Reached by keys matched in the slot chain and by keys no branch handles.
		return super.onKeyDown(keyCode, msg);
	}
	
  /**
   * The field is assigned before super.setRenderer. GLSurfaceView accepts setRenderer only once
   * per view.
   */
  public void setRenderer(AbstractRenderer _render)
  {
		render = _render;
		super.setRenderer(render);
  }
  public void onResume(final Context c) {
      
      // Without a renderer, even super.onResume is skipped.
      if (render==null)
    	return;
        // Textures are cleared before the GL surface resumes and reloaded after it.
        Object3D.clearTextures();
	    super.onResume();
	    Object3D.onResume(c);

	    render.start  = true;
	    render.onResume(c);
        // Unlike onSizeChanged, there is no zero-size check here before the switches and yokes are
        // rebuilt.
        int w=getWidth();
        int h=getHeight();
        render.createSwitches(activity, w,h);
        render.createYokes(activity, ModeController.valueOf(getMode()), ModeYokes.valueOf(getMultitouch()),w,h);
        // Key step sizes are set only once an aircraft exists, and stay fixed afterwards.
        if (render.aircraft!=null)
        {
        	deltaElevador=SensibilidadTeclas;
        	deltaAlerones=SensibilidadTeclas;
        	deltaTimon=SensibilidadTeclas;
        	deltaEngine=0.1f;
        	deltaFlaps=0.1f;
        }
    }
}
