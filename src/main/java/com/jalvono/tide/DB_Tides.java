/*
 * Creates the tide database on first open and answers every lookup the tide code needs: counts,
 * names by search text, positions, the nearest harbours, those in a box, and full records of
 * either kind. Import goes through insertHarborTransac and insertSub_HarborTransac, which are
 * meant to sit between beginTransaction and commitTransaction. All reads go through query, which
 * binds every argument as text, and every public method closes its cursor before returning. The
 * harbor table's constituent columns are named from Tide.NAMES, so that array fixes both the
 * schema and the record layout.
 */
package com.jalvono.tide;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.text.Normalizer;
import java.util.ArrayList;

import unnamed.HarborPopulateRunnable;

/**
 * The tide database: the tables harbor and sub_harbor, filled once from the CSV assets. The view
 * all_harbor lists both, so a harbour id (secondary ids are above 100) is looked up in one place.
 */
public class DB_Tides extends SQLiteOpenHelper {
	public Context context;
	public boolean verbose;

	/**
	 * These are the columns both tables share, and values() writes them for either record type.
	 */
	private static final String COMMON = "id INTEGER PRIMARY KEY, name TEXT, name_search TEXT, latitude REAL, longitude REAL, "
			+ "pv_h REAL, pm_h REAL, bm_h REAL, bv_h REAL, pv_t REAL, pm_t REAL, bm_t REAL, bv_t REAL";
	/**
	 * list() depends on this order: it reads id at 0, name at 1, latitude at 3 and longitude at 4,
	 * and skips name_search at 2.
	 */
	private static final String ALL_COLUMNS = "id, name, name_search, latitude, longitude";

