/*
 * A Robolectric driver rather than a checking test: it asserts nothing and prints what each stage
 * shows. run goes from splash to map to file pick to load in the order the app needs, idling the
 * main looper after each step so posted work and dialogs appear before they are read. request
 * reuses the map and the licence dialog that run captured, so it is only called after the file has
 * loaded.
 */
package com.jalvono.paid;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.time.Duration;

import jakarta.mail.internet.MimeMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.overlay.Overlay;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

/**
 * The start (README): runs the app in Robolectric from the splash to the map, opens the GRIB file
 * given as -Dgrib=... (default stubs/sample.grb) as FileList hands it over, and prints what the map shows;
 * with -Dsource=... it then presses the request button for that source.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void run() throws Exception {
		// A relative path resolves against the test JVM's working directory and is made absolute
		// before it is handed to the map.
		File grib = new File(System.getProperty("grib", "stubs/sample.grb")).getAbsoluteFile();
		SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
		System.out.println("splash: " + splash.getTitle());
		splash.findViewById(R.id.splash_start).performClick();
		// Runs what the start click posted over 4.5 seconds of simulated time; only after that is
		// the map's intent read from the splash.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4500));
		// Robolectric records started activities without launching them, so the recorded intent is
		// replayed to build a real GribView.
		GribView view = Robolectric.buildActivity(GribView.class, shadowOf(splash).getNextStartedActivity()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// The latest dialog at this point is kept as the licence dialog, so request can tell a new
		// dialog from it.
		AlertDialog licence = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("map opened; dialog: " + (licence == null ? "none" : shadowOf(licence).getMessage()));

		shadowOf(view).clickMenuItem(R.id.menu_open_file);
		Intent pick = shadowOf(view).getNextStartedActivityForResult().intent;
		// FileList itself never runs: its result is faked with the path under the same 'FileName'
		// extra.
		shadowOf(view).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("FileName", grib.getPath()));
		// Loading runs on the thread getGribLoader returns; joining it and then idling lets the
		// posted UI updates land before the spinner and map are read.
		GribView.getGribLoader(view).join();
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println("file: " + grib);
		if (ShadowToast.getLatestToast() != null) {
			System.out.println("message: " + ShadowToast.getTextOfLatestToast());
		}
		// Lists every forecast time in the date spinner and marks the selected one with an
		// asterisk.
		for (int i = 0; i < view.dateSpinner.getCount(); i++) {
			System.out.println((i == view.dateSpinner.getSelectedItemPosition() ? "* " : "  ") + view.dateSpinner.getItemAtPosition(i));
		}
		System.out.println("map centre: " + view.mapView.getMapCenter() + ", zoom " + view.mapView.getZoomLevel());
		for (Overlay overlay : view.mapView.getOverlays()) {
			System.out.println("layer: " + overlay.getClass().getSimpleName());
		}
		if (System.getProperty("source") != null) {
			request(view, System.getProperty("source"), licence);
		}
	}

	// presses the map's request button for a source; with -Dxgate=true or -Daxcesspoint=true the e-mail goes
	// through that gateway, served by GreenMail on 127.0.0.1
	private static void request(GribView view, String source, AlertDialog licence) throws Exception {
		// The source and any gateway settings go into one editor and are committed together before
		// the button is pressed, so the request reads all of them.
		SharedPreferences.Editor editor = GribView.getPrefs(view).edit().putString("source", source);
		GreenMail gateway = null;
		// xgate wins when both properties are set; the preference prefix is 'xgate' or
		// 'axcess_point', and the matching GreenMail SMTP server listens on 8025 or 9025 with
		// authentication off.
		if (Boolean.getBoolean("xgate") || Boolean.getBoolean("axcesspoint")) {
			String key = Boolean.getBoolean("xgate") ? "xgate" : "axcess_point";
			editor.putBoolean(key, true).putString(key + "_email_address", "boat@example.com");
			gateway = new GreenMail(new ServerSetup(key.equals("xgate") ? 8025 : 9025, "127.0.0.1", "smtp"));
			gateway.withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication()).start();
		}
		editor.commit();
		// AsyncTasks run inline on the calling thread, so the request has finished when the click
		// returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Draining a pending started activity first means the read after the click only sees what
		// the request started.
		shadowOf(view).getNextStartedActivity();
		view.loadButton.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != licence && dialog.isShowing()) {
			System.out.println("request dialog: " + shadowOf(dialog).getMessage());
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		Intent started = shadowOf(view).getNextStartedActivity();
		if (started != null) {
			// An e-mail request starts a wrapper intent that carries the mail intent as
			// EXTRA_INTENT, the way a chooser does, so the inner intent is printed with its body;
			// any other start is printed as it is.
			Intent mail = started.getParcelableExtra(Intent.EXTRA_INTENT);
			System.out.println("started: " + (mail == null ? started : mail + " " + mail.getStringExtra(Intent.EXTRA_TEXT)));
		}
		if (gateway != null) {
			for (MimeMessage mail : gateway.getReceivedMessages()) {
				// Only the first recipient of each received message is printed.
				System.out.println("gateway mail to " + mail.getAllRecipients()[0] + ": " + mail.getSubject() + "\n" + GreenMailUtil.getBody(mail));
			}
			gateway.stop();
		}
		System.out.println("message: " + ShadowToast.getTextOfLatestToast());
	}
}
