/*
 * Drives the edge service under Robolectric, starting it through TestSupport and reaching the
 * handle controller's private fields (floatView, layoutParams, maxY) by reflection. Synthetic
 * touch events check showing, hiding, tapping, dragging and the saved position. The keep-alive
 * test lowers SDK_INT to take the alarm path, then restores it so later tests see the real level.
 * The helpers at the bottom send a down, move and up sequence and then idle the main looper, so
 * posted work has run before each assertion.
 */
package com.selrador.edgepanel.s9.edgeslide;

import static com.selrador.edgepanel.s9.edgeslide.TestSupport.handle;
import static com.selrador.edgepanel.s9.edgeslide.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.selrador.edgepanel.s9.edgeslide.service.EdgeService;
import com.selrador.edgepanel.s9.edgeslide.service.daemon.DaemonService;
import com.selrador.edgepanel.s9.edgeslide.service.daemon.JobService;
import com.selrador.edgepanel.s9.edgeslide.ui.EdgeActivity;
import com.selrador.edgepanel.s9.edgeslide.util.PrefsHelper;
import com.selrador.edgepanel.s9.edgeslide.widget.edgeview.EdgeViewController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

/** The floating handle of EdgeService and the keep-alive job, alarm and daemon. */
@RunWith(RobolectricTestRunner.class)
public class EdgeServiceTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TestSupport.freshData();
    }

    @Test
    public void handle_foregroundStart_bindHidesShows_tapOpensPanel_dragSavesY_survivesRestart() {
        // Marking the first launch done lets the handle show on start; the next test starts
        // without it and sees the handle hidden.
        PrefsHelper.markFirstLaunchDone(app);
        EdgeService service = TestSupport.startEdgeService();
        // The service runs in the foreground under notification id 65535, the same id the daemon
        // uses in the keep-alive test.
        assertEquals(65535, shadowOf(service).getLastForegroundNotificationId());
        // Starting the edge service also starts the daemon, and the daemon is the first service
        // the shadow recorded.
        assertEquals(DaemonService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(handle(service).isShown());

        EdgeService.EdgeBinder binder = (EdgeService.EdgeBinder) service.onBind(null);
        binder.hideEdgeFloatView();
        // Hiding is checked only after the looper idles, while showing is checked at once.
        idle();
        assertFalse(handle(service).isShown());
        binder.showEdgeFloatView();
        assertTrue(handle(service).isShown());

        View view = floatView(service);
        // A down and an up at the same y with no move in between count as a tap, so the panel
        // activity is started.
        touch(view, MotionEvent.ACTION_DOWN, 100);
        touch(view, MotionEvent.ACTION_UP, 100);
        idle();
        Intent panel = shadowOf(app).getNextStartedActivity();
        assertEquals(EdgeActivity.class.getName(), panel.getComponent().getClassName());

        int y = params(service).y;
        // A 40 pixel drag moves the window y by exactly 40 and saves that value, which holds only
        // while y + 40 stays inside the clamp range.
        drag(view, 40);
        assertEquals(y + 40, params(service).y);
        assertEquals(y + 40, PrefsHelper.getFloatY(app));
        assertNull(shadowOf(app).getNextStartedActivity());   // a drag is no tap

        // The controller is kept before destroy so that it can be checked afterwards; the fresh
        // service reads the saved Y, so its handle appears where the drag left it.
        EdgeViewController shown = handle(service);
        service.onDestroy();
        // Advancing the clock a second lets any work that destroy posted run before the check.
        TestSupport.idleFor(1000);
        assertFalse(shown.isShown());                    // its window goes with the service
        assertEquals(y + 40, params(TestSupport.startEdgeService()).y);
    }

    @Test
    public void handle_hiddenOnFirstLaunchOrSwitchedOff_homeKeyShowsItOnlyForReasonHomekey() {
        // No markFirstLaunchDone here, so the service starts in the first-launch state with its
        // handle hidden.
        EdgeService service = TestSupport.startEdgeService();
        assertFalse(handle(service).isShown());          // first launch
        // The home key is simulated by the ACTION_CLOSE_SYSTEM_DIALOGS broadcast; "recentapps" and
        // a missing reason both leave the handle hidden.
        homeKey("recentapps");
        homeKey(null);
        assertFalse(handle(service).isShown());
        homeKey("homekey");
        assertTrue(handle(service).isShown());

        PrefsHelper.markFirstLaunchDone(app);
        // With the edge switched off, even the home-key broadcast leaves the handle hidden.
        PrefsHelper.setEdgeEnabled(app, false);
        service = TestSupport.startEdgeService();
        assertFalse(handle(service).isShown());
        homeKey("homekey");
        assertFalse(handle(service).isShown());
    }

    @Test
    public void drag_clampsToScreen_releaseSnapsToNearerSide_notWhenAtSide() {
        PrefsHelper.markFirstLaunchDone(app);
        EdgeService service = TestSupport.startEdgeService();
        // With no saved X the handle starts at the right side, so its x there is the widest x,
        // used as maxX.
        int maxX = params(service).x;                    // unsaved X: the right side
        int maxY = ReflectionHelpers.getField(handle(service), "maxY");
        // A 5000 pixel drag overshoots, so y clamps to maxY; the -5000 drag below clamps it to 0.
        drag(floatView(service), 5000);
        assertEquals(maxY, params(service).y);
        assertEquals(maxY, PrefsHelper.getFloatY(app));
        assertEquals(-1, PrefsHelper.getFloatX(app));    // at the side: no snap
        drag(floatView(service), -5000);
        assertEquals(0, params(service).y);

        // A third of the way across is nearer the left, so release snaps x to 0, saves it and
        // shows the left anchor; two thirds snaps to maxX with the right anchor (maxX 600: 200
        // goes to 0, 400 goes to 600).
        PrefsHelper.setFloatX(app, maxX / 3);            // saved X inside the screen
        service = TestSupport.startEdgeService();
        drag(floatView(service), 40);
        assertEquals(0, params(service).x);
        assertEquals(0, PrefsHelper.getFloatX(app));
        assertEquals(R.drawable.ic_anchor_left, anchorImage(service));

        PrefsHelper.setFloatX(app, maxX * 2 / 3);
        service = TestSupport.startEdgeService();
        drag(floatView(service), 40);
        assertEquals(maxX, params(service).x);
        assertEquals(maxX, PrefsHelper.getFloatX(app));
        assertEquals(R.drawable.ic_anchor, anchorImage(service));
    }

    @Test
    public void keepAlive_jobOrAlarmBySdk_jobStartsService_daemonStopsItself() {
        int sdk = Build.VERSION.SDK_INT;
        // At SDK 19, create schedules a repeating alarm instead of a job; the finally block
        // restores the real SDK_INT even if create throws.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 19);
        try {
            Robolectric.buildService(EdgeService.class).create();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        JobScheduler jobs = app.getSystemService(JobScheduler.class);
        assertTrue(jobs.getAllPendingJobs().isEmpty());
        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        // The alarm repeats every 120000 ms, two minutes, and its PendingIntent targets
        // EdgeService itself.
        assertEquals(120_000, alarm.getIntervalMs());
        assertEquals(EdgeService.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // At the real SDK level the start schedules a job run by JobService.
        TestSupport.startEdgeService();
        assertEquals(JobService.class.getName(),
                jobs.getAllPendingJobs().get(0).getService().getClassName());
        // Clearing the recorded starts first makes the next started service the one the job
        // started; onStartJob is given null parameters here.
        shadowOf(app).clearStartedServices();
        Robolectric.buildService(JobService.class).create().get().onStartJob(null);
        assertEquals(EdgeService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        // startCommand delivers a single start; the daemon goes foreground under the same id and
        // then stops itself.
        DaemonService daemon = Robolectric.buildService(DaemonService.class).create().startCommand(0, 1).get();
        assertEquals(65535, shadowOf(daemon).getLastForegroundNotificationId());
        assertTrue(shadowOf(daemon).isStoppedBySelf());
    }

    private void homeKey(String reason) {
        Intent intent = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // A null reason sends the broadcast with no extra at all, which covers the missing-reason
        // case.
        app.sendBroadcast(reason == null ? intent : intent.putExtra("reason", reason));
        idle();
    }

    private static View floatView(EdgeService service) {
        // These names must match the controller's private fields; a rename breaks the tests only
        // at run time, not at compile time.
        return ReflectionHelpers.getField(handle(service), "floatView");
    }

    private static WindowManager.LayoutParams params(EdgeService service) {
        return ReflectionHelpers.getField(handle(service), "layoutParams");
    }

    private static int anchorImage(EdgeService service) {
        // Reads which drawable resource the anchor image was created from, via the drawable's
        // shadow.
        ImageView image = floatView(service).findViewById(R.id.default_edge_img);
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    private static void drag(View view, int dy) {
        touch(view, MotionEvent.ACTION_DOWN, 100);
        // A single move step between down and up is enough for the handle to treat the gesture as
        // a drag.
        touch(view, MotionEvent.ACTION_MOVE, 100 + dy);
        touch(view, MotionEvent.ACTION_UP, 100 + dy);
        idle();
    }

    /** The handle reads raw coordinates; at window offset 0 (checked) they equal the event's x/y. */
    private static void touch(View view, int action, float y) {
        // x is fixed at 10 and only y varies; recycling after dispatch returns the event to the
        // pool, so the view must not keep it.
        MotionEvent event = MotionEvent.obtain(0, 0, action, 10, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
