/*
 * Exercises the smaller screens and the file helpers: settings, display and request summaries,
 * terms, the about page, the GRIB file list, asset copying, old file deletion and import. The grib
 * helpers write zero-filled files of a given size and age under external storage, and the tests
 * then check preferences, view text and files on disk.
 */
package com.jalvono.paid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

@RunWith(RobolectricTestRunner.class)
public class ShellScreensTest {

	/**
	 * JUnit makes a new instance for each test, so each test gets this field afresh.
	 */
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	private static File grib(String dir, String name, int size, long age) throws Exception {
		return grib(Environment.getExternalStorageDirectory(), dir, name, size, age);
	}

	private static File grib(File root, String dir, String name, int size, long age) throws Exception {
		File d = new File(root, dir);
		d.mkdirs();
		File f = new File(d, name);
		FileOutputStream out = new FileOutputStream(f);
		out.write(new byte[size]);
		out.close();
		// The age is in milliseconds and is set back from now as the last-modified time.
		f.setLastModified(System.currentTimeMillis() - age);
		return f;
	}

	@Test
	public void settingsShowUnitsAndHideTheFreezeMinutesWithoutSetTimeToNow() {
		prefs.edit().putString("unit_windspeed", "m/s").commit();
		SetSettingsActivity activity = Robolectric.setupActivity(SetSettingsActivity.class);
		assertTrue(activity.findPreference("unit_windspeed").getTitle().toString().endsWith("m/s"));
		assertNotNull(activity.findPreference("user_action_freeze_minutes"));

		prefs.edit().putBoolean("set_time_to_now", false).commit();
		// The screen removes the freeze minutes while set_time_to_now is false and brings them
		// back when it is true again, storing 15 in place of the empty string.
		assertNull(activity.findPreference("user_action_freeze_minutes"));
		prefs.edit().putString("user_action_freeze_minutes", "").putBoolean("set_time_to_now", true).commit();
		assertEquals("15", prefs.getString("user_action_freeze_minutes", null));
		assertNotNull(activity.findPreference("user_action_freeze_minutes"));
	}

	@Test
	public void aWrongBetaKeyLeavesTheFreeVersion() {
		Robolectric.setupActivity(SetSettingsActivity.class);
		prefs.edit().putString("beta_authentication", "0123456789abcdef").commit();
		// The default true means this passes only if the wrong key made the screen write false;
		// the paid flag must stay 0.
		assertFalse(prefs.getBoolean("beta_tester", true));
		assertEquals("0", prefs.getString("jalvono_free_paid", "0"));
	}

	@Test
	public void resetAppDataAsksThenDeletesTheData() throws Exception {
		prefs.edit().putString("unit_tmp", "°F").commit();
		SetSettingsActivity activity = Robolectric.setupActivity(SetSettingsActivity.class);
		// Calls the listener directly, with a null preference.
		activity.findPreference("button_reset_app_data").getOnPreferenceClickListener().onPreferenceClick(null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.clear_data_confirm), shadowOf(dialog).getMessage().toString());

