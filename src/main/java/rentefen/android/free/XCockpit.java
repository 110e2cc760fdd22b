/*
 * Reads a cockpit record in exact stream order: a mode, three short triples (x,y,z; vx,vy,vz;
 * tx,ty,tz), then pitchMin and pitchMax as floats.
 */
package rentefen.android.free;

import java.io.IOException;

class XCockpit
{
	public short mode;
	public short x,y,z;
	public short vx,vy,vz;
	public short tx,ty,tz;
	public float pitchMin,pitchMax;
	
	XCockpit(SimpleInputStream dis) throws IOException
	{
		mode = dis.readShort();
		x = dis.readShort();
		y = dis.readShort();
		z = dis.readShort();
		vx = dis.readShort();
		vy = dis.readShort();
		vz = dis.readShort();
		tx = dis.readShort();
		ty = dis.readShort();
		tz = dis.readShort();
		pitchMin = dis.readFloat();
		pitchMax = dis.readFloat();
	}
}
