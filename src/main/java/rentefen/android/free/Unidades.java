/*
 * Choice between metric and imperial units, metric first at ordinal zero.
 */
package rentefen.android.free;

enum Unidades {UnidadesMetricas, UnidadesImperiales} /* Unidades. */
