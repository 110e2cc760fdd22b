// Stand-in for the Google Mobile Ads banner (com.google.android.gms.ads.AdView): there is no ad
// network, so this is a plain empty View that keeps the unit id and size it is given.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
	private String adUnitId;
	private AdSize adSize;

	public AdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String id) {
		adUnitId = id;
	}

	public void setAdSize(AdSize size) {
		adSize = size;
	}

	/** Measures as a smart banner on a phone: the full width, 50 dp high. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), (int) (50 * getResources().getDisplayMetrics().density));
	}

	/** No banner is ever served: the view stays empty. */
	public void loadAd(AdRequest request) {
	}
}
