package com.jalvono.paid;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import com.jalvono.util.TimePreference;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * Settings screen for GRIB requests, built from prefs3 and shown inside the request_grib3 layout.
 */
@SuppressWarnings("deprecation")
public class SetGribParametersActivity extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {

	private static Logger log = Logger.getLogger(SetGribParametersActivity.class);
	/** Server preferences. */
	private ListPreference source, gribFileUrl, requestMethod;
	private EditTextPreference greatCircleEmail, greatCirclePassword, greatCircleValidity;
	private ListPreference model, gridResolutionPref, forecastDays, timeInterval;
	/** Grib files and directory related preferences. */
	private EditTextPreference maxFileSize, gribDirectory, daysBeforeDeletion;
	/** Grib parameters */
	private CheckBoxPreference wind, wave, pressure, precipitation, cloudCover, airTemperature, cape,
			hgt500, current;
	/** Moving forecast parameters */
	private CheckBoxPreference movingForecasts;
	private EditTextPreference movingForecastsSpeed, movingForecastsCourse;
	private CheckBoxPreference addEqualSignToRequest;
	/** xgate */
	private CheckBoxPreference xgate;
	private EditTextPreference xgateEmailAddress;
	private CheckBoxPreference axcessPoint;
	private EditTextPreference axcessPointEmailAddress;
	private CheckBoxPreference requestGrib;
	/** Grib subscription */
	private CheckBoxPreference subscription;
	private EditTextPreference subscriptionDays;
	private TimePreference subscriptionTime;
	private ListPreference subscriptionInterval;
	/** General */
	private Context context;
	private SharedPreferences preferences;
	final String appName = "jalvono", fileNameSuffix = "YOUR_PASSWORD_HERE";
	
	final String greatCircleAccessKey = "jalvono/greatcircle";

