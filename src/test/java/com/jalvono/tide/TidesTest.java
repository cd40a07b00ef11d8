/*
 * Robolectric tests of the tide code, run against a tide database built from the app's CSV assets:
 * the import itself, harmonic extremes for a single constituent and for a secondary harbour, the
 * map markers, and the tide, date and search screens. AsyncTask work goes to a paused executor, so
 * background work runs only inside idle(). Every test must drain that executor before it reads
 * results. Each test opens DB_Tides in openTideDatabase and closes it in closeTideDatabase.
 */
package com.jalvono.tide;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.MutableDateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import com.jalvono.paid.R;
import com.jalvono.paid.SearchHarborActivity;

@RunWith(RobolectricTestRunner.class)
public class TidesTest {
	/**
	 * This executor holds each AsyncTask until runAll is called, which makes the timing of
	 * background work depend on the test alone.
	 */
	private final PausedExecutorService background = new PausedExecutorService();
	private DB_Tides tides;

	// runs the posted work and the AsyncTasks until none is left
	private void idle() {
		// Idling the main looper can start new AsyncTasks, and a finished task posts its result
		// back to the main looper. The loop repeats until runAll finds no task left to run.
		do {
			shadowOf(Looper.getMainLooper()).idle();
		} while (background.runAll() > 0);
	}

	@Before
	public void openTideDatabase() {
		// This call must come before the database opens, so that the import's tasks land on the
		// paused executor.
		ShadowPausedAsyncTask.overrideExecutor(background);
		// opening the tide database for the first time imports the CSV assets
		tides = new DB_Tides(RuntimeEnvironment.getApplication());
		// The count is asked for only to open the database and start the import, and its value is
		// ignored; idle then lets the import finish before any test reads.
		tides.getHarborCount();
		idle();
	}

	@After
	public void closeTideDatabase() {
		tides.close();
	}

	@Test
	public void csvImport() {
		assertEquals(5, tides.getHarborCount());
		assertEquals(4, tides.getSub_HarborCount());
		// The import leaves this flag set, so it is not repeated on a later open.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getBoolean("harbor_populated", false));
		HarborRec boston = tides.getHarbor(tides.getHarborId("Boston MA"));
		assertEquals(140, boston.a[5]);
		assertEquals(109, boston.p[5]);
		assertEquals(3.20, boston.pvH, 1e-9);
		// San Francisco's row has no springs/neaps columns and keeps none of the row before it
		assertEquals(1.58, tides.getHarbor(4).pvH, 1e-9);
		assertEquals(0.0, tides.getHarbor(5).pvH, 1e-9);
		// Sub-harbour ids share the lookup with harbours: 103 is Plymouth's record, and
		// getHarborLatitude accepts it too.
		Sub_HarborRec plymouth = tides.getSub_Harbor(103);
		assertEquals(2, plymouth.idPrincipal);
		assertEquals(18.0, plymouth.bvT, 1e-9);
		assertEquals(41.96, tides.getHarborLatitude(103), 1e-9);
	}

