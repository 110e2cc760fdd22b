package rentefen.android.free;

/**
 * One smoke emitter of an aircraft: where (aircraft axes, w 0), how fast and how it fades.
 */
class Smoke
{
	public int frequency;
	public int randFrequency;
	public float transparency;
	public float[] point;
	public float[] speedMax;
	public float[] speedMin;
	public float factorRand;
	public float factorSizeMin;
	public float factorSizeMax;
	public float factorAtenuacion;
}
