/*
 * Base class for article loaders. A subclass implements load using the shared RssHostManager, a
 * receiver and a repository, and keeps its results in rssData; rssData starts as an empty list,
 * and RssListViewFragment saves it on pause.
 */
package tb.android.matomeengine;

import java.util.ArrayList;
import java.util.List;

import tb.android.multirowcustom.RssArticleData;

public abstract class RssLoader {
    protected ArticleReceiver dataReceiver;
    protected RssRepository mRssRepository;
    protected RssHostManager hostManager = RssHostManager.getInstance();
    protected RssListViewFragment rssListFragment;
    protected List<RssArticleData> rssData;
    public RssLoader(RssListViewFragment multiRowViewFragment) {
        this.rssListFragment = multiRowViewFragment;
        rssData = new ArrayList<RssArticleData>();
    }

    public abstract void load();

    public static interface ArticleReceiver {
        void setArticles(List<RssArticleData> rssDatas);
    }

}
