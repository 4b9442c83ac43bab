/*
 * Caches avatar images per uin as raw bytes in an SQLite table, alongside an avatar id string.
 * open() must run before any other call. addAvatar always inserts a new row, so one uin can gain
 * several rows. getIdAvatar and getAvatar read the first matching row, updateAvatar rewrites the
 * image of every row for the uin, and deleteAvatar removes them all. DATABASE_NAME is static and
 * shared by all instances.
 */
package x19.xlive.DBHelpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import x19.xlive.messenger.Utils;

public class DBICQAvatarList {
	public static final String KEY_ID = "idAvatar";
	public static final String KEY_UIN = "uin";
	public static final String KEY_AVATAR = "avatar";
	public static final String KEY_ROWID = "_id";
	private static final String TAG = "DBICQAvatarList";

	private static String DATABASE_NAME = "data";
	private static final String DATABASE_TABLE = "avatars";
	/**
	 * Column order gives the cursor indexes used below: 1 idAvatar, 2 uin, 3 avatar.
	 */
	private static final String DATABASE_CREATE = "create table " + DATABASE_TABLE + " " + "(_id integer primary key autoincrement, " + KEY_ID
			+ " text not null," + KEY_UIN + " text not null, " + KEY_AVATAR + " blob not null);";
	private static final int DATABASE_VERSION = 4;
	private SQLiteDatabase mDb;
	private DatabaseHelper mDbHelper;
	private final Context context;

	public DBICQAvatarList(Context ctx, String nameDB) {
		context = ctx;
		DATABASE_NAME = nameDB;
	}

	public DBICQAvatarList open() throws SQLException {
		mDbHelper = new DatabaseHelper(context);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		mDbHelper.close();
	}

	public long addAvatar(String idAvatar, String uin, byte[] avatar) {
		if (Utils.DEBUG)
			Log.i(TAG, "addAvatar: " + uin + " hash " + idAvatar);
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_ID, idAvatar);
		initialValues.put(KEY_UIN, uin);
		initialValues.put(KEY_AVATAR, avatar);
		return mDb.insert(DATABASE_TABLE, null, initialValues);
	}

	public boolean deleteAvatar(String uin) {
		if (Utils.DEBUG)
			Log.i(TAG, "deleteAvatar: " + uin);
		return mDb.delete(DATABASE_TABLE, KEY_UIN + " = ?", new String[] { String.valueOf(uin) }) > 0;
	}

	public String getIdAvatar(String uin) {
		// Returns column 1 of the first matching row, or null when the uin has no row.
		Cursor c = mDb.query(true, DATABASE_TABLE, null, KEY_UIN + " = ?", new String[] { String.valueOf(uin) }, null, null, null, null);
		String idAva = null;
		if (c != null) {
			c.moveToFirst();
			if (c.getCount() > 0) {
				idAva = c.getString(1);
			}
			c.close();
			if (Utils.DEBUG)
				Log.i(TAG, "getIdAvatar: " + idAva);
		}
		return idAva;
	}

	public Drawable getAvatar(String uin) throws SQLException {
		// A null or empty uin returns null without running a query.
		if (uin == null)
			return null;
		else if (uin.equals(""))
			return null;
		else {
			Cursor c = mDb.query(true, DATABASE_TABLE, null, KEY_UIN + " = ?", new String[] { uin }, null, null, null, null);
			if (c != null) {
				c.moveToFirst();
			}
			Drawable avatar = null;
			if (c.getCount() > 0) {
				// The blob in column 3 is decoded by BitmapFactory and wrapped in a
				// BitmapDrawable.
				byte[] bytes = c.getBlob(3);
				avatar = new BitmapDrawable(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
			}

			c.close();

			return avatar;
		}
	}

	public boolean updateAvatar(String uin, byte[] avatar) {
		ContentValues args = new ContentValues();

		// Only the image bytes change; idAvatar keeps its earlier value.
		args.put(KEY_AVATAR, avatar);

		return mDb.update(DATABASE_TABLE, args, KEY_UIN + " = ?", new String[] { String.valueOf(uin) }) > 0;
	}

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
