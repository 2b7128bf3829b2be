/*
 * Holds the RSS feed hosts that the loaders parse. A singleton created on first use keeps an array
 * that starts empty and is swapped whole by overrideHostList; getRssHosts logs and returns that
 * array. RssHost pairs a feed URL with a text encoding, defaulting to UTF-8.
 */
package tb.android.matomeengine;

import android.util.Log;

import java.io.Serializable;

public class RssHostManager {
	protected static final String ENCODING_UTF8 = "utf-8";
    protected static final String MH4GCH = "http://rss-feed-a.example/index.rdf";
	protected static final String MH4G_LDBLOG = "http://rss-feed-b.example/index.rdf";
	private static final String TAG = RssHostManager.class.getCanonicalName();
	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static RssHostManager mThis;
    /**
     * Empty until overrideHostList is called, so a load before then has no hosts to parse.
     */
    protected RssHost[] hostList = new RssHost[0];
    
    public static RssHostManager getInstance() {
    	if(mThis == null) {
    		mThis = new RssHostManager();
    	}
    	return mThis;
    }
    protected RssHostManager() {
    }
    
    
    public RssHost[] getRssHosts() {
    	StringBuilder logMsg = new StringBuilder();
    	for (int i = 0; i < hostList.length; i++) {
    		logMsg.append("host: " + hostList[i] + ",");
    	}
    	Log.d(TAG, "RssHost " + logMsg.toString());
    	// The stored array itself is returned, so changes to its elements show in later loads.
    	return hostList;
    }
    
    public void overrideHostList(RssHost[] hosts) {
    	// The caller's array is kept by reference.
    	this.hostList = hosts;
    }
    
    /**
     * An inner, non-static class, so each host holds a reference to the manager that made it.
     */
    public class RssHost implements Serializable {
		private static final long serialVersionUID = 1L;
		private static final String UTF8 = "utf-8";
		private String mUrl;
    	private String mEncoding;
    	
    	public RssHost(String url, String encoding) {
    		this.mUrl = url;
    		this.mEncoding = encoding;
    	}
    	/**
    	 * The one-argument form sets the encoding to UTF-8.
    	 */
    	public RssHost(String url) {
    		this.mUrl = url;
    		this.mEncoding = UTF8;
    	}
    	
		public String getUrl() {
			return this.mUrl;
		}
		public String getEncoding() {
			return this.mEncoding;
		}
		
		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append("url: ").append(this.mUrl)
				.append(", encoding: ").append(this.mEncoding);
			return sb.toString();
		}
    }
}
