/*
 * Three integer coordinates, either zero or read in x, y, z order from a stream.
 */
package rentefen.android.free;

import java.io.IOException;

class LongPoint {
	int x,y,z;
	LongPoint()
	{
		x=0;
		y=0;
		z=0;
	}
	LongPoint(SimpleInputStream dis) throws IOException
	{
		x=dis.readLong();
		y=dis.readLong();
		z=dis.readLong();
	}
}
