/*
 * Lists four blur modes, BlurNone through BlurDiskFast.
 */
package rentefen.android.free;

enum BlurMode{
BlurNone,
BlurBoth,
BlurDisk,
BlurDiskFast,
}
