package tb.android.dlservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.Collections;
import java.util.List;

import tb.android.linktracer.engine.cache.CacheLoaderToWebView;
import tb.android.matomeengine.CacheLoadHandler;
import tb.android.matomeengine.OrderByLatestComparator;
import tb.android.matomeengine.RssHostManager;
import tb.android.matomeengine.RssLoader;
import tb.android.matomeengine.RssParserTask;
import tb.android.matomeengine.RssRepository;
import tb.android.multirowcustom.RssArticleData;

/**
 * Downloads while the app is hidden. "Download Start" fetches the hosts' feeds, stores the articles
 * as today's, and loads their pages into the web cache; any other job cancels a load under way.
 * The service stops itself when its job is done.
 */
public class DownloadService extends Service {
    public static final String DOWNLOAD_START = "Download Start";
    private static RssHostManager mHostManager;

    public static void setHostManager(RssHostManager hostManager) {
        mHostManager = hostManager;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String job = intent != null ? intent.getStringExtra(AlermRegister.JOB) : null;
        if (DOWNLOAD_START.equals(job)) {
            if (mHostManager != null) {
                new RssParserTask(this, new DownloadReceiver(), RssParserTask.Run.IN_BACKGROUND)
                        .execute(mHostManager.getRssHosts());
                return START_NOT_STICKY;
            }
        } else if (CacheLoadHandler.isDownloadable()) {
            CacheLoadHandler.getInstance().cancel();
        }
        stopSelf();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private class DownloadReceiver implements RssLoader.ArticleReceiver,
            CacheLoaderToWebView.LoadingProgressListener {
        @Override
        public void setArticles(List<RssArticleData> articles) {
            // As in NewArrivalLoader: only a non-empty result replaces today's articles.
            if (articles != null && articles.size() != 0) {
                Collections.sort(articles, new OrderByLatestComparator());
                RssRepository.getInstance(DownloadService.this).replaceWith(articles);
            }
            new CacheLoadHandler(DownloadService.this).loadToCacheFromService(this);
        }

        @Override
        public void notifyProgress(int progress) {
        }

        @Override
        public void notifyEnd() {
            stopSelf();
        }
    }
}
