// Stand-in for ShareSDK (cn.sharesdk.framework.Platform), the sharing service's client for one platform.
// The platform's client app is not installed here: isValid() is false, and a share ends in onError
// (later, on the main thread), as the real SDK reports a missing client.
package cn.sharesdk.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

public abstract class Platform {

	public static final int SHARE_WEBPAGE = 4;
	/** The action code of share() in listener callbacks. */
	private static final int ACTION_SHARE = 9;

	private PlatformActionListener listener;

	protected Platform(Context context) {
	}

	public boolean isValid() {
		return false;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void share(ShareParams params) {
		final PlatformActionListener l = listener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (l != null) {
					l.onError(Platform.this, ACTION_SHARE,
							new Throwable(Platform.this.getClass().getSimpleName() + " client is not installed"));
				}
			}
		});
	}

	public static class ShareParams {

		String title;
		String titleUrl;
		String site;
		String siteUrl;
		String url;
		String text;
		Bitmap imageData;
		int shareType;

		public void setTitle(String title) {
			this.title = title;
		}

		public void setTitleUrl(String titleUrl) {
			this.titleUrl = titleUrl;
		}

		public void setSite(String site) {
			this.site = site;
		}

		public void setSiteUrl(String siteUrl) {
			this.siteUrl = siteUrl;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public void setText(String text) {
			this.text = text;
		}

		public void setImageData(Bitmap imageData) {
			this.imageData = imageData;
		}

		public void setShareType(int shareType) {
			this.shareType = shareType;
		}
	}
}
