/*
 * Drives the Exponentials and Zoom settings screens as a user reaches them from the in-flight
 * Options menu. It checks that each screen shows the stored preferences as slider positions,
 * writes slider changes back to the activity's preferences, and that the flight uses the new
 * values on the next frames. Each test first flies and opens the screen through openFromOptions.
 * It then builds the settings activity from the captured Intent with Robolectric, because the
 * started activity is only recorded, not run.
 */
package rentefen.android.free;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import rentefen.android.Slider;

/** The Exponentials and Zoom screens opened from Options. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest extends AppHarness {
	/**
	 * Mode 0 private preferences of the flight activity; both settings screens are checked against
	 * this same store.
	 */
	SharedPreferences prefs() {
		return activity.getPreferences(0);
	}

	void key(int code) {
		view.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
	}

	/** From flight: Menu, Options, then the D-pad up to the entry `ups` from the end, and its Intent. */
	Intent openFromOptions(int ups) {
		tap("Menu");
		tap("Options");
		// The tests pass 2 to reach Exponentials and 1 to reach Zoom.
		for (int i = 0; i < ups; i++) key(KeyEvent.KEYCODE_DPAD_UP);
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		// Robolectric only records the started activity, so the Intent is taken from the shadow
		// and not from a running screen.
		return Shadows.shadowOf(activity).getNextStartedActivity();
	}

	static Slider slider(Activity a, int id) {
		return (Slider) a.findViewById(id);
	}

	/** A finger on the slider at a fraction of its width. */
	static void slide(Activity a, int id, float f) {
		Slider s = slider(a, id);
		long t = SystemClock.uptimeMillis();
		// Only an ACTION_DOWN is sent, and the tests expect the slider to jump to that point;
		// 0.999 rather than 1 keeps x just inside the width while still giving the top position.
		s.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, s.getWidth() * f, s.getHeight() / 2f, 0));
	}

	/** The elevator a half pulled right stick (Mode2) gives after one physics step. */
	float halfElevator() {
		Yoke y = render.yoke(0);
		touch(MotionEvent.ACTION_DOWN, y.cix, y.ciy);
		// Screen y grows downward, so half a rectw below the centre is a half pull back on the
		// right stick.
		touch(MotionEvent.ACTION_MOVE, y.cix, y.ciy + y.rectw / 2);
		frames(1);
		float e = render.aircraft.elevador;
		// Releasing leaves the stick centred before the next screen or measurement.
		touch(MotionEvent.ACTION_UP, y.cix, y.ciy + y.rectw / 2);
		return e;
	}

	@Test
	public void exponentialsShowStoreAndChangeTheSticksResponse() {
		// The asserted positions fit pos = (value + 1) * 50: -0.6 shows 20, an unset elevator
		// shows 50 and -1 shows 0.
		prefs().edit().putFloat("ExpAilerons", -0.6f).putFloat("ExpRudder", -1).commit();
		fly();
		float before = halfElevator();
		Intent i = openFromOptions(2);
		assertEquals(ExponentialsActivity.class.getName(), i.getComponent().getClassName());
		ActivityController<ExponentialsActivity> c = Robolectric.buildActivity(ExponentialsActivity.class, i).setup();
		ExponentialsActivity a = c.get();
		assertEquals(20, slider(a, R.id.SliderAilerons).pos);
		assertEquals(50, slider(a, R.id.SliderElevator).pos);
		assertEquals(0, slider(a, R.id.SliderRudder).pos);
		slide(a, R.id.SliderElevator, 0.999f);
		assertEquals(100, slider(a, R.id.SliderElevator).pos);
		// The preferences are read only after destroy, so these checks rely on the screen saving
		// when it closes; the untouched ailerons and rudder keep their values.
		c.pause().stop().destroy();
		assertEquals(1f, prefs().getFloat("ExpElevator", 0), 0);
		assertEquals(-0.6f, prefs().getFloat("ExpAilerons", 0), 0);
		assertEquals(-1f, prefs().getFloat("ExpRudder", 0), 0);

		tap("Back");
		fly();
		float after = halfElevator();
		// An elevator exponential of 1 must cut the half-stick response by more than half, and the
		// next check requires the same sign.
		assertTrue(before + " -> " + after, Math.abs(after) < Math.abs(before) * 0.5f);
		assertTrue(after * before > 0);
	}

	@Test
	public void exponentialsResetByMenuAndByButton() {
		prefs().edit().putFloat("ExpAilerons", 0.5f).putFloat("ExpElevator", -0.5f).putFloat("ExpRudder", 1).commit();
		fly();
		Intent i = openFromOptions(2);
		ExponentialsActivity a = Robolectric.buildActivity(ExponentialsActivity.class, i).setup().get();
		assertEquals(25, slider(a, R.id.SliderElevator).pos);
		// Menu item 0 resets all three at once: it writes 0 to the preferences before the screen
		// closes and returns every slider to 50. The default 9 makes a missing key fail.
		Shadows.shadowOf(a).clickMenuItem(0);
		for (String k : new String[] {"ExpAilerons", "ExpElevator", "ExpRudder"})
			assertEquals(k, 0f, prefs().getFloat(k, 9), 0);
		for (int id : new int[] {R.id.SliderAilerons, R.id.SliderElevator, R.id.SliderRudder})
			assertEquals(50, slider(a, id).pos);

		slide(a, R.id.SliderRudder, 0);
		ViewGroup root = (ViewGroup) slider(a, R.id.SliderRudder).getParent();
		// The last child of the sliders' parent is clicked as the reset button; after the rudder
		// was slid to 0 it must restore 50 and a stored 0.
		root.getChildAt(root.getChildCount() - 1).performClick();
		assertEquals(50, slider(a, R.id.SliderRudder).pos);
		assertEquals(0f, prefs().getFloat("ExpRudder", 9), 0);
	}

	@Test
	public void zoomShowsStoresAndResetsTheViewAngle() {
		fly();
		Intent i = openFromOptions(1);
		assertEquals(Zoom.class.getName(), i.getComponent().getClassName());
		// The aircraft is placed a million units out along z; with the default settings the angle
		// for that point is 42.5.
		render.aircraft.punto.set(0, 0, 1000000);
		frames(1);
		float before = render.angle;
		assertEquals(42.5f, before, 0.5f);

		ActivityController<Zoom> c = Robolectric.buildActivity(Zoom.class, i).setup();
		int[] ids = {R.id.SliderMinAngle, R.id.SliderMaxAngle, R.id.SliderMinDist, R.id.SliderMaxDist, R.id.SliderExponencial};
		int[] shown = {10, 60, 20, 4000, 40};
		for (int k = 0; k < ids.length; k++)
			assertEquals(shown[k], slider(c.get(), ids[k]).pos);
		// Fraction 0 gives maxDist 500000 and 0.999 gives minAngle 120, both stored on destroy;
		// the untouched factorView is stored as -1.
		slide(c.get(), R.id.SliderMaxDist, 0);
		slide(c.get(), R.id.SliderMinAngle, 0.999f);
		c.pause().stop().destroy();
		assertEquals(500000f, prefs().getFloat("maxDist", 0), 0);
		assertEquals(120f, prefs().getFloat("minAngle", 0), 0);
		assertEquals(-1f, prefs().getFloat("factorView", 0), 0);
		frames(1);
		// With the point at 1e6, beyond the new maxDist of 500000, the next frame's angle equals
		// the new minAngle.
		assertEquals(120f, render.angle, 0);

		prefs().edit().putFloat("factorView", -1.5f).commit();
		Zoom z = Robolectric.buildActivity(Zoom.class, i).setup().get();
		// maxDist is shown in thousands: 500000 shows 500 and 4000000 shows 4000.
		assertEquals(500, slider(z, R.id.SliderMaxDist).pos);
		assertEquals(50, slider(z, R.id.SliderExponencial).pos);
		// Menu item 0 restores the defaults, so the next frame returns to the angle seen before
		// any change.
		Shadows.shadowOf(z).clickMenuItem(0);
		assertEquals(4000000f, prefs().getFloat("maxDist", 0), 0);
		assertEquals(4000, slider(z, R.id.SliderMaxDist).pos);
		frames(1);
		assertEquals(before, render.angle, 0.01f);
	}
}
