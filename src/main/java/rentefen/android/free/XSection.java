/*
 * Reads a section: its number, a control index mapped onto SectionNumber, an int alpha range, and
 * a fixed-length name of 16.
 */
package rentefen.android.free;

import java.io.IOException;

class XSection 
{
	public int numSection;

	public String name;
	
	public SectionNumber control;
	public int minAlpha,maxAlpha;
	
	XSection(SimpleInputStream dis) throws IOException
	{
		numSection = dis.readInt();
		
		int ncontrol = dis.readInt();
		
		// An index outside the enum leaves control null instead of throwing.
		if (ncontrol>=0 && ncontrol<SectionNumber.values().length)
			control = SectionNumber.values()[ncontrol];

		minAlpha = dis.readInt();
		maxAlpha = dis.readInt();
		
		name = dis.readStringFix(16);
	}
}
