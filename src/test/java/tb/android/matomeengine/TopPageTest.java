package tb.android.matomeengine;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import android.app.DatePickerDialog;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.ads.AdView;

import standin.StandInServer;
import tb.android.AppTest;
import tb.android.linktracer.settings.SettingsFragment;
import tb.android.multirowcustom.RssArticleData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class TopPageTest extends AppTest {

    @Test
    public void startShowsBothFeedsNewestFirstAndStoresThemAsTodays() throws Exception {
        sites = StandInServer.serveSites();
        ListView list = startApp(4);
        // In date order the titles alternate between the feeds, so even indexes belong to Feed A
        // and odd ones to Feed B.
        String[] titles = {"Snow closes the mountain pass", "Library extends its hours",
                "Night market opens early", "River festival planned"};
        for (int i = 0; i < titles.length; i++) {
            RssArticleData article = (RssArticleData) list.getItemAtPosition(i);
            assertEquals(titles[i], article.getTitle());
            assertEquals(i % 2 == 0 ? "Feed A" : "Feed B", article.getSubTitle());
        }
        assertEquals("New arrivals", activity.getSupportActionBar().getTitle());
        assertTrue(((LinearLayout) activity.findViewById(R.id.adSpace)).getChildAt(0) instanceof AdView);
        // The stored list keeps the order shown on screen.
        assertEquals(titles[3], RssRepository.getInstance(activity).get().get(3).getTitle());
    }

    @Test
    public void resumingAgainKeepsOneBanner() {
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        // Two pause and resume cycles check that resuming does not add a second AdView to adSpace.
        app.pause().resume().pause().resume();
        LinearLayout ads = (LinearLayout) app.get().findViewById(R.id.adSpace);
        assertEquals(1, ads.getChildCount());
        assertTrue(ads.getChildAt(0) instanceof AdView);
    }

    @Test
    public void eachDrawerItemPutsItsScreenInTheContainerAndTheTitleFollows() throws Exception {
        sites = StandInServer.serveSites();
        startApp(4);
        // The positions end on 0, so the title has to switch back to New arrivals after the
        // others.
        int[] positions = {1, 2, 3, 0};
        Class<?>[] screens = {FavListFragment.class, RssListViewFragment.class,
                SettingsFragment.class, RssListViewFragment.class};
        // Only new arrivals and favourites have titles of their own.
        String[] titles = {"Favourites", "Favourites", "Favourites", "New arrivals"};
        for (int i = 0; i < positions.length; i++) {
            choose(positions[i]);
            final Class<?> screen = screens[i];
            waitFor(() -> screen.isInstance(screen()));
            assertEquals(titles[i], activity.getSupportActionBar().getTitle());
            // Position 2 opens a list screen together with the history date picker.
            if (positions[i] == 2) {
                assertTrue(ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
            }
        }
    }
}
