package rentefen.android.free;

/**
 * The control that moves an XSection, taken by ordinal from the stream.
 */
enum SectionNumber {SectionFlaps, SectionPropeller, SectionAilerons, SectionInvAilerons,
	SectionElevators, SectionRudder, SectionUCarrier, SectionRotor, SectionFlaperons, SectionInvFlaperons}
