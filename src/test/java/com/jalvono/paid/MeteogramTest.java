/*
 * Drives the meteogram screen end to end: a sample GRIB is opened through the map's file list, the
 * map is centred on a point, the meteogram button is pressed, and MeteogramActivity is built from
 * the intent the map started. The day and value tables are then read back as strings with the
 * cells helper. AsyncTasks go to a paused executor, so idle must run after every step that starts
 * work, or the tables and preferences are read before they are filled.
 */
package com.jalvono.paid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import com.jalvono.meteogram.GribDataPoint;
import com.jalvono.meteogram.MeteogramActivity;
import com.jalvono.meteogram.SetMeteogramParametersActivity;
import com.jalvono.tide.TidePoint;

@RunWith(RobolectricTestRunner.class)
public class MeteogramTest {
	/**
	 * Holds every submitted task until runAll is called.
	 */
	private final PausedExecutorService background = new PausedExecutorService();

	// runs the posted work and the AsyncTasks until none is left
	private void idle() {
		// Running the main looper can start AsyncTasks, and finished tasks post results back to
		// it, so both are run in turn until runAll finds no task left.
		do {
			shadowOf(Looper.getMainLooper()).idle();
		} while (background.runAll() > 0);
	}

	@Before
	public void runAsyncTasksHere() {
		// Done before each test so that every AsyncTask the screens start waits for idle.
		ShadowPausedAsyncTask.overrideExecutor(background);
	}

	private GribView map(double latitude, double longitude) throws Exception {
		return map("boston.grb", latitude, longitude);
	}

	// a file of src/test/resources/grib/make_boston.sh opened on the map, then the map centred on the point
	private GribView map(String name, double latitude, double longitude) throws Exception {
		// The file is loaded in the background, so idle runs before the map is zoomed and centred
		// on it.
		GribView view = GribViewTest.openThroughFileList(name);
		idle();
		view.mapView.getController().setZoom(18);
		view.mapView.getController().setCenter(new GeoPoint(latitude, longitude));
		return view;
	}

	// presses the map's meteogram button and starts the screen it asks for
	private ActivityController<MeteogramActivity> meteogram(GribView view) {
		// The preparing dialog is shown before the activity starts; the shadow hands back the
		// recorded intent, and setup runs the activity through create, start and resume before
		// idle lets its loading finish.
		view.findViewById(R.id.meteogramButton).performClick();
		assertTrue(view.preparingDialog.isShowing());
		Intent intent = shadowOf(view).getNextStartedActivity();
		ActivityController<MeteogramActivity> meteogram = Robolectric.buildActivity(MeteogramActivity.class, intent).setup();
		idle();
		return meteogram;
	}

	// a table's rows: the cells' texts, an icon by its description in brackets, each followed by "|"
	private static String[] cells(MeteogramActivity meteogram, int id) {
		// A row that is not a ViewGroup counts as its single cell; every cell must be an ImageView
		// or a TextView, or the cast fails.
		ViewGroup table = (ViewGroup) meteogram.findViewById(id);
		String[] rows = new String[table.getChildCount()];
		for (int r = 0; r < rows.length; r++) {
			View row = table.getChildAt(r);
			int count = row instanceof ViewGroup ? ((ViewGroup) row).getChildCount() : 1;
			rows[r] = "";
			for (int c = 0; c < count; c++) {
				View cell = row instanceof ViewGroup ? ((ViewGroup) row).getChildAt(c) : row;
				rows[r] += (cell instanceof ImageView ? "[" + cell.getContentDescription() + "]" : ((TextView) cell).getText()) + "|";
			}
		}
		return rows;
	}

	private static String text(MeteogramActivity meteogram, int id) {
		TextView view = (TextView) meteogram.findViewById(id);
		// Null for a hidden view, so assertNull tells a hidden field from an empty one.
		return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
	}

