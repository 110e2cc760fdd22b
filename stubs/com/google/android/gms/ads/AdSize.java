// Stand-in for the Google Mobile Ads banner size (com.google.android.gms.ads.AdSize): only the
// smart banner constant the app uses.
package com.google.android.gms.ads;

public final class AdSize {
	public static final AdSize SMART_BANNER = new AdSize(-1, -2);

	private final int width, height;

	public AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
