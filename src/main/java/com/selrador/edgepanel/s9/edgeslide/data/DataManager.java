/*
 * Keeps a single in-memory cache of the chosen contacts and apps, first loaded from EdgeDao on an
 * RxJava io thread when the instance is created. Add and remove calls change the lists on the
 * caller's thread and queue the matching database write on one shared low-priority HandlerThread,
 * so writes reach the database in the order they were posted. A ContentObserver on raw contacts
 * re-queries each cached contact from the provider, merges the result with updateFrom and rewrites
 * the whole list. loadApps hands the installed launcher apps to a consumer on the main thread, and
 * the getters return copies of the cached lists.
 */
package com.selrador.edgepanel.s9.edgeslide.data;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import com.selrador.edgepanel.s9.edgeslide.model.AppInfo;
import com.selrador.edgepanel.s9.edgeslide.model.ContactInfo;
import com.selrador.edgepanel.s9.edgeslide.model.DataItem;
import com.selrador.edgepanel.s9.edgeslide.util.ContactHelper;
import com.selrador.edgepanel.s9.edgeslide.util.ShareAppLoader;
import com.note8.edge.EdgeApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

// Caches contacts and apps loaded from the database and writes changes back in the background
public class DataManager {
	/**
	 * Both lists are replaced outright when init's background load finishes; until then they are
	 * empty.
	 */
	private List<DataItem> contacts = new ArrayList<>();
	private List<DataItem> apps = new ArrayList<>();
	/**
	 * Set to true after init's load has assigned both lists and signalled completion.
	 */
	private boolean loaded = false;
	/**
	 * Guards only the per-contact merge in refreshContacts.
	 */
	private Object lock = new Object();
	private CompositeDisposable disposables = new CompositeDisposable();
	private Context context;
	/**
	 * The contact observer is built on this main-looper handler, so refreshContacts runs on the
	 * main thread.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());
	private static Handler workHandler;
	private static DataManager instance;
	private EdgeDao dao;

	/**
	 * A single worker thread runs posted runnables one at a time in post order. For example,
	 * addContact followed by removeContact for the same id saves the row and then deletes it.
	 */
	private static HandlerThread workThread = new HandlerThread("data-work");

	static {
		workThread.start();
		workHandler = new Handler(workThread.getLooper());
		// Gives the worker the lowest Java thread priority.
		workThread.setPriority(Thread.MIN_PRIORITY);
	}

	private DataManager() {
		// Uses the application instance rather than any caller's context, for both the DAO and the
		// observer.
		final Context context = EdgeApplication.getInstance();
		dao = new EdgeDao(context);
		init(context);
	}

	private void runInBackground(Runnable runnable) {
		// A null runnable is ignored rather than posted.
		if (runnable != null) {
			workHandler.post(runnable);
		}
	}

	private ContentObserver contactObserver = new ContentObserver(mainHandler) {
		@Override
		public void onChange(boolean selfChange, Uri uri) {
			super.onChange(selfChange, uri);
			// Called for any change under RawContacts, including descendant URIs.
			refreshContacts();
		}
	};

