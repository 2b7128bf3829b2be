/*
 * Wraps an Android WebView with its settings, offline switching and link handling. The constructor
 * turns on JavaScript, file access and zoom, registers a ClickedLink bridge, installs
 * CustomClient, puts the app cache under the app's files directory and starts in online mode.
 * After each page finishes, CustomClient injects a click listener that reports the clicked link's
 * text and URL through the bridge. When navigation then starts for that same URL, LinkTracer
 * follows links with that text in the background and the page it reaches is loaded; otherwise the
 * URL is loaded as is and the text is highlighted.
 */
package tb.android.linktracer.engine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.File;

import tb.android.linktracer.engine.cache.CacheLoader;

@SuppressLint("JavascriptInterface")
public class LinkTracedWebView {

    private WebView mWebView;
    private WebSettings mWebSettings;
    private CustomClient client;

    private static final String TAG = LinkTracedWebView.class.getCanonicalName();
    private ClickedLink clickedLabelGetter;
    protected String prefDataName = "defaultLinkTracedWebView";
    private CacheLoader cacheLoader;
    private boolean isOfflineMode = false;
    // キャッシュ位置を指定する
    private String mCachePath = defaultCachePath;
    public static String defaultCachePath = null;

    @SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
    public LinkTracedWebView(WebView webView, Context context) {
        this.mWebView = webView;
        mWebSettings = this.mWebView.getSettings();
        // JavaScript有効化
        mWebSettings.setJavaScriptEnabled(true);

        mWebSettings.setAllowFileAccess(true);
        // Pages loaded from files may load local files, but their scripts may not read other file
        // URLs or content from any other origin.
        mWebSettings.setAllowFileAccessFromFileURLs(false);
        mWebSettings.setAllowUniversalAccessFromFileURLs(false);

        // ズーム有効化
        mWebSettings.setBuiltInZoomControls(true);

        // Api lvel 19(4.4/KitKat)以降でWebViewのデバッグを可能にする
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // This setting is static and applies to every WebView in the process.
            WebView.setWebContentsDebuggingEnabled(true);
        }

