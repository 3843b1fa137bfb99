/*
 * Drives MainActivity with the edge service already running. It checks that the screen binds and
 * starts the service, keeps the handle hidden while the screen is open and shows it again once the
 * screen is gone. It also checks that the switch state is saved. Button clicks are verified
 * through the next started activity that the shadow records. The rate dialog is timed with
 * idleFor, since its star preview and its closing run as delayed posts.
 */
package com.selrador.edgepanel.s9.edgeslide;

import static com.selrador.edgepanel.s9.edgeslide.TestSupport.handle;
import static com.selrador.edgepanel.s9.edgeslide.TestSupport.idleFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import com.kyleduo.switchbutton.SwitchButton;
import com.selrador.edgepanel.s9.edgeslide.rate.RateUsDialog;
import com.selrador.edgepanel.s9.edgeslide.service.EdgeService;
import com.selrador.edgepanel.s9.edgeslide.ui.EdgeActivity;
import com.selrador.edgepanel.s9.edgeslide.ui.activity.SettingAppActivity;
import com.selrador.edgepanel.s9.edgeslide.ui.activity.SettingContactActivity;
import com.selrador.edgepanel.s9.edgeslide.util.PrefsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The main screen, its switch, its buttons, feedback and the rate dialog. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TestSupport.freshData();
    }

    @Test
    public void mainScreen_bindsService_hidesHandleWhileOpen_marksFirstLaunchDone_logs() {
        PrefsHelper.markFirstLaunchDone(app);
        // first_launch is set back to true after markFirstLaunchDone, so the service starts with
        // the handle hidden and the main screen is what clears the flag.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("first_launch", true).commit();
        EdgeService service = TestSupport.startEdgeService();
        assertFalse(handle(service).isShown());          // first launch: no handle yet

        shadowOf(app).clearStartedServices();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The shadow records a bind among the started services, so two entries mean one bind plus
        // one start, and the start keeps the service alive after the unbind.
        List<Intent> starts = shadowOf(app).getAllStartedServices();  // a bind is listed too
        assertEquals(2, starts.size());                  // started as well, so it outlives the unbind
        assertEquals(EdgeService.class.getName(), starts.get(0).getComponent().getClassName());
        assertFalse(PrefsHelper.isFirstLaunch(app));
        assertEquals(app.getString(R.string.switch_on),
                ((TextView) main.get().findViewById(R.id.switch_text)).getText().toString());
        // Opening the screen logs an event named "main" under the AppEventsLogger tag.
        assertTrue(ShadowLog.getLogsForTag("AppEventsLogger").stream().anyMatch(l -> l.msg.equals("main")));

        // Showing the handle directly mimics the home key; pausing and resuming the screen hides
        // it again once the delayed work has run.
        service.showEdgeFloatView();                     // shown meanwhile (home key), then back:
        main.pause().resume();
        idleFor(1000);
        assertFalse(handle(service).isShown());

        // Destroying the main screen shows the handle again, because the first launch is done and
        // the edge is on.
        main.pause().stop().destroy();
        assertTrue(handle(service).isShown());
    }

    @Test
    public void edgeSwitch_savesState_labelFollows_handleOnlyWhenOn() {
        PrefsHelper.markFirstLaunchDone(app);
        EdgeService service = TestSupport.startEdgeService();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        SwitchButton edgeSwitch = main.get().findViewById(R.id.edge_switch);
        TextView label = main.get().findViewById(R.id.switch_text);

        // Turning the switch off writes false under edge_switch and changes the label at once; the
        // handle stays hidden after the screen goes, and a new screen reads the saved state back.
        edgeSwitch.setChecked(false);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("edge_switch", true));
        assertEquals(app.getString(R.string.switch_off), label.getText().toString());
        main.pause().stop().destroy();
        assertFalse(handle(service).isShown());

        main = Robolectric.buildActivity(MainActivity.class).setup();
        edgeSwitch = main.get().findViewById(R.id.edge_switch);
        assertFalse(edgeSwitch.isChecked());
        edgeSwitch.setChecked(true);
        assertEquals(app.getString(R.string.switch_on),
                ((TextView) main.get().findViewById(R.id.switch_text)).getText().toString());
        main.pause().stop().destroy();
        assertTrue(handle(service).isShown());
    }

    @Test
    public void buttons_openContactSettings_appSettings_panel_andFeedbackMail() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        main.findViewById(R.id.setting_contact).performClick();
        assertEquals(SettingContactActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.setting_app).performClick();
        assertEquals(SettingAppActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.btn_goto_edge).performClick();
        Intent panel = shadowOf(main).getNextStartedActivity();
        assertEquals(EdgeActivity.class.getName(), panel.getComponent().getClassName());
        // The panel opened from the main screen carries handleFloat set to false.
        assertFalse(panel.getBooleanExtra("handleFloat", true));

        main.findViewById(R.id.setting_feedback).performClick();
        Intent mail = shadowOf(main).getNextStartedActivity();
        // Feedback is a mailto SENDTO addressed to feedback_email, with the app name as its
        // subject.
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getScheme());
        assertEquals(app.getString(R.string.feedback_email), mail.getData().getSchemeSpecificPart());
        assertEquals(app.getString(R.string.app_name), mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void rateDialog_previewsStars_fiveStarsOpensStore_fewerThanks_closeSavesRated() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.setting_rate).performClick();
        RateUsDialog dialog = (RateUsDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // At 650 ms four stars are lit but not the fifth; 1500 ms later the preview has reset to
        // unselected.
        idleFor(650);                                    // the preview lights a star each 100 ms
        assertEquals(R.drawable.rate_star_selected, starImage(dialog, R.id.star_four));
        assertEquals(R.drawable.rate_star_unselected, starImage(dialog, R.id.star_five));
        idleFor(1500);
        assertEquals(R.drawable.rate_star_unselected, starImage(dialog, R.id.star_one));

        // Five stars opens this package's store page in the store app after 250 ms, closes the
        // dialog and saves rated as true.
        dialog.findViewById(R.id.star_five).performClick();
        idleFor(250);
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("com.android.vending", store.getPackage());
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(),
                store.getDataString());
        assertFalse(dialog.isShowing());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("rated", false));

        // no store app: any app that opens the link gets it
        shadowOf(app).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "a.browser";
        browser.activityInfo.name = "a.browser.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(store.getDataString())), browser);
        new RateUsDialog(main).show();
        ((RateUsDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.star_five).performClick();
        idleFor(250);
        Intent any = shadowOf(main).getNextStartedActivity();
        assertNull(any.getPackage());
        assertEquals(store.getDataString(), any.getDataString());

        new RateUsDialog(main).show();
        RateUsDialog fewer = (RateUsDialog) ShadowDialog.getLatestDialog();
        // Three stars only shows the thanks toast and closes; no activity is started.
        fewer.findViewById(R.id.star_three).performClick();
        idleFor(250);
        assertEquals(app.getString(R.string.thank_for_rate), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(fewer.isShowing());

        new RateUsDialog(main).show();
        RateUsDialog closed = (RateUsDialog) ShadowDialog.getLatestDialog();
        // The close button dismisses the dialog at once, with no idle needed.
        closed.findViewById(R.id.close_dialog).performClick();
        assertFalse(closed.isShowing());
    }

    private static int starImage(RateUsDialog dialog, int id) {
        // Reads which drawable resource a star image was created from.
        return shadowOf(((ImageView) dialog.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
