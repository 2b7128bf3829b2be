/*
 * Fetches pages in a hidden, zero-size WebView attached to an activity and saves each finished
 * page as a web archive under the app's files directory, named by the MD5 hex of its URL.
 * loadOnCache starts a load at once, and the WebViewClient writes the archive when the page
 * finishes. getCacheFile, hasCache and getCahceString then locate, test and read that file by
 * hashing the same URL. The WebView's own cache is bypassed, so every load goes to the network.
 */
package tb.android.linktracer.engine.cache;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CacheLoaderToFile implements CacheLoader {
	
	private static final String TAG = CacheLoaderToFile.class.getCanonicalName();
	
	protected String cachePath;
	WebView mWebView;
	private WebSettings mWebSettings;

	public CacheLoaderToFile(final Activity context) {
		
		mWebView = new WebView(context);
		
		mWebView.setWebViewClient(new WebViewClient() {
			// Loads every navigation in this same hidden view and returns true so the WebView does
			// not also handle it on its own.
			public boolean shouldOverrideUrlLoading (WebView view, String url){
				Log.d(TAG, "[START] loading url to cache: " + url);
				view.loadUrl(url);
				return true;
			}
			public void onPageFinished(WebView view, String url) {
				Log.d(TAG, "[END]   loaded url to cache: " + url);
				Log.d(TAG, "cacheMode " + view.getSettings().getCacheMode());
				// The archive name comes from the URL reported when loading finishes, so a lookup
				// finds it only when hashed with that same URL string.
				view.saveWebArchive(cachePath + md5(url));
				Log.d(TAG, "cachedFile is save as " + cachePath + md5(url));
			}
		});
		
		mWebSettings = mWebView.getSettings();
		
		mWebView.setVisibility(View.INVISIBLE);
		
		// Must be set before enableOfflineMode, which passes it to the WebView settings, and
		// before the directory check below.
		cachePath = context.getFilesDir()+ File.separator + "webcache" + File.separator;
		
		enableOfflineMode();
		
		File f = new File(cachePath);
		if(!f.exists()){
			f.mkdir();
		}
		
		// Zero width and height keep the view attached to the activity yet unseen.
		context.addContentView(mWebView, new ViewGroup.LayoutParams(0, 0));
	}
	
	public File getCacheFile(String url){
		String filename = md5(url);
		String pathToFile = cachePath + File.separator + filename;
		File cachedFile = new File(pathToFile);
		return cachedFile;
	}
	
	public boolean hasCache(String url){
		File cachedFile = getCacheFile(url);
		if (true == cachedFile.exists() && true == cachedFile.canRead()) {
			return true;
		}
		return false;
	}

	/**
	 * Reads the whole cached file in 4096-char chunks using the default charset; returns an empty
	 * string when the file is missing or a read fails, and closes the reader in every case.
	 */
	public String getCahceString(String url){

		File cachedFile = getCacheFile(url);

		FileReader fileReader = null;
		try {
			fileReader = new FileReader(cachedFile);
			StringBuilder contents = new StringBuilder();
			char[] arr = new char[4096];
			while(true) {
				int len = fileReader.read(arr,0,arr.length);
				if (len < 0) {
					break;
				} else {
					contents.append(arr, 0, len);
				}
			}
			return contents.toString();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fileReader != null) {
				try {
					fileReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return "";
	}
	
	/**
	 * Hashes the string's default-charset bytes and writes each digest byte as two lowercase hex
	 * digits, giving 32 characters; the 0xFF mask turns a negative byte such as -4 into 252,
	 * printed as fc. Returns an empty string if MD5 is unavailable.
	 */
	public String md5(String s) {
	    try {
	        MessageDigest digest = MessageDigest.getInstance("MD5");
	        digest.update(s.getBytes());
	        byte messageDigest[] = digest.digest();
	        
	        StringBuffer hexString = new StringBuffer();
	        for (int i=0; i<messageDigest.length; i++)
	            hexString.append(String.format("%02x", 0xFF & messageDigest[i]));
	        return hexString.toString();
	    	
	    } catch (NoSuchAlgorithmException e) {
	        e.printStackTrace();
	    }
	    return "";
	}
	
	private void enableOfflineMode() {
		mWebSettings.setAllowFileAccess(true);
		mWebSettings.setAppCachePath(cachePath);
		// LOAD_NO_CACHE makes each load fetch from the network rather than the WebView cache.
		mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebSettings.setAppCacheEnabled(true);
	}

	@Override
	public void loadOnCache(String url) {
		// Starts loading immediately; the archive is written only when onPageFinished fires, so
		// the file does not exist yet when this returns.
		mWebView.loadUrl(url);
		Log.d(TAG, "loading url: " + url);
	}

	@Override
	public void startLoading() {
		
	}

	@Override
	public void startLoading(CacheLoaderToWebView.LoadingProgressListener countListener) {

	}

	@Override
	public void cancelLoading() {

	}


}
