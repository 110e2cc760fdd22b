package rentefen.android.free;

import java.io.IOException;

class XServo
{
	public float maxAcc;
	public float maxSpeed;
	public float rangoMin;
	public float rangoMax;
	/**
	 * Four floats, read in field order.
	 */
	XServo(SimpleInputStream dis) throws IOException
	{
		maxAcc = dis.readFloat();
		maxSpeed = dis.readFloat();
		rangoMin = dis.readFloat();
		rangoMax = dis.readFloat();
	}

}
