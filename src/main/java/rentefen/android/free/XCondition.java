/*
 * Reads one condition as an int code, a float value and an int family; the field reads must stay
 * in this order to match the stream.
 */
package rentefen.android.free;

import java.io.IOException;

class XCondition 
{
	public int condicion;                                 //Condicion
	public float valor;                                   //Valor
	public int familia;                                   //Familia de la condición
	
	XCondition(SimpleInputStream dis) throws IOException
	{
		condicion = dis.readInt();
		valor = dis.readFloat();
		familia = dis.readInt();
	}

}