	@Test
	public void theButtonShowsTheRecordsAtTheMapCentre() throws Exception {
		// at 42.5 N 70.5 W: ugrd -5.95, vgrd -7.95 m/s (19 kts from NE), 1018.4 hPa, 16.5 and 18.5 degrees C
		MeteogramActivity meteogram = meteogram(map(42.5, -70.5)).get();
		assertArrayEquals(new String[] { "Mon 01\nJan|", "00:00|", "06:00|" }, cells(meteogram, R.id.day_table));
		assertArrayEquals(new String[] { "Wind||Pressure|Air temp.|", "[NE]| 19 kts\nNE|1018\nhPa| 16\n°C|",
				"[NE]| 19 kts\nNE|1018\nhPa| 18\n°C|" }, cells(meteogram, R.id.value_table));
		// 42.5 is 42 degrees and 0.5 × 60 = 30 minutes, shown with three decimals.
		assertEquals("42°30.000' N / 70°30.000' W", text(meteogram, R.id.coordinates));
		assertEquals("boston.grb", text(meteogram, R.id.file_name));
		assertNull(text(meteogram, R.id.harbor_name));
		// The default true means this passes only if the screen wrote false once it was filled.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(meteogram).getBoolean("preparing_meteogram", true));
	}

	@Test
	public void aPointOutsideTheFileClosesWithItsMessage() throws Exception {
		MeteogramActivity meteogram = meteogram(map(30.0, -70.5)).get();
		assertEquals(meteogram.getString(R.string.point_outside_grib), ShadowToast.getTextOfLatestToast());
		assertTrue(meteogram.isFinishing());
		// The screen closes with a toast and builds no value rows.
		assertEquals(0, ((ViewGroup) meteogram.findViewById(R.id.value_table)).getChildCount());
	}

	@Test
	public void theSettingsChangeTheTable() throws Exception {
		DateTimeZone zone = DateTimeZone.getDefault();
		// The default zone is static, so it is restored in finally; at five hours behind UTC the
		// two records show as 19:00 on the day before and 01:00.
		DateTimeZone.setDefault(DateTimeZone.forID("America/New_York"));
		try {
			ActivityController<MeteogramActivity> controller = meteogram(map(42.5, -70.5));
			MeteogramActivity meteogram = controller.get();
			assertArrayEquals(new String[] { "Sun 31\nDec|", "19:00|", "Mon 01\nJan|", "01:00|" }, cells(meteogram, R.id.day_table));

			shadowOf(meteogram).clickMenuItem(R.id.menu_parameters);
			Intent intent = shadowOf(meteogram).getNextStartedActivity();
			SetMeteogramParametersActivity settings = Robolectric.buildActivity(SetMeteogramParametersActivity.class, intent).setup().get();
			idle();
			for (int item : new int[] { 1, 3, 4 }) { // hourly rows on, UTC on, units off
				shadowOf(settings.getListView()).performItemClick(item);
			}
			shadowOf(settings.getListView()).performItemClick(0); // the text size list: 22
			AlertDialog sizes = (AlertDialog) ShadowDialog.getLatestDialog();
			shadowOf(sizes.getListView()).performItemClick(4);
			sizes.dismiss(); // the list posts this to its window, which Robolectric never attaches
			idle();
			assertEquals(22, PreferenceManager.getDefaultSharedPreferences(settings).getInt("raw_font_size", 0));

			// Pausing and resuming makes the screen rebuild its table with the changed settings.
			controller.pause().resume();
			idle();
			// With UTC on, hourly rows run from 00:00 to 06:00; value row 4 is 03:00, between the
			// two records, and with units off its pressure cell has no unit line.
			assertArrayEquals(new String[] { "Mon 01\nJan|", "00:00|", "01:00|", "02:00|", "03:00|", "04:00|", "05:00|", "06:00|" },
					cells(meteogram, R.id.day_table));
			// an added hour takes the values between the records
			assertEquals("[NE]| 19 kts\nNE|1018| 17\n°C|", cells(meteogram, R.id.value_table)[4]);
			TextView cell = (TextView) ((ViewGroup) ((ViewGroup) meteogram.findViewById(R.id.value_table)).getChildAt(1)).getChildAt(2);
			// Text size is in pixels, so 22 is scaled by scaledDensity.
			assertEquals(22 * meteogram.getResources().getDisplayMetrics().scaledDensity, cell.getTextSize(), 0.01);
		} finally {
			DateTimeZone.setDefault(zone);
		}
	}

