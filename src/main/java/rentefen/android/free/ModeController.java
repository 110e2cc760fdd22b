package rentefen.android.free;

//
//	Modos de mando Control
//

enum ModeController
{
	/**
	 * Declaration order fixes ordinals; reordering changes any value taken from ordinal().
	 */
	Mode1,	// Modo 1
	Mode2,	// Modo 2
	Mode3,	// Left Direction + Stick Trim
	Mode4,	// Rigth direction+Stick Trim
}
