/*
 * Base GLSurfaceView renderer. onSurfaceChanged stores the surface size and then calls the
 * onSizeChanged hook. onDrawFrame resets per-frame state and then hands the frame to the
 * subclass's draw. The projection helpers and set2D change GL matrices and leave GL_MODELVIEW
 * current. The control setters map normalized inputs onto the aircraft's own ranges, and the
 * getters map them back; while aircraft is null, the setters do nothing and the getters return 0.
 */
package rentefen.android.free;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

abstract
class AbstractRenderer implements GLSurfaceView.Renderer{
	public static float demotime = 141671.f;
	/**
	 * Fog colour as GL 16.16 fixed-point RGBA, where 0x10000 is 1.0; setFog passes it to glFogxv.
	 */
	public final int[] skyColor = {0xc000,0xf000,0xf000,0x10000};
	boolean start=true;
	public boolean bDrawInstrumentacion=true;
	public boolean bTakeFrame=false;
	public int menuScroll=-1;
	public float angle;
	public Aircraft aircraft;
	public ModeYokes modeYokes;
	public boolean bPaused=false;
	protected int width,height;
	protected Context context;
	private final int[] light_ambient={0x6000,0x6000,0x6000,0x1000};
	private final int[] light_diffuse={0x10000,0x10000,0x10000,0x1000};

	/**
	 * A w of 0 makes OpenGL treat this as a directional light along (0, 1, 0.125). setShadow also
	 * uses it for the shadow projection.
	 */
	public static final int[] light_pos={0,0x10000,0x2000,0};
	/**
	 * setShadow overwrites the first three coefficients with the ground normal; the fourth is
	 * never written and stays 0.
	 */
	private final int[] plane={0,0x10000,0,0};
	

