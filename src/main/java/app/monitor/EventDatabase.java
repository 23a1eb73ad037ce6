/*
 * Stores monitoring events and log entries in a local SQLite database and limits how many rows
 * each table keeps. Callers run init once with a Context and then use get. Each data method wraps
 * its work in acquire and release, so one writable connection opens on the first acquire and
 * closes when the count returns to zero. insertEvent and loadEvents copy SendEvent fields to and
 * from the events columns in a fixed order, with properties stored as JSON text. Any version
 * change drops both tables and recreates them, which discards all stored rows.
 */
package app.monitor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.lannebex.vdc.LogEvent;
import com.lannebex.vdc.SendEvent;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Reference-counted single helper storing queued events and log entries; init must run before
 * get.
 */
public final class EventDatabase extends SQLiteOpenHelper {
	public static final String TAG = EventDatabase.class.getSimpleName();

	private static final String DATABASE_NAME = "VDCMonitorStorage";
	private static final int DATABASE_VERSION = 2;
	/**
	 * Created once by init and returned by get from then on.
	 */
	public static EventDatabase instance;

	public SQLiteDatabase database;
	/**
	 * Number of acquire calls not yet matched by release; the shared connection stays open while
	 * it is above zero.
	 */
	public int openCount;

	public EventDatabase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public static synchronized void init(Context context) {
		if (instance == null) {
			instance = new EventDatabase(context);
		}
	}

	public static synchronized EventDatabase get() {
		if (instance != null) {
			return instance;
		}
		throw new IllegalStateException(EventDatabase.class.getSimpleName() + " is not initialized, call init(..) method first.");
	}

	public synchronized SQLiteDatabase acquire() {
		// Only the step from 0 to 1 opens the database. Nested callers get the connection that is
		// already open.
		if (++openCount == 1) {
			database = getWritableDatabase();
		}
		return database;
	}

	public void insertEvent(SendEvent send, int eventCount) {
		SQLiteDatabase db = this.acquire();
		try {
			db.beginTransaction();

			ContentValues values = new ContentValues();
			values.put("name", send.name);
			values.put("timestamp", send.timestamp);
			// A null properties map is replaced on the caller's event itself, so JSON
			// serialization always receives a map.
			if (send.properties == null) {
				send.properties = new Hashtable();
			}
			values.put("properties", JsonMaps.toJson(send.properties).toString());
			values.put("event_id", send.eventId);
			values.put("flags", send.flags);
			values.put("flags_addition", send.flagsAddition);
			values.put("dt", send.dt);
			values.put("dms", send.dms);
			values.put("d0", send.d0);
			values.put("d1", send.d1);
			values.put("d2", send.d2);
			values.put("d3", send.d3);
			values.put("r0", send.r0);
			values.put("r1", send.r1);
			values.put("r2", send.r2);
			values.put("r3", send.r3);
			values.put("dlt", send.dlt);
			values.put("sq", send.sq);
			values.put("md", send.md);
			Log.i(TAG+" insert : ", String.valueOf(send.eventId));
			db.insert("events", null, values);

			// Keeps the eventCount+1 newest rows, plus any rows that tie on timestamp. Example:
			// eventCount 3 with timestamps 10, 20, 30, 40, 50 gives 20 at offset 3 of the
			// descending list, so only 10 is deleted. With fewer rows the subquery yields NULL,
			// the comparison is never true, and nothing is deleted.
			db.delete("events","timestamp<(SELECT timestamp FROM events ORDER BY timestamp DESC LIMIT 1 OFFSET "+eventCount+")",null);

			// The insert and the trim commit together. If either throws, endTransaction rolls both
			// back.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			this.release();
		}
	}

