package rentefen.android.free;

//
//	Modos de mando Yokes
//

enum ModeYokes
{
	/**
	 * Declaration order fixes ordinals, so new modes belong at the end. Inserting one shifts every
	 * value taken from ordinal().
	 */
	ModeYokesNoMultitouch1,		// Modo Yokes no multitouch (Throttle Absolute,Elevator relative to center)
	ModeYokesNoMultitouch2,		// Modo Yokes no multitouch (Throttle relative to center,Elevator Absolute)
	ModeYokesPartialMultitouch,	// Modo Yokes multitouch (Throttle no,Elevator relative to center)
	ModeYokesPartialMultitouchBig,	// Modo Yokes multitouch (Throttle no,Elevator relative to center)
	ModeYokesFullMultitouch,	// Modo Yokes multitouch (Throttle Absolute,Elevator relative to center)
	ModeYokesBigFullMultitouch,	// Modo Yokes multitouch (Throttle Absolute,Elevator relative to center)
	ModeYokesNull,				// None
}
