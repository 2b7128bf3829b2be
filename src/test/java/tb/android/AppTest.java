package tb.android;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import tb.android.dlservice.AlermRegister;
import tb.android.linktracer.engine.LinkTracedFragment;
import tb.android.matomeengine.CacheLoadHandler;
import tb.android.matomeengine.MainActivity;
import tb.android.matomeengine.R;
import tb.android.matomeengine.RssRepository;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests, with what a user does: start the app, choose a screen, tap. The app's
 * singletons keep the context they were made with, and a test gets a new one: each test starts
 * without them, as a new process would.
 */
@RunWith(AppTestRunner.class)
public abstract class AppTest {
    protected MainActivity activity;
    /** The stand-in feed hosts, for a test that serves them. */
    protected HttpServer sites;

    @Before
    public void newProcess() throws ReflectiveOperationException {
        for (Class<?> singleton : new Class<?>[] {RssRepository.class, AlermRegister.class,
                CacheLoadHandler.class}) {
            Field instance = singleton.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    @After
    public void stopSites() {
        if (sites != null) {
            sites.stop(0);
        }
    }

    /** Starts the app and waits until new arrivals lists the given number of rows. */
    protected ListView startApp(final int rows) throws InterruptedException {
        activity = Robolectric.setupActivity(MainActivity.class);
        final ListView list = (ListView) activity.findViewById(R.id.multirow_listview);
        waitFor(() -> list.getCount() == rows && list.getChildCount() > 0);
        return list;
    }

    protected Fragment screen() {
        return activity.getFragmentManager().findFragmentById(R.id.container);
    }

    protected void choose(int drawerPosition) {
        ((ListView) activity.findViewById(R.id.navigation_drawer))
                .performItemClick(null, drawerPosition, drawerPosition);
    }

    protected LinkTracedFragment openArticle(ListView list, int row) throws InterruptedException {
        final Fragment before = screen();
        list.performItemClick(list.getChildAt(row), row, row);
        waitFor(() -> screen() instanceof LinkTracedFragment && screen() != before);
        return (LinkTracedFragment) screen();
    }

    public static SharedPreferences settings() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    public static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** A field that the app keeps to itself. */
    public static Object field(Object owner, String name) throws ReflectiveOperationException {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        } while (!condition.getAsBoolean() && System.currentTimeMillis() < end && sleep());
        assertTrue("timed out", condition.getAsBoolean());
    }

    private static boolean sleep() throws InterruptedException {
        Thread.sleep(20);
        return true;
    }
}
