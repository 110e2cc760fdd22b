/*
 * Maps a control input through a trim offset and an exponential curve whose strength is set from
 * the given exponential.
 */
package rentefen.android.free;

class Filter 
{
	final static float DefaultExponential=0.5F;	
	float trim;
	float exponencial;
	Filter(float t,float e)
	{
		trim=t*DefaultExponential;
		exponencial=4*(DefaultExponential+e);
	}
	public float value(float f)
	{
		// This linear case is reached only when e is -0.5.
		if (exponencial==0) return trim+f;
		f+=trim;
		// The curve is odd and passes through 0 and ±1. The default e=0 gives k=2, so 0.5 maps to
		// (e-1)/(e²-1), about 0.27, and -0.5 to about -0.27.
		if (f>0) return (float)((Math.exp(exponencial*f)-1)/(Math.exp(exponencial)-1));
		return (float)((1-Math.exp(exponencial*(-f)))/(Math.exp(exponencial)-1));		
	}
}
