/*
 * Exercises the cache classes and the SimpleDialog fragment through Robolectric shadows. One test
 * drives CacheLoadHandler over three stored articles and fires the hidden WebView's page callbacks
 * by hand to check the progress dialog and the wake lock. Another checks that an empty repository
 * starts nothing. A third has CacheLoaderToFile load a URL and reads back an archive written where
 * it looks. The last shows a SimpleDialog and then recreates its activity.
 */
package tb.android.linktracer.engine.cache;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.webkit.WebView;

import tb.android.AppTest;
import tb.android.matomeengine.CacheLoadHandler;
import tb.android.matomeengine.RssRepository;
import tb.android.multirowcustom.RssArticleData;
import tb.android.z.gpfw.SimpleDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LibraryCallsTest extends AppTest {
    /**
     * JUnit builds a new test instance per method, so each test gets its own plain activity as the
     * context for the cache classes.
     */
    private final Activity caller = Robolectric.setupActivity(Activity.class);

    @Test
    public void loadToCacheShowsProgressOverTodaysArticlesUntilTheLastPageLoads() throws Exception {
        List<RssArticleData> today = new ArrayList<RssArticleData>();
        for (int i = 0; i < 3; i++) {
            RssArticleData article = new RssArticleData();
            article.setTitle("Article " + i);
            article.setUrl("http://rss-feed-a.example/articles/" + i + ".html");
            today.add(article);
        }
        // These three become the articles loadToCache walks through, which is why the dialog
        // maximum is 3.
        RssRepository.getInstance(caller).replaceWith(today);
        CacheLoadHandler handler = new CacheLoadHandler(caller);
        handler.loadToCache();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(3, progress.getMax());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        // The hidden WebView is reached through the handler's private mCacheLoader field, so
        // renaming that field breaks this test.
        WebView hidden = ((CacheLoaderToWebView) field(handler, "mCacheLoader")).mWebView;
        shadowOf(hidden).performSuccessfulPageLoadClientCallbacks();
        // Finishing the first page by hand moves progress to 1. The remaining pages are left to
        // finish by themselves. The dialog closing then signals that the last URL, index 2, was
        // loaded and the wake lock released.
        shadowOf(hidden).getWebViewClient().onPageFinished(hidden, today.get(0).getUrl());
        assertEquals(1, progress.getProgress());
        assertTrue(progress.isShowing());
        waitFor(() -> !progress.isShowing());
        assertEquals(today.get(2).getUrl(), shadowOf(hidden).getLastLoadedUrl());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void loadToCacheWithNothingToLoadShowsNoDialog() {
        new CacheLoadHandler(caller).loadToCache();
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void aPageLoadsInTheHiddenViewAndItsSavedArchiveIsFoundAndRead() throws Exception {
        CacheLoaderToFile loader = new CacheLoaderToFile(caller);
        String url = "http://rss-feed-a.example/articles/1.html";
        loader.loadOnCache(url);
        assertEquals(url, shadowOf(loader.mWebView).getLastLoadedUrl());
        // Saved as the WebView's saveWebArchive would, under md5(url) in the webcache folder.
        Files.write(new File(caller.getFilesDir(), "webcache/" + loader.md5(url)).toPath(),
                "<archive/>".getBytes(StandardCharsets.UTF_8));
        assertTrue(loader.hasCache(url));
        assertEquals("<archive/>", loader.getCahceString(url));
        // A URL with no file under its md5 name reports no cache and reads as an empty string
        // rather than failing.
        assertFalse(loader.hasCache("http://rss-feed-a.example/"));
        assertEquals("", loader.getCahceString("http://rss-feed-a.example/"));
    }

    @Test
    public void simpleDialogShowsTheDialogItWasGivenAndClosesWhenTheSystemRecreatesIt() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        AlertDialog dialog = new AlertDialog.Builder(controller.get()).setMessage("Hello").create();
        new SimpleDialog(dialog).show(controller.get().getFragmentManager(), "simple");
        // Idling the main looper lets the fragment transaction run, so the dialog is actually on
        // screen.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
        // After recreation the fragment manager holds nothing under the simple tag, so the dialog
        // is not restored.
        controller.recreate();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(controller.get().getFragmentManager().findFragmentByTag("simple"));
    }
}
