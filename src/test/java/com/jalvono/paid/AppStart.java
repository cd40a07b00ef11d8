package com.jalvono.paid;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.overlay.Overlay;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

/**
 * The start (README): runs the app in Robolectric from the splash to the map, opens the GRIB file
 * given as -Dgrib=... (default stubs/sample.grb) as FileList hands it over, and prints what the map shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMapZoomButtons.class)
public class AppStart {

	@Test
	public void run() throws Exception {
		File grib = new File(System.getProperty("grib", "stubs/sample.grb")).getAbsoluteFile();
		SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
		System.out.println("splash: " + splash.getTitle());
		splash.findViewById(R.id.splash_start).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4500));
		GribView view = Robolectric.buildActivity(GribView.class, shadowOf(splash).getNextStartedActivity()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog licence = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("map opened; dialog: " + (licence == null ? "none" : shadowOf(licence).getMessage()));

		shadowOf(view).clickMenuItem(R.id.menu_open_file);
		Intent pick = shadowOf(view).getNextStartedActivityForResult().intent;
		shadowOf(view).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("FileName", grib.getPath()));
		GribView.getGribLoader(view).join();
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println("file: " + grib);
		if (ShadowToast.getLatestToast() != null) {
			System.out.println("message: " + ShadowToast.getTextOfLatestToast());
		}
		for (int i = 0; i < view.dateSpinner.getCount(); i++) {
			System.out.println((i == view.dateSpinner.getSelectedItemPosition() ? "* " : "  ") + view.dateSpinner.getItemAtPosition(i));
		}
		System.out.println("map centre: " + view.mapView.getMapCenter() + ", zoom " + view.mapView.getZoomLevel());
		for (Overlay overlay : view.mapView.getOverlays()) {
			System.out.println("layer: " + overlay.getClass().getSimpleName());
		}
	}
}
