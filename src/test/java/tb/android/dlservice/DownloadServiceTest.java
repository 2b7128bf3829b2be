/*
 * Drives the background download end to end. The activity is paused, the one alarm this leaves is
 * checked, and the alarm's saved intent is started as the service. The pages in the hidden web
 * view held by CacheLoadHandler are then finished by hand. All three tests share startDownload and
 * differ in what follows the first page: a full run through all URLs, a stop job arriving during
 * the load, or Wi-Fi turned off. Private fields are read with AppTest.field.
 */
package tb.android.dlservice;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import standin.StandInServer;
import tb.android.AppTest;
import tb.android.matomeengine.CacheLoadHandler;
import tb.android.matomeengine.MainActivity;
import tb.android.matomeengine.RssRepository;
import tb.android.multirowcustom.RssArticleData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DownloadServiceTest extends AppTest {
    private ActivityController<MainActivity> app;
    private DownloadService service;
    private WebView hiddenView;

    @Test
    public void hidingTheAppStartsADownloadThatStoresTheFeedsAndLoadsEachPageThenStops() throws Exception {
        startDownload();
        List<String> urls = new ArrayList<String>();
        // Collects the stored articles' URLs in repository order; the served feeds give four of
        // them.
        for (RssArticleData article : RssRepository.getInstance(service).get()) {
            urls.add(article.getUrl());
        }
        assertEquals(4, urls.size());
        // The first stored URL is the first page that the cache loader puts into the hidden view.
        assertEquals(urls.get(0), shadowOf(hiddenView).getLastLoadedUrl());
        // Robolectric runs no page callbacks by itself, so these calls and finishPage take the
        // place of the page finishing, which moves the loader on.
        shadowOf(hiddenView).performSuccessfulPageLoadClientCallbacks();
        finishPage(urls.get(0));
        // This turns true once notifyEnd calls stopSelf after the last page.
        waitFor(() -> shadowOf(service).isStoppedBySelf());
        // Every stored URL was loaded into the cache, in the same order.
        assertEquals(urls, field(field(CacheLoadHandler.getInstance(), "mCacheLoader"), "cachedUrlList"));

        // Resuming replaces the start job with the stop job; both share one PendingIntent, so
        // job() still sees a single alarm.
        app.resume();
        assertEquals("Download Stop", job());
    }

    @Test
    public void stopDuringALoadCancelsIt() throws Exception {
        startDownload();
        String first = shadowOf(hiddenView).getLastLoadedUrl();
        // A second start with id 2 carries a job other than Download Start, so onStartCommand
        // cancels the load under way.
        Robolectric.buildService(DownloadService.class, new Intent().putExtra(AlermRegister.JOB,
                "Download Stop")).create().startCommand(0, 2);
        shadowOf(hiddenView).performSuccessfulPageLoadClientCallbacks();
        finishPage(first);
        // Once the load is cancelled, no page follows the first.
        assertEquals(first, shadowOf(hiddenView).getLastLoadedUrl());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void withoutWifiTheLoadEndsAfterTheFirstPage() throws Exception {
        startDownload();
        String first = shadowOf(hiddenView).getLastLoadedUrl();
        ((WifiManager) service.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        shadowOf(hiddenView).performSuccessfulPageLoadClientCallbacks();
        finishPage(first);
        // Without Wi-Fi the loader stops after the current page and the service stops itself.
        assertEquals(first, shadowOf(hiddenView).getLastLoadedUrl());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    /** Hides the app, then runs the job its alarm names, as AlarmManager would. */
    private void startDownload() throws Exception {
        sites = StandInServer.serveSites();
        // The activity must be set up and then paused, because pausing is what leaves the Download
        // Start alarm checked below.
        app = Robolectric.buildActivity(MainActivity.class).setup().pause();
        assertEquals("Download Start", job());
        // The alarm's saved intent is started directly instead of waiting for AlarmManager to fire
        // it.
        Intent intent = shadowOf(alarms().peekNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(DownloadService.class.getName(), intent.getComponent().getClassName());
        service = Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1).get();
        // The feeds are parsed off the main thread, so the looper runs until
        // CacheLoadHandler.isDownloadable holds.
        waitFor(() -> CacheLoadHandler.isDownloadable());
        // The service must still be running while its pages load.
        assertFalse(shadowOf(service).isStoppedBySelf());
        hiddenView = (WebView) field(field(CacheLoadHandler.getInstance(), "mCacheLoader"), "mWebView");
    }

    private void finishPage(String url) throws InterruptedException {
        WebViewClient client = shadowOf(hiddenView).getWebViewClient();
        client.onPageFinished(hiddenView, url);
        // A condition that is already true makes waitFor idle the main looper once, which runs
        // whatever onPageFinished posted.
        waitFor(() -> true);
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ALARM_SERVICE));
    }

    private String job() {
        // Exactly one alarm with an hourly interval must exist; the shared PendingIntent makes
        // each new job replace the last.
        assertEquals(1, alarms().getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_HOUR, alarm.interval);
        return shadowOf(alarm.operation).getSavedIntent().getStringExtra(AlermRegister.JOB);
    }
}
