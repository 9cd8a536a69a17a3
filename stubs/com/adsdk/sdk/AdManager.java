// Stand-in for the ad service's SDK (com.adsdk.sdk), which is not rebuilt here: no network, and
// every request answers that no ad was found.
package com.adsdk.sdk;

import android.content.Context;

public class AdManager {
	private AdListener listener;

	public AdManager(Context context, String requestUrl, String publisherId, boolean includeLocation) {
	}

	public void setListener(AdListener listener) {
		this.listener = listener;
	}

	/**
	 * Always reports noAdFound at once; never fetches an ad.
	 */
	public void requestAd() {
		if (listener != null) {
			listener.noAdFound();
		}
	}
}
