/*
 * Persists the contact list in an SQLite table and rebuilds Contact objects from it. Single
 * contacts are matched by service id plus uin; groups exist only as the group column on contact
 * rows, so group operations filter on that column. open() must run before any other call.
 * fetchAllContacts also opens the avatar database for the length of the read, attaching each
 * stored avatar or a default drawable. DATABASE_NAME is static, so every later open() uses the
 * name from the most recently constructed instance.
 */
package x19.xlive.DBHelpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.util.HashMap;
import java.util.Vector;

import x19.xlive.R;
import x19.xlive.messenger.Contact;
import x19.xlive.messenger.Utils;

public class DBContactListHelper {
	public static final String KEY_ID = "idProtocol";
	public static final String KEY_GROUP = "groupOfContact";
	public static final String KEY_NAME = "name";
	public static final String KEY_UIN = "uin";
	public static final String KEY_PROTOCOL = "protocol";
	public static final String KEY_AUTH = "isNeedAuth";
	public static final String KEY_ROWID = "_id";
	private static final String TAG = "DBContactListHelper";

	private static String DATABASE_NAME = "data";
	private static final String DATABASE_TABLE = "contacts";
	/**
	 * Column order gives the cursor indexes read below: 1 idProtocol, 2 groupOfContact, 3 name, 4
	 * uin, 5 protocol, 6 isNeedAuth.
	 */
	private static final String DATABASE_CREATE = "create table " + DATABASE_TABLE + " " + "(_id integer primary key autoincrement, " + KEY_ID
			+ " integer not null," + KEY_GROUP + " text not null, " + KEY_NAME + " text not null, " + KEY_UIN + " text not null, " + KEY_PROTOCOL
			+ " integer not null, " + KEY_AUTH + " integer not null);";
	/**
	 * A higher version makes onUpgrade drop and recreate the table, discarding all contacts.
	 */
	private static final int DATABASE_VERSION = 4;
	private SQLiteDatabase mDb;
	private DatabaseHelper mDbHelper;
	private final Context context;

	public DBContactListHelper(Context ctx, String nameDB) {
		context = ctx;
		DATABASE_NAME = nameDB;
	}

	public DBContactListHelper open() throws SQLException {
		mDbHelper = new DatabaseHelper(context);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		mDbHelper.close();
	}

