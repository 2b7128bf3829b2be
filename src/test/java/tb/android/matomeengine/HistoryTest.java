/*
 * Checks the history date picker. Three days of articles are stored in files named by the app name
 * plus yyyyMMdd, the drawer's history entry opens a DatePickerDialog preset to today, and dates
 * are then fed straight to its listener. A date with articles shows them. A date without articles
 * shows the nearest earlier stored day and a toast naming it, even across a month or year
 * boundary. A date before every stored day gives a not-found toast.
 */
package tb.android.matomeengine;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDatePickerDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.DatePickerDialog;
import android.widget.ListView;

import standin.StandInServer;
import tb.android.AppTest;
import tb.android.multirowcustom.RssArticleData;
import tb.android.z.gpfw.AndroidFileWriter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class HistoryTest extends AppTest {

    @Test
    public void aPickedDateShowsItsArticlesOrTheNearestEarlierDaysOrNotFound() throws Exception {
        sites = StandInServer.serveSites();
        startApp(4);
        store("20261130", "End of November");
        store("20261210", "Tenth of December");
        store("20261231", "New Year's Eve");
        choose(2);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        ShadowDatePickerDialog picker = shadowOf((DatePickerDialog) ShadowDialog.getLatestDialog());
        Calendar today = Calendar.getInstance();
        assertEquals(today.get(Calendar.YEAR), picker.getYear());
        assertEquals(today.get(Calendar.MONTH), picker.getMonthOfYear());
        assertEquals(today.get(Calendar.DATE), picker.getDayOfMonth());
        DatePickerDialog.OnDateSetListener listener = picker.getOnDateSetListenerCallback();
        // The listener refills this same list, so each date's result is read from it.
        ListView list = (ListView) screen().getView().findViewById(R.id.multirow_listview);

        // Months are zero-based as in Calendar: 2026, 11, 10 is 10 December 2026, stored as
        // 20261210.
        listener.onDateSet(null, 2026, 11, 10);
        assertEquals("Tenth of December", ((RssArticleData) list.getItemAtPosition(0)).getTitle());
        // Clearing the shown toasts means the assertions below see only toasts from the later
        // dates.
        ShadowToast.reset();
        // Going back from the 3rd passes the month's start.
        listener.onDateSet(null, 2026, 11, 3);
        assertEquals("End of November", ((RssArticleData) list.getItemAtPosition(0)).getTitle());
        assertEquals("No articles that day; showing 20261130 instead", ShadowToast.getTextOfLatestToast());
        // Going back from January 2nd passes the year's start.
        listener.onDateSet(null, 2027, 0, 2);
        assertEquals("New Year's Eve", ((RssArticleData) list.getItemAtPosition(0)).getTitle());
        assertEquals("No articles that day; showing 20261231 instead", ShadowToast.getTextOfLatestToast());
        // 1 January 2020 lies before every stored day, so the search back finds nothing.
        listener.onDateSet(null, 2020, 0, 1);
        assertEquals("No articles found", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Writes a one-article list under the name the history screen looks up; for example, 20261130
     * gives the app name followed by 20261130.
     */
    private void store(String yyyyMMdd, String title) {
        RssArticleData article = new RssArticleData();
        article.setTitle(title);
        new AndroidFileWriter<List<RssArticleData>>(activity, activity.getString(R.string.app_name)
                + yyyyMMdd).write(Collections.singletonList(article));
    }
}
