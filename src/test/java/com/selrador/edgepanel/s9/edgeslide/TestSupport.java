/*
 * Keeps the tests' shared state and timing in one place: waitFor polls a condition while idling
 * the main looper, and freshData uses it to wait for a newly built DataManager. Calling
 * drainWrites and then freshData is how tests check what was stored, as a save followed by a
 * restart. The service helpers register EdgeService's binder for bindService and read its
 * controller by reflection.
 */
package com.selrador.edgepanel.s9.edgeslide;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Handler;

import com.selrador.edgepanel.s9.edgeslide.data.DataManager;
import com.selrador.edgepanel.s9.edgeslide.service.EdgeService;
import com.selrador.edgepanel.s9.edgeslide.widget.edgeview.EdgeViewController;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** What the tests share: the data singleton, the bound service and the loopers. */
final class TestSupport {

    /**
     * DataManager is a process-wide singleton that outlives Robolectric's per-test application,
     * so each test starts it again against its own application, as a process start does, and
     * waits for its load. Calling it again within a test is an app restart.
     */
    static DataManager freshData() {
        // The private names instance, loaded and workHandler are reached by reflection, so
        // renaming them in DataManager fails these helpers.
        ReflectionHelpers.setStaticField(DataManager.class, "instance", null);
        DataManager data = DataManager.getInstance();
        waitFor(() -> ReflectionHelpers.<Boolean>getField(data, "loaded"));
        return data;
    }

    /** Waits until DataManager's worker thread has run everything posted to it. */
    static void drainWrites() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // The handler runs its messages in order, so the latch counts down only after every task
        // posted before it; work those tasks post later is not waited for.
        ReflectionHelpers.<Handler>getStaticField(DataManager.class, "workHandler").post(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        // Returns at once if the condition already holds; otherwise idles, sleeps 5 ms so other
        // threads can move on, and fails with timed out after about 5 seconds.
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static void idle() {
        // Runs only tasks due now; the looper clock does not move, unlike with idleFor.
        shadowOf(getMainLooper()).idle();
    }

    /** Runs the main looper's clock on, so animations and delayed messages finish. */
    static void idleFor(long millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The host's part of bindService: creates EdgeService and hands its binder to the binds. */
    static EdgeService startEdgeService() {
        Application app = RuntimeEnvironment.getApplication();
        EdgeService service = Robolectric.buildService(EdgeService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, EdgeService.class), service.onBind(null));
        return service;
    }

    static EdgeViewController handle(EdgeService service) {
        // Reads EdgeService's private edgeFloatView field.
        return ReflectionHelpers.getField(service, "edgeFloatView");
    }
}