	public long addContact(Contact contact) {
		if (Utils.DEBUG)
			Log.d(TAG, "addContact uin - " + contact.getUin());
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_ID, contact.getIdService());
		initialValues.put(KEY_GROUP, contact.getGroup());
		initialValues.put(KEY_NAME, contact.getName());
		initialValues.put(KEY_UIN, contact.getUin());
		initialValues.put(KEY_PROTOCOL, contact.getTypeService());
		// NEEDAUTH is stored as 1 and anything else as 0; the fetch methods map 1 back to
		// NEEDAUTH.
		initialValues.put(KEY_AUTH, (contact.getAuthorizationFlag() == Utils.Authorization.NEEDAUTH) ? 1 : 0);
		return mDb.insert(DATABASE_TABLE, null, initialValues);
	}

	public boolean deleteContact(int idService, String uin) {
		// A null uin returns false without touching the database; an SQLiteException is logged and
		// also gives false.
		if (uin == null)
			return false;
		else
			try {
				String where = KEY_ID + "=" + idService + " AND " + KEY_UIN + " = ?";
				return mDb.delete(DATABASE_TABLE, where, new String[] { uin }) > 0;
			} catch (SQLiteException e) {
				Log.e(TAG, "deleteContact uin - " + uin);
			}
		return false;
	}

	public boolean removeGroup(String group) {
		// Removes the group's contacts across every service; true if any row was deleted.
		return mDb.delete(DATABASE_TABLE, KEY_GROUP + "=?", new String[] { String.valueOf(group) }) > 0;
	}

	public Vector<Contact> fetchAllContacts() {
		// Constructing this sets the avatar helper's shared database name to "ICQAvatars". It is
		// closed after the loop, which also runs after a caught SQLException.
		DBICQAvatarList mDbHelperAvatar = new DBICQAvatarList(context, "ICQAvatars");
		mDbHelperAvatar.open();
		Vector<Contact> ret = new Vector<Contact>();
		try {

			Cursor c = mDb.query(DATABASE_TABLE, null, null, null, null, null, null);
			int numRows = c.getCount();
			c.moveToFirst();
			for (int i = 0; i < numRows; ++i) {
				if (c.getCount() > 0) {
					// Avatars are looked up by the uin in column 4.
					Drawable ava = mDbHelperAvatar.getAvatar(c.getString(4));
					Contact.TypeContact type = Contact.TypeContact.TEMP;
					// A group equal to Utils.TEMP_LIST, ignoring case, makes the contact TEMP; any
					// other group makes it NORMAL.
					if (!c.getString(2).equalsIgnoreCase(Utils.TEMP_LIST))
						type = Contact.TypeContact.NORMAL;
					// A missing avatar falls back to R.drawable.no_avatar, and every loaded
					// contact starts as CONTACT_NOT_IN_LIST.
					Contact contact = new Contact(c.getString(2), c.getString(3), c.getString(4), c.getInt(1), c.getInt(5),
							ava != null ? ava : context.getResources().getDrawable(R.drawable.no_avatar), (c.getInt(6) == 1) ? Utils.Authorization.NEEDAUTH
									: Utils.Authorization.AUTH, type, Utils.VisibleStatus.CONTACT_NOT_IN_LIST);
					ret.add(contact);
					if (Utils.DEBUG)
						Log.d(TAG, "getContact uin - " + contact.getUin() + " group - " + contact.getGroup());
					c.moveToNext();
				}
			}
			c.close();
		} catch (SQLException e) {
			Log.e(TAG, "fetchAllContacts", e);
		}
		mDbHelperAvatar.close();
		return ret;
	}

	/**
	 * Yields one map per contact row, not per distinct group: two contacts in "Friends" give two
	 * maps. "id" holds the idProtocol column and "name" holds the group column.
	 */
	public Vector<HashMap> fetchAllGroups() {
		Vector<HashMap> ret = new Vector<HashMap>();
		try {
			Cursor c = mDb.query(DATABASE_TABLE, null, null, null, null, null, null);
			int numRows = c.getCount();
			c.moveToFirst();
			for (int i = 0; i < numRows; ++i) {
				HashMap map = new HashMap();
				map.put("id", c.getInt(1));
				map.put("name", c.getString(2));
				ret.add(map);
				c.moveToNext();
			}
			c.close();
		} catch (SQLException e) {
			Log.e(TAG, "fetchAllGroups", e);
		}
		return ret;
	}

	public Contact getContact(int rowId) throws SQLException {
		// rowId is shifted by one: rowId 0 selects _id 1 and rowId 4 selects _id 5.
		Cursor c = mDb.query(true, DATABASE_TABLE, new String[] { KEY_ROWID, KEY_ID, KEY_GROUP, KEY_NAME, KEY_UIN, KEY_PROTOCOL, KEY_AUTH }, KEY_ROWID + "="
				+ (rowId + 1), null, null, null, null, null);
		if (c != null) {
			c.moveToFirst();
		}
		Contact.TypeContact type = Contact.TypeContact.TEMP;
		if (!c.getString(2).equalsIgnoreCase(Utils.TEMP_LIST))
			type = Contact.TypeContact.NORMAL;
		// Built the same way as in fetchAllContacts, but with a null avatar.
		Contact contact = new Contact(c.getString(2), c.getString(3), c.getString(4), c.getInt(1), c.getInt(5), null, (c.getInt(6) == 1) ? Utils.Authorization.NEEDAUTH
				: Utils.Authorization.AUTH, type, Utils.VisibleStatus.CONTACT_NOT_IN_LIST);
		c.close();
		return contact;
	}

	public boolean renameGroup(String oldName, String newName) {
		ContentValues args = new ContentValues();
		if (newName != null) {
			args.put(KEY_GROUP, newName);
		}
		Log.i(TAG, "renameGroup: " + oldName + " newName: " + newName);
		// Every row whose group equals oldName is given newName; true if any row changed.
		return mDb.update(DATABASE_TABLE, args, KEY_GROUP + "=?", new String[] { String.valueOf(oldName) }) > 0;
	}

	public boolean updateContact(int idService, String uin, String group, String name, Utils.Authorization auth) {
		// Only non-null arguments are written, so passing null leaves that column as it is.
		ContentValues args = new ContentValues();
		if (group != null) {
			args.put(KEY_GROUP, group);
		}

		if (name != null) {
			args.put(KEY_NAME, name);
		}

		if (auth != null) {
			args.put(KEY_AUTH, (auth == Utils.Authorization.NEEDAUTH) ? 1 : 0);
		}

		String where = KEY_ID + "=" + idService + " AND " + KEY_UIN + " = ?";
		return mDb.update(DATABASE_TABLE, args, where, new String[] { String.valueOf(uin) }) > 0;
	}

	public boolean deleteContactsByIdService(int idService) {
		// Deletes every contact of the given service.
		return mDb.delete(DATABASE_TABLE, KEY_ID + "='" + idService + "'", null) > 0;
	}

	public boolean deleteContactsByGroup(int idService, String group) {
		String where;
		// -1 means any service: (-1, "Friends") deletes Friends rows for every service, while (3,
		// "Friends") deletes only service 3's.
		if (idService != -1) {
			where = KEY_ID + "=" + idService + " AND " + KEY_GROUP + "=?";
		} else {
			where = KEY_GROUP + "=?";
		}
		try {
			return mDb.delete(DATABASE_TABLE, where, new String[] { String.valueOf(group) }) > 0;
		} catch (Exception e) {
			Log.e(TAG, "deleteContactsByGroup", e);
		}
		return false;
	}

	/**
	 * Static nested, so it reads the static DATABASE_NAME that was current when open() ran.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(DATABASE_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion + ", " + "which will destroy all old data");
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
			onCreate(db);
		}
	}
}
