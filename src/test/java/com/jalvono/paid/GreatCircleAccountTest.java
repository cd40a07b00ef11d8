/*
 * Tests the Great Circle account flow against a local HTTP server that serves a fixed account XML.
 * Logging in stores the credentials and the account's validity and subscription, and that stored
 * account then decides which models the GRIB parameter screen accepts. setUp points the account
 * URL preference at the served file and makes AsyncTasks run inline, so the login's network call
 * finishes within the click. tearDown stops the server.
 */
package com.jalvono.paid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.jalvono.stubs.LocalHttpServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GreatCircleAccountTest {
	private LocalHttpServer server;
	private SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		File root = Files.createTempDirectory("server").toFile();
		new File(root, "weather").mkdirs();
		// The account lists one model, gfspara_0_5, over latitudes -80 to 80 and all longitudes,
		// in 3-hour steps up to 240.
		Files.write(new File(root, "weather/user_account_get.php").toPath(), ("<account validity=\"1893456000\" subscription=\"premium\">"
				+ "<source name=\"gfs\" resolution=\"0.5\"><steps step_to=\"240\" step_dt=\"3\"/>"
				+ "<area model_name=\"gfspara_0_5\" top_lat=\"80\" bottom_lat=\"-80\" left_lon=\"-180\" right_lon=\"180\"/></source></account>").getBytes());
		server = new LocalHttpServer(root);
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// server.start() returns the base URL, and the served file's path is appended to it.
		prefs.edit().putString("great_circle_account_url", server.start() + "/weather/user_account_get.php").commit();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void loginRefreshesTheAccountThatAllowsItsModels() {
		GreatCircle_LoginActivity login = Robolectric.buildActivity(GreatCircle_LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.EditText1)).setText("sailor@example.com");
		((EditText) login.findViewById(R.id.EditText2)).setText("secret");
		login.findViewById(R.id.Button1).performClick();
		// Idling delivers what the login posted to the main thread, including its toast and
		// finish.
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(login.isFinishing());
		assertEquals("sailor@example.com", prefs.getString("great_circle_email", ""));
		assertEquals("secret", prefs.getString("great_circle_password", ""));
		// Validity and subscription are stored as the strings taken from the XML attributes.
		assertEquals("1893456000", prefs.getString("great_circle_validity", ""));
		assertEquals("premium", prefs.getString("great_circle_subscription", ""));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(login.getString(R.string.GreatCircle_extended_account_until)));

		// With the source set to Great_Circle, the parameter screen checks the chosen model
		// against the stored account. myocean_ibi is not in it, so the request is refused and the
		// screen stays open.
		prefs.edit().putString("source", "Great_Circle").putString("model", "myocean_ibi").commit();
		SetGribParametersActivity settings = Robolectric.buildActivity(SetGribParametersActivity.class).setup().get();
		settings.findViewById(R.id.request_button).performClick();
		assertEquals(settings.getString(R.string.model_unavailable), ShadowToast.getTextOfLatestToast());
		assertFalse(settings.isFinishing());

		((ListPreference) settings.findPreference("model")).setValue("gfspara_0_5");
		// gfspara_0_5 is the one model the account lists, so the request goes through: the screen
		// finishes and request_grib is set.
		settings.findViewById(R.id.request_button).performClick();
		assertTrue(settings.isFinishing());
		assertTrue(prefs.getBoolean("request_grib", false));
	}
}
