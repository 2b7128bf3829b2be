/*
 * Follows the favourites screen through one whole round. Two rows are written to the favourites
 * file, the screen lists them in file order, and a tap opens the stored URL in an article. A long
 * press shows a remove icon whose tap deletes the row. Leaving for new arrivals writes the single
 * remaining row back to the same file.
 */
package tb.android.matomeengine;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import standin.StandInServer;
import tb.android.AppTest;
import tb.android.linktracer.engine.LinkTracedFragment;
import tb.android.multirowcustom.RssArticleData;
import tb.android.z.gpfw.AndroidFileReader;
import tb.android.z.gpfw.AndroidFileWriter;
import tb.android.z.gpfw.save.Row;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class FavListTest extends AppTest {

    @Test
    public void storedFavouritesAreListedOpenedAndDeletedByLongPressThenWrittenBackOnLeaving() throws Exception {
        List<Row<String>> stored = new ArrayList<Row<String>>();
        for (String name : new String[] {"one", "two"}) {
            stored.add(new Row<String>().setTitle(name).setData("http://fav.example/" + name));
        }
        // The file is written under LinkTracedFragment.SHARED_PREF_FAV before the app starts, so
        // the screen finds it when opened.
        new AndroidFileWriter<List<Row<String>>>(RuntimeEnvironment.getApplication(),
                LinkTracedFragment.SHARED_PREF_FAV).write(stored);
        sites = StandInServer.serveSites();
        startApp(4);
        choose(1);
        waitFor(() -> screen() instanceof FavListFragment);
        final ListView list = (ListView) screen().getView().findViewById(R.id.multirow_listview);
        // Two child views mean both stored rows are bound; checking row 1 confirms that file order
        // is kept.
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("two", ((RssArticleData) list.getItemAtPosition(1)).getTitle());

        LinkTracedFragment article = openArticle(list, 1);
        assertEquals("http://fav.example/two", shadowOf(
                (WebView) article.getView().findViewById(R.id.webView1)).getLastLoadedUrl());
        activity.onBackPressed();
        waitFor(() -> screen() instanceof FavListFragment);

        // The long-press listener is called directly. It turns row 0's image into the remove icon,
        // and clicking that icon drops the row, leaving one.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        ImageView delete = (ImageView) list.getChildAt(0).findViewById(R.id.rowImage);
        assertEquals(View.VISIBLE, delete.getVisibility());
        assertEquals(R.drawable.ic_action_remove, shadowOf(delete.getDrawable()).getCreatedFromResId());
        delete.performClick();
        assertEquals(1, list.getCount());

        // Moving to new arrivals triggers the write-back, so the file is read only once that
        // screen is shown.
        choose(0);
        waitFor(() -> screen() instanceof RssListViewFragment);
        List<Row<String>> written = new AndroidFileReader<List<Row<String>>>(activity)
                .read(LinkTracedFragment.SHARED_PREF_FAV);
        assertEquals(1, written.size());
        assertEquals("two", written.get(0).getTitle());
    }
}
