package rentefen.android.free;

/**
 * A servo whose position follows its target at a bounded speed, in units per unit of lapso
 * (the physics step: frame ms divided by 900). At 40 a 30 ms frame moves it 1.33 units, so it
 * crosses the 10 units a full rotor's torque needs in about a quarter of a second.
 */
class Servo
{
	public float posicion=0.0f;
	public float velocidad=40.0f;

	public float move(float lapso,float target)
	{
		float max=velocidad*lapso;
		posicion+=Math.max(-max,Math.min(max,target-posicion));
		return posicion;
	}
}
