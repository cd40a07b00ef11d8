/*
 * Robolectric tests of the map screen and the screens around it: splash buttons, licence refusal,
 * changelog and rate prompts, GRIB files opened through the real FileList, time controls, centre
 * readings, tides, zoom and menu. The helpers keep the order every file test needs: copy the
 * sample into the download folder FileList reads, open the pick from the menu, click the matching
 * list row, hand its result back to the map, then join the loader thread and idle so the spinner
 * and overlays are current. The two-argument openThroughFileList reuses an open map, so one test
 * can load several files in turn.
 */
package com.jalvono.paid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.ArrayList;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.Overlay;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.SeekBar;

import com.jalvono.stubs.LocalHttpServer;
import com.jalvono.tide.TidesOverlay;

import unnamed.SeekBarDateListener;

@RunWith(RobolectricTestRunner.class)
public class GribViewTest {

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	// FileList keeps the storage path of its first use, while Robolectric gives each test a new one
	static File fileListRoot() throws Exception {
		// Reads FileList's private static storageRoot by reflection, so samples are copied to
		// where FileList actually lists them.
		Field root = FileList.class.getDeclaredField("storageRoot");
		root.setAccessible(true);
		return new File((String) root.get(null));
	}

	// copies a test GRIB file to the download folder
	static File sample(String name) throws Exception {
		// Files go into download/ under that root and overwrite an earlier copy of the same name.
		File file = new File(fileListRoot(), "download/" + name);
		file.getParentFile().mkdirs();
		try (InputStream in = GribViewTest.class.getResourceAsStream("/grib/" + name)) {
			Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		return file;
	}

	// opens the map, picks the file in FileList from the menu and waits for it to load
	static GribView openThroughFileList(String name) throws Exception {
		GribView view = Robolectric.setupActivity(GribView.class);
		idle();
		return openThroughFileList(view, name);
	}

	static GribView openThroughFileList(GribView view, String name) throws Exception {
		sample(name);
		shadowOf(view).clickMenuItem(R.id.menu_open_file);
		Intent pick = shadowOf(view).getNextStartedActivityForResult().intent;
		// FileList is built from the very intent the map started, so it gets whatever extras the
		// map passed.
		FileList list = Robolectric.buildActivity(FileList.class, pick).setup().get();
		int item = 0;
		// Each row holds the file name followed by a newline and more text, so matching name plus
		// newline picks the row whose name ends there.
		while (!list.getListView().getItemAtPosition(item).toString().contains(name + "\n")) {
			item++;
		}
		shadowOf(list.getListView()).performItemClick(item);
		// The row click sets FileList's result, which is delivered to the map as if FileList had
		// returned it.
		shadowOf(view).receiveResult(pick, Activity.RESULT_OK, shadowOf(list).getResultIntent());
		GribView.getGribLoader(view).join();
		idle();
		return view;
	}

	@Test
	public void splashStartOpensTheMap() {
		SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
		splash.findViewById(R.id.splash_start).performClick();
		// 4.5 seconds of simulated time covers the splash's delayed start of the map.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4500));
		assertEquals(GribView.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void splashButtonsOpenTheTermsTheAboutPageAndTheStore() {
		SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
		splash.findViewById(R.id.splash_terms_of_use).performClick();
		assertEquals(ShowTermsOfUseActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		splash.findViewById(R.id.splash_more_info).performClick();
		assertEquals(ShowAboutActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		splash.findViewById(R.id.splash_buy_app).performClick();
		// The buy button opens the store page of com.jalvono.paid through a market URI.
		assertEquals("market://details?id=com.jalvono.paid", shadowOf(splash).getNextStartedActivity().getDataString());

		// With activity checking on, an intent that no installed activity resolves fails to start,
		// and the rate button reports this with no_store_app.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		splash.findViewById(R.id.splash_rate_app).performClick();
		assertEquals(splash.getString(R.string.no_store_app), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theLicenceIsRefusedOnStart() {
		GribView view = Robolectric.setupActivity(GribView.class);
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The test environment has no licence, so the map shows license_not_licensed and stores -1
		// as license_status; confirming the dialog finishes the map.
		assertEquals(view.getString(R.string.license_not_licensed), shadowOf(dialog).getMessage().toString());
		assertEquals(-1, PreferenceManager.getDefaultSharedPreferences(view).getInt("license_status", 0));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(view.isFinishing());
	}

	@Test
	public void aGribOpenedThroughFileListIsDrawnAndTheControlsMoveTheTime() throws Exception {
		GribView view = openThroughFileList("test.grb");
		assertEquals(2, view.dateSpinner.getCount());
		// the file's times are past: the last one is shown, with its wind and pressure layers
		assertEquals(1, view.dateSpinner.getSelectedItemPosition());
		assertTrue(view.dateSpinner.isEnabled());
		assertTrue(view.mapView.getOverlays().stream().anyMatch(o -> o instanceof WindBarbOverlay));
		assertTrue(view.mapView.getOverlays().stream().anyMatch(o -> o instanceof PressureMapOverlay));
		// The tides marker overlay sits at index 0, so it is drawn first, beneath the weather
		// layers.
		assertSame(TidesOverlay.getItemOverlay(GribView.getTidesOverlay(view)), view.mapView.getOverlays().get(0));

		view.findViewById(R.id.goPrevForecastButton).performClick();
		idle();
		assertEquals(0, view.dateSpinner.getSelectedItemPosition());
		// a layer switched off in the settings is not drawn at the next time
		SetSettingsActivity settings = Robolectric.setupActivity(SetSettingsActivity.class);
		((android.preference.CheckBoxPreference) settings.findPreference("display_wind")).setChecked(false);
		view.findViewById(R.id.goNextForecastButton).performClick();
		idle();
		assertEquals(1, view.dateSpinner.getSelectedItemPosition());
		assertFalse(view.mapView.getOverlays().stream().anyMatch(o -> o instanceof WindBarbOverlay));

		SeekBar seekBar = (SeekBar) view.findViewById(R.id.seekBar);
		// The listener is driven directly: progress 0 followed by the end of the drag selects the
		// first time.
		SeekBarDateListener seek = new SeekBarDateListener(view);
		seek.onProgressChanged(seekBar, 0, true);
		seek.onStopTrackingTouch(seekBar);
		assertEquals(0, view.dateSpinner.getSelectedItemPosition());
		// Jump to now goes back to the last time, because both times lie before now.
		view.findViewById(R.id.jumpToNowButton).performClick();
		assertEquals(1, view.dateSpinner.getSelectedItemPosition());

		// Play sets the play preference and starts a refresh timer; a second press clears the
		// preference.
		view.findViewById(R.id.playToggle).performClick();
		assertTrue(GribView.getPrefs(view).getBoolean("play", false));
		assertNotNull(GribView.getRefreshTimer());
		view.findViewById(R.id.playToggle).performClick();
		assertFalse(GribView.getPrefs(view).getBoolean("play", true));
	}

	@Test
	public void theClockTickFollowsNowOnlyAfterTheFreezeMinutes() throws Exception {
		GribView view = openThroughFileList("test.grb");
		view.dateSpinner.setSelection(0);
		// With a 15-minute freeze, a tick five minutes after the last user action keeps the chosen
		// time. After twenty minutes the tick moves the map to the current time's entry, which is
		// the last one.
		GribView.getPrefsEditor(view).putString("user_action_freeze_minutes", "15")
				.putLong("user_action_timestamp", System.currentTimeMillis() - 5 * 60000L).commit();
		view.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		idle();
		assertEquals(0, view.dateSpinner.getSelectedItemPosition());

		GribView.getPrefsEditor(view).putLong("user_action_timestamp", System.currentTimeMillis() - 20 * 60000L).commit();
		view.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		idle();
		assertEquals(1, view.dateSpinner.getSelectedItemPosition());
	}

	@Test
	public void bothTimeButtonsStayShownInsideAndOutsideTheGrid() throws Exception {
		GribView view = openThroughFileList("test.grb");
		// The values overlay is drawn by hand at a centre inside the sample grid and at one
		// outside it; after each draw both time buttons must still be visible.
		Overlay values = view.mapView.getOverlays().stream().filter(o -> o instanceof DisplayMapCenterValues).findFirst().get();
		for (GeoPoint centre : new GeoPoint[] {new GeoPoint(49.0, -3.5), new GeoPoint(45.0, 10.0)}) {
			view.mapView.getController().setCenter(centre);
			values.draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)), view.mapView, false);
			assertEquals(View.VISIBLE, view.findViewById(R.id.goPrevForecastButton).getVisibility());
			assertEquals(View.VISIBLE, view.findViewById(R.id.goNextForecastButton).getVisibility());
		}
	}

	@Test
	public void currentFilesWithoutWindAreShownWithoutFillingTheirMissingColumns() throws Exception {
		// make_currents.sh: currents and wave directions from centre 255, table 3, under a short name
		GribView view = openThroughFileList("curdir.grb");
		assertEquals(2, view.dateSpinner.getCount());
		// Opening the file centres the map on its area, here within half a degree of longitude
		// -2.5.
		assertEquals(-2.5, view.mapView.getMapCenter().getLongitude(), 0.5);
		// columns 2 and 3 (lon -3 and -2) of a BSH current file are missing
		openThroughFileList(view, "bsh_current_t.grb");
		Overlay values = view.mapView.getOverlays().stream().filter(o -> o instanceof DisplayMapCenterValues).findFirst().get();
		view.mapView.getController().setCenter(new GeoPoint(49.5, -4.5));
		// MapOverlaysTest.text returns what the values overlay draws. At longitude -4.5 a current
		// is read; at -2.5, between the missing columns, none is.
		assertTrue(MapOverlaysTest.text(values, view.mapView).contains(view.getString(R.string.current)));
		view.mapView.getController().setCenter(new GeoPoint(49.5, -2.5));
		assertFalse(MapOverlaysTest.text(values, view.mapView).contains(view.getString(R.string.current)));
	}

	@Test
	public void waveDirectionsEitherSideOfNorthBlendInTime() throws Exception {
		// make_currents.sh: directions 340 at 00:00 and 10 at 06:00
		GribView view = openThroughFileList("wvdir.grb");
		Grib grib = GribView.getGrib(view);
		// The overlay for 03:00, halfway between the two records, blends 340 and 10 across north:
		// (340 + 370) / 2 = 355, not the plain average 175.
		grib.createAnyTimeOverlay(new DateTime(2024, 1, 1, 3, 0, DateTimeZone.UTC), view.mapView, view, false, grib.getGribFile().getRecordCount());
		Overlay values = view.mapView.getOverlays().stream().filter(o -> o instanceof DisplayMapCenterValues).findFirst().get();
		view.mapView.getController().setCenter(new GeoPoint(49.5, -2.5));
		// The readout shows the height, then the blended direction 355°.
		assertTrue(MapOverlaysTest.text(values, view.mapView).contains("2.0m/ 355°/ "));
	}

	@Test
	public void anUnsupportedFileShowsItsMessageAndTheMapWorksOn() throws Exception {
		GribView view = openThroughFileList("test2.grb");
		// For an unsupported file the message starts with grib_not_supported_d and may carry more
		// text, and the time controls stay disabled.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(view.getString(R.string.grib_not_supported_d)));
		assertFalse(view.dateSpinner.isEnabled());
		// a file cut short is reported too
		openThroughFileList(view, "cut.grb");
		assertEquals(view.getString(R.string.grib_not_supported_d), ShadowToast.getTextOfLatestToast());
		// A time tick after a failed file leaves the map working, and a good file then loads
		// normally.
		view.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		idle();
		openThroughFileList(view, "test.grb");
		assertEquals(2, view.dateSpinner.getCount());
	}

	@Test
	public void helpFileIsDownloadedFromTheHelpServer() throws Exception {
		// A temporary server holds help/jalvono_help.pdf, and help_server_url points at its help
		// folder.
		File served = Files.createTempDirectory("help").toFile();
		new File(served, "help").mkdirs();
		Files.write(new File(served, "help/jalvono_help.pdf").toPath(), "help".getBytes());
		LocalHttpServer server = new LocalHttpServer(served);
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("help_server_url", server.start() + "/help/").commit();
		// The download folder is created first because the saved help file is expected there.
		new File(Environment.getExternalStorageDirectory(), "download").mkdirs();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		try {
			ShowHelpActivity help = Robolectric.setupActivity(ShowHelpActivity.class);
			help.findViewById(R.id.downloadhelp).performClick();
			idle();
			assertEquals(help.getString(R.string.help_downloaded) + "\n" + help.getString(R.string.help_file_txt), ShadowToast.getTextOfLatestToast());
			assertTrue(new File(Environment.getExternalStorageDirectory(), "download/" + help.getString(R.string.help_file_txt)).exists());
			// a server that cannot be reached: the bar goes and the failure is shown
			PreferenceManager.getDefaultSharedPreferences(help).edit().putString("help_server_url", "http://127.0.0.1:1/help/").commit();
			help.findViewById(R.id.downloadhelp).performClick();
			idle();
			assertEquals(help.getString(R.string.help_download_failed), ShadowToast.getTextOfLatestToast());
			// After a failed download the progress bar is hidden.
			assertEquals(View.GONE, help.progressBar.getVisibility());
		} finally {
			server.stop();
		}
	}

	@Test
	public void theChangeLogShowsOnceThenTheRatePromptUntilDeclined() {
		// Each setupActivity is a new start that shares the same preferences; changelog_new is
		// what the first start shows.
		String log = RuntimeEnvironment.getApplication().getString(R.string.changelog_new);
		Robolectric.setupActivity(GribView.class);
		AlertDialog changeLog = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
		assertEquals(log, shadowOf(changeLog).getMessage().toString());
		changeLog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();

		// Clearing the shown dialogs makes index 0 the next start's first dialog.
		ShadowDialog.reset();
		Robolectric.setupActivity(GribView.class);
		Dialog rate = ShadowDialog.getShownDialogs().get(0);
		ArrayList<View> never = new ArrayList<View>();
		// The rate dialog's never button is found by its text.
		rate.getWindow().getDecorView().findViewsWithText(never, RuntimeEnvironment.getApplication().getString(R.string.rate_never), View.FIND_VIEWS_WITH_TEXT);
		never.get(0).performClick();
		assertFalse(rate.isShowing());

		// the third start shows only the licence dialog
		ShadowDialog.reset();
		Robolectric.setupActivity(GribView.class);
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void theTidesMenuShowsTheHarboursInViewAcrossTimeChanges() throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		GribView view = openThroughFileList("test.grb");
		// With the data connection off, map tiles are not fetched, so the test stays off the
		// network.
		view.mapView.setUseDataConnection(false);
		view.mapView.getController().setZoom(9);
		// Zoom 9 around 42.15N 70.62W puts tide harbours in view.
		view.mapView.getController().setCenter(new GeoPoint(42.15, -70.62));
		shadowOf(view).clickMenuItem(R.id.menu_tides);
		idle();
		ItemizedIconOverlay<?> markers = TidesOverlay.getItemOverlay(GribView.getTidesOverlay(view));
		assertTrue(markers.size() > 0);
		view.findViewById(R.id.goPrevForecastButton).performClick();
		idle();
		// After a time change the same marker overlay stays at index 0 and still holds markers.
		assertSame(markers, view.mapView.getOverlays().get(0));
		assertTrue(markers.size() > 0);

		// A second press of the tides menu empties that same overlay.
		shadowOf(view).clickMenuItem(R.id.menu_tides);
		idle();
		assertEquals(0, markers.size());
	}

	@Test
	public void theZoomButtonsZoomTheMap() {
		GribView view = Robolectric.setupActivity(GribView.class);
		int zoom = view.mapView.getZoomLevel();
		ArrayList<View> plus = new ArrayList<View>();
		// The zoom-in control is found by its '+' text.
		view.getWindow().getDecorView().findViewsWithText(plus, "+", View.FIND_VIEWS_WITH_TEXT);
		plus.get(0).performClick();
		assertEquals(zoom + 1, view.mapView.getZoomLevel());
	}

	@Test
	public void theMenuOpensEachScreen() {
		GribView view = Robolectric.setupActivity(GribView.class);
		// items and screens are parallel arrays: each menu item must start the screen at the same
		// index.
		int[] items = {R.id.menu_grib_parameters, R.id.menu_settings, R.id.menu_show_settings, R.id.menu_show_display, R.id.menu_help,
				R.id.menu_about, R.id.menu_search_harbor};
		Class<?>[] screens = {SetGribParametersActivity.class, SetSettingsActivity.class, ShowSettingsActivity.class, ShowDisplayActivity.class,
				ShowHelpActivity.class, ShowAboutActivity.class, SearchHarborActivity.class};
		for (int i = 0; i < items.length; i++) {
			shadowOf(view).clickMenuItem(items[i]);
			assertEquals(screens[i].getName(), shadowOf(view).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
