/*
 * Drives the SaveManager activity with a Draft row passed in its intent and one Old row already in
 * savemnged.mng. The list shows Create new followed by the stored rows. Tapping Create new asks
 * for a name prefilled from the passed row and adds a copy. Tapping a stored row asks first for
 * confirmation and then for a name before replacing it. The list is written back to the same file
 * when the activity stops, which stop then reads; ok and cancel press the latest alert dialog's
 * buttons and idle the main looper.
 */
package tb.android.z.gpfw.save;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import tb.android.AppTest;
import tb.android.z.gpfw.AndroidFileReader;
import tb.android.z.gpfw.AndroidFileWriter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

public class SaveManagerTest extends AppTest {

    private ActivityController<SaveManager> controller;
    private ListView list;

    @Test
    public void aCopyIsAddedUnderItsNameOrReplacesARowOnceConfirmedAndTheListIsSavedOnStop() throws Exception {
        start();
        // Two entries: Create new at position 0, then the stored Old row.
        assertEquals(2, list.getCount());
        assertEquals("Create new", ((Row<?>) list.getItemAtPosition(0)).getTitle());

        list.performItemClick(null, 0, 0);
        EditText name = (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertEquals("Draft", name.getText().toString());
        name.setText("Mine");
        // OK adds the passed row's data as a new row titled Mine, giving three entries.
        ok();
        assertEquals(3, list.getCount());
        // Position 1 is Old; the first OK confirms the replacement and the second accepts the
        // prefilled name Draft.
        list.performItemClick(null, 1, 1);
        ok();
        ok();

        List<Row<String>> saved = stop();
        assertEquals(2, saved.size());
        assertEquals("Draft", saved.get(0).getTitle());
        assertEquals("Mine", saved.get(1).getTitle());
        // The copy keeps the passed row's data under the name typed in.
        assertEquals("draft", saved.get(1).getData());
    }

    @Test
    public void cancellingTheNameAddsAndReplacesNothing() {
        start();
        list.performItemClick(null, 0, 0);
        // Cancelling the name adds nothing; in the replace flow the confirmation passes but the
        // name is cancelled, so Old stays.
        cancel();
        list.performItemClick(null, 1, 1);
        ok();
        cancel();
        assertEquals(2, list.getCount());
        List<Row<String>> saved = stop();
        assertEquals(1, saved.size());
        assertEquals("Old", saved.get(0).getTitle());
    }

    @Test
    public void aStartWithoutARowIsRefused() {
        // Without the KEY extra, creating the activity throws IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> Robolectric.buildActivity(SaveManager.class,
                new Intent(RuntimeEnvironment.getApplication(), SaveManager.class)).create());
    }

    private void start() {
        new AndroidFileWriter<List<Row<String>>>(RuntimeEnvironment.getApplication(), "savemnged.mng")
                .write(Collections.singletonList(new Row<String>().setTitle("Old").setData("old")));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SaveManager.class)
                .putExtra(SaveManager.KEY, new Row<String>().setTitle("Draft").setData("draft"));
        controller = Robolectric.buildActivity(SaveManager.class, intent).setup();
        // The list is taken as the first child of the content frame.
        list = (ListView) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
    }

    private List<Row<String>> stop() {
        // Pausing and then stopping triggers the save, so the file is read only afterwards.
        controller.pause().stop();
        return new AndroidFileReader<List<Row<String>>>(controller.get()).read("savemnged.mng");
    }

    private static void ok() {
        press(DialogInterface.BUTTON_POSITIVE);
    }

    private static void cancel() {
        press(DialogInterface.BUTTON_NEGATIVE);
    }

    private static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Idling runs queued main-looper work, so a click's effects, such as a follow-up dialog,
        // are in place before the next step.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
