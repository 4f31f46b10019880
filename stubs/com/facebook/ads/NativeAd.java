// Stand-in for Audience Network's native ad (no ad SDK nor network here): loadAd serves one local
// test ad (texts, an icon, a 1200x628 cover) on the main looper, or an error with no connection.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

public class NativeAd implements Ad {
	public enum MediaCacheFlag { ALL }

	public static class Image {
		private final Bitmap mBitmap;

		Image(int width, int height, int color) {
			mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			mBitmap.eraseColor(color);
		}

		public int getWidth() {
			return mBitmap.getWidth();
		}

		public int getHeight() {
			return mBitmap.getHeight();
		}
	}

	private final Context mContext;
	private AdListener mListener;
	private final Image mIcon = new Image(96, 96, 0xFF43A047);
	private final Image mCover = new Image(1200, 628, 0xFF7E57C2);

	public NativeAd(Context context, String placementId) {
		// The placementId is ignored here, whereas the SDK uses it to choose the ad unit it
		// requests.
		mContext = context;
	}

	public void setMediaViewAutoplay(boolean autoplay) {
	}

	public void setAdListener(AdListener listener) {
		mListener = listener;
	}

	public void loadAd(MediaCacheFlag flag) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mListener == null) {
					return;
				}
				NetworkInfo network = ((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE))
						.getActiveNetworkInfo();
				if (network != null && network.isConnected()) {
					mListener.onAdLoaded(NativeAd.this);
				} else {
					mListener.onError(NativeAd.this, new AdError());
				}
			}
		});
	}

	public String getAdTitle() {
		return "Test ad";
	}

	public String getAdBody() {
		return "A local test ad.";
	}

	public String getAdCallToAction() {
		return "Install";
	}

	public Image getAdIcon() {
		return mIcon;
	}

	public Image getAdCoverImage() {
		return mCover;
	}

	/**
	 * Sets the bitmap at once, whereas the SDK first downloads the image from its URL.
	 */
	public static void downloadAndDisplayImage(Image image, ImageView view) {
		view.setImageBitmap(image.mBitmap);
	}

	// A local ad has no link to open on a click.
	public void registerViewForInteraction(View adView, List<View> clickViews) {
	}

	public void unregisterView() {
	}

	public void destroy() {
		mListener = null;
	}
}
