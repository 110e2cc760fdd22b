/*
 * Loads the built-in aircraft from res/raw and steps their physics at 30 ms per step from fixed
 * starting states, then asserts on height, heading and attitude. The attitude is read from the
 * columns of the aircraft's inverse matrix. Each test loads a fresh aircraft so that no state
 * carries over, except for the static complexEngine flag.
 */
package rentefen.android.free;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The built-in aircraft of res/raw load as the renderer loads them and fly in Aircraft's
 * physics over a flat field (alturaSuelo 0), stepped at 30 ms with the controls re-sent every
 * step.
 */
@RunWith(RobolectricTestRunner.class)
public class AircraftPhysicsTest {
	private Context ctx;

	@Before
	public void setUp() {
		ctx = Robolectric.buildActivity(RentefenActivity.class).setup().get();
	}

	/** Loads "@air;lms;texture;..." from its raw resources, with its mesh and contact points. */
	private Aircraft load(String id) throws Exception {
		// The leading character is dropped, and the first three fields are parsed as resource ids
		// for the aircraft data, the mesh and the texture.
		String[] f = id.substring(1).split(";");
		Aircraft a = new Aircraft(ctx, ctx.getResources().openRawResource(Integer.parseInt(f[0])));
		a.setMesh(new Mesh3D(new SimpleInputStream(ctx.getResources().openRawResource(Integer.parseInt(f[1]))),
				ctx, Integer.parseInt(f[2])), id);
		a.id = id;
		// reset runs after setMesh and the id, so the starting state is computed with the mesh in
		// place.
		a.reset();
		return a;
	}

	/** Throttle 0..100; elevator and ailerons -1..1 of their travel (elevator -1 is up). */
	private static void fly(Aircraft a, int steps, float throttle, float elevator, float ailerons) {
		for (int i = 0; i < steps; i++) {
			// The ground height and every control are set again on each step, so the values are
			// held throughout the run.
			a.alturaSuelo = 0;
			a.setMotor(throttle);
			// The elevator is scaled about neutro and the ailerons about 0; for example, -1 gives
			// neutro minus maxElevador, which is full up.
			a.setElevador(elevator * a.maxElevador + a.neutro);
			a.setAlerones(ailerons * a.maxAlerones);
			a.calculaPosicion(30);
		}
	}

	/** Where the nose points (body -z), in world axes. */
	private static FloatPoint nose(Aircraft a) {
		// Column 2 of inverse is the body z axis in world axes; it is negated because the nose
		// lies along -z, so (0,0,1) there gives a nose of (0,0,-1).
		return new FloatPoint(-a.inverse[8], -a.inverse[9], -a.inverse[10]);
	}

	private static FloatPoint up(Aircraft a) {
		return new FloatPoint(a.inverse[4], a.inverse[5], a.inverse[6]);
	}

	/** Holds the rudder (1 right, -1 left) for 20 steps in a hover; how far the nose turned right. */
	private static float yawRight(Aircraft a, float rudder) {
		// right is fixed before the turn, so the final dot product measures how far the new nose
		// points along the old right.
		FloatPoint right = new FloatPoint().mulVec(nose(a), up(a));
		for (int i = 0; i < 20; i++) {
			a.setTimon(rudder * a.maxTimon);
			fly(a, 1, 100, 0, 0);
		}
		return nose(a).mulDot(right);
	}

	private static float height(Aircraft a) {
		return a.punto.y - a.alturaSuelo;
	}

	@Test
	public void planesRollLiftOffClimbAndBank() throws Exception {
		for (String id : new String[] {StockResources.idTrainer(), StockResources.idSu31()}) {
			Aircraft a = load(id);
			FloatPoint start = new FloatPoint(a.punto);
			FloatPoint heading = nose(a);
			// 60 idle steps, 1.8 s, let the aircraft settle before its resting height is checked.
			fly(a, 60, 0, 0, 0);
			assertTrue(id + " rests on its wheels", Math.abs(height(a) - 2100) < 300 && a.crash == 0);
			fly(a, 60, 100, 0, 0);
			FloatPoint d = new FloatPoint().diff(a.punto, start);
			// The forward travel is measured along the starting heading, and a height under 3000
			// shows the aircraft is still rolling rather than airborne.
			assertTrue(id + " rolls forward on the ground", d.mulDot(heading) > 10000 && height(a) < 3000);
			int n = 0;
			// Climbs step by step to 10000 above the ground; reaching step 300, 9 s, counts as
			// failing to lift off.
			while (height(a) < 10000 && n++ < 300)
				fly(a, 1, 100, 0, 0);
			assertTrue(id + " lifts off at full throttle", n < 300 && a.crash == 0);
			float h = height(a);
			fly(a, 60, 100, -1, 0);
			assertTrue(id + " climbs with up elevator", height(a) > h + 20000 && nose(a).y > 0.2f);
			FloatPoint right = new FloatPoint().mulVec(nose(a), up(a));
			// Aileron -1 is the right aileron here; a bank shows as the up vector gaining a
			// positive component along the old right.
			fly(a, 20, 60, 0, -1);
			assertTrue(id + " banks right with right aileron", up(a).mulDot(right) > 0.3f);
		}
		assertTrue(load(StockResources.idTrainer()).hasGear());
	}

