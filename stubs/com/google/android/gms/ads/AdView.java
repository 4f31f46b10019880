// Stand-in for Google Mobile Ads' banner (no ad SDK nor network here): a plain placeholder, blue
// while it runs and grey while it is paused.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
		resume();
	}

	public void resume() {
		setBackgroundColor(0xFF90CAF9);
	}

	public void pause() {
		setBackgroundColor(0xFFBDBDBD);
	}

	/**
	 * Only drops the background, whereas the SDK's destroy releases the banner's ad.
	 */
	public void destroy() {
		setBackground(null);
	}
}