	public int [] getConfigSpec (){
    	return new int[] {
                EGL10.EGL_DEPTH_SIZE, 0,
                EGL10.EGL_NONE
        };
    }
	AbstractRenderer(){
	}
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        /*
    	 * Some one-time OpenGL initialization can be made here
         * probably based on features of this particular context
         */
        gl.glDisable(GL10.GL_DITHER);
        gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT,
                GL10.GL_FASTEST);
	 }
    /**
     * GL_POSITION is transformed by the modelview matrix current at this call, so where this runs
     * relative to camera setup decides the light's direction.
     */
    public void setLight(GL10 gl){
    	gl.glShadeModel(GL10.GL_SMOOTH);
    	gl.glEnable(GL10.GL_LIGHTING);
    	gl.glLightxv(GL10.GL_LIGHT0, GL10.GL_AMBIENT,light_ambient, 0);
        gl.glLightxv(GL10.GL_LIGHT0, GL10.GL_POSITION, light_pos, 0);
        gl.glEnable(GL10.GL_LIGHT0);
        gl.glEnable(GL10.GL_DEPTH_TEST);

    }
    public abstract void setPlayer(Context context,String player);
    public abstract void createAngleView();
    
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		return false;
	}
	
	public boolean onKeyUp(int keyCode, KeyEvent msg) {
		return false;
	}
	
    /**
     * Needs a non-null aircraft, unlike the control methods. Each normal component is scaled to
     * 16.16, so 0.5 becomes 32768.
     */
    public void setShadow(GL10 gl){
        plane[0]=(int) (aircraft.normalShadowSuelo.x * 65536.0f);
        plane[1]=(int) (aircraft.normalShadowSuelo.y * 65536.0f);
        plane[2]=(int) (aircraft.normalShadowSuelo.z * 65536.0f);
    	Object3D.shadowProjection(gl, light_pos, plane);
    }
    public void setFast(GL10 gl){
    	gl.glDisable(GL10.GL_LIGHTING);
    	gl.glDisable(GL10.GL_DEPTH_TEST);
    	gl.glDisable(GL10.GL_FOG);
    	gl.glShadeModel(GL10.GL_FLAT);
    	gl.glDisable(GL10.GL_COLOR_MATERIAL);
    }
    public void setFog(GL10 gl){
    	gl.glEnable(GL10.GL_FOG);
    	gl.glFogx(GL10.GL_FOG_MODE, GL10.GL_LINEAR);
        // Linear fog in 16.16 units: clear at 5, fully fog-coloured at 14; a point at 9.5 gets
        // half fog.
        gl.glFogx(GL10.GL_FOG_START,   5<<16);
        gl.glFogx(GL10.GL_FOG_END,     14<<16);
        gl.glFogxv(GL10.GL_FOG_COLOR, skyColor, 0);
        gl.glHint(GL10.GL_FOG_HINT, GL10.GL_FASTEST);
    }
    public abstract void startRecord(String dir);
    public abstract void closeOutStream();
    public abstract void startRender();
    public abstract void stopRender();
    public abstract void playSound();
    public abstract void stopSound();
    public void onResume(Context context) {}
    
    public void onSizeChanged(GL10 gl){}

    /**
     * The size is stored before the hook runs, so overrides of onSizeChanged, setProjection and
     * set2D read the new width and height.
     */
    public void onSurfaceChanged(GL10 gl, int w, int h) {
    	Log.v("leorc","Surface changed");
        width=w;height=h;
        onSizeChanged(gl);
    }
    public int drawFrameCounter=0;
    /**
     * Holds the renderer's monitor for the whole frame. The counter is zeroed and both clear calls
     * run before draw, so draw always starts from that reset state.
     */
    public synchronized void onDrawFrame(GL10 gl) {
    	drawFrameCounter=0;
    	
    	gl.glDisable(GL10.GL_DITHER);
    	Object3D.clear(gl);
    	ItemButton.clearTextures(gl);
    	draw(gl);
    }

    public void setProjection(GL10 gl,float posX,float posY,float posZ){
    	// Near and far bracket the eye's distance from the origin by 10 units: (30,40,0) gives 50,
    	// so 40 to 60. A distance of 5 gives near 0.1 after the clamp and far 15. The modelview
    	// matrix is not reset here.
    	float maxDim=(float)Math.sqrt(posX*posX + posY*posY + posZ*posZ);
    	gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        GLU.gluPerspective(gl,angle, (float)width/height, Math.max(0.1f, maxDim - 10), maxDim+10);
        gl.glViewport(0, altoInstrumentos(), width, height);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
    }
    
    public void setProjection(GL10 gl,int px,int py,int w,int h,float posX,float posY,float posZ,float angle){
    	float maxDim=(float)Math.sqrt(posX*posX + posY*posY + posZ*posZ);
    	gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        GLU.gluPerspective(gl,angle, (float)w/h, Math.max(0.1f, maxDim - 10), maxDim+10);
        gl.glViewport(px, py, w, h);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
    }
    
    public void setProjection(GL10 gl,int px,int py,int w,int h,float angle){
    	gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        GLU.gluPerspective(gl,angle, (float)w/h, 0.2f, 1000f);
        gl.glViewport(px, py, w, h);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
    }
    
    /**
     * The viewport keeps the full height, so a non-zero altoInstrumentos() shifts it up rather
     * than shrinking it.
     */
    public void setProjection(GL10 gl){
    	gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        GLU.gluPerspective(gl,angle, (float)width/height, 0.2f, 1000f);

        gl.glViewport(0, altoInstrumentos(), width, height);
        
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
    }
    
    public void set2D(GL10 gl){
    	setFast(gl);
    	gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        // Top 0 and bottom height give pixel units with y growing down from the top-left corner.
        GLU.gluOrtho2D(gl,0,width,height,0);
        gl.glViewport(0, 0, width, height);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
    }

    protected abstract void draw(GL10 gl);

	protected float currAlerones=0;
    public void setAlerones(float v){
    	if(aircraft!=null){
		// With maxAlerones 20, v=0.5 gives 10 and v=3 is clamped to give 20.
		currAlerones=Math.min(Math.max(v, -1.0f),1.0f)*aircraft.maxAlerones;
    	aircraft.setAlerones(currAlerones);
    	}
    }
    public void Alerones(){
    	currAlerones=NoValueMando;
    } 
    public float getAlerones(){
    	if(aircraft==null) return 0;
    	return aircraft.getAlerones()/aircraft.maxAlerones;
    }
    
    // Marks a control as having no value
    protected final float NoValueMando=1e30f;
    protected float currElevador=0;
    public void setElevador(float v){
    	if(aircraft!=null){
    	// The neutro offset makes v=0 land on the aircraft's neutral elevator. With maxElevador 20
    	// and neutro 2, v=0.5 gives 12, and getElevador maps 12 back to (12-2)/20 = 0.5.
    	currElevador=Math.min(Math.max(v, -1.0f),1.0f)*aircraft.maxElevador
    			+aircraft.neutro;
    	aircraft.setElevador(currElevador);
    	}
    }
    public void Elevador(){
    	currElevador=NoValueMando;
    }
    public float getElevador(){
    	if(aircraft==null) return 0;
    	return (aircraft.getElevador()-aircraft.neutro)/aircraft.maxElevador;
    }
    
    public void setFlaps(float v){
    	if(aircraft!=null){
    	// The value is not applied directly. Current flaps become iniFlaps, the clamped target
    	// becomes desFlaps, and the start tick is recorded; getFlaps reads flaps, not desFlaps.
    	aircraft.iniFlaps=aircraft.flaps;
    	aircraft.desFlaps=Math.min(Math.max(v, 0.0f),1.0f);
    	aircraft.startTransitFlaps=StockResources.getTick();
    	}
    	
    }
    public float getFlaps(){
    	if(aircraft==null) return 0;
    	return aircraft.flaps;
    }
    
    protected float currTimon=0;
    public void setTimon(float v){
    	if(aircraft!=null){
    	currTimon=Math.min(Math.max(v, -1.0f),1.0f)*aircraft.maxTimon
    			;
    	aircraft.setTimon(currTimon);
    	}
    }
    public void Timon(){
    	currTimon=NoValueMando;
    }
    public float getTimon(){
    	if(aircraft==null) return 0;
    	return aircraft.getTimon()/aircraft.maxTimon;
    }
    
    
    public void setMotor(float v){
    	if(aircraft!=null){
    	// v is clamped to [-1,1] and mapped linearly: v=-1 gives 100, 0 gives 50, and 1 gives 0.
    	aircraft.setMotor((-Math.min(Math.max(v, -1.0f),1.0f)+1)*50.0f
    			);
    	}
    }
    public float getMotor(){
    	if(aircraft==null) return 0;
    	// Inverts setMotor: a motor value of 100 gives -1, 50 gives 0 and 0 gives 1.
    	return 1-aircraft.getMotor()/50.0f;
    }
    protected int altoInstrumentos(){
    	return 0;
    }
	
	public abstract void setScenery(Context context,String terrain)throws Exception;
	public abstract String getScenery();
	protected abstract void createAircraft(Context context,String startup)throws Exception;
	public abstract void setMainMenu(Context context);
	public abstract void clearMainMenu();
	public abstract void setDemo(Context context);
	public abstract void createYokes(Context context,ModeController modeController,ModeYokes modeYokes,int w,int h);
	public abstract void createSwitches(Context context,int w,int h);
	public abstract void createMenuSwitches(Context context,int w,int h);
	
	public abstract Yoke yoke(int mode);
	public abstract boolean onTouchEvent(MotionEvent event);
}
