/*
 * Flies the app and checks that each kind of input reaches the four controls the renderer reports:
 * touch sticks in every mode and layout, hardware keys including rebound ones, accelerometer tilt,
 * and the gear, flaps, idle-up and hold switches. Most tests start at the start menu and tap Fly.
 * They then send touches or keys straight to the view's handlers, advance 30 ms frames and read
 * back the control values or the aircraft's state. The helpers ctl, moved and returned turn those
 * values into AETM letters and centring checks, so an assertion names which controls changed
 * rather than comparing raw numbers.
 */
package rentefen.android.free;

import static org.junit.Assert.*;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/** Flying with the touch sticks, the keys, the tilt of the phone and the switches. */
@RunWith(RobolectricTestRunner.class)
public class ControlsTest extends AppHarness {
	static final int DOWN = MotionEvent.ACTION_DOWN, MOVE = MotionEvent.ACTION_MOVE, UP = MotionEvent.ACTION_UP;

	/** Ailerons, elevator, rudder and throttle as the sticks show them, -1..1. */
	float[] ctl() {
		// The order here fixes the indices that moved and returned use: 0 ailerons, 1 elevator, 2
		// rudder, 3 throttle.
		return new float[] {render.getAlerones(), render.getElevador(), render.getTimon(), render.getMotor()};
	}

	/** The letters (A, E, T, M) of the controls that moved since before. */
	String moved(float[] before) {
		String s = "";
		// A control counts as moved only when it changes by more than 0.3. A stick pushed half its
		// rectw, about 0.5, therefore registers. The letters come out in AETM order, for example
		// "AE" for the right stick in Mode2.
		for (int i = 0; i < 4; i++)
			if (Math.abs(ctl()[i] - before[i]) > 0.3f) s += "AETM".charAt(i);
		return s;
	}

	/** After some frames the released ailerons, elevator and rudder are back in the middle. */
	void returned(String why) {
		// Ten frames of 30 ms give the centring time to act. The throttle, index 3, is left out
		// because it keeps its position when released.
		frames(10);
		for (int i = 0; i < 3; i++)
			assertEquals(why + " " + "AET".charAt(i), 0, ctl()[i], 0.01f);
	}

	/** A touch event with one pointer per (x, y) pair. */
	void fingers(int action, float... xy) {
		// Values are read in pairs, so an odd last value is ignored; the pointer ids are the
		// indices 0 to n-1.
		int n = xy.length / 2;
		PointerProperties[] pp = new PointerProperties[n];
		PointerCoords[] pc = new PointerCoords[n];
		for (int i = 0; i < n; i++) {
			pp[i] = new PointerProperties();
			pp[i].id = i;
			pc[i] = new PointerCoords();
			pc[i].x = xy[2 * i];
			pc[i].y = xy[2 * i + 1];
		}
		long t = SystemClock.uptimeMillis();
		// The arguments after the coordinates set meta and button state to 0, x and y precision to
		// 1, and device, edge flags, source and flags to 0.
		view.onTouchEvent(MotionEvent.obtain(t, t, action, n, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	void key(int code, boolean down) {
		// The view's key handlers are called directly, not through the activity's key dispatch.
		KeyEvent e = new KeyEvent(down ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP, code);
		if (down) view.onKeyDown(code, e);
		else view.onKeyUp(code, e);
	}

	void key(int code, int times) {
		// Only presses are sent, never releases, for keys whose effect is counted per press, such
		// as the throttle steps used below.
		for (int i = 0; i < times; i++) key(code, true);
	}

	float height() {
		// This is the height above the ground under the aircraft. The gear test reads 100000 of
		// these units as 10 m.
		return render.aircraft.punto.y - render.aircraft.alturaSuelo;
	}

	@Test
	public void eachModeGivesEachStickItsControls() {
		// Each row gives a mode name, then the controls that yoke(0) and yoke(1) must move, in
		// AETM order. Mode1 and Mode4 swap each other's pairs, and so do Mode2 and Mode3.
		String[][] table = {{"Mode1", "AM", "ET"}, {"Mode2", "AE", "TM"}, {"Mode3", "TM", "AE"}, {"Mode4", "ET", "AM"}};
		for (String[] m : table) {
			tap("Options");
			tap(m[0]);
			tap("Back");
			fly();
			for (int j = 0; j < 2; j++) {
				Yoke y = render.yoke(j);
				// The finger moves from the stick's centre to half its rectw right and half up, a
				// diagonal that deflects both of that stick's controls.
				float x = y.cix + y.rectw / 2, yy = y.ciy - y.rectw / 2, before[] = ctl();
				touch(DOWN, y.cix, y.ciy);
				touch(MOVE, x, yy);
				assertEquals(m[0] + " stick " + j, m[1 + j], moved(before));
				// The throttle is read after the move, so the later check shows it keeps whatever
				// the stick set while the other three controls recentre.
				float throttle = render.getMotor();
				touch(UP, x, yy);
				returned(m[0] + " stick " + j);
				assertEquals("the throttle stays", throttle, render.getMotor(), 0);
			}
			// This returns to the start menu, where the next row's Options tap finds its button.
			tap("Menu");
		}
	}

	@Test
	public void eachLayoutSplitsOneAndTwoFingers() {
		for (ModeYokes layout : ModeYokes.values()) {
			// The layout is set directly on the view, without going through the Options menu.
			view.setMultitouch(layout);
			fly();
			String name = layout.toString();
			// The null layout has no touch sticks, so for it every expectation is that nothing
			// moves.
			boolean none = layout == ModeYokes.ModeYokesNull;
			Yoke r = render.yoke(0), l = render.yoke(1);
			float d = r.rectw / 2, before[] = ctl();
			// one finger on the right stick (Mode2: ailerons and elevator)
			fingers(DOWN, r.cix, r.ciy);
			fingers(MOVE, r.cix + d, r.ciy - d);
			assertEquals(name, none ? "" : "AE", moved(before));
			fingers(UP, r.cix + d, r.ciy - d);
			returned(name);
			// two fingers, the first on the left stick: each stick takes the finger on its side
			before = ctl();
			// The first finger lands up and left of the left stick and the second down and right
			// of the right stick, so each finger is on one stick's side.
			float[] xy = {l.cix - d, l.ciy - d, r.cix + d, r.ciy + d};
			fingers(DOWN, xy[0], xy[1]);
			// POINTER_DOWN with index 1 in the action's pointer bits is the second finger landing
			// while the first is still held.
			fingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), xy);
			fingers(MOVE, xy);
			assertEquals(name, none ? "" : "AETM", moved(before));
			// In this mode only the right stick carries the ailerons, so -0.5 shows that the right
			// stick took the second finger at its half-rectw offset.
			assertEquals(name, none ? 0 : -0.5f, render.getAlerones(), 0.01f);
			// The fingers are lifted in reverse order, the second finger first and then the first,
			// which is the order a real release sends.
			fingers(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), xy);
			fingers(UP, xy[0], xy[1]);
			returned(name);
			tap("Menu");
		}
	}

