package rentefen.android.free;

/**
 * A servo whose position follows its target at a bounded speed (units per ms of lapso).
 */
class Servo
{
	public float posicion=0.0f;
	public float velocidad=0.01f;

	public float move(float lapso,float target)
	{
		float max=velocidad*lapso;
		posicion+=Math.max(-max,Math.min(max,target-posicion));
		return posicion;
	}
}
