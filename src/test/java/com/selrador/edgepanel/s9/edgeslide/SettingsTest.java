/*
 * Drives the app picker and the app and contact settings screens under Robolectric, feeding each
 * picker or editor result back with receiveResult instead of running the other activity. Each test
 * begins with an empty FakeContacts table and a DataManager rebuilt for the current application.
 * What a screen saved is checked by draining DataManager's writes and rebuilding it, as a restart
 * would, and positions() reduces the stored items to name-plus-slot strings. Drags and swipes call
 * the screen's ItemTouchHelper callback directly rather than simulating touches.
 */
package com.selrador.edgepanel.s9.edgeslide;

import static com.selrador.edgepanel.s9.edgeslide.TestSupport.drainWrites;
import static com.selrador.edgepanel.s9.edgeslide.TestSupport.freshData;
import static com.selrador.edgepanel.s9.edgeslide.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrador.edgepanel.s9.edgeslide.data.DataManager;
import com.selrador.edgepanel.s9.edgeslide.model.AppInfo;
import com.selrador.edgepanel.s9.edgeslide.model.DataItem;
import com.selrador.edgepanel.s9.edgeslide.ui.EdgeTheme;
import com.selrador.edgepanel.s9.edgeslide.ui.activity.AppSelectActivity;
import com.selrador.edgepanel.s9.edgeslide.ui.activity.SettingAppActivity;
import com.selrador.edgepanel.s9.edgeslide.ui.activity.SettingContactActivity;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The app picker, the app settings and the contact settings, and their drag order. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The per-test application, used for string resources, the package manager and intents.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Registers FakeContacts under the contacts authority, so the screens' queries and the
        // contact URIs handed back in results resolve to its rows.
        Robolectric.setupContentProvider(FakeContacts.class, ContactsContract.AUTHORITY);
        // rows is static and would otherwise carry contacts from one test into the next.
        FakeContacts.rows.clear();
        // Drops any DataManager left by an earlier test and waits for a new one to load against
        // this application.
        freshData();
    }

    @Test
    public void appPicker_listsLauncherAppsWithIcons_evenAfterPause_tapReturnsAppAndPosition() {
        Drawable iconA = launcherApp("com.a", "A");
        Drawable iconB = launcherApp("com.b", "B");
        // The pause and second resume check that the list still fills after the screen has been
        // paused; position 3 is only carried through and expected back in the result.
        AppSelectActivity picker = Robolectric.buildActivity(AppSelectActivity.class,
                new Intent(app, AppSelectActivity.class).putExtra("position", 3))
                .create().start().resume().pause().resume().visible().get(); // rows bind once shown
        RecyclerView list = picker.findViewById(R.id.app_list_rv);
        // Loading is asynchronous, so this polls until both rows exist and both icons are set,
        // idling the main looper between checks.
        TestSupport.waitFor(() -> list.getChildCount() == 2
                && icon(list.getChildAt(0)) != null && icon(list.getChildAt(1)) != null);
        assertEquals(View.GONE, picker.findViewById(R.id.loading_layout).getVisibility());
        // Row order is not asserted, so the row for A is found by its label.
        View rowA = text(list.getChildAt(0), R.id.app_name).equals("A") ? list.getChildAt(0) : list.getChildAt(1);
        assertEquals(iconA, icon(rowA));

        rowA.performClick();
        // 12 is the picker's own result code, not RESULT_OK; the app settings test feeds the same
        // code back.
        assertEquals(12, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        // The result string is package#activity#label, here package com.a, activity com.a.Main and
        // label A.
        assertEquals("com.a#com.a.Main#A", result.getStringExtra("data"));
        assertEquals(3, result.getIntExtra("position", -1));
        assertTrue(picker.isFinishing());

        // From here a recycled row is checked against a late icon: one holder is bound to position
        // 0 and then to 1 before either icon load has run.
        RecyclerView.ViewHolder row = list.getChildViewHolder(list.getChildAt(0));
        List<Runnable> loads = new ArrayList<>();
        // Every io-scheduled task is queued in loads instead of run, so the test picks the order
        // in which icons arrive; this expects each bind to schedule exactly one io task.
        RxJavaPlugins.setIoSchedulerHandler(io -> Schedulers.from(loads::add));
        try {
            list.getAdapter().bindViewHolder(row, 0);
            list.getAdapter().bindViewHolder(row, 1);    // recycled before its icon came
            // The load for the holder's current binding finishes first.
            loads.get(1).run();
            loads.get(0).run();                          // the earlier app's icon comes last
            // Runs whatever the loads posted to the main looper, so both icons reach the row.
            idle();
        } finally {
            // Restores the real io scheduler even if a step above throws.
            RxJavaPlugins.reset();
        }
        // Whichever app ended up at position 1, the row must show that app's icon, not the one
        // from the stale load for position 0.
        assertEquals(text(row.itemView, R.id.app_name).equals("A") ? iconA : iconB, icon(row.itemView));
    }

    @Test
    public void appSettings_emptySlotOpensPicker_resultFillsAndSavesSlot_deleteEmptiesIt() throws Exception {
        // setup() runs create, start, resume and visible, so the list is laid out.
        SettingAppActivity settings = Robolectric.buildActivity(SettingAppActivity.class).setup().get();
        // The adapter always offers 10 slots; only the laid-out ones are checked for the empty
        // label.
        assertEquals(10, list(settings).getAdapter().getItemCount());
        for (int i = 0; i < list(settings).getChildCount(); i++) {
            assertEquals(app.getString(R.string.add_application), name(settings, i));
        }
        // Tapping an empty slot opens the picker for a result instead of filling the slot itself.
        row(settings, 2).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(19, pick.requestCode);
        assertEquals(AppSelectActivity.class.getName(), pick.intent.getComponent().getClassName());
        // Stands in for the picker's answer, with its result code 12 and a package#activity#label
        // string: package a, activity a.M, label A.
        shadowOf(settings).receiveResult(pick.intent, 12, new Intent(pick.intent).putExtra("data", "a#a.M#A"));
        assertEquals("A", name(settings, 2));
        // The write is let finish and DataManager rebuilt, so A2 means app A was stored at slot 2.
        drainWrites();
        assertEquals("A2", positions(freshData().getApps()));

        // Deleting must clear both the shown slot and the stored entry.
        row(settings, 2).findViewById(R.id.img_delete).performClick();
        assertEquals(app.getString(R.string.add_application), name(settings, 2));
        drainWrites();
        assertTrue(freshData().getApps().isEmpty());
    }

    @Test
    public void contactSettings_pickAddsContactOnce_editRefreshesIt_colourIsSaved_removeEmptiesSlot() throws Exception {
        // The rows are arrays of id, name, phone and email, which is why index 1 is changed as the
        // name and index 2 as the phone below.
        FakeContacts.add(5, "Ann", "123", "ann@x.org");
        FakeContacts.add(6, "Bob", null, null);           // no phone number
        ActivityController<SettingContactActivity> screen = Robolectric.buildActivity(SettingContactActivity.class).setup();
        SettingContactActivity settings = screen.get();
        // Five contact slots are laid out on this screen.
        assertEquals(5, list(settings).getChildCount());
        pick(settings, 1, 5);
        assertEquals("Ann", name(settings, 1));
        // The only stored contact takes the theme colour of its slot index, here 1.
        assertEquals(EdgeTheme.colorAt(1), DataManager.getInstance().getContacts().get(0).getColor());
        // Contact 5 already sits in slot 1, so a second pick is refused with a toast and stores
        // nothing.
        pick(settings, 0, 5);
        assertEquals(app.getString(R.string.already_add), ShadowToast.getTextOfLatestToast());
        // Bob has no number and is refused too, leaving one stored contact.
        pick(settings, 0, 6);
        assertEquals(app.getString(R.string.no_phone_number), ShadowToast.getTextOfLatestToast());
        assertEquals(1, DataManager.getInstance().getContacts().size());

        row(settings, 1).findViewById(R.id.setting_edit_contact_img).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(settings).getNextStartedActivityForResult();
        // 8 is the edit request code; the intents are compared as URI strings because Intent has
        // no value equality.
        assertEquals(8, edit.requestCode);
        assertEquals(new Intent(Intent.ACTION_EDIT, FakeContacts.uri(5)).toUri(0), edit.intent.toUri(0));
        FakeContacts.rows.get(0)[1] = "Anna";
        // The editor answers RESULT_CANCELED, yet the screen re-reads the contact after an edit
        // whatever the result code.
        shadowOf(settings).receiveResult(edit.intent, Activity.RESULT_CANCELED, null);
        drainWrites();                                   // the refresh, then the row's rebind
        assertEquals("Anna", name(settings, 1));
        FakeContacts.rows.get(0)[2] = null;              // a second edit deletes the number
        row(settings, 1).findViewById(R.id.setting_edit_contact_img).performClick();
        edit = shadowOf(settings).getNextStartedActivityForResult();
        shadowOf(settings).receiveResult(edit.intent, Activity.RESULT_CANCELED, null);
        drainWrites();                                   // the slot keeps the stored contact
        assertEquals("Anna", name(settings, 1));
        // The number is put back so contact 5 can be picked again after the re-creation below,
        // since a contact without one is refused.
        FakeContacts.rows.get(0)[2] = "123";

        View ann = row(settings, 1);
        View control = ann.findViewById(R.id.color_control_layout);
        View colours = ann.findViewById(R.id.color_picker);
        // Each tap on the control toggles the colour picker; idle lets the hide finish before
        // isShown is read.
        control.performClick();
        assertTrue(colours.isShown());
        control.performClick();
        idle();
        assertFalse(colours.isShown());
        control.performClick();
        // Choosing a swatch also closes the picker; the color_4 tag is expected to store
        // EdgeTheme.colors[4].
        colours.findViewWithTag("color_4").performClick();
        idle();
        assertFalse(colours.isShown());
        drainWrites();
        DataItem stored = freshData().getContacts().get(0);
        // The reloaded contact keeps the refreshed name as well as the new colour.
        assertEquals("Anna", stored.getName());
        assertEquals(EdgeTheme.colors[4], stored.getColor());

        row(settings, 1).findViewById(R.id.setting_contact_remove).performClick();
        assertEquals(app.getString(R.string.add_contact), name(settings, 1));
        drainWrites();
        assertTrue(freshData().getContacts().isEmpty());

        row(settings, 3).performClick();                 // the picker is open for slot 3 ...
        ShadowActivity.IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
        // recreate() builds a new activity from saved state and the result goes to the new one, so
        // the slot chosen before must survive the re-creation.
        settings = screen.recreate().get();              // ... as the screen is re-created
        shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(FakeContacts.uri(5)));
        assertEquals("Anna", name(settings, 3));
        // A left swipe on a filled row removes the contact, as the remove button does.
        callback(settings).onSwiped(holder(settings, 3), ItemTouchHelper.LEFT);
        assertEquals(app.getString(R.string.add_contact), name(settings, 3));
        drainWrites();
        assertTrue(freshData().getContacts().isEmpty());
    }

    @Test
    public void drags_shiftRowsBySwaps_skipRepeatedPositionsWithinADrag_saveOnlyMovedEntriesOnClose() throws Exception {
        DataManager data = DataManager.getInstance();
        // Slot 1 is left empty: A at 0, B at 2 and C at 3.
        data.addApp(new AppInfo("a#a.M#A", 0));
        data.addApp(new AppInfo("b#b.M#B", 2));
        data.addApp(new AppInfo("c#c.M#C", 3));
        FakeContacts.add(5, "Ann", "1", null);
        FakeContacts.add(6, "Bob", "2", null);
        ActivityController<SettingAppActivity> apps = Robolectric.buildActivity(SettingAppActivity.class).setup();
        assertTrue(move(apps.get(), 0, 2));              // A _ B C -> _ B A C
        assertFalse(move(apps.get(), 0, 1));             // from == last from: skipped
        assertEquals(app.getString(R.string.add_application), name(apps.get(), 0));
        drop(apps.get());
        assertTrue(move(apps.get(), 0, 1));              // a new drag from that row: _ B -> B _
        // Closing the screen is what saves the moved apps; nothing is checked until both screens
        // are closed and the writes drained.
        apps.pause().stop().destroy();

        ActivityController<SettingContactActivity> contacts =
                Robolectric.buildActivity(SettingContactActivity.class).setup();
        pick(contacts.get(), 0, 5);
        pick(contacts.get(), 1, 6);
        assertTrue(move(contacts.get(), 0, 2));          // Ann Bob _ -> Bob _ Ann
        assertFalse(move(contacts.get(), 1, 2));         // to == last to: skipped
        drop(contacts.get());
        assertTrue(move(contacts.get(), 1, 2));          // a new drag onto that row: _ Ann -> Ann _
        contacts.pause().stop().destroy();

        drainWrites();
        data = freshData();                              // a placeholder first would sink the batch
        // C was never moved and stays at 3; the empty slot at 1 is not stored.
        assertEquals("B0 A2 C3", positions(data.getApps()));
        // The last drag leaves Bob at 0, Ann at 1 and slot 2 empty.
        assertEquals("Bob0 Ann1", positions(data.getContacts()));
    }

    /**
     * Sorts the given list in place by position and joins name with position, so B at 0, A at 2
     * and C at 3 give B0 A2 C3; an empty list gives an empty string.
     */
    private static String positions(List<DataItem> items) {
        items.sort((a, b) -> a.getPosition() - b.getPosition());
        String out = "";
        for (DataItem item : items) {
            out += " " + item.getName() + item.getPosition();
        }
        return out.trim();
    }

    private static boolean move(Activity settings, int from, int to) {
        // Returns the callback's answer, false where the screen skipped the move.
        return callback(settings).onMove(list(settings), holder(settings, from), holder(settings, to));
    }

    /** The end of a drag, as ItemTouchHelper reports it. */
    private static void drop(Activity settings) {
        // The holder passed is always row 0's.
        callback(settings).clearView(list(settings), holder(settings, 0));
    }

    private static ItemTouchHelper.Callback callback(Activity settings) {
        // Reads the activity's private touchHelper field and then ItemTouchHelper's private
        // mCallback, so renaming either breaks these tests.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(settings, "touchHelper"), "mCallback");
    }

    private static void pick(SettingContactActivity settings, int slot, long id) {
        // Tapping the slot opens the contact picker, whose RESULT_OK answer carries the chosen
        // contact's URI; refusals show up as toasts, not here.
        row(settings, slot).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
        // 7 is the contact-pick request code.
        assertEquals(7, pick.requestCode);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(FakeContacts.uri(id)));
    }

    private Drawable launcherApp(String pkg, String label) {
        // Registers pkg.Main with the MAIN action and LAUNCHER category so a launcher query finds
        // it, with the label as its name.
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main).nonLocalizedLabel = label;
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
        // A colour from the label keeps the two icons apart, and the instance is returned so the
        // test can compare it with what a row shows.
        Drawable icon = new ColorDrawable(label.hashCode());
        pm.setApplicationIcon(pkg, icon);
        return icon;
    }

    private static Drawable icon(View row) {
        return ((ImageView) row.findViewById(R.id.app_icon)).getDrawable();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String name(Activity settings, int position) {
        // Apps and contacts use different label ids, chosen by screen type.
        return text(row(settings, position), settings instanceof SettingAppActivity
                ? R.id.app_name : R.id.setting_contact_name);
    }

    private static View row(Activity settings, int position) {
        return holder(settings, position).itemView;
    }

    private static RecyclerView list(Activity settings) {
        return settings.findViewById(settings instanceof SettingAppActivity
                ? R.id.app_setting_rv : R.id.contact_setting_rv);
    }

    /** The laid-out row; a move of the top row scrolls the list, so this goes back to the top. */
    private static RecyclerView.ViewHolder holder(Activity settings, int position) {
        list(settings).scrollToPosition(0);
        idle();
        // A row that is not laid out gives null here, so only slots near the top can be addressed.
        return list(settings).findViewHolderForAdapterPosition(position);
    }
}
