/*
 * Reads two dimensions and a flag as longs; readbits, called afterwards on the same stream, reads
 * sizex*sizey bytes only when that flag is nonzero.
 */
package rentefen.android.free;

import java.io.IOException;

class MidMapping {
	byte bits[];
	long sizex,sizey;
	int pbits;
	
	MidMapping(SimpleInputStream dis) throws IOException
	{
		sizex = dis.readLong();
		sizey = dis.readLong();
		pbits = (int) dis.readLong();
	}
	
	public void readbits(SimpleInputStream dis) throws IOException {
		if (pbits!=0)
		{
			bits = new byte[(int) (sizex*sizey)];
			dis.readBuffer(bits);
		}	
	}
}
