// Stand-in for the ad service's banner (com.adsdk.sdk.banner), which is not rebuilt here: an empty
// view that loads nothing.
package com.adsdk.sdk.banner;

import android.content.Context;
import android.view.View;

import com.adsdk.sdk.AdListener;

public class AdView extends View {
	public AdView(Context context, String requestUrl, String publisherId, boolean includeLocation,
			boolean animation) {
		super(context);
	}

	/**
	 * Ignores the listener; this view never loads or calls back.
	 */
	public void setAdListener(AdListener listener) {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(0, 0);
	}
}
