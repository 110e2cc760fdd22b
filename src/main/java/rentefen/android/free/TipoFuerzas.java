/*
 * Enumerates the force kinds, with FuerzaNull first at ordinal zero.
 */
package rentefen.android.free;

enum TipoFuerzas {FuerzaNull, FuerzaSail, FuerzaKeel, FuerzaRudder, FuerzaWeight, FuerzaDrag, FuerzaFloat, 
	FuerzaEngine, FuerzaLigaduraSuelo, FuerzaRozamiento}
