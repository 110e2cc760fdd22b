/*
 * Models one aircraft or helicopter in flight. load reads a fixed-layout binary description, then
 * a 3D model is attached: an Object3D from a resource id, or a Mesh3D from a file or zip. The
 * model supplies the ground-contact points and friction points. Each call to calculaPosicion runs
 * one step: calculaAceleracionesPlane sums weight, engine, wing, tail, rotor and drag forces into
 * aceleracion and aceleracionAngular, integrates them into the velocities and resolves ground
 * contacts, after which calculaPosicion turns matrix and moves punto. matrix and inverse must
 * change together, because every force transform reads only inverse. Static helpers list built-in,
 * asset and addon models and sceneries, and fetch an addon catalogue over HTTP on a background
 * thread.
 */
package rentefen.android.free;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.microedition.khronos.opengles.GL10;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@SuppressWarnings("unused")
public class Aircraft {
	/**
	 * Global scale factors of the flight model. FactorT divides by weight and inertia to give
	 * factorPeso and factorInercia in each step.
	 */
	public static final float	FactorDensidad					=  1.0f;
	public static final float	FactorCorreccionVelocidad		=  1.2f;
	public static final float	FactorCeleridad2				=  0.004f;
	public static final float	FactorT							=  0.063f;
	public static final float	Pi								=  3.1415927f;
	/**
	 * Height below which vectored-thrust ground effect grows, in punto units; the term is
	 * max(28000 - punto.y, 0).
	 */
	public static final float 	AlturaEfectoSuelo				=  28000.0f;
	/**
	 * Converts punto units to view units: punto.y 4000 gives getY() 0.4, and setY(0.4) gives back
	 * 4000.
	 */
	public static final float 	FactorView						=	0.0001f;
	public static final float	DefaultEficiencia				=  0.12f;
	/**
	 * Flap transition length, compared with StockResources.getTick() differences in
	 * calculaPosicion.
	 */
	public static final float	DuracionTransitFlaps			=  1000.0f;
	private static final int 		NumeroCrashBeforeInterstitial	= 5;
	private static int cuentaInterstitial = 0;
	
	public static int step = 0;
	/**
	 * Caps how many contact points computeLigaduras collects in one step; the collecting loop
	 * stops once 32 are stored.
	 */
	private static final int MaxLigadurasActivas		= 32;
	
	// ===================================================================================
	public static final int SizeStrSound			=64;
	/**
	 * Fixed array sizes of the binary format: load reads exactly this many records of each kind,
	 * whatever the matching count fields say.
	 */
	public static final int MaxCondiciones			=8;
	public static final int MaxSections				=16;
	public static final int MaxNumSamplesSoundEngine= 4;
	public static final int MaxGenWing				=3;
	public static final int MaxNumMotores			=4;
	public static final int MaxServos				=8;
	public static final int MaxCurves				=3;
	public static final int MaxCockpits				=3;
	public static final int AutopilotParamsEnd		=3;	
	/**
	 * altura() is punto.y/1600 and air density is 800/(800+altura). Example: punto.y 4000 gives
	 * altura 2.5 and density 800/802.5, about 0.997; above altura 18000 the density is 0.
	 */
	public static final int AlturaMedia				=800;
	public static final int DivisorAltura			=AlturaMedia*2;
	
	
	
	// ===================================================================================
	// ================= PARAMETROS DESACTIVABLES ========================================
	// ===================================================================================
	public static boolean complexEngine  = true;
	

	public String 	modelo;
	public String 	xmodelo;
	public String 	model;
	public String 	id;
	public String 	icon;
	public String 	remolcador;
	public String 	sombra;
	public String 	name;
	public String descripcion;
	public String [] 	samplesEngine=new String[MaxNumSamplesSoundEngine];	// Samples del sonido del motor
	public String 	snd_stall;		// Efecto en perdida
	public String 	snd_gear;		// Retraer el tren
	public String 	snd_flaps;		// Sonido de flaps
	public String 	snd_crash;
	public String 	snd_touch;
	public String 	snd_hit;
	public String 	snd_fire;
	public String textoFlaps;
	public String pathImage;
	public String path;

	public XCondition []condiciones=new XCondition[MaxCondiciones];
	
	public int numCondiciones;
	public int version;
	public int hangGlider;
	public int numGuns;
	public int numInst;
	public int numForces;
	public int numMotores;
	public int offsetx;
	public int offsety;
	public int offsetz;
	public int rotor;
	
	public int fWind;
	/**
	 * Index into ligaduras and rozamientos. computeLigaduras sets it to 1 while gearUpDown is
	 * true, and in that mode contact points typed 1 are skipped.
	 */
	public int modo=0;

	/**
	 * Gear transition length. calculaPosicion divides elapsed ticks by it and clamps the result to
	 * 0..1.
	 */
	public float ucarrierTransit;
	public float anguloRotor;

	
	public FloatPoint puntoMotor[]=new FloatPoint[MaxNumMotores];
	public FloatPoint cg;			// Centro de gravedad
	public float wheels;
	public float anguloSuelo;

	public float factorZoom;	// Factor de zoom de la vista cockpit
	public float rcsElevator;
	public float rcsFactor;

	public float longitud;			// Longitud cola al cg
	public float anguloAtaque;
	public float span;				// Longitud de las alas
	public float diedro;			// Angulo con la horizontal
	public float length;
	public float inercia;
	public float neutro;


	public float powerMotor[]=new float[MaxNumMotores];
	public float motor[]=new float[MaxNumMotores];
	public float vectorMin[]=new float[MaxNumMotores];
	public float vectorMax[]=new float[MaxNumMotores];
	public XPotencia xpotencia[]=new XPotencia[MaxNumMotores];
	public float torque;		// Par motor
	public float antitorque;
	
	public float fuel;
	public float fuelFull;			// 0 = sin limite de combustible
	public float fuelWeight;
	public float compensador;
	public float neutroCompensador;	// posicion neutro del compensador
	public float compensadorMin;
	public float compensadorMax;
	public float deltaAcelerador;
	public float timonSensitividad;
	public float timpoSensitividad;
	public float maxAlerones;
	public float maxRpm;			// Revoluciones motor al 100%
	public float minRpm;			// Revoluciones motor al 0%
	public float factRest;			// Factor de Restitucion
	public float maxElevador;
	public float alturaUmbral;
	public float rollSuelo;
	public float xefectoSuelo;

	public int noPlaneForces;
	public float propWash;

	public Force wind;
	public int maxCurve;
	/**
	 * Stays null until createSmoke builds one entry per smoke_N_type key.
	 */
	public Smoke smoke[]=null;
	public int typeSmoke;
	public int fullEngine;
	public Force fuerzaAlaIzquierda,fuerzaAlaDerecha,fuerzaElevador,fuerzaTimon;
	public Force fixElev,fixRudder,fixAler;
	public Force fuerzaMotor[];
	public Force fuerzaGen[];
	public Force fuerzaRotorDerecho,fuerzaRotorIzquierdo,fuerzaRotorFrente,fuerzaRotorDetras;
	/**
	 * Distance of each active contact point from the centre of gravity, used to share the ground
	 * impulse between the contacts.
	 */
	private float distLigadura[]=new float[MaxLigadurasActivas];


	public SoundAircraft sound=null;

	public Force fuerzaPeso,fuerzaArrastre;
	public int numSmoke=1;

	/**
	 * Debris of the last crash. crash() builds it only while this is null, and reset() clears it.
	 */
	public ParticleSystem particles=null;

	/**
	 * The left and right curves are separate objects built from the same wing data, so
	 * modifyParameters scales each one on its own.
	 */
	CurvaSustentacion sustentacionDerecha;
	CurvaSustentacion sustentacionIzquierda;
	CurvaSustentacion sustentacionInversaDerecha;
	CurvaSustentacion sustentacionInversaIzquierda;
	CurvaSustentacion []sustentacionGen=new CurvaSustentacion[MaxGenWing];

	
	public int helo;
	
	// Propiedades calculadas
	public float deltaRpm;
	/**
	 * Collective pitch of a helicopter rotor, taken each step from the selected throttle curve.
	 */
	public float pitchRotor;
	public float potencia[]=new float[MaxNumMotores];
	public float empuje[]=new float[MaxNumMotores];
	/**
	 * These four arrays stay null unless the file version is above 260. The engine code checks
	 * factorP, motorRight and motorDown before using them.
	 */
	public float factorP[];
	public float factorGyroProp[];
	public float motorRight[];
	public float motorDown[];
	
	/**
	 * A nonzero entry cuts that engine's thrust. RPM sets every entry to 1 when fuel runs out,
	 * propCrash sets entry 0, and reset clears them.
	 */
	public int engineOff[]=new int[MaxNumMotores];
	
	/**
	 * Contact thresholds on the approach speed of a contact point: above 0 an impulse is applied,
	 * above 100 the touch sound plays on first contact, above 200 it is a crash.
	 */
	public final float VelocidadRelativaColision=0.0f;
	public final float VelocidadTouchLigadura=100.0f,RestColl=5.0f;
	public final float VelocidadRotura=200.0f;
	public final float FactorRestRoll=-0.3f;
	public final float FactorCoefRest=10.0f;	// Mayor= mas sensibilidad al asentamiento
	final float MainRest=1.2f;
	public final float FixAlturaSuelo=0.0f;
	/**
	 * A helicopter crashes on contact when the dot product of its up axis with the ground normal
	 * drops below 0.6.
	 */
	private final float InclinacionCrashHelicopter=0.6f;
	/**
	 * Tick of the last crash; 0 after reset.
	 */
	public long crash=0;
	public float elevSurf,tailSurf;
	public float fElevador, fFuerzaTimon,fAlaBasculante,fDerrape, fFuerzaArrastre;	// Varios factores (hooks)
	public float fSustentacion=0.0f;
	public float efectoSuelo;
	public float resistencia;
	/**
	 * Scratch vectors shared by most methods, so no value in them survives a call. anguloAtaque
	 * and fuerzaAla, for instance, both overwrite tempPoint and tempPoint2.
	 */
	public FloatPoint tempPoint=new FloatPoint(),tempPoint2=new FloatPoint(),tempPoint3=new FloatPoint(),tempPoint4=new FloatPoint(),tempPoint5=new FloatPoint(),tempPoint6=new FloatPoint();
	public FloatPoint punto=new FloatPoint();
	public FloatPoint velocidad=new FloatPoint();
	public FloatPoint aceleracion=new FloatPoint();
	public FloatPoint velocidadAngular=new FloatPoint();
	public FloatPoint aceleracionAngular=new FloatPoint();
	/**
	 * Flat ground: the contact code treats (0,1,0) as the surface normal.
	 */
	public final FloatPoint normalSuelo=new FloatPoint(0.0f,1.0f,0.0f);
	public final FloatPoint normalShadowSuelo=new FloatPoint(0.0f,1.0f,0.0f);
	/**
	 * Velocities saved at the start of a contact pass, so the impulse from one contact does not
	 * change the approach speed seen at the next.
	 */
	private final FloatPoint vini=new FloatPoint();
	private final FloatPoint vaini=new FloatPoint();
	private final FloatPoint ra=new FloatPoint();
	

	/**
	 * Ground height in punto units; computeLigaduras compares it in view units through
	 * realAlturaSuelo.
	 */
	public float alturaSuelo;
	public float sustIzquierda,sustDerecha;
	public float resistIzquierda,resistDerecha;

	/**
	 * Control deflections after trim return, filtering and clamping; only
	 * calculaAceleracionesPlane writes them.
	 */
	float alerones,elevador,timon;
	public float anguloAtaqueIzquierdo;
	public float anguloAtaqueDerecho;
	public float engine;
	public float gear;
	public float flaps;

	public float aleronesSens;		// Sensitividad alerones
	public long startTransit;	// Momento en que comienza la transicion del tren
	public long startTransitFlaps;	// Momento en que comienza la transicion de los flaps
	public float maxTimon;
	public float factorRollTimon;
	public float timeFactor;
	public float alturaEfectoSuelo;	// Altura de efecto suelo

	public float peso;				// Peso del avion sin combustible
	public float mfactorPeso;
	public float anguloPerdida;
	
