// Stand-in for the Google Mobile Ads interstitial (com.google.android.gms.ads.InterstitialAd):
// there is no ad network, so every load ends in onAdFailedToLoad, posted on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class InterstitialAd {
	/** The error code of a request that could not reach the network. */
	public static final int ERROR_CODE_NETWORK_ERROR = 2;

	private final Context context;
	private AdListener listener;
	private String adUnitId;

	public InterstitialAd(Context context) {
		this.context = context;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void setAdUnitId(String id) {
		adUnitId = id;
	}

	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null) listener.onAdFailedToLoad(ERROR_CODE_NETWORK_ERROR);
			}
		});
	}

	/** Nothing is ever loaded, so there is nothing to show. */
	public void show() {
	}
}
