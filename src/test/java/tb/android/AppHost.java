/*
 * Serves the feeds, starts MainActivity and waits until the new-arrivals list has any rows. It
 * then prints the action bar title, each drawer entry, and each row's date, title and subtitle.
 * Apart from waitFor's timeout, nothing is asserted.
 */
package tb.android;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.widget.ListView;

import standin.StandInServer;
import tb.android.matomeengine.MainActivity;
import tb.android.matomeengine.R;
import tb.android.multirow.Row;

/**
 * The host's part of the start command (README): starts MainActivity under Robolectric with the
 * stand-in feeds running and prints what its screen shows.
 */
public class AppHost extends AppTest {

    @Test
    public void start() throws Exception {
        // The server goes into the inherited field so that AppTest's @After stops it.
        sites = StandInServer.serveSites();
        activity = Robolectric.setupActivity(MainActivity.class);
        final ListView list = (ListView) activity.findViewById(R.id.multirow_listview);
        // Any row count above zero is enough here, unlike startApp, which waits for an exact
        // number.
        waitFor(() -> list.getCount() > 0);
        System.out.println("Title:  " + activity.getSupportActionBar().getTitle());
        ListView drawer = (ListView) activity.findViewById(R.id.navigation_drawer);
        for (int i = 0; i < drawer.getCount(); i++) {
            System.out.println("Drawer: " + drawer.getItemAtPosition(i));
        }
        for (int i = 0; i < list.getCount(); i++) {
            Row row = (Row) list.getItemAtPosition(i);
            System.out.println("Row:    " + row.getDate() + "  " + row.getTitle() + "  (" + row.getSubTitle() + ")");
        }
    }
}