	@Test
	public void keysFlyTheAircraft() {
		fly();
		// key_0..key_5: code, control, value while held
		int[][] axes = {{22, 0, -1}, {21, 0, 1}, {19, 1, 1}, {20, 1, -1}, {52, 2, 1}, {54, 2, -1}};
		// Each row is a key code, an index into ctl() and the value expected while the key is
		// held. Codes 19 to 22 are the d-pad's up, down, left and right.
		for (int[] k : axes) {
			key(k[0], true);
			frames(2);
			// Two frames after the press are enough for the control to reach full deflection.
			assertEquals("key " + k[0], k[2], ctl()[k[1]], 0.01f);
			key(k[0], false);
			returned("key " + k[0]);
		}
		key(45, 5);
		key(29, 1);
		assertEquals("Q opens and A closes the throttle", 20, render.aircraft.getMotor(), 0.01f);
		key(35, 1);
		frames(2);
		// The gear key must raise the gear whether or not automatic gear is on; the result is read
		// two frames later.
		assertTrue("G raises the gear, auto gear or not", render.aircraft.gearUpDown);
		tap("Menu");
		tap("Aircraft");
		tap("Glider");
		fly();
		key(34, 1);
		// The flaps move gradually. Forty frames, 1.2 s, let them reach the position one press
		// sets, 0.1 on the glider.
		frames(40);
		assertEquals("F lowers the flaps", 0.1f, render.aircraft.flaps, 0.001f);
		key(46, 1);
		frames(40);
		assertEquals("V raises them", 0, render.aircraft.flaps, 0.001f);
		// the throttle keys stop at idle and full, where the helicopter's curves end
		tap("Menu");
		tap("Aircraft");
		tap("Helicopter");
		fly();
		key(29, 1);
		frames(2);
		assertEquals(0, render.aircraft.getMotor(), 0.01f);
		key(45, 21);
		frames(2);
		assertEquals(100, render.aircraft.getMotor(), 0.01f);
	}

