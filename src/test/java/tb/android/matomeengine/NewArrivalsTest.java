/*
 * Covers the new-arrivals list. It checks offline mode and unreachable feeds falling back to
 * today's stored article, a swipe that reloads once feeds are served, and a feed with a linkless
 * item being dropped while the other feed still loads. It also covers row images being loaded,
 * scaled and cleared on recycled rows, the newest-first comparator with undated articles, and the
 * disable_img setting. Before every test, one article is stored as today's in RssRepository. The
 * list field holds the screen's ListView for image, and bitmap reads a row's rowImage bitmap or
 * null.
 */
package tb.android.matomeengine;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import standin.StandInServer;
import tb.android.AppTest;
import tb.android.multirowcustom.RssArticleData;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

public class NewArrivalsTest extends AppTest {
    /**
     * Gives each test its own directory for edited feed copies, removed afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Set by each test that starts the app; image reads from it, so it must be assigned first.
     */
    private ListView list;

    @Before
    public void storeTodaysArticle() {
        RssArticleData stored = new RssArticleData();
        stored.setTitle("Stored this morning");
        RssRepository.getInstance(RuntimeEnvironment.getApplication())
                .replaceWith(Collections.singletonList(stored));
    }

    @Test
    public void offlineModeShowsTodaysStoredArticlesWithoutAskingTheFeeds() throws Exception {
        // Set before the app starts, so it is in force at launch.
        settings().edit().putBoolean("offline_mode", true).commit();
        sites = StandInServer.serveSites();
        list = startApp(1);
        assertEquals("Stored this morning", ((RssArticleData) list.getItemAtPosition(0)).getTitle());
        // No RssParserTask ran: it would have shown its progress dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void unreachableFeedsGiveTheErrorTheHintAndTodaysArticlesUntilASwipeReachesThem() throws Exception {
        list = startApp(1);
        assertEquals("Could not reach the feeds", ShadowToast.getTextOfLatestToast());
        // The hint is child 0 of the layout that holds the SwipeRefreshLayout; after a successful
        // reload it is gone, leaving one child.
        LinearLayout screen = (LinearLayout) list.getParent().getParent();
        assertEquals("Swipe down to reload", ((TextView) screen.getChildAt(0)).getText().toString());
        assertEquals("Stored this morning", ((RssArticleData) list.getItemAtPosition(0)).getTitle());

        sites = StandInServer.serveSites();
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) list.getParent();
        ((SwipeRefreshLayout.OnRefreshListener) field(swipe, "mListener")).onRefresh();
        // Four rows show that the served feeds were read after the swipe.
        waitFor(() -> list.getCount() == 4);
        assertEquals(1, screen.getChildCount());
    }

    @Test
    public void aFeedWithAnItemWithoutALinkAddsNothingAndTheOtherFeedStillLoads() throws Exception {
        Path sitesRoot = folder.getRoot().toPath();
        for (String host : new String[] {"rss-feed-a.example", "rss-feed-b.example"}) {
            Files.createDirectories(sitesRoot.resolve(host));
            // Each feed is copied from stubs/sites; only feed A gets an extra item with a title
            // and date but no link, added before the closing tag.
            String feed = new String(Files.readAllBytes(Paths.get("stubs/sites", host, "index.rdf")), "UTF-8");
            if (host.equals("rss-feed-a.example")) {
                feed = feed.replace("</rdf:RDF>", "<item rdf:about=\"http://rss-feed-a.example/drafts/1\">"
                        + "<title>Untitled draft without a link</title>"
                        + "<dc:date>2026-12-17T08:00:00+09:00</dc:date></item></rdf:RDF>");
            }
            Files.write(sitesRoot.resolve(host).resolve("index.rdf"), feed.getBytes("UTF-8"));
        }
        sites = StandInServer.serveSites(sitesRoot);
        list = startApp(2);
        // Only the two titles that TopPageTest tags as Feed B appear: the linkless item costs feed
        // A all its rows, while feed B still loads and is stored.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Library extends its hours", ((RssArticleData) list.getItemAtPosition(0)).getTitle());
        assertEquals("River festival planned", ((RssArticleData) list.getItemAtPosition(1)).getTitle());
        assertEquals("River festival planned",
                RssRepository.getInstance(activity).get().get(1).getTitle());
    }

    @Test
    public void rowsShowTheirFeedImagesScaledAndARowWhoseImageFailsShowsNone() throws Exception {
        sites = StandInServer.serveSites();
        list = startApp(4);
        // Rows 0 and 1 name images in content:encoded and description; row 2's isn't served.
        waitFor(() -> image(0) != null && image(1) != null);
        // 120 by 70 is the size on this screen; a display wider than 800 gets 160 by 90, as the
        // tablet test shows.
        assertEquals(120, image(0).getWidth());
        assertEquals(70, image(0).getHeight());
        // The article keeps the downloaded bytes in its private imgbyte field, identical to the
        // served file.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/sites/rss-feed-a.example/images/1.png")),
                (byte[]) field(list.getItemAtPosition(0), "imgbyte"));
        assertNull(image(2));
    }

    @Test
    public void aRecycledRowDropsTheOldPictureAndALateOneForAnotherArticle() throws Exception {
        sites = StandInServer.serveSites();
        List<RssArticleData> articles = new ArrayList<RssArticleData>();
        // Three articles: one image that loads, no image, and an image the server does not serve.
        for (String image : new String[] {"http://rss-feed-a.example/images/1.png", null,
                "http://rss-feed-a.example/images/missing.png"}) {
            RssArticleData article = new RssArticleData();
            article.setImgUrl(image);
            articles.add(article);
        }
        ArticleAdapter adapter = new ArticleAdapter(RuntimeEnvironment.getApplication(), R.layout.multirow, articles);
        // The same row view is passed back for each later call, as ListView recycling would do.
        View row = adapter.getView(0, null, null);
        // Rebinding the row to article 1, which has no image, must keep it blank even after
        // article 0's image finishes loading.
        adapter.getView(1, row, null);
        waitFor(() -> articles.get(0).getImg(1, 1) != null);
        assertNull(bitmap(row));
        // Article 0's image has loaded by now, so binding it again shows the 120-wide bitmap at
        // once.
        adapter.getView(0, row, null);
        assertEquals(120, bitmap(row).getWidth());
        // Article 2's image is not served, so the row ends up empty rather than keeping article
        // 0's picture.
        adapter.getView(2, row, null);
        assertNull(bitmap(row));
    }

    @Test
    public void undatedArticlesSortFirstAndEqual() {
        RssArticleData undated = new RssArticleData();
        RssArticleData dated = new RssArticleData();
        dated.setDate("2026-12-16T21:00:00+09:00");
        OrderByLatestComparator newestFirst = new OrderByLatestComparator();
        // Two undated articles compare equal, and an undated article ranks first against a dated
        // one in either argument order.
        assertEquals(0, newestFirst.compare(undated, new RssArticleData()));
        assertEquals(-1, newestFirst.compare(undated, dated));
        assertEquals(1, newestFirst.compare(dated, undated));
    }

    @Test
    public void aSwipeOnAListWithoutALoaderOnlyStopsTheSpinner() throws Exception {
        list = startApp(1);
        // A fragment built with no arguments has no loader behind its swipe.
        final RssListViewFragment bare = new RssListViewFragment();
        activity.getFragmentManager().beginTransaction().replace(R.id.container, bare).commit();
        waitFor(() -> bare.isResumed());
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) bare.getView().findViewById(R.id.multirow_swipe_refresh);
        ((SwipeRefreshLayout.OnRefreshListener) field(swipe, "mListener")).onRefresh();
        assertFalse(swipe.isRefreshing());
    }

    @Test
    @Config(qualifiers = "w900dp-h600dp")
    public void aDisplayWiderThan800GetsTheTabletSize() throws Exception {
        sites = StandInServer.serveSites();
        list = startApp(4);
        waitFor(() -> image(0) != null);
        assertEquals(160, image(0).getWidth());
        assertEquals(90, image(0).getHeight());
    }

    @Test
    public void disabledImagesLeaveEveryRowWithoutOne() throws Exception {
        settings().edit().putBoolean("disable_img", true).commit();
        sites = StandInServer.serveSites();
        list = startApp(4);
        // The fixed pause gives any image load time to finish, so the null checks below do not
        // pass merely because a load is still pending.
        Thread.sleep(500);
        waitFor(() -> true);
        assertNull(image(0));
        assertNull(image(1));
    }

    private Bitmap image(int row) {
        return bitmap(list.getChildAt(row));
    }

    private static Bitmap bitmap(View row) {
        // A row with no picture has no drawable, which is mapped to null.
        BitmapDrawable drawable = (BitmapDrawable) ((ImageView) row.findViewById(R.id.rowImage)).getDrawable();
        return drawable != null ? drawable.getBitmap() : null;
    }
}
