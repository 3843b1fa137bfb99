/*
 * Robolectric tests that drive EdgeActivity through its ActivityController. They page the view
 * pager, click contact and app slots, answer the contact picker, the app picker and permission
 * dialogs with canned results, and feed in fake orientation and location readings. setUp gives
 * every test fresh data, a fake contacts provider holding Ann (phone and mail), Bob (neither) and
 * Cid (phone only), an orientation sensor and an enabled GPS provider. The helpers at the end find
 * views by class through the whole decor tree and run the main looper after each step, so posted
 * work has happened before the asserts.
 */
package com.selrador.edgepanel.s9.edgeslide;

import static com.selrador.edgepanel.s9.edgeslide.TestSupport.drainWrites;
import static com.selrador.edgepanel.s9.edgeslide.TestSupport.freshData;
import static com.selrador.edgepanel.s9.edgeslide.TestSupport.handle;
import static com.selrador.edgepanel.s9.edgeslide.TestSupport.idle;
import static com.selrador.edgepanel.s9.edgeslide.TestSupport.idleFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selrador.edgepanel.s9.edgeslide.data.DataManager;
import com.selrador.edgepanel.s9.edgeslide.model.AppInfo;
import com.selrador.edgepanel.s9.edgeslide.model.ContactInfo;
import com.selrador.edgepanel.s9.edgeslide.service.EdgeService;
import com.selrador.edgepanel.s9.edgeslide.ui.EdgeActivity;
import com.selrador.edgepanel.s9.edgeslide.ui.activity.AppSelectActivity;
import com.selrador.edgepanel.s9.edgeslide.ui.views.AppEdgeIconImageView;
import com.selrador.edgepanel.s9.edgeslide.ui.views.ContactInfoRelativeLayout;
import com.selrador.edgepanel.s9.edgeslide.ui.views.DragBezierView;
import com.selrador.edgepanel.s9.edgeslide.util.PrefsHelper;
import com.selrador.edgepanel.s9.edgeslide.widget.EdgeViewpager;
import com.selrador.edgepanel.s9.edgeslide.widget.transformer.LeftTransformer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The edge panel, its contact edge and contact card, its app edge and its compass. */
@RunWith(RobolectricTestRunner.class)
public class EdgeActivityTest {

