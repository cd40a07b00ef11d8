package com.jalvono.paid;

import java.util.ArrayList;

import net.sourceforge.jgrib.GribRecord;

import org.joda.time.DateTime;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The SQLite index of the open GRIB file: one row per record, with its type and forecast time.
 * It holds one file at a time. All instances share one helper.
 */
public class DB {

	private static Helper helper;
	private final SQLiteDatabase db;

	private static class Helper extends SQLiteOpenHelper {
		final Context context;

		Helper(Context context) {
			super(context, "gribrecords.db", null, 1);
			this.context = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE records (recnr INTEGER PRIMARY KEY, type TEXT, fdatetime INTEGER, validtime TEXT, filename TEXT, apcpduration REAL)");
			db.execSQL("CREATE INDEX records_type_time ON records (type, fdatetime)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	private static synchronized SQLiteDatabase open(Context context) {
		Context app = context.getApplicationContext();
		if (helper == null || helper.context != app)
			helper = new Helper(app);
		return helper.getWritableDatabase();
	}

	/** Opens the index for a new file: it starts empty. */
	public DB(Context context) {
		db = open(context);
		db.delete("records", null, null);
	}

	/** Opens the index as it is, unless reset. */
	public DB(boolean reset) {
		db = open(JalvoNoApp.getAppContext());
		if (reset)
			db.delete("records", null, null);
	}

	public boolean isOpen() {
		return db.isOpen();
	}

	public void close() {
		db.close();
	}

	public void beginTransaction() {
		db.beginTransaction();
	}

	public void commitTransaction() {
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	public void insert(int recordNumber, GribRecord record, String gribFileName, String validTimeText) {
		double hours = record.getPDS().getAccumulationHours();
		ContentValues row = new ContentValues();
		row.put("recnr", recordNumber);
		row.put("type", record.getType().toLowerCase());
		row.put("fdatetime", record.getTime().getTimeInMillis());
		row.put("validtime", validTimeText);
		row.put("filename", gribFileName);
		row.put("apcpduration", hours > 0 ? hours : 1.0);
		db.insert("records", null, row);
	}

	public Cursor getFirstForecastTime() {
		return db.rawQuery("SELECT MIN(fdatetime) AS firstfdatetimenr FROM records", null);
	}

	public Cursor getNextForecastTime(String fdatetime) {
		return db.rawQuery("SELECT MIN(fdatetime) AS nextfdatetimer FROM records WHERE fdatetime > ?", new String[] { fdatetime });
	}

	/** The record of the type at the time or the latest before it; 0 if none. */
	public int getPrevRecordForType(long time, String type) {
		return (int) first("SELECT recnr FROM records WHERE type = ? AND fdatetime <= ? ORDER BY fdatetime DESC, recnr LIMIT 1", 0, type, String.valueOf(time));
	}

	/** The record of the type at the time or the earliest after it; 0 if none. */
	public int getNextRecordForType(long time, String type) {
		return (int) first("SELECT recnr FROM records WHERE type = ? AND fdatetime >= ? ORDER BY fdatetime, recnr LIMIT 1", 0, type, String.valueOf(time));
	}

	/** The hours the record's precipitation is accumulated over; 1 for no record. */
	public double getAPCPDuration(int recordNumber) {
		return first("SELECT apcpduration FROM records WHERE recnr = ?", 1, String.valueOf(recordNumber));
	}

	public long getRecDateTimeMilli(int recordNumber) {
		return (long) first("SELECT fdatetime FROM records WHERE recnr = ?", 0, String.valueOf(recordNumber));
	}

	/** A new list of the distinct forecast times, earliest first. */
	public ArrayList<DateTime> getDateTimes() {
		ArrayList<DateTime> times = new ArrayList<DateTime>();
		Cursor c = db.rawQuery("SELECT DISTINCT fdatetime FROM records ORDER BY fdatetime", null);
		while (c.moveToNext())
			times.add(new DateTime(c.getLong(0)));
		c.close();
		return times;
	}

	/** The distinct record types. */
	public ArrayList<String> getParameters() {
		ArrayList<String> types = new ArrayList<String>();
		Cursor c = db.rawQuery("SELECT DISTINCT type FROM records ORDER BY type", null);
		while (c.moveToNext())
			types.add(c.getString(0));
		c.close();
		return types;
	}

	private double first(String sql, double none, String... args) {
		Cursor c = db.rawQuery(sql, args);
		double v = c.moveToFirst() ? c.getDouble(0) : none;
		c.close();
		return v;
	}
}
