/*
 * Holds an RGBA colour as four 16.16 fixed-point ints, built either from floats or from four
 * floats read from a stream.
 */
package rentefen.android.free;

import java.io.IOException;

class Color3D 
{
	public int[] values=new int[4];
	Color3D(float r,float g,float b,float a)
	{
		values[0]=asInt(r);
		values[1]=asInt(g);
		values[2]=asInt(b);
		values[3]=asInt(a);
	}
	Color3D(SimpleInputStream is) throws IOException
	{
		values[0]=asInt(is.readFloat());
		values[1]=asInt(is.readFloat());
		values[2]=asInt(is.readFloat());
		values[3]=asInt(is.readFloat());	}
	private static int asInt(float f)
	{
		// 1.0 becomes 65536 and 0.5 becomes 32768; the cast truncates toward zero.
		return (int)(0x10000*f);
	}
	public void mul(float f)
	{
		// Only the three colour channels are scaled; alpha in values[3] is left as it is.
		for (int i=0;i<3;i++)
		{
			values[i]=(int)(values[i]*f);
		}
	}

	
}
