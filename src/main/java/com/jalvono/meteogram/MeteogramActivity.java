/*
 * Builds a forecast table for one latitude/longitude read from a grib file, with one row per
 * forecast time. The position and grib path come from intent extras in onCreate, which also looks
 * up a place name in the background. onResume reads the times and parameters from DB, can add
 * hourly rows and a row for the current time, and samples the grib file once per time through
 * GribDataPoint. It then fills two TableLayouts in step: day_table holds the date and hour cells,
 * and value_table holds a header row for each new day plus one data row per time. When a harbor is
 * within range, tide columns are added with placeholder content, and MeteogramTideTask is started
 * last; it reads this activity's state through the static accessors.
 */
package com.jalvono.meteogram;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvono.paid.ConvertUnits;
import com.jalvono.paid.DB;
import com.jalvono.paid.GeoMath;
import com.jalvono.paid.Grib;
import com.jalvono.paid.R;
import com.jalvono.paid.JalvoNoApp;
import com.jalvono.tide.TidePoint;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Duration;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import unnamed.MeteogramTideTask;
import unnamed.WindDirection;

/**
 * Shows the forecast at the chosen point as a table, adding tide columns when a harbor is close
 * enough.
 */
public class MeteogramActivity extends Activity {
	private DB db;
	private static final String TAG = MeteogramActivity.class.getSimpleName();
	private SharedPreferences preferences;
	private Context context;
	private String gribFileName = "";
	/**
	 * Index of the first tide cell in a table row, the tide ImageView in data rows. It is set
	 * while header rows are built in onResume, so it is meaningful only after that has run with a
	 * harbor nearby.
	 */
	private int tideIconIndex = 0;

	private double latitude;
	private double longitude;
	private String locality = "";

	private DateTimeZone timeZone;
	private Locale locale;

	/**
	 * Set in onResume from the harbor distance; decides whether tide columns are built and is read
	 * by MeteogramTideTask.
	 */
	private boolean harborNearby;
	/**
	 * Times shown as rows, in ascending order: the grib times plus any inserted hourly or
	 * current-time entries, so its indices match the table's data rows.
	 */
	private ArrayList dateTimes;
	/**
	 * Hourly times inserted for the first day; used only to pick the background colour of their
	 * hour cells.
	 */
	private ArrayList addedDateTimes;
	/**
	 * Moment used for the current-time row and for highlighting any row within a minute of it.
	 */
	private DateTime now;
	/**
	 * One TidePoint per entry of dateTimes when a harbor is nearby, empty otherwise; it can be
	 * replaced through setTidePoints.
	 */
	private ArrayList tidePoints;

	private TableLayout table;
	private int fontSize;
	/**
	 * Scratch view that createCell and createHeaderCell assign and return; onResume declares a
	 * local with the same name that hides this field.
	 */
	private TextView textView;

	// Accessors used by MeteogramTideTask
	public static String getTideIcon(MeteogramActivity activity, TidePoint point) {
		return activity.getTideIconName(point);
	}

	public static ArrayList<DateTime> getDateTimes(MeteogramActivity activity) {
		// Returns the live list, so callers see the hourly and current-time entries inserted in
		// onResume.
		return activity.dateTimes;
	}

	public static ArrayList setTidePoints(MeteogramActivity activity, ArrayList tidePoints) {
		// Replaces the activity's list and returns the same reference it was given.
		activity.tidePoints = tidePoints;
		return tidePoints;
	}

	public static double getLatitude(MeteogramActivity activity) {
		return activity.latitude;
	}

	public static double getLongitude(MeteogramActivity activity) {
		return activity.longitude;
	}

	public static ArrayList<TidePoint> getTidePoints(MeteogramActivity activity) {
		return activity.tidePoints;
	}

	public static boolean isHarborNearby(MeteogramActivity activity) {
		return activity.harborNearby;
	}

	public static Locale getLocale(MeteogramActivity activity) {
		return activity.locale;
	}

	public static DateTimeZone getTimeZone(MeteogramActivity activity) {
		return activity.timeZone;
	}

	public static TableLayout getTable(MeteogramActivity activity) {
		return activity.table;
	}

	public static int getTideIconIndex(MeteogramActivity activity) {
		// Only meaningful after onResume has built a header row with tide columns.
		return activity.tideIconIndex;
	}

	public static Context getContext(MeteogramActivity activity) {
		return activity.context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_meteogram);

		// Application context, used for the Geocoder, resources, toasts and the connectivity
		// check.
		context = JalvoNoApp.getAppContext();
		preferences = PreferenceManager.getDefaultSharedPreferences(this);

