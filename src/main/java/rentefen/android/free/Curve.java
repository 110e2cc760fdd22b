/*
 * Piecewise-linear response curve on -1..1 with up to five breakpoints. It is either the default
 * identity line or read from a stream as a count followed by five inputs and five outputs.
 */
package rentefen.android.free;

import java.io.IOException;

class Curve
{
	public final int MaxValue=5;
	public float[] in=new float[MaxValue];
	public float[] out=new float[MaxValue];
	public int nvalues;
	public void _default()
	{
		nvalues=2;
		in[0]=-1;
		out[0]=-1;
		in[1]=1;
		out[1]=1;
	}
	public float GetVal(float x)
	{
		// Input is clamped to -1..1 and the first segment whose ends bracket x is used; on the
		// default curve x=0.5 gives 0.5. The result is 0 when no segment brackets x.
		x=Math.max(Math.min(x, 1), -1);
		for (int i=0;i<MaxValue-1;i++)
		{
			if (in[i]<=x && in[i+1]>=x)
			{
				return out[i]+(x-in[i])*(out[i+1]-out[i])/(in[i+1]-in[i]);
			}
		}
		return 0;
	}
	Curve()
	{
		_default();
	}
	Curve(SimpleInputStream is) throws IOException
	{
		// The stream always carries five in and five out values, whatever nvalues says.
		nvalues=is.readInt();
		for (int i=0;i<MaxValue;i++)
			in[i]=is.readFloat();			
		for (int i=0;i<MaxValue;i++)
			out[i]=is.readFloat();			
	}
}