	@Test
	public void reboundKeysWorkAfterARestartAndTheDpadStillFlies() {
		// J, L, I, K for right, left, up and down
		int[][] keys = {{38, 22, 0, -1}, {40, 21, 0, 1}, {37, 19, 1, 1}, {39, 20, 1, -1}};
		// The key_0 to key_3 preferences are written in the same index order as the rows: right,
		// left, up, down.
		android.content.SharedPreferences.Editor ed = activity.getPreferences(0).edit();
		for (int i = 0; i < 4; i++) ed.putInt("key_" + i, keys[i][0]);
		ed.commit();
		fly();
		key(38, true);
		// The running app read its key bindings when it started, so the new binding has no effect
		// until the activity is destroyed and started again.
		assertEquals("not before the restart", 0, render.getAlerones(), 0);
		controller.pause().stop().destroy();
		// startApp builds a new activity and renderer and replaces the fields the helpers use.
		startApp();
		fly();
		for (int[] k : keys)
			for (int i = 0; i < 2; i++) {
				// Both the rebound letter and the original d-pad code must drive the same control
				// to the same value.
				key(k[i], true);
				assertEquals("key " + k[i], k[3], ctl()[k[2]], 0.01f);
				key(k[i], false);
				returned("key " + k[i]);
			}
	}

	@Test
	public void menuKeyAndDpadInMenus() {
		fly();
		key(KeyEvent.KEYCODE_MENU, true);
		assertEquals(LeoRCRender.TypeMainMenu.TypeMainMenuStart, render.typeMainMenu);
		// Three presses down and one up move the focus through the start menu's buttons to
		// Aircraft.
		for (int k : new int[] {20, 20, 20, 19}) key(k, true);
		assertEquals("Aircraft", title(render.switches[render.focusControl]));
		key(KeyEvent.KEYCODE_DPAD_CENTER, true);
		assertEquals(LeoRCRender.TypeMainMenu.TypeMainMenuAircraft, render.typeMainMenu);
	}

	@Test
	public void tiltControlMovesTheCentres() {
		SensorManager sm = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		ShadowSensorManager shadow = Shadows.shadowOf(sm);
		shadow.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		tap("Options");
		tap("Tilt control");
		tap("Back");
		assertTrue(shadow.hasListener(activity));
		fly();
		Sensor s = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// This event reaches the activity only because the Tilt control option registered it as a
		// listener, which is checked above.
		shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(s, new float[] {6, 1, 9}).build());
		frames(10);
		assertEquals(-0.5f, render.getAlerones(), 0.01f);
		assertEquals(-0.5f, render.getElevador(), 0.01f);
		tap("Menu");
		tap("Options");
		tap("Tilt control");
		tap("Back");
		// Turning the option off unregisters the listener; with no tilt input the sticks must then
		// recentre.
		assertFalse(shadow.hasListener(activity));
		fly();
		returned("tilt off");
	}

	@Test
	public void gearGoesUpAfterTakeOffAndDownNearTheGroundUntilSwitched() {
		fly();
		Aircraft a = render.aircraft;
		// Twenty throttle-up presses, then up to 600 frames (18 s) for the automatic gear to come
		// up after take-off.
		key(45, 20);
		for (int n = 0; !a.gearUpDown && n < 600; n++) frames(1);
		assertTrue("up after take-off", a.gearUpDown);
		assertTrue("above 10 m: " + height(), height() > 100000 && height() < 120000);
		key(29, 20);
		// With the throttle closed and the d-pad up key held, the loop waits up to 600 frames for
		// the automatic gear to come back down.
		key(19, true);
		for (int n = 0; a.gearUpDown && n < 600; n++) frames(1);
		assertFalse("down near the ground", a.gearUpDown);
		assertTrue("below 5 m: " + height(), height() < 50000 && a.crash == 0);
		// Tapping the switch after the automatic lowering raises the gear and puts it under manual
		// control, which the switch shows as On.
		tap("Gear");
		frames(2);
		assertTrue("the switch makes it manual", a.gearUpDown && a.crash == 0);
		assertEquals(Switch.SwitchState.On, find("Gear").state);
	}

	@Test
	public void flapsIdleUpHoldAndMenuSwitches() {
		tap("Aircraft");
		tap("Glider");
		fly();
		Switch.SwitchState up = find("Flaps").state;
		tap("Flaps");
		frames(40);
		assertEquals(1, render.aircraft.flaps, 0);
		assertNotEquals(up, find("Flaps").state);
		tap("Flaps");
		frames(40);
		assertEquals(0, render.aircraft.flaps, 0);
		assertEquals(up, find("Flaps").state);
		tap("Menu");
		tap("Aircraft");
		tap("Helicopter");
		fly();
		tap("Idle up");
		assertEquals(1, render.aircraft.selCurve);
		assertEquals(Switch.SwitchState.On, find("Idle up").state);
		tap("Hold");
		assertEquals(1, render.aircraft.engineOff[0]);
		assertEquals(Switch.SwitchState.Off, find("Hold").state);
		tap("Menu");
		assertEquals(LeoRCRender.TypeMainMenu.TypeMainMenuStart, render.typeMainMenu);
	}
}
