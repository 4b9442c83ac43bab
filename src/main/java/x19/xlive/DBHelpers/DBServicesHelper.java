/*
 * Stores IM accounts in the SQLite table "services" of the database file named in the constructor,
 * one row per added account. open must run first, because every other method uses the mDb it
 * creates, and close releases it. addService writes every field and stores a bitmap avatar as PNG
 * bytes. updateService, updateAgeAndGender and deleteService find rows by the idService column,
 * not by _id. fetchAllServices turns each row back into an ICQService or XMPPService.
 */
package x19.xlive.DBHelpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.util.Vector;

import x19.xlive.R;
import x19.xlive.messenger.protocols.icq.ICQService;
import x19.xlive.messenger.services.IMService;
import x19.xlive.messenger.services.xmpp.XMPPService;

/**
 * The stored accounts: one row per IMService, found by the id the service reports (getId).
 */
public class DBServicesHelper {
	public static final String KEY_ROWID = "_id";
	public static final String KEY_ID = "idService";
	public static final String KEY_UIN = "uin";
	public static final String KEY_PASSWORD = "password";
	public static final String KEY_NICK = "nick";
	public static final String KEY_TYPE = "type";
	public static final String KEY_AVATAR = "avatar";
	public static final String KEY_AGE = "age";
	public static final String KEY_GENDER = "gender";
	private static final String TAG = "DBServicesHelper";

	private static final String DATABASE_TABLE = "services";
	/**
	 * avatar is the only nullable column, and age and gender default to 0. idService has no unique
	 * constraint, so an update or delete by idService touches every row that shares the id.
	 */
	private static final String DATABASE_CREATE = "create table " + DATABASE_TABLE + " (" + KEY_ROWID + " integer primary key autoincrement, "
			+ KEY_ID + " integer not null, " + KEY_UIN + " text not null, " + KEY_PASSWORD + " text not null, " + KEY_NICK + " text not null, "
			+ KEY_TYPE + " integer not null, " + KEY_AVATAR + " blob, " + KEY_AGE + " integer not null default 0, " + KEY_GENDER
			+ " integer not null default 0);";
	/**
	 * Raising this number makes the helper run onUpgrade, which drops the table and every stored
	 * account.
	 */
	private static final int DATABASE_VERSION = 1;
	private final String databaseName;
	/**
	 * Null until open is called, so calling a data method first throws NullPointerException.
	 */
	private SQLiteDatabase mDb;
	private DatabaseHelper mDbHelper;
	private final Context context;

	public DBServicesHelper(Context ctx, String nameDB) {
		context = ctx;
		databaseName = nameDB;
	}

	/**
	 * getWritableDatabase creates the file and runs onCreate on first use. Returning this allows
	 * new DBServicesHelper(ctx, name).open().
	 */
	public DBServicesHelper open() throws SQLException {
		mDbHelper = new DatabaseHelper(context, databaseName);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	/**
	 * Closing the helper also closes mDb, and calling this before open throws because mDbHelper is
	 * still null.
	 */
	public void close() {
		mDbHelper.close();
	}

	/**
	 * Returns the new row's _id, or -1 if SQLiteDatabase.insert fails. The avatar is stored as
	 * NULL when toBytes gives null.
	 */
	public long addService(IMService service) {
		ContentValues values = new ContentValues();
		values.put(KEY_ID, service.getId());
		values.put(KEY_UIN, service.getUin());
		values.put(KEY_PASSWORD, service.getPassword());
		values.put(KEY_NICK, service.getUserName());
		values.put(KEY_TYPE, service.getType());
		values.put(KEY_AVATAR, toBytes(service.getAvatar()));
		values.put(KEY_AGE, service.getAge());
		values.put(KEY_GENDER, service.getGender());
		return mDb.insert(DATABASE_TABLE, null, values);
	}

	/**
	 * A null argument leaves its column unchanged.
	 */
	public boolean updateService(int idService, String nick, String password, byte[] avatar) {
		ContentValues values = new ContentValues();
		if (nick != null)
			values.put(KEY_NICK, nick);
		if (password != null)
			values.put(KEY_PASSWORD, password);
		if (avatar != null)
			values.put(KEY_AVATAR, avatar);
		// With nothing to change, no query runs and the result is false, the same answer as for an
		// unknown id.
		if (values.size() == 0)
			return false;
		// True when at least one row with this idService was changed.
		return mDb.update(DATABASE_TABLE, values, KEY_ID + "=?", new String[] { String.valueOf(idService) }) > 0;
	}

	public boolean updateAgeAndGender(int idService, int age, int gender) {
		ContentValues values = new ContentValues();
		values.put(KEY_AGE, age);
		values.put(KEY_GENDER, gender);
		return mDb.update(DATABASE_TABLE, values, KEY_ID + "=?", new String[] { String.valueOf(idService) }) > 0;
	}

	public boolean deleteService(int idService) {
		// True when at least one row was removed, and false for an id that is not stored.
		return mDb.delete(DATABASE_TABLE, KEY_ID + "=?", new String[] { String.valueOf(idService) }) > 0;
	}

	/**
	 * One service object per row, in the order the accounts were added, built as Account builds
	 * them (type 1 XMPP, otherwise ICQ) but with no listener or contact list: they only carry the
	 * stored values.
	 */
	public Vector<IMService> fetchAllServices() {
		Vector<IMService> ret = new Vector<IMService>();
		// Ordering by the autoincrement _id returns accounts in the order they were inserted.
		Cursor c = mDb.query(DATABASE_TABLE, null, null, null, null, null, KEY_ROWID);
		try {
			while (c.moveToNext()) {
				String uin = c.getString(c.getColumnIndexOrThrow(KEY_UIN));
				String password = c.getString(c.getColumnIndexOrThrow(KEY_PASSWORD));
				String nick = c.getString(c.getColumnIndexOrThrow(KEY_NICK));
				byte[] bytes = c.getBlob(c.getColumnIndexOrThrow(KEY_AVATAR));
				// A NULL blob, which toBytes writes for any non-bitmap avatar, reads back as the
				// bundled no_avatar drawable.
				Drawable avatar = (bytes != null) ? new BitmapDrawable(context.getResources(), BitmapFactory.decodeByteArray(bytes, 0, bytes.length))
						: context.getResources().getDrawable(R.drawable.no_avatar);
				IMService service;
				// Only a stored type of 1 gives XMPP, and every other value gives ICQ.
				if (c.getInt(c.getColumnIndexOrThrow(KEY_TYPE)) == 1)
					service = new XMPPService(context, null, null, nick, uin, password, avatar);
				else
					service = new ICQService(context, null, null, nick, uin, password, avatar);
				service.setAge(c.getInt(c.getColumnIndexOrThrow(KEY_AGE)));
				service.setGender(c.getInt(c.getColumnIndexOrThrow(KEY_GENDER)));
				ret.add(service);
			}
		} catch (SQLException e) {
			Log.e(TAG, "fetchAllServices", e);
		}
		// Runs on both paths, so the cursor is closed even after a logged error.
		c.close();
		return ret;
	}

	/**
	 * PNG bytes of a bitmap avatar; null for none or any other kind of drawable.
	 */
	private static byte[] toBytes(Drawable avatar) {
		// instanceof is also false for null, so a missing avatar gives null.
		if (!(avatar instanceof BitmapDrawable))
			return null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		((BitmapDrawable) avatar).getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context, String name) {
			super(context, name, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(DATABASE_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Every stored account is lost on upgrade, because the table is dropped and created
			// empty.
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
			onCreate(db);
		}
	}
}
