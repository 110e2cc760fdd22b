/*
 * Enumerates the section kinds, with TypeNull first at ordinal zero.
 */
package rentefen.android.free;

enum TypeSection {TypeNull, TypeLink, TypeRetractable, TypeAileron, TypeFlap,            
	TypePropeller, TypeWheel, TypeRotor, TypeTailRotor}
