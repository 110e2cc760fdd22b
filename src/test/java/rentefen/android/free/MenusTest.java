/*
 * Drives the start menu's Aircraft, Scenery and Options pages by tapping buttons by title. Each
 * test checks the preference a choice writes, the renderer state that follows and the next flight.
 * Installed aircraft and sceneries are written as zips into the addon folder from raw resources
 * before the menu is opened; for them the stored preference is the file path rather than a '#'
 * portable id. The Options list is taller than the 480-pixel view, so drag scrolls it from the
 * left margin before entries below the screen can be tapped.
 */
package rentefen.android.free;

import static org.junit.Assert.*;

import android.content.SharedPreferences;
import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL10;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** Choosing an aircraft, a scenery, and the Options menu. */
@RunWith(RobolectricTestRunner.class)
public class MenusTest extends AppHarness {
	SharedPreferences prefs() {
		// These are the activity's private preferences, where the app's menu choices are stored.
		return activity.getPreferences(0);
	}

	/** Writes a zip into the addon folder, entries given as name, raw resource pairs (null for a folder). */
	String zip(String path, Object... entries) throws Exception {
		// Entries alternate between a name and a resource id. A null id writes an entry with no
		// data, which with a name ending in '/' is a folder.
		File f = new File(StockResources.addonFolder() + path);
		f.getParentFile().mkdirs();
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(f));
		for (int i = 0; i < entries.length; i += 2) {
			out.putNextEntry(new ZipEntry((String) entries[i]));
			if (entries[i + 1] == null) continue;
			InputStream in = activity.getResources().openRawResource((Integer) entries[i + 1]);
			byte[] b = new byte[8192];
			// Copies in 8 KB chunks until read returns zero or less.
			for (int n; (n = in.read(b)) > 0;) out.write(b, 0, n);
			in.close();
		}
		out.close();
		// This path is what the app stores as the Aero or Scenery preference for the zip.
		return f.getPath();
	}

	/** A finger down on the empty margin, moved by dy in 10 px steps, and lifted. */
	void drag(int dy) {
		// Upward drags start near the bottom and downward ones near the top, so each drag stays on
		// the view. x = 30 lies in the margin left of the buttons.
		int y = dy < 0 ? H - 20 : 20;
		touch(MotionEvent.ACTION_DOWN, 30, y);
		// The loop ends only when d equals dy, so dy must be a multiple of 10 or it never stops.
		// For example, drag(-300) sends 30 moves and ends at y = 160.
		for (int d = 0; d != dy; d += Integer.signum(dy) * 10)
			touch(MotionEvent.ACTION_MOVE, 30, y + d + Integer.signum(dy) * 10);
		touch(MotionEvent.ACTION_UP, 30, y + dy);
		frames(1);
	}

	boolean checked(String title) {
		// The cast fails if the title names a button that is not a CheckButton.
		return ((CheckButton) find(title)).checked;
	}

	@Test
	public void eachBuiltInAircraftIsChosenStoredPortablyAndFlown() {
		// Each row gives a button title and the portable id, starting with '#', that the menu
		// stores.
		String[][] planes = {{"Su-31", "#su31"}, {"Helicopter", "#chopper"}, {"Glider", "#glider"}, {"Trainer", "#trainer"}};
		for (String[] p : planes) {
			tap("Aircraft");
			tap(p[0]);
			assertEquals(LeoRCRender.TypeMainMenu.TypeMainMenuStart, render.typeMainMenu);
			// Choosing an aircraft returns to the start menu and stores the portable id, not a
			// path.
			assertEquals(p[1], prefs().getString("Aero", null));
			fly();
			frames(2);
			// idFromPortable must map the stored id to the id the loaded aircraft reports; only
			// the chopper counts as a helicopter.
			assertEquals(p[0], StockResources.idFromPortable(p[1]), render.aircraft.id);
			assertEquals(p[0], p[1].equals("#chopper"), render.aircraft.isHelo());
			tap("Menu");
		}
	}

	@Test
	public void installedAircraftZipIsListedChosenAndFlies() throws Exception {
		// The zip holds a plane file and its model under the built-in trainer's file names.
		String path = zip("aircraft/myplane.zip", "trainer.air", R.raw.trainer_air, "trainer.lms", R.raw.trainer_lms);
		tap("Aircraft");
		tap("myplane");
		assertEquals(path, prefs().getString("Aero", null));
		fly();
		Yoke throttle = render.yoke(1);
		touch(MotionEvent.ACTION_DOWN, throttle.cix, throttle.ciy);
		// Pushing the throttle a full rectw up lets 30 frames show the installed aircraft gaining
		// speed without crashing.
		touch(MotionEvent.ACTION_MOVE, throttle.cix, throttle.ciy - throttle.rectw);
		frames(30);
		assertEquals(path, render.aircraft.id);
		assertEquals(0, render.aircraft.crash);
		assertTrue(render.aircraft.celeridad > 0);
	}

	@Test
	public void eachBuiltInSceneryIsChosenStoredAndFlown() {
		String[][] sceneries = {{"Viso", "#viso"}, {"Libelula", "#libelula"}, {"Halcon field", "#field"}};
		for (String[] s : sceneries) {
			tap("Scenery");
			tap(s[0]);
			assertEquals(s[1], prefs().getString("Scenery", null));
			fly();
			assertEquals(s[0], StockResources.idFromPortable(s[1]), render.getScenery());
			tap("Menu");
		}
	}

	@Test
	public void installedSceneryZipLoadsAndABrokenOneFallsBackToTheField() throws Exception {
		// a folder first, and one side of the sky as a compressed texture
		String meadow = zip("scenery/meadow.zip", "sky/", null, "height.bmp", R.raw.height, "sky/meadow_1.jpg", R.raw.scenery_1,
				"meadow_2.jpg", R.raw.scenery_2, "meadow_3.jpg", R.raw.scenery_3, "meadow_4.jpg", R.raw.scenery_4,
				"meadow_5.jpg", R.raw.scenery_5, "meadow_6.pkm", R.raw.scenery_6);
		// A zip holding only a preview image has no height map and no sky, so choosing it must
		// fall back to the field.
		zip("scenery/broken.zip", "preview.jpg", R.raw.preview_scenery);
		// the sky's six images are found, as the built-in field's are, and clamped at their edges
		int[] clamped = {0};
		// Counts the calls that clamp the S texture coordinate at the edge, to compare how many
		// sky textures each scenery loads.
		watchGL((name, a) -> {
			if (name.equals("glTexParameterx") && (Integer) a[1] == GL10.GL_TEXTURE_WRAP_S && (Integer) a[2] == GL10.GL_CLAMP_TO_EDGE)
				clamped[0]++;
		});
		tap("Scenery");
		tap("Halcon field");
		// The count after loading the built-in field is the reference the installed scenery must
		// match exactly.
		int field = clamped[0];
		tap("Scenery");
		// The count is reset after the Scenery tap so that only meadow's loading is counted.
		clamped[0] = 0;
		tap("meadow");
		assertEquals(meadow, prefs().getString("Scenery", null));
		assertTrue(field >= 6);
		assertEquals(field, clamped[0]);
		fly();
		assertEquals(meadow, render.getScenery());
		// gone by the next start, it gives way to the field
		new File(meadow).delete();
		// On restart the app tries to load the stored path, which no longer exists.
		controller.pause().stop().destroy();
		startApp();
		assertEquals(StockResources.idSceneryField(), render.getScenery());
		tap("Scenery");
		tap("broken");
		// Choosing the broken zip stores the field's id instead of the zip's path.
		assertEquals(StockResources.idSceneryField(), prefs().getString("Scenery", null));
		fly();
		assertEquals(StockResources.idSceneryField(), render.getScenery());
	}

	@Test
	public void optionsChangeTheirSettingsAndTheListScrollsToTheLastEntries() {
		tap("Options");
		// Each mode tap stores the mode's name, sets the static Yoke.mode and checks its button.
		// The check that Mode1 is off at the end shows that the modes behave as a single choice.
		for (ModeController m : ModeController.values()) {
			tap(m.toString());
			assertEquals(m.toString(), prefs().getString("Mode", null));
			assertEquals(m, Yoke.mode);
			assertTrue(checked(m.toString()));
		}
		assertFalse(checked("Mode1"));

		// The stick layouts, units and toggles start below the screen
		assertTrue(((GLButton) find("Imperiales")).my > H);
		// Dragging 300 px up brings Imperiales' top edge above the bottom of the view.
		drag(-300);
		assertTrue(((GLButton) find("Imperiales")).my < H);
		tap("Null");
		assertEquals("ModeYokesNull", prefs().getString("Yokes", null));
		assertEquals(ModeYokes.ModeYokesNull, render.modeYokes);
		tap("Imperiales");
		assertEquals(Unidades.UnidadesImperiales, StockResources.unidades);
		assertEquals("UnidadesImperiales", prefs().getString("Units", null));
		assertTrue(StockResources.stringSpeed(activity, 1000).endsWith("mph"));
		assertTrue(StockResources.stringHeight(activity, 10000).endsWith("ft"));
		assertTrue(checked("Imperiales") && !checked("Metricas"));

		// A long drag stops at the end of the list, with its last entry on the screen
		drag(-1000);
		// After a 1000 px drag the list stops at its end: Zoom's centre must be on screen and its
		// top below the middle of the view.
		GLButton zoom = (GLButton) find("Zoom");
		assertTrue((zoom.my + zoom.My) / 2 < H && zoom.my > H / 2);
		String[][] toggles = {{"Tilt control", "GSens"}, {"Propeller effects", "PropellerEffects"}, {"Show sticks", "ShowYokes"},
				{"Second view", "SecondView"}, {"Shadow in second view", "Shadow2View"}};
		for (String[] t : toggles) {
			// getBoolean falls back to the old check state, so the assertion fails if the
			// preference was never written.
			boolean was = checked(t[0]);
			tap(t[0]);
			assertEquals(t[0], !was, prefs().getBoolean(t[1], was));
			assertEquals(t[0], !was, checked(t[0]));
		}
		assertFalse(Aircraft.complexEngine);
		assertTrue(render.showYokes());

		tap("Exponentials");
		// Exponentials and Zoom open their own activities. Robolectric records the started intent,
		// which is read here by class name.
		assertEquals(ExponentialsActivity.class.getName(),
				Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		tap("Zoom");
		assertEquals(Zoom.class.getName(), Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// Shown sticks fade as after a touch once the option is off again
		view.setMultitouch(ModeYokes.ModeYokesBigFullMultitouch);
		tap("Back");
		fly();
		frames(100);
		// With the sticks shown and no touch for 100 frames, the two sticks' transparencia values
		// must add up to 0.4.
		assertEquals(0.4f, render.yoke(0).transparencia + render.yoke(1).transparencia, 1e-6f);
		tap("Menu");
		tap("Options");
		drag(-1000);
		tap("Show sticks");
		tap("Back");
		fly();
		frames(100);
		// With the option off again, the sticks fade to 0 as they would after a touch.
		assertEquals(0, render.yoke(0).transparencia + render.yoke(1).transparencia, 0);
	}

}