	@Test
	public void oneConstituentAlone() {
		// M2 alone, 1 m about a mean level of 2 m. At J2000.0 (2000-01-01 12:00 UTC) its
		// argument V + u is 124.3 - 1.75 = 122.55 degrees and its node factor 1.0218, so with a
		// phase of 123 degrees the high water comes 56 s after noon at 2 + 1.0218 m.
		HarborRec m2 = new HarborRec();
		m2.setId(50);
		// Heights are in centimetres: Z0 200 is the 2 m mean level and amplitude 100 is 1 m; the
		// phase is in degrees.
		m2.setZ0(200);
		m2.setM2_a(100);
		m2.setM2_p(123);
		tides.insertHarborTransac(m2);
		DateTime day = new DateTime(2000, 1, 1, 0, 0, DateTimeZone.UTC);
		Tide tide = new Tide(tides, 50);
		// M2 turns every 12.42 h, so the two days hold seven extremes. They are lows near 05:48,
		// 18:13, 06:38 and 19:03, and highs near 12:01, 00:26 and 12:50. Index 1 is therefore the
		// first high.
		ArrayList<Tide.HLTide> extremes = tide.extremes(day, day.plusDays(2));
		assertEquals(7, extremes.size());
		Tide.HLTide high = extremes.get(1);
		assertEquals(1, high.type);
		assertEquals(new DateTime(2000, 1, 1, 12, 1, DateTimeZone.UTC).getMillis(), high.time.getMillis(), 60000);
		// The high is 2 + 1.0218 × 1 = 3.022 m, and the following low is 2 - 1.0218 = 0.978 m.
		assertEquals(3.022, high.height, 0.002);
		assertEquals(0.978, extremes.get(2).height, 0.002);
		assertEquals(12.42, (extremes.get(3).time.getMillis() - high.time.getMillis()) / 3600000.0, 0.01);
		// half way from low to high water it is rising, at 50 %
		Tide.HLTide rising = tide.state(new DateTime(high.time.getMillis() - 3 * 3600000L - 6 * 60000L - 20000L, DateTimeZone.UTC));
		assertEquals(2, rising.type);
		assertEquals(50, rising.pct, 1);
		assertEquals(2.0, rising.height, 0.02);
		// one high water that day, 1.022 m above the mean level, over a spring semi-range of 1 m
		assertEquals("[102]", tide.coefficients(day).toString());

		// a secondary harbour: high waters 30 min later and 0.5 m higher, low waters 1 h earlier
		Sub_HarborRec sub = new Sub_HarborRec();
		sub.setId(150);
		sub.setId_principal(50);
		sub.setPV_h(0.5);
		sub.setPM_h(0.5);
		sub.setPV_t(30);
		sub.setPM_t(30);
		sub.setBM_t(-60);
		sub.setBV_t(-60);
		tides.insertSub_HarborTransac(sub);
		Tide secondary = new Tide(tides, 150);
		// The window opens after the low shifted to about 04:48. The first extreme is therefore
		// the high at 12:01 + 30 min, then the 18:13 low moved one hour earlier.
		ArrayList<Tide.HLTide> subExtremes = secondary.extremes(day.plusHours(6), day.plusHours(20));
		assertEquals(high.time.getMillis() + 30 * 60000, subExtremes.get(0).time.getMillis());
		assertEquals(high.height + 0.5, subExtremes.get(0).height, 1e-9);
		assertEquals(extremes.get(2).time.getMillis() - 60 * 60000, subExtremes.get(1).time.getMillis());
		assertEquals(1, secondary.state(subExtremes.get(0).time.plusMinutes(10)).type);
	}

