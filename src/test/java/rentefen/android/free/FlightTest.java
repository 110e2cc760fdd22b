/*
 * Checks flight end to end by reading what the renderer draws and where the aircraft is. It covers
 * ground contact on flat and hilly scenery, smoke height, crash debris and the restart, the HUD
 * text in both unit systems, recording and replaying a flight, and the looping demo flight. A GL
 * watcher set up before each test collects text lines from the font coordinates and the set of
 * bound textures; hud and showsRecording clear these, draw one frame and read them. Heights are
 * scaled by 0.0001 to give metres, so 10000 units are one metre.
 */
package rentefen.android.free;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import java.io.DataInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Flying: ground contact, crashes, the HUD, recording and replaying flights and the demo flight. */
@RunWith(RobolectricTestRunner.class)
public class FlightTest extends AppHarness {
	/**
	 * The GL watcher fills this with decoded glyphs and starts a new line at each blending change.
	 */
	final StringBuilder text = new StringBuilder();
	final Set<Integer> bound = new HashSet<Integer>();

	/** Reads back what the renderer draws: the font cells it picks and the textures it binds. */
	@Before
	public void watchDrawing() {
		watchGL((name, a) -> {
			if (name.equals("glBlendFunc")) text.append('\n');
			// glBindTexture takes the target first, so the texture name is its second argument.
			if (name.equals("glBindTexture")) bound.add((Integer) a[1]);
			// The glyph comes from the shared coordinate buffer: cells are 4096 apart in a
			// 16-column grid, and u is offset by 256. For example, u 256 and v 4096 give character
			// 16.
			if (name.equals("glTexCoordPointer") && a[3] == Box.charCoords)
				text.append((char) (Box.charCoords.get(1) / 4096 * 16 + (Box.charCoords.get(0) - 256) / 4096));
		});
	}

	/** The four HUD lines drawn in the next frame. */
	String[] hud() {
		text.setLength(0);
		frames(1);
		// Splitting on one or more newlines drops the empty lines left by consecutive blend calls.
		// The HUD's four lines are taken as the last four drawn.
		String[] s = text.toString().trim().split("\n+");
		return new String[] { s[s.length - 4], s[s.length - 3], s[s.length - 2], s[s.length - 1] };
	}

	boolean showsRecording() {
		bound.clear();
		frames(1);
		// The recording texture is found by the GL name it was given when loaded.
		return bound.contains(Object3D.textures.get(StockResources.texRecording));
	}

	void throttleUp() {
		Yoke t = render.yoke(1);
		touch(MotionEvent.ACTION_DOWN, t.cix, t.ciy);
		// A full rectw upward from yoke(1)'s centre, with the finger held, keeps the throttle high
		// for the flight.
		touch(MotionEvent.ACTION_MOVE, t.cix, t.ciy - t.rectw);
	}

	/** Scrolls the open menu with a finger moved from y0 to y1. */
	void drag(int y0, int y1) {
		touch(MotionEvent.ACTION_DOWN, 400, y0);
		touch(MotionEvent.ACTION_MOVE, 400, y1);
		touch(MotionEvent.ACTION_UP, 400, y1);
	}

	float[] where() {
		return new float[] { render.aircraft.punto.x, render.aircraft.punto.y, render.aircraft.punto.z };
	}