		// Without extras there is no grib path or position to show, so the activity closes at
		// once.
		if (getIntent().getExtras() == null) {
			finish();
		} else {
			gribFileName = getIntent().getExtras().getString("mGribFileName");
			latitude = getIntent().getExtras().getDouble("mLatitude");
			longitude = getIntent().getExtras().getDouble("mLongitude");
			// Find default locality
			if (isOnline()) {
				// The lookup may wait on the network, so it runs in the background and the
				// locality is shown when it returns.
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						Geocoder geocoder;
						List<Address> addresses = null;

						// Runs on a worker thread; asks for at most one address for the point.
						geocoder = new Geocoder(context, Locale.getDefault());

						try {
							// On an IOException the stack trace is printed and addresses stays
							// null.
							addresses = geocoder.getFromLocation(latitude, longitude, 1);
						} catch (IOException e) {
							e.printStackTrace();
						}
						// A null address list raises a NullPointerException, which is caught, so
						// locality keeps its earlier value.
						try {
							if (addresses.size() > 0) {
								locality = addresses.get(0).getLocality();
							}
						} catch (NullPointerException npe) {
							npe.printStackTrace();
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						// Runs on the UI thread. onResume may already have shown the label, so the
						// text is set here again once the lookup returns; a null or empty locality
						// leaves the view as it is.
						if (locality != null && locality.length() > 0) {
							TextView textView = (TextView) findViewById(R.id.locality);
							textView.setVisibility(View.VISIBLE);
							textView.setText(locality);
						}
					}
				}.execute();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// If the choosen position is not in the grib file
		Grib grib = new Grib(gribFileName);
		// A fresh Grib is opened on every resume. A point outside the file's area closes the
		// activity before any table is built.
		if (!grib.isInGribFile(latitude, longitude)) {
			Log.v(TAG, "point outside grib file " + latitude + " / " + longitude);
			Toast.makeText(context, getString(R.string.point_outside_grib), Toast.LENGTH_LONG).show();
			finish();
			return;
		}

		// Open the db
		if (db == null) {
			// The DB is created on the first resume only and reused when the screen is rebuilt.
			db = new DB(false);
		}
		// Text size in sp for every cell; it defaults to 15.
		fontSize = preferences.getInt("raw_font_size", 15);
		Log.v("@@@", "meteogram_font_size: " + fontSize);
		// The density scales the fixed row height below; for example, 2.0 gives 104-pixel rows.
		float screenDensity = context.getResources().getDisplayMetrics().density;
		Log.v("@@@", "screenDensity: " + screenDensity);

		Log.v("@@@", "Wind icon directory: " + context.getResources().getString(R.string.wind_icon_directory));

		// Prepare the dateTimes
		ArrayList realDateTimes = db.getDateTimes();
		// A second result of getDateTimes is stored here. Only dateTimes receives the inserted
		// entries, so realDateTimes still tells grib times apart from added ones when rows are
		// coloured.
		dateTimes = db.getDateTimes();

		// If we need to print a line every hour for the first day
		if (preferences.getBoolean("show_every_hour_first_day", false)) {
			// For each of the 24 hours after the first time, that hour is inserted before the
			// first later entry unless it already exists. For example, with grib times 00:00,
			// 03:00 and 06:00, 01:00 goes in at index 1 and 02:00 at index 2. An hour later than
			// every entry is not inserted, so the list stays ascending.
			DateTime referenceDt, dt;
			addedDateTimes = new ArrayList();
			boolean exist;

			// Assumes the db returned at least one time; an empty list throws here.
			referenceDt = (DateTime) dateTimes.get(0);
			for (int i = 0; i < 24; i++) {
				// Hourly steps count from the first grib time, not from midnight.
				dt = new DateTime(referenceDt.plusHours(i));

				// Check that the hour does not already exist in the grib data
				exist = false;
				// Exact instant match; the whole list is scanned even after a match is found.
				for (int j = 0; j < dateTimes.size(); j++) {
					if (((DateTime) dateTimes.get(j)).isEqual(dt)) {
						exist = true;
					}
				}

				if (!exist) {
					// The break keeps the loop from running on over the list that was just
					// enlarged.
					for (int j = 0; j < dateTimes.size(); j++) {
						if (((DateTime) dateTimes.get(j)).isAfter(dt)) {
							dateTimes.add(j, dt);
							addedDateTimes.add(dt);
							break;
						}
					}
				}
			}
		}

		// If we need to insert a line for the current time
		if (preferences.getBoolean("show_now", true)) {
			// A time within one minute either side of now counts as already present. Otherwise now
			// goes before the first later time; if now is after every time, no row is added.
			now = new DateTime();
			boolean exist = false;
			for (int j = 0; j < dateTimes.size(); j++) {
				// getStandardMinutes truncates, so a difference of 1 minute 59 seconds still
				// counts as a match.
				if (Math.abs(new Duration(now, (DateTime) dateTimes.get(j)).getStandardMinutes()) <= 1) {
					exist = true;
				}
			}
			if (!exist) {
				for (int j = 0; j < dateTimes.size(); j++) {
					if (((DateTime) dateTimes.get(j)).isAfter(now)) {
						dateTimes.add(j, now);
						break;
					}
				}
			}
		}

		// Get the parameters (we get the complete list to fill the header even if the parameter can be empty for this time)
		ArrayList parameters = db.getParameters();

		// Languages for which the device locale is used; all others fall back to the US locale
		String iso3Language = java.util.Locale.getDefault().getISO3Language();
		// ISO 639-2 has two codes for French and for German, so both forms are listed.
		List<String> deviceLocaleLanguages = Arrays.asList("fre", "fra", "eng", "spa", "ger", "deu");
		DateTimeZone tz = DateTimeZone.getDefault();
		boolean useGMT = preferences.getBoolean("use_gmt", false);

		if (deviceLocaleLanguages.contains(iso3Language)) {
			locale = java.util.Locale.getDefault();
		} else {
			locale = java.util.Locale.US;
		}
		// With use_gmt every time is printed in UTC; otherwise the device's default zone is used.
		if (useGMT) {
			timeZone = DateTimeZone.UTC;
		} else {
			timeZone = tz;
		}

		// Joda time formatters
		DateTimeFormatter formatterHour = DateTimeFormat.forPattern("HH:mm");
		DateTimeFormatter formatterDay = DateTimeFormat.forPattern("EEE dd");
		DateTimeFormatter formatterMonth = DateTimeFormat.forPattern("MMM");
		// Prints only the zone offset of the current moment, such as +0100.
		DateTimeFormatter formatterLongDate = DateTimeFormat.forPattern("Z"); // Just get the GMT offset

		// Read parameters from the preferences
		boolean showUnits = preferences.getBoolean("show_meteogram_units", true);
		String unitCoord = preferences.getString("unit_coordinates", "ddm");
		String unitWS = preferences.getString("unit_windspeed", context.getString(R.string.kts));
		String unitWD = preferences.getString("unit_winddirection", context.getString(R.string.unit_standard_winddirection));
		String unitTemp = preferences.getString("unit_tmp", context.getString(R.string.degreesC));

		// Get values from the grib file
		ArrayList gribDataPoints = new ArrayList();
		// Samples the grib file once per row, so gribDataPoints and dateTimes share indices.
		for (int i = 0; i < dateTimes.size(); i++) {
			gribDataPoints.add(new GribDataPoint(grib, (DateTime) dateTimes.get(i), latitude, longitude));
		}

		// Get a tide point for each time if a harbor is close enough
		tidePoints = new ArrayList();
		harborNearby = true;
		// The harbor test uses the first row's time only. A harbor farther than max_dist_to_harbor
		// (default 20, in the units getHarborDistance returns) switches tide display off for the
		// whole table.
		TidePoint place = new TidePoint((DateTime) dateTimes.get(0), latitude, longitude);
		int maxDistToHarbor = preferences.getInt("max_dist_to_harbor", 20);
		if (place.getHarborDistance() > maxDistToHarbor) {
			harborNearby = false;
		} else {
			for (int i = 0; i < dateTimes.size(); i++) {
				// Empty placeholders, one per row, so tidePoints lines up with dateTimes by index.
				TidePoint tp = new TidePoint();
				tidePoints.add(tp);
			}
		}

		// Locality
		TextView textView = (TextView) findViewById(R.id.locality);
		// Hidden first, then shown only when a name is already known; the geocoder callback can
		// show it later.
		textView.setVisibility(View.GONE);
		if (locality != null && locality.length() > 0) {
			textView.setVisibility(View.VISIBLE);
			textView.setText(locality);
		}

		// Coordinates
		textView = (TextView) findViewById(R.id.coordinates);
		// unit_coordinates picks the format: "dd" and "dms" have their own converters, and any
		// other value, including the default "ddm", gets degrees and minutes.
		String coordStr = GeoMath.convertLatitudeDectoDegMin(latitude);
		if (unitCoord.equals("dd")) {
			coordStr = GeoMath.convertLatitudeDectoDec(latitude);
		} else if (unitCoord.equals("dms")) {
			coordStr = GeoMath.convertLatitudeDectoDegMinSec(latitude);
		}
		coordStr += " / ";
		if (unitCoord.equals("dd")) {
			coordStr += GeoMath.convertLongitudeDectoDec(longitude);
		} else if (unitCoord.equals("dms")) {
			coordStr += GeoMath.convertLongitudeDectoDegMinSec(longitude);
		} else {
			coordStr += GeoMath.convertLongitudeDectoDegMin(longitude);
		}
		textView.setText(coordStr);

		// Filename
		textView = (TextView) findViewById(R.id.file_name);
		// Shows only the part after the last slash; a path without a slash is shown whole.
		textView.setText(gribFileName.substring(gribFileName.lastIndexOf("/") + 1));

		// Harbor name and distance
		TextView textViewHarbor = (TextView) findViewById(R.id.harbor_name);
		TextView textViewDistance = (TextView) findViewById(R.id.harbor_distance);
		if (harborNearby) {
			textViewHarbor.setVisibility(View.VISIBLE);
			textViewDistance.setVisibility(View.VISIBLE);
			place = new TidePoint((DateTime) dateTimes.get(0), latitude, longitude);
			textViewHarbor.setText(getString(R.string.harbor) + place.getHarborName());
			String coordHarborStr = GeoMath.convertLatitudeDectoDegMin(place.getHarborLatitude());
			if (unitCoord.equals("dd")) {
				coordHarborStr = GeoMath.convertLatitudeDectoDec(place.getHarborLatitude());
			} else if (unitCoord.equals("dms")) {
				coordHarborStr = GeoMath.convertLatitudeDectoDegMinSec(place.getHarborLatitude());
			}
			coordHarborStr += " / ";
			if (unitCoord.equals("dd")) {
				coordHarborStr += GeoMath.convertLongitudeDectoDec(place.getHarborLongitude());
			} else if (unitCoord.equals("dms")) {
				coordHarborStr += GeoMath.convertLongitudeDectoDegMinSec(place.getHarborLongitude());
			} else {
				coordHarborStr += GeoMath.convertLongitudeDectoDegMin(place.getHarborLongitude());
			}
			// Distance has one decimal and bearing none; for example, 3.46 and 271.6 print as " -
			// 3.5NM / 272°" (the decimal separator follows the default locale).
			String distance = " - " + String.format("%.1f", place.getHarborDistance()) + "NM" + " / " + String.format("%.0f", place.getHarborBearing()) + "°";
			textViewDistance.setText(coordHarborStr + distance);
		} else {
			textViewHarbor.setVisibility(View.GONE);
			textViewDistance.setVisibility(View.GONE);
		}

		// Time
		textView = (TextView) findViewById(R.id.meteogram_time);
		// The offset is that of the present moment, not of each forecast time, so it can differ
		// from rows across a DST change.
		String formattedDate = formatterLongDate.withZone(timeZone).withLocale(locale).print(new DateTime());
		textView.setText(getString(R.string.time) + formattedDate + " - " + timeZone.toString());

		// Field Width
		int tableHeaderTextWidth;
		TableRow.LayoutParams rowParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
		// Widths as percent of screen width; only index 2 (10%) and index 3 (15%) are used.
		int[] widthList = new int[] { 0, 5, 10, 15, 20, 25 };
		// All cells share this height: 52 density-independent pixels converted to real pixels.
		int pixels = (int) (52 * screenDensity);

		// Clear existing table
		TableLayout dayTable = (TableLayout) findViewById(R.id.day_table);
		table = (TableLayout) findViewById(R.id.value_table);
		dayTable.setBackgroundResource(android.R.color.transparent);
		table.setBackgroundResource(android.R.color.transparent);
		// onResume runs again after returning from the parameters screen, so old rows are removed
		// first; otherwise the table would grow on every resume.
		dayTable.removeAllViews();
		table.removeAllViews();

		try {
			String day = "";
			String tableHeaderTextStr = "";
			for (int i = 0; i < dateTimes.size(); i++) {
				// Formated time
				String formattedHour = formatterHour.withZone(timeZone).withLocale(locale).print((DateTime) dateTimes.get(i));

				// Formated date
				String formattedDay = formatterDay.withZone(timeZone).withLocale(locale).print((DateTime) dateTimes.get(i));
				String formattedMonth = formatterMonth.withZone(timeZone).withLocale(locale).print((DateTime) dateTimes.get(i));
				// A new day label, compared as the "EEE dd" text in the chosen zone, starts a
				// day/month cell in day_table and a column-title row in value_table. This keeps
				// the two tables' rows in step: one title row per day plus one row per time.
				if (!day.equals(formattedDay)) {
					day = formattedDay;

					// Day and month
					tableHeaderTextStr = formattedDay + "\n" + formattedMonth;
					// A header row must add cells in the same order and number as a data row
					// below, so that columns line up; each block here matches a block in the data
					// row.
					tableHeaderTextWidth = widthList[3];
					TextView textViewLine = createHeaderCell(tableHeaderTextStr, tableHeaderTextWidth, pixels, Gravity.CENTER);
					dayTable.addView(textViewLine);

					// Title line
					TableRow tableRow = new TableRow(this);
					tableRow.setLayoutParams(rowParams);
					tableRow.setGravity(Gravity.CENTER);
					tableRow.setBackgroundColor(Color.rgb(105, 105, 79));

					// Wind
					if (parameters.contains("ugrd")) {
						// Wind icon
						tableHeaderTextWidth = widthList[3];
						textViewLine = createHeaderCell(getString(R.string.graph_wind), tableHeaderTextWidth, pixels, Gravity.RIGHT);
						tableRow.addView(textViewLine);

						// Wind
						tableHeaderTextStr = "";
						tableHeaderTextWidth = widthList[3];
						textViewLine = createHeaderCell(tableHeaderTextStr, tableHeaderTextWidth, pixels, Gravity.LEFT);
						tableRow.addView(textViewLine);
					}

					// Pressure
					if (parameters.contains("prmsl")) {
						// Pressure
						tableHeaderTextStr = getString(R.string.graph_barometric_pressure);
						tableHeaderTextWidth = widthList[2];
						textViewLine = createHeaderCell(tableHeaderTextStr, tableHeaderTextWidth, pixels, Gravity.CENTER);
						tableRow.addView(textViewLine);
					}

					// Clouds
					if (parameters.contains("tcdc")) {
						// Clouds
						tableHeaderTextStr = getString(R.string.graph_clouds);
						tableHeaderTextWidth = widthList[2];
						textViewLine = createHeaderCell(tableHeaderTextStr, tableHeaderTextWidth, pixels, Gravity.CENTER);
						tableRow.addView(textViewLine);
					}

					// Rain
					if (parameters.contains("apcp")) {
						// Rain
						tableHeaderTextStr = getString(R.string.graph_rain);
						tableHeaderTextWidth = widthList[2];
						textViewLine = createHeaderCell(tableHeaderTextStr, tableHeaderTextWidth, pixels, Gravity.CENTER);
						tableRow.addView(textViewLine);
					}

					// Temperature
					if (parameters.contains("tmp")) {
						// Temperature
						tableHeaderTextStr = getString(R.string.graph_surface_air_temperature);
						tableHeaderTextWidth = widthList[2];
						textViewLine = createHeaderCell(tableHeaderTextStr, tableHeaderTextWidth, pixels, Gravity.CENTER);
						tableRow.addView(textViewLine);
					}

					// Waves
					if (parameters.contains("htsgw")) {
						// Waves
						tableHeaderTextStr = "Wave";
						tableHeaderTextWidth = widthList[2];
						textViewLine = createHeaderCell(tableHeaderTextStr, tableHeaderTextWidth, pixels, Gravity.CENTER);
						tableRow.addView(textViewLine);
					}

					// Cape
					if (parameters.contains("cape")) {
						// Cape
						tableHeaderTextStr = getString(R.string.graph_cape);
						tableHeaderTextWidth = widthList[2];
						textViewLine = createHeaderCell(tableHeaderTextStr, tableHeaderTextWidth, pixels, Gravity.CENTER);
						tableRow.addView(textViewLine);
					}

					// 500 mb Height
					if (parameters.contains("hgt")) {
						// 500 mb Height
						tableHeaderTextStr = getString(R.string.graph_500_mb_height);
						tableHeaderTextWidth = widthList[2];
						textViewLine = createHeaderCell(tableHeaderTextStr, tableHeaderTextWidth, pixels, Gravity.CENTER);
						tableRow.addView(textViewLine);
					}

					// Currents
					if (parameters.contains("uogrd")) {
						// Currents
						tableHeaderTextStr = getString(R.string.graph_currents);
						tableHeaderTextWidth = widthList[2];
						textViewLine = createHeaderCell(tableHeaderTextStr, tableHeaderTextWidth, pixels, Gravity.CENTER);
						tableRow.addView(textViewLine);
					}

					// Tide
					if (harborNearby) {
						// Tide icon
						tableHeaderTextWidth = widthList[2];
						textViewLine = createHeaderCell(getString(R.string.graph_TIDE_height_dashboard), tableHeaderTextWidth, pixels, Gravity.CENTER);
						tableRow.addView(textViewLine);

						// Tide
						tideIconIndex = tableRow.getChildCount() - 1;
						tableHeaderTextStr = getString(R.string.graph_TIDE_icon);
						tableHeaderTextWidth = widthList[3];
						textViewLine = createHeaderCell(tableHeaderTextStr, tableHeaderTextWidth, pixels, Gravity.CENTER);
						tableRow.addView(textViewLine);
					}

					// Add the row that is ready here
					table.addView(tableRow);
				}

				// Time difference to now, used to highlight the current time line
				Duration timeDiff = new Duration(now, (DateTime) dateTimes.get(i));

				// The colour is chosen in priority order: a grib time is medium grey, a row within
				// one minute of now is yellow, an inserted hourly row is light grey, and anything
				// else is medium grey and logged.
				TextView textViewHour = createCell(formattedHour, Color.BLACK, widthList[3], pixels, null);
				// We don't have to set the colors twice, so we do it here
				if (realDateTimes.contains(dateTimes.get(i))) {
					textViewHour.setBackgroundColor(Color.rgb(192, 192, 192));
				} else if (Math.abs(timeDiff.getStandardMinutes()) <= 1) {
					textViewHour.setBackgroundColor(Color.rgb(255, 255, 102));
				} else if (addedDateTimes.contains(dateTimes.get(i))) {
					textViewHour.setBackgroundColor(Color.rgb(220, 220, 220));
				} else {
					textViewHour.setBackgroundColor(Color.rgb(192, 192, 192));
					Log.w(TAG, "Unclassified dateTime " + ((DateTime) dateTimes.get(i)).toString());
				}
				dayTable.addView(textViewHour);

				// Data row
				TableRow tableRow = new TableRow(this);
				tableRow.setLayoutParams(rowParams);
				tableRow.setGravity(Gravity.CENTER);
				tableRow.setBackgroundColor(Color.WHITE);

				// Wind
				if (parameters.contains("ugrd")) {
					// Wind icon
					ImageView valueImageView = new ImageView(this);
					// Wind counts as present when the direction is non-zero or the speed is
					// positive; a speed of 1000 or more is treated as out of range.
					int gribContainsWind = (((GribDataPoint) gribDataPoints.get(i)).getWgrdc() != 0 ? 1 : 0) | (((GribDataPoint) gribDataPoints.get(i)).getWpowc() > 0 ? 1 : 0);
					int windValid = gribContainsWind;
					int windInRange = (((GribDataPoint) gribDataPoints.get(i)).getWpowc() < 1000 ? 1 : 0) & windValid;
					if (windInRange != 0) {
						// The icon name is "wind_" plus the lower-cased cardinal direction;
						// getIdentifier returns 0 when no drawable has that name, which falls back
						// to no_data.
						String windIcon = "wind_" + ConvertUnits.convertWindDirectionCardinal((int) ((GribDataPoint) gribDataPoints.get(i)).getWgrdc()).toLowerCase();
						int resId = getResources().getIdentifier(windIcon, "drawable", getPackageName());
						if (resId != 0) {
							valueImageView.setImageResource(resId);
							// Needs a WindDirection constant with exactly the drawable's name.
							valueImageView.setContentDescription(WindDirection.valueOf(windIcon).getLabel());
						} else {
							valueImageView.setImageResource(R.drawable.no_data);
							valueImageView.setContentDescription("unknown wind icon");
						}

						// Scales the speed by 1852/3600, the factor from knots to metres per
						// second, before picking a colour; for example, 20 becomes 10 after
						// truncation.
						int baseColor = ConvertUnits.getWindColor((int) ((((GribDataPoint) gribDataPoints.get(i)).getWpowc() / 3600.0) * 1852.0));
						GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] { baseColor, getResources().getColor(R.color.holo_blue) });
						gd.setAlpha(255);
						int currentapiVersion = android.os.Build.VERSION.SDK_INT;
						// setBackground exists only from API 16, so older devices keep the icon
						// without the gradient.
						if (currentapiVersion >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
							valueImageView.setBackground(gd);
						}

						tableRow.addView(valueImageView);
					} else {
						valueImageView.setImageResource(R.drawable.no_data);
						valueImageView.setContentDescription("unknown wind icon");
						tableRow.addView(valueImageView);
					}

					// Wind
					gribContainsWind = (((GribDataPoint) gribDataPoints.get(i)).getWgrdc() != 0 ? 1 : 0) | (((GribDataPoint) gribDataPoints.get(i)).getWpowc() > 0 ? 1 : 0);
					windValid = gribContainsWind;
					// The same test as for the icon, repeated for the text cell; an invalid or
					// out-of-range wind gives an empty cell so the column still lines up.
					windInRange = ((GribDataPoint) gribDataPoints.get(i)).getWpowc() < 1000 ? 1 : 0;
					if ((windValid & windInRange) != 0) {
						int windSpeed = (int) ((GribDataPoint) gribDataPoints.get(i)).getWpowc();
						windSpeed = ConvertUnits.ConvertWindSpeed(windSpeed, unitWS);
						String windSpeedUnit = ConvertUnits.ConvertWindSpeedUnit((int) ((GribDataPoint) gribDataPoints.get(i)).getWpowc(), (int) ((GribDataPoint) gribDataPoints.get(i)).getWgrdc(), unitWS);
						String windDirection = ConvertUnits.ConvertWindDirection((int) ((GribDataPoint) gribDataPoints.get(i)).getWpowc(), (int) ((GribDataPoint) gribDataPoints.get(i)).getWgrdc(), unitWD);
						if (unitWD.equals(context.getString(R.string.cardinal))) {
							// The speed is padded to three characters, with the direction on a
							// second line, either as cardinal text or as whole degrees.
							tableHeaderTextStr = String.format("%3d", windSpeed) + windSpeedUnit + "\n" + windDirection;
						} else if (unitWD.equals(context.getString(R.string.numeric))) {
							tableHeaderTextStr = String.format("%3d", windSpeed) + windSpeedUnit + "\n" + String.format("%3d", (int) ((GribDataPoint) gribDataPoints.get(i)).getWgrdc()) + "°";
						}
					} else {
						tableHeaderTextStr = "";
					}
					textView = createCell(tableHeaderTextStr, Color.BLACK, widthList[3], pixels, null);
					tableRow.addView(textView);
				}

				// Pressure
				if (parameters.contains("prmsl")) {
					String pressureUnit = "";
					if (showUnits) {
						pressureUnit = "\nhPa";
					}
					tableHeaderTextStr = "";
					// A zero or negative pressure is taken as missing and shows no text. The value
					// is truncated, so 1008.7 prints as "1008".
					if (((GribDataPoint) gribDataPoints.get(i)).getPrmslc() > 0) {
						tableHeaderTextStr = String.format("%4d", (int) ((GribDataPoint) gribDataPoints.get(i)).getPrmslc()) + pressureUnit;
					}
					int pressureColor = Color.BLACK;
					// Colour compares with 1013 hPa: above is red, below is blue, and exactly 1013
					// or missing is black, except that a missing value below 1013 is also blue.
					if (((GribDataPoint) gribDataPoints.get(i)).getPrmslc() > 1013.0) {
						pressureColor = Color.RED;
					} else if (((GribDataPoint) gribDataPoints.get(i)).getPrmslc() < 1013.0) {
						pressureColor = Color.BLUE;
					}
					textView = createCell(tableHeaderTextStr, pressureColor, widthList[2], pixels, null);
					tableRow.addView(textView);
				}

				// Clouds
				if (parameters.contains("tcdc")) {
					// Background
					int color = ConvertUnits.rgbColorToIntCloud((int) ((GribDataPoint) gribDataPoints.get(i)).getTcdcc());
					// Opacity grows with cover: 50% gives 60 and 100% gives 120; the 255 cap
					// applies only above about 212%.
					int mAlpha = (int) (((GribDataPoint) gribDataPoints.get(i)).getTcdcc() * 1.2);
					mAlpha = Math.min(255, mAlpha);
					// Text
					if (((GribDataPoint) gribDataPoints.get(i)).getTcdcc() > 0.5) {
						tableHeaderTextStr = String.format("%.0f", ((GribDataPoint) gribDataPoints.get(i)).getTcdcc()) + "%";
					} else {
						tableHeaderTextStr = "";
					}
					GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] { color, color });
					gd.setAlpha(mAlpha);
					gd.setCornerRadius(8);
					textView = createCell(tableHeaderTextStr, Color.BLACK, widthList[2], pixels, gd);
					tableRow.addView(textView);
				}

				// Rain
				if (parameters.contains("apcp")) {
					// Text
					tableHeaderTextStr = "";
					String rainUnit = "";
					if (showUnits) {
						rainUnit = "\nmm/h";
					}

					// Truncated, so values below 1 give an empty cell with no background; for
					// example, 2.7 prints as " 2".
					int apcp = (int) ((GribDataPoint) gribDataPoints.get(i)).getApcpc();
					if (apcp > 0) {
						// Background
						int color = ConvertUnits.rgbColorToIntRain((int) ((GribDataPoint) gribDataPoints.get(i)).getApcpc());
						tableHeaderTextStr = String.format("%2d", (int) ((GribDataPoint) gribDataPoints.get(i)).getApcpc()) + rainUnit;

						GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] { color, color });
						gd.setCornerRadius(8);
						gd.setAlpha(150);
						textView = createCell(tableHeaderTextStr, Color.BLACK, widthList[2], pixels, gd);
						tableRow.addView(textView);
					} else {
						textView = createCell("", Color.BLACK, widthList[2], pixels, null);
						tableRow.addView(textView);
					}

				}

				// Temperature
				if (parameters.contains("tmp")) {
					tableHeaderTextStr = "";
					// Values outside -271 to 100 are treated as missing. The colour is taken from
					// the raw value before any unit conversion.
					if ((((GribDataPoint) gribDataPoints.get(i)).getAirtmpc() > -271) && (((GribDataPoint) gribDataPoints.get(i)).getAirtmpc() < 100)) {
						// Icon color
						int color = ConvertUnits.rgbColorToIntAirTemp((int) ((GribDataPoint) gribDataPoints.get(i)).getAirtmpc());

						// Text
						if (unitTemp.equals("Fahrenheit")) {
							// Only the exact string "Fahrenheit" selects °F; any other setting
							// prints °C.
							tableHeaderTextStr = String.format("%3d", (int) ConvertUnits.convertTemperature(((GribDataPoint) gribDataPoints.get(i)).getAirtmpc(), unitTemp)) + "\n°F";
						} else {
							tableHeaderTextStr = String.format("%3d", (int) ConvertUnits.convertTemperature(((GribDataPoint) gribDataPoints.get(i)).getAirtmpc(), unitTemp)) + "\n°C";
						}

						GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] { color, color });
						gd.setCornerRadius(8);
						gd.setAlpha(150);
						textView = createCell(tableHeaderTextStr, Color.BLACK, widthList[2], pixels, gd);
						tableRow.addView(textView);

					} else {
						textView = createCell("", Color.BLACK, widthList[2], pixels, null);
						tableRow.addView(textView);
					}
				}

				// Waves
				if (parameters.contains("htsgw")) {
					tableHeaderTextStr = "";
					// A direction of 0 is taken as no direction, so only the height in metres is
					// shown.
					if (((GribDataPoint) gribDataPoints.get(i)).getHtsgwc() > 0) {
						if (((GribDataPoint) gribDataPoints.get(i)).getWvdirc() == 0) {
							tableHeaderTextStr = String.format("%.1f", ((GribDataPoint) gribDataPoints.get(i)).getHtsgwc()) + "\nm";
						} else {
							tableHeaderTextStr = String.format("%.1f", ((GribDataPoint) gribDataPoints.get(i)).getHtsgwc()) + "m\n" + String.format("%.0f", ((GribDataPoint) gribDataPoints.get(i)).getWvdirc()) + "°";
						}
					}
					textView = createCell(tableHeaderTextStr, Color.BLACK, widthList[2], pixels, null);
					tableRow.addView(textView);
				}

				// Cape
				if (parameters.contains("cape")) {
					tableHeaderTextStr = "";
					String capeUnit = "";
					if (showUnits) {
						capeUnit = "\nj/Kg";
					}
					if (((GribDataPoint) gribDataPoints.get(i)).getCapec() > 0) {
						tableHeaderTextStr = String.format("%.0f", ((GribDataPoint) gribDataPoints.get(i)).getCapec()) + capeUnit;
					}
					textView = createCell(tableHeaderTextStr, Color.BLACK, widthList[2], pixels, null);
					tableRow.addView(textView);
				}

				// 500 mb Height
				if (parameters.contains("hgt")) {
					tableHeaderTextStr = "";
					if (((GribDataPoint) gribDataPoints.get(i)).getHgt500c() > 0) {
						tableHeaderTextStr = String.format("%.0f", ((GribDataPoint) gribDataPoints.get(i)).getHgt500c()) + "\nm";
					}
					textView = createCell(tableHeaderTextStr, Color.BLACK, widthList[2], pixels, null);
					tableRow.addView(textView);
				}

				// Currents
				if (parameters.contains("uogrd")) {
					tableHeaderTextStr = "";
					if (((GribDataPoint) gribDataPoints.get(i)).getCurspeedc() > 0) {
						// Converts metres per second to knots; for example, 1.0 becomes "1.9kts".
						// The direction is shown in whole degrees.
						tableHeaderTextStr = String.format("%.1f", ((((GribDataPoint) gribDataPoints.get(i)).getCurspeedc() * 3600.0) / 1852.0)) + "kts\n" + String.format("%.0f", ((GribDataPoint) gribDataPoints.get(i)).getCurdirc()) + "°";
					}

					textView = createCell(tableHeaderTextStr, Color.BLACK, widthList[2], pixels, null);
					tableRow.addView(textView);
				}

				// Tide
				if (harborNearby) {
					// Icon
					ImageView valueImageView = new ImageView(this);
					// The generic tide image and empty text are placeholders at the index given by
					// tideIconIndex.
					valueImageView.setImageResource(R.drawable.tide);
					valueImageView.setContentDescription("unknown tide icon");
					tableRow.addView(valueImageView);

					// Text
					tableHeaderTextStr = "";
					textView = createCell(tableHeaderTextStr, Color.BLACK, widthList[3], pixels, null);
					tableRow.addView(textView);
				}

				// Adding the filled row to the table
				table.addView(tableRow);
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			// Any such exception while filling rows is logged and stops the loop, leaving the rows
			// already added in place.
			Log.e(TAG, "ArrayIndexOutOfBoundsException: " + e.getMessage());
		}

		// Populate appropriate the tide height data.
		new MeteogramTideTask(this).execute();

		// Cleared after the table is built and the tide task started; commit writes synchronously.
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("preparing_meteogram", false);
		editor.commit();
	}

	private TextView createCell(String text, int textColor, int tableHeaderTextWidth, int pixels, GradientDrawable gd) {
		// Width is a percentage of the current screen width; for example, 1080 pixels at 15 gives
		// 162.
		int width = getResources().getDisplayMetrics().widthPixels;
		textView = new TextView(this);
		textView.setText(text);
		textView.setTextColor(textColor);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
		// Integer division truncates any fraction of a pixel.
		textView.setWidth((width * tableHeaderTextWidth) / 100);
		textView.setHeight(pixels);
		textView.setGravity(Gravity.CENTER);
		if (gd != null) {
			int currentapiVersion = android.os.Build.VERSION.SDK_INT;
			if (currentapiVersion >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
				textView.setBackground(gd);
			}
		}
		return textView;
	}

	private TextView createHeaderCell(String text, int tableHeaderTextWidth, int pixels, int gravity) {
		int width = getResources().getDisplayMetrics().widthPixels;
		textView = new TextView(this);
		textView.setText(text);
		textView.setTextColor(Color.BLACK);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
		textView.setWidth((width * tableHeaderTextWidth) / 100);
		textView.setHeight(pixels);
		// The caller's gravity is combined with CENTER, so LEFT or RIGHT keeps the text vertically
		// centred.
		textView.setGravity(Gravity.CENTER | gravity);
		textView.setBackgroundColor(Color.rgb(119, 136, 153));
		return textView;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.meteogram_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret;
		switch (item.getItemId()) {
		case R.id.menu_parameters:
			// When that screen closes, onResume runs again and rebuilds the table with the new
			// settings.
			startActivity(new Intent(this, SetMeteogramParametersActivity.class));
			ret = true;
			break;

		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	}

	private String getTideIconName(TidePoint point) {
		String iconName;
		// Types 1 and -1 map to the high and low icons; types -2 and 2 round getHlPct up to the
		// next ten, with _d and _r suffixes, so 35 gives tide_40_d. Values above 100 use the 100
		// icon.
		switch (point.getHlType()) {
		case 1:
			iconName = "tide_high";
			break;
		case -1:
			iconName = "tide_low";
			break;
		case -2:
			if (point.getHlPct() <= 10) {
				iconName = "tide_10_d";
			} else if (point.getHlPct() <= 20) {
				iconName = "tide_20_d";
			} else if (point.getHlPct() <= 30) {
				iconName = "tide_30_d";
			} else if (point.getHlPct() <= 40) {
				iconName = "tide_40_d";
			} else if (point.getHlPct() <= 50) {
				iconName = "tide_50_d";
			} else if (point.getHlPct() <= 60) {
				iconName = "tide_60_d";
			} else if (point.getHlPct() <= 70) {
				iconName = "tide_70_d";
			} else if (point.getHlPct() <= 80) {
				iconName = "tide_80_d";
			} else if (point.getHlPct() <= 90) {
				iconName = "tide_90_d";
			} else if (point.getHlPct() <= 100) {
				iconName = "tide_100_d";
			} else {
				iconName = "tide_100_d";
			}
			break;
		case 2:
			if (point.getHlPct() <= 10) {
				iconName = "tide_10_r";
			} else if (point.getHlPct() <= 20) {
				iconName = "tide_20_r";
			} else if (point.getHlPct() <= 30) {
				iconName = "tide_30_r";
			} else if (point.getHlPct() <= 40) {
				iconName = "tide_40_r";
			} else if (point.getHlPct() <= 50) {
				iconName = "tide_50_r";
			} else if (point.getHlPct() <= 60) {
				iconName = "tide_60_r";
			} else if (point.getHlPct() <= 70) {
				iconName = "tide_70_r";
			} else if (point.getHlPct() <= 80) {
				iconName = "tide_80_r";
			} else if (point.getHlPct() <= 90) {
				iconName = "tide_90_r";
			} else if (point.getHlPct() <= 100) {
				iconName = "tide_100_r";
			} else {
				iconName = "tide_100_r";
			}
			break;
		// Any other type shows the low-tide icon.
		default:
			iconName = "tide_low";
		}
		return iconName;
	}

	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network getActiveNetworkInfo returns null, and then the result is false.
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		return netInfo != null && netInfo.isConnectedOrConnecting();
	}
}