	public DB_Tides(Context context) {
		super(context, "tides.db", null, 1);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// With ten names this adds twenty columns after z0 and tz, such as m2_a and m2_p.
		StringBuilder harbor = new StringBuilder("CREATE TABLE harbor (" + COMMON + ", z0 INTEGER, tz INTEGER");
		for (String name : Tide.NAMES) {
			harbor.append(", ").append(name).append("_a INTEGER, ").append(name).append("_p INTEGER");
		}
		db.execSQL(harbor.append(")").toString());
		// Secondary harbours have no z0, tz or constituent columns, only the link to their
		// principal harbour.
		db.execSQL("CREATE TABLE sub_harbor (" + COMMON + ", id_principal INTEGER)");
		// UNION ALL keeps every row of both tables, so an id lookup through the view is unique
		// only while the two tables' ids do not overlap.
		db.execSQL("CREATE VIEW all_harbor AS SELECT " + ALL_COLUMNS + " FROM harbor UNION ALL SELECT " + ALL_COLUMNS + " FROM sub_harbor");
		// the tables are new: import the CSV assets once
		new Handler(Looper.getMainLooper()).post(new HarborPopulateRunnable(this, PreferenceManager.getDefaultSharedPreferences(context)));
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Pairs with commitTransaction; getWritableDatabase hands back the same open database each
	 * time, so both calls act on one transaction.
	 */
	public void beginTransaction() {
		getWritableDatabase().beginTransaction();
	}

	public void commitTransaction() {
		// Success is marked before ending, so the inserts since beginTransaction are kept; without
		// an earlier beginTransaction, setTransactionSuccessful throws IllegalStateException.
		getWritableDatabase().setTransactionSuccessful();
		getWritableDatabase().endTransaction();
	}

	private static ContentValues values(HarborRec h) {
		ContentValues v = new ContentValues();
		v.put("id", h.id);
		v.put("name", h.name);
		v.put("name_search", h.nameSearch);
		v.put("latitude", h.latitude);
		v.put("longitude", h.longitude);
		v.put("pv_h", h.pvH);
		v.put("pm_h", h.pmH);
		v.put("bm_h", h.bmH);
		v.put("bv_h", h.bvH);
		v.put("pv_t", h.pvT);
		v.put("pm_t", h.pmT);
		v.put("bm_t", h.bmT);
		v.put("bv_t", h.bvT);
		return v;
	}

	/**
	 * A row whose id is already present breaks the primary key; insert then returns -1 without
	 * throwing, and the transaction goes on.
	 */
	public void insertHarborTransac(HarborRec h) {
		ContentValues v = values(h);
		v.put("z0", h.z0);
		v.put("tz", h.tz);
		// The column names are built from Tide.NAMES as in onCreate, so name i pairs with a[i] and
		// p[i].
		for (int i = 0; i < Tide.NAMES.length; i++) {
			v.put(Tide.NAMES[i] + "_a", h.a[i]);
			v.put(Tide.NAMES[i] + "_p", h.p[i]);
		}
		getWritableDatabase().insert("harbor", null, v);
	}

	public void insertSub_HarborTransac(Sub_HarborRec h) {
		ContentValues v = values(h);
		v.put("id_principal", h.idPrincipal);
		getWritableDatabase().insert("sub_harbor", null, v);
	}

	/**
	 * rawQuery binds only strings, so every argument goes in as its String.valueOf text, and
	 * SQLite turns it back into a number where it meets a numeric column or arithmetic.
	 */
	private Cursor query(String sql, Object... args) {
		String[] strings = new String[args.length];
		for (int i = 0; i < args.length; i++) {
			strings[i] = String.valueOf(args[i]);
		}
		return getWritableDatabase().rawQuery(sql, strings);
	}

	private double number(String sql, Object... args) {
		Cursor c = query(sql, args);
		// Returns the first column of the first row as a double, or -1 when there is no row, so an
		// unknown name or id yields -1.
		double n = c.moveToFirst() ? c.getDouble(0) : -1;
		c.close();
		return n;
	}

	public int getHarborCount() {
		// COUNT(*) always returns one row, so an empty table gives 0, never -1.
		return (int) number("SELECT COUNT(*) FROM harbor");
	}

	public int getSub_HarborCount() {
		return (int) number("SELECT COUNT(*) FROM sub_harbor");
	}

	public int getHarborId(String name) {
		// This is an exact match on name; if two harbours share a name, the first row returned
		// wins.
		return (int) number("SELECT id FROM all_harbor WHERE name = ?", name);
	}

	public double getHarborLatitude(int id) {
		return number("SELECT latitude FROM all_harbor WHERE id = ?", id);
	}

	public double getHarborLongitude(int id) {
		return number("SELECT longitude FROM all_harbor WHERE id = ?", id);
	}

	// harbours whose search key holds the text, lower case without accents, by name
	private Cursor like(String text) {
		// NFD splits accents off and the marks are dropped, apostrophes become spaces and case is
		// lowered, so "Île" searches as "ile". name_search is compared as stored, so it must be in
		// the same form.
		String key = Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").replace('\'', ' ').toLowerCase();
		// Empty text gives %% and lists every harbour, and a % or _ typed in the text acts as a
		// wildcard. Ordering by name, then id, fixes the order that getHarborIdLike relies on.
		return query("SELECT id, name FROM all_harbor WHERE name_search LIKE ? ORDER BY name, id", "%" + key + "%");
	}

	public ArrayList<String> getHarborLike(String text) {
		ArrayList<String> names = new ArrayList<String>();
		Cursor c = like(text);
		while (c.moveToNext()) {
			names.add(c.getString(1));
		}
		c.close();
		return names;
	}

	// the id of the position-th harbour of getHarborLike(text)
	public int getHarborIdLike(String text, int position) {
		Cursor c = like(text);
		// Returns -1 when position is negative or past the last match.
		int id = c.moveToPosition(position) ? c.getInt(0) : -1;
		c.close();
		return id;
	}

	/**
	 * Stops after max rows and closes the cursor here, so callers must not use it afterwards.
	 */
	private static ArrayList<HarborRec> list(Cursor c, int max) {
		ArrayList<HarborRec> harbors = new ArrayList<HarborRec>();
		while (harbors.size() < max && c.moveToNext()) {
			HarborRec h = new HarborRec();
			h.id = c.getInt(0);
			h.name = c.getString(1);
			h.latitude = c.getDouble(3);
			h.longitude = c.getDouble(4);
			harbors.add(h);
		}
		c.close();
		return harbors;
	}

	// the max harbours nearest to a point, nearest first (id, name and position only)
	public ArrayList<HarborRec> getNearestHarbors(double latitude, double longitude, int max) {
		// Longitude differences are weighted by the squared cosine of the latitude, because a
		// degree of longitude shrinks toward the poles. At 60° k is 0.25, so 1° of longitude
		// counts like 0.5° of latitude. The sum only ranks harbours: it is not a distance and does
		// not wrap across 180°.
		double k = Math.pow(Math.cos(Math.toRadians(latitude)), 2);
		return list(query("SELECT " + ALL_COLUMNS + " FROM all_harbor ORDER BY (latitude - ?) * (latitude - ?) + (longitude - ?) * (longitude - ?) * ?",
				latitude, latitude, longitude, longitude, k), max);
	}

	// the harbours inside a box (id, name and position only)
	public ArrayList<HarborRec> getHarborsInBox(double south, double west, double north, double east) {
		// BETWEEN includes its bounds; when west is greater than east, as for a box across 180°,
		// no longitude lies between them and the list is empty.
		return list(query("SELECT " + ALL_COLUMNS + " FROM all_harbor WHERE latitude BETWEEN ? AND ? AND longitude BETWEEN ? AND ? ORDER BY id",
				south, north, west, east), Integer.MAX_VALUE);
	}

	/**
	 * Reads by column name, because SELECT * on the two tables returns different column sets;
	 * name_search is left unread.
	 */
	private static void read(Cursor c, HarborRec h) {
		h.id = c.getInt(c.getColumnIndex("id"));
		h.name = c.getString(c.getColumnIndex("name"));
		h.latitude = c.getDouble(c.getColumnIndex("latitude"));
		h.longitude = c.getDouble(c.getColumnIndex("longitude"));
		h.pvH = c.getDouble(c.getColumnIndex("pv_h"));
		h.pmH = c.getDouble(c.getColumnIndex("pm_h"));
		h.bmH = c.getDouble(c.getColumnIndex("bm_h"));
		h.bvH = c.getDouble(c.getColumnIndex("bv_h"));
		h.pvT = c.getDouble(c.getColumnIndex("pv_t"));
		h.pmT = c.getDouble(c.getColumnIndex("pm_t"));
		h.bmT = c.getDouble(c.getColumnIndex("bm_t"));
		h.bvT = c.getDouble(c.getColumnIndex("bv_t"));
	}

	// a principal harbour with its constants, or null
	public HarborRec getHarbor(int id) {
		// A secondary harbour's id finds no row here and gives null.
		Cursor c = query("SELECT * FROM harbor WHERE id = ?", id);
		HarborRec h = null;
		if (c.moveToFirst()) {
			h = new HarborRec();
			read(c, h);
			h.z0 = c.getInt(c.getColumnIndex("z0"));
			h.tz = c.getInt(c.getColumnIndex("tz"));
			for (int i = 0; i < Tide.NAMES.length; i++) {
				h.a[i] = c.getInt(c.getColumnIndex(Tide.NAMES[i] + "_a"));
				h.p[i] = c.getInt(c.getColumnIndex(Tide.NAMES[i] + "_p"));
			}
		}
		c.close();
		return h;
	}

	// a secondary harbour, or null
	public Sub_HarborRec getSub_Harbor(int id) {
		// Returns null for a principal harbour's id, and Tide uses that to tell the two kinds
		// apart.
		Cursor c = query("SELECT * FROM sub_harbor WHERE id = ?", id);
		Sub_HarborRec h = null;
		if (c.moveToFirst()) {
			h = new Sub_HarborRec();
			read(c, h);
			h.idPrincipal = c.getInt(c.getColumnIndex("id_principal"));
		}
		c.close();
		return h;
	}
}
