/*
 * Persists panel items in an SQLite database named "edge" at version 1, with table t_contact keyed
 * by integer id and table t_app keyed by componentName. Every public method is synchronized and
 * opens the database, does its work and closes it in a finally block. Reads rebuild ContactInfo or
 * AppInfo objects by column name. Writes take their columns from DataItem.fillValues, so the keys
 * written there must match the schema here. The bulk methods choose the table from the type of the
 * first item, so each list must hold items of one type.
 */
package com.selrador.edgepanel.s9.edgeslide.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.selrador.edgepanel.s9.edgeslide.model.AppInfo;
import com.selrador.edgepanel.s9.edgeslide.model.ContactInfo;
import com.selrador.edgepanel.s9.edgeslide.model.DataItem;

import java.util.ArrayList;
import java.util.List;

public class EdgeDao {
	private final DbHelper helper;

	private static class DbHelper extends SQLiteOpenHelper {
		public DbHelper(Context context) {
			// Version 1 with an empty onUpgrade: raising the version number leaves the existing
			// tables unchanged.
			super(context, "edge", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// id is INTEGER PRIMARY KEY, so a replace with an existing id overwrites that row.
			db.execSQL("CREATE TABLE IF NOT EXISTS t_contact" + String
					.format("(%s INTEGER PRIMARY KEY, %s VARCHAR, %s INTEGER, %s INTEGER, %s VARCHAR, %s VARCHAR, %s VARCHAR, %s VARCHAR )",
							"id", "name", "position", "color", "contactUri", "email",
							"phoneNumber", "photoUri"));
			// componentName is the primary key of t_app, the same key used by deleteItem and
			// updateItems.
			db.execSQL("CREATE TABLE IF NOT EXISTS t_app" + String
					.format("(%s VARCHAR PRIMARY KEY, %s VARCHAR, %s INTEGER, %s INTEGER, %s VARCHAR, %s VARCHAR )",
							"componentName", "name", "position", "color", "packageName", "startClassName"));
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}
	}

	public EdgeDao(Context context) {
		helper = new DbHelper(context);
	}

	public synchronized List<DataItem> queryContacts() {
		final String query = String.format("SELECT * FROM %s", "t_contact");
		// Every method opens the database and closes it when done. The helper hands every caller
		// the same database, so the methods are synchronized: one call's close never lands on
		// another thread's query or write.
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor cursor = db.rawQuery(query, null);
		List<DataItem> items = new ArrayList<>();
		try {
			// Any exception while reading rows is swallowed, and the rows read before it are
			// returned.
			while (cursor.moveToNext()) {
				ContactInfo contactInfo = new ContactInfo();
				contactInfo.setContactId(cursor
						.getLong(cursor.getColumnIndex("id")));
				contactInfo.setContactUri(cursor.getString(cursor
						.getColumnIndex("contactUri")));
				contactInfo.setPosition(cursor
						.getInt(cursor.getColumnIndex("position")));
				contactInfo.setColor(cursor.getInt(cursor
						.getColumnIndex("color")));
				contactInfo.setPhoneNumber(cursor.getString(cursor
						.getColumnIndex("phoneNumber")));
				contactInfo.setPhotoUri(cursor.getString(cursor
						.getColumnIndex("photoUri")));
				contactInfo.setName(cursor.getString(cursor
						.getColumnIndex("name")));
				contactInfo.setEmail(cursor.getString(cursor
						.getColumnIndex("email")));
				items.add(contactInfo);
			}
		} catch (Exception e) {

		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			db.close();
		}
		return items;
	}

	public synchronized List<DataItem> queryApps() {
		final String query = String.format("SELECT * FROM %s", "t_app");
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor cursor = db.rawQuery(query, null);
		List<DataItem> items = new ArrayList<>();
		try {
			while (cursor.moveToNext()) {
				AppInfo appInfo = new AppInfo();
				appInfo.setPackageName(cursor.getString(cursor
						.getColumnIndex("packageName")));
				appInfo.setPosition(cursor.getInt(cursor
						.getColumnIndex("position")));
				appInfo.setColor(cursor.getInt(cursor
						.getColumnIndex("color")));
				appInfo.setStartClassName(cursor.getString(cursor
						.getColumnIndex("startClassName")));
				appInfo.setComponentName(cursor.getString(cursor
						.getColumnIndex("componentName")));
				appInfo.setName(cursor.getString(cursor
						.getColumnIndex("name")));
				items.add(appInfo);
			}
		} catch (Exception e) {

		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			db.close();
		}
		return items;
	}

	public synchronized void saveItem(DataItem item) {
		SQLiteDatabase db = helper.getWritableDatabase();
		if (item != null) {
			// Any item that is not an AppInfo, including a SlotInfo, is written to t_contact.
			final String table = item instanceof AppInfo ? "t_app" : "t_contact";
			try {
				ContentValues values = new ContentValues();
				item.fillValues(values);
				// replace deletes any row with the same primary key and inserts the new one, so
				// saving an app whose componentName is already stored overwrites that row.
				db.replace(table, null, values);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.close();
			}
		}
	}

	public synchronized void updateItems(List<DataItem> items) {
		SQLiteDatabase db = helper.getWritableDatabase();
		if (items == null || items.size() == 0) return;
		final String table;
		final String where;
		String idKey;
		// The first item decides the table and key for the whole list.
		if (items.get(0) instanceof AppInfo) {
			table = "t_app";
			where = "componentName=?";
			idKey = "componentName";
		} else {
			table = "t_contact";
			where = "id=?";
			idKey = "id";
		}
		try {
			db.beginTransaction();
			for (DataItem item : items) {
				ContentValues values = new ContentValues();
				item.fillValues(values);
				// The key is read back from the filled values; a contact id stored as a Long
				// becomes its decimal string, so id 42 matches "id=?" with "42". Items with no
				// stored row are left unwritten, unlike in replaceItems.
				db.update(table, values, where, new String[]{values
						.getAsString(idKey)});
			}
			// If an exception occurs the transaction is never marked successful, and
			// endTransaction rolls back every update in the batch.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			db.close();
		}

	}

	public synchronized void deleteItem(DataItem item) {
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			// Apps are deleted by component name and contacts by id; items of any other type
			// delete nothing.
			if (item instanceof AppInfo) {
				AppInfo appInfo = (AppInfo) item;
				db.delete("t_app", "componentName=?", new String[]{appInfo
						.getComponentName()});
			} else if (item instanceof ContactInfo) {
				ContactInfo contactInfo = (ContactInfo) item;
				db.delete("t_contact", "id=?", new String[]{String
						.valueOf(contactInfo.getContactId())});
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
	}

	/**
	 * Inserts or overwrites every item inside a single transaction; a null or empty list does
	 * nothing.
	 */
	public synchronized void replaceItems(List<DataItem> items) {
		if (items != null && items.size() > 0) {
			SQLiteDatabase db = helper.getWritableDatabase();
			final String table = items.get(0) instanceof ContactInfo ? "t_contact"
					: "t_app";
			db.beginTransaction();
			try {
				for (DataItem item : items) {
					ContentValues values = new ContentValues();
					item.fillValues(values);
					db.replace(table, null, values);
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
				db.close();
			}
		}
	}


}