	@Test
	public void aircraftRestsOnTheGroundUnderItOnTheFieldAndOnTheHill() {
		fly();
		// A hundred frames (3 s) let the aircraft settle. A clearance between 1000 and 5000 is 0.1
		// to 0.5 m above the ground.
		frames(100);
		Aircraft a = render.aircraft;
		float clearance = a.punto.y - a.alturaSuelo;
		assertTrue("on its wheels: " + clearance, clearance > 1000 && clearance < 5000 && a.celeridad < 5 && a.crash == 0);

		tap("Menu");
		tap("Scenery");
		tap("Viso");
		fly();
		frames(30);
		// set down just above the plateau behind the ridge, 100 height steps up
		a.punto.z = -2500000;
		// The plateau's ground is 307200 up, 100 steps of 3072. The aircraft is dropped about 3000
		// above its resting clearance there.
		a.punto.y += 307200 + 3000;
		frames(100);
		assertEquals(307200, a.alturaSuelo, 0);
		// It must settle to the same clearance it had on the field, within 200.
		assertEquals(clearance, a.punto.y - a.alturaSuelo, 200);
		assertEquals(0, a.crash);

		// on the flat field 40 cells west, beside the ridge's mirror image, it stands level and still
		a.punto.set(-1000000, clearance, -20000);
		// The flat field is checked by a level ground normal and by x and z drifting less than 100
		// over 100 frames.
		frames(100);
		assertEquals(1, a.normalSuelo.y, 1e-4f);
		assertArrayEquals(new float[] { -1000000, -20000 }, new float[] { a.punto.x, a.punto.z }, 100);
		assertEquals(0, a.crash);
		// on the ridge's slope down to the field (+z) the ground leans that way
		a.punto.set(20000, 400000, -1044480);
		// One frame after being set over the slope is enough for the ground normal to be sampled
		// there.
		frames(1);
		assertTrue("normal " + a.normalSuelo.z, a.normalSuelo.z > 0.3f);
	}

	@Test
	public void smokeLeavesTheAircraftWhereItFliesAboveHighGround() {
		tap("Scenery");
		tap("Viso");
		fly();
		Aircraft a = render.aircraft;
		// above the plateau behind the ridge, 307200 high
		a.punto.z = -2500000;
		// The aircraft is 10 m above the plateau. After 20 frames the newest smoke puff, in units
		// scaled by 0.0001, must be at the aircraft's height within one unit.
		a.punto.y = 307200 + 100000;
		frames(20);
		Voluta v = render.volutas.get(render.volutas.size() - 1);
		assertEquals(a.punto.y * 0.0001f, v.y, 1);
		assertEquals(30.72f, a.alturaSuelo * 0.0001f, 0.01f);
	}

	@Test
	public void hardImpactBreaksTheAircraftAndItStartsAgainAfterThreeSeconds() {
		fly();
		frames(30);
		Aircraft a = render.aircraft;
		// From 3 m up with a fast downward velocity, the loop allows up to 20 frames for the
		// impact to register.
		a.punto.y = 30000;
		a.velocidad.y = -400;
		int n = 0;
		while (a.crash == 0 && n++ < 20)
			frames(1);
		assertTrue(a.crash != 0);
		List<ParticleSystem.Particle> debris = a.particles.particles;
		// There must be one debris particle for each submesh of the aircraft's mesh.
		assertEquals(a.mesh.meshes.length, debris.size());
		float[] top = new float[debris.size()];
		for (n = 0; n < 90; n++) {
			frames(1);
			// Each piece's highest y over 90 frames is kept, to show that it rose before falling.
			for (int i = 0; i < top.length; i++)
				top[i] = Math.max(top[i], debris.get(i).punto.y);
		}
		float spread = 0;
		for (ParticleSystem.Particle p : debris) {
			// This is the x plus z distance from the wreck; the farthest piece must be more than 2
			// m away.
			spread = Math.max(spread, Math.abs(p.punto.x - a.punto.x) + Math.abs(p.punto.z - a.punto.z));
			// each piece flew up and is coming down or lies on the ground
			assertTrue(top[debris.indexOf(p)] > 10000 && p.punto.y < top[debris.indexOf(p)] && p.punto.y >= a.alturaSuelo);
		}
		assertTrue("apart by " + spread, spread > 20000);
		// n goes on counting from 90, so the crash state must end about 101 frames (3 s at 30 ms)
		// after the crash, within one frame.
		for (; a.crash != 0 && n < 200; n++)
			frames(1);
		assertEquals(101, n, 1);
		// The restart puts the aircraft back at a fixed start point and releases the debris.
		assertArrayEquals(new float[] { 20000, 4000, -20000 }, where(), 0);
		assertEquals(null, a.particles);
	}

