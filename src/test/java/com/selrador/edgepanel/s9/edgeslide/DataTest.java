/*
 * Robolectric tests of the storage layer (EdgeDao and DataManager), the contact lookup, the
 * parsing rules of the models, the preference types and the theme colour table. Each test starts
 * with an empty FakeContacts provider registered under the contacts authority, and with fresh
 * data. Tests that check what reached storage call drainWrites first and then read through a new
 * DataManager from freshData.
 */
package com.selrador.edgepanel.s9.edgeslide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.provider.ContactsContract;

import com.selrador.edgepanel.s9.edgeslide.data.DataManager;
import com.selrador.edgepanel.s9.edgeslide.data.EdgeDao;
import com.selrador.edgepanel.s9.edgeslide.model.AppInfo;
import com.selrador.edgepanel.s9.edgeslide.model.ContactInfo;
import com.selrador.edgepanel.s9.edgeslide.model.DataItem;
import com.selrador.edgepanel.s9.edgeslide.ui.EdgeTheme;
import com.selrador.edgepanel.s9.edgeslide.util.ContactHelper;
import com.selrador.edgepanel.s9.edgeslide.util.PrefsHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Storage and the contacts refresh, and the data rules the app rests on. */
@RunWith(RobolectricTestRunner.class)
public class DataTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The rows are held in a static field, so they are cleared here; otherwise rows from an
        // earlier test would carry over.
        FakeContacts.rows.clear();
        Robolectric.setupContentProvider(FakeContacts.class, ContactsContract.AUTHORITY);
        TestSupport.freshData();
    }

    @Test
    public void storage_survivesRestart_andStoredContactsFollowTheContactsProvider() throws Exception {
        FakeContacts.add(5, "Ann", "555-1", "ann@mail.test");
        // Builds the ContactInfo from the fake provider row with id 5 through the real content
        // resolver.
        ContactInfo ann = ContactHelper.queryContactInfo(FakeContacts.uri(5), app.getContentResolver());
        ann.setPosition(2);
        DataManager.getInstance().addContact(ann);
        DataManager.getInstance().addApp(new AppInfo("com.x#com.x.Main#X", 4));
        // Waits for the queued writes before the reload reads storage.
        TestSupport.drainWrites();

        // The new DataManager must return the contact with its slot position 2 and the app with
        // position 4.
        DataManager restarted = TestSupport.freshData();
        ContactInfo stored = (ContactInfo) restarted.getContacts().get(0);
        assertEquals("Ann", stored.getName());
        assertEquals(2, stored.getPosition());
        assertEquals(4, restarted.getApps().get(0).getPosition());

        FakeContacts.rows.clear();
        FakeContacts.add(5, "Ann Lee", "555-2", "ann@mail.test");
        // Signals a raw-contacts change. Once the looper has run, the object that was already
        // loaded must show the new name, and a fresh load must show the new number from storage.
        app.getContentResolver().notifyChange(ContactsContract.RawContacts.CONTENT_URI, null);
        TestSupport.idle();
        assertEquals("Ann Lee", stored.getName());
        stored = (ContactInfo) TestSupport.freshData().getContacts().get(0);
        assertEquals("555-2", stored.getPhoneNumber());
    }

    @Test
    public void edgeDao_replacesByKey_updatesOnlyExistingRows_deletesByKey_readsEveryColumn() {
        // Uses EdgeDao directly, with no DataManager and no worker thread.
        EdgeDao dao = new EdgeDao(app);
        ContactInfo contact = contact(7, "Bo", 1);
        contact.setColor(0xff00abbd);
        contact.setPhoneNumber("1");
        contact.setEmail("bo@mail.test");
        contact.setPhotoUri("content://photo/7");
        contact.setContactUri("content://contact/7");
        dao.saveItem(contact);
        contact.setName("Bob");
        // The same contact id is saved twice, so saveItem must replace by key: one row remains,
        // and it holds the later name "Bob".
        dao.saveItem(contact);
        List<DataItem> contacts = dao.queryContacts();
        assertEquals(1, contacts.size());
        // Comparing toString values checks that every stored column reads back, along with the
        // e-mail asserted next.
        assertEquals(contact.toString(), contacts.get(0).toString());
        assertEquals("bo@mail.test", ((ContactInfo) contacts.get(0)).getEmail());

        contact.setPosition(3);
        // Id 8 was never saved, so the update must not insert it: still one row, now at position
        // 3.
        dao.updateItems(Arrays.asList(contact, contact(8, "New", 4)));
        contacts = dao.queryContacts();
        assertEquals(1, contacts.size());
        assertEquals(3, contacts.get(0).getPosition());

        AppInfo app1 = new AppInfo("com.a#com.a.Main#A", 0);
        app1.setColor(5);
        dao.saveItem(app1);
        dao.saveItem(new AppInfo("com.b#com.b.Main#B", 1));
        AppInfo read = (AppInfo) dao.queryApps().get(0);
        assertEquals(app1.toString(), read.toString());
        // The picker string "com.a#com.a.Main#A" reads back as the short component "com.a/.Main",
        // in which the package prefix of the class is replaced by a dot.
        assertEquals("com.a/.Main", read.getComponentName());
        assertEquals("com.a.Main", read.getStartClassName());
        assertEquals(5, read.getColor());
        // Deleting by key leaves only app B and no contacts.
        dao.deleteItem(app1);
        dao.deleteItem(contact);
        assertEquals("B", dao.queryApps().get(0).getName());
        assertEquals(1, dao.queryApps().size());
        assertTrue(dao.queryContacts().isEmpty());
    }

    @Test
    public void edgeDao_callsFromSeveralThreadsAtOnce_allLand() throws Exception {
        EdgeDao dao = new EdgeDao(app);                  // DataManager's worker, io and main threads
        List<Throwable> errors = Collections.synchronizedList(new ArrayList<>());
        Thread[] threads = new Thread[4];
        // Four threads each save 50 contacts with id t*100 + i, so the ids never collide (0-49,
        // 100-149, 200-249, 300-349), which gives 200 rows in total.
        for (int t = 0; t < threads.length; t++) {
            final int base = t * 100;
            threads[t] = new Thread(() -> {
                try {
                    for (int i = 0; i < 50; i++) {
                        dao.saveItem(contact(base + i, "C", 0));
                        // Reads are interleaved with the writes of the other threads.
                        dao.queryApps();
                    }
                } catch (Throwable e) {
                    errors.add(e);
                }
            });
            threads[t].start();
        }
        for (Thread thread : threads) {
            thread.join();
        }
        // Comparing against "[]" puts any thrown error into the failure message.
        assertEquals("[]", errors.toString());
        assertEquals(200, dao.queryContacts().size());
    }

    @Test
    public void dataManager_matchesContactsById_appsByComponent_addsAndRemoves() {
        DataManager data = DataManager.getInstance();
        data.addContact(contact(1, "A", 0));
        data.addApp(new AppInfo("com.a#com.a.Main#A", 0));
        // Contacts match by id only: the same id with another name and position counts as present,
        // and another id does not.
        assertTrue(data.containsItem(contact(1, "Other name", 3)));
        assertFalse(data.containsItem(contact(2, "A", 0)));
        // Apps match by package and class: the label and the position are ignored, and another
        // class in the same package counts as a different app.
        assertTrue(data.containsItem(new AppInfo("com.a#com.a.Main#Other", 5)));
        assertFalse(data.containsItem(new AppInfo("com.a#com.a.Second#A", 0)));

        // Removal uses the same keys, so an empty name or a different position still removes the
        // stored item.
        data.removeContact(contact(1, "", 0));
        data.removeApp(new AppInfo("com.a#com.a.Main#A", 9));
        assertTrue(data.getContacts().isEmpty());
        assertTrue(data.getApps().isEmpty());
    }

    @Test
    public void appInfo_fromPickerString_keepsPackageClassNameAndShortComponent() {
        AppInfo inPackage = new AppInfo("com.example#com.example.Main#Example", 3);
        assertEquals("com.example", inPackage.getPackageName());
        assertEquals("Example", inPackage.getName());
        assertEquals(3, inPackage.getPosition());
        assertEquals("com.example/.Main", inPackage.getComponentName());
        // A class outside the package keeps its full name.
        assertEquals("com.other.Main", new AppInfo("com.example#com.other.Main#E", 0)
                .parseComponentName().getClassName());
        // A string without the two # separators is rejected with ArrayIndexOutOfBoundsException.
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> new AppInfo("com.example", 0));
    }

    @Test
    public void contactInfo_updateFrom_takesFilledValuesThatDiffer() {
        ContactInfo mine = contact(1, "Ann", 0);
        mine.setPhoneNumber("1");
        ContactInfo other = contact(1, "Ann", 0);
        other.setPhoneNumber("1");
        // Equal values, so updateFrom reports no change.
        assertFalse(mine.updateFrom(other));
        other.setEmail("new@mail.test");
        assertTrue(mine.updateFrom(other));              // an empty e-mail is filled
        assertEquals("new@mail.test", mine.getEmail());

        // A changed name counts as a change and is copied over.
        other.setName("Anna");
        other.setPhoneNumber(null);
        assertTrue(mine.updateFrom(other));
        assertEquals("Anna", mine.getName());
        assertEquals("1", mine.getPhoneNumber());        // a lookup without it keeps the number
    }

    @Test
    public void contactHelper_readsNameNumberMailAndPhoto_nullWithoutPhoneNumber() {
        FakeContacts.add(9, "Cy", "777", "cy@mail.test");
        FakeContacts.add(10, "No Phone", null, "np@mail.test");
        ContactInfo cy = ContactHelper.queryContactInfo(FakeContacts.uri(9), app.getContentResolver());
        assertEquals("Cy", cy.getName());
        assertEquals("777", cy.getPhoneNumber());
        assertEquals("cy@mail.test", cy.getEmail());
        assertEquals(9, cy.getContactId());
        assertEquals(FakeContacts.uri(9).toString(), cy.getContactUri());
        assertEquals(FakeContacts.uri(9).toString(), cy.getPhotoUri());
        // Contact 10 has no phone number, so the lookup returns null for the whole contact and not
        // a contact without a number.
        assertNull(ContactHelper.queryContactInfo(FakeContacts.uri(10), app.getContentResolver()));
        // An unknown id such as -1 gives a null e-mail.
        assertNull(ContactHelper.queryContactEmail(app.getContentResolver(), -1));
    }

    @Test
    public void prefsAndTheme_refuseOtherTypes_wrapColours_unknownColourIsMinusOne() {
        // Values of other types, such as a double, are refused with IllegalArgumentException, and
        // so is null.
        assertThrows(IllegalArgumentException.class, () -> PrefsHelper.putValue(app, "d", 1.5d));
        assertThrows(IllegalArgumentException.class, () -> PrefsHelper.putValue(app, "n", null));
        // colorAt wraps round the table: index 7 gives the same colour as index 1.
        assertEquals(EdgeTheme.colors[1], EdgeTheme.colorAt(7));
        assertEquals(4, EdgeTheme.indexOfColor(EdgeTheme.colors[4]));
        // Opaque black is not in the table, so the result is -1.
        assertEquals(-1, EdgeTheme.indexOfColor(0xff000000));
    }

    /**
     * Only the id, name and position are set; every other field keeps the default of ContactInfo.
     */
    private static ContactInfo contact(long id, String name, int position) {
        ContactInfo contact = new ContactInfo();
        contact.setContactId(id);
        contact.setName(name);
        contact.setPosition(position);
        return contact;
    }
}