	@Test
	public void propellerEffectsRollThePlanesOnlyWhenOn() throws Exception {
		for (String id : new String[] {StockResources.idTrainer(), StockResources.idSu31()})
			for (boolean on : new boolean[] {false, true}) {
				Aircraft.complexEngine = on;
				Aircraft a = load(id);
				FloatPoint right = new FloatPoint().mulVec(nose(a), up(a));
				fly(a, 60, 0, 0, 0);
				fly(a, 200, 100, 0, 0);
				float bank = up(a).mulDot(right);
				// Only with complexEngine set must 200 steps at full throttle roll the plane left
				// of -0.05; without it the bank must stay within 0.005 of level.
				assertTrue(id + " on " + on + " banks " + bank, on ? bank < -0.05f : Math.abs(bank) < 0.005f);
			}
	}

	@Test
	public void pulledUpHardInTheAirThePlaneStalls() throws Exception {
		Aircraft a = load(StockResources.idTrainer());
		a.punto.y = 300000;
		// Starting high and already at speed 300 along the nose lets full up elevator raise the
		// angle until stall is set.
		a.velocidad.mul(nose(a), 300);
		int n = 0;
		while (!a.stall && n++ < 200)
			fly(a, 1, 0, -1, 0);
		assertTrue("stalls after " + n + " steps", n < 200);
	}

	@Test
	public void vectoredThrustPitchesOnTheElevatorAtRestOnlyWithFlapsDown() throws Exception {
		for (float vector : new float[] {0, 1.5f})
			for (float elevator : new float[] {-1, 1}) {
				Aircraft a = load(StockResources.idTrainer());
				a.punto.y = 300000;
				a.vectorMax[0] = vector;
				a.iniFlaps = a.desFlaps = 1;
				fly(a, 10, 0, elevator, 0);
				float pitch = nose(a).y;
				// With no vectoring the nose must stay level within 0.001; with 1.5 it must pitch
				// against the elevator sign, so elevator -1 needs a nose y above 0.005 and
				// elevator 1 needs one below -0.005.
				assertTrue(vector + " " + elevator + ": " + pitch, vector == 0 ? Math.abs(pitch) < 0.001f : pitch * -elevator > 0.005f);
			}
	}

	@Test
	public void chopperLiftsOffOnItsRotor() throws Exception {
		Aircraft a = load(StockResources.idChopper());
		fly(a, 60, 0, 0, 0);
		// The skids hold the chopper about 2200 above the ground, and at zero throttle the rotor
		// has not started turning.
		assertTrue("rests on its skids", a.isHelo() && Math.abs(height(a) - 2200) < 300 && a.rotorRev == 0);
		fly(a, 150, 100, 0, 0);
		assertTrue("lifts off upright", height(a) > 30000 && a.velocidad.y > 0 && up(a).y > 0.95f && a.crash == 0);
		FloatPoint heading = nose(a);
		fly(a, 30, 100, 0, 0);
		// 30 more steps at full throttle with neutral rudder must leave the nose within about 8
		// degrees of its heading, since a dot product above 0.99 allows that much.
		assertTrue("the gyro holds the heading against the rotor torque", nose(a).mulDot(heading) > 0.99f);
		assertTrue("yaws right and left with the rudder", yawRight(a, 1) > 0.25f && yawRight(a, -1) < -0.25f);
	}

	@Test
	public void gliderGlidesDown() throws Exception {
		Aircraft a = load(StockResources.idGlider());
		assertTrue(a.numMotores == 0 && a.hasFlaps());
		a.punto.y = 300000;
		FloatPoint heading = nose(a);
		a.velocidad.mul(heading, 300);
		FloatPoint start = new FloatPoint(a.punto);
		fly(a, 300, 0, 0, 0);
		FloatPoint d = new FloatPoint().diff(a.punto, start);
		// The glide ratio must exceed 8: a height loss of 25000 requires more than 200000 forward
		// along the starting heading.
		assertTrue("loses height while moving forward", d.y < -20000 && d.mulDot(heading) > -8 * d.y);
	}
}