	@Test
	public void hudShowsSpeedHeightDistanceAndFlightTimeInMetricAndImperialUnits() {
		fly();
		throttleUp();
		String[] start = hud();
		// 250 frames of 30 ms are 7.5 s, which the flight clock shows as 0:07, so seconds are
		// truncated.
		frames(250);
		String[] later = hud();
		Aircraft a = render.aircraft;
		// The drawn text must equal the formatting helpers' output for the current speed, the
		// height above ground and the distance from the origin.
		assertArrayEquals(new String[] { StockResources.stringSpeed(activity, a.celeridad),
				StockResources.stringHeight(activity, a.punto.y - a.alturaSuelo),
				StockResources.stringDistance(activity, a.punto.abs()), "0:07" }, later);
		assertTrue(later[0].matches("[1-9]\\d* km/h") && later[1].matches("\\d+\\.\\d m") && later[2].matches("\\d+\\.\\d m"));
		for (int i = 0; i < 4; i++)
			assertFalse(later[i], later[i].equals(start[i]));

		tap("Menu");
		tap("Options");
		// Imperiales starts below the screen, so the list is dragged up to reach it and then down
		// again to reach Back.
		drag(400, 100);
		tap("Imperiales");
		drag(100, 400);
		tap("Back");
		fly();
		throttleUp();
		frames(250);
		String[] imperial = hud();
		assertTrue(imperial[0].matches("[1-9]\\d* mph") && imperial[1].matches("\\d+\\.\\d ft")
				&& imperial[2].matches("\\d+\\.\\d yd") && imperial[3].equals("0:07"));
	}

	@Test
	public void recordedFlightIsListedAndReplaysAlongTheSamePathThenTheMenuReturns() {
		// Emptying the folder first makes the new recording the only file listed.
		File dir = new File(StockResources.addonFolder() + "fly/");
		for (File f : dir.listFiles())
			f.delete();
		tap("Flights");
		tap("Record");
		assertTrue(showsRecording());
		throttleUp();
		List<float[]> path = new ArrayList<float[]>();
		for (int i = 0; i < 150; i++) {
			frames(1);
			path.add(where());
		}
		tap("Menu");
		assertFalse(showsRecording());
		File[] files = dir.listFiles();
		assertEquals(1, files.length);
		// A 43-byte header and 152 records of 104 bytes. 104 is also the record size the demo
		// reader below steps through: three floats plus 92 bytes.
		assertEquals(43 + 152 * 104, files[0].length());

		tap("Flights");
		// The recorded flight is listed under its file name.
		tap(files[0].getName());
		frames(1);
		assertTrue(Object3D.numtextures > 0); // the replay keeps the textures it draws with
		for (float[] p : path) {
			frames(1);
			// The replay must reproduce every recorded position exactly, frame for frame.
			assertArrayEquals(p, where(), 0);
		}
		// The recorded aircraft moved more than 1 m towards -x, so the path really changed and
		// matching it means something.
		assertTrue(path.get(0)[0] - path.get(149)[0] > 10000);
		frames(1);
		assertEquals(LeoRCRender.TypeMainMenu.TypeMainMenuStart, render.typeMainMenu);
	}

	@Test
	public void startMenuPlaysTheDemoFlightOverAndOver() throws Exception {
		// The reader skips an 8-byte header and three strings, each prefixed by a short length. It
		// then reads each record's position and skips the rest of the record.
		DataInputStream in = new DataInputStream(activity.getResources().openRawResource(R.raw.demo));
		in.skipBytes(8);
		for (int i = 0; i < 3; i++)
			in.skipBytes(in.readShort());
		List<float[]> demo = new ArrayList<float[]>();
		while (in.available() > 0) {
			demo.add(new float[] { in.readFloat(), in.readFloat(), in.readFloat() });
			in.skipBytes(92);
		}
		int n = demo.size();
		// At 30 ms a frame, the demo must last between 20 and 60 s.
		assertTrue(n + " frames", n * 30 >= 20000 && n * 30 <= 60000);
		// the harness drew two frames
		assertArrayEquals(demo.get(1), where(), 0);
		// Frame k shows record k-1, so after the harness's two frames the aircraft is at record 1,
		// and n-2 more frames reach the last record.
		frames(n - 2);
		assertArrayEquals(demo.get(n - 1), where(), 0);
		// One frame passes after the last record before the loop starts again at record 0.
		frames(2);
		assertArrayEquals(demo.get(0), where(), 0);
		frames(1);
		assertArrayEquals(demo.get(1), where(), 0);
		assertEquals(LeoRCRender.TypeMainMenu.TypeMainMenuStart, render.typeMainMenu);
	}
}