	@Test
	public void theTideColumnShowsNearAHarbour() throws Exception {
		GribView view = map(42.25, -70.75);
		shadowOf(view).clickMenuItem(R.id.menu_tides); // the tide markers fill the harbour database
		idle();
		MeteogramActivity meteogram = meteogram(view).get();
		assertEquals("Harbour: Boston MA", text(meteogram, R.id.harbor_name));
		String[] rows = cells(meteogram, R.id.value_table);
		assertTrue(rows[0].matches("Wind\\|\\|Pressure\\|Air temp\\.\\|Tide\\|\\d+(\n\\d+)?\\|"));
		String[] times = { "2024-01-01T00:00Z", "2024-01-01T06:00Z" };
		for (int i = 0; i < times.length; i++) {
			TidePoint tide = new TidePoint(new DateTime(times[i]), 42.25, -70.75);
			// The expected tide cells come from TidePoint itself at each record's time and the
			// harbour's point, so this checks the column's layout and format rather than the tide
			// values.
			assertTrue(rows[i + 1].endsWith(String.format("|[%s]|%.1f m\n%.0f%%|", MeteogramActivity.getTideIcon(meteogram, tide), tide.getTideHeight(), tide.getHlPct())));
		}
	}

	@Test
	public void aPointOutsideTheGridHasNoValues() throws Exception {
		// Lat 30 is outside the grid read from the file, and both getters give 0 there.
		GribDataPoint point = new GribDataPoint(GribView.getGrib(map(42.5, -70.5)), new DateTime("2024-01-01T00:00Z"), 30.0, -70.5);
		assertEquals(0, point.getWpowc(), 0);
		assertEquals(0, point.getAirtmpc(), 0);
	}

	@Test
	public void wavesWithoutWindShowTheirDirectionsAlongTheShorterTurn() throws Exception {
		// waves.grb at 42.5 N 70.25 W: 1018.8 hPa, 1.3 m, directions 350 and 10 a quarter apart (00 h), 10 and 30 (06 h)
		GribView view = map("waves.grb", 42.5, -70.25);
		// Written before the button is pressed so the screen reads it when built.
		PreferenceManager.getDefaultSharedPreferences(view).edit().putBoolean("show_every_hour_first_day", true).commit();
		String[] rows = cells(meteogram(view).get(), R.id.value_table);
		assertEquals("Pressure|Wave|", rows[0]);
		// Pressure 1018.8 is shown as 1019; the direction 5 is 10 turned a quarter of the 20
		// degree gap toward 350, where a plain mean of the numbers would give 10 + 0.25 × 340 =
		// 95.
		assertEquals("1019\nhPa|1.3m\n5°|", rows[1]);
		assertEquals("1019\nhPa|1.3m\n15°|", rows[4]);
	}

	@Test
	public void aShortNamedCurrentFileShowsItsCurrent() throws Exception {
		// cur.grb at 42.5 N 70.5 W: u = v = 0.515 m/s; loaded as the map loads it, started as the map's button starts it
		String file = GribViewTest.sample("cur.grb").getPath();
		// The file is loaded first, then the activity is started with the same extras the map's
		// button passes: u = v = 0.515 m/s gives √2 × 0.515 ≈ 0.728 m/s, about 1.4 knots, pointing
		// at 45 degrees.
		new Grib(file, RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper())).loadGrib(null);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MeteogramActivity.class).putExtra("mGribFileName", file)
				.putExtra("mLatitude", 42.5).putExtra("mLongitude", -70.5);
		MeteogramActivity meteogram = Robolectric.buildActivity(MeteogramActivity.class, intent).setup().get();
		idle();
		assertEquals("1.4kts\n45°|", cells(meteogram, R.id.value_table)[1]);
	}

	// a geocoder that names every point Gloucester
	@Implements(Geocoder.class)
	public static class ShadowPlaceGeocoder {
		/**
		 * Applied only to the test that names it in its Config.
		 */
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			Address address = new Address(Locale.US);
			address.setLocality("Gloucester");
			return Arrays.asList(address);
		}
	}

	@Test
	@Config(shadows = ShadowPlaceGeocoder.class)
	public void thePlaceNameIsLookedUpAfterTheScreenIsUp() throws Exception {
		GribView view = map(42.5, -70.5);
		// Built without the meteogram helper, whose idle would run the lookup before the first
		// check.
		view.findViewById(R.id.meteogramButton).performClick();
		MeteogramActivity meteogram = Robolectric.buildActivity(MeteogramActivity.class, shadowOf(view).getNextStartedActivity()).setup().get();
		assertNull(text(meteogram, R.id.locality)); // the screen is up before the lookup has run
		idle();
		assertEquals("Gloucester", text(meteogram, R.id.locality));
	}
}
