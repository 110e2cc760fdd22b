/*
 * Looks up lift and drag for an angle by linear interpolation over the angle table of an XSust,
 * and passes scaling requests on to it.
 */
package rentefen.android.free;

class CurvaSustentacion 
{

	XSust sust;
	float lastAlpha=0;
	float sustentacion(float n)
	{
		// The result is 0 for angles outside -10..10, below the first table angle, or at or beyond
		// the last one. The table angles must ascend for the search to find the right segment.
		if (n<-10 || n>10) return 0;
		if (n<sust.angulos[0]) return 0;
		for (int i=1;i<sust.nPoints;i++)
		{
			if (n<sust.angulos[i])
			{
				
				// Angles 0 and 2 with lift 0 and 1 give 0.5 at n=1.
				return (sust.sust[i]-sust.sust[i-1])*(n-sust.angulos[i-1])/(sust.angulos[i]-sust.angulos[i-1])+sust.sust[i-1];
			}
		}
		return 0;
	}
	float resistencia(float n)
	{
		if (n<-10 || n>10) return 0;
		if (n<sust.angulos[0]) return 0;
		for (int i=1;i<sust.nPoints;i++)
		{
			if (n<sust.angulos[i])
			{
				
				// Same interpolation as sustentacion, but over the resistencia column.
				return (sust.resistencia[i]-sust.resistencia[i-1])*(n-sust.angulos[i-1])/(sust.angulos[i]-sust.angulos[i-1])+sust.resistencia[i-1];
			}
		}
		return 0;
	}
	CurvaSustentacion(XSust s)
	{
		sust=s;
	}
	public void mul(float k)
	{
		// Both scaling calls do nothing when no XSust is attached.
		if (sust!=null)
			sust.mul(k);
	}
	public void mulAlpha(float k)
	{
		if (sust!=null)
			sust.mulAlpha(k);
	}
}