	public float surfFront,surfDown,surfSide;
	public float gearPoint;
	public float gearDrag;
	public float airBrakes;
	public float tail;
	public float elevadorSens;
	public float aileronEngineFactor,rudderEngineFactor,elevatorEngineFactor;
	public float throttleSens;

	public float eficiencia;
 	public float densidadAire;
 	/**
 	 * celeridad is the speed magnitude and celeridad2 is its square times 0.004. Example: speed 50
 	 * gives 2500*0.004 = 10.
 	 */
 	public float celeridad,celeridad2;
 	public float lastHeading;
 	public float deltaRotor;
	

	public XSust wing,wingInv;
	public XSust [] genwing=new XSust[MaxGenWing];
	
	public XAutopilotParams []autopilotParams=new XAutopilotParams[AutopilotParamsEnd];
	public XCockpit []cockpits=new XCockpit[MaxCockpits];
	public XServo [] servo=new XServo[MaxServos];						
	public XGyro  gyro;						
	public XCurve []curve=new XCurve[MaxCurves];						
	public XAutoRotation autorotation;

	public float engineRotor;				
	public float rotorDrag;
	
	public float lastRpm=0.0f;
	public int numCockpits;
	public float lastLapso;

	public int numSections;
	/**
	 * Distance scale applied to velocity in the last step: 0.3 (0.5 for helicopters) times lapso.
	 */
	public float factorDistanciaVelocidad;
	public boolean sobreElSuelo;
	public boolean stall;
	public boolean gearUpDown;
	public int handLaunch;
	
	public  Servo servoCola=new Servo();
	
	/**
	 * Heading-hold state in radians, each wrapped into ±2π.
	 */
	public float headGyro;
	public float computedGyro;
	
	public float motorMed;
	public int onlyRudder;
	
	public float flapsMin,flapsMax,iniFlaps,desFlaps,flapsSustentation,initialFlaps,flapsFrontSurface;
	
	public float alaBasculante;
	public float airBrakesDrag,airBrakesSust;
	public int ngenwings;
	public float genericSize;
	/**
	 * Orientation of the aircraft, with inverse as its inverse. Every change to matrix is followed
	 * by invertM, because rotateForce and noRotateForce read only inverse.
	 */
	public float[]matrix=new float[16];
	public float []inverse=new float[16];
	public float brakes;
	public float fGyro;
	public float groundDrag;
	
	public int resid;
	public String filename;
	public Object3D object;
	public Mesh3D mesh;	
	public final String TAG="Aircraft";
	public int tailSitter,towtakeoff;

	
	public float FactorDistancia=0.3f,FactorDistanciaHelo=0.5f;
	public float FactorAngle=-0.03f;
	public float FactorAngleHelo=-0.02f;
	
	/**
	 * Angular damping per step: velocidadAngular is scaled by 1 - 0.2*density*lapso*20.
	 */
	public float amortiguacionInercia=0.2f;
	/**
	 * Trim and expo filters for each control, built from saved preferences in createFilters; load
	 * must run before any step uses them.
	 */
	private Filter filterAlerones;
	private Filter filterElevador;
	private Filter filterTimon;
	
	/**
	 * Contact and friction points, one array per modo. Entry i of rozamientos belongs to entry i
	 * of ligaduras, and createLigaduras sets both arrays of a modo together with equal length.
	 */
	private XForce [][] ligaduras=new XForce[2][];
	private XForce [][] rozamientos=new XForce[2][];
	
	/**
	 * Contacts found below the ground in the current step, with their friction points in matching
	 * slots.
	 */
	private XForce [] ligadurasActivas=new XForce[MaxLigadurasActivas];
	private XForce [] rozamientosActivos=new XForce[MaxLigadurasActivas];
	private int numLigadurasActivas;
	private float sumaDistLigaduras;
	
	private final float FactorAircraft=1.0f,FactorRoz=1.0f;

	public int selCurve=0;
	/**
	 * On water the friction gains are halved and ground contacts give half the spin.
	 */
	public boolean overWater=false;
	/**
	 * Output array for fuerzaAla: [0] angle of attack, [1] lift, [2] drag.
	 */
	public float[]params=new float[4];

	
	// ===================================================
	// ========== CONSTRUCTORES ==========================
	// ===================================================
	
	Aircraft(InputStream is,boolean full) throws Exception	{
		// With full false, load stops after the description: no forces, filters, engines or curves
		// are set up.
		SimpleInputStream dis=new SimpleInputStream(is);
		load(dis,!full);
	}
	
	/**
	 * Loads a whole .air file. No model is attached and reset is not called.
	 */
	Aircraft(String fileAir,boolean full) throws Exception	{
		InputStream is=new FileInputStream(fileAir);
		SimpleInputStream dis=new SimpleInputStream(is);
		load(dis,!full);
		is.close();
	}

	// Cargo de un stream
	Aircraft(Context ctx,InputStream is) throws Exception	{
		// resid -1 and null model references mark an aircraft with no 3D model; reset then sets
		// the starting pose.
		SimpleInputStream dis=new SimpleInputStream(is);
		load(dis,false);
		resid=-1;
		filename=null;
		object=null;
		mesh=null;
		reset();
	}
	
	// Planes nativos partiendo de todos los recursos
	Aircraft(Context ctx,int residair,int residlms) throws Exception {
		// resid must be set before createObject3D, which reads it to fetch the model and then
		// builds the contact points from it.
		InputStream is=ctx.getResources().openRawResource(residair);
		SimpleInputStream dis=new SimpleInputStream(is);
		load(dis,false);
		resid=residlms;
		createObject3D(ctx);
		reset();
		path=null;
	}

	// Planes externos
	Aircraft(Context ctx,String aero,String model) throws Exception {
		// Keeps the directory of the .air file with its trailing slash: "/a/b/plane.air" gives
		// "/a/b/". With no slash the result is "".
		path=aero.substring(0,aero.lastIndexOf('/')+1);
		String s=FileFinder.normalizePath(model,aero);
		InputStream is=new FileInputStream(aero);
		SimpleInputStream dis=new SimpleInputStream(is);
		load(dis,false);
		is.close();
		createLMS(s);
		resid=-1;
		reset();
	}

	// Planes en Zip
	Aircraft(Context ctx, String zipfile) throws Exception {
		// The zip constructors do not call reset, so the starting pose and orientation are not set
		// here.
		this.readZip(ctx, zipfile);
		
	}

	// Para addons
	Aircraft(Context ctx,int residzip) throws Exception	{
		// The addon resource is copied once to res_<id>.zip in the addon folder; an existing copy
		// is used as it is.
		String fileout=StockResources.addonFolder()+"res_"+Integer.toString(residzip)+".zip";
		File file=new File(fileout);
		if(!file.exists()) {
			InputStream is=ctx.getResources().openRawResource(residzip);
			FileOutputStream out=new FileOutputStream(file);
			byte[]b=new byte[1024];
			// Copies in 1 KB chunks until read returns -1 at end of stream.
			while(true) {
				int n=is.read(b);
				if(n==-1)
					break;
				out.write(b,0,n);
			}
			is.close();
			out.close();
		}
		readZip(ctx,fileout);
	}
	
	/**
	 * Walks the zip entries in the zip's own order. Each name containing ".air" is loaded and each
	 * containing ".lms" becomes the mesh, so a later .air entry overwrites an earlier one. A name
	 * containing both goes to the .air branch. The ZipFile is handed to Mesh3D and not closed
	 * here.
	 */
	void readZip(Context ctx,String zipfile) throws Exception {
		ZipFile zip=new ZipFile(zipfile);
    	Enumeration<? extends ZipEntry> e=zip.entries();
    	while(e.hasMoreElements()) {
    		ZipEntry entry=e.nextElement();
    		String name=entry.getName().toLowerCase();
    		if(name.contains(".air")) {
    			SimpleInputStream dis=new SimpleInputStream(zip.getInputStream(entry));
    			load(dis,false);
    		}
    		else if(name.contains(".lms")) {
    			filename=null;
    			object=null;
    			setMesh(new Mesh3D(new SimpleInputStream(zip.getInputStream(entry)),zip),zipfile);
    		}
    	}		
	}

	/**
	 * True when the mesh reports flaps or the loaded flap range is not empty. An object-based
	 * plane with flapsMin equal to flapsMax reports none.
	 */
	public boolean hasFlaps() {
		return (mesh!=null && mesh.hasFlaps) || flapsMin!=flapsMax;
	}
	
	/**
	 * Only a mesh can report gear; object-based planes return false.
	 */
	public boolean hasGear() {
		return (mesh!=null)? mesh.hasGear : false;
	}


	/**
	 * Puts the aircraft at its start point (20000, 4000, -20000), at rest, with gear state
	 * cleared. Only the first numMotores engines get their throttle and off flags reset.
	 */
	public  void reset()	{
		if(object!=null)
			object.dispose();
		if(mesh!=null)
			mesh.dispose();
		punto.y=4000f;
		punto.x=20000f;
		punto.z=-20000.f;	// Seguridad
		velocidad.clear();
		velocidadAngular.clear();
		aceleracion.clear();
		aceleracionAngular.clear();
		gear=0.0f;
		gearUpDown=false;
		particles=null;
		// Setting m[10] to -1 mirrors the z axis before the 90 degree turn about y. inverse is
		// recomputed because the force code reads only inverse.
		Matrix.setIdentityM(matrix,0);
		matrix[10]=-1.0f;	// No tocar
		crash=0;
 		Matrix.rotateM(matrix,0,90.0f,0.0f,1.0f,0.0f);
		Matrix.invertM(inverse,0,matrix,0);
		for(int n=0;n<numMotores;n++) {
			motor[n]=0.0f;
			engineOff[n]=0;
		}
		checkInterstitial();
	}
	
	/**
	 * Empty here; reset calls it on every reset.
	 */
	public void checkInterstitial()
	{
	}
	
	/**
	 * Downloads and parses the XML catalogue at url on a new thread. The result goes to h: what 4
	 * with an Object[] whose slot 0 is the Document, or what 5 with the exception text.
	 */
	public static void getAddons(String url,final Handler h)	{
		final String repository=url;
		new Thread(new Runnable() 
    	{
			public void run() {
				try {
					DocumentBuilderFactory docfactory=DocumentBuilderFactory.newInstance();
					// External entities are turned off where the parser allows it.
					docfactory.setExpandEntityReferences(false);
					try {
						docfactory.setFeature("http://xml.org/sax/features/external-general-entities",false);
						docfactory.setFeature("http://xml.org/sax/features/external-parameter-entities",false);
					}
					catch(Exception e) {
						// Opcion no soportada por el parser
					}
        			DocumentBuilder docbuilder=docfactory.newDocumentBuilder();

        			URL u=new URL(repository);
        			HttpURLConnection c=(HttpURLConnection)u.openConnection();
        			InputStream is=c.getInputStream();
        			Document doc=docbuilder.parse(is);
        			c.disconnect();
        			Object[] os=new Object[2];
        			os[0]=doc;
        			h.sendMessage(Message.obtain(h,4,0,0,os));
				}
				catch(Exception e)	{
					h.sendMessage(Message.obtain(h,5,0,0,e.toString()));
				}
    		}
    	}).start();
	}
	
