package rentefen.android.free;

/**
 * Fuel burn of one engine, from its XPotencia flow (per second, interpolated by altura where the
 * curve has points).
 */
class RendimientoMotor
{
	XPotencia potencia;

	RendimientoMotor(XPotencia _potencia)
	{
		potencia=_potencia;
	}

	public float flow(float altura)
	{
		if (potencia==null)
			return 0.0f;
		int n=Math.min(potencia.nPoints,XPotencia.MaxSust);
		if (n<=1 || altura<=potencia.altura[0])
			return potencia.flow[0];
		for (int i=1;i<n;i++)
			if (altura<=potencia.altura[i])
				return potencia.flow[i-1]+(altura-potencia.altura[i-1])*(potencia.flow[i]-potencia.flow[i-1])/(potencia.altura[i]-potencia.altura[i-1]);
		return potencia.flow[n-1];
	}

	/**
	 * Burns fuel for lapso ms; false once the tank is empty. Without a fuel model (fuelFull 0)
	 * nothing is burnt.
	 */
	public boolean computeFuel(Aircraft aircraft,float lapso)
	{
		if (aircraft.fuelFull<=0.0f)
			return true;
		aircraft.fuel=Math.max(aircraft.fuel-flow(aircraft.altura())*lapso/1000.0f,0.0f);
		return aircraft.fuel>0.0f;
	}
}
