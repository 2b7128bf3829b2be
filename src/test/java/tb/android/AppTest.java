package tb.android;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;

import android.os.Looper;

import tb.android.dlservice.AlermRegister;
import tb.android.matomeengine.RssRepository;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests. The app's singletons keep the context they were made with, and a test gets a
 * new one: each test starts without them, as a new process would.
 */
@RunWith(AppTestRunner.class)
public abstract class AppTest {

    @Before
    public void newProcess() throws ReflectiveOperationException {
        for (Class<?> singleton : new Class<?>[] {RssRepository.class, AlermRegister.class}) {
            Field instance = singleton.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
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
