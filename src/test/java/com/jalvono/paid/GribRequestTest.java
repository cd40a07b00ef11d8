/*
 * setUp writes the same GRIB bytes under every path a source asks for, or a bzip2 copy for the
 * gfs050 script, and points the server URL preferences at the local server. Each test sets the
 * source, model and related preferences, presses the button through request, confirms any dialog
 * with ok, and checks the toast, the saved file through opened, the captured request bodies or the
 * gateway mail. AsyncTasks run inline, so each request is complete when the click returns.
 */
package com.jalvono.paid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.jalvono.stubs.LocalHttpServer;
import com.sun.net.httpserver.HttpServer;

import jakarta.mail.internet.MimeMessage;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * GRIB requests from the map's request button, for its visible area (zoom 5 around 45N 4E), for each source: the files
 * come from the local HTTP stand-in, the gateway e-mails go to GreenMail.
 */
@RunWith(RobolectricTestRunner.class)
public class GribRequestTest {
	/**
	 * grib is the raw test file and bz2 its compressed copy; opened compares the saved download
	 * with one of them.
	 */
	private byte[] grib, bz2;
	/**
	 * The server's root URL, used by tests to build file addresses.
	 */
	private String base;
	private LocalHttpServer server;
	private SharedPreferences prefs;
	private GribView map;

	@Before
	public void setUp() throws Exception {
		grib = Files.readAllBytes(new File("src/test/resources/grib/test.grb").toPath());
		bz2 = Files.readAllBytes(new File("src/test/resources/grib/test.grb.bz2").toPath());
		File root = Files.createTempDirectory("server").toFile();
		// Only the path containing gfs050 gets the bz2 bytes; the other paths serve the plain
		// GRIB.
		for (String path : new String[] { "cgi-bin/getgfs050x050_s4.pl", "cgi-bin/weather_fetchdev.pl", "jalvono/grib_request_post.php", "files/test.grb" }) {
			new File(root, path).getParentFile().mkdirs();
			Files.write(new File(root, path).toPath(), path.contains("gfs050") ? bz2 : grib);
		}
		server = new LocalHttpServer(root);
		base = server.start();
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// Each URL preference points into the served tree: the cgi-bin folder, the GMN script
		// ending in a query mark, and the Great Circle post endpoint.
		prefs.edit().putString("grib_server_url", base + "/cgi-bin/").putString("gmn_server_url", base + "/cgi-bin/weather_fetchdev.pl?")
				.putString("great_circle_grib_url", base + "/jalvono/grib_request_post.php").commit();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		map = Robolectric.buildActivity(GribView.class).setup().get();
		// Drains what the map's start posted before the view is positioned.
		shadowOf(Looper.getMainLooper()).idle();
		map.mapView.getController().setZoom(5);
		map.mapView.getController().setCenter(new GeoPoint(45.0, 4.0));
	}

	@After
	public void tearDown() {
		server.stop();
	}

	// presses the map's request button
	private void request(String source) {
		// open_gc_grib_file is cleared before each press, so a true value afterwards can only come
		// from this request.
		prefs.edit().putString("source", source).putBoolean("open_gc_grib_file", false).commit();
		map.loadButton.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Every press leaves the request button hidden, whether or not the request succeeds.
		assertEquals(View.GONE, map.loadButton.getVisibility());
	}