		SecurityManager before = System.getSecurityManager();
		// System.exit is turned into a SecurityException so the test JVM keeps running, while
		// every other permission is allowed, including putting back the previous manager in
		// finally.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission perm) {
			}
			public void checkExit(int status) {
				throw new SecurityException("exit");
			}
		});
		try {
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(android.os.Looper.getMainLooper()).idle();
			// Reached only if the reset never asked to exit.
			fail("the app exits after the reset");
		} catch (SecurityException e) {
		} finally {
			System.setSecurityManager(before);
		}
		File sharedPrefs = new File(activity.getApplicationInfo().dataDir, "shared_prefs");
		// The reset removed the app's shared preferences folder.
		assertFalse(sharedPrefs.exists());
	}

	@Test
	public void displaySummaryReadsTheMapSettings() {
		prefs.edit().putBoolean("display_wind", false).commit();
		ShowDisplayActivity activity = Robolectric.setupActivity(ShowDisplayActivity.class);
		String text = ((TextView) activity.findViewById(R.id.display_content)).getText().toString();
		// The summary lists each setting as "name : value".
		assertTrue(text, text.contains("wind : false") && text.contains("pressure : true") && text.contains("air temperature : false"));
		assertEquals(activity.getString(R.string.app_free_name), activity.getTitle());
	}

	@Test
	public void requestSummaryAndTermsShowTheirText() {
		prefs.edit().putString("model", "gfs_050").commit();
		String summary = ((TextView) Robolectric.setupActivity(ShowSettingsActivity.class).findViewById(R.id.display_content)).getText().toString();
		assertTrue(summary, summary.contains("model : gfs_050"));
		ShowTermsOfUseActivity terms = Robolectric.setupActivity(ShowTermsOfUseActivity.class);
		assertEquals(terms.getString(R.string.terms_of_use_text), ((TextView) terms.findViewById(R.id.terms_content)).getText().toString());
	}

	@Test
	public void assetFoldersAreCopiedToTheStorage() {
		FileUtil.copyDirectoryFromAssets("tides_data", true, false, false);
		assertTrue(new File(Environment.getExternalStorageDirectory(), "jalvono/tides_data/harbor.csv").length() > 0);
		// in the background, a file that cannot be written is passed over and the next one copied
		File dir = new File(Environment.getExternalStorageDirectory(), "tides_data");
		new File(dir, "harbor.csv").mkdirs();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// The first call filled jalvono/tides_data; with these flags the copy goes to tides_data
		// and runs as an AsyncTask, which the executor override runs inline, so the folder
		// standing where harbor.csv goes makes that file fail while sub_harbor.csv is still
		// copied.
		FileUtil.copyDirectoryFromAssets("tides_data", false, true, true);
		assertTrue(new File(dir, "sub_harbor.csv").length() > 0);
	}

	@Test
	public void anAssetThatCannotBeCopiedIsPassedOver() {
		File folder = new File(Environment.getExternalStorageDirectory(), "jalvono/tides_data");
		// a folder stands where harbor.csv goes
		new File(folder, "harbor.csv").mkdirs();
		// The same folder blocks harbor.csv here, and the copy still goes on to the next file.
		FileUtil.copyDirectoryFromAssets("tides_data", true, false, true);
		assertTrue(new File(folder, "sub_harbor.csv").length() > 0);
	}

	@Test
	public void aboutLoadsThePageOfTheVersion() {
		ShowAboutActivity activity = Robolectric.setupActivity(ShowAboutActivity.class);
		WebView web = (WebView) activity.findViewById(R.id.webview);
		assertEquals(activity.getString(R.string.about_url_free), shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void fileListShowsGribFilesBySizeAndReturnsThePath() throws Exception {
		File root = GribViewTest.fileListRoot();
		grib(root, "GRIB", "small.grb", 2048, 0);
		File big = grib(root, "GRIB", "big.grb.bz2", 4096, 0);
		grib(root, "GRIB", "tiny.grb", 10, 0);
		grib(root, "GRIB", "notes.txt", 4096, 0);
		FileList activity = Robolectric.setupActivity(FileList.class);
		ListView list = activity.getListView();
		String labels = "";
		int bigItem = -1;
		for (int i = 0; i < list.getCount(); i++) {
			labels += list.getItemAtPosition(i) + "|";
			bigItem = labels.contains("big.grb.bz2") && bigItem < 0 ? i : bigItem;
		}
		// The larger file is listed first, 2048 bytes are shown as 2 kb, and the 10 byte file and
		// the text file are left out.
		assertTrue(labels, labels.indexOf("big.grb.bz2") < labels.indexOf("small.grb") && labels.contains("2 kb"));
		assertFalse(labels, labels.contains("tiny.grb") || labels.contains("notes.txt"));

		shadowOf(list).performItemClick(bigItem);
		Intent result = shadowOf(activity).getResultIntent();
		// The clicked file comes back as its absolute path in the result intent.
		assertEquals(big.getAbsolutePath(), result.getStringExtra("FileName"));
	}

	@Test
	public void oldGribFilesAreDeleted() throws Exception {
		File old = grib("download", "old.grb", 100, 100L * 24 * 3600 * 1000);
		File recent = grib("download", "new.grb", 100, 0);
		prefs.edit().putString("days_before_deletion", "90").commit();
		// The old file is 100 days old against a limit of 90; the new one is 0 days old and stays.
		FileUtil.deleteOldFiles();
		assertFalse(old.exists());
		assertTrue(recent.exists());
	}

	@Test
	public void importMovesMatchingFilesIntoTheAppFolder() throws Exception {
		grib("download", "route1.gpx", 100, 0);
		FileUtil.importFileType(Robolectric.setupActivity(ShowDisplayActivity.class), ".gpx", "routes");
		// The matching file is moved, not copied: it is gone from download.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "routes/route1.gpx").exists());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "download/route1.gpx").exists());
	}
}
