/*
 * Each frame, draw makes the textures real when start is set, measures lapso, steps the flight and
 * then draws the sky, the aircraft, the smoke, the sticks, the switches and the HUD. Step either
 * reads a recorded frame from player or runs the physics, writing each live frame to out while a
 * recording is open. Menus and the flight controls both live in the switches array, which
 * createSwitches rebuilds whenever typeMainMenu, the options or the gear change; menu buttons get
 * this as target plus a method name such as "menuStart". createAircraft, setScenery and setPlayer
 * end in reloadTextures, which sets start so the following draw uploads every texture before
 * anything uses it.
 */
package rentefen.android.free;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.opengl.GLU;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The renderer: loads aircraft and sceneries, steps the flight each frame, draws the scene, the
 * sticks, the switches, the menus and the HUD, and records and replays flights.
 */
class LeoRCRender extends AbstractRenderer {
	/**
	 * TypeMainMenuNull means no menu is open and the flight runs; touch, keys, sticks, the HUD and
	 * the second view all test for it.
	 */
	enum TypeMainMenu { TypeMainMenuNull, TypeMainMenuStart, TypeMainMenuAircraft, TypeMainMenuScenery,
		TypeMainMenuOptions, TypeMainMenuFlights, TypeMainMenuAddons }

	/**
	 * Replaced as a whole by createSwitches, never edited in place, so draw can work on a local
	 * copy while the UI thread builds a new one. In a menu, index 0 is the dimmed background.
	 */
	public Switch[] switches=new Switch[0];
	/**
	 * Index into switches of the entry that has D-pad focus, -1 for none; openMenu and
	 * clearMainMenu reset it, createSwitches does not.
	 */
	public int focusControl=-1;
	/**
	 * How many pixels the menu content runs past the bottom of the screen, 0 when it fits;
	 * createMenuSwitches sets it, e.g. content ending at y=1300 on a 480-high screen gives 820.
	 */
	public int menuHeight=0;
	public TypeMainMenu typeMainMenu=TypeMainMenu.TypeMainMenuNull;
	public String currAircraft;
	public String currScenery;
	/**
	 * Milliseconds since the previous frame, capped at MaxLapso and 0 on the first frame; it
	 * drives the physics and particle steps.
	 */
	public float lapso=0;
	/**
	 * Set again on every createAircraft; while true, step raises and lowers the gear by height
	 * above ground.
	 */
	public boolean autoGear=true;

	/**
	 * Written first and second in every .fly file by startRecord.
	 */
	public static final int MagicFly=0x4C52431A;
	public static final int VersionFly=1;
	/**
	 * aircraft.crash is compared against the tick, so the reset comes this many milliseconds after
	 * the crash tick.
	 */
	private static final long TiempoCrash=3000;		// Tiempo hasta volver al inicio tras un crash
	/**
	 * Caps one physics step: a 350 ms gap after a stall becomes a 100 ms step instead of one large
	 * jump.
	 */
	private static final float MaxLapso=100;
	/**
	 * Fixed advance per character at factor 1, shared by measureString and drawString so measured
	 * and drawn widths agree.
	 */
	private static final int AnchoCar=14;			// Box.AnchoCar
	/**
	 * Limit on live smoke puffs; once reached, the oldest puff is taken off the list and reused.
	 */
	private static final int MaxVolutas=64;
	/**
	 * Raise and lower heights are 5 m apart so auto gear doesn't toggle back and forth around a
	 * single height.
	 */
	private static final float AlturaSubirTren=100000.0f;	// 10 m
	private static final float AlturaBajarTren=50000.0f;	// 5 m

	private RentefenActivity activity;
	private Yoke[] yokes=new Yoke[0];
	private String sceneryId;
	private Object3D sky;
	private MapaAlturas mapa;
	private MapaAlturas lift;
	private AngleView angleView;
	/**
	 * Open replay; while non-null, step reads frames from it instead of running the physics.
	 */
	private InFlyStream player;
	/**
	 * Marks the replay as the demo, which restarts at its end instead of opening the menu.
	 */
	private boolean demo=false;
	/**
	 * Open recording, non-null only while recording; draw shows the recording mark while it is
	 * set.
	 */
	private DataOutputStream out;
	private boolean bShowYokes;
	/**
	 * Set by stopRender: frames are still drawn but the flight is not stepped.
	 */
	private boolean bStopped=false;
	/**
	 * 0 until the first frame, which is how draw knows to use a lapso of 0.
	 */
	private long lastTick=0;
	/**
	 * Tick at which the current flight started, shown as the HUD timer; reset on clearMainMenu and
	 * after a crash.
	 */
	private long startTimer;
	/**
	 * One entry per smoke emitter of the aircraft: the tick at which its next puff is due; sized
	 * in createAircraft.
	 */
	private long[] nextSmoke;
	/**
	 * gearUpDown as seen on the previous step, used to notice any gear change and rebuild the
	 * switches.
	 */
	private boolean gearShown;
	ArrayList<Voluta> volutas=new ArrayList<Voluta>();
	private String addonsUrl;
	/**
	 * The pilot stands at the origin: draw3D puts the eye at 0,0,0, and distance, zoom angle and
	 * sound all use this point.
	 */
	private final FloatPoint piloto=new FloatPoint(0,0,0);
	/**
	 * Posts work back onto the main thread from the download thread in addonAction.
	 */
	private final Handler handler=new Handler(Looper.getMainLooper());
	/**
	 * Shared by every drawString call and made on first use.
	 */
	private static Box charBox=null;
	/**
	 * Reused for the loading mark and the recording mark.
	 */
	private final Box markBox=new Box();

	/**
	 * Units is stored as the enum's name (see setUnitsOpt), so valueOf turns it back into the
	 * constant.
	 */
	LeoRCRender(Context c,RentefenActivity a) {
		context=c;
		activity=a;
		SharedPreferences p=a.getPreferences(Context.MODE_PRIVATE);
		bShowYokes=p.getBoolean("ShowYokes",false);
		StockResources.unidades=Unidades.valueOf(p.getString("Units",Unidades.UnidadesMetricas.toString()));
		createAngleView();
	}

	// ===================================================================================
	// Texto
	// ===================================================================================

	public static int measureString(String s,float factor) {
		// Fixed-width estimate: 8 characters at factor 1.5 give (int)(8*14*1.5) = 168 pixels.
		return (int)(s.length()*AnchoCar*factor);
	}