	private void ok() {
		// Confirms the latest alert dialog, the one a request shows before it sends, then runs
		// what the click posted.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	// the file the map opens at once, checked against the served one
	private String opened(byte[] served) throws Exception {
		// The saved name comes from gc_grib_file_name and is looked up under the external download
		// folder.
		String name = prefs.getString("gc_grib_file_name", "");
		File file = new File(Environment.getExternalStorageDirectory(), "download/" + name);
		// The latest toast is the assertion message, so a failed open reports why.
		assertEquals(ShadowToast.getTextOfLatestToast(), file.getPath(), GribView.getGribFilePath());
		assertArrayEquals(served, Files.readAllBytes(file.toPath()));
		assertEquals(View.GONE, map.findViewById(R.id.loadingProgress).getVisibility());
		// Joining the loader and idling lets the map's update finish before the caller checks the
		// spinner.
		GribView.getGribLoader(map).join();
		shadowOf(Looper.getMainLooper()).idle();
		return name;
	}

	@Test
	public void jalvonoServerRefusesPaidModelsToFreeUsersAndSavesTheFile() throws Exception {
		// jalvono_free_paid is unset here, so the user is free and gfs_025 is refused before
		// anything is saved.
		prefs.edit().putString("model", "gfs_025").commit();
		request("JalvoNo");
		assertEquals(map.getString(R.string.model_not_available), ShadowToast.getTextOfLatestToast());
		assertFalse(prefs.getBoolean("open_gc_grib_file", false));

		prefs.edit().putString("model", "gfs_050").commit();
		request("JalvoNo");
		String name = opened(bz2);
		// The name is the model, a source tag, then 8 and 6 digits for date and time, and it keeps
		// the served .grb.bz2 ending.
		assertTrue(name.matches("gfs_050_sg_\\d{8}_\\d{6}\\.grb\\.bz2"));

		// the map shows the file, and the request button again when the map is used
		assertEquals(2, map.dateSpinner.getCount());
		// Any touch on the map brings the request button back.
		map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertEquals(View.VISIBLE, map.loadButton.getVisibility());
	}

	@Test
	public void theRequestAuthCoversWhatIsSent() throws Exception {
		List<String> sent = new ArrayList<String>();
		// A capture server on a free port records each request body and answers 404, so nothing is
		// saved and only what was sent is compared.
		HttpServer capture = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		capture.createContext("/", e -> {
			sent.add(new String(e.getRequestBody().readAllBytes()));
			e.sendResponseHeaders(404, -1);
			e.close();
		});
		capture.start();
		// arome is a paid model: the test sets the paid state
		prefs.edit().putString("grib_server_url", "http://127.0.0.1:" + capture.getAddress().getPort() + "/").putString("jalvono_free_paid", "1")
				.putString("model", "arome").commit();
		try {
			// the first press hides the button, which changes the map's area
			request("JalvoNo");
			request("JalvoNo");
			// arome is sent without clouds and rain either way
			prefs.edit().putBoolean("cloud_cover", false).putBoolean("precipitation", false).commit();
			request("JalvoNo");
			prefs.edit().putString("model", "gfs_050").commit();
			request("JalvoNo");
			prefs.edit().putBoolean("wave", true).commit();
			request("JalvoNo");
		} finally {
			capture.stop(0);
		}
		// Bodies 1 and 2 are equal, so for arome the cloud and rain switches change nothing in the
		// request.
		assertEquals(sent.get(1), sent.get(2));
		// Dropping each body's text up to the first '&' and turning wave=off into wave=on makes
		// bodies 3 and 4 equal, while their first fields differ: the first field changes whenever
		// any other parameter does.
		assertEquals(sent.get(3).replaceFirst(".*?&", "").replace("&wave=off&", "&wave=on&"), sent.get(4).replaceFirst(".*?&", ""));
		assertNotEquals(sent.get(3).split("&")[0], sent.get(4).split("&")[0]);
	}

	@Test
	public void errorRepliesAreShown() {
		prefs.edit().putString("model", "gfs_100").commit();
		request("JalvoNo");
		assertEquals(map.getString(R.string.no_grib_data_for_this_location), ShadowToast.getTextOfLatestToast());

		prefs.edit().putString("gribfile_url", base + "/files/missing.grb").commit();
		request("Other");
		// A missing file on the Other address gives internal_server_error followed by the HTTP
		// status in brackets, and the file flag stays false.
		assertEquals(map.getString(R.string.internal_server_error) + " (404)", ShadowToast.getTextOfLatestToast());
		assertFalse(prefs.getBoolean("open_gc_grib_file", false));
	}

	@Test
	public void gmnGreatCircleAndOtherAddressesSaveTheFile() throws Exception {
		prefs.edit().putString("model", "gfs_100").commit();
		request("GMN");
		// GMN is served the plain GRIB, yet the saved name ends in .grb.bz2.
		assertTrue(opened(grib).matches("gfs_100_gmn_\\d{8}_\\d{6}\\.grb\\.bz2"));

		// The Great Circle request reads the account from this XML under external storage;
		// bottom_lat is filled in with String.format.
		File account = new File(Environment.getExternalStorageDirectory(), "jalvono/greatcircle/gc_user_account.xml");
		account.getParentFile().mkdirs();
		String xml = "<account validity=\"1893456000\" subscription=\"premium\"><source name=\"gfs\" resolution=\"0.5\">"
				+ "<steps step_to=\"240\" step_dt=\"3\"/><area model_name=\"gfspara_0_5\" top_lat=\"80\" bottom_lat=\"%d\" left_lon=\"-180\" right_lon=\"180\"/>"
				+ "</source></account>";
		prefs.edit().remove("model").putString("great_circle_email", "sailor@example.com").putString("great_circle_password", "secret").commit();
		// an account area north of the view is refused and nothing is sent
		Files.write(account.toPath(), String.format(xml, 60).getBytes());
		request("Great_Circle");
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(map.getString(R.string.outside_user_allowed)));
		assertFalse(prefs.getBoolean("open_gc_grib_file", false));
		// With bottom_lat at -80 the area covers the view at 45N. Because the model preference was
		// removed, the account's gfspara_0_5 names the saved file.
		Files.write(account.toPath(), String.format(xml, -80).getBytes());
		request("Great_Circle");
		assertTrue(opened(grib).matches("gfspara_0_5_gc_\\d{8}_\\d{6}\\.grb"));

		prefs.edit().putString("gribfile_url", base + "/files/test.grb").commit();
		request("Other");
		// The Other source keeps the name of the served file.
		assertEquals("test.grb", opened(grib));
	}

