/*
 * Opens the GRIB request settings screen after seeding the source, model and forecast-day
 * preferences, then checks how the screen rewrites them and which preferences it keeps on the
 * screen. The preferences are committed before the activity is built, because the screen reads
 * them while it is being created. Other tests cover the gateway dialog, the login screen, deletion
 * of old files when the keeping days change, an account file with an empty step, and the hex
 * format of the MD5 helper.
 */
package com.jalvono.paid;

import static org.junit.Assert.*;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SetGribParametersActivityTest {
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	private SetGribParametersActivity open(String source, String model, String days) {
		// commit writes at once, so the activity sees the values when setup creates it.
		prefs.edit().putString("source", source).putString("model", model).putString("f_days", days).commit();
		return Robolectric.buildActivity(SetGribParametersActivity.class).setup().get();
	}

	@Test
	public void jalvonoFreeRefusesAPaidModelAndClampsTheDays() {
		SetGribParametersActivity activity = open("JalvoNo", "arpege_europe", "10");

		// A model this source does not allow falls back to gfs_050 at resolution 0.5, and 10 days
		// are cut to 2.
		assertEquals("gfs_050", prefs.getString("model", ""));
		assertEquals("0.5", prefs.getString("resolution", ""));
		assertEquals("2", prefs.getString("f_days", ""));
		assertNotNull(activity.findPreference("model"));
		assertNotNull(activity.findPreference("precipitation"));
		assertNull(activity.findPreference("gribfile_url"));
		assertNull(activity.findPreference("great_circle_email"));
		assertNull(activity.findPreference("subscription"));
		assertEquals(View.GONE, activity.findViewById(R.id.great_circle_validity_layout).getVisibility());
	}

	@Test
	public void iridiumOffersTheRegionsOfTheModel() {
		// the paid state, set by the test itself
		prefs.edit().putString("jalvono_free_paid", "1").putString("gribfile_url", "Caribbean").commit();
		SetGribParametersActivity activity = open("JalvoNo_for_Iridium", "arpege_monde", "10");

		ListPreference regions = (ListPreference) activity.findPreference("gribfile_url");
		assertEquals("North_Atlantic", regions.getEntries()[0]);
		assertEquals("Caribbean", regions.getEntry());
		assertEquals("30N-8N 90W-58W", regions.getSummary());
		// The summary shows the chosen region's bounds, and 10 days are cut to 4 for this source.
		assertEquals("4", prefs.getString("f_days", ""));
		assertNull(activity.findPreference("wind"));
		assertNull(activity.findPreference("time_interval"));
		assertNotNull(activity.findPreference("subscription"));
		// The size for the region comes from the named regions list file.
		assertEquals(82, com.jalvono.util.RegionsFilesListDownload.getRegionfileSize("arpege_monde_regions.txt", "Caribbean"), 0);
	}

	@Test
	public void checkingAGatewayOffersTheFortyFiveKbLimit() {
		SetGribParametersActivity activity = open("SailDocs", "GFS", "2");
		activity.findPreference("xgate").performClick(activity.getPreferenceScreen());

		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The dialog's positive button posts its work, so the looper is idled before max_filesize
		// is read.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("45", prefs.getString("max_filesize", ""));
		assertNotNull(activity.findPreference("xgate_email_address"));
	}

	@Test
	public void choosingGreatCircleWithoutAccountOpensTheLogin() {
		SetGribParametersActivity activity = open("JalvoNo", "gfs_050", "2");
		((ListPreference) activity.findPreference("source")).setValue("Great_Circle");

		// Setting the value runs the preference's change handling, which starts the login screen
		// when no account is stored.
		assertEquals(GreatCircle_LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void shorterKeepingDeletesOldGribFiles() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "download");
		dir.mkdirs();
		File old = new File(dir, "gfs_050_sg_old.grb"), recent = new File(dir, "gfs_050_sg_new.grb");
		old.createNewFile();
		recent.createNewFile();
		// 40 × 24 × 3600 × 1000 = 3 456 000 000, more than an int holds, hence the long 40L; the
		// file is then 40 days old, past the 30 days set below, and the new file stays.
		old.setLastModified(System.currentTimeMillis() - 40L * 24 * 3600 * 1000);
		SetGribParametersActivity activity = open("JalvoNo", "gfs_050", "2");
		((EditTextPreference) activity.findPreference("days_before_deletion")).setText("30");

		assertFalse(old.exists());
		assertTrue(recent.exists());
	}

	@Test
	public void switchingSourcesKeepsTheForecastDayCaps() {
		// free: a JalvoNo request is at most 2 days, also when the model already was gfs_050
		SetGribParametersActivity activity = open("Other", "gfs_050", "10");
		((ListPreference) activity.findPreference("source")).setValue("JalvoNo");
		// Changing the source cuts 10 days to 2 even when the model stays gfs_050.
		assertEquals("2", prefs.getString("f_days", ""));

		// the paid state, set by the test itself: GMN's fnmoc_glo is at most 7 days
		prefs.edit().putString("jalvono_free_paid", "1").commit();
		activity = open("GMN", "fnmoc_glo", "5");
		((ListPreference) activity.findPreference("f_days")).setValue("10");
		// Asking for 10 days with this model stores 7.
		assertEquals("7", prefs.getString("f_days", ""));
	}

	@Test
	public void anUnreadableAccountStepKeepsTheForecastDays() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "jalvono/greatcircle");
		dir.mkdirs();
		java.nio.file.Files.write(new File(dir, "gc_user_account.xml").toPath(), ("<account><source name=\"gfs\"><steps step_to=\"\" step_dt=\"3\"/>"
				+ "<area model_name=\"gfspara_0_5\"/></source></account>").getBytes());
		open("Great_Circle", "gfspara_0_5", "5");
		// An account whose step has an empty step_to leaves the 5 days as they were.
		assertEquals("5", prefs.getString("f_days", ""));
	}

	@Test
	public void md5KeepsItsLeadingZeros() {
		// The digest begins with a zero, so a hex conversion that drops leading zeros would give
		// 31 digits and fail here.
		assertEquals("0cc175b9c0f1b6a831c399e269772661", SetGribParametersActivity.MD5_Hash("a"));
	}
}