	@Test
	public void markersForTheHarboursInView() {
		// A bare activity hosts the map. It gets an exact 400 × 400 layout so the projection and
		// the visible area exist before the overlay asks for them.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		MapView mapView = new MapView(activity);
		// The map fetches no tiles, so the test needs no network.
		mapView.setUseDataConnection(false);
		mapView.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		mapView.layout(0, 0, 400, 400);
		mapView.getController().setZoom(9);
		// At zoom 9 about this centre, only the three Massachusetts harbours fall in view. The
		// other imported harbours are left out.
		mapView.getController().setCenter(new GeoPoint(42.15, -70.62));
		TidesOverlay overlay = new TidesOverlay(activity, mapView);

		// The markers are built in the background; idle() lets them be posted to the map before
		// they are read.
		overlay.updateTidesOverlay(new MutableDateTime(DateTimeZone.UTC), activity);
		idle();

		ItemizedIconOverlay<OverlayItem> markers = TidesOverlay.getItemOverlay(overlay);
		assertTrue(mapView.getOverlays().contains(markers));
		ArrayList<String> names = new ArrayList<String>();
		for (int i = 0; i < markers.size(); i++) {
			names.add(markers.getItem(i).getTitle());
		}
		// Markers come in the overlay's own order, and the tide list holds one entry per marker.
		assertEquals("[Boston MA, Provincetown MA, Plymouth MA]", names.toString());
		assertEquals(3, TidesOverlay.getTideList(overlay).size());

		// a tap on Boston's marker, as drawn, opens its tides
		mapView.draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)));
		Point p = mapView.getProjection().toPixels(markers.getItem(0).getPoint(), null);
		// The tap lands 8 px above the marker's point, where its icon is drawn.
		markers.onSingleTapConfirmed(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, p.x, p.y - 8, 0), mapView);
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(TideShowActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(42.3539, opened.getDoubleExtra("mLatitude", 0), 1e-6);
	}

	/**
	 * The finger moves 250 px to the left in 30 ms, fast and far enough for the tide screen to
	 * take it as a swipe to the next day.
	 */
	private static void swipeLeft(View view) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 250, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 150, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 50, 100, 0));
	}

	@Test
	public void tideScreenFromAMarker() {
		// the intent a tap on Boston's marker builds
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TideShowActivity.class);
		// The flag is needed because the activity is started from the application context, not
		// from an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("mLatitude", 42.3539);
		intent.putExtra("mLongitude", -71.0503);
		TideShowActivity activity = Robolectric.buildActivity(TideShowActivity.class, intent).setup().get();
		TextView date = (TextView) activity.findViewById(R.id.tide_date);
		TextView text = (TextView) activity.findViewById(R.id.tide_text);
		// The screen chooses the harbour from the coordinate extras alone.
		assertEquals("Boston MA", ((Spinner) activity.findViewById(R.id.tide_harbor)).getSelectedItem());
		MutableDateTime today = new MutableDateTime();
		assertEquals(today.toString("EEEE dd-MMMM-yyyy"), date.getText().toString());
		assertTrue(text.getText().toString().contains("High water"));

		swipeLeft(activity.findViewById(R.id.tide_scroll));
		today.addDays(1);
		assertEquals(today.toString("EEEE dd-MMMM-yyyy"), date.getText().toString());
		// A swipe in daily mode also shows a toast that ends with the new date.
		assertEquals(activity.getString(R.string.tide_Swipe_message) + today.toString("EEEE dd-MMMM-yyyy"), ShadowToast.getTextOfLatestToast());

		date.performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Month numbers start from 0 here, so 2 is March.
		picker.updateDate(2024, 2, 10);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// A changed date is recomputed in the background, so idle() must run before the texts are
		// read.
		idle();
		assertEquals("Sunday 10-March-2024", date.getText().toString());
		// the new moon and the perigee of 10 March 2024 make spring tides: coefficients above 100
		assertTrue(text.getText().toString(), text.getText().toString().matches("(?s).*Coefficient 1\\d\\d - 1\\d\\d\n.*"));

		// in average mode the date stays
		activity.findViewById(R.id.tide_average).performClick();
		assertTrue(text.getText().toString().startsWith("Springs: high water 3.2 m"));
		swipeLeft(activity.findViewById(R.id.tide_scroll));
		assertEquals("Sunday 10-March-2024", date.getText().toString());
		assertEquals(activity.getString(R.string.tide_In_average_mode), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void searchFindsAHarbourAndOpensItsTides() {
		SearchHarborActivity search = Robolectric.buildActivity(SearchHarborActivity.class).setup().get();
		((EditText) search.findViewById(R.id.harbor_search_field)).setText("PLY");
		ListView list = (ListView) search.findViewById(R.id.harbor_search_list);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Plymouth MA", list.getAdapter().getItem(0));
		// The click passes no view, only position 0; the activity starts the tide screen for that
		// row.
		list.performItemClick(null, 0, 0);

		Intent opened = shadowOf(search).getNextStartedActivity();
		TideShowActivity activity = Robolectric.buildActivity(TideShowActivity.class, opened).setup().get();
		assertEquals("Plymouth MA", ((Spinner) activity.findViewById(R.id.tide_harbor)).getSelectedItem());
		// After the search opens a harbour, the flag reads false.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("harbor_search_flag", true));
	}
}