	private void refreshContacts() {
		final Context ctx = EdgeApplication.getInstance();
		if (ctx != null) {
			try {
				// Each cached contact is re-queried through its stored contactUri. An exception in
				// any query skips the remaining contacts and the replaceItems call.
				if (contacts != null) {
					for (DataItem item : contacts) {
						ContactInfo contact = (ContactInfo) item;
						Uri contactUri = Uri.parse(contact.getContactUri());
						ContactInfo newInfo = ContactHelper.queryContactInfo(contactUri, ctx
								.getContentResolver());
						synchronized (lock) {
							// A contact deleted or left with no number since is kept as stored.
							if (newInfo != null) contact.updateFrom(newInfo);
						}
					}
					// Rewrites the whole list in one transaction; replaceItems does nothing when
					// the list is empty.
					dao.replaceItems(contacts);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	public void init(final Context context) {
		this.context = context.getApplicationContext();
		// The observer is registered before the background load starts.
		registerContactObserver();
		Observable.create(new ObservableOnSubscribe<List<AppInfo>>() {
			@Override
			public void subscribe(ObservableEmitter<List<AppInfo>> e) {
				// Both lists are replaced on the io thread. The Observable emits no item and only
				// completes, and subscribe() attaches no consumer.
				apps = dao.queryApps();
				contacts = dao.queryContacts();

				Log.d("XXX", "subscribe: " + contacts.size() + contacts);
				e.onComplete();
				loaded = true;
			}
		}).subscribeOn(Schedulers.io()).subscribe();
	}

	/**
	 * Loads the launcher apps on an io thread and delivers the list to consumer on the main
	 * thread.
	 */
	public void loadApps(final Context context, Consumer<List<AppInfo>> consumer) {
		Observable.create(new ObservableOnSubscribe<List<AppInfo>>() {
			@Override
			public void subscribe(ObservableEmitter<List<AppInfo>> emitter) {
				HashMap<String, AppInfo> loadedApps = ShareAppLoader
						.loadLauncherApps(context);
				List<AppInfo> appList = new ArrayList<>();
				// The list order follows the HashMap's iteration order, not any sorting.
				appList.addAll(loadedApps.values());
				emitter.onNext(appList);
				emitter.onComplete();
				// Clearing the map after emission leaves the emitted list intact, because the list
				// already holds the AppInfo references.
				loadedApps.clear();
			}
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(consumer);
	}

	/** register the content observer for raw contact changes,
	 * so contacts edited in the Contacts app get refreshed here.*/
	private void registerContactObserver() {
		context.getContentResolver().registerContentObserver(ContactsContract.RawContacts
				.CONTENT_URI, true, contactObserver);
	}


	/**
	 * The first call builds the manager, which opens EdgeDao and starts the background load.
	 */
	public static DataManager getInstance() {
		if (instance == null) {
			synchronized (DataManager.class) {
				instance = new DataManager();
			}
		}
		return instance;
	}

	/** remove contact by contact id */
	public void removeContact(final ContactInfo contact) {
		if (contact != null) {
			// Matching is by contact id, not by object identity, and the first match wins. For
			// example, a new ContactInfo with id 42 removes the cached entry that has id 42.
			int pos = -1;
			for (int index = 0; index < contacts.size(); index++) {
				ContactInfo item = (ContactInfo) contacts.get(index);
				if (contact.getContactId() == item.getContactId()) {
					pos = index;
					break;
				}
			}
			Log.d("DataDao", "removeContact: " + contacts.indexOf(contact));
			// When no entry matches, nothing is removed and no delete is queued.
			if (pos >= 0) {
				contacts.remove(pos);
				runInBackground(new Runnable() {
					@Override
					public void run() {
						dao.deleteItem(contact);
					}
				});
			}
		}
	}

	/** remove app by component name */
	public void removeApp(final AppInfo app) {
		if (app != null) {
			int pos = -1;
			for (int index = 0; index < apps.size(); index++) {
				AppInfo item = (AppInfo) apps.get(index);
				// A passed app with an empty component name never matches, so nothing is removed.
				if (!TextUtils.isEmpty(app.getComponentName()) && app.getComponentName().equals(item.getComponentName())) {
					pos = index;
					break;
				}
			}
			if (pos >= 0) {
				apps.remove(pos);
				runInBackground(new Runnable() {
					@Override
					public void run() {
						dao.deleteItem(app);
					}
				});
			}
		}
	}

	/** get contact list */
	public List<DataItem> getContacts() {
		return new ArrayList<>(contacts);
	}

	public ArrayList<DataItem> getApps() {
		return new ArrayList<>(apps);
	}

	public void addContact(final ContactInfo contact) {
		// Neither ContactInfo nor DataItem overrides equals, so contains and indexOf match only
		// the same instance. In that case the entry is replaced in place: for [a,b,c] with b at
		// index 1, add gives [a,b,b,c] and remove(2) gives [a,b,c].
		if (contacts.contains(contact)) {
			int index = contacts.indexOf(contact);
			contacts.add(index, contact);
			contacts.remove(index + 1);
		} else {
			contacts.add(contact);
		}
		// The save is queued in both branches. saveItem uses replace on the id key, so no
		// duplicate row results.
		runInBackground(new Runnable() {
			@Override
			public void run() {
				dao.saveItem(contact);
			}
		});
	}

	public void addApp(final AppInfo app) {
		// Same in-place replacement as addContact, also matching by instance; the t_app row is
		// keyed by componentName.
		if (apps.contains(app)) {
			int index = apps.indexOf(app);
			apps.add(index, app);
			apps.remove(index + 1);
		} else {
			apps.add(app);
		}
		runInBackground(new Runnable() {
			@Override
			public void run() {
				dao.saveItem(app);
			}
		});
	}

	/** check if the item is in list or not, by comparing contact id or component name */
	public boolean containsItem(DataItem item) {
		// Compares by contact id or component name rather than by instance, so a freshly built
		// item is found if an entry with the same key is cached.
		if (item instanceof ContactInfo) {
			ContactInfo contact = (ContactInfo) item;
			for (DataItem i : contacts) {
				if (((ContactInfo) i).getContactId() == contact.getContactId())
					return true;
			}
		}
		if (item instanceof AppInfo) {
			AppInfo app = (AppInfo) item;
			for (DataItem i : apps) {
				// An app whose component name is empty is never reported as contained.
				if (!TextUtils.isEmpty(app.getComponentName()) && ((AppInfo) i).getComponentName().equals(app.getComponentName())) {
					return true;
				}
			}
		}
		return false;
	}

	/** refresh the contact at the given position from the contacts provider
	 * and save it if anything changed
	 * @param position position of the contact
	 * */
	public void refreshPhoto(int position, final Context context) {
		// Only the first contact with this position is refreshed; if none matches, nothing
		// happens.
		for (final DataItem item : contacts) {
			if (item.getPosition() == position) {
				runInBackground(new Runnable() {
					@Override
					public void run() {
						ContactInfo info = ContactHelper.queryContactInfo(Uri.parse(((ContactInfo) item)
								.getContactUri()), context.getContentResolver());
						// Saves only when updateFrom reports that a field actually changed.
						if (info != null && ((ContactInfo) item).updateFrom(info)) {
							dao.saveItem(item);
						}
					}
				});
				break;
			}
		}

	}

	/** update all given items in the database
	 * @param items items to update
	 */
	public void updateAll(final List<DataItem> items) {
		// Null or empty input queues nothing. The list is read later on the worker thread, so
		// changes the caller makes in the meantime are written.
		if (items != null && items.size() > 0) {
			runInBackground(new Runnable() {
				@Override
				public void run() {
					dao.updateItems(items);
				}
			});
		}
	}


}