    /**
     * The extra key under which the permission request carries the permission names; the test
     * reads it from the started dialog intent and sends it back with the answers.
     */
    private static final String NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private Application app;
    private SensorManager sensors;
    private LocationManager locations;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        freshData();
        Robolectric.setupContentProvider(FakeContacts.class, ContactsContract.AUTHORITY);
        FakeContacts.rows.clear();
        FakeContacts.add(1, "Ann", "111", "ann@mail.com");
        FakeContacts.add(2, "Bob", null, null);
        FakeContacts.add(3, "Cid", "333", null);
        sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Registers an orientation sensor, so the compass page has a sensor to listen to; its
        // listeners are counted through the shadow.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
        locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // GPS is enabled by default, so the compass page waits for a fix instead of reporting that
        // no location can be had.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @Test
    public void panel_pagesCompassIndicator_settings_backClosesCardFirst_hidesHandle() {
        PrefsHelper.markFirstLaunchDone(app);
        EdgeService service = TestSupport.startEdgeService();
        ActivityController<EdgeActivity> panel = open();
        EdgeActivity activity = panel.get();
        idle();
        // The service's handle must be hidden while the panel is up, and it must show again once
        // the panel is destroyed.
        assertFalse(handle(service).isShown());
        View dots = activity.findViewById(R.id.pageIndicatorView);
        // Three pages; the tests use page 0 for contact slots and page 2 for the compass.
        assertEquals(3, (int) ReflectionHelpers.getField(dots, "count"));
        // Private fields are read by name through ReflectionHelpers, so renaming these fields
        // breaks the test.
        assertTrue(ReflectionHelpers.getField(activity.findViewById(R.id.viewPager), "mPageTransformer")
                instanceof LeftTransformer);
        page(activity, 2);
        assertEquals(2, (int) ReflectionHelpers.getField(dots, "selection"));
        // Exactly one sensor listener is registered while the compass page is current, and none
        // after leaving it.
        assertEquals(1, shadowOf(sensors).getListeners().size());
        page(activity, 1);
        assertEquals(1, (int) ReflectionHelpers.getField(dots, "selection"));
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
        page(activity, 2);
        panel.recreate();                                // turned on the compass page
        activity = panel.get();
        // After recreation on the compass page, no listener is registered until the page is left
        // and then selected again.
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
        page(activity, 1);
        page(activity, 2);
        assertEquals(1, shadowOf(sensors).getListeners().size());

        activity.findViewById(R.id.open_setting).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), settings.getComponent().getClassName());
        // Settings open in a fresh task, with exactly NEW_TASK and CLEAR_TASK set and no other
        // flags.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, settings.getFlags());

        page(activity, 0);
        pick(activity, 0, 1);
        slots(activity).get(0).performClick();
        slots(activity).get(0).performClick();           // again as the card comes: one card
        idleFor(1000);
        // Only one card view exists anywhere in the tree after the double click.
        assertEquals(1, all(activity.getWindow().getDecorView(), ContactInfoRelativeLayout.class).size());
        assertTrue(activity.findViewById(R.id.contact_info_layout).isShown());
        activity.onBackPressed();
        activity.onBackPressed();                        // again before it has gone
        idleFor(1000);
        // The card is removed from the tree, not just hidden, and neither back press finished the
        // panel.
        assertNull(activity.findViewById(R.id.contact_info_layout));
        assertFalse(activity.isFinishing());
        // With no card open, back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        panel.pause().stop().destroy();
        assertTrue(handle(service).isShown());
    }

    @Test
    public void contactEdge_emptySlotPicksAndSavesIntoThatSlot_toasts_filledSlotOpensCard()
            throws Exception {
        // Ann is stored at slot 2 before the panel opens, so the panel must load her from storage.
        ContactInfo ann = new ContactInfo();
        ann.setContactId(1);
        ann.setName("Ann");
        ann.setPosition(2);
        DataManager.getInstance().addContact(ann);
        drainWrites();
        freshData();
        ActivityController<EdgeActivity> panel = open();
        List<DragBezierView> slots = slots(panel.get());
        // Six contact slots, which hold contacts by position.
        assertEquals(6, slots.size());
        assertEquals("Ann", ((ContactInfo) slots.get(2).getTag()).getName());

        // Picking contact 3 for empty slot 3 must start a contact picker and then fill that slot.
        Intent picker = pick(panel.get(), 3, 3);
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI, picker.getData());
        assertEquals(3, ((ContactInfo) slots.get(3).getTag()).getContactId());
        // Ann is already at slot 2, so this pick is refused as a duplicate.
        pick(panel.get(), 4, 1);
        assertEquals(app.getString(R.string.already_add), ShadowToast.getTextOfLatestToast());
        // Bob has no phone number, so he is refused and slot 4 stays empty.
        pick(panel.get(), 4, 2);
        assertEquals(app.getString(R.string.no_phone_number), ShadowToast.getTextOfLatestToast());
        assertFalse(slots.get(4).getTag() instanceof ContactInfo);
        // Destroying, draining and reloading shows that the pick into slot 3 reached storage.
        panel.pause().stop().destroy();
        drainWrites();
        freshData();

        EdgeActivity activity = open().get();
        ContactInfo cid = (ContactInfo) slots(activity).get(3).getTag();
        assertEquals(3, cid.getContactId());
        // A filled slot opens the card with that contact's details instead of the picker.
        slots(activity).get(3).performClick();
        idleFor(1000);
        assertEquals("Cid", text(activity, R.id.contact_name));
        assertEquals("333", text(activity, R.id.phone_number));

        DragBezierView slot = slots(activity).get(3);
        ViewGroup edge = (ViewGroup) slot.getParent();
        int at = edge.indexOfChild(slot);
        edge.removeView(slot);                           // detached, then attached again
        edge.addView(slot, at);
        // The photo bitmap must still be set after the slot is reattached.
        assertNotNull(ReflectionHelpers.getField(slot, "contactBitmap"));
    }

    @Test
    public void contactCard_callAndSmsAskPermissionFirst_mailUsesContactEmailOrNone() {
        EdgeActivity activity = open().get();
        pick(activity, 0, 1);
        slots(activity).get(0).performClick();
        idleFor(1000);
        // Each row gives the permission asked for, the action started and the data URI; both use
        // Ann's number, 111.
        String[][] actions = {{Manifest.permission.CALL_PHONE, Intent.ACTION_CALL, "tel:111"},
                {Manifest.permission.SEND_SMS, Intent.ACTION_SENDTO, "smsto:111"}};
        int[] buttons = {R.id.action_call, R.id.action_message};
        for (int i = 0; i < 2; i++) {
            activity.findViewById(buttons[i]).performClick();
            // A denied permission only shows a toast and starts nothing.
            answer(activity, actions[i][0], false);
            assertEquals(app.getString(R.string.no_permission), ShadowToast.getTextOfLatestToast());
            activity.findViewById(buttons[i]).performClick();
            // Once the permission is granted, the call or SMS intent is started.
            answer(activity, actions[i][0], true);
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(actions[i][1], started.getAction());
            assertEquals(actions[i][2], started.getDataString());
        }
        // Mail needs no permission and goes to Ann's address.
        activity.findViewById(R.id.action_mail).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getScheme());
        assertEquals("ann@mail.com", mail.getData().getSchemeSpecificPart());

        activity.onBackPressed();
        idleFor(1000);
        // Cid has no e-mail, so the mail intent is expected to carry an empty recipient,
        // "mailto:".
        pick(activity, 1, 3);
        slots(activity).get(1).performClick();
        idleFor(1000);
        activity.findViewById(R.id.action_mail).performClick();
        mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        // The panel stays open after handing off to mail.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void appEdge_filledSlotLaunches_emptySlotPicksAndSaves_duplicateToasts()
            throws Exception {
        // App A is stored at slot 0 before the panel opens.
        DataManager.getInstance().addApp(new AppInfo("com.a#com.a.Main#A", 0));
        drainWrites();
        freshData();
        EdgeActivity activity = open().get();
        List<AppEdgeIconImageView> slots = all(activity.getWindow().getDecorView(), AppEdgeIconImageView.class);
        // Ten app slots.
        assertEquals(10, slots.size());
        slots.get(0).performClick();
        Intent launch = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, launch.getAction());
        assertEquals(new ComponentName("com.a", "com.a.Main"), launch.getComponent());
        // The launch must carry NEW_TASK, so the app starts in its own task.
        assertTrue((launch.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        slots.get(4).performClick();
        ShadowActivity.IntentForResult select = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AppSelectActivity.class.getName(), select.intent.getComponent().getClassName());
        assertEquals(11, select.requestCode & 0xffff); // the support fragment's own request code
        // The panel must accept result code 12 with the extras "data" (the picker string) and
        // "position" (the slot).
        shadowOf(activity).receiveResult(select.intent, 12,
                new Intent().putExtra("data", "com.b#com.b.Main#B").putExtra("position", 4));
        assertEquals("B", ((AppInfo) slots.get(4).getTag()).getName());
        drainWrites();
        // Index 1, because app A was stored first.
        AppInfo saved = (AppInfo) freshData().getApps().get(1);
        assertEquals("com.b/.Main", saved.getComponentName());
        assertEquals(4, saved.getPosition());

        slots.get(5).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, 12,
                new Intent().putExtra("data", "com.a#com.a.Main#A").putExtra("position", 5));
        // A is already on the edge, so this result only shows a toast.
        assertEquals(app.getString(R.string.already_add_app), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void compass_headingTurnsDialAndShowsDirection_locationText() {
        ActivityController<EdgeActivity> panel = open();
        EdgeActivity activity = panel.get();
        page(activity, 2);
        // Before any fix arrives, the longitude field shows the getting-location text.
        assertEquals(app.getString(R.string.getting_location), text(activity, R.id.longitude_text));
        heading(90);
        View dial = activity.findViewById(R.id.compass_rotate_image);
        // The dial turns against the heading, 360 - 90 = 270, and is checked to within 1 degree.
        assertEquals(270f, (float) ReflectionHelpers.getField(dial, "degrees"), 1f);
        assertEquals("90°", text(activity, R.id.degree_tv));
        assertEquals("E", text(activity, R.id.direction_string));

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        // 31.5 is 31 degrees 30 minutes 0 seconds, and 121.25 is 121 degrees 15 minutes 0 seconds;
        // positive values give N and E.
        fix.setLatitude(31.5);
        fix.setLongitude(121.25);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        // Leaving the compass page and selecting it again makes the panel read the last known
        // location.
        page(activity, 1);
        page(activity, 2);
        assertEquals("31°30'0\" N", text(activity, R.id.latitude_text));
        assertEquals("121°15'0\" E", text(activity, R.id.longitude_text));
        panel.pause().stop().destroy();

        // With location switched off, a newly opened panel shows the cannot-get-location text.
        shadowOf(locations).setLocationEnabled(false);
        activity = open().get();
        page(activity, 2);
        assertEquals(app.getString(R.string.cannot_get_location), text(activity, R.id.longitude_text));
    }

    @Test
    public void compass_eightSectors_degreesMinutesSecondsSouthWest() {
        EdgeActivity activity = open().get();
        page(activity, 2);
        // Headings 0, 45, ..., 315 step through the eight names in order.
        String[] sectors = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};
        for (int i = 0; i < 8; i++) {
            heading(i * 45);
            assertEquals(sectors[i], text(activity, R.id.direction_string));
        }
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-31.5125);
        fix.setLongitude(-151.2153);
        // simulateLocation delivers the fix to the registered listener, so the text updates
        // without a page change.
        shadowOf(locations).simulateLocation(fix);
        idle();
        // 0.5125 * 60 = 30.75 minutes and 0.75 * 60 = 45 seconds give 31°30'45"; 0.2153 * 60 =
        // 12.918 minutes and 0.918 * 60 = 55.08 seconds give 151°12'55"; negative values give S
        // and W.
        assertEquals("31°30'45\" S", text(activity, R.id.latitude_text));
        assertEquals("151°12'55\" W", text(activity, R.id.longitude_text));
    }

    private static ActivityController<EdgeActivity> open() {
        // setup runs create, start, postCreate, resume and visible, so the panel is fully shown
        // when this returns.
        return Robolectric.buildActivity(EdgeActivity.class).setup();
    }

    private static void page(Activity activity, int page) {
        ((EdgeViewpager) activity.findViewById(R.id.viewPager)).setCurrentItem(page, false);
        idle();
    }

    private void heading(float degrees) {
        // The first value of an orientation event is the heading in degrees.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ORIENTATION))
                .setValues(new float[]{degrees, 0, 0}).build());
        // Moves the main looper two seconds ahead, so delayed work that follows the reading has
        // run.
        idleFor(2000);
    }

    private static Intent pick(Activity activity, int slot, long contactId) {
        // An empty slot starts the contact picker for a result; the reply is RESULT_OK with the
        // chosen contact's URI as data.
        slots(activity).get(slot).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(FakeContacts.uri(contactId)));
        idle();
        return picker;
    }

    /** The user's answer to the permission dialog, delivered as Android delivers it. */
    private void answer(Activity activity, String permission, boolean granted) {
        Intent dialog = shadowOf(activity).getNextStartedActivity();
        // The dialog must ask for this permission as its first name.
        assertEquals(permission, dialog.getStringArrayExtra(NAMES)[0]);
        // Granted in the shadow application before the reply, so a later permission check passes.
        if (granted) shadowOf(app).grantPermissions(permission);
        int answer = granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        // The results array holds GRANTED or DENIED for the single name, in the same order as the
        // names array.
        shadowOf(activity).receiveResult(dialog, Activity.RESULT_OK,
                new Intent().putExtra(NAMES, new String[]{permission})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{answer}));
        idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static List<DragBezierView> slots(Activity activity) {
        // Every DragBezierView in the window in tree order, which the tests use as slot order.
        return all(activity.getWindow().getDecorView(), DragBezierView.class);
    }

    /**
     * Depth-first with each parent before its children, so the list follows layout order.
     */
    private static <T extends View> List<T> all(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) found.add(type.cast(view));
        // For a plain View the loop condition fails at once, because it has no children.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found.addAll(all(((ViewGroup) view).getChildAt(i), type));
        }
        return found;
    }
}
