/*
 * Opens the first row of new arrivals in the article screen and checks the web view and its
 * AdBlockerWebViewClient. The checks cover the URL loaded, blocking by the image setting and by
 * host in article and offline modes, link tracing through the JavaScript interface, and adding a
 * favourite. Settings are written before the app starts, so the screen reads them when it opens.
 * Requests are built by hand and passed straight to shouldInterceptRequest: a non-null response
 * means the request is blocked, and null lets the web view load it.
 */
package tb.android.linktracer.engine;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboWebSettings;

import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ListView;

import standin.StandInServer;
import tb.android.AppTest;
import tb.android.linktracerengine.R;
import tb.android.matomeengine.FavListFragment;
import tb.android.matomeengine.RssListViewFragment;
import tb.android.matomeengine.RssRepository;
import tb.android.multirowcustom.RssArticleData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ArticleTest extends AppTest {
    /**
     * This is expected as the URL of the first row and is the host that the blocking checks
     * compare against.
     */
    static final String ARTICLE = "http://rss-feed-a.example/articles/1.html";
    /**
     * TemporaryFolder gives the link-tracing test its own page tree, which is deleted after each
     * test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private LinkTracedFragment article;
    private WebView webView;
    private AdBlockerWebViewClient client;

    @Before
    public void serve() throws Exception {
        // Served before each test and stopped by AppTest's @After.
        sites = StandInServer.serveSites();
    }

    @Test
    public void aTappedRowOpensItsArticleAndBackReturnsToTheList() throws Exception {
        // The served feeds give four rows.
        openFirstArticle(4);
        assertEquals(ARTICLE, shadowOf(webView).getLastLoadedUrl());
        activity.onBackPressed();
        waitFor(() -> screen() instanceof RssListViewFragment);
    }

    @Test
    public void disabledImagesAreBlockedButNotThePage() throws Exception {
        settings().edit().putBoolean("disable_img", true).commit();
        openFirstArticle(4);
        assertNotNull(client.shouldInterceptRequest(webView, request(
                "http://rss-feed-a.example/images/1.png", "*/*")));
        // The path has no image ending, but Accept starts with image/, so the request is blocked.
        assertNotNull(client.shouldInterceptRequest(webView, request(
                "http://rss-feed-a.example/photo", "image/avif,image/webp,*/*")));
        // The page itself passes: it is an .html path and its Accept is text/html, so neither
        // image check matches.
        assertNull(client.shouldInterceptRequest(webView, request(ARTICLE, "text/html")));
    }

    @Test
    public void articleModeBlocksOtherHostsButNotTheArticles() throws Exception {
        settings().edit().putBoolean("article_mode", true).commit();
        openFirstArticle(4);
        // The host ads.example differs from the article's rss-feed-a.example, so the request is
        // blocked.
        assertNotNull(client.shouldInterceptRequest(webView, request(
                "http://ads.example/banner.js", "*/*")));
        // Same host, compared ignoring case, so the request loads.
        assertNull(client.shouldInterceptRequest(webView, request(
                "http://rss-feed-a.example/style.css", "*/*")));
    }

    @Test
    public void offlineModeReadsOnlyTheCacheAndBlocksOtherHosts() throws Exception {
        RssArticleData stored = new RssArticleData();
        stored.setTitle("Stored");
        stored.setUrl(ARTICLE);
        // One stored article and offline mode, so new arrivals should list exactly this row, which
        // openFirstArticle(1) waits for.
        RssRepository.getInstance(RuntimeEnvironment.getApplication())
                .replaceWith(Collections.singletonList(stored));
        settings().edit().putBoolean("offline_mode", true).commit();
        LinkTracedWebView.defaultCachePath = null;  // as in a new process
        openFirstArticle(1);
        assertEquals(WebSettings.LOAD_CACHE_ONLY, webView.getSettings().getCacheMode());
        assertEquals(activity.getFilesDir() + "/webcache/",
                ((RoboWebSettings) webView.getSettings()).getAppCachePath());
        assertNotNull(client.shouldInterceptRequest(webView, request(
                "http://ads.example/banner.js", "*/*")));
        // Offline mode still lets the article's own host through.
        assertNull(client.shouldInterceptRequest(webView, request(ARTICLE, "text/html")));
    }

    @Test
    public void aClickedLinkIsFollowedByItsLabelToTheFinalPageOrLoadedAsItIs() throws Exception {
        openFirstArticle(4);
        // onPageFinished must evaluate a script that names link_label_getter.
        client.onPageFinished(webView, ARTICLE);
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("link_label_getter"));
        // Without @JavascriptInterface, the page's script could not call setLabel on current
        // Android versions.
        assertTrue(LinkTracedWebView.ClickedLink.class.getMethod("setLabel", String.class)
                .isAnnotationPresent(JavascriptInterface.class));
        // What the script does when the page's "Full story" link is clicked:
        String clicked = "http://rss-feed-a.example/articles/1-more.html";
        LinkTracedWebView.ClickedLink link = (LinkTracedWebView.ClickedLink)
                shadowOf(webView).getJavascriptInterface("link_label_getter");
        link.setLabel("Full story");
        link.setUrl(clicked);
        // true means the client takes over this navigation instead of letting the web view follow
        // the link.
        assertTrue(client.shouldOverrideUrlLoading(webView, clicked));
        // The pages are fetched off the UI thread, so nothing is loaded before it runs again.
        assertEquals(ARTICLE, shadowOf(webView).getLastLoadedUrl());
        // Following the "Full story" label from the clicked page ends on feed B's third article.
        waitFor(() -> "http://rss-feed-b.example/articles/3.html".equals(shadowOf(webView).getLastLoadedUrl()));

        // With the server stopped, nothing can be fetched, so the clicked URL is loaded as it is.
        sites.stop(0);
        client.shouldOverrideUrlLoading(webView, clicked);
        waitFor(() -> clicked.equals(shadowOf(webView).getLastLoadedUrl()));

        // Relative links are followed, and one back to a page already traced ends the trace.
        Path root = folder.getRoot().toPath().resolve("rss-feed-a.example");
        // Pages are served from a folder named by host: 1.html links to 2.html relatively, and
        // 2.html links back to /1.html.
        Files.createDirectories(root);
        Files.write(root.resolve("1.html"), "<p><a href=\"2.html\">Next</a></p>".getBytes("UTF-8"));
        Files.write(root.resolve("2.html"), "<p><a href=\"/1.html\">Next</a></p>".getBytes("UTF-8"));
        sites = StandInServer.serveSites(folder.getRoot().toPath());
        link.setLabel("Next");
        link.setUrl("http://rss-feed-a.example/1.html");
        client.shouldOverrideUrlLoading(webView, "http://rss-feed-a.example/1.html");
        // The trace resolves 2.html against 1.html, and 2.html's Next leads back to 1.html, which
        // is already traced, so the trace ends and 2.html is loaded.
        waitFor(() -> "http://rss-feed-a.example/2.html".equals(shadowOf(webView).getLastLoadedUrl()));
    }

    @Test
    public void theFavouriteButtonStoresThePageThatTheFavouritesScreenThenLists() throws Exception {
        openFirstArticle(4);
        // Tapped with a down and up pair, as a finger would.
        tap(article.getView().findViewById(R.id.webview_add_fav));
        activity.onBackPressed();
        waitFor(() -> screen() instanceof RssListViewFragment);
        // Drawer position 1 is the favourites screen.
        choose(1);
        waitFor(() -> screen() instanceof FavListFragment);
        final ListView favourites = (ListView) screen().getView().findViewById(R.id.multirow_listview);
        // The count is awaited rather than read once, since the list may fill after the screen
        // appears.
        waitFor(() -> favourites.getCount() == 1);
        RssArticleData favourite = (RssArticleData) favourites.getItemAtPosition(0);
        // The stored title is the one the web view reports for the page.
        assertEquals(webView.getTitle(), favourite.getTitle());
        assertEquals(ARTICLE, favourite.getUrl());
    }

    private void openFirstArticle(int rows) throws InterruptedException {
        article = openArticle(startApp(rows), 0);
        webView = (WebView) article.getView().findViewById(R.id.webView1);
        // Read back from the shadow, so the tests call the very client that the screen installed.
        client = (AdBlockerWebViewClient) shadowOf(webView).getWebViewClient();
    }

    /**
     * Only the URL and the Accept header matter to AdBlockerWebViewClient; the other methods
     * return fixed values.
     */
    private static WebResourceRequest request(final String url, final String accept) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.singletonMap("Accept", accept); }
        };
    }
}
