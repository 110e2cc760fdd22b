/*
 * Holds app-wide static state for an Android OpenGL ES app. This includes texture ids loaded in
 * onResume, unit-converted readouts for speed, height, distance and elapsed time, and helpers that
 * draw text into bitmaps. It also builds an atlas of extra glyphs: getExoticChar creates the map
 * and a 512-pixel bitmap on first use, and addExoticChar draws each new character into the next
 * 16-pixel cell. physicalizeExoticTex uploads the atlas as a texture, rebuildExoticTex refreshes
 * it after additions, and clearExoticTex deletes it. Built-in aircraft and scenery ids, made of
 * resource numbers, are mapped to fixed "#" tokens and back.
 */
package rentefen.android.free;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Environment;
import android.os.SystemClock;

import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.util.HashMap;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

class StockResources {
	public static final boolean Licensing = false;
	public static final boolean Demo = false;
	public static final boolean Professional = true;
	/**
	 * Every texture id starts at -1 and stays so until onResume assigns it.
	 */
	public static int texPointer = -1;
	public static int texHole = -1;
	public static int texOff = -1;
	public static int texOn = -1;
	public static int texTriState = -1;
	public static int texRotor = -1;
	public static int texRotor4 = -1;
	public static int texFont = -1;
	public static int texMenu = -1;
	public static int texBack = -1;
	public static int texMenuButton = -1;
	public static int texSliderBar = -1;
	public static int texSliderKnob = -1;
	public static int texCheckOn = -1;
	public static int texCheckOff = -1;
	public static int texRecording = -1;
	public static int texFacebook = -1;
	public static int texTwitter = -1;
	public static int texHome = -1;
	public static int texSmoke = -1;
	public static int texLoading = -1;
	public static int numTextures = 0;
	public static Random rand = new Random();
	/**
	 * Maps each stored character to its cell index in charsBitmap; it stays null until the first
	 * getExoticChar call, which also creates charsBitmap.
	 */
	public static HashMap<Character,Integer> exoticChars = null;
	/**
	 * 512 / 16-pixel cells gives the 32 columns and 32 rows below, so at most 1024 characters fit.
	 */
	public final static int SizeExoticBitmap = 512;
	public final static int ExoticCols = 32;
	public final static int ExoticRows = 32;
	public final static File sdcard = Environment.getExternalStorageDirectory();
	public static int exoticTex = -1;
	public static Bitmap charsBitmap;
	public static Tracker tracker = null;
	
	/**
	 * Uses the activity's private preferences, so the stored values belong to that activity.
	 */
	public static SharedPreferences getPref() {
		// Needs RentefenView.theRentefenView and its activity to be set.
		return (RentefenView.theRentefenView.activity.getPreferences(Context.MODE_PRIVATE));
	}
	
	public static String addonFolder() {
		return(sdcard.toString() + "/leorc/");
	}

