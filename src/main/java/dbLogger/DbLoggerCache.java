/*
 * Keeps logged events in a local SQLite table until they are uploaded. Each row holds one event as
 * JSON text, plus a commited flag that starts at 0. insertData adds rows and getUncommitedRows
 * reads the pending ones keyed by id. setRowAsCommited flags a row after its upload, and
 * clearCommitedRows deletes all flagged rows. One shared instance comes from getInstance, and
 * close only closes the database once every getInstance call has been matched by a close.
 */
package dbLogger;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Logger;

import org.json.JSONObject;

public class DbLoggerCache extends SQLiteOpenHelper {
	private static final String DB_NAME = "DbLoggerCache";
	private static Logger logger = Logger.getLogger(DbLoggerCache.class
			.getName());
	private static DbLoggerCache instance;
	private static final int version = 1; // DB version.
	/**
	 * Counts getInstance calls not yet matched by a close call on the shared instance.
	 */
	private static final AtomicInteger openCounter = new AtomicInteger();
	private static final String TABLE_NAME_CACHE = "cache";

	public DbLoggerCache(Context context) {
		super(context, DB_NAME, null, version);
	}

	/**
	 * Synchronized so that two threads cannot both see a null instance and each create their own
	 * helper.
	 */
	public static synchronized DbLoggerCache getInstance(Context c) {
		// Use the application context, which will ensure that you
		// don't accidentally leak an Activity's context.
		if (instance == null) {
			instance = new DbLoggerCache(c.getApplicationContext());
		}
		openCounter.incrementAndGet();
		return instance;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite
	 * .SQLiteDatabase)
	 */
	public void onCreate(SQLiteDatabase db) {
		try {
			// "id INTEGER PRIMARY KEY" makes id the SQLite rowid, so inserts that give no id get
			// the next number automatically.
			db.execSQL("CREATE TABLE " + TABLE_NAME_CACHE
					+ "(" +
					"id INTEGER PRIMARY KEY, "	 +	// 0 - Id.
					"data TEXT, " 				 +	// 1 - Daten.
					"commited INTEGER DEFAULT 0" +	// 2 - Bestätigt -> 0 = Nein, alles andere = Ja.
					")");
		} catch (SQLException e) {
			// The failure is only logged. Later reads and writes on the missing table then fail
			// inside their own catch blocks.
			DbLoggerCache.logger.severe("onCreate(): " + e.toString());
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite
	 * .SQLiteDatabase, int, int)
	 */
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	
	public void insertData(HashMap<String, Object> data){
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues values = new ContentValues();
			// The whole map is turned into one JSON object string. Any failure here or in the
			// insert is only logged, and the event is lost without the caller knowing.
			String dataString = new JSONObject(data).toString();
			values.put("data", dataString);
			db.insert(TABLE_NAME_CACHE, null, values);
		} catch (Exception e) {
			logger.severe("insertData(): " + e.toString());
		}
		
	}
	
	/**
	 * Maps row id to JSON text. The map is empty when nothing is pending or when the query fails,
	 * and its iteration order does not follow the ids.
	 */
	public HashMap<Integer, String> getUncommitedRows(){
		HashMap<Integer, String> result = new HashMap<Integer, String>();
		Cursor cursor = null;
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			cursor = db.query(TABLE_NAME_CACHE, new String[] { 
					"id", //0
					"data" //1
			}, "commited = 0", null, null, null,
					null, null);
			while (cursor.moveToNext()) {
				result.put(cursor.getInt(0), cursor.getString(1));
			}
		} catch (Exception e) {
			DbLoggerCache.logger.severe("getUncommitedRows(): " + e.toString());
		} finally {
			try{
				cursor.close();
			} catch (Exception e){
				logger.severe("getUncommitedRows(), cursor.close(): " + e.toString());
			}
		}
		return result;
	}
	
	/**
	 * Returns the number of rows changed: 1 when the id exists, 0 when it does not or when the
	 * update fails.
	 */
	public int setRowAsCommited(int id){
		int result = 0;
		try{
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues values = new ContentValues();  
			values.put("commited", 1);
			
			String where = "id = ?";
			String[] args = {String.valueOf(id)};
			
			result = db.update(TABLE_NAME_CACHE, values, where, args);
		} catch (Exception e){
			DbLoggerCache.logger.severe("setRowAsCommited(): " + e.toString());
		}
		return result;
	}
	
	/**
	 * Deletes every row whose flag is not 0 and returns how many were removed, or 0 on failure.
	 */
	public int clearCommitedRows(){
		int result = 0;
		try{
			SQLiteDatabase db = this.getWritableDatabase();	
			String where = "commited != 0";
			result = db.delete(TABLE_NAME_CACHE, where, null);
		} catch (Exception e){
			logger.severe("clearCommitedRows(): " + e.toString());
		}
		return result;
	}

	@Override
	public void close(){
		// The database only closes when the counter returns to zero. For example, after three
		// getInstance calls, the first two close calls bring the counter to 2 and then 1, and only
		// the third actually closes it.
		if(openCounter.decrementAndGet() == 0){
			super.close();
		}
	}
}
