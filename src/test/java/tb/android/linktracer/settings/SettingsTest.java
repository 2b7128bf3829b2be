/*
 * Drives the settings screen and checks how its preferences reach the article WebView. The first
 * test opens settings from the drawer, counts six preferences and checks that pc_mode_manual is
 * enabled only while pc_mode_type holds manual. The second writes preference combinations directly
 * and, after each, reads the user agent of a newly opened article. chooseType picks a pc_mode_type
 * entry through the preference list and its list dialog, as a user would.
 */
package tb.android.linktracer.settings;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.webkit.WebView;
import android.widget.ListView;

import standin.StandInServer;
import tb.android.AppTest;
import tb.android.linktracer.engine.UserAgent;
import tb.android.linktracerengine.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTest {

    @Test
    public void theSettingsScreenHasSixPreferencesAndTheManualFieldFollowsTheChosenType() throws Exception {
        sites = StandInServer.serveSites();
        startApp(4);
        // Drawer position 3 leads to the settings screen.
        choose(3);
        waitFor(() -> screen() instanceof SettingsFragment);
        PreferenceFragment settingsScreen = (PreferenceFragment) screen();
        assertEquals(6, settingsScreen.getPreferenceScreen().getPreferenceCount());
        Preference manual = settingsScreen.findPreference("pc_mode_manual");
        assertFalse(manual.isEnabled());

        // Entry 2 of the type dialog stores manual and enables the manual field; entry 0 stores
        // one of UserAgent's defined strings and disables it again.
        chooseType(settingsScreen, 2);
        assertEquals("manual", settings().getString("pc_mode_type", null));
        assertTrue(manual.isEnabled());
        chooseType(settingsScreen, 0);
        assertTrue(UserAgent.isDefinedUserAgent(settings().getString("pc_mode_type", null)));
        assertFalse(manual.isEnabled());
    }

    @Test
    public void anArticleTakesTheUserAgentOfTheSettings() throws Exception {
        sites = StandInServer.serveSites();
        ListView list = startApp(4);
        // The agent seen with default settings is kept so that a later step can check that turning
        // pc_mode off restores it.
        String own = userAgent(list);
        assertFalse(UserAgent.isDefinedUserAgent(own));

        String defined = activity.getResources().getStringArray(R.array.pc_mode_type_values)[1];
        // commit writes synchronously, so the next opened article already sees the new values.
        settings().edit().putBoolean("pc_mode", true).putString("pc_mode_type", defined).commit();
        assertEquals(defined, userAgent(list));
        settings().edit().putString("pc_mode_type", "manual").putString("pc_mode_manual", "Typed/1.0").commit();
        assertEquals("Typed/1.0", userAgent(list));
        settings().edit().putBoolean("pc_mode", false).commit();
        assertEquals(own, userAgent(list));
        // article_mode gives a defined agent that differs from the one chosen at index 1, although
        // pc_mode is now off.
        settings().edit().putBoolean("article_mode", true).commit();
        String article = userAgent(list);
        assertTrue(UserAgent.isDefinedUserAgent(article));
        assertNotEquals(defined, article);
    }

    /**
     * Each call opens row 0 again, so the returned string reflects the settings at the moment of
     * opening.
     */
    private String userAgent(ListView list) throws InterruptedException {
        return ((WebView) openArticle(list, 0).getView().findViewById(R.id.webView1))
                .getSettings().getUserAgentString();
    }

    /** Taps pc_mode_type in the settings list, then the list dialog's entry. */
    private void chooseType(PreferenceFragment settingsScreen, int entry) throws Exception {
        ListView preferences = (ListView) settingsScreen.getView().findViewById(android.R.id.list);
        // All six rows must be bound before position 4 can be clicked.
        waitFor(() -> preferences.getCount() == 6);
        // Position 4 is where pc_mode_type sits in this screen's list, so reordering the
        // preferences breaks this helper.
        preferences.performItemClick(null, 4, 4);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(entry);
        // Waiting for the dialog to close lets the choice land before the caller checks the stored
        // value and the enabled state.
        waitFor(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
