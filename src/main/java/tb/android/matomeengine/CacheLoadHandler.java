/*
 * Pre-loads every stored RSS article URL into a web-view cache, either for a caller-supplied
 * listener or in the foreground with a progress dialog and a partial wake lock. Each constructor
 * call records itself as the static instance, so isDownloadable and getInstance report on the
 * latest handler. Both paths go through downloadData, which queues each repository URL on the
 * cache loader and then starts it, with progress coming back through the listener.
 */
package tb.android.matomeengine;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.PowerManager;
import android.util.Log;

import java.util.List;

import tb.android.linktracer.engine.cache.CacheLoader;
import tb.android.linktracer.engine.cache.CacheLoaderToWebView;
import tb.android.multirowcustom.RssArticleData;

public class CacheLoadHandler {
	protected static final String TAG = CacheLoadHandler.class.getCanonicalName();
	private Context mContext;
	private CacheLoader mCacheLoader;
	/**
	 * Null until a handler is built; each constructor overwrites it and nothing here clears it.
	 */
	private static CacheLoadHandler mInstance;
	private RssRepository mRssRepository;

	public CacheLoadHandler(Context context) {
		this.mCacheLoader = new CacheLoaderToWebView(context);
		this.mRssRepository = RssRepository.getInstance(context);
		this.mContext = context;
		mInstance = this;
	}

	public static boolean isDownloadable() {
		return mInstance != null;
	}

	public static CacheLoadHandler getInstance() {
		return mInstance;
	}

	public void loadToCacheFromService(CacheLoaderToWebView.LoadingProgressListener listener) {
		downloadData(listener);
	}
	
	/**
	 * Every URL is queued before startLoading, so the loader receives the whole batch; an empty
	 * repository still calls startLoading with nothing queued.
	 */
	private void downloadData(CacheLoaderToWebView.LoadingProgressListener listener) {

		List<RssArticleData> data = mRssRepository.get();
		for (RssArticleData d : data) {
			this.mCacheLoader.loadOnCache(d.getUrl());
		}
		this.mCacheLoader.startLoading(listener);

	}

	public void loadToCache() {
		PowerManager pm = (PowerManager) mContext
				.getSystemService(Context.POWER_SERVICE);
		// The partial wake lock keeps the CPU running while pages load; the release calls below
		// check isHeld first, so a second release is not attempted.
		final PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
				"CacheLoading");
		wl.acquire();

		// The queue size is both the dialog maximum and the finish threshold; for example 12
		// articles give a bar of 12 that closes once loadedCount reaches 12.
		final int loadQueueSize = mRssRepository.get().size();
		if (0 != loadQueueSize) {
			final ProgressDialog progressDialog = new ProgressDialog(mContext);

			progressDialog.setMax(loadQueueSize);
			progressDialog.setMessage(mContext.getString(R.string.wait_message));
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setCanceledOnTouchOutside(false);
			// The close button only dismisses the dialog; loading goes on and the wake lock stays
			// held until a listener callback releases it.
			progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
					mContext.getString(R.string.close),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

			progressDialog.show();
			
			this.downloadData(new CacheLoaderToWebView.LoadingProgressListener() {
				@Override
				public void notifyProgress(int loadedCount) {
					// Each callback adds one step whatever loadedCount says, so the bar counts
					// callbacks.
					progressDialog.incrementProgressBy(1);
					Log.d(TAG, "loadQueueSize: " + loadQueueSize
							+ ", loadedCount: " + loadedCount);
					if (loadQueueSize <= loadedCount) {
						progressDialog.dismiss();
						if(wl.isHeld()) wl.release();
					}
				}
				@Override
				public void notifyEnd() {
					// notifyEnd closes the dialog and frees the lock even when fewer than
					// loadQueueSize pages were counted.
					progressDialog.dismiss();
					if(wl.isHeld()) wl.release();					
				}
			});
		} else {
			// nothing to load, so the wake lock is not needed
			if(wl.isHeld()) wl.release();
		}
	}
	
	public void cancel() {
		this.mCacheLoader.cancelLoading();
	}
}