	@Test
	public void webPagesSaveTheGribLinkTheUserFollows() throws Exception {
		// Open_Skiron downloads nothing and opens OpenSkironActivity with a fixed page URL
		// instead.
		request("Open_Skiron");
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(OpenSkironActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("http://www.openskiron.org/en/openskiron", intent.getStringExtra("url"));

		prefs.edit().putString("gribfile_url", "http://marine.meteoconsult.fr/").commit();
		request("Other");
		intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The started intent is built into a real MeteoConsultActivity, whose web view loads
		// gribfile_url.
		MeteoConsultActivity page = Robolectric.buildActivity(MeteoConsultActivity.class, intent).setup().get();
		WebView webView = (WebView) page.findViewById(R.id.webview);
		assertEquals("http://marine.meteoconsult.fr/", shadowOf(webView).getLastLoadedUrl());
		// Simulates a download started from the page: the page finishes, and the linked file is
		// saved and opened like the others.
		shadowOf(webView).getDownloadListener().onDownloadStart(base + "/files/test.grb", "", "", "application/octet-stream", grib.length);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(page.isFinishing());
		assertEquals("test.grb", opened(grib));
	}

	@Test
	public void emailRequestsGoToTheMailAppOrThroughTheGateways() throws Exception {
		// Without a gateway, SailDocs confirms with a dialog, then starts a wrapper around an
		// ACTION_SEND for the mail app.
		request("SailDocs");
		ok();
		Intent send = shadowOf(map).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertArrayEquals(new String[] { "query@saildocs.com" }, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("send GFS:"));

		// Both gateways listen on fixed local ports, where the app's xgate and axcess_point mail
		// arrives in this test; finally stops both.
		GreenMail xgate = gateway(8025), axcessPoint = gateway(9025);
		try {
			prefs.edit().putBoolean("xgate", true).putString("xgate_email_address", "boat@example.com").commit();
			request("SailDocs");
			ok();
			MimeMessage mail = xgate.getReceivedMessages()[0];
			assertEquals("query@saildocs.com", mail.getAllRecipients()[0].toString());
			assertEquals("boat@example.com", mail.getFrom()[0].toString());
			// The gateway mail carries the same text as the mail-app intent once CRLF line ends
			// are turned back into LF.
			assertEquals(send.getStringExtra(Intent.EXTRA_TEXT), GreenMailUtil.getBody(mail).replace("\r\n", "\n"));
			assertEquals(map.getString(R.string.send_ok), ShadowToast.getTextOfLatestToast());

			// Switching to axcess_point with request method choice 2 sends the GMN request to its
			// robot address, with a subject that starts with begin-base64 and a different success
			// toast.
			prefs.edit().putBoolean("xgate", false).putBoolean("axcess_point", true).putString("axcess_point_email_address", "boat@example.com")
					.putString("request_method", map.getString(R.string.prefs_request_method_choice2)).putString("model", "gfs_100").commit();
			request("GMN");
			ok();
			mail = axcessPoint.getReceivedMessages()[0];
			assertEquals("robogrib@globalmarinenet.com", mail.getAllRecipients()[0].toString());
			assertTrue(mail.getSubject().startsWith("begin-base64"));
			assertEquals(map.getString(R.string.send_ok_2), ShadowToast.getTextOfLatestToast());
		} finally {
			xgate.stop();
			axcessPoint.stop();
		}
	}

	@Test
	public void iridiumRequestsEstimateTheSizeFromTheRegionsOfTheirModel() {
		// For JalvoNo_for_Iridium, gribfile_url holds a region name rather than an address; the
		// size estimate for arpege_monde over Caribbean must read 82 kb.
		prefs.edit().putString("model", "arpege_monde").putString("gribfile_url", "Caribbean").commit();
		request("JalvoNo_for_Iridium");
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains(" 82 kb."));
	}

	private static GreenMail gateway(int port) {
		GreenMail greenMail = new GreenMail(new ServerSetup(port, "127.0.0.1", "smtp"));
		greenMail.withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication()).start();
		return greenMail;
	}
}
