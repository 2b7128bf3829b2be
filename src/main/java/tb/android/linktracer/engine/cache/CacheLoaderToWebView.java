/*
 * Loads a queue of URLs one after another in a single hidden WebView, reporting progress to an
 * optional listener. loadOnCache only queues a URL not already queued or finished. startLoading
 * loads the entry at index cntLoadedUrl, and each onPageFinished records the URL, advances the
 * index and either loads the next entry or reports the end and empties the queue. The finished
 * list is kept across runs, so a URL loaded once is never queued again. Loading stops early on
 * cancel or when Wi-Fi is lost.
 */
package tb.android.linktracer.engine.cache;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import tb.android.linktracer.engine.AdBlockerWebViewClient;
import tb.android.z.gpfw.netwk.WifiUtils;

public class CacheLoaderToWebView implements CacheLoader {

	private static final String TAG = CacheLoaderToWebView.class.getCanonicalName();

	/**
	 * Index of the next queued URL to load, equal to the number of pages finished in the current
	 * run; reset to 0 when a run ends.
	 */
	private int cntLoadedUrl = 0;
	private final AtomicBoolean mCancelled = new AtomicBoolean();

	protected String cachePath;
	List<String> loadUrlList = new ArrayList<String>();
	List<String> cachedUrlList = new ArrayList<String>();

	WebView mWebView;
	private LoadingProgressListener mProgressListener;
	private WebSettings mWebSettings;

	public CacheLoaderToWebView(final Context context) {
		
		mWebView = new WebView(context);
		
		mWebView.setWebViewClient(new AdBlockerWebViewClient(){
			public boolean shouldOverrideUrlLoading (WebView view, String url){
				Log.d(TAG, "[START] loading url to cache: " + url
						+ ", loadUrlList: " + loadUrlList.size() + ", cntLoadedUrl: " + cntLoadedUrl);
				view.loadUrl(url);
				return true;
			}
			public void onPageFinished(WebView view, String url) {
				Log.d(TAG, "[END]   loaded url to cache: " + url
						+ ", loadUrlList: " + loadUrlList.size() + ", cntLoadedUrl: " + cntLoadedUrl
						+ ", isCancelled:" + mCancelled.get());

				// The lock serializes updates of the finished list, the queue and the counter from
				// page-finished callbacks.
				synchronized (cachedUrlList) {
					Log.d(TAG, "synchronize end");
					cachedUrlList.add(url);

					cntLoadedUrl++;

					// Loading stops as soon as Wi-Fi is unavailable; a cancel once made holds
					if (!WifiUtils.checkWifi(context)) mCancelled.set(true);
					// Example with queue [A, B, C]: after A finishes the count is 1, so progress 1
					// is reported and B loads; after C it is 3, the size check fails and the end
					// is reported.
					if (false == mCancelled.get()
							&& (false == cachedUrlList.containsAll(loadUrlList))
							&& loadUrlList.size() > cntLoadedUrl) {

						if (null != mProgressListener) {
							mProgressListener.notifyProgress(cntLoadedUrl);
						}

						view.loadUrl(loadUrlList.get(cntLoadedUrl));
					} else {
						if (null != mProgressListener) {
							mProgressListener.notifyEnd();
						}
						// A fresh queue and zero index let the next loadOnCache and startLoading
						// calls begin a new run.
						loadUrlList = new ArrayList<String>();
						cntLoadedUrl = 0;

					}
				}
			}
		});
		
		mWebSettings = mWebView.getSettings();
		
		mWebView.setVisibility(View.INVISIBLE);
		
		cachePath = context.getFilesDir() + File.separator + "webcache" + File.separator;
		initCacheSettings();
	}

	@Override
	public void loadOnCache(String url) {
		if (false == loadUrlList.contains(url) && (false == cachedUrlList.contains(url))) {
			Log.d(TAG, "Add to list " + url);
			loadUrlList.add(url);
		}
	}
	
	private void initCacheSettings() {
		mWebSettings.setAllowFileAccess(true);
		mWebSettings.setAppCachePath(cachePath);
		mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebSettings.setAppCacheEnabled(true);
	}

	@Override
	public void startLoading() {
		// With nothing left at the current index, for example an empty queue, the listener is told
		// the run ended without any load.
		if (loadUrlList.size() > cntLoadedUrl) {
			Log.d(TAG, "load url " + loadUrlList.get(cntLoadedUrl));
			mWebView.loadUrl(loadUrlList.get(cntLoadedUrl));
		} else {
			Log.e(TAG, "unexpected index or array size. size:" + loadUrlList.size() + ", index: " + cntLoadedUrl);
			if (null != mProgressListener) {
				mProgressListener.notifyEnd();
			}
		}
	}

	@Override
	public void startLoading(LoadingProgressListener countListener) {
		// The listener is kept for later runs as well, including plain startLoading calls.
		mProgressListener = countListener;
		startLoading();
	}

	public void cancelLoading() {
		mCancelled.set(true);
	}

	public static interface LoadingProgressListener {

		/**
		 * Receives the count of pages finished so far in the run.
		 */
		void notifyProgress(int progress);

		void notifyEnd();
	}
	
}
