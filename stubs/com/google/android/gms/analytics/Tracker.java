// Stand-in for the Google Analytics tracker (com.google.android.gms.analytics.Tracker): keeps its
// tracking id and sends nothing.
package com.google.android.gms.analytics;

public class Tracker {
	private final String trackingId;

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}
}
