package tb.android.matomeengine;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import standin.StandInServer;
import tb.android.AppTest;
import tb.android.multirowcustom.RssArticleData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class NewArrivalsTest extends AppTest {
    private HttpServer sites;
    private ListView list;

    @Before
    public void storeTodaysArticle() {
        RssArticleData stored = new RssArticleData();
        stored.setTitle("Stored this morning");
        stored.setUrl("http://rss-feed-a.example/articles/0.html");
        List<RssArticleData> today = new ArrayList<RssArticleData>();
        today.add(stored);
        RssRepository.getInstance(RuntimeEnvironment.getApplication()).replaceWith(today);
    }

    @After
    public void stop() {
        if (sites != null) {
            sites.stop(0);
        }
    }

    @Test
    public void offlineModeShowsTodaysStoredArticlesWithoutAskingTheFeeds() throws Exception {
        setting("offline_mode");
        sites = StandInServer.serveSites();
        start(1);
        assertEquals("Stored this morning", ((RssArticleData) list.getItemAtPosition(0)).getTitle());
        // No RssParserTask ran: it would have shown its progress dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void unreachableFeedsGiveTheErrorTheHintAndTodaysArticlesUntilASwipeReachesThem() throws Exception {
        start(1);
        assertEquals("Could not reach the feeds", ShadowToast.getTextOfLatestToast());
        LinearLayout screen = (LinearLayout) list.getParent().getParent();
        assertEquals("Swipe down to reload", ((TextView) screen.getChildAt(0)).getText().toString());
        assertEquals("Stored this morning", ((RssArticleData) list.getItemAtPosition(0)).getTitle());

        sites = StandInServer.serveSites();
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) list.getParent();
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        waitFor(() -> list.getCount() == 4);
        assertEquals(1, screen.getChildCount());
    }

    @Test
    public void rowsShowTheirFeedImagesScaledAndARowWhoseImageFailsShowsNone() throws Exception {
        sites = StandInServer.serveSites();
        start(4);
        // Rows 0 and 1 name images in content:encoded and description; row 2's isn't served.
        waitFor(() -> image(0) != null && image(1) != null);
        assertEquals(120, image(0).getWidth());
        assertEquals(70, image(0).getHeight());
        assertNull(image(2));
    }

    @Test
    @Config(qualifiers = "w900dp-h600dp")
    public void aDisplayWiderThan800GetsTheTabletSize() throws Exception {
        sites = StandInServer.serveSites();
        start(4);
        waitFor(() -> image(0) != null);
        assertEquals(160, image(0).getWidth());
        assertEquals(90, image(0).getHeight());
    }

    @Test
    public void disabledImagesLeaveEveryRowWithoutOne() throws Exception {
        setting("disable_img");
        sites = StandInServer.serveSites();
        start(4);
        Thread.sleep(500);
        waitFor(() -> true);
        assertNull(image(0));
        assertNull(image(1));
    }

    private void setting(String key) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean(key, true).commit();
    }

    private void start(final int rows) throws InterruptedException {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        list = (ListView) activity.findViewById(R.id.multirow_listview);
        waitFor(() -> list.getCount() == rows && list.getChildCount() > 0);
    }

    private Bitmap image(int row) {
        BitmapDrawable drawable = (BitmapDrawable)
                ((ImageView) list.getChildAt(row).findViewById(R.id.rowImage)).getDrawable();
        return drawable != null ? drawable.getBitmap() : null;
    }
}
