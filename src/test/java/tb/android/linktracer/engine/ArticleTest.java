package tb.android.linktracer.engine;

import java.util.Collections;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import standin.StandInServer;
import tb.android.AppTest;
import tb.android.linktracerengine.R;
import tb.android.matomeengine.FavListFragment;
import tb.android.matomeengine.MainActivity;
import tb.android.matomeengine.RssListViewFragment;
import tb.android.multirowcustom.RssArticleData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ArticleTest extends AppTest {
    static final String ARTICLE = "http://rss-feed-a.example/articles/1.html";
    private HttpServer sites;
    private MainActivity activity;
    private LinkTracedFragment article;
    private WebView webView;
    private AdBlockerWebViewClient client;

    @Before
    public void serve() throws Exception {
        sites = StandInServer.serveSites();
    }

    @After
    public void stop() {
        sites.stop(0);
    }

    @Test
    public void aTappedRowOpensItsArticleAndBackReturnsToTheList() throws Exception {
        openFirstArticle();
        assertEquals(ARTICLE, shadowOf(webView).getLastLoadedUrl());
        activity.onBackPressed();
        waitFor(() -> screen() instanceof RssListViewFragment);
    }

    @Test
    public void disabledImagesAreBlockedButNotThePage() throws Exception {
        setting("disable_img");
        openFirstArticle();
        assertNotNull(client.shouldInterceptRequest(webView, request(
                "http://rss-feed-a.example/images/1.png", "image/webp,*/*")));
        assertNotNull(client.shouldInterceptRequest(webView, request(
                "http://rss-feed-a.example/photo", "image/avif,image/webp,*/*")));
        assertNull(client.shouldInterceptRequest(webView, request(ARTICLE, "text/html")));
    }

    @Test
    public void articleModeBlocksOtherHostsButNotTheArticles() throws Exception {
        setting("article_mode");
        openFirstArticle();
        assertNotNull(client.shouldInterceptRequest(webView, request(
                "http://ads.example/banner.js", "*/*")));
        assertNull(client.shouldInterceptRequest(webView, request(
                "http://rss-feed-a.example/style.css", "*/*")));
    }

    @Test
    public void aClickedLinkIsFollowedByItsLabelToTheFinalPageOrLoadedAsItIs() throws Exception {
        openFirstArticle();
        client.onPageFinished(webView, ARTICLE);
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("link_label_getter"));
        assertTrue(LinkTracedWebView.ClickedLink.class.getMethod("setLabel", String.class)
                .isAnnotationPresent(JavascriptInterface.class));
        // What the script does when the page's "Full story" link is clicked:
        String clicked = "http://rss-feed-a.example/articles/1-more.html";
        LinkTracedWebView.ClickedLink link = (LinkTracedWebView.ClickedLink)
                shadowOf(webView).getJavascriptInterface("link_label_getter");
        link.setLabel("Full story");
        link.setUrl(clicked);
        assertTrue(client.shouldOverrideUrlLoading(webView, clicked));
        assertEquals("http://rss-feed-b.example/articles/3.html", shadowOf(webView).getLastLoadedUrl());

        sites.stop(0);
        client.shouldOverrideUrlLoading(webView, clicked);
        assertEquals(clicked, shadowOf(webView).getLastLoadedUrl());
        sites = StandInServer.serveSites();
    }

    @Test
    public void theFavouriteButtonStoresThePageThatTheFavouritesScreenThenLists() throws Exception {
        openFirstArticle();
        tap(article.getView().findViewById(R.id.webview_add_fav));
        activity.onBackPressed();
        waitFor(() -> screen() instanceof RssListViewFragment);
        ((ListView) activity.findViewById(R.id.navigation_drawer)).performItemClick(null, 1, 1);
        waitFor(() -> screen() instanceof FavListFragment);
        final ListView favourites = (ListView) screen().getView().findViewById(R.id.multirow_listview);
        waitFor(() -> favourites.getCount() == 1);
        RssArticleData favourite = (RssArticleData) favourites.getItemAtPosition(0);
        assertEquals(webView.getTitle(), favourite.getTitle());
        assertEquals(ARTICLE, favourite.getUrl());
    }

    static void setting(String key) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean(key, true).commit();
    }

    static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    private android.app.Fragment screen() {
        return activity.getFragmentManager().findFragmentById(tb.android.matomeengine.R.id.container);
    }

    private void openFirstArticle() throws InterruptedException {
        activity = Robolectric.setupActivity(MainActivity.class);
        final ListView list = (ListView) activity.findViewById(R.id.multirow_listview);
        waitFor(() -> list.getCount() == 4 && list.getChildCount() > 0);
        list.performItemClick(list.getChildAt(0), 0, 0);
        waitFor(() -> screen() instanceof LinkTracedFragment);
        article = (LinkTracedFragment) screen();
        webView = (WebView) article.getView().findViewById(R.id.webView1);
        client = (AdBlockerWebViewClient) shadowOf(webView).getWebViewClient();
    }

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
