/*
 * Checks DB's index of GRIB records: every record of test.grb is inserted in one transaction, then
 * a second DB, built with false, reads them back. The checks cover the two forecast times six
 * hours apart, the sorted parameter names, the neighbouring record of a type around a time (0
 * meaning none) and the APCP duration. DateSpinner is then filled from the same DB, and a new DB
 * on the application ends up with no times.
 */
package com.jalvono.paid;

import static org.junit.Assert.*;

import java.util.Arrays;

import net.sourceforge.jgrib.GribFile;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.database.Cursor;
import android.widget.Spinner;

@RunWith(RobolectricTestRunner.class)
public class DBTest {

	@Test
	public void indexesGribRecords() throws Exception {
		// t6 is t0 plus six hours in milliseconds.
		long t0 = 1704067200000L, t6 = t0 + 6 * 3600000L;
		GribFile f = new GribFile(getClass().getResource("/grib/test.grb").getPath());
		DB db = new DB(RuntimeEnvironment.getApplication());
		db.beginTransaction();
		for (int i = 1; i <= f.getRecordCount(); i++)
			db.insert(i, f.getRecord(i), "test.grb", "");
		db.commitTransaction();

		DB other = new DB(false);
		assertEquals(Arrays.asList(new DateTime(t0), new DateTime(t6)), other.getDateTimes());
		assertEquals(Arrays.asList("apcp", "htsgw", "prmsl", "ugrd", "vgrd"), other.getParameters());
		Cursor c = other.getNextForecastTime(String.valueOf(t0));
		assertTrue(c.moveToFirst());
		assertEquals(t6, c.getLong(c.getColumnIndex("nextfdatetimer")));
		c.close();
		// At t0 plus one second the previous ugrd record is 1 and the next is 4. At exactly t6
		// both directions give 4, so a matching time counts both ways.
		assertEquals(1, other.getPrevRecordForType(t0 + 1000, "ugrd"));
		assertEquals(4, other.getNextRecordForType(t0 + 1000, "ugrd"));
		assertEquals(4, other.getPrevRecordForType(t6, "ugrd"));
		assertEquals(4, other.getNextRecordForType(t6, "ugrd"));
		assertEquals(0, other.getNextRecordForType(t6 + 1, "prmsl"));
		assertEquals(0, other.getPrevRecordForType(t6, "tmp"));
		assertEquals(6.0, other.getAPCPDuration(7), 0);
		assertEquals(t6, other.getRecDateTimeMilli(7));

		// a time between the two forecast times goes between them; item text gives the time back
		Spinner spinner = new Spinner(RuntimeEnvironment.getApplication());
		// t0 plus one hour falls between the two times, so it is inserted as an extra item at
		// position 1, which makes three items. A time after t6 also lands at position 1.
		assertEquals(1, DateSpinner.populateDatesSpinner(spinner, db, t0 + 3600000L));
		assertEquals(3, spinner.getCount());
		assertEquals(t0 + 3600000L, DateSpinner.convertDateInStringToLong(spinner.getItemAtPosition(1).toString()));
		assertEquals(1, DateSpinner.populateDatesSpinner(spinner, db, t6 + 1));

		assertTrue(new DB(RuntimeEnvironment.getApplication()).getDateTimes().isEmpty());
	}
}
