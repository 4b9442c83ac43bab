/*
 * Stores chat history in an SQLite table, one row per message, keyed by service id and contact
 * uin. Callers construct it with a database file name, call open() before any read or write, and
 * call close() when done; every query goes through the mDb handle that open() sets. addMessage
 * turns status and direction into 0/1 integers and the time into text, and fetchAllMessages turns
 * those rows back into Message objects. Because DATABASE_NAME is an instance field, each instance
 * opens the file it was given.
 */
package x19.xlive.DBHelpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.Vector;

import x19.xlive.messenger.Message;
import x19.xlive.messenger.Utils;

public class DBContactHistoryHelper {
	public final String KEY_SERVICE_ID = "service_id";
	public final String KEY_CONTACT_UIN = "contact_uin";
	public final String KEY_MESSAGE = "msg";
	public final String KEY_TIME = "time";
	public final String KEY_STATUS = "status";
	public final String KEY_DIRECT = "direct";
	public final String KEY_ROWID = "_id";
	private final String TAG = "DBContactHistoryHelper";

	/**
	 * Set by the constructor and read by DatabaseHelper only when open() runs.
	 */
	private String DATABASE_NAME = "";
	private final String DATABASE_TABLE = "messages";
	/**
	 * The column order here fixes the cursor indexes used in fetchAllMessages: 1 service_id, 2
	 * contact_uin, 3 msg, 4 time, 5 status, 6 direct.
	 */
	private final String DATABASE_CREATE = "create table " + DATABASE_TABLE + " " + "(_id integer primary key autoincrement, " + KEY_SERVICE_ID
			+ " integer not null, " + KEY_CONTACT_UIN + " text not null, " + KEY_MESSAGE + " text not null, " + KEY_TIME + " text not null, " + KEY_STATUS
			+ " integer not null, " + KEY_DIRECT + " integer not null);";
	/**
	 * Raising this makes onUpgrade drop the table, losing every stored message.
	 */
	private final int DATABASE_VERSION = 4;
	private SQLiteDatabase mDb;
	private DatabaseHelper mDbHelper;
	private final Context context;

	public DBContactHistoryHelper(Context ctx, String nameDB) {
		context = ctx;
		DATABASE_NAME = nameDB;
	}

	/**
	 * Returns this so construction and opening can be chained.
	 */
	public DBContactHistoryHelper open() throws SQLException {
		mDbHelper = new DatabaseHelper(context);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		mDbHelper.close();
	}

	/**
	 * Time is stored as decimal text (1234 becomes "1234") and parsed back with Long.valueOf.
	 * READED maps to 1 and any other status to 0; INCOME maps to 1 and anything else to 0. Returns
	 * the new row id, or -1 when the insert fails.
	 */
	public long addMessage(int idService, String uin, String message, long time, Utils.StatusMessage status, Utils.DirectionMessage direction) {
		if (Utils.DEBUG)
			Log.i(TAG, "addMessage: " + DATABASE_NAME);
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_SERVICE_ID, idService);
		initialValues.put(KEY_CONTACT_UIN, uin);
		initialValues.put(KEY_MESSAGE, message);
		initialValues.put(KEY_TIME, String.valueOf(time));
		initialValues.put(KEY_STATUS, status == Utils.StatusMessage.READED ? 1 : 0);
		initialValues.put(KEY_DIRECT, direction == Utils.DirectionMessage.INCOME ? 1 : 0);
		return mDb.insert(DATABASE_TABLE, null, initialValues);
	}

	public boolean deleteMessage(long rowId) {

		// True only if a row with that _id was removed.
		return mDb.delete(DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
	}

	public boolean clearHistory(int idService, String uin) {
		// The service id is concatenated as an integer, while the uin is bound as an argument.
		final String where = KEY_SERVICE_ID + "=" + idService + " AND " + KEY_CONTACT_UIN + " = ?";
		return mDb.delete(DATABASE_TABLE, where, new String[] { String.valueOf(uin) }) > 0;
	}

	public Vector<Message> fetchAllMessages(int idService, String uin) {
		Vector<Message> ret = new Vector<Message>();

		try {
			final String where = KEY_SERVICE_ID + "=" + idService + " AND " + KEY_CONTACT_UIN + " = ?";
			Cursor c = mDb.query(DATABASE_TABLE, null, where, new String[] { String.valueOf(uin) }, null, null, null);
			int numRows = c.getCount();
			c.moveToFirst();
			for (int i = 0; i < numRows; ++i) {
				// The status column is not read, so every loaded message is READED and tagged
				// Utils.CONTACT_HISTORY; direct 1 gives INCOME and any other value gives OUTCOME.
				Message message = new Message(c.getInt(1), c.getString(2), c.getString(3), Long.valueOf(c.getString(4)), Utils.CONTACT_HISTORY, Utils.StatusMessage.READED,
						(c.getInt(6) == 1) ? Utils.DirectionMessage.INCOME : Utils.DirectionMessage.OUTCOME);
				ret.add(message);
				c.moveToNext();
			}
			c.close();
		} catch (SQLException e) {
			// The error is only logged, and the messages collected before it are still returned.
			Log.e(TAG, "fetchAllMessages", e);
		}

		return ret;
	}

	/**
	 * Non-static so it reads this instance's DATABASE_NAME.
	 */
	private class DatabaseHelper extends SQLiteOpenHelper {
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
