package tb.android.linktracer.engine;

import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayInputStream;

/**
 * Blocks a page's images while they are disabled, and, in article mode and offline mode, whatever
 * comes from hosts other than that of the original URL (the ads and other parts around an article).
 * shouldInterceptRequest runs off the UI thread, so the settings are volatile.
 */
public class AdBlockerWebViewClient extends WebViewClient {
    private volatile boolean disableImage;
    private volatile boolean articleMode;
    private volatile boolean offlineMode;
    private volatile String originalUrl;
    private String title;

    public void setDisableImage(boolean disableImage) {
        this.disableImage = disableImage;
    }

    public void setArticleMode(boolean articleMode) {
        this.articleMode = articleMode;
    }

    public void setOfflineMode(boolean offlineMode) {
        this.offlineMode = offlineMode;
    }

    /**
     * The URL last given to loadUrl.
     */
    public void setOriginalUrl(String originalUrl) {
        this.originalUrl = originalUrl;
    }

    public String getOriginalUrl() {
        return originalUrl;
    }

    /**
     * The title of the page last finished.
     */
    public String getTitle() {
        return title;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        title = view.getTitle();
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        if (isBlocked(request)) {
            return new WebResourceResponse("text/plain", "utf-8", new ByteArrayInputStream(new byte[0]));
        }
        return null;
    }

    private boolean isBlocked(WebResourceRequest request) {
        Uri uri = request.getUrl();
        if (disableImage && isImage(request)) {
            return true;
        }
        String pageUrl = originalUrl;
        if ((articleMode || offlineMode) && pageUrl != null) {
            String pageHost = Uri.parse(pageUrl).getHost();
            return pageHost != null && !pageHost.equalsIgnoreCase(uri.getHost());
        }
        return false;
    }

    private boolean isImage(WebResourceRequest request) {
        String accept = request.getRequestHeaders().get("Accept");
        String path = request.getUrl().getPath();
        return (accept != null && accept.startsWith("image/"))
                || (path != null && path.toLowerCase().matches(".*\\.(jpe?g|png|gif|bmp|webp|svg)"));
    }
}
