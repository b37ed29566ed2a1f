/*
 * Stores message records in a local SQLite table through an inner SQLiteOpenHelper that creates
 * the table on first use. A caller constructs the wrapper and calls open() to obtain the writable
 * handle held in mDb. It then inserts, updates, deletes or reads MessageObject rows, and calls
 * close() when done. Reads copy each cursor row into a new MessageObject and close the cursor
 * before returning.
 */
package com.selvovex.taxi.driver.lit.HelperClasses;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.selvovex.taxi.driver.lit.Models.MessageObject;

import java.util.ArrayList;

public class Database {
	// The index (key) column name for use in where clauses.
	public static final String ID = "id";
	public static final String MESSAGE_ID = "messageId";
	public static final String MESSAGE_TIME = "messageTime";
	public static final String MESSAGE_TEXT = "messageText";
	public static final String MESSAGE_RECIPIENT = "messageRecipient";
	public static final String MESSAGE_STATUS = "messageStatus";
	public static final String MESSAGE_READ = "messageRead";

	private SQLiteDatabase mDb;
	private DatabaseHelper mDbHelper;
	private final Context mCtx;

	private static final String MESSAGES_TABLE = "Messages";
	
	/**
	 * Raising this makes the helper call onUpgrade, which drops the table and every stored
	 * message.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "taxiDriverDB.db";

	/**
	 * messageId and messageRead are not null; SQLiteDatabase.insert reports a row violating this
	 * by returning -1 rather than throwing.
	 */
	private static final String CREATE_MESSAGE_TABLE = "create table " + MESSAGES_TABLE
			+ " (" + ID + " integer primary key autoincrement, "
			+ MESSAGE_ID + " text not null ,"
			+ MESSAGE_TIME + " text ,"
			+ MESSAGE_TEXT + " text ,"
			+ MESSAGE_RECIPIENT + " text ,"
			+ MESSAGE_STATUS + " text ,"
			+ MESSAGE_READ + " text not null );";

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(CREATE_MESSAGE_TABLE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Drops rather than migrates, so an upgrade loses all stored rows before the table is
			// rebuilt.
			db.execSQL("DROP TABLE IF EXISTS " + MESSAGES_TABLE);
			onCreate(db);
		}
	}

	/**
	 * Empties the messages table by reusing the drop-and-create upgrade path; mDb must already be
	 * set by open().
	 */
	public void Reset() {
		mDbHelper.onUpgrade(mDb, 1, 1);

	}
	
	/**
	 * Constructor - takes the context to allow the database to be
	 * opened/created
	 * 
	 * @param ctx
	 *            the Context within which to work
	 */
	public Database(Context ctx) {
		this.mCtx = ctx;
		mDbHelper = new DatabaseHelper(mCtx);
	}

	/**
	 * Open the messages database. If it cannot be opened, try to create a
	 * new instance. If it cannot be created, throw an exception to signal the
	 * failure
	 * 
	 * @return this (self reference, allowing this to be chained in an
	 *         initialisation call)
	 * @throws SQLException
	 *             if the database could be neither opened or created
	 */
	public Database open() throws SQLException {

		// Every data method below uses mDb, so open() must run first or they fail with a
		// NullPointerException.
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	/**
	 * Close the messages database.
	 */
	public void close() {
		mDbHelper.close();
	}

	/**
	 * Insert a new message row
	 * 
	 * @param message
	 */
	public synchronized void insertMessage(MessageObject message) {

		ContentValues cv = new ContentValues();
		cv.put(MESSAGE_ID, message.getMessageId());
		cv.put(MESSAGE_TIME, message.getMessageTime());
		cv.put(MESSAGE_TEXT, message.getMessageText());
		cv.put(MESSAGE_RECIPIENT, message.getMessageRecipient());
		cv.put(MESSAGE_STATUS, message.getMessageStatus());
		cv.put(MESSAGE_READ, message.getMessageRead());

		mDb.insert(MESSAGES_TABLE, null, cv);

	}

	/**
	 * Changes only the row whose id and messageId both match; returns true when at least one row
	 * was updated and false when nothing matched.
	 */
	public boolean updateMessagesTable(String rowId, String messageId,
			ContentValues values) {
		return mDb.update(MESSAGES_TABLE, values, ID + " = ? AND " + MESSAGE_ID
				+ " = ? ", new String[] { rowId, messageId }) > 0;
	}

	/**
	 * Uses the same matching rule as updateMessagesTable; returns true only when a row was
	 * removed.
	 */
	public boolean deleteMessage(String rowId, String messageId) {
		return mDb.delete(MESSAGES_TABLE, ID + " = ? AND " + MESSAGE_ID
				+ " = ? ", new String[] { rowId, messageId }) > 0;
	}

	public MessageObject getMessageByID(String rowId) throws SQLException {

		Cursor cur = mDb.query(true, MESSAGES_TABLE, new String[] { ID,
				MESSAGE_ID, MESSAGE_TIME, MESSAGE_TEXT, MESSAGE_RECIPIENT,
				MESSAGE_STATUS, MESSAGE_READ }, ID + " = ? ",
				new String[] { rowId }, null, null, null, null);
		// No row with that id yields null; the cursor is closed on both branches.
		if (cur.moveToFirst()) {

			String mId = cur.getString(cur.getColumnIndex(ID));
			String messageID = cur.getString(cur.getColumnIndex(MESSAGE_ID));
			String messageTime = cur.getString(cur
					.getColumnIndex(MESSAGE_TIME));
			String messageText = cur.getString(cur
					.getColumnIndex(MESSAGE_TEXT));
			String messageRecipient = cur.getString(cur
					.getColumnIndex(MESSAGE_RECIPIENT));
			String messageStatus = cur.getString(cur
					.getColumnIndex(MESSAGE_STATUS));
			// messageRead is stored as text and parsed here, so a non-numeric value throws
			// NumberFormatException.
			int messageRead = Integer.parseInt(cur.getString(cur
					.getColumnIndex(MESSAGE_READ)));

			// The values are already copied out as Strings, so the cursor can be closed before the
			// object is built.
			cur.close();

			MessageObject message = new MessageObject(mId, messageID,
					messageTime, messageText, messageRecipient, messageStatus,
					messageRead);

			return message;

		} else {
			cur.close();
			return null;
		}

	}

	public ArrayList<MessageObject> getMessagesForDriver(String driverID) throws SQLException {

		ArrayList<MessageObject> mList = new ArrayList<MessageObject>();

		// Sorts on messageTime descending; the column is declared text, so values compare as
		// strings, e.g. "9" comes before "10".
		Cursor cur = mDb.query(true, MESSAGES_TABLE, new String[] { ID,
				MESSAGE_ID, MESSAGE_TIME, MESSAGE_TEXT, MESSAGE_RECIPIENT,
				MESSAGE_STATUS, MESSAGE_READ }, MESSAGE_RECIPIENT + " = ? ",
				new String[] { driverID }, null, null, MESSAGE_TIME + " DESC ", null);

		// The loop runs getCount() times and advances after each row; with no matching rows the
		// count is 0 and an empty list is returned.
		cur.moveToFirst();
		int length = cur.getCount();
		for (int i = 0; i < length; i++) {
			String mId = cur.getString(cur.getColumnIndex(ID));
			String messageID = cur.getString(cur.getColumnIndex(MESSAGE_ID));
			String messageTime = cur.getString(cur
					.getColumnIndex(MESSAGE_TIME));
			String messageText = cur.getString(cur
					.getColumnIndex(MESSAGE_TEXT));
			String messageRecipient = cur.getString(cur
					.getColumnIndex(MESSAGE_RECIPIENT));
			String messageStatus = cur.getString(cur
					.getColumnIndex(MESSAGE_STATUS));
			int messageRead = Integer.parseInt(cur.getString(cur
					.getColumnIndex(MESSAGE_READ)));

			MessageObject message = new MessageObject(mId, messageID,
					messageTime, messageText, messageRecipient, messageStatus,
					messageRead);
			
			mList.add(message);
			
			cur.moveToNext();
		}
		cur.close();
		return mList;

	}
}