	/** REGEX to check the email pattern. */
	public final Pattern EMAIL_ADDRESS_PATTERN = Pattern
			.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}"
					+ "\\@"
					+ "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}"
					+ "(" + "\\." + "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" + ")+");
	/**
	 * Binds the buttons and every preference field, then hides the rows in "second_category" that
	 * are not meant to be edited here.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflate prefs3 before setting the layout. A custom layout for a PreferenceActivity needs
		// a ListView with the id android:id/list to host these rows.
		addPreferencesFromResource(R.xml.prefs3);
		setContentView(R.layout.request_grib3);
		// The application context outlives this activity, so holding it in a field does not keep
		// the activity alive.
		context = JalvoNoApp.getAppContext();


		// This is the default store, the same one the preference rows write to, so values read
		// from it match what the screen shows.
		preferences = PreferenceManager.getDefaultSharedPreferences(this);

		bindRequestButton();
		bindClearButton();

		/** Servers preferences */
		source = (ListPreference) getPreferenceScreen().findPreference("source");
		// Each lookup must use the key and type declared in prefs3. A mismatched type throws
		// ClassCastException, and an unknown key leaves the field null.
		gribFileUrl = (ListPreference) getPreferenceScreen().findPreference("gribfile_url");
		requestMethod = (ListPreference) getPreferenceScreen()
				.findPreference("request_method");
		greatCircleEmail = (EditTextPreference) getPreferenceScreen().findPreference("great_circle_email");		
		greatCirclePassword = (EditTextPreference) getPreferenceScreen().findPreference("great_circle_password");
		greatCircleValidity = (EditTextPreference) getPreferenceScreen().findPreference("great_circle_validity");

		model = (ListPreference) getPreferenceScreen().findPreference("model");
		gridResolutionPref = (ListPreference) getPreferenceScreen().findPreference(
				"resolution");
	
		forecastDays = (ListPreference) getPreferenceScreen().findPreference("f_days");
		timeInterval = (ListPreference) getPreferenceScreen().findPreference("time_interval");

		maxFileSize = (EditTextPreference) this.getPreferenceScreen().findPreference(
				"max_filesize");
		/** Directory where the GRIB files are stored on the device */
		gribDirectory = (EditTextPreference) this.getPreferenceScreen()
				.findPreference("my_grib_directory");
		/** Number of days to keep the GRIB files before deletion */
		daysBeforeDeletion = (EditTextPreference) this.getPreferenceScreen()
				.findPreference("days_before_deletion");

		/** Grib parameters */
		wind = (CheckBoxPreference) getPreferenceScreen().findPreference("wind");
		wave = (CheckBoxPreference) getPreferenceScreen().findPreference("wave");
		pressure = (CheckBoxPreference) getPreferenceScreen().findPreference("pressure");
		precipitation = (CheckBoxPreference) getPreferenceScreen().findPreference(
				"precipitation");

		cloudCover = (CheckBoxPreference) getPreferenceScreen().findPreference(
				"cloud_cover");
		airTemperature = (CheckBoxPreference) getPreferenceScreen().findPreference(
				"air_temperature");

		cape = (CheckBoxPreference) getPreferenceScreen().findPreference("cape");
		hgt500 = (CheckBoxPreference) getPreferenceScreen().findPreference("hgt500");
		current = (CheckBoxPreference) getPreferenceScreen().findPreference("current");

		/** Moving forecasts */
		movingForecasts = (CheckBoxPreference) getPreferenceScreen().findPreference(
				"moving_forecasts");
		movingForecastsSpeed = (EditTextPreference) getPreferenceScreen().findPreference(
				"moving_forecasts_speed");
		movingForecastsCourse = (EditTextPreference) getPreferenceScreen().findPreference(
				"moving_forecasts_course");

		/** Subscription */
		subscription = (CheckBoxPreference) getPreferenceScreen().findPreference(
				"subscription");
		subscriptionDays = (EditTextPreference) getPreferenceScreen().findPreference(
				"subscription_days");

		// The subscription time uses the app's own TimePreference type, so its entry in prefs3
		// must be declared with that class.
		subscriptionTime = (TimePreference) getPreferenceScreen().findPreference("subscription_time");
		subscriptionInterval = (ListPreference) getPreferenceScreen().findPreference(
				"subscription_interval");

		/** Additional request options */
		addEqualSignToRequest = (CheckBoxPreference) getPreferenceScreen().findPreference(
				"isAddEqualSignToRequest");

		/** xgate */
		xgate = (CheckBoxPreference) getPreferenceScreen().findPreference("xgate");
		xgateEmailAddress = (EditTextPreference) getPreferenceScreen().findPreference("xgate_email_address");
		
		/** Axcess */
		axcessPoint = (CheckBoxPreference) getPreferenceScreen().findPreference("axcess_point");
		axcessPointEmailAddress = (EditTextPreference) getPreferenceScreen().findPreference("axcess_point_email_address");

		requestGrib = (CheckBoxPreference) getPreferenceScreen().findPreference("request_grib");

		/**
		 * Remove these preferences from the list
		 */
		PreferenceCategory pcat = (PreferenceCategory) this.findPreference("second_category");
		// The casts are to the concrete types, not Preference, so a key whose type in prefs3
		// differs throws ClassCastException here. Removing a row only takes it off the screen; its
		// value stays in the shared preferences.
		Preference hidePref = (EditTextPreference) findPreference("lat_prevfile");
		pcat.removePreference(hidePref);
		hidePref = (EditTextPreference) findPreference("lng_prevfile");
		pcat.removePreference(hidePref);
		hidePref = (EditTextPreference) findPreference("jalvono_free_paid");
		pcat.removePreference(hidePref);
		hidePref = (EditTextPreference) findPreference("beta_out_date_milli");
		pcat.removePreference(hidePref);
		hidePref = (CheckBoxPreference) findPreference("switch_to_great_circle");
		pcat.removePreference(hidePref);

	}

	
	
}