	/**
	 * Loads every stock drawable through Object3D.gettexture and keeps the returned ids. If one
	 * call throws, the stack trace is printed and the fields after it keep their previous values.
	 */
	public static void onResume(Context c) {
		try {
			texPointer = Object3D.gettexture(c,R.drawable.stick,0);
			texHole = Object3D.gettexture(c,R.drawable.stickhole,0);
			texOff = Object3D.gettexture(c,R.drawable.switch_off,0);
			texOn = Object3D.gettexture(c,R.drawable.switch_on,0);
			texTriState = Object3D.gettexture(c,R.drawable.switch_tristate,0);
			texRotor = Object3D.gettexture(c,R.drawable.rotor,0);
			texRotor4 = Object3D.gettexture(c,R.drawable.rotor4blades,0);
			texFont = Object3D.gettexture(c,R.drawable.font,0);
			texMenu = Object3D.gettexture(c,R.drawable.menu,0);
			texBack = Object3D.gettexture(c,R.drawable.back,0);
			texMenuButton = Object3D.gettexture(c, R.drawable.menu_button,0);
			texSliderBar = Object3D.gettexture(c, R.drawable.slider_bar,0);
			texSliderKnob = Object3D.gettexture(c, R.drawable.slider_knob,0);
			texCheckOn = Object3D.gettexture(c, R.drawable.check_on,0);
			texCheckOff = Object3D.gettexture(c, R.drawable.check_off,0);
			texRecording = Object3D.gettexture(c, R.drawable.recording,0);
			texFacebook = Object3D.gettexture(c, R.drawable.facebook,0);
			texTwitter = Object3D.gettexture(c, R.drawable.twitter,0);
			texHome = Object3D.gettexture(c, R.drawable.home,0);
			texSmoke = Object3D.gettexture(c, R.drawable.smoke,0);
			texLoading = Object3D.gettexture(c, R.drawable.loading,0);
			// Forgets the atlas id without calling glDeleteTextures, so the next
			// physicalizeExoticTex creates a fresh texture and getExoticChar skips rebuilding
			// until then.
			StockResources.exoticTex = -1;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Raw speed is scaled by 0.02 and raw height or distance by 0.0001 before the standard
	 * m/s-to-mph (2.237), m/s-to-km/h (3.6), m-to-ft (3.2808) and m-to-yd (1.0936) factors.
	 */
	private static float FactorToMS = 0.02f;
	private static float FactorToM  = 0.0001f;
	private static float FactorToMPH   = 2.237f;
	private static float FactorToKM   = 3.6f;
	private static float FactorToFt   = 3.2808f;
	private static float FactorToYd   = 1.0936f;

	/**
	 * Selects imperial or metric output in the string methods below; any value other than
	 * UnidadesImperiales falls to the metric branch.
	 */
	public static Unidades unidades = Unidades.UnidadesMetricas;
	
	/**
	 * Example: speed 1000 gives 1000*0.02 = 20, formatted as 72 with the km/h string or 44.74 with
	 * the mph string.
	 */
	public static String stringSpeed(Context c, float speed) {
		String s;
		switch (unidades) {
		case UnidadesImperiales:
			s = String.format(c.getString(R.string.speedmph), FactorToMS*speed*FactorToMPH);
			break;
		default:
			s = String.format(c.getString(R.string.speedkmh), FactorToMS*speed*FactorToKM);
			break;
		}
		return s;
	}
	
	/**
	 * Example: height 10000 gives 1 in metres or 3.2808 in feet.
	 */
	public static String stringHeight(Context c, float height) {
		String s;
		switch (unidades) {
		case UnidadesImperiales:
			s = String.format(c.getString(R.string.altft), FactorToM*height*FactorToFt);
			break;
		default:
			s = String.format(c.getString(R.string.altm), FactorToM*height);
			break;
		}
		return s;	
	}
	
	/**
	 * Example: dist 20000 gives 2 in metres or 2.1872 in yards.
	 */
	public static String stringDistance(Context c, float dist) {
		String s;
		switch (unidades) {
		case UnidadesImperiales:
			s = String.format(c.getString(R.string.disyd), FactorToM*dist*FactorToYd);
			break;
		default:
			s = String.format(c.getString(R.string.dism), FactorToM*dist);
			break;
		}
		return s;	
	}
	
	/**
	 * timer is an earlier getTick value. Example: 125000 ms later gives seg 125, passed as 2
	 * minutes and 5 seconds to the format string.
	 */
	public static String stringTimer(Context c, long timer) {
		long seg = (getTick() - timer)/1000;
		return String.format(c.getString(R.string.tmrstr), seg/60, seg%60);
	}
	
	/**
	 * Produces an opaque bitmap: a white rectangle fills it before the text is drawn in textColor.
	 * The size is the rounded text width by the rounded ascent plus descent.
	 */
	public static Bitmap textAsBitmap(String text, float textSize, int textColor) {
	    Paint paint = new Paint();
	    paint.setTextSize(textSize);
	    paint.setTextAlign(Paint.Align.LEFT);
	    int width = (int) (paint.measureText(text) + 0.5f); // round
	    float baseline = (int) (-paint.ascent() + 0.5f); // ascent() is negative
	    int height = (int) (baseline + paint.descent() + 0.5f);
	    Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(image);
		paint.setColor(0xffffffff);
		canvas.drawRect(0,0,width,height,paint);
	    paint.setColor(textColor);
	    canvas.drawText(text, 0, baseline, paint);
	    return image;
	}
	
	/**
	 * Needs exoticChars and charsBitmap to exist, which getExoticChar ensures. The slot is the
	 * current map size, so cells fill left to right, top to bottom.
	 */
	public static int addExoticChar(char c) {
		final int widthChar = 16;
		final int heightChar = 16;
		// Text size 12.8 (16*0.8) and white are set on each call, as charAsBitmap changes them.
		if (mTextPaint == null) {
			createTools();
		}
		mTextPaint.setTextSize(heightChar*0.8f);
		mTextPaintOutline.setTextSize(heightChar*0.8f);
		mTextPaint.setColor(0xFFFFFFFF);
		int nchar =	StockResources.exoticChars.size();
	    Canvas canvas = new Canvas(StockResources.charsBitmap);
		String text = Character.toString(c);
		float textWidth = mTextPaint.measureText(text);
		float ascent = -mTextPaint.ascent(); // ascent() is negative
		// Example: the 34th character (nchar 33) lands in row 1, col 1, at offset (16,16). nchar
		// 1024 gives row 32, so the method returns -1 and stores nothing, and the character is
		// retried on every later lookup.
		int row = nchar/ExoticCols;
		if (row >= ExoticRows) nchar = -1;
		else {
			int col = nchar%ExoticCols;
			int offx = col*widthChar;
			int offy = row*heightChar;
			// The black outline is drawn first and the white fill over it, leaving a dark border
			// around the glyph. Both are centred horizontally in the cell, with the baseline one
			// ascent below the cell top.
			canvas.drawText(text, offx+(widthChar-textWidth)/2, offy+ascent, mTextPaintOutline);
			canvas.drawText(text, offx+(widthChar-textWidth)/2, offy+ascent, mTextPaint);
			StockResources.exoticChars.put(c, nchar);
		}
		return nchar;
	}

	/**
	 * Unlike textAsBitmap, the background is transparent. mTextPaint keeps textColor afterwards,
	 * which is why addExoticChar resets it to white.
	 */
	public static Bitmap charAsBitmap(char c, float textSize, int width, int height, int textColor) {
		if (mTextPaint == null) createTools();
		mTextPaint.setTextSize(textSize);
		mTextPaintOutline.setTextSize(textSize);
	    Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	    // An ARGB value of 0 is fully transparent, so only the glyph strokes are visible.
	    image.eraseColor(0);
	    Canvas canvas = new Canvas(image);
	    mTextPaint.setColor(textColor);
		String text = Character.toString(c);
		float textWidth = mTextPaint.measureText(text);
		float ascent = -mTextPaint.ascent(); // ascent() is negative
		canvas.drawText(text, (width-textWidth)/2, ascent, mTextPaintOutline);
		canvas.drawText(text, (width-textWidth)/2, ascent, mTextPaint);
		return image;
	}
	
	/**
	 * Shared by charAsBitmap and addExoticChar, each of which overwrites size and colour before
	 * drawing; both are created together by createTools.
	 */
	private static Paint mTextPaint = null;
	private static Paint mTextPaintOutline = null;
	
	/**
	 * The fill paint is white and solid. The outline paint is a black 4-pixel stroke, so it
	 * extends about 2 pixels beyond the glyph edge.
	 */
	private static void createTools() {
		mTextPaint = new Paint();
		mTextPaint.setAntiAlias(true);
		mTextPaint.setTextSize(16);
		mTextPaint.setColor(0xFFFFFFFF);
		mTextPaint.setStyle(Paint.Style.FILL);
	
		mTextPaintOutline = new Paint();
		mTextPaintOutline.setAntiAlias(true);
		mTextPaintOutline.setTextSize(16);
		mTextPaintOutline.setColor(0xFF000000);
		mTextPaintOutline.setStyle(Paint.Style.STROKE);
		mTextPaintOutline.setStrokeWidth(4);
	}
	
	/**
	 * Requires exoticChars to be non-null. It deletes any previous atlas texture first, then
	 * uploads the whole bitmap only if at least one character is stored; otherwise it returns -1.
	 */
	public static int physicalizeExoticTex(GL10 gl) {
		StockResources.clearExoticTex(gl);
		if (StockResources.exoticChars.size() > 0) {
			StockResources.exoticTex = Object3D.createTexture(gl, StockResources.charsBitmap);
		}
		else StockResources.exoticTex = -1;
		return StockResources.exoticTex;
	}
	
	/**
	 * glDeleteTextures takes an array, hence the one-element wrapper. Resetting to -1 stops
	 * rebuildExoticTex and getExoticChar from touching the deleted id.
	 */
	public static void clearExoticTex(GL10 gl) {
		if (StockResources.exoticTex != -1) {
			int[] tex = new int[1];
			tex[0] = StockResources.exoticTex;
			gl.glDeleteTextures(1, tex, 0);
			StockResources.exoticTex = -1;
		}
	}
	
	/**
	 * Passes the updated bitmap and the existing id to Object3D.rebuildTexture, keeping the same
	 * texture id valid.
	 */
	public static void rebuildExoticTex(GL10 gl) {
		if (StockResources.exoticTex != -1)
			Object3D.rebuildTexture(gl, StockResources.charsBitmap, StockResources.exoticTex);
	}
	
	/**
	 * Returns the character's cell index, or -1 when the atlas is full. A new character is drawn
	 * into the bitmap immediately, but reaches the GL copy only if a texture already exists;
	 * otherwise the caller must call physicalizeExoticTex.
	 */
	public static int getExoticChar(GL10 gl, char c) {
		int nchar;
		if (StockResources.exoticChars == null) {
			StockResources.exoticChars =
				new HashMap<Character,Integer>();
			StockResources.charsBitmap =
				Bitmap.createBitmap(SizeExoticBitmap, SizeExoticBitmap,
						Bitmap.Config.ARGB_8888);
			// Starts the atlas fully transparent so unused cells draw nothing.
			StockResources.charsBitmap.eraseColor(0);
		}
		if (StockResources.exoticChars.containsKey(c))
			nchar = StockResources.exoticChars.get(c);
		else {
			nchar = StockResources.addExoticChar(c);
			if (StockResources.exoticTex != -1) 
				StockResources.rebuildExoticTex(gl);					
		}
		return nchar;
	}
	
	public static int maxRes() {
		// Returns 2048 when no "MaxRes" value has been saved.
		return getPref().getInt("MaxRes", 2048);
	}

	public static long getTick() {
		return SystemClock.uptimeMillis();
	}
	
	/**
	 * Whole-string comparison against each built-in id. Any other id, such as an add-on path, is
	 * returned unchanged, and idFromPortable reverses the mapping.
	 */
	public static String idToPortable(String id) {
		if (id.equals(idSceneryField())) id = "#field";
		else if (id.equals(idSceneryViso())) id = "#viso";
		else if (id.equals(idSceneryLibelula())) id = "#libelula";
		else if (id.equals(idTrainer())) id = "#trainer";
		else if (id.equals(idSu31())) id = "#su31";
		else if (id.equals(idChopper())) id = "#chopper";
		else if (id.equals(idGlider())) id = "#glider";
		return id;
	}
	
	public static String idFromPortable(String id) {
		if (id.equals("#field")) id = idSceneryField();
		else if (id.equals("#viso")) id = idSceneryViso();
		else if (id.equals("#libelula")) id = idSceneryLibelula();
		else if (id.equals("#trainer")) id = idTrainer();
		else if (id.equals("#su31")) id = idSu31();
		else if (id.equals("#chopper")) id = idChopper();
		else if (id.equals("#glider")) id = idGlider();
		return id;
	}
	
	/**
	 * Each built-in id is "@" followed by ";"-separated resource numbers in a fixed order.
	 * idToPortable matches the exact string, so changing the order or count changes which ids
	 * match.
	 */
	public static String idSceneryField() {
		return("@"
			+ Integer.toString(R.raw.preview_scenery)
			+ ";" + Integer.toString(R.raw.scenery_1)
			+ ";" + Integer.toString(R.raw.scenery_2)
			+ ";" + Integer.toString(R.raw.scenery_3)
			+ ";" + Integer.toString(R.raw.scenery_4)
			+ ";" + Integer.toString(R.raw.scenery_5)
			+ ";" + Integer.toString(R.raw.scenery_6)
			+ ";" + Integer.toString(R.raw.height));
	}

	/**
	 * The third slot is the literal -1, where idChopper, idTrainer and idSu31 place a resource;
	 * this list also has no trailing smoke entry.
	 */
	public static String idGlider() {
		return("@"
			+ Integer.toString(R.raw.glider_air)
			+ ";" + Integer.toString(R.raw.glider_lms)
			+ ";-1"
			+ ";" + Integer.toString(R.raw.preview_glider_txt)
			+ ";" + Integer.toString(R.raw.preview_glider_jpg));
	}

	public static String idChopper() {
		return("@"
			+ Integer.toString(R.raw.chopper_air)
			+ ";" + Integer.toString(R.raw.chopper_lms)
			+ ";" + Integer.toString(R.raw.heli)
			+ ";" + Integer.toString(R.raw.preview_chopper_txt)
			+ ";" + Integer.toString(R.raw.preview_chopper_jpg)
			+ ";" + Integer.toString(R.raw.smoke_chopper));
	}

	public static String idTrainer() {
		return("@"
			+ Integer.toString(R.raw.trainer_air)
			+ ";" + Integer.toString(R.raw.trainer_lms)
			+ ";" + Integer.toString(R.raw.texture_trainer)
			+ ";" + Integer.toString(R.raw.preview_trainer_txt)
			+ ";" + Integer.toString(R.raw.preview_trainer_jpg)
			+ ";" + Integer.toString(R.raw.smoke_trainer));
	}

	/**
	 * This list carries a ninth entry, viso_lift, which the field and libelula sceneries do not
	 * have.
	 */
	public static String idSceneryViso() {
		return("@"
			+ Integer.toString(R.raw.preview_viso)
			+ ";" + Integer.toString(R.raw.viso_1)
			+ ";" + Integer.toString(R.raw.viso_2)
			+ ";" + Integer.toString(R.raw.viso_3)
			+ ";" + Integer.toString(R.raw.viso_4)
			+ ";" + Integer.toString(R.raw.viso_5)
			+ ";" + Integer.toString(R.raw.viso_6)
			+ ";" + Integer.toString(R.raw.viso_height)
			+ ";" + Integer.toString(R.raw.viso_lift));
	}

	public static String idSceneryLibelula() {
		return("@"
			+ Integer.toString(R.raw.preview_libelula)
			+ ";" + Integer.toString(R.raw.libelula_1)
			+ ";" + Integer.toString(R.raw.libelula_2)
			+ ";" + Integer.toString(R.raw.libelula_3)
			+ ";" + Integer.toString(R.raw.libelula_4)
			+ ";" + Integer.toString(R.raw.libelula_5)
			+ ";" + Integer.toString(R.raw.libelula_6)
			+ ";" + Integer.toString(R.raw.libelula_height));
	}

	public static String idSu31() {
		return("@"
			+ Integer.toString(R.raw.su31_air)
			+ ";" + Integer.toString(R.raw.su31_lms)
			+ ";" + Integer.toString(R.raw.texture_jpg)
			+ ";" + Integer.toString(R.raw.preview_su31_txt)
			+ ";" + Integer.toString(R.raw.preview_su31_jpg)
			+ ";" + Integer.toString(R.raw.smoke_su31));
	}
}
