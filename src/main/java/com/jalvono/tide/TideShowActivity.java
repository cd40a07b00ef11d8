/*
 * Shows one harbour's tides as text and switches between a dated view and a spring-and-neap
 * summary. onCreate picks the point, either from the extras or from a pending harbour search, then
 * wires the spinner, date, swipe, average and search views to their listeners. refreshTides
 * rebuilds the spinner and the text from the DB_Tides opened here; onCreate and the average button
 * both call it.
 */
package com.jalvono.tide;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.MutableDateTime;

import com.jalvono.paid.R;
import com.jalvono.paid.SearchHarborActivity;

import unnamed.DatePickerClickListener;
import unnamed.HarborSpinnerListener;
import unnamed.TideDateSetListener;
import unnamed.TideSwipeListener;

/**
 * The tides of the harbour nearest to a point (extras mLatitude, mLongitude), or of the harbour
 * chosen by search: the day's high and low waters, its coefficients and the hourly heights. In
 * average mode (mode 0) it shows the mean high and low waters of springs and neaps instead, and
 * the date stays.
 */
public class TideShowActivity extends Activity implements View.OnClickListener {
	/**
	 * 1 shows the dated tides and 0 the averages; onClick flips it with 1 − mode.
	 */
	public int mode = 1;
	public MutableDateTime date = new MutableDateTime();
	/**
	 * Starts as a copy of date and is copied again each time the mode changes.
	 */
	public MutableDateTime originalDate = new MutableDateTime(date);
	public DB_Tides tides;
	public double latitude;
	public double longitude;
	private Toast toast;
	private Spinner harborSpinner;
	private TextView dateText;
	private TextView tideText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tideshowactivity);
		tides = new DB_Tides(this);
		// Missing extras give 0, 0.
		latitude = getIntent().getDoubleExtra("mLatitude", 0);
		longitude = getIntent().getDoubleExtra("mLongitude", 0);
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// A pending search result overrides the extras. The flag is cleared with commit straight
		// away, so the next opening uses the given point again.
		if (preferences.getBoolean("harbor_search_flag", false)) {
			int id = preferences.getInt("harbor_search_id", 0);
			latitude = tides.getHarborLatitude(id);
			longitude = tides.getHarborLongitude(id);
			preferences.edit().putBoolean("harbor_search_flag", false).commit();
		}
		harborSpinner = (Spinner) findViewById(R.id.tide_harbor);
		harborSpinner.setOnItemSelectedListener(new HarborSpinnerListener(this));
		dateText = (TextView) findViewById(R.id.tide_date);
		dateText.setOnClickListener(new DatePickerClickListener(this, new TideDateSetListener(this)));
		tideText = (TextView) findViewById(R.id.tide_text);
		findViewById(R.id.tide_scroll).setOnTouchListener(new TideSwipeListener(this, this));
		findViewById(R.id.tide_average).setOnClickListener(this);
		findViewById(R.id.tide_search).setOnClickListener(this);
		// Both calls run after the views are found, because they write into them.
		updateDateText(this);
		refreshTides(this);
	}

	@Override
	protected void onDestroy() {
		// Closes the database this activity opened in onCreate.
		tides.close();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Only the search and average views use this listener, so any click other than search is
		// the average button.
		if (v.getId() == R.id.tide_search) {
			startActivity(new Intent(this, SearchHarborActivity.class));
		} else {
			// average mode keeps the date it was entered on
			mode = 1 - mode;
			originalDate = new MutableDateTime(date);
			refreshTides(this);
		}
	}

	public static void updateDateText(TideShowActivity activity) {
		// The pattern gives the full weekday name, day, full month name and year, in the default
		// locale.
		activity.dateText.setText(activity.date.toString("EEEE dd-MMMM-yyyy"));
	}

	/**
	 * These static accessors give other classes access to the private toast field.
	 */
	public static Toast getToast(TideShowActivity activity) {
		return activity.toast;
	}

	public static void setToast(TideShowActivity activity, Toast toast) {
		activity.toast = toast;
	}

	/**
	 * Shows the tides of the harbour nearest to latitude, longitude, with the nearby harbours in
	 * the spinner, for the date or, in average mode, for springs and neaps.
	 */
	public static void refreshTides(TideShowActivity activity) {
		// Up to ten nearest harbours fill the spinner, but the tides shown are always those of the
		// first, the nearest.
		ArrayList<HarborRec> nearest = activity.tides.getNearestHarbors(activity.latitude, activity.longitude, 10);
		ArrayList<String> names = new ArrayList<String>();
		for (HarborRec harbor : nearest) {
			names.add(harbor.name);
		}
		activity.harborSpinner.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, names));
		// With no harbour in the database the spinner is emptied and only the message shows.
		if (nearest.isEmpty()) {
			activity.tideText.setText(R.string.tide_no_harbor);
			return;
		}
		Tide tide = new Tide(activity.tides, nearest.get(0).getId());
		StringBuilder text = new StringBuilder();
		if (activity.mode == 1) {
			// Midnight in date's zone; extremes and state keep that zone, so the times print as
			// local clock times.
			DateTime day = activity.date.toDateTime().withTimeAtStartOfDay();
			for (Tide.HLTide extreme : tide.extremes(day, day.plusDays(1))) {
				text.append(activity.getString(extreme.type == 1 ? R.string.tide_high_water : R.string.tide_low_water))
						.append(String.format(" %s  %.1f m\n", extreme.time.toString("HH:mm"), extreme.height));
			}
			text.append(activity.getString(R.string.tide_coefficient)).append(' ')
					.append(TextUtils.join(" - ", tide.coefficients(day))).append("\n\n");
			// One height per hour from 00:00 to 23:00; each call to state searches the extremes
			// again.
			for (int hour = 0; hour < 24; hour++) {
				Tide.HLTide state = tide.state(day.plusHours(hour));
				text.append(String.format("%s  %.1f m\n", state.time.toString("HH:mm"), state.height));
			}
		} else {
			double[] averages = tide.averages();
			// The format receives PV, BV, PM and BM in that order: spring high and low, then neap
			// high and low.
			text.append(activity.getString(R.string.tide_averages, averages[0], averages[3], averages[1], averages[2]));
		}
		activity.tideText.setText(text);
	}
}