	public List loadEvents(Context context, ConfigStore configStore) {
		List list = new ArrayList();
		SQLiteDatabase db = this.acquire();
		String[] columns = new String[] {"name", "timestamp", "properties", "event_id", "flags", "flags_addition", "dt", "dms", "d0", "d1", "d2", "d3", "r0", "r1", "r2", "r3", "dlt", "sq", "md"};
		// A distinct query with no ordering: identical rows collapse into one, and the order of
		// the rows is not fixed.
		Cursor cursor = db.query(true, "events", columns, null, null, null, null, null, null);
		cursor.moveToFirst();
		int count = cursor.getCount();
		// moveToFirst fails on an empty result, so the loop runs only when there is at least one
		// row.
		if (count > 0) {
			do {
				Hashtable properties = null;
				// Column indexes follow the columns array above: 2 is properties, and 3 to 18 map
				// in order to the constructor's long arguments.
				properties = new Hashtable(JsonMaps.fromJson(cursor.getString(2)));
				SendEvent sendEvent = new SendEvent(context, configStore,
						cursor.getString(0),
						cursor.getLong(1),
						properties,
						cursor.getLong(3),
						cursor.getLong(4),
						cursor.getLong(5),
						cursor.getLong(6),
						cursor.getLong(7),
						cursor.getLong(8),
						cursor.getLong(9),
						cursor.getLong(10),
						cursor.getLong(11),
						cursor.getLong(12),
						cursor.getLong(13),
						cursor.getLong(14),
						cursor.getLong(15),
						cursor.getLong(16),
						cursor.getLong(17),
						cursor.getLong(18));
				list.add(sendEvent);

			} while (cursor.moveToNext());
		}
		cursor.close();
		this.release();
		return list;
	}

	public void insertLogEvent(LogEvent log, int eventsLogCount){
		SQLiteDatabase db = this.acquire();
		ContentValues values = new ContentValues();
		values.put("name", log.getName());
		values.put("timestamp", log.getTimestamp());
		values.put("properties", JsonMaps.arrayToJson(log.getProperties()).toString());
		db.insert("events_log", null, values);
		// Rows are read newest first, so the positions counted below run from newest to oldest.
		Cursor cursor = db.query(true, "events_log", new String[]{"id", "timestamp"}, null, null, null, null, "timestamp DESC", null);
		cursor.moveToFirst();
		if(cursor.getCount()>0 && cursor.getCount()>eventsLogCount){
			int count =0;
			do {
				// Deletes from position eventsLogCount+1 on, so eventsLogCount+1 rows are kept.
				// Example: with a limit of 2 and 5 rows, positions 0 to 2 stay and 3 and 4 are
				// deleted.
				if(count>eventsLogCount){
					db.delete("events_log","id="+cursor.getString(0),null);
				}
				count++;
			} while (cursor.moveToNext());
		}
		cursor.close();
		this.release();
	}

	public synchronized void release() {
		--openCount;
		if (openCount == 0) {
			// The connection closes only when every acquire has been released.
			database.close();
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// id INTEGER PRIMARY KEY aliases the SQLite rowid, which the events_log trim deletes by.
		db.execSQL("CREATE TABLE events("
				+"id INTEGER PRIMARY KEY,"
				+"name TEXT,"
				+"timestamp NUMERIC,"
				+"properties TEXT,"
				+"event_id NUMERIC,"
				+"flags NUMERIC,"
				+"flags_addition NUMERIC,"
				+"dt NUMERIC,"
				+"dms NUMERIC,"
				+"d0 NUMERIC,"
				+"d1 NUMERIC,"
				+"d2 NUMERIC,"
				+"d3 NUMERIC,"
				+"r0 NUMERIC,"
				+"r1 NUMERIC,"
				+"r2 NUMERIC,"
				+"r3 NUMERIC,"
				+"dlt NUMERIC,"
				+"sq NUMERIC,"
				+"md NUMERIC"+")");

		db.execSQL("CREATE TABLE events_log("
				+"id INTEGER PRIMARY KEY,"
				+"name TEXT,"
				+"timestamp NUMERIC,"
				+"properties TEXT"
				+")");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVers, int newVers) {
		db.execSQL("DROP TABLE IF EXISTS events");
		db.execSQL("DROP TABLE IF EXISTS events_log");
		this.onCreate(db);
	}
}
