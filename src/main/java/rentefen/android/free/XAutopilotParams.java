/*
 * Reads autopilot limits in fixed stream order: flag, max angle, per-phase elevator maxima then
 * minima, aileron and vertical-speed limits, engine up and down values, and a script count.
 */
package rentefen.android.free;

import java.io.IOException;

class XAutopilotParams 
{
	public static final int FaseVueloEnd = 3;
	public float

	maxAngle,
	maxAlerones,
	maxVs,
	engineUp,
	engineDown;
	
	public float[] maxElevador = new float[FaseVueloEnd];
	public float[] minElevador = new float[FaseVueloEnd];
	public boolean flag;
	public short nScript;
	XAutopilotParams(SimpleInputStream dis) throws IOException
	{
		flag = dis.readBOOL();
		maxAngle = dis.readFloat();
		
		for(int i=0;i<FaseVueloEnd;i++) maxElevador[i] = dis.readFloat();
		for(int i=0;i<FaseVueloEnd;i++) minElevador[i] = dis.readFloat();

		maxAlerones = dis.readFloat();
		maxVs = dis.readFloat();
		engineUp = dis.readFloat();
		engineDown = dis.readFloat();

		nScript = dis.readShort();
		// The trailing int and short are read and discarded so the stream is positioned at the
		// next record.
		dis.readInt();
		dis.readShort();
	}
}