        // クリックされたリンクのラベルを保持しているオブジェクト
        clickedLabelGetter = new ClickedLink();
        // JavaScriptからLINK_LABEL_GETTERを通してクリックされたリンクのラベルを受け取る
        mWebView.addJavascriptInterface(clickedLabelGetter,
                ClickedLink.LINK_LABEL_GETTER);
        client = new CustomClient();
        mWebView.setWebViewClient(client);
        // Returning true consumes each long press, so the WebView's own long-press handling does
        // not run.
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                Log.d(TAG, "LONG CLICKED");
                return true;
            }
        });
        // The static path is rebuilt from this context on each construction and shared by all
        // instances. mCachePath must be set again here, because its field initializer ran while
        // defaultCachePath could still be null.
        defaultCachePath = context.getFilesDir() + File.separator + "webcache" + File.separator;
        mCachePath = defaultCachePath;
        initCacheSettings();
        // Must follow the creation of client, since it also sets the client's offline flag to
        // match the cache mode.
        disableOfflineMode();
    }

    public void setPrefDataName(String prefDataName) {
        this.prefDataName = prefDataName;
    }

    public void initCacheSettings() {
        mWebSettings.setAppCachePath(mCachePath);
        mWebSettings.setAllowFileAccess(true);
        mWebSettings.setAppCacheEnabled(true);
    }

    /**
     * LOAD_CACHE_ONLY serves pages only from the cache. The flag and the client's copy change
     * together under this object's lock, the same lock isOfflineMode takes.
     */
    public void enableOfflineMode() {
        Log.d(TAG, "cacheMode is LOAD_CACHE_ONLY");
        mWebSettings.setCacheMode(WebSettings.LOAD_CACHE_ONLY);
        synchronized (this) {
            isOfflineMode = true;
            client.setOfflineMode(true);
        }
    }

    /**
     * LOAD_CACHE_ELSE_NETWORK uses a cached page when there is one, even an expired one, and the
     * network otherwise.
     */
    public void disableOfflineMode() {
        Log.d(TAG, "cacheMode is LOAD_CACHE_ELSE_NETWORK");
        mWebSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        synchronized (this) {
            isOfflineMode = false;
            client.setOfflineMode(false);
        }
    }

    public synchronized boolean isOfflineMode() {
        return isOfflineMode;
    }

    public CustomClient getClient() {
        return client;
    }

    /**
     * The URL is given to the client before loading, so its getOriginalUrl, which tweeting uses,
     * returns this request.
     */
    protected void loadUrl(String urlToLoad) {
        client.setOriginalUrl(urlToLoad);
        synchronized (client) {
            mWebView.loadUrl(urlToLoad);
        }
    }

    public WebView getWebView() {
        return this.mWebView;
    }

    /**
     * Holds the last link reported by the injected script. Both values are null before the first
     * click and stay until the next click replaces them.
     */
    public class ClickedLink {
        public static final String LINK_LABEL_GETTER = "link_label_getter";

        private String clickedUrl;
        private String clickedLabel;

        @JavascriptInterface
        public void setLabel(String label) {
            this.clickedLabel = label;
        }

        @JavascriptInterface
        public void setUrl(String url) {
            this.clickedUrl = url;
        }

        public String getUrl() {
            return clickedUrl;
        }

        public String getLabel() {
            return clickedLabel;
        }

    }

    /**
     * Adds link tracing to AdBlockerWebViewClient; shouldOverrideUrlLoading returns true every
     * time, so the WebView never follows a URL on its own and this client loads it instead.
     */
    public class CustomClient extends AdBlockerWebViewClient {

        /**
         * Gives the finished page a script that reports each clicked link's text and URL to
         * LINK_LABEL_GETTER, before the click leads to shouldOverrideUrlLoading.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            view.evaluateJavascript("document.addEventListener('click', function(e) {"
                    + " var a = e.target.closest('a'); if (a) {"
                    + " " + ClickedLink.LINK_LABEL_GETTER + ".setLabel(a.textContent.trim());"
                    + " " + ClickedLink.LINK_LABEL_GETTER + ".setUrl(a.href); } }, true);", null);
        }

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            Log.d(TAG, "loading url: " + url);
            // Only a navigation to the last clicked link's URL is traced, since only then does the
            // recorded label belong to it; any other URL goes straight to loadAfterTraceFailed.
            if (url.equals(clickedLabelGetter.getUrl())) {
                final LinkTracer linkTracer = new LinkTracer(
                        clickedLabelGetter.getLabel());
                // Tracing fetches pages, which the UI thread may not do: it runs in the background.
                new AsyncTask<Void, Void, String>() {
                    @Override
                    protected String doInBackground(Void... params) {
                        return linkTracer.traceUrl(url);
                    }

                    @Override
                    protected void onPostExecute(String tracedUrl) {
                        // null means a page fetch failed during tracing; the clicked URL is then
                        // loaded with its label highlighted.
                        if (tracedUrl == null) {
                            loadAfterTraceFailed(view, url);
                        } else {
                            view.loadUrl(tracedUrl);
                        }
                    }
                }.execute();
            } else {
                loadAfterTraceFailed(view, url);
            }
            // True in both branches, because each one already loads a page itself.
            return true;
        }

        /**
         * リンク追跡が失敗した場合にユーザ指定ラベルのハイライトを行う。
         *
         * @param view
         * @param url
         */
        @SuppressLint("NewApi")
        private void loadAfterTraceFailed(WebView view, String url) {
            view.loadUrl(url);
            // findAllAsync is available from API 16; older versions use the blocking findAll.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                view.findAllAsync(clickedLabelGetter.getLabel());
            } else {
                view.findAll(clickedLabelGetter.getLabel());
            }
        }
    }
}
