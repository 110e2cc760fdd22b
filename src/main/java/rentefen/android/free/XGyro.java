/*
 * Reads a gyro record: an int headLock then a float gain.
 */
package rentefen.android.free;

import java.io.IOException;

class XGyro
{
	public int headLock;
	public float gain;
	
	XGyro(SimpleInputStream dis) throws IOException
	{
		headLock = dis.readInt();
		gain = dis.readFloat();
	}
}