	/**
	 * Draws s from the font atlas in the current colour, one 14x24 cell per character at factor 1,
	 * stopping at maxX. Characters from 256 up come from the exotic atlas.
	 */
	public static void drawString(GL10 gl,String s,int x,int y,int maxX,float factor) {
		if (charBox==null)
			charBox=new Box();
		// Cell size scales with factor, e.g. factor 2 gives 28x48 pixel cells.
		int ancho=(int)(AnchoCar*factor);
		int alto=(int)(24*factor);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA,GL10.GL_ONE_MINUS_SRC_ALPHA);
		// A character is drawn only if its whole cell fits before maxX; the rest of the string is
		// dropped.
		for (int i=0;i<s.length() && x+ancho<=maxX;i++) {
			char c=s.charAt(i);
			charBox.set(x,y,x+ancho,y+alto,4096);
			if (c<256)
				charBox.drawChar(gl,c);
			else {
				// When exoticTex is -1 the exotic atlas has no texture yet, so the character is
				// fetched and the atlas uploaded before drawing from it.
				if (StockResources.exoticTex==-1) {
					StockResources.getExoticChar(gl,c);
					StockResources.physicalizeExoticTex(gl);
				}
				charBox.drawExoticChar(gl,c);
			}
			// Every character advances by the same width, matching measureString.
			x+=ancho;
		}
	}

	// ===================================================================================
	// Aviones y escenarios
	// ===================================================================================

	/**
	 * Accepts "@" lists of raw resources, the portable "#trainer" forms, asset folders under
	 * aircrafts/ and zip files. The aircraft in use is kept if loading fails.
	 */
	@Override
	protected synchronized void createAircraft(Context c,String startup) throws Exception {
		// Turns a portable form such as "#trainer" into the id used below; the id's first
		// character picks the source.
		String id=StockResources.idFromPortable(startup);
		Aircraft a;
		HashMap<String,String> humo=null;
		// Raw resource list: fields[0] is the aircraft data, fields[1] the mesh, fields[2] goes to
		// Mesh3D, and a sixth field, when present, is the smoke XML.
		if (id.charAt(0)=='@') {
			String[] fields=id.substring(1).split(";");
			a=new Aircraft(c,c.getResources().openRawResource(Integer.parseInt(fields[0])));
			a.setMesh(new Mesh3D(new SimpleInputStream(c.getResources().openRawResource(Integer.parseInt(fields[1]))),c,Integer.parseInt(fields[2])),null);
			if (fields.length>5)
				humo=readSmoke(c.getResources().openRawResource(Integer.parseInt(fields[5])));
		}
		else if (new File(id).isFile()) {
			a=new Aircraft(c,id);
			ZipFile zip=new ZipFile(id);
			Enumeration<? extends ZipEntry> e=zip.entries();
			while (e.hasMoreElements()) {
				ZipEntry entry=e.nextElement();
				String name=entry.getName().toLowerCase();
				if (name.contains("smoke") && name.endsWith(".xml"))
					humo=readSmoke(zip.getInputStream(entry));
			}
			zip.close();
		}
		else {
			// Asset folder: the .air and .lms files are found by extension, the last match winning
			// when several exist.
			String dir="aircrafts/"+id;
			String air=null,lms=null;
			for (String f:c.getAssets().list(dir)) {
				if (f.toLowerCase().endsWith(".air")) air=f;
				if (f.toLowerCase().endsWith(".lms")) lms=f;
			}
			a=new Aircraft(c,c.getAssets().open(dir+"/"+air));
			a.setMesh(new Mesh3D(new SimpleInputStream(c.getAssets().open(dir+"/"+lms)),dir),null);
		}
		// Thrown before aircraft is assigned, so the aircraft in use stays in place.
		if (a.mesh==null)
			throw new Exception("No model in "+startup);
		// Nothing is assigned to the renderer until the new aircraft is fully built, so a failure
		// above leaves the old one flying.
		a.mesh.createBuffers();
		a.id=id;
		if (humo!=null)
			a.createSmoke(humo);
		a.reset();
		// The old aircraft's sound is stopped before it is replaced; the new pool comes from
		// playSound via reloadTextures and onResume.
		stopSound();
		aircraft=a;
		autoGear=true;
		// nextSmoke is indexed by emitter, so it must match the new aircraft's smoke array; an
		// aircraft with no smoke gets a zero-length array.
		nextSmoke=new long[(a.smoke!=null)? a.smoke.length : 0];
		// Puffs belong to the old aircraft's emitters and are dropped.
		volutas.clear();
		reloadTextures(c);
	}

	/**
	 * Flattens the root's child elements into name to trimmed text; a repeated element name keeps
	 * the last value, and nested elements collapse into their text. Closes the stream.
	 */
	static HashMap<String,String> readSmoke(InputStream is) throws Exception {
		HashMap<String,String> xml=new HashMap<String,String>();
		NodeList childs=DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is).getDocumentElement().getChildNodes();
		for (int i=0;i<childs.getLength();i++) {
			Node node=childs.item(i);
			if (node instanceof Element)
				xml.put(node.getNodeName(),node.getTextContent().trim());
		}
		is.close();
		return xml;
	}

	/**
	 * Accepts "@" lists (preview, six images, height map and an optional lift map), the portable
	 * "#field" forms, "&sceneries/..." assets and zip files. Throws, keeping the old scenery, when
	 * the height map can't be read; the sky is made again with the textures.
	 */
	@Override
	public synchronized void setScenery(Context c,String terrain) throws Exception {
		// A raw list gives the height map in fields[7] and, with a ninth field, the lift map in
		// fields[8]; an asset folder always uses height.bmp and has no lift map.
		String id=StockResources.idFromPortable(terrain);
		InputStream alturas=null,sustentacion=null;
		if (id.charAt(0)=='@') {
			String[] fields=id.substring(1).split(";");
			alturas=c.getResources().openRawResource(Integer.parseInt(fields[7]));
			if (fields.length>8)
				sustentacion=c.getResources().openRawResource(Integer.parseInt(fields[8]));
		}
		else if (id.charAt(0)=='&') {
			String dir=id.substring(1);
			alturas=c.getAssets().open(dir+"/height.bmp");
		}
		else {
			ZipFile zip=new ZipFile(id);
			Enumeration<? extends ZipEntry> e=zip.entries();
			while (e.hasMoreElements()) {
				ZipEntry entry=e.nextElement();
				String name=entry.getName().toLowerCase();
				// Zip entries are matched by lowercased name; the last .bmp containing "height" or
				// "lift" wins.
				if (name.endsWith(".bmp") && name.contains("height"))
					alturas=zip.getInputStream(entry);
				if (name.endsWith(".bmp") && name.contains("lift"))
					sustentacion=zip.getInputStream(entry);
			}
			if (alturas==null)
				throw new Exception("No height map in "+terrain);
		}
		// Both maps are built before any field changes, so a bad bitmap throws with the old
		// scenery, maps and id left whole.
		MapaAlturas m=new MapaAlturas(alturas);
		MapaAlturas l=(sustentacion!=null)? new MapaAlturas(sustentacion) : null;
		// sky is not set here; reloadTextures calls onResume, which builds it from the new
		// sceneryId.
		sceneryId=id;
		mapa=m;
		lift=l;
		reloadTextures(c);
	}

	@Override
	public String getScenery() {
		return sceneryId;
	}

	/**
	 * Texture indices are only valid for the batch they were handed out in, so every texture is
	 * handed out again and made real on the next frame.
	 */
	private void reloadTextures(Context c) {
		// Clearing first and handing out again afterwards keeps indices from the previous batch
		// from leaking into the new one.
		Object3D.clearTextures();
		Object3D.onResume(c);
		onResume(c);
	}

	@Override
	public void onResume(Context c) {
		// Failures loading the aircraft or the sky are only printed, so sticks, switches and start
		// are still set up.
		StockResources.onResume(c);
		try {
			if (aircraft!=null)
				aircraft.onResume(c);
			if (sceneryId!=null)
				sky=Object3D.get(c,R.raw.cube,sceneryId);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		for (Yoke y:yokes)
			y.onResume(c);
		for (Switch s:switches)
			s.onResume(c);
		// The next draw uploads every texture handed out above.
		start=true;
		playSound();
	}

	@Override
	public void onSurfaceCreated(GL10 gl,EGLConfig config) {
		super.onSurfaceCreated(gl,config);
		// A new GL surface has no textures, so the next draw uploads them again.
		start=true;
	}

	@Override
	public void createAngleView() {
		SharedPreferences p=activity.getPreferences(Context.MODE_PRIVATE);
		// Defaults apply when the preference was never stored: 60 and 10 for the angles, 20 and
		// 4000000 for the distances, -1 for factorView.
		angleView=new AngleView(p.getFloat("maxAngle",60),p.getFloat("minAngle",10),p.getFloat("minDist",20),
				p.getFloat("maxDist",4000000),p.getFloat("factorView",-1.0f));
	}

	// ===================================================================================
	// Sonido y pausa
	// ===================================================================================

	@Override
	public synchronized void playSound() {
		// Only when the aircraft has no sound, so repeated onResume calls don't make extra pools.
		if (aircraft!=null && aircraft.sound==null)
			new SoundAircraft(context,aircraft,piloto);
	}

	/**
	 * A released pool can't play again, so playSound makes a new one.
	 */
	@Override
	public synchronized void stopSound() {
		// Clearing aircraft.sound is what lets playSound make a fresh pool later.
		if (aircraft!=null && aircraft.sound!=null) {
			aircraft.sound.stopAll();
			aircraft.sound=null;
		}
	}

	@Override
	public void startRender() {
		bStopped=false;
	}

	@Override
	public void stopRender() {
		bStopped=true;
	}

	public boolean showYokes() {
		return bShowYokes;
	}

	// ===================================================================================
	// Grabacion y reproduccion
	// ===================================================================================

	/**
	 * Opens dir/date.fly: magic, version, the portable aircraft and scenery ids and the date, then
	 * one frame per step, as InFlyStream reads them.
	 */
	@Override
	public void startRecord(String dir) {
		// Any recording in progress is closed first, so at most one file is open.
		closeOutStream();
		try {
			// The date stamp gives file names that sort in time order; dir is used as a prefix and
			// must end in a separator, as record's "fly/" does.
			String date=new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
			out=new DataOutputStream(new BufferedOutputStream(new FileOutputStream(dir+date+".fly")));
			out.writeInt(MagicFly);
			out.writeInt(VersionFly);
			// Ids are written in portable form so openPlayer can turn them back with
			// idFromPortable.
			writeString(StockResources.idToPortable(aircraft.id));
			writeString(StockResources.idToPortable(sceneryId));
			writeString(date);
		}
		catch (IOException e) {
			e.printStackTrace();
			// Leaving out null on failure keeps step from writing frames.
			out=null;
		}
	}

	/**
	 * A 2-byte length followed by the bytes in the platform's default charset.
	 */
	private void writeString(String s) throws IOException {
		byte[] b=s.getBytes();
		out.writeShort(b.length);
		out.write(b);
	}

	/**
	 * 25 floats and one int, 104 bytes per frame: position, the 16-entry matrix, elevator,
	 * ailerons, rudder, flaps, motor, gear as 4 or 0, rotor revolutions. The reader must take them
	 * in this order.
	 */
	private void writeFrame() throws IOException {
		out.writeFloat(aircraft.punto.x);
		out.writeFloat(aircraft.punto.y);
		out.writeFloat(aircraft.punto.z);
		for (int i=0;i<16;i++)
			out.writeFloat(aircraft.matrix[i]);
		out.writeFloat(aircraft.elevador);
		out.writeFloat(aircraft.alerones);
		out.writeFloat(aircraft.timon);
		out.writeFloat(aircraft.flaps);
		out.writeFloat(aircraft.getMotor());
		out.writeInt(aircraft.gearUpDown? 4 : 0);
		out.writeFloat(aircraft.rotorRev);
	}

	@Override
	public void closeOutStream() {
		// out is cleared even when close fails, so recording always stops here.
		if (out!=null) {
			try {
				out.close();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
			out=null;
		}
	}

	/**
	 * A replay flies the recorded aircraft and scenery; the textures are made again, as
	 * RentefenView.setPlayer asks by setting start.
	 */
	@Override
	public synchronized void setPlayer(Context c,String file) {
		// Loads the recorded aircraft and scenery when they differ; even if opening fails,
		// textures are reloaded and the switches rebuilt.
		try {
			openPlayer(c,new InFlyStream(file),true);
			demo=false;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		reloadTextures(c);
		createSwitches(activity,width,height);
	}

	/**
	 * The demo flight moves the aircraft in use behind the start menu and starts again when it
	 * ends.
	 */
	@Override
	public synchronized void setDemo(Context c) {
		// With load false the recorded ids are read but ignored, so the demo flies whatever
		// aircraft and scenery are in use.
		try {
			openPlayer(c,new InFlyStream(c,R.raw.demo),false);
			demo=true;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The header gives aircraft, scenery and date strings; the date is skipped.
	 */
	private void openPlayer(Context c,InFlyStream s,boolean load) throws Exception {
		String sAircraft=s.readString();
		String sScenery=s.readString();
		s.readString();
		if (load && !StockResources.idFromPortable(sAircraft).equals(aircraft.id))
			createAircraft(c,sAircraft);
		if (load && !StockResources.idFromPortable(sScenery).equals(sceneryId))
			setScenery(c,sScenery);
		// The previous replay is closed only after any loading succeeded; an exception above
		// leaves it playing.
		closePlayer();
		player=s;
	}

	private void closePlayer() {
		if (player!=null) {
			try {
				player.close();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
			player=null;
		}
	}

	// ===================================================================================
	// Menus
	// ===================================================================================

	/**
	 * At start: the stored aircraft and scenery, the demo flight and the start menu.
	 */
	@Override
	public void setMainMenu(Context c) {
		// "#trainer" is the fallback when no aircraft was stored, and again below when the stored
		// one fails to load.
		SharedPreferences p=activity.getPreferences(Context.MODE_PRIVATE);
		currAircraft=p.getString("Aero","#trainer");
		currScenery=p.getString("Scenery",StockResources.idSceneryField());
		try {
			createAircraft(c,currAircraft);
		}
		catch (Exception e) {
			e.printStackTrace();
			try {
				createAircraft(c,"#trainer");
			}
			catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		// The scenery goes through RentefenView rather than straight to setScenery.
		RentefenView.theRentefenView.setScenery(currScenery);
		setDemo(c);
		// Paused for the menu; the demo replay still moves because step reads replay frames
		// regardless of bPaused.
		bPaused=true;
		menuStart();
	}

	public void menuStart() {
		openMenu(TypeMainMenu.TypeMainMenuStart);
	}

	/**
	 * Closes the menus and flies the chosen aircraft and scenery from the start.
	 */
	@Override
	public synchronized void clearMainMenu() {
		// The replay is closed first so the next step runs the physics instead of reading frames.
		closePlayer();
		demo=false;
		try {
			// Aircraft and scenery are reloaded only when the choice differs from what is loaded,
			// e.g. after the demo or a replay of another aircraft.
			if (currAircraft!=null && !StockResources.idFromPortable(currAircraft).equals(aircraft.id))
				createAircraft(activity,currAircraft);
			if (currScenery!=null && !StockResources.idFromPortable(currScenery).equals(sceneryId))
				RentefenView.theRentefenView.setScenery(currScenery);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		// With typeMainMenu Null, createSwitches at the end builds the flight switches instead of
		// a menu.
		typeMainMenu=TypeMainMenu.TypeMainMenuNull;
		focusControl=-1;
		menuScroll=-1;
		// Every flight starts from the aircraft's reset state, even when nothing was reloaded.
		aircraft.reset();
		Alerones();
		Elevador();
		Timon();
		startTimer=StockResources.getTick();
		bPaused=false;
		createSwitches(activity,width,height);
	}

	private void openMenu(TypeMainMenu menu) {
		typeMainMenu=menu;
		bPaused=true;
		focusControl=-1;
		if (RentefenView.theRentefenView!=null)
			RentefenView.theRentefenView.offsety=0;
		createSwitches(activity,width,height);
	}

	public void menuAircraft() {
		openMenu(TypeMainMenu.TypeMainMenuAircraft);
	}

	public void menuScenery() {
		openMenu(TypeMainMenu.TypeMainMenuScenery);
	}

	public void menuOptions() {
		openMenu(TypeMainMenu.TypeMainMenuOptions);
	}

	public void menuFlights() {
		openMenu(TypeMainMenu.TypeMainMenuFlights);
	}

	public void menuAddons() {
		openAddons(activity.getPreferences(Context.MODE_PRIVATE).getString("AddonsUrl",activity.getString(R.string.addons_url)));
	}

	/**
	 * The chosen entry's id: the zip file or asset folder in Param, else the icon's resource list.
	 */
	private static String idFromItem(Object o) {
		// Addon and file entries carry their id as the first element of a Param array; built-in
		// entries have none and use their Icon string minus its first character.
		HashMap<String,Object> info=(HashMap<String,Object>)o;
		if (info.get("Param") instanceof Object[])
			return ((Object[])info.get("Param"))[0].toString();
		return StockResources.idToPortable(info.get("Icon").toString().substring(1));
	}

	public void selectAircraft(Object o) {
		String id=idFromItem(o);
		try {
			RentefenView.theRentefenView.setAircraft(id);
			// currAircraft changes only if setAircraft did not throw.
			currAircraft=id;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		menuStart();
	}

	public void selectScenery(Object o) {
		String id=idFromItem(o);
		RentefenView.theRentefenView.setScenery(id);
		// Takes the stored "Scenery" preference, falling back to id when none is stored.
		currScenery=activity.getPreferences(Context.MODE_PRIVATE).getString("Scenery",id);
		menuStart();
	}

	public void setModeOpt(Object o) {
		RentefenView.theRentefenView.setMode((ModeController)o);
	}

	public void setYokesOpt(Object o) {
		RentefenView.theRentefenView.setMultitouch((ModeYokes)o);
	}

	public void setUnitsOpt(Object o) {
		// Stored by name, the form the constructor reads back with valueOf.
		StockResources.unidades=(Unidades)o;
		SharedPreferences.Editor ed=activity.getPreferences(Context.MODE_PRIVATE).edit();
		ed.putString("Units",StockResources.unidades.toString());
		ed.commit();
		createSwitches(activity,width,height);
	}

	/**
	 * Toggles a boolean preference; its parameter is {key, default}.
	 */
	public void toggleOpt(Object o) {
		Object[] opt=(Object[])o;
		String key=(String)opt[0];
		SharedPreferences p=activity.getPreferences(Context.MODE_PRIVATE);
		// The default is used when the key was never stored: "PropellerEffects" defaults to true,
		// so its first toggle stores false.
		boolean value=!p.getBoolean(key,(Boolean)opt[1]);
		SharedPreferences.Editor ed=p.edit();
		ed.putBoolean(key,value);
		ed.commit();
		if (key.equals("PropellerEffects"))
			Aircraft.complexEngine=value;
		if (key.equals("ShowYokes")) {
			bShowYokes=value;
			// Turned off, the sticks are released so they fade as after a touch.
			if (!value) for (Yoke y:yokes) y.idPointer=-1;
		}
		if (key.equals("GSens")) {
			// onPause and onResume unregister and register the accelerometer
			activity.onPause();
			activity.onResume();
		}
		// Rebuilt so the check marks show the new value.
		createSwitches(activity,width,height);
	}

	public void startExponentials() {
		activity.startActivity(new Intent(activity,ExponentialsActivity.class));
	}

	public void startZoom() {
		activity.startActivity(new Intent(activity,Zoom.class));
	}

	public void record() {
		// The flight starts fresh before the file opens, so the recording begins at the reset
		// state.
		clearMainMenu();
		RentefenView.theRentefenView.startRecord(StockResources.addonFolder()+"fly/");
	}

	public void playFlight(Object file) {
		RentefenView.theRentefenView.setPlayer(file.toString());
	}

	// ===================================================================================
	// Addons
	// ===================================================================================

	public void openAddons(String url) {
		// Kept so addonAction can fetch the same list again after an install or delete.
		addonsUrl=url;
		try {
			// listAddons is looked up by name, so renaming it gives NoSuchMethodException here and
			// the list never opens.
			Aircraft.getAddons(url,new MethodInvokingHandler(getClass().getMethod("listAddons",ArrayList.class),this));
		}
		catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The last list fetched; createMenuSwitches shows it in the addons menu.
	 */
	private ArrayList<HashMap<String,Object>> addons=new ArrayList<HashMap<String,Object>>();

	public void listAddons(ArrayList<HashMap<String,Object>> list) {
		// A late answer after the menus closed is dropped
		if (typeMainMenu==TypeMainMenu.TypeMainMenuNull)
			return;
		// Replaced before openMenu so the rebuilt switches show the new list.
		addons=list;
		openMenu(TypeMainMenu.TypeMainMenuAddons);
	}

	/**
	 * A folder opens its list and a site its page. An addon is downloaded to the addon folder when
	 * it isn't installed and deleted when it is; the list is then fetched again.
	 */
	public void addonAction(Object o) {
		// Type and Param are read from the entry; any type other than folder, site or scenery is
		// saved under aircraft/.
		final HashMap<String,Object> info=(HashMap<String,Object>)o;
		String type=info.get("Type").toString();
		final String url=info.get("Param").toString();
		if (type.equals("folder"))
			openAddons(url);
		else if (type.equals("site"))
			activity.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(url)));
		else {
			// The installed state is just whether Name.zip exists in the matching folder.
			final File file=new File(StockResources.addonFolder()+(type.equals("scenery")? "scenery/" : "aircraft/")+info.get("Name")+".zip");
			if (file.exists()) {
				file.delete();
				openAddons(addonsUrl);
			}
			else new Thread(new Runnable() {
				public void run() {
					try {
						download(url,file);
					}
					catch (Exception e) {
						e.printStackTrace();
						file.delete();
					}
					// The list is fetched again on the main thread whether the download worked or
					// not, so the entry shows its new state.
					handler.post(new Runnable() {
						public void run() {
							openAddons(addonsUrl);
						}
					});
				}
			}).start();
		}
	}

	/**
	 * Parent folders are made first; bytes are copied in 4096-byte blocks until read returns 0 or
	 * -1.
	 */
	static void download(String url,File file) throws IOException {
		file.getParentFile().mkdirs();
		HttpURLConnection c=(HttpURLConnection)new URL(url).openConnection();
		InputStream is=c.getInputStream();
		FileOutputStream os=new FileOutputStream(file);
		byte[] b=new byte[4096];
		int n;
		while ((n=is.read(b))>0)
			os.write(b,0,n);
		os.close();
		is.close();
	}

	// ===================================================================================
	// Controles
	// ===================================================================================

	@Override
	public void createYokes(Context c,ModeController modeController,ModeYokes modeYokes,int w,int h) {
		// Big modes use larger sticks set further in: size 0.18 at 0.22 and 0.78 of the width,
		// 0.62 of the height, against 0.12 at 0.16 and 0.84, 0.7. ModeYokesNull gives both sticks
		// id -1, otherwise they get 0 and 1.
		this.modeYokes=modeYokes;
		Yoke.mode=modeController;
		boolean big=modeYokes==ModeYokes.ModeYokesPartialMultitouchBig || modeYokes==ModeYokes.ModeYokesBigFullMultitouch;
		float size=big? 0.18f : 0.12f;
		float cx=big? 0.22f : 0.16f;
		float cy=big? 0.62f : 0.7f;
		int id=(modeYokes==ModeYokes.ModeYokesNull)? -1 : 0;
		yokes=new Yoke[] {
			new Yoke(c,id,size,1-cx,cy,w,h),
			new Yoke(c,(id==-1)? -1 : 1,size,cx,cy,w,h)
		};
	}

	@Override
	public Yoke yoke(int j) {
		// yokes always has two entries after createYokes, so j is 0 or 1.
		return yokes[j];
	}

	@Override
	public void createSwitches(Context c,int w,int h) {
		// With a menu open, the menu is built instead of the flight switches.
		if (typeMainMenu!=TypeMainMenu.TypeMainMenuNull) {
			createMenuSwitches(c,w,h);
			return;
		}
		menuScroll=-1;
		menuHeight=0;
		ArrayList<Switch> list=new ArrayList<Switch>();
		// x is raised before each use, so the first switch sits at 0.16 and the next ones follow
		// 0.1 apart with no gaps for absent ones; Menu stays at 0.94.
		float x=0.06f;
		if (aircraft!=null && aircraft.hasGear())
			list.add(newSwitch(c,Switch.SwitchId.Gear,"Gear",x+=0.1f,w,h,aircraft.gearUpDown));
		if (aircraft!=null && aircraft.hasFlaps())
			list.add(newSwitch(c,Switch.SwitchId.Flaps,"Flaps",x+=0.1f,w,h,aircraft.desFlaps==0));
		if (aircraft!=null && aircraft.isHelo()) {
			list.add(newSwitch(c,Switch.SwitchId.Idleup,"Idle up",x+=0.1f,w,h,aircraft.selCurve!=0));
			list.add(newSwitch(c,Switch.SwitchId.Hold,"Hold",x+=0.1f,w,h,aircraft.engineOff[0]==0));
		}
		list.add(newSwitch(c,Switch.SwitchId.Menu,"Menu",0.94f,w,h,false));
		switches=list.toArray(new Switch[list.size()]);
	}

	private Switch newSwitch(Context c,Switch.SwitchId id,String label,float cx,int w,int h,boolean on) {
		Switch s=new Switch(this,c,id,0.03f,cx,0.08f,w,h);
		s.label=label;
		s.state=on? Switch.SwitchState.On : Switch.SwitchState.Off;
		return s;
	}

	/**
	 * Builds the open menu. Entries below the first scrolling one move with RentefenView.dragging,
	 * which keeps them within menuHeight.
	 */
	@Override
	public void createMenuSwitches(Context c,int w,int h) {
		ItemButton.markDestroy();
		ArrayList<Switch> list=new ArrayList<Switch>();
		// A full-screen dim box at index 0, marked Ignore; draw always paints it first.
		LabelBox fondo=new LabelBox(0,0,w,h,0,0,0,0.4f);
		fondo.id=Switch.SwitchId.Ignore;
		list.add(fondo);
		// Buttons are half the width and a ninth of the height, centred: on 800x480, bw=400,
		// bh=53, mx=200, with rows bh*5/4 = 66 apart.
		int bw=w/2,bh=h/9,mx=(w-bw)/2;
		// Only scrolling entries add offsety; the fixed ones above stay put.
		int offsety=(RentefenView.theRentefenView!=null)? RentefenView.theRentefenView.offsety : 0;
		// -1 means nothing scrolls; draw then paints every entry in array order.
		menuScroll=-1;
		int y=bh/2;
		switch (typeMainMenu) {
		case TypeMainMenuStart:
			String[][] start={{"Fly","clearMainMenu"},{"Aircraft","menuAircraft"},{"Scenery","menuScenery"},
					{"Options","menuOptions"},{"Flights","menuFlights"},{"Addons","menuAddons"}};
			for (String[] b:start) {
				list.add(new MenuButton(this,c,b[0],mx,y,mx+bw,y+bh,this,b[1],0));
				y+=bh*5/4;
			}
			if (activity.showBuyButton) {
				list.add(new MenuButton(this,c,"Remove ads",mx,y,mx+bw,y+bh,activity,"buyRemoveAds",2));
				y+=bh*5/4;
			}
			break;
		case TypeMainMenuAircraft:
		case TypeMainMenuScenery:
		case TypeMainMenuAddons:
			list.add(new MenuButton(this,c,"Back",mx,y,mx+bw,y+bh,this,"menuStart",0));
			y+=bh*5/4;
			// Index of the first scrolling entry, here 2, after the background and Back.
			menuScroll=list.size();
			ArrayList<HashMap<String,Object>> items;
			String method;
			if (typeMainMenu==TypeMainMenu.TypeMainMenuAircraft) {
				items=Aircraft.modelList();
				method="selectAircraft";
			}
			else if (typeMainMenu==TypeMainMenu.TypeMainMenuScenery) {
				items=Aircraft.scenerylist();
				method="selectScenery";
			}
			else {
				items=addons;
				method="addonAction";
			}
			// Four square tiles per row, a fifth of the width each: on 800 wide, s=160 and
			// gap=(800-640)/5=32, so item 5 sits in column 1, row 1, at ix=224, iy=y+offsety+192.
			int cols=4,s=w/5,gap=(w-cols*s)/(cols+1);
			for (int i=0;i<items.size();i++) {
				HashMap<String,Object> info=items.get(i);
				int ix=gap+(i%cols)*(s+gap),iy=y+offsety+(i/cols)*(s+gap);
				String title=(info.get("Label")!=null)? info.get("Label").toString() : info.get("Name").toString();
				list.add(new ItemButton(this,c,title,ix,iy,ix+s,iy+s,this,method,0,info));
			}
			// Rounds the row count up: 9 items take 3 rows.
			y+=((items.size()+cols-1)/cols)*(s+gap);
			break;
		case TypeMainMenuOptions:
			list.add(new MenuButton(this,c,"Back",mx,y,mx+bw,y+bh,this,"menuStart",0));
			y+=bh*5/4;
			menuScroll=list.size();
			SharedPreferences p=activity.getPreferences(Context.MODE_PRIVATE);
			int ow=w*3/4,ox=(w-ow)/2;
			String mode=RentefenView.theRentefenView.getMode();
			for (ModeController m:ModeController.values()) {
				list.add(new CheckButton(this,c,m.toString(),ox,y+offsety,ox+ow,y+offsety+bh,this,"setModeOpt",0,m).setCheck(m.toString().equals(mode)));
				y+=bh;
			}
			String yokesMode=RentefenView.theRentefenView.getMultitouch();
			for (ModeYokes m:ModeYokes.values()) {
				// substring(9) drops the 9-letter "ModeYokes" prefix; the units below drop
				// "Unidades", e.g. UnidadesMetricas shows "Metricas".
				list.add(new CheckButton(this,c,m.toString().substring(9),ox,y+offsety,ox+ow,y+offsety+bh,this,"setYokesOpt",2,m).setCheck(m.toString().equals(yokesMode)));
				y+=bh;
			}
			for (Unidades u:Unidades.values()) {
				list.add(new CheckButton(this,c,u.toString().substring(8),ox,y+offsety,ox+ow,y+offsety+bh,this,"setUnitsOpt",0,u).setCheck(u==StockResources.unidades));
				y+=bh;
			}
			// Each row is label, preference key and default; the same default sets the check mark
			// and goes to toggleOpt, so both read the preference the same way.
			Object[][] toggles={{"Tilt control","GSens",false},{"Propeller effects","PropellerEffects",true},
					{"Show sticks","ShowYokes",false},{"Second view","SecondView",RentefenActivity.DefaultSecondView},
					{"Shadow in second view","Shadow2View",RentefenActivity.DefaultShadow2View}};
			for (Object[] t:toggles) {
				list.add(new CheckButton(this,c,(String)t[0],ox,y+offsety,ox+ow,y+offsety+bh,this,"toggleOpt",2,new Object[]{t[1],t[2]}).setCheck(p.getBoolean((String)t[1],(Boolean)t[2])));
				y+=bh;
			}
			list.add(new DragMenuButton(this,c,"Exponentials",ox,y+offsety,ox+ow,y+offsety+bh,this,"startExponentials",0));
			y+=bh;
			list.add(new DragMenuButton(this,c,"Zoom",ox,y+offsety,ox+ow,y+offsety+bh,this,"startZoom",0));
			y+=bh;
			break;
		case TypeMainMenuFlights:
			list.add(new MenuButton(this,c,"Back",mx,y,mx+bw,y+bh,this,"menuStart",0));
			y+=bh*5/4;
			list.add(new MenuButton(this,c,"Record",mx,y,mx+bw,y+bh,this,"record",1));
			y+=bh*5/4;
			menuScroll=list.size();
			for (String f:FileFinder.getFiles(StockResources.addonFolder()+"fly/","fly")) {
				// Only the name after the last '/' is shown; the full path goes to playFlight.
				list.add(new DragMenuButton(this,c,f.substring(f.lastIndexOf('/')+1),mx,y+offsety,mx+bw,y+offsety+bh,this,"playFlight",0,f));
				y+=bh*5/4;
			}
			break;
		default:
			break;
		}
		// Content height past the screen, never negative: y=1300 on h=480 gives 820.
		menuHeight=Math.max(0,y-h);
		switches=list.toArray(new Switch[list.size()]);
	}

	/**
	 * Switches get the touch first, the fixed entries of a menu before its list; while a menu is
	 * open nothing else does.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		for (Switch s:switches)
			if (s.onTouchEvent(event))
				return true;
		// While a menu is open, touches nothing took are still consumed so they never reach the
		// sticks.
		return typeMainMenu!=TypeMainMenu.TypeMainMenuNull;
	}

	/**
	 * In a menu the D-pad moves the focus over the controls that want it and the centre key runs
	 * the focused one.
	 */
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent msg) {
		// Keys are left to the flight outside the menus.
		if (typeMainMenu==TypeMainMenu.TypeMainMenuNull)
			return false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_DOWN:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			moveFocus(1);
			return true;
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_DPAD_LEFT:
			moveFocus(-1);
			return true;
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			// Bounds are checked because switches may have been rebuilt shorter since focus was
			// set.
			if (focusControl>=0 && focusControl<switches.length)
				switches[focusControl].keyAction();
			return true;
		}
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode,KeyEvent msg) {
		// Back and Menu key-ups pass through so the activity still sees them.
		return typeMainMenu!=TypeMainMenu.TypeMainMenuNull && keyCode!=KeyEvent.KEYCODE_BACK && keyCode!=KeyEvent.KEYCODE_MENU;
	}

	private void moveFocus(int step) {
		int n=switches.length;
		// With no focus, stepping forward starts at -1 and backward at n, so the first candidate
		// is the first or last entry.
		int j=(focusControl>=0)? focusControl : ((step>0)? -1 : n);
		for (int i=0;i<n;i++) {
			// Wraps both ways: n=5, j=0, step -1 gives ((-1%5)+5)%5 = 4. At most n tries; if no
			// entry wants focus, focusControl is left as it was, and with n=0 the loop never runs.
			j=((j+step)%n+n)%n;
			if (switches[j].wantFocus()) {
				focusControl=j;
				return;
			}
		}
	}

	// ===================================================================================
	// Dibujo
	// ===================================================================================

	@Override
	protected void draw(GL10 gl) {
		// Uploads the textures handed out since start was set and draws the loading mark over this
		// frame.
		if (start) {
			Object3D.physicalizeTextures(gl,context);
			start=false;
			set2D(gl);
			markBox.set(width/2-64,height/2-64,width/2+64,height/2+64,4096);
			markBox.drawTex(gl,StockResources.texLoading);
		}
		long tick=StockResources.getTick();
		// lastTick is updated even without an aircraft, so the first real step doesn't see a huge
		// gap.
		lapso=(lastTick==0)? 0 : Math.min(tick-lastTick,MaxLapso);
		lastTick=tick;
		if (aircraft==null)
			return;
		if (!bStopped)
			step(tick);
		draw3D(gl);
		set2D(gl);
		if (typeMainMenu==TypeMainMenu.TypeMainMenuNull)
			for (Yoke y:yokes)
				y.draw(gl,this);
		// The list of a menu scrolls under its fixed entries, so these are drawn last. The menu
		// may change on the UI thread meanwhile.
		Switch[] s=switches;
		// Draw order with menuScroll=2 and 10 entries: the first loop paints 0 and 2 to 9, the
		// second paints 1, so Back covers the list scrolled beneath it; menuScroll -1 makes the
		// second loop empty.
		int m=Math.min(menuScroll,s.length);
		for (int i=0;i<s.length;i++)
			if (i==0 || i>=m)
				s[i].draw(gl,this);
		for (int i=1;i<m;i++)
			s[i].draw(gl,this);
		if (out!=null) {
			markBox.set(width-48,height-48,width-8,height-8,4096);
			markBox.drawTex(gl,StockResources.texRecording);
		}
		// The HUD is only drawn in flight.
		if (bDrawInstrumentacion && typeMainMenu==TypeMainMenu.TypeMainMenuNull)
			drawHUD(gl);
	}

	private void step(long tick) {
		// Ground height and normals are read from mapa every step, replay or not, so a scenery
		// must be set before the first step.
		aircraft.alturaSuelo=mapa.fineAltura(aircraft.punto,aircraft.normalShadowSuelo,aircraft.normalSuelo);
		if (player!=null) {
			try {
				// At the end of the file the demo starts again; a replay watched in flight opens
				// the menu, which must be done on the UI thread.
				if (!player.readFrame(aircraft)) {
					closePlayer();
					if (demo)
						setDemo(context);
					else if (typeMainMenu==TypeMainMenu.TypeMainMenuNull)
						activity.runOnUiThread(new Runnable() {
							public void run() {
								RentefenView.theRentefenView.showMenu();
							}
						});
				}
				// No physics runs during a replay, so gear is set straight from the recorded
				// up/down state.
				aircraft.gear=aircraft.gearUpDown? 1 : 0;
			}
			catch (IOException e) {
				e.printStackTrace();
				closePlayer();
			}
		}
		else if (!bPaused && aircraft.particles==null) {
			// The aircraft clears its input every step, so held controls are sent again
			if (currAlerones!=NoValueMando) aircraft.setAlerones(currAlerones);
			if (currElevador!=NoValueMando) aircraft.setElevador(currElevador);
			if (currTimon!=NoValueMando) aircraft.setTimon(currTimon);
			// The wind force is made once; its strength is taken from the lift map under the
			// aircraft each step, and is 0 for sceneries without one.
			if (lift!=null) {
				if (aircraft.wind==null)
					aircraft.wind=new Force(0,0,0,0,1,0);
				aircraft.fWind=lift.fineAltura(aircraft.punto,null,null)/lift.sizeGridz/16;
			}
			else aircraft.fWind=0;
			aircraft.calculaPosicion(lapso);
			float altura=aircraft.punto.y-aircraft.alturaSuelo;
			// With gearUpDown set it toggles below AlturaBajarTren, otherwise above
			// AlturaSubirTren, so at 7 m nothing changes.
			if (autoGear && aircraft.hasGear()
					&& (aircraft.gearUpDown? altura<AlturaBajarTren : altura>AlturaSubirTren))
				aircraft.toggleGear();
			// Only live frames are recorded; a write error ends the recording and closes the file.
			if (out!=null) {
				try {
					writeFrame();
				}
				catch (IOException e) {
					e.printStackTrace();
					closeOutStream();
				}
			}
		}
		aircraft.lastLapso=lapso;
		aircraft.lastRpm=aircraft.RPM();
		// The crash tick is kept until reset; 3 seconds on, the flight restarts with a new timer
		// and rebuilt switches.
		if (aircraft.crash!=0 && tick-aircraft.crash>TiempoCrash) {
			aircraft.reset();
			startTimer=tick;
			createSwitches(activity,width,height);
		}
		// The switches show the gear however it moved: auto gear, the gear key or a replay
		else if (aircraft.gearUpDown!=gearShown && typeMainMenu==TypeMainMenu.TypeMainMenuNull)
			createSwitches(activity,width,height);
		gearShown=aircraft.gearUpDown;
		aircraft.animateParticles(lapso);
		if (aircraft.smoke!=null && aircraft.crash==0 && !bPaused) {
			for (int i=0;i<aircraft.smoke.length;i++) {
				// Each emitter puffs when due; with frequency 50 and randFrequency 20, the next
				// puff is due 50 to 70 ms later, as nextInt(21) yields 0 to 20.
				if (tick>=nextSmoke[i]) {
					Voluta v=(volutas.size()<MaxVolutas)? new Voluta() : volutas.remove(0);
					v.startup(aircraft,i);
					volutas.add(v);
					nextSmoke[i]=tick+aircraft.smoke[i].frequency+StockResources.rand.nextInt(aircraft.smoke[i].randFrequency+1);
				}
			}
		}
		// Puffs keep moving while paused or crashed; only new puffs stop.
		for (Voluta v:volutas)
			v.animate();
		if (aircraft.sound!=null)
			aircraft.sound.playAircraft();
	}

	private void draw3D(GL10 gl) {
		// The aircraft in GL space: world position times FactorView, with y shifted by
		// Voluta.CorrY, the same shift the shadow uses.
		FloatPoint a=new FloatPoint(aircraft.punto.x*Aircraft.FactorView,aircraft.punto.y*Aircraft.FactorView-Voluta.CorrY,aircraft.punto.z*Aircraft.FactorView);
		FloatPoint d=new FloatPoint().diff(aircraft.punto,piloto);
		// The view angle follows the aircraft's distance from the pilot, so a far aircraft is seen
		// with a narrower field.
		angle=angleView.getAngle(d.abs());
		setProjection(gl);
		// The eye stays at the pilot's place and turns to follow the aircraft, with y up.
		GLU.gluLookAt(gl,0,0,0,a.x,a.y,a.z,0,1,0);
		// The sky goes first with culling off, so its inside faces show and everything else draws
		// over it.
		if (sky!=null) {
			setFast(gl);
			Object3D.nocull(gl);
			sky.draw(gl);
		}
		drawAircraft(gl,a,true);
		for (Voluta v:volutas) {
			gl.glEnable(GL10.GL_BLEND);
			gl.glBlendFunc(GL10.GL_SRC_ALPHA,GL10.GL_ONE_MINUS_SRC_ALPHA);
			Object3D.enableTexture(gl,StockResources.texSmoke);
			gl.glPushMatrix();
			v.draw(gl);
			gl.glPopMatrix();
		}
		gl.glDisable(GL10.GL_BLEND);
		SharedPreferences p=activity.getPreferences(Context.MODE_PRIVATE);
		// The second view is a width/4 by height/4 area starting at x=width*3/8, which centres it:
		// 200x120 at x=300 on 800x480. Depth is cleared so it draws over the main view.
		if (typeMainMenu==TypeMainMenu.TypeMainMenuNull && p.getBoolean("SecondView",RentefenActivity.DefaultSecondView)) {
			// Segunda vista: el avion de cerca, desde el lado del piloto
			Object3D.clearDepth(gl);
			setProjection(gl,width*3/8,0,width/4,height/4,40);
			d.normalize();
			// The camera sits 3 units back along the pilot-to-aircraft direction and 1 unit up, so
			// the aircraft is seen from the pilot's side.
			GLU.gluLookAt(gl,a.x-d.x*3,a.y-d.y*3+1,a.z-d.z*3,a.x,a.y,a.z,0,1,0);
			drawAircraft(gl,a,p.getBoolean("Shadow2View",RentefenActivity.DefaultShadow2View));
		}
	}

	/**
	 * The aircraft at a, body to world through its inverse matrix, with the model's z flipped as
	 * its ligaduras are; its shadow on the ground below; its debris after a crash.
	 */
	private void drawAircraft(GL10 gl,FloatPoint a,boolean shadow) {
		// After a crash only the debris is drawn, with no body or shadow.
		if (aircraft.particles!=null) {
			setLight(gl);
			aircraft.drawParticles(gl,piloto);
			return;
		}
		gl.glEnable(GL10.GL_DEPTH_TEST);
		if (shadow) {
			gl.glPushMatrix();
			// The shadow is first placed at ground height under the aircraft, 0.01 above it so it
			// doesn't sink into the terrain; setShadow comes next, and then the lift back up to
			// the aircraft's real height.
			gl.glTranslatef(a.x,aircraft.alturaSuelo*Aircraft.FactorView-Voluta.CorrY+0.01f,a.z);
			setShadow(gl);
			gl.glTranslatef(0,a.y-(aircraft.alturaSuelo*Aircraft.FactorView-Voluta.CorrY),0);
			gl.glMultMatrixf(aircraft.inverse,0);
			gl.glScalef(1,1,-1);
			aircraft.drawShadow(gl);
			gl.glPopMatrix();
			// Blending is turned off after the shadow so the body draws opaque.
			gl.glDisable(GL10.GL_BLEND);
		}
		setLight(gl);
		gl.glPushMatrix();
		gl.glTranslatef(a.x,a.y,a.z);
		gl.glMultMatrixf(aircraft.inverse,0);
		gl.glScalef(1,1,-1);
		aircraft.draw(gl);
		gl.glPopMatrix();
	}

	private void drawHUD(GL10 gl) {
		float factor=height/480.0f;
		FloatPoint d=new FloatPoint().diff(aircraft.punto,piloto);
		String[] hud={
			StockResources.stringSpeed(activity,aircraft.celeridad),
			StockResources.stringHeight(activity,aircraft.punto.y-aircraft.alturaSuelo),
			StockResources.stringDistance(activity,d.abs()),
			StockResources.stringTimer(activity,startTimer)
		};
		gl.glColor4f(1,1,1,1);
		// Lines start at 16% of the height: speed, height above ground, distance from the pilot,
		// then flight time.
		int y=(int)(height*0.16f);
		for (String s:hud) {
			drawString(gl,s,8,y,width,factor);
			y+=(int)(26*factor);
		}
	}
}