	/**
	 * Returns the named attribute's value, or "" when it is missing or the node has no attribute
	 * map. Callers compare with equals, so a missing type never matches "scenery".
	 */
	private static String getContent(Node node,String what) {
		try {
	    	Node a=node.getAttributes().getNamedItem(what);
	    	if(a!=null)
	    		return a.getNodeValue();
		} catch(Exception e)	{
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 * Builds one catalogue option; any value may be null.
	 */
	private static HashMap<String,Object> mkOpt(String name,String label,String desc,String iconname,Object param,String type) {
		HashMap<String,Object> opt=new HashMap<String,Object>();
    	opt.put("Name",name);
    	opt.put("Label",label);
    	opt.put("Description",desc);
    	opt.put("Icon",iconname);
    	opt.put("Param",param);
    	opt.put("Type",type);
		return opt;
	}
	
	/**
	 * Reads only the direct element children of the root. For an addon, type "scenery" looks under
	 * scenery/ and any other type under aircraft/; for example <addon name="cub"> maps to
	 * addonFolder()+"aircraft/cub.zip" and is labelled "cub (Install)" until that file exists.
	 * folder and site entries keep their url as Param, and other element names are skipped.
	 */
	static ArrayList<HashMap<String, Object>> fillDoc(Document doc) {
		ArrayList<HashMap<String, Object>> list=new ArrayList<HashMap<String,Object>>();
   		NodeList childs=doc.getDocumentElement().getChildNodes();
		for(int i=0;i<childs.getLength();i++) {
			Node node=childs.item(i);
			if(node instanceof Element)	{
				String type=getContent(node,"type");
				String name=getContent(node,"name");
				String description=getContent(node,"description");
				String icon=getContent(node,"icon");
				String url=getContent(node,"url");
				if(node.getNodeName().equals("addon")) {
					String filename=StockResources.addonFolder()+"aircraft/"+name+".zip";
					if(type.equals("scenery"))
						filename=StockResources.addonFolder()+"scenery/"+name+".zip";
					File f=new File(filename);
	        		HashMap<String, Object> opt=Aircraft.mkOpt(name, name+((f.exists())? " (Uninstall)" : " (Install)"), description,icon,url,type);
	        		opt.put("Installed",f.exists());
	        		list.add(opt);
				}
				else if(node.getNodeName().equals("folder"))
	        		list.add(Aircraft.mkOpt(name,name,description,icon,url,"folder"));
				else if(node.getNodeName().equals("site"))
					list.add(Aircraft.mkOpt(name,name,description,icon,url,"site"));
			}
		}
		return list;
	}
	
	/**
	 * Wraps the thread-based getAddons in a Handler created on the calling thread, which therefore
	 * needs a Looper. On success, method is invoked on receiver with the option list. Failures
	 * (what 5) are dropped, and exceptions from fillDoc or invoke are only printed.
	 */
	public static void getAddons(String url,Object receiver,Method method) {
		final Object receiver_=receiver;
		final Method method_=method;
		Aircraft.getAddons(url,new Handler()	{
			public void handleMessage(Message msg) {
	            switch(msg.what) {
	            case 4:
	            	try {
	            		Document doc=(Document)((Object[])msg.obj)[0];
	            		ArrayList<HashMap<String, Object>> list=fillDoc(doc);
	            		method_.invoke(receiver_,list);
	            	}
	            	catch(Exception e) {
	            		e.printStackTrace();
	            	}
	            	break;
	            case 5:
	            	break;
	            default:
	                break;
	            }
			}
		});
	}	
	
	/**
	 * createObject3D sets mesh to null, so the mesh branch runs only for planes that had no
	 * object.
	 */
	public void onResume(Context ctx) throws Exception {
		if(object!=null)
			createObject3D(ctx);
		if(mesh!=null)
			mesh.onResume(ctx);
	}
	
	/**
	 * Averages throttle over the engines. Example: two engines at 60 and 80 give 70; with one
	 * engine the sum is used as it is. With limited fuel and an empty tank every engine is
	 * switched off until reset, and 0 is returned.
	 */
	public float RPM() {
		motorMed=0.0f;
		for(int i=0;i<numMotores;i++)
			motorMed+=motor[i];
		if(motorMed>0.0f && numMotores>1)
			motorMed/=numMotores;
		if(fuelFull>0.0f &&  fuel<=0) {
			for(int i=0;i<numMotores;i++)
				engineOff[i]=1;
			return 0.0f;
		}
		return computeRPM();
	}
	
	/**
	 * For aeroplanes the target is minRpm + motorMed*(maxRpm-minRpm)/100 + deltaRpm*celeridad/230,
	 * moved toward from lastRpm. Example: min 1000, max 9000, throttle 50 and deltaRpm 0 give
	 * 5000; with lastRpm 4000 and lastLapso 16 the result is 4000 + 8*1000/16 = 4500. When engine
	 * 0 is off the result is 0. Helicopters return rotorRev*40+minRpm and store it in lastRpm.
	 */
	public float computeRPM() {
		float rpm=0.0f;
		if(!isHelo()) {								// AEROPLANE
			if(engineOff[0]==1)
				lastRpm=0.0f;
			else {
				rpm=minRpm+motorMed*(maxRpm-minRpm)/100.0f+deltaRpm*celeridad/230.0f;
				float delta=rpm-lastRpm;
				if(lastLapso>0)
					rpm=lastRpm+8.0f*delta/lastLapso;
			}
		}
		else
			rpm=lastRpm=rotorRev*40.0f+minRpm;
		return rpm;
	}
	
	/**
	 * Restarts the transit clock. calculaPosicion measures from startTransit, so toggling in
	 * mid-travel starts the new movement from progress 0.
	 */
	public void toggleGear() {
		startTransit=SystemClock.uptimeMillis();
		gearUpDown=!gearUpDown;
	}
	

	/**
	 * Contact points are rebuilt from the new object; mesh is cleared so that draw uses only the
	 * object.
	 */
	void createObject3D(Context ctx) throws Exception {
		object=Object3D.get(ctx,resid);
		mesh=null;
		createLigaduras();
	}
	
	/**
	 * filename records the source path; the contact points and propeller points are rebuilt from
	 * the mesh.
	 */
	void setMesh(Mesh3D mesh,String zipfile) {
		filename=zipfile;
		this.mesh=mesh;
		object=null;
		createLigaduras();
	}
	
	void createLMS(String filename) throws Exception {
		object=null;
		setMesh(new Mesh3D(filename),filename);
	}

	/**
	 * load fills all 16 entries, and setSectionsInfo walks all 16, not just numSections of them.
	 */
	public XSection section[]=new XSection[MaxSections];
    
    /**
     * Turns each control into a ratio (deflection over its maximum) for compute, or passes the RPM
     * to rotate. Flaperons add two ratios, so they can reach ±2. Used only for Object3D planes.
     */
    private void setSectionsInfo() {
    	for(XSection s:section) {
    		switch(s.control) {
    		case SectionFlaps: 			compute(s,flaps); break;
    		case SectionPropeller:		rotate(s,lastRpm); break;
    		case SectionAilerons:		compute(s,alerones/maxAlerones); break;
    		case SectionInvAilerons:	compute(s,alerones/maxAlerones); break;
    		case SectionElevators:		compute(s,elevador/maxElevador); break;
    		case SectionRudder:			compute(s,timon/maxTimon); break;
    		case SectionUCarrier:		compute(s,gear); break;
    		case SectionRotor:			rotate(s,lastRpm); break;
    		case SectionFlaperons:		compute(s,alerones/maxAlerones+elevador/maxElevador); break;
    		case SectionInvFlaperons:	compute(s,-alerones/maxAlerones+elevador/maxElevador);break;
    		default: break;
    		}
    	}
    } 

    /**
     * rotateM multiplies on the right, so the turn is about the aircraft's own y axis, in degrees;
     * inverse follows.
     */
    void setHeading(float ang) {
		Matrix.rotateM(matrix,0,ang,0.0f,1.0f,0.0f);
		Matrix.invertM(inverse,0,matrix,0);
    }
    
	public void rotate(XSection section, float v) {
		object.rotateSection(section.numSection, v);
	}

	/**
	 * Maps v from -1..1 linearly onto minAlpha..maxAlpha. Example: minAlpha -20 and maxAlpha 30
	 * give -20 at v -1, 5 at v 0 and 30 at v 1.
	 */
	public void compute(XSection section, float v) {
		v=(1+v)*(section.maxAlpha-section.minAlpha)/2+section.minAlpha;
		object.computeSection(section.numSection, v);
	}
    
	/**
	 * Objects draw with cull and meshes with invcull. The mesh gets gear times 100 and
	 * ratio-scaled controls.
	 */
	public void draw(GL10 gl) {
		if(object!=null) {
			setSectionsInfo();
			Object3D.cull(gl);
			object.draw(gl);
		}
		if(mesh!=null) {
			Object3D.invcull(gl);
			mesh.setSectionsInfo(gl,alerones/maxAlerones,elevador/maxElevador,lastRpm,timon/maxTimon,gear*100,flaps,0.0f);
			mesh.draw(gl);
		}
	}

	public void drawShadow(GL10 gl) {
		if(object!=null) {
			Object3D.cull(gl);
			object.drawShadow(gl);
		}
		if(mesh!=null) {
			Object3D.invcull(gl);
			mesh.drawShadow(gl);
		}
	}
	
    /**
     * Stores the density in densidadAire as well, where the force code reads it.
     */
    float computeDensidadAire()	{
    	float x=altura();
    	densidadAire=(x>18000.0f)? 0.0f :	// Altura maxima
    		(AlturaMedia/(AlturaMedia+x))*FactorDensidad;
    	return densidadAire;
    }
    
    public float altura() {
    	return punto.y/DivisorAltura;
    }
    
    /**
     * Time scale of the distance step; 1 here.
     */
    public float compresionTiempo() {
		return 1.0f;
    }
    
	/**
	 * Order matters: accelerations and velocities are updated first, then the orientation, then
	 * the position, then the gear and flap animation.
	 */
	public void calculaPosicion(float lapso) {
		calculaAceleraciones(lapso);

		// The turn angle in degrees is |ω| * -0.03 * lapso (-0.02 for helicopters). Example: |ω|
		// 10 and lapso 16 give -4.8 degrees about the ω axis.
		float angulo=velocidadAngular.abs();
		angulo*=(isHelo())? FactorAngleHelo : FactorAngle;
		angulo*=lapso;

		// Skipped for zero ω, since a zero axis cannot be normalized for rotateM.
		if(velocidadAngular.x!=0 || velocidadAngular.y!=0 || velocidadAngular.z!=0) {
			Matrix.rotateM(matrix,0,angulo,velocidadAngular.x,velocidadAngular.y,velocidadAngular.z);
			Matrix.invertM(inverse,0,matrix,0);
		}
		
		float f=lapso*compresionTiempo();
 		factorDistanciaVelocidad=((isHelo())? FactorDistanciaHelo : FactorDistancia)*f;
		tempPoint.mul(velocidad,factorDistanciaVelocidad);
		punto.add(tempPoint);
		// Keeps punto.y no more than 10000 below the ground and stops vertical motion there.
		if(punto.y<alturaSuelo-10000.0f) {
			punto.y=alturaSuelo-10000.0f;
			velocidad.y=0.0f;
		}
        long tick=StockResources.getTick();
		// Gear progress 0..1 since startTransit. gear rises from 0 to 1 while gearUpDown is true
		// and falls back to 0 when it is false.
		gear=(tick-startTransit)/ucarrierTransit;
		gear=Math.max(Math.min(gear,1.0f),0.0f);
		if(!gearUpDown)
			gear=1.0f-gear;
		// Flaps move linearly over 1000 ticks. Example: iniFlaps 0, desFlaps 1 and 500 ticks in
		// give 0.5.
		if(tick<startTransitFlaps+Aircraft.DuracionTransitFlaps)
			flaps=iniFlaps+(desFlaps-iniFlaps)*(tick-startTransitFlaps)/Aircraft.DuracionTransitFlaps;
		else
			flaps=desFlaps;
	}

	private void calculaAceleraciones(float lapso) {
		// The force step runs on lapso/900; lapso 16 gives about 0.0178. The fuel, rotor, gyro,
		// damping and contact code all see this scaled value.
		float delta_t2=lapso/900.0f;
		celeridad=velocidad.abs();
		celeridad2=celeridad*celeridad;
		celeridad2*=FactorCeleridad2;
		// Speed and density are refreshed first because the force step reads them.
		computeDensidadAire();
		calculaAceleracionesPlane(delta_t2,aceleracion,aceleracionAngular);
	}

	/**
	 * n is zero-based while the keys are one-based: n 0 and "transparency" read
	 * "smoke_1_transparency". A value that is not a number makes parseFloat throw.
	 */
	public float smokeParam(HashMap<String,String> xml,String tag,int n,float def) {
		String key=String.format("smoke_%d_%s",n+1,tag);
		return xml.containsKey(key)? Float.parseFloat(xml.get(key)) : def;
	}

	/**
	 * Counts smoke_1_type, smoke_2_type and so on up to 16, stopping at the first gap: keys 1, 2
	 * and 4 give two emitters. Each point and speed gets w 0.
	 */
	public void createSmoke(HashMap<String,String> xml) {
		int n=0;
		for(int i=0;i<MaxSections && xml.containsKey(String.format("smoke_%d_type",i+1));i++)
			n++;
		smoke=new Smoke[n];
		for(int i=0;i<n;i++) {
			smoke[i]=new Smoke();
			smoke[i].frequency=(int)smokeParam(xml,"frequency",i,70.0f);
			smoke[i].randFrequency=(int)smokeParam(xml,"randFrequency",i,20.0f);
			smoke[i].transparency=smokeParam(xml,"transparency",i,0.5f);
			smoke[i].point=new float[]{smokeParam(xml,"point_x",i,0.0f),smokeParam(xml,"point_y",i,0.0f),smokeParam(xml,"point_z",i,-0.4f),0.0f};
			smoke[i].speedMax=new float[]{smokeParam(xml,"speedMax_x",i,-0.1f),smokeParam(xml,"speedMax_y",i,0.0f),smokeParam(xml,"speedMax_z",i,0.0f),0.0f};
			smoke[i].speedMin=new float[]{smokeParam(xml,"speedMin_x",i,-0.02f),smokeParam(xml,"speedMin_y",i,0.0f),smokeParam(xml,"speedMin_z",i,0.0f),0.0f};
			smoke[i].factorRand=smokeParam(xml,"factorRand",i,0.02f);
			smoke[i].factorSizeMin=smokeParam(xml,"factorSizeMin",i,0.0002f);
			smoke[i].factorSizeMax=smokeParam(xml,"factorSizeMax",i,0.001f);
			smoke[i].factorAtenuacion=smokeParam(xml,"factorAtenuacion",i,0.004f);
		}
	}

	/**
	 * Constants of the control-return factor and other fixed gains of the force step.
	 */
	private final float MinReturnFactor=0.7f,MaxReturnFactor=0.1f,MinReturnLapso=5.0f,MaxReturnLapso=150.0f,FactorPesoFix=1.5f,MaxFP=5.0e-3f;
	private final float factorlapsomandos=1.0f;
	
	/**
	 * Raw commands as set by the setters, before return, filter and clamp.
	 */
	float _elevador,_alerones,_timon;
	private float _peso;
	private boolean elevadorChanged,aleronesChanged,timonChanged;
	private FloatPoint vel=new FloatPoint();
	private FloatPoint vn=new FloatPoint();
	private FloatPoint velocidadNormal=new FloatPoint();
	
	public float getElevador() { return _elevador; }
	public float getAlerones() { return _alerones; }
	public float getTimon() { return _timon; }
	public float getMotor()	{ return (numMotores>0) ? motor[0] : 0; }
	private float filter(float x,Filter fast){ return fast.value(x); }
	/**
	 * Trim centers the controls return to; setGSens sets the elevator and aileron ones, and
	 * nothing here changes centroTimon from 0.
	 */
	private float centroElevador=0.0f;
	private float centroAlerones=0.0f;
	private float centroTimon=0.0f;

	/**
	 * The flag stops the return to center for one step; calculaAceleracionesPlane clears it.
	 */
	public void setElevador(float x) { _elevador=x; elevadorChanged=true; }
	/**
	 * Sets the same throttle on every engine.
	 */
	public void setMotor(float x) { 
		for(int i=0;i<numMotores;i++)
			motor[i]=x;
	}
	public void setAlerones(float x) {
		_alerones=x;
		aleronesChanged=true;
	}

	public void setTimon(float x) {
		_timon=x;
		timonChanged=true;
	}
	
	/**
	 * Scales and clamps trim to ±max. Example: maxElevador 20 with elev 1.5 gives 30, clamped to
	 * 20.
	 */
	public void setGSens(float ale,float elev) {
		centroElevador=Math.max(Math.min(maxElevador*elev,maxElevador),-maxElevador);
		centroAlerones=Math.max(Math.min(maxAlerones*ale,maxAlerones),-maxAlerones);
	}

	private void calculaAceleracionesPlane(float lapso,FloatPoint aceleracion,FloatPoint aceleracionAngular)
	{
		float motorCola=0.0f;
		// The line falls from 0.7 at lapso 5 to 0.1 at lapso 150, but its slope is negative and
		// the clamp raises everything below 0.1. For any lapso of 0 or more the factor is
		// therefore 0.1: a control not set since the last step keeps a tenth of its offset from
		// center, so elevator 10 about center 0 becomes 1.
		float factor=Math.max(Math.min((MaxReturnFactor-MinReturnFactor)*(lapso-MinReturnLapso)/(MaxReturnLapso-MinReturnLapso),MinReturnFactor),MaxReturnFactor);

		if(!elevadorChanged)	_elevador=neutro+centroElevador+(_elevador-neutro-centroElevador)*factor;
		if(!aleronesChanged)	_alerones=centroAlerones+(_alerones-centroAlerones)*factor;
		if(!timonChanged)		_timon=centroTimon+(_timon-centroTimon)*factor;
		elevadorChanged=aleronesChanged=timonChanged=false;
		
		// Filters work on the ratio of each command to its maximum, and the result is scaled back.
		alerones=filter(_alerones/maxAlerones,filterAlerones)*maxAlerones;
		elevador=filter(_elevador/maxElevador,filterElevador)*maxElevador;
		timon=filter(_timon/maxTimon,filterTimon)*maxTimon;
			
		// Weight is computed once per step; fuerzaAla divides by this _peso.
		_peso=getPeso();
		lastHeading=heading();
		float fix=1.0f;
		// Example: weight 2 gives factorPeso 0.063/2 = 0.0315, and inertia 4 gives factorInercia
		// about 0.0158.
		float factorPeso=FactorT/_peso;
		float factorInercia=1.0f/inercia*FactorT;
		// The elevator range is centered on neutro: neutro 2 and maxElevador 10 allow -8..12.
		elevador=Math.max(Math.min(elevador,maxElevador+neutro),-maxElevador+neutro);
		alerones=Math.max(Math.min(alerones,maxAlerones),-maxAlerones);
		sobreElSuelo=punto.y<=alturaSuelo;
		vel.copy(velocidad);
		velocidadNormal.copy(vel);
		velocidadNormal.normalize();
		// vn is the direction of travel in the aircraft's own frame, which the drag projection
		// reads.
		vn.mulMatrix(inverse, velocidadNormal);
		float hg=1.0f;
		// Runs only where an override of isHangGlider returns true: hg 0 removes aileron and
		// rudder lift terms, and the ailerons move the weight point sideways.
		if(isHangGlider())
		{
			hg=0.0f;
			fuerzaPeso.values[0]=-alerones/40;
		}
		
		// noRotateForce moves the weight point with the aircraft but keeps its direction straight
		// down in world space.
		noRotateForce(fuerzaPeso);
		aceleracion.clear();
		aceleracionAngular.clear();
		fuerzaPeso.computeLineal(aceleracion,FactorT*mfactorPeso*FactorPesoFix);
		fuerzaPeso.computeAngular(aceleracionAngular,_peso*factorInercia);
		boolean fixFlaps=false;
		if(!isHelo())
		{
		
			// Thrust is max(throttle*power*altitude factor, 0), zeroed for an engine that is off
			// or when computeFuel fails.
			for(int i=0;i<numMotores;i++)
			{
				empuje[i]=Math.max(motor[i]*potencia[i]*factorMotorAltura(i),0.0f);
				if(engineOff[i]!=0)
					empuje[i]=0;
				// The ground-effect boost applies only once an earlier engine has set fixFlaps
				// this step. 7.142857e-6 is 1/140000, so at punto.y 0 with values[5] = 1 thrust
				// grows by 28000/140000 = 20%.
				efectoSuelo=1.0f;
				// Efecto suelo sobre el empuje con los motores vectorizados
				if(fixFlaps)
					efectoSuelo+=7.142857e-6f*Math.max(AlturaEfectoSuelo-punto.y,0.0f)*fuerzaMotor[i].values[5];
				empuje[i]*=efectoSuelo;
				if(!rendimientoMotor[i].computeFuel(this,lapso))
					empuje[i]=0.0f;
				if(fuerzaMotor[i]!=null)	{
					noRotateForce(fuerzaMotor[i]);
					// Vector angle in radians: vectorMin 0, vectorMax 1.5708 and flaps 0.5 give
					// 0.785, which rotateM gets as 45 degrees. Vectoring with flaps above 0.2
					// turns on the reaction controls.
					float angulo=vectorMin[i]+(vectorMax[i]-vectorMin[i])*(flaps);
					if(angulo!=0) {
						float [] m=new float[16];
						Matrix.setIdentityM(m,0);
						Matrix.rotateM(m,0,angulo*180.0f/Pi,1.0f,0.0f,0.0f);
						fuerzaMotor[i].turn(m);
						if(flaps>0.2)
							fixFlaps=true;
					}
					rotateForce(fuerzaMotor[i]);
					// Offsets the thrust point along thrust × velocity by thrust*factorP, clamped
					// to ±0.005, and only while the thrust axis has a forward component along the
					// velocity.
					if(complexEngine && factorP!=null) {
						fuerzaMotor[i].vectorGirado(tempPoint3);
						fuerzaMotor[i].puntoGirado(tempPoint2);
						tempPoint4.mulVec(tempPoint3,velocidad);
						if(tempPoint3.mulDot(velocidad)>0) {
							float fp=empuje[i]*factorP[i];
							fp=Math.min(Math.max(fp,-MaxFP),MaxFP);
							tempPoint4.mul(fp);
							tempPoint2.add(tempPoint4);
							fuerzaMotor[i].setPuntoGirado(tempPoint2);
						}
						fuerzaMotor[i].computeAngular(aceleracionAngular,empuje[i]*factorInercia);
						fuerzaMotor[i].computeLineal(aceleracion,empuje[i]*factorPeso);
					}
					else {
						fuerzaMotor[i].computeLineal(aceleracion,empuje[i]*factorPeso);
						fuerzaMotor[i].computeAngular(aceleracionAngular,empuje[i]*factorInercia);
					}
					// Engine torque acts about the thrust axis: thrust*torque minus
					// speed*antitorque, each scaled by factorInercia.
					fuerzaMotor[i].vectorGirado(tempPoint3);
					if(complexEngine) {
						float factorTorque=empuje[i]*torque*factorInercia-celeridad*antitorque*factorInercia;
						tempPoint3.mul(factorTorque);
						aceleracionAngular.add(tempPoint3);
					}
				}
			}
			// Reaction controls act only while thrust is vectored. Example: rcsFactor 0.25 leaves
			// ailerons and rudder at 75% strength.
			if(fixFlaps)	{
				float f=1.0f-rcsFactor;
				rotateForce(fixElev);
				rotateForce(fixAler);
				rotateForce(fixRudder);
				fixElev.computeAngular(aceleracionAngular,(elevador-neutro)*factorInercia*25.0f*(1-rcsElevator));
				fixAler.computeAngular(aceleracionAngular,alerones*factorInercia*100.0f*f);
				fixRudder.computeAngular(aceleracionAngular,timon*factorInercia*20.0f*f);
			}
			// A twentieth of engine 0's thrust feeds elevator and rudder authority; helicopters
			// keep 0.
			motorCola=empuje[0]/20.0f;
		}
		// Applies only when fFuerzaArrastre is positive; nothing in this class sets it.
		if(fuerzaArrastre!=null && fFuerzaArrastre>0) {
			noRotateForce(fuerzaArrastre);
			fuerzaArrastre.computeLineal(aceleracion,fFuerzaArrastre*factorPeso);
			fuerzaArrastre.computeAngular(aceleracionAngular,fFuerzaArrastre*factorInercia/5);
		}
	    anguloAtaqueIzquierdo=0;
	    anguloAtaqueDerecho=0;
	    
// ============== ALA DERECHA ===================================
	    fuerzaAla(fuerzaAlaDerecha,sustentacionDerecha,sustentacionInversaDerecha,aceleracion,aceleracionAngular,1,(alerones)*hg*densidadAire*fix*FactorAircraft,params);
	    // params comes back as angle, lift and drag. The left wing runs only with a positive span,
	    // and extra wings pass factor 0 with the same curve for both senses.
	    anguloAtaqueDerecho=params[0];
	    sustDerecha=params[1];
	    resistDerecha=params[2];
// ============== ALA IZQUIERDA ===================================
	    if(span>0.0f) {
		    fuerzaAla(fuerzaAlaIzquierda,sustentacionIzquierda,sustentacionInversaIzquierda,aceleracion,aceleracionAngular,-1,(-alerones)*hg*densidadAire*fix*FactorAircraft,params);
		    anguloAtaqueIzquierdo=params[0];
		    sustIzquierda=params[1];
		    resistIzquierda=params[2];
	    }
	    else anguloAtaqueIzquierdo=sustIzquierda=resistIzquierda=0.0f;
// ================================================================
		for(int i=0;i<ngenwings;i++)
			fuerzaAla(fuerzaGen[i],sustentacionGen[i],sustentacionGen[i],aceleracion,aceleracionAngular,1,0,params);

		// Helicopters need the throttle to fall within the selected curve's points, since the
		// result is used without a null check.
		engine=motor[0];
	    if(isHelo()) {
	        float [] retorno=getCurveValues(curve[selCurve],motor[0],pitchRotor,engine);
	        pitchRotor=retorno[0];
	        engine=retorno[1];
	    	deltaRotor=0;
	    	
	    	// Rotor spin balance: engine torque (only while engine 0 runs) minus
	    	// rotorDrag*(30+mean pitch/20)*rotorRev*220, integrated and floored at 0. Example:
	    	// engine 0.5, engineRotor 10, rotorDrag 0.0001 and rotorRev 1 give 5 - 0.66 = 4.34.
	    	float f=engine*engineRotor;
	        float momento=((engineOff[0]==0)? 1 : 0)*f- rotorDrag*(30+getMedPitchRotor()/20)*rotorRev*220;
	    	rotorRev+=momento*lapso/2;
	    	rotorRev=Math.max(0,rotorRev);
	    	float RPM=rotorRev*0.3f;
			// Total lift is rotorRev*pitch*6 times power. The four rotor points get ±aileron and
			// ∓elevator times RPM, so the cyclic works by differential lift.
			empuje[0]=rotorRev*pitchRotor*6;
			float p=empuje[0]*potencia[0];
			for(int i=0;i<4;i++) {
				float e,ciclico=1.0f;
        	    float aler=alerones*ciclico;
        	    float elev=(elevador-neutro)*ciclico;
    			Force fuerza=null;
    			switch(i) {
    			case 0:fuerza=fuerzaRotorDerecho;e=p+aler*RPM;break;
    			case 1:fuerza=fuerzaRotorIzquierdo;e=p-aler*RPM;break;
    			case 2:fuerza=fuerzaRotorFrente;e=p-elev*RPM;break;
    			case 3:
    			default:fuerza=fuerzaRotorDetras;e=p+elev*RPM;break;
    			}
    			rotateForce(fuerza);
    			fuerza.computeLineal(aceleracion,e*factorPeso);
    			fuerza.computeAngular(aceleracionAngular,e*factorInercia);
			}
			anguloAtaqueDerecho=anguloAtaqueIzquierdo=pitchRotor*Pi/180;
	    }
	    // celeridad2 above 2 means speed above about 22.4, since 2/0.004 is 500.
	    stall=(!sobreElSuelo && anguloAtaqueDerecho>anguloPerdida && celeridad2>2.0f);
		rotateForce(fuerzaElevador);
		// anguloAtaque also refreshes vel and tempCel2. An angle above 0.35 rad counts as stalled.
		float angle=anguloAtaque(fuerzaElevador,celeridad2,vel);
		boolean perdida=(Math.abs(angle)>0.35);
		// Elevator force is deflection plus trim times airspeed and tail thrust, plus a restoring
		// term from the angle. Helicopters compute it but only aeroplanes apply it.
		fElevador=(elevador+compensador)*(celeridad+elevatorEngineFactor*motorCola)*fix+elevSurf*angle*celeridad2;
		fElevador*=densidadAire*FactorDensidad;
		// In a stall the elevator keeps 20% of its force, or 2% while thrust is vectored.
		if(perdida) {
			if(fixFlaps)
				fElevador=(float)(fElevador*0.02);
			else
				fElevador=(float)(fElevador*0.2);
		}
	    if(!isHelo()) {
	    	fuerzaElevador.computeAngular(aceleracionAngular,fElevador*factorInercia);
	    	fuerzaElevador.computeLineal(aceleracion,fElevador*factorPeso);
	    }
	    if(wind!=null && fWind!=0) {
			noRotateForce(wind);
	    	wind.computeAngular(aceleracionAngular,fWind*factorInercia);
	    	wind.computeLineal(aceleracion,fWind*factorPeso*3.0f);
	    }
	    // =============== Timon =========================================
    	rotateForce(fuerzaTimon);
		// acos gives 0..π, so after subtracting π/2 the angle is the sideslip. A NaN fails both
		// comparisons below and skips the rudder.
		fuerzaTimon.vectorGirado(tempPoint);
		angle=(float)Math.acos(velocidadNormal.mulDot(tempPoint));
		if(angle>-4*Pi && angle<4*Pi) {
			angle-=1.570796326794896619231f;
			fFuerzaTimon=1.0f;
			float fTimon;
		    if(isHelo()) {
		    	float posicioncola;
		    	// Heading hold: the rudder moves the target heading, yaw rate is integrated, and
		    	// their difference is wrapped to ±π. Example: computed 3.0 and target -3.0 give
		    	// 6.0 - 2π, about -0.283.
		    	if(gyro.headLock!=0) {
			    	headGyro-=timon*FactorT;
			    	while(headGyro>Pi*2)
			    		headGyro-=Pi*2.0f;
			    	while(headGyro<-Pi*2)
			    		headGyro+=Pi*2;
	    			tempPoint.mulMatrix(inverse,velocidadAngular);
			    	computedGyro+=tempPoint.y*lapso*0.3f;
			    	while(computedGyro>Pi*2)
			    		computedGyro-=Pi*2.0f;
			    	while(computedGyro<-Pi*2)
			    		computedGyro+=Pi*2;
			    	float deltaHead=computedGyro-headGyro;
			    	while(deltaHead>Pi)
			    		deltaHead-=Pi*2;
			    	while(deltaHead<-Pi)
			    		deltaHead+=Pi*2;
			    	fGyro=deltaHead-torque;
			    	posicioncola=servoCola.move(lapso,fGyro);
		    	}
		    	else {
		    		// Rate mode: fGyro moves a gain fraction toward torque each step. Gain 0.5 and
		    		// torque 1 give 0.5, then 0.75.
		    		float deltaGyro=torque-fGyro;
		    		fGyro+=gyro.gain*deltaGyro;
		    		posicioncola=servoCola.move(lapso,  (timon-fGyro));
		    	}
		    	fTimon=tailSurf*angle*celeridad2/400+(torque+posicioncola)*hg*densidadAire*fFuerzaTimon*20.0f;
		    	// Torque for the next step is recomputed from rotor speed and mean pitch after
		    	// this step has used it.
		    	torque=FactorT*rotorRev*(40+getMedPitchRotor())*0.1f;
		    }
		    else {
		    	fTimon=tailSurf*angle*celeridad2+timon*hg*FactorAircraft*(fFuerzaTimon*celeridad+rudderEngineFactor*motorCola);
		    }
		    fuerzaTimon.computeLineal(aceleracion,factorPeso*fTimon);
		    fuerzaTimon.computeAngular(aceleracionAngular,factorInercia*fTimon);
		}
		// ========================================================================================
		float z=surfFront+this.flapsFrontSurface*Math.max(flaps,0)*0.1f;
		// Front drag area grows by a tenth of flapsFrontSurface per unit of flaps, plus air
		// brakes, plus gear drag while gearUpDown is false. It is then projected on the travel
		// direction together with side and bottom areas.
		float w=z+airBrakesDrag*airBrakes;
		if(!gearUpDown)
			w+=gearDrag;
		w=Math.abs(w)*vn.x+Math.abs(surfSide*vn.z)+Math.abs(surfDown*vn.y);
    	// Drag is -celeridad2*factorPeso/5*area*density applied against the velocity. Example:
    	// celeridad2 10, factorPeso 0.0315, area 1 and density 1 give about -0.063 per unit of
    	// velocity.
    	resistencia=-celeridad2*factorPeso/5*w;
		resistencia*=densidadAire;
    	aceleracion.x+=resistencia*velocidad.x;
    	aceleracion.y+=resistencia*velocidad.y;
    	aceleracion.z+=resistencia*velocidad.z;
    	// When the summed acceleration passes 1e20 the step ends early: velocities and contacts
    	// stay as they were.
    	if(Math.abs((aceleracion.x+aceleracion.y+aceleracion.z))>1e20) 
    		return;
		// ============================================== Ligaduras ============================
    	if(rozamientos[modo]!=null) {
    		for(int i=0;i<rozamientos[modo].length;i++) {
    			XForce f2=rozamientos[modo][i];
    			// Only friction points that computeLigaduras marked in contact act. Gains are
    			// 4000/4000, 1800/4800 for helicopters, and 700/4000 for points typed 1.
    			if(f2.type==TipoFuerzas.FuerzaRozamiento) {
		    		float factorT1=4000.0f;
		    		float factorT2=4000.0f;
		    		if(isHelo())
		    		{
		    			factorT1=1800.0f;
		    			factorT2=4800.0f;
		    		}
		    		else if(f2.parametros[1]==1.0f)
		    		{
		    			factorT1=700.0f;
		    			factorT2=4000.0f;
		    		}
		    		if(overWater)		// Menos rozamiento en el agua
		    		{
	    				factorT1/=2.0f;
	    				factorT2/=2.0f;
		    		}
		    		// Friction scales with speed up to 100: celeridad 50 halves the gains, so 4000
		    		// becomes 2000.
		    		factorT1*=Math.min(celeridad*0.01f,1.0f);
		    		factorT2*=Math.min(celeridad*0.01f,1.0f);
					tempPoint.copy(velocidadNormal);
					f2.vectorGirado(tempPoint2);
					// Splits the friction direction into its part along the travel direction and
					// the remainder. Only points typed 2 also get the sideways part and the
					// torque.
					tempPoint3.mul(tempPoint,tempPoint2.mulDot(tempPoint));
					tempPoint4.diff(tempPoint2,tempPoint3);
					aceleracion.add(tempPoint5.mul(tempPoint3,factorPeso*factorT1));
		    		if(f2.parametros[1]==2.0f)
		    		{
		    			f2.puntoGirado(tempPoint6);		    		
		    			tempPoint5.mulVec(tempPoint3,tempPoint6);
		    			float f=-factorInercia*factorT1;
		    			f*=4;
		    			tempPoint5.mul(f);
		    			aceleracionAngular.add(tempPoint5);
		    			
						aceleracion.add(tempPoint5.mul(tempPoint4,-factorPeso*factorT2));
						tempPoint5.mulVec(tempPoint4,tempPoint6);
						f=-factorInercia*factorT2;
						f*=4;
						tempPoint5.mul(f);
		    			aceleracionAngular.add(tempPoint5);
		    		}
    			}
    		}
    	}
    		
    		
		// Velocity gains 4.41 times the summed acceleration and angular velocity 10 times the
		// angular sum.
		velocidad.add(tempPoint.mul(aceleracion,4.41f));
		velocidadAngular.add(tempPoint.mul(aceleracionAngular,0.1f*100.0f));
		
		// Example: density 1 and lapso 0.0178 give a factor of 1 - 0.2*0.0178*20, about 0.929.
		factor=1-amortiguacionInercia*densidadAire*lapso*20;
		velocidadAngular.mul(factor);
    	// Contacts are solved only for models that produced contact points.
    	if(rozamientos[modo]!=null)
    		computeLigaduras(lapso);
	}
	
    public float getY() {
    	return punto.y*FactorView;
    }
    
    public void setY(float y) {
    	punto.y=y/FactorView;
    }

    public void subY(float y) {
    	punto.y-=y/FactorView;
    }
    
    public float realAlturaSuelo() {
    	return (alturaSuelo)*FactorView;
    }

	/**
	 * Records the crash time and flips the vertical component of _speed, scaled by 0.8, in place.
	 * When velocidad is passed, the aircraft's own velocity changes. Debris particles are built
	 * only once, until reset() clears them. Each submesh of the mesh becomes a particle; a plane
	 * made of an object and no mesh leaves none.
	 */
	public void crash(Object crashSubMesh,FloatPoint _speed) {	// Suponemos que el centro de impacto es 'aproximadamente' el centro de gravedad
		// The 5x scale below also lands on the caller's vector.
		crash=StockResources.getTick();
		_speed.y=-_speed.y*0.8f;
		if(particles==null) {
			particles=new ParticleSystem();
			_speed.mul(5);
			if(mesh!=null)
				for(SubMesh3D sm:mesh.meshes)
					particles.createParticle(this,punto,_speed,sm);				
		}
		if(sound!=null)
			sound.playCrash();
	}

    public void animateParticles(float lapso) {
    	if(particles!=null)
    		particles.animate(lapso);
    }
    
    public void drawParticles(GL10 gl, FloatPoint center) {
    	if(particles!=null)
    		particles.draw(gl,this,center);
    }   	   	

	/**
	 * npoint is the offset into puntosHelices, a multiple of 4. Only engine 0 stops.
	 */
	public void propCrash(int npoint) {
		Log.v("leorc",String.format("Prop crash in point %d",npoint));
		crash=StockResources.getTick();
		engineOff[0]=1;
	}

	public void computeLigaduras(float lapso) {
		// Works in view units: y is punto.y*0.0001 and the ground height gets the same scale.
		float y=getY(),altura=FixAlturaSuelo;
		altura=realAlturaSuelo()+altura;
		// Every friction point is disabled first, so friction acts only at contacts touched in
		// this step.
		modo=(gearUpDown)? 1 : 0;
		for(int i=0;i<ligaduras[modo].length;i++)
			if(rozamientos[modo][i]!=null)
				rozamientos[modo][i].type=TipoFuerzas.FuerzaNull;
		// Contacts are checked only within 5 view units of the ground. Example: punto.y 40000
		// gives y 4, which is within 5 of ground 0.
		if(y<altura+10*0.5f)	{
			// Each propeller point turned by inverse that sits more than 0.07 below the ground
			// stops engine 0, in every step it stays there.
			for(int i=0;i<puntosHelices.length;i+=4)	{
				Matrix.multiplyMV(puntoRotado,0,inverse,0,puntosHelices,i);
				if(puntoRotado[1]+y<altura-0.07f)
					propCrash(i);
			}
			sumaDistLigaduras=0;
			numLigadurasActivas=0;
			y=getY();
			vini.copy(velocidad);
			vaini.copy(velocidadAngular);
			for(int i=0;i<ligaduras[modo].length;i++) {
				XForce f=ligaduras[modo][i];
				noRotateForce(f);
				// While gearUpDown is true, contact points typed 1 are skipped.
				if(f.parametros[1]!=1 || modo!=1) {	// No para las ruedas plegables
					f.setVectorGirado(normalSuelo);
					f.puntoGirado(tempPoint3);
					float y1=y+tempPoint3.y;
		    		rozamientos[modo][i].type=TipoFuerzas.FuerzaNull;
					// A point below the ground becomes active. Above ground+0.1 it is marked
					// inactive, and between the two it keeps its state, so the touch sound plays
					// once per landing.
					if(y1<altura) {
						ligadurasActivas[numLigadurasActivas]=f;
						rozamientosActivos[numLigadurasActivas]=rozamientos[modo][i];
						distLigadura[numLigadurasActivas]=tempPoint3.abs();
						sumaDistLigaduras+=distLigadura[numLigadurasActivas];
						numLigadurasActivas++;
						if(numLigadurasActivas>=MaxLigadurasActivas)
							break;
					}
					else if(y1>altura+0.1f)
						f.bActiva=false;
				}
			}
			
			for(int i=0;i<numLigadurasActivas;i++) {
				XForce f=ligadurasActivas[i];
				f.puntoGirado(tempPoint3);
				float y1=y+tempPoint3.y;
				ra.mul(tempPoint3,1.0f);		// Por geometria
				tempPoint6.copy(vini);			
				// Approach speed of the contact: saved velocity plus ra × vaini, projected on the
				// ground normal with its sign flipped, so it is positive toward the ground.
				tempPoint4.mulVec(ra, vaini);
				tempPoint6.add(tempPoint4);			
				float rel_vel=-normalSuelo.mulDot(tempPoint6);
				if(sound!=null && !f.bActiva) {
					if(rel_vel>VelocidadTouchLigadura)
						sound.playTouch();
				}
				if(rel_vel>VelocidadRelativaColision) {
					// Helicopters: with normalSuelo at (0,1,0) the dot product reduces to
					// matrix[5], the tilt of the up axis.
					if(isHelo()) {
						tempPoint2.x=matrix[0*4+1];
						tempPoint2.y=matrix[1*4+1];
						tempPoint2.z=matrix[2*4+1];
						if(tempPoint2.mulDot(normalSuelo)<InclinacionCrashHelicopter)
							crash(null,velocidad);
					}
					if(rel_vel>VelocidadRotura) {
						crash(f.param,tempPoint6);
					}
					else {
						float Cr=MainRest;				// Mayor=mas rebote
						// Restitution grows with depth: 0.05 below the ground gives 1.2 +
						// 0.05*10*2 = 2.2. With approach speed 50 that is J 110, shared by
						// distance: two contacts at equal distance get 55 each.
						float _cr=Cr+(altura-y1)*FactorCoefRest*2;
						float J=_cr*rel_vel;
						f.bActiva=true;
						float p1=1.0f;
						tempPoint.mulVec(ra,normalSuelo);
						tempPoint2.mulVec(tempPoint, ra);
						float p2=normalSuelo.mulDot(tempPoint2);
						J/=p1+p2;
						J*=(distLigadura[i])/sumaDistLigaduras;
						// Friction at this contact points along the sliding direction in the
						// ground plane, from the velocity minus its normal part.
						rozamientosActivos[i].type=TipoFuerzas.FuerzaRozamiento;
						rozamientosActivos[i].setPuntoGirado(ra);
						float k=velocidad.mulDot(normalSuelo);
						tempPoint5.copy(normalSuelo);
						tempPoint5.mul(k);
						tempPoint2.diff(tempPoint5,velocidad);
						tempPoint2.normalize();
						rozamientosActivos[i].setVectorGirado(tempPoint2);
						f.vectorGirado(tempPoint6);
						tempPoint4.mul(tempPoint6,J);
						// Linear impulse along the contact vector. The spin impulse is a fixed
						// -0.003 for helicopters and -0.3*J*0.6 for aeroplanes (-0.15 on water).
						velocidad.add(tempPoint4);
						tempPoint4.mulVec(tempPoint6,ra);
						if(isHelo())
							tempPoint4.mul(-0.003f);
						else
							tempPoint4.mul(((overWater)?  -0.15f : -0.3f)*J*0.6f);
						velocidadAngular.add(tempPoint4);
					}
				}
			}
		}
	}

	/**
	 * Propeller points stored as x, y, z, 0 so that multiplyMV can read each one as a 4-vector;
	 * empty for object-based planes.
	 */
	private float []puntosHelices=new float[0];
	private float puntoRotado[]=new float[4];
	/**
	 * Returned by getCurveValues, so each call overwrites the previous result.
	 */
	private float valoresGetCurveValues[]=new float[2];
	
	/**
	 * Force.values as used here: [8..11] body point, [12..15] body direction, [0..3] turned point,
	 * [4..7] turned direction. The point is turned by inverse; the direction is copied unchanged.
	 */
	private void noRotateForce(Force f) {
		Matrix.multiplyMV(f.values,0,inverse,0,f.values,8);
		f.values[4]=f.values[12];
		f.values[5]=f.values[13];
		f.values[6]=f.values[14];
	}
	
	/**
	 * Turns both point and direction by inverse.
	 */
	private void rotateForce(Force f) {
		Matrix.multiplyMV(f.values,0,inverse,0,f.values,8);
		Matrix.multiplyMV(f.values,4,inverse,0,f.values,12); 
	}
	
	float anguloAtaque(Force force,float cel2,FloatPoint n2) {
		// Flow at the surface is velocity plus 10 times point × ω plus the lift offset
		// fSustentacion*eficiencia on y.
		tempPoint2.mulVec(force.puntoGirado(tempPoint),velocidadAngular);
		vel.copy(velocidad);
		vel.add(tempPoint2.mul(10));
		vel.add(tempPoint2.set(0,fSustentacion*eficiencia,0));
		float d=vel.abs();
		n2.copy(vel);
		n2.normalize();
		// The dot product is clamped so acos never sees a value outside -1..1. Example: dot 0.1
		// gives acos 1.4706, and minus π/2 that is -0.1002 rad.
		float angulo=(float)Math.acos(Math.min(Math.max(force.vectorGirado(tempPoint).mulDot(n2),-1.0f),1.0f));
		angulo-=1.5707964f;
		// Side result: fuerzaAla scales lift by tempCel2. The wings run before the elevator in
		// each step, so they use the value from the previous step.
		tempCel2=d*d*FactorCeleridad2;
		return angulo;
	}


	/**
	 * Hooks returning neutral values here: heading 0, not a hang glider, altitude factor 1.
	 */
	public float heading()	{ 
		return 0;
	}
	public boolean isHangGlider()
	{
		return false;
	}
	public float factorMotorAltura(int nmotor)
	{
		return 1.0f;
	}
	
	public boolean isHelo()	{ return helo!=0; }


	/**
	 * Reads fields in the exact order of the binary layout; any change must match the file byte
	 * for byte. Versions above 260 carry an extra header and per-engine arrays. Strings have fixed
	 * widths of 64 chars, 512 for the description and 16 for the flaps text.
	 */
	public void load(SimpleInputStream dis,boolean onlyHeader) throws Exception {
        dis.readShort();
        version=dis.readInt();
        if(version>260) {
        	dis.readInt();
        	for(int i=0;i<MaxSections;i++)
        		dis.readInt();
        	dis.readInt();
        }
       for(int i=0;i<MaxNumMotores;i++)
       	powerMotor[i]=dis.readFloat();
       for(int i=0;i<MaxNumMotores;i++)	{
       	puntoMotor[i]=dis.readFPoint();
       }
       	for(int i=0;i<MaxNumMotores;i++)
       		vectorMin[i]=dis.readFloat();
       	for(int i=0;i<MaxNumMotores;i++)
       		vectorMax[i]=dis.readFloat();
       	for(int i=0;i<MaxNumMotores;i++)	{
       		xpotencia[i]=new XPotencia(dis);
       	}
       	for(int i=0;i<MaxNumMotores;i++)
       		engineOff[i]=dis.readInt();
       	// Scaled as read: torque and antitorque divided by 5, elevSurf times 3, tailSurf times 2,
       	// factRest times 0.2, factorP times 1e-7.
       	torque=dis.readFloat()/5.0f;
       	antitorque=dis.readFloat()/5.0f;
		dis.readInt();
		dis.readInt();
		headGyro=0;
		computedGyro=0;
       	numMotores=dis.readInt();
       	rotor=dis.readInt();

		name=dis.readStringFix(SizeStrSound);
       	modelo=dis.readStringFix(SizeStrSound);
       	xmodelo=dis.readStringFix(SizeStrSound);
        for(int i=0;i<MaxNumSamplesSoundEngine;i++)
         	samplesEngine[i]=dis.readStringFix(SizeStrSound);
        snd_stall=dis.readStringFix(SizeStrSound);
        snd_gear=dis.readStringFix(SizeStrSound);
        snd_flaps=dis.readStringFix(SizeStrSound);
        snd_crash=dis.readStringFix(SizeStrSound);
        snd_touch=dis.readStringFix(SizeStrSound);
        snd_hit=dis.readStringFix(SizeStrSound);
        snd_fire=dis.readStringFix(SizeStrSound);
        remolcador=dis.readStringFix(SizeStrSound);
        sombra=dis.readStringFix(SizeStrSound);
		descripcion=dis.readStringFix(SizeStrSound*8);
        // A header-only read stops here.
        if(onlyHeader)
        	return;
		textoFlaps=dis.readStringFix(SizeStrSound/4);
        dis.readInt();
        dis.readInt();
		for(int i=0;i<MaxCondiciones;i++)
			condiciones[i]=new XCondition(dis);
		numCondiciones=dis.readInt();
       	hangGlider=dis.readInt();
       	numGuns=dis.readInt();
       	numInst=dis.readInt();
       	numForces=dis.readInt();
       	offsetx=dis.readInt();
       	offsety=dis.readInt();
       	offsetz=dis.readInt();
       	ucarrierTransit=dis.readFloat();
	    inercia=dis.readFloat();
	    anguloAtaque=dis.readFloat();
	    span=dis.readFloat();
	    diedro=dis.readFloat();
	    cg=dis.readFPoint();
	    rcsFactor=dis.readFloat();
	    rcsElevator=dis.readFloat();
	    wheels=dis.readFloat();
	    anguloSuelo=dis.readFloat();
	    factorZoom=dis.readFloat();	
	    longitud=dis.readFloat();	
	    tail=dis.readFloat();	
	    elevSurf=dis.readFloat()*3.0f;	
	    tailSurf=dis.readFloat()*2.0f;	
	    length=dis.readFloat();	
	    fuel=dis.readFloat();		
	    fuelWeight=dis.readFloat();		
		compensador=dis.readFloat();	
	   	elevadorSens=dis.readFloat();	
       	rollSuelo=dis.readFloat();	// No se utiliza
       	// A weight factor of 0 becomes 3, and an efficiency of 0 becomes 0.12.
       	mfactorPeso=dis.readFloat();	
       	if(mfactorPeso==0)
       		mfactorPeso=3.0f;	
       	anguloPerdida=dis.readFloat();	
       	surfFront=dis.readFloat();
       	surfDown=dis.readFloat();
       	surfSide=dis.readFloat();
       	peso=dis.readFloat();
       	aleronesSens=dis.readFloat();	
       	gearPoint=dis.readFloat();	
       	gearDrag=dis.readFloat();	// Efecto de retardo del tren
       	eficiencia=dis.readFloat();	
       	if(eficiencia==0)
       		eficiencia=DefaultEficiencia;
       	initialFlaps=dis.readFloat();
       	elevatorEngineFactor=dis.readFloat();
       	rudderEngineFactor=dis.readFloat();
       	aileronEngineFactor=dis.readFloat();
	    wing=new XSust(dis);
	    wingInv=new XSust(dis);
	    sustentacionIzquierda=new CurvaSustentacion(wing);
	    sustentacionDerecha=new CurvaSustentacion(wing);
	    sustentacionInversaDerecha=new CurvaSustentacion(wingInv);
	    sustentacionInversaIzquierda=new CurvaSustentacion(wingInv);
       	for(int i=0;i<MaxGenWing;i++) {
       		genwing[i]=new XSust(dis);
       		sustentacionGen[i]=new CurvaSustentacion(genwing[i]);
       	}
       	ngenwings=dis.readInt();
       	maxAlerones=dis.readFloat();	
       	maxRpm=dis.readFloat();		
       	minRpm=dis.readFloat();
       	factRest=dis.readFloat()*0.2f;	
       	maxElevador=dis.readFloat();	
       	alturaUmbral=dis.readFloat();
       	deltaRpm=dis.readFloat();
       	// The trim value read earlier is replaced by this neutral value. load does not set
       	// fuelFull, so fuel stays unlimited unless it is set elsewhere.
       	compensador=neutroCompensador=dis.readFloat();
       	compensadorMin=dis.readFloat();
       	compensadorMax=dis.readFloat();
       	deltaAcelerador=dis.readFloat();
       	timonSensitividad=dis.readFloat();
       	maxTimon=dis.readFloat();	
       	factorRollTimon=dis.readFloat();
       	xefectoSuelo=dis.readFloat();
       	timeFactor=dis.readFloat();
       	alturaEfectoSuelo=dis.readFloat();	
       	flapsFrontSurface=dis.readFloat();
       	flapsSustentation=dis.readFloat();	
       	alaBasculante=dis.readFloat();
       	flapsMin=dis.readFloat();
       	flapsMax=dis.readFloat();
       	airBrakesDrag=dis.readFloat();
       	airBrakesSust=dis.readFloat();
       	brakes=dis.readFloat();
       	groundDrag=dis.readFloat();
       	anguloRotor=dis.readFloat();
       	helo=dis.readInt();
       	tailSitter=dis.readInt();
       	towtakeoff=dis.readInt();	// No se utiliza
        for(int i=0;i<MaxSections;i++)  
				section[i]=new XSection(dis);
	    numSections=dis.readInt();
       	for(int i=0;i<AutopilotParamsEnd;i++)  {
       		autopilotParams[i]=new XAutopilotParams(dis);
       	}
       	noPlaneForces=dis.readInt();
      for(int i=0;i<MaxCockpits;i++) 
    	  	cockpits[i]=new XCockpit(dis);
      numCockpits=dis.readInt();

       	propWash=dis.readFloat();
       	maxCurve=dis.readInt();
        for(int i=0;i<MaxCurves;i++)
        	curve[i]=new XCurve(dis);

        autorotation=new XAutoRotation(dis);
       	fullEngine=dis.readInt();
       	typeSmoke=dis.readInt();

       	gyro=new XGyro(dis);
       	for(int i=0;i<MaxServos;i++)
       		servo[i]=new XServo(dis);

       	engineRotor=dis.readFloat();
       	rotorDrag=dis.readFloat();
       	onlyRudder=dis.readInt();
       	handLaunch=dis.readInt();
       	throttleSens=dis.readFloat();	
       	if(version>260) {
       		motorRight=new float[MaxNumMotores];
       		motorDown=new float[MaxNumMotores];
       		factorP=new float[MaxNumMotores];
       		factorGyroProp=new float[MaxNumMotores];
       		for(int i=0;i<MaxNumMotores;i++)
       			motorRight[i]=dis.readFloat();
       		for(int i=0;i<MaxNumMotores;i++)
       			motorDown[i]=dis.readFloat();
       		for(int i=0;i<MaxNumMotores;i++)
       			factorP[i]=dis.readFloat()*1e-7f;
       		for(int i=0;i<MaxNumMotores;i++)
       			factorGyroProp[i]=dis.readFloat();
       	}
        // Forces are built only now, because they need span, length, cg, dihedral and engine data
        // read above.
        if(helo==0)
        	createForces();
        else
        	createHeloForces();
		// potencia starts as a copy of powerMotor, so modifyParameters scales potencia and leaves
		// the loaded powers alone.
		rendimientoMotor=new RendimientoMotor[numMotores];
    	for(int i=0;i<numMotores;i++) {
	    	rendimientoMotor[i]=new RendimientoMotor(xpotencia[i]);
	    	potencia[i]=powerMotor[i];        		
    	}
    	// Needs RentefenView.theRentefenView.activity to exist.
    	createFilters();
	}
	
	private RendimientoMotor[]rendimientoMotor;
	
	public void createFilters()
	{
		// Trim and expo for each axis come from the activity's preferences, with 0 as default.
		SharedPreferences p=RentefenView.theRentefenView.activity.getPreferences(Context.MODE_PRIVATE);
		filterAlerones=new Filter(p.getFloat("TrimAilerons",0),p.getFloat("ExpAilerons",0));
		filterTimon=new Filter(p.getFloat("TrimRudder",0),p.getFloat("ExpRudder",0));
		filterElevador=new Filter(p.getFloat("TrimElevator",0),p.getFloat("ExpElevator",0));
	}
	
	
    /**
     * Multiplies in place, so repeated calls compound: a power factor of 1.5 applied twice gives
     * 2.25.
     */
    public void modifyParameters(float sust,float _weight, float inerce, float aler, float elev, float rudd,float power) 
    {
    	sustentacionIzquierda.mul(sust);
    	sustentacionDerecha.mul(sust);
    	sustentacionInversaDerecha.mul(sust);
    	sustentacionInversaIzquierda.mul(sust);
    	peso*=_weight;
    	inercia*=inerce;
	    maxAlerones*=aler;
	    maxElevador*=elev;
	    maxTimon*=rudd;
	    for(int i=0;i<numMotores;i++)
            potencia[i]*=power;
    }

    public float derrape()	{ return  fDerrape*lastLapso/100; }
    

    /**
     * Based on the scaled square of speed: speed 50 gives celeridad2 10 and TAS 12. IAS also
     * multiplies by density.
     */
    public float getTAS() {
        return celeridad2*FactorDensidad*FactorCorreccionVelocidad;
    }

    public float getIAS() {
        return getTAS()*densidadAire;
    }


    /**
     * Example: peso 2, fuelFull 100, fuel 40 and fuelWeight 50 give 2 + 60*2*50/100/100 = 2.6.
     * fuelFull 0 returns peso.
     */
    public float getPeso() {
    	return (fuelFull<=0) ? peso : peso + (fuelFull-fuel)*peso*fuelWeight/100.0f/fuelFull;
    }
	
	/**
	 * Axes are swapped on the way in: a file point (x, y, z) becomes (z, y, -x). cg.x and the
	 * dihedral are changed in place, so this must run only once after each load.
	 */
	void createForces()
	{
		cg.x=0;
		
		fuerzaPeso=new Force(cg.z,cg.y,-cg.x,0,-1,0);
		diedro*=0.1f;		// Angulo de diedro
  		// Wings sit at ±span, lifted and tilted by the dihedral, and their lift axis is tipped by
  		// the angle of attack.
  		fuerzaAlaDerecha=new Force(span*Math.cos(diedro),span*Math.sin(diedro),-length,Math.sin(diedro)*Math.cos(anguloAtaque),Math.cos(anguloAtaque)*Math.cos(diedro),Math.sin(anguloAtaque));
  		fuerzaAlaIzquierda=new Force(-span*Math.cos(diedro),span*Math.sin(diedro),-length,-Math.sin(diedro)*Math.cos(anguloAtaque),Math.cos(anguloAtaque)*Math.cos(diedro),Math.sin(anguloAtaque));
  		fuerzaElevador=new Force(0,0,-longitud,0,1,0);		// Punto de incidencia
		fuerzaTimon=new Force(0,tail,-longitud,1,0,0);
		// Reaction controls for vectored thrust, at the elevator, the right wing and the rudder
		fixElev=new Force(0,0,-longitud,0,1,0);
		fixAler=new Force(span,0,-length,0,1,0);
		fixRudder=new Force(0,tail,-longitud,1,0,0);
		fuerzaMotor=new Force[numMotores];
		fuerzaGen=new Force[ngenwings];
		for(int i=0;i<ngenwings;i++)
		{
			fuerzaGen[i]=new Force(genwing[i].pz,genwing[i].py,-genwing[i].px,genwing[i].vz,genwing[i].vy,-genwing[i].vx);
		}
		// Thrust points along -z unless version 260+ data turns it: yaw by motorRight, then pitch
		// by motorDown, in radians turned into degrees. For example 0.1 rad is 5.73 degrees.
		for(int i=0;i<numMotores;i++)
		{
			float [] vector=new float[8];
			vector[0]=0;
			vector[1]=0;
			vector[2]=-1;
			vector[3]=0;
			vector[4]=0;
			vector[5]=0;
			vector[6]=0;
			vector[7]=0;
			if(complexEngine && motorRight!=null && motorDown!=null)
			{
				float [] matrix=new float[4*4];
				Matrix.setIdentityM(matrix,0);				
				Matrix.rotateM(matrix,0,motorRight[i]*180/Pi,0.0f,1.0f,0.0f);
				Matrix.rotateM(matrix,0,motorDown[i]*180/Pi,-1.0f,0.0f,0.0f);
				Matrix.multiplyMV(vector,4,matrix,0,vector,0);
				fuerzaMotor[i]=new Force(puntoMotor[i].z,puntoMotor[i].y,-puntoMotor[i].x,vector[4],vector[5],vector[6]);				
			}
			else
			{
				fuerzaMotor[i]=new Force(puntoMotor[i].z,puntoMotor[i].y,-puntoMotor[i].x,vector[0],vector[1],vector[2]);              
			}
		}
	}
	
	/**
	 * Four rotor points lie 1 unit right, left, ahead and behind, all tilted by anguloRotor. The
	 * weight point's height is divided by 5.
	 */
	void createHeloForces()
	{
		fuerzaPeso=new Force(cg.z,-cg.y/5,-cg.x,0,-1,0);
		fuerzaRotorDerecho=new Force(1.0,0.0,-length,0.0,Math.cos(anguloRotor),-Math.sin(anguloRotor));
		fuerzaRotorIzquierdo=new Force(-1.0,0.0,-length,0.0,Math.cos(anguloRotor),-Math.sin(anguloRotor));
		fuerzaRotorFrente=new Force(0.0,0.0,-length+1,0.0,Math.cos(anguloRotor),-Math.sin(anguloRotor));
		fuerzaRotorDetras=new Force(0.0,0.0,-length-1,0.0,Math.cos(anguloRotor),-Math.sin(anguloRotor));
  		fuerzaElevador=new Force(0,0,-longitud,0,1,0);	
		fuerzaTimon=new Force(0,tail,-longitud,1,0,0);
		helo=1;
  		fuerzaAlaDerecha=new Force(0,0,0,0,1,0);
  		fuerzaAlaIzquierda=new Force(0,0,0,0,1,0);
	}
	  	
	/**
	 * For each modo, takes the contact points from the object, or else from the mesh, which also
	 * supplies the propeller points. Each point becomes a constraint XForce with unit y axis and a
	 * friction XForce with parametros[0] 10, both carrying the point type in parametros[1].
	 * genericSize ends as the distance of the last point built.
	 */
	void createLigaduras()	{
		float d=0;
		for(int j=0;j<2;j++) {
			PtLigadura []_ligaduras=null;
			if(object!=null)
				_ligaduras=object.createLigaduras(j);
			else if(mesh!=null) {
				_ligaduras=mesh.createLigaduras(j);
				puntosHelices=new float[mesh.ligadurasHelices.size()*4];
				for(int i=0;i<mesh.ligadurasHelices.size();i++)
				{
					PtLigadura l=mesh.ligadurasHelices.get(i);
					puntosHelices[i*4+0]=l.x*FactorAircraft;
					puntosHelices[i*4+1]=l.y*FactorAircraft;
					puntosHelices[i*4+2]=l.z*FactorAircraft;	
					puntosHelices[i*4+3]=0;
				}
			}
			if(_ligaduras!=null) {
				ligaduras[j]=new XForce[_ligaduras.length];
				rozamientos[j]=new XForce[_ligaduras.length];
				for(int i=0;i<_ligaduras.length;i++) {
					XForce f=new XForce(_ligaduras[i].x*FactorAircraft,_ligaduras[i].y*FactorAircraft,-_ligaduras[i].z*FactorAircraft,0,1,0,TipoFuerzas.FuerzaNull);
					f.puntoGirado(tempPoint);
					d=tempPoint.abs();
					f.param=_ligaduras[i].param;
					f.parametros[4]=i;
					ligaduras[j][i]=f;
					ligaduras[j][i].name=_ligaduras[i].name;
					ligaduras[j][i].parametros[1]=_ligaduras[i].type;
					rozamientos[j][i]=new XForce(_ligaduras[i].x*FactorAircraft,_ligaduras[i].y*FactorAircraft,-_ligaduras[i].x*FactorAircraft,0,1,0,TipoFuerzas.FuerzaNull);
					rozamientos[j][i].parametros[0]=10;
					rozamientos[j][i].parametros[1]=_ligaduras[i].type;
				}
				genericSize=d;
			}
		}
	}
	  
	
	public float rotorRev;

	/**
	 * Example: pitch -5, ailerons 0.2 and elevator -0.1 give 5 + 0.3*10 = 8.
	 */
	float getMedPitchRotor()
	{
		return Math.abs(pitchRotor)+(Math.abs(alerones)+Math.abs(elevador))*10;
	}

	/**
	 * The angle between the flow and the surface, minus π/2, selects lift and drag from the curve
	 * by magnitude; the sign is restored after. Only lift is applied to the accelerations, while
	 * drag is returned in param[2].
	 */
	void fuerzaAla(Force force,CurvaSustentacion sustentacion,CurvaSustentacion sustentacionInversa,FloatPoint aceleracion,FloatPoint aceleracionAngular,int sentido,float factor,float []param)	{	// Derecha=1 Izquierda=-1
		rotateForce(force);
		force.vectorGirado(tempPoint2);
		vel.copy(velocidad);
		tempPoint3.set(0,fSustentacion*eficiencia,0);
		vel.add(tempPoint3);
		tempPoint.copy(vel);
		tempPoint.normalize();
		float f=tempPoint2.mulDot(tempPoint);
		float angulo=(float)Math.acos(f);
		angulo-=1.5707964f;
		float resistencia,sust;
		if(angulo>0) {
			resistencia=sustentacion.resistencia(angulo);
			sust=sustentacion.sustentacion(angulo);
		}
		else {
			resistencia=sustentacion.resistencia(-angulo);
			sust=sustentacion.sustentacion(-angulo);
		}
		// Rudder adds roll lift on one side: rudder 10 with factorRollTimon 0.01 raises the right
		// wing's lift by 10%.
		if(factorRollTimon>0) {
			if(timon>0 && sentido>0)
				sust+=timon*sust*factorRollTimon;
			if(timon<0 && sentido<0)
				sust-=timon*sust*factorRollTimon;
		}
		if(angulo<0)
			sust=-sust;
		// Example: flapsSustentation 0.5, full flaps and no air brakes give 1.5 times the lift.
		float sFlaps=1+flapsSustentation*flaps-airBrakesSust*airBrakes;	// Componente por los flaps
		sust=sust*sFlaps*tempCel2;

		if(propWash>0)
			sust+=motor[0]*propWash;
		sust*=densidadAire;
		// Helicopter lift scales with rotor speed.
		if(isHelo())
			sust*=rotorRev*0.01f;
		// The angular term also carries factor, which for the main wings is the aileron
		// deflection.
		f=FactorT*sust/inercia;
		f+=FactorT*factor*tempCel2*densidadAire/inercia;
		force.computeAngular(aceleracionAngular,f);

		f=sust/_peso*FactorT;
		force.computeLineal(aceleracion,f);

		float cx=0.1f;
		resistencia=-tempCel2*resistencia*densidadAire*densidadAire*cx;
		
		f=FactorAircraft*resistencia/inercia*FactorT;

		param[0]=angulo;
		param[1]=sust;
		param[2]=resistencia;
	}

	private float tempCel2;

	/**
	 * Linear interpolation between throttle points. Example: throttle points 0, 50, 100 with pitch
	 * -2, 4, 10 at throttle 75 give 4 + 6*25/50 = 7. Returns null when the throttle is outside the
	 * points.
	 */
	float[] getCurveValues(XCurve curve,float throttle,float pitch,float engine) {
		for(int i=1;i<curve.nPoints;i++) {
			if(curve.throttle[i-1]<=throttle && curve.throttle[i]>=throttle) {
				float mul=throttle-curve.throttle[i-1];
				float div=curve.throttle[i]-curve.throttle[i-1];
				valoresGetCurveValues[0]=(curve.pitch[i]-curve.pitch[i-1])*mul/div+curve.pitch[i-1];
				valoresGetCurveValues[1]=(curve.engine[i]-curve.engine[i-1])*mul/div+curve.engine[i-1];
				return valoresGetCurveValues;
			}
		}
		return null;
	}

	/**
	 * Smaller option maps for the model and scenery lists; only these keys are set.
	 */
	private static HashMap<String,Object> mkOpt(String name,String desc) {
		HashMap<String,Object> opt=new HashMap<String,Object>();
		opt.put("Name",name);
		opt.put("Description",desc);
		opt.put("Icon",null);
		return opt;
	}

	private static HashMap<String,Object> mkOpt(String name,String desc,String iconname) {
		HashMap<String,Object> opt=new HashMap<String,Object>();
		opt.put("Name",name);
		opt.put("Description",desc);
		opt.put("Icon",iconname);
		return opt;
	}

	private static HashMap<String,Object> mkOpt(String name,String desc,String iconname,Object param) {
		HashMap<String,Object> opt=new HashMap<String,Object>();
		opt.put("Name",name);
		opt.put("Description",desc);
		opt.put("Icon",iconname);
		opt.put("Param",param);
		return opt;
	}

	/**
	 * Lists three built-in sceneries with "$" icons, one entry per asset folder under sceneries,
	 * and every zip under each addon folder's scenery directory. "/x/scenery/alps.zip" is named
	 * "alps".
	 */
	public static ArrayList<HashMap<String,Object>> scenerylist() {
		Context c=RentefenActivity.singleton;
		ArrayList<HashMap<String,Object>> list=new ArrayList<HashMap<String,Object>>();
		list.add(mkOpt(c.getString(R.string.halcon),c.getString(R.string.halcon_desc),"$"+StockResources.idSceneryField()));
		list.add(mkOpt(c.getString(R.string.viso),c.getString(R.string.viso_desc),"$"+StockResources.idSceneryViso()));
		list.add(mkOpt(c.getString(R.string.libelula),c.getString(R.string.libelula_desc),"$"+StockResources.idSceneryLibelula()));
		AssetManager assets=RentefenActivity.singleton.getAssets();
		try {
			String[] dirs=assets.list("sceneries");
			for(String dir:dirs)
				list.add(mkOpt(dir,dir,"&sceneries/"+dir+"/preview-"+dir+".jpg",new Object[]{"&sceneries/"+dir}));
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		for(int i=0;i<RentefenActivity.addonFolders.length;i++) {
			ArrayList<String> files=FileFinder.getFiles(RentefenActivity.addonFolders[i]+"scenery","zip");
			for(String file:files) {
				String name=file.substring(file.lastIndexOf('/')+1);
				name=name.substring(0,name.lastIndexOf('.'));
				list.add(mkOpt(name,file,"#"+file+";preview-"+name,new Object[]{file}));
			}
		}
		return list;
	}

	/**
	 * Same layout for models: four built-ins, asset folders under aircrafts, and zips under each
	 * addon folder's aircraft directory.
	 */
	public static ArrayList<HashMap<String,Object>> modelList() {
		Context c=RentefenActivity.singleton;
		ArrayList<HashMap<String,Object>> list=new ArrayList<HashMap<String,Object>>();
		list.add(mkOpt(c.getString(R.string.trainer_name),c.getString(R.string.preview_trainer_txt),"$"+StockResources.idTrainer()));
		list.add(mkOpt(c.getString(R.string.su31_name),c.getString(R.string.preview_su31_txt),"$"+StockResources.idSu31()));
		list.add(mkOpt(c.getString(R.string.chopper_name),c.getString(R.string.preview_chopper_txt),"$"+StockResources.idChopper()));
		list.add(mkOpt(c.getString(R.string.glider_name),c.getString(R.string.preview_glider_txt),"$"+StockResources.idGlider()));
		try {
			String[] dirs=RentefenActivity.singleton.getAssets().list("aircrafts");
			for(String dir:dirs) {
				Log.v("rentefen","Scan asset folder: "+dir);
				try {
					String _name=dir.substring(list.lastIndexOf(Character.valueOf('/'))+1);
					list.add(mkOpt(dir,dir,"&aircrafts/"+dir+"/preview-"+_name+".jpg",new Object[]{dir}));
				}
				catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		for(int i=0;i<RentefenActivity.addonFolders.length;i++) {
			ArrayList<String> files=FileFinder.getFiles(RentefenActivity.addonFolders[i]+"aircraft","zip");
			for(String file:files) {
				String _name=file.substring(file.lastIndexOf('/')+1);
				// Cuts at the first dot, so "a.b.zip" is named "a".
				_name=_name.substring(0,_name.indexOf('.'));
				list.add(mkOpt(_name,_name,"#"+file+";preview-"+_name+".jpg",new Object[]{file}));
			}
		}
		return list;
	}

 }
