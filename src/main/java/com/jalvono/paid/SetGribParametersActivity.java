/*
 * Drives a preference screen whose rows are shown or hidden by detaching them from, and
 * re-attaching them to, three categories (first_category, second_category, third_category),
 * depending on the stored source and model strings. onCreate looks each row up once and keeps the
 * object in a field, so a row detached from the screen can later be re-added by reference.
 * onResume lays the screen out from stored values and registers the change listener only at the
 * very end; onPause removes it again. onSharedPreferenceChanged reacts per key and often writes
 * other keys through setValue, setChecked or setText; each write that changes a value calls the
 * listener again, nested, before the current call continues. Forecast days, time step and
 * resolution are clamped per model and by the free or paid flag, with one source taking its limits
 * from an account file; small helpers delete old GRIB files, ask to confirm a download size,
 * validate e-mail addresses and hash strings with MD5.
 */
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

import android.os.Environment;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.jalvono.util.RegionsFilesListDownload;
import java.io.IOException;
import java.text.SimpleDateFormat;

import android.content.Intent;
import android.os.Build;
import java.util.ArrayList;
import java.util.List;

import android.app.AlertDialog;
import android.widget.Button;

import com.google.analytics.tracking.android.MapBuilder;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.nio.charset.StandardCharsets;

import util.FileSizeHelper;

import unnamed.GrbExtensionFilter;
import unnamed.IntegerPickListener;
import unnamed.SaveParamsClickListener;
import unnamed.AccountSetupClickListener;

/**
 * Settings screen for GRIB requests. Each resume rebuilds the visible preferences for the selected
 * source: JalvoNo, JalvoNo_for_Iridium, Great_Circle, SailDocs, the Other/Open_* group or GMN.
 * It adjusts model, resolution and forecast days to fit that source and persists the adjusted
 * values.
 */
/** 
 * This class represents the JalvoNo Options and Paramenters activity.
 * In this activity, parameters related to GRIB download and GRIB display can be change by this sailor.
 * @see android.preference.PreferenceActivity
 */
@SuppressWarnings("deprecation")
public class SetGribParametersActivity extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {

	// Initialize logger
	private static Logger log = Logger.getLogger(SetGribParametersActivity.class);
	/** Server preferences. */
	private ListPreference source, gribFileUrl, requestMethod;
	/**
	 * Great Circle account rows. The validity row's stored value is read as a Unix time in
	 * seconds, where -1 or an empty string both mean that no subscription is known. The password
	 * row never shows its stored text in its title: onResume writes a dotted mask and the listener
	 * a dashed one.
	 */
	private EditTextPreference greatCircleEmail, greatCirclePassword, greatCircleValidity;
	/**
	 * Rows that every model-based source tunes. onResume and the listener write their values with
	 * setValue, so what they display is also persisted as strings such as "0.5", "3" or "8". The
	 * listener parses time_interval and f_days as integers on every call, whatever key changed.
	 */
	private ListPreference model, gridResolutionPref, forecastDays, timeInterval;
	/** Grib files and directory related preferences. */
	private EditTextPreference maxFileSize, gribDirectory, daysBeforeDeletion;
	/** Grib parameters */
	private CheckBoxPreference wind, wave, pressure, precipitation, cloudCover, airTemperature, cape,
			hgt500, current;
	/** Moving forecast parameters */
	private CheckBoxPreference movingForecasts;
	/**
	 * Speed and course rows are attached only while the stored moving_forecasts flag is true. The
	 * listener refills an emptied speed with 6 and an emptied course with 270, and turns any
	 * course of 360 or more into 0.
	 */
	private EditTextPreference movingForecastsSpeed, movingForecastsCourse;
	/**
	 * Checkbox offered only by the "SailDocs" source; every other source path detaches it from
	 * second_category.
	 */
	private CheckBoxPreference addEqualSignToRequest;
	/** xgate */
	private CheckBoxPreference xgate;
	/**
	 * Address row for the xgate option. It is detached from third_category whenever the stored
	 * xgate flag is false, and re-added when the flag is turned on.
	 */
	private EditTextPreference xgateEmailAddress;
	/**
	 * Kept mutually exclusive with xgate: turning either one on unchecks the other, both in
	 * onResume and in the listener.
	 */
	private CheckBoxPreference axcessPoint;
	/**
	 * Address row for the axcess_point option, detached whenever its flag is false and re-added
	 * when the flag is turned on.
	 */
	private EditTextPreference axcessPointEmailAddress;
	/**
	 * Looked up in onCreate, then detached from second_category at the end of every onResume.
	 * getRequestGrib still returns this object after it has been detached.
	 */
	private CheckBoxPreference requestGrib;
	/** Grib subscription */
	private CheckBoxPreference subscription;
	/**
	 * Number of subscription days. The listener rewrites an empty or zero entry as 30 and, for the
	 * "SailDocs" source, cuts anything above 180 down to 180.
	 */
	private EditTextPreference subscriptionDays;
	/**
	 * Time-of-day row whose title carries a UTC suffix. It is attached only while the stored
	 * subscription flag is true, and only by sources that offer a subscription.
	 */
	private TimePreference subscriptionTime;
	/**
	 * Interval between subscription deliveries. It is shown and hidden together with the days and
	 * time rows, following the stored subscription flag.
	 */
	private ListPreference subscriptionInterval;
	/** General */
	private Context context;
	/**
	 * Default shared preferences for this activity, the same store the listener receives as its
	 * argument. Reads made after a setValue, setChecked or setText already see the new value,
	 * because those calls persist it straight away.
	 */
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
	 * Aliases filled at the end of onCreate. The listener is only registered later, in onResume,
	 * so these are set whenever it reads them, provided prefs3 declares every key looked up.
	 */
	private TimePreference subscription_time;

	/**
	 * Shown only for the "JalvoNo_for_Iridium" source and the catch-all sources. Its entries are
	 * replaced per source or per model.
	 */
	private ListPreference gribfile_url;
	/**
	 * Same object as requestMethod. The listener stores the sms value for the "JalvoNo",
	 * "Great_Circle" and Other-group sources, and the email_iridium value for
	 * "JalvoNo_for_Iridium" and "SailDocs".
	 */
	private ListPreference request_method;
	/**
	 * Same object as gridResolutionPref. Values are written as Double.toString output: 0.25
	 * becomes "0.25", 1.0 becomes "1.0", and 0.020 becomes "0.02".
	 */
	private ListPreference gribResolution;
	/**
	 * Same object as timeInterval. Its stored value must parse as an integer, since the listener
	 * parses it on every call, whatever key triggered it.
	 */
	private ListPreference time_interval;
	private ListPreference subscription_interval;
	/**
	 * Same object as forecastDays. The listener clamps it per source and model, and the free
	 * version caps it at 2 days.
	 */
	private ListPreference f_days;
	/**
	 * Same objects as the camelCase Great Circle fields. They are re-added to first_category only
	 * when the source changes to "Great_Circle"; every other source path detaches them.
	 */
	private EditTextPreference great_circle_email;
	private EditTextPreference great_circle_password;
	private EditTextPreference great_circle_validity;
	/**
	 * Same object as maxFileSize. The stored value is parsed as kilobytes and compared with 45
	 * whenever xgate or axcess_point is turned on.
	 */
	private EditTextPreference max_filesize;
	/**
	 * Same object as gribDirectory. The listener rewrites an emptied value as download.
	 */
	private EditTextPreference my_grib_directory;
	/**
	 * Same object as daysBeforeDeletion. The listener raises values below 5 to 5; any other value
	 * starts cleanOldGribFiles.
	 */
	private EditTextPreference days_before_deletion;
	private EditTextPreference subscription_days;
	/**
	 * Same objects as xgateEmailAddress and axcessPointEmailAddress. They are re-added to
	 * third_category when their own flag is checked while the request method is not the email
	 * value.
	 */
	private EditTextPreference xgate_email_address;
	private EditTextPreference axcess_point_email_address;

	/**
	 * Builds the screen once. It inflates prefs3 into the preference tree and request_grib3 as the
	 * content view, binds the two buttons, caches every row and drops the stored-only rows. The
	 * buttons are bound after setContentView because bindRequestButton and bindClearButton find
	 * them with findViewById.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Creates the preference tree that every later findPreference call searches. All rows
		// start attached to the categories they are declared in within prefs3; later code then
		// only detaches rows or attaches cached ones.
		addPreferencesFromResource(R.xml.prefs3);
		// Replaces the default list layout with request_grib3. The layout must supply the list
		// that PreferenceActivity fills, plus request_button, clear_account_button,
		// great_circle_validity_layout and LinearLayoutAdView, which other methods look up by id.
		setContentView(R.layout.request_grib3);
		// The application context, not this activity, is what the cleanup toasts, the Great Circle
		// helper objects and getContext receive.
		context = JalvoNoApp.getAppContext();


		// The preferences declared in prefs3 persist into this same default store, so onResume,
		// the listener and the helpers all read and write one set of values.
		preferences = PreferenceManager.getDefaultSharedPreferences(this);

		bindRequestButton();
		bindClearButton();

		/** Servers preferences */
		source = (ListPreference) getPreferenceScreen().findPreference("source");
		// Each lookup casts the result of findPreference. A key missing from prefs3 leaves the
		// field null, and a key declared with another widget type throws ClassCastException here.
		gribFileUrl = (ListPreference) getPreferenceScreen().findPreference("gribfile_url");
		requestMethod = (ListPreference) getPreferenceScreen()
				.findPreference("request_method");
		greatCircleEmail = (EditTextPreference) getPreferenceScreen().findPreference("great_circle_email");		
		greatCirclePassword = (EditTextPreference) getPreferenceScreen().findPreference("great_circle_password");
		greatCircleValidity = (EditTextPreference) getPreferenceScreen().findPreference("great_circle_validity");

		// The model row's entries are replaced per source in onResume and the listener. The stored
		// model value decides which parameter rows appear and which resolution, step and day
		// values are written.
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

		// TimePreference is a project class; the cast requires subscription_time to be declared
		// with that type in prefs3.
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

		// request_grib is cached before onResume detaches it, so this field keeps the object for
		// getRequestGrib even after the row leaves the screen.
		requestGrib = (CheckBoxPreference) getPreferenceScreen().findPreference("request_grib");

		/**
		 * Remove these preferences from the list
		 */
		PreferenceCategory pcat = (PreferenceCategory) this.findPreference("second_category");
		// These five keys hold stored values that the screen never shows. Removing them here once
		// is enough, since no code path re-adds them. Each cast assumes the matching widget type
		// in prefs3.
		Preference hidePref = (EditTextPreference) findPreference("lat_prevfile");
		pcat.removePreference(hidePref);
		hidePref = (EditTextPreference) findPreference("lng_prevfile");
		pcat.removePreference(hidePref);
		// jalvono_free_paid stays in the store after its row is detached. onResume and the
		// listener parse it, 0 meaning the free version and any other integer the paid one.
		hidePref = (EditTextPreference) findPreference("jalvono_free_paid");
		pcat.removePreference(hidePref);
		hidePref = (EditTextPreference) findPreference("beta_out_date_milli");
		pcat.removePreference(hidePref);
		// switch_to_great_circle is cast to CheckBoxPreference, unlike the four EditTextPreference
		// rows removed above it.
		hidePref = (CheckBoxPreference) findPreference("switch_to_great_circle");
		pcat.removePreference(hidePref);

		// onSharedPreferenceChanged reaches the same rows through these second names
		subscription_time = subscriptionTime; gribfile_url = gribFileUrl; request_method = requestMethod; gribResolution = gridResolutionPref;
		// Continues the aliasing; these assignments copy references only, so both field names
		// refer to the very same Preference objects.
		time_interval = timeInterval; subscription_interval = subscriptionInterval; f_days = forecastDays; great_circle_email = greatCircleEmail;
		great_circle_password = greatCirclePassword; great_circle_validity = greatCircleValidity; max_filesize = maxFileSize; my_grib_directory = gribDirectory;
		days_before_deletion = daysBeforeDeletion; subscription_days = subscriptionDays; xgate_email_address = xgateEmailAddress;
		axcess_point_email_address = axcessPointEmailAddress;
	}

	
	
	/**
	 * Lays the screen out from the stored values each time the activity comes to the front. Titles
	 * are refreshed first, then one branch per source detaches and re-attaches rows and clamps
	 * values, then the xgate and axcess_point rows are reconciled, and the listener is registered
	 * last. Registering last means the many writes made here do not re-enter
	 * onSharedPreferenceChanged, since onPause unregistered it.
	 */
	@Override
	protected void onResume() {

		super.onResume();


		// An unset source defaults to JalvoNo, which also selects the first branch below.
		source.setTitle(getString(R.string.source_title)+preferences.getString("source", "JalvoNo"));
		// Titles concatenate a resource label with the raw stored string. An unset request_method
		// or model shows only the label.
		requestMethod.setTitle(getString(R.string.request_method_title )+preferences.getString("request_method", ""));
		model.setTitle(getString(R.string.model_title )+preferences.getString("model", ""));
		// Resolution is shown with a degree sign; a stored 0.5 shows as the label followed by
		// 0.5°.
		gridResolutionPref.setTitle(getString(R.string.resolution_title)+preferences.getString("resolution", "")+"\u00B0");
		// The "8" default here only applies to the title while f_days is unset; the per-source
		// clamping below parses f_days with a "2" default instead.
		forecastDays.setTitle(getString(R.string.f_Days_title)+preferences.getString("f_days", "8"));
		// The singular suffix is picked only when the interval is exactly 1; 3, 6 or 24 all take
		// time_interval_3. The stored value must be an integer string, or parseInt throws
		// NumberFormatException.
		String s = (Integer.parseInt(preferences.getString("time_interval","3")) == 1 ? getString(R.string.time_interval_1) : getString(R.string.time_interval_3));
		timeInterval.setTitle(getString(R.string.time_interval_title)+preferences.getString("time_interval", "")+s);	
		// max_filesize is displayed in kb, with 5000 shown while it is unset.
		maxFileSize.setTitle(getString(R.string.max_filesize_title)+preferences.getString("max_filesize", "5000") +" kb");
		gribDirectory.setTitle(getString(R.string.my_grib_directory_title) + preferences.getString("my_grib_directory", ""));
		// days_before_deletion shows 90 while unset, matching the default cleanOldGribFiles uses.
		daysBeforeDeletion.setTitle(getString(R.string.days_before_deletion_title)+ preferences.getString("days_before_deletion", "90") +getString(R.string.days));
		// 0 marks the free version and any other integer the paid one. Every source branch below
		// may read it, including the free-version model downgrade and the day caps.
		final int jalvono_free_paid = Integer.parseInt(preferences.getString("jalvono_free_paid", "0"));		


		// Source strings are compared exactly, so case matters: a stored value matching none of
		// the branches below skips straight to the xgate and axcess_point reconciliation and the
		// title.
		String preference_source = preferences.getString("source", "JalvoNo");
		// JalvoNo branch: SMS requests, the model_gribeClimber list, and no rows for region,
		// request method, Great Circle account, resolution, moving forecasts, subscription or the
		// equals-sign option.
		if(preference_source.equals("JalvoNo")) {
			// setValue persists at once, so the title on the next line already shows the sms
			// string, and the request_method test further down compares that same string.
			requestMethod.setValue(getString(R.string.sms)); 
			requestMethod.setTitle(getString(R.string.request_method_title )+preferences.getString("request_method", ""));
			// Entries are the labels the list shows and entry values are what gets stored; the two
			// arrays must have the same length and order.
			model.setEntries(getResources().getStringArray(R.array.model_gribeClimber));
			model.setEntryValues(getResources().getStringArray(R.array.model_gribeClimber_values));

			// Every removal looks the row up again by key instead of using the cached field.
			// findPreference returns null once a row is detached, so each guard keeps repeated
			// resumes from removing a row twice.
			PreferenceCategory myPrefCat = (PreferenceCategory)findPreference("first_category");
			ListPreference gpfUrlPref = (ListPreference)findPreference("gribfile_url");            
			if (gpfUrlPref != null)
				myPrefCat.removePreference(gpfUrlPref);


			// The validity layout is part of the content view, not the preference tree, so it is
			// hidden with setVisibility rather than detached.
			findViewById(R.id.great_circle_validity_layout).setVisibility(View.GONE);

			PreferenceCategory myPrefCat3 = (PreferenceCategory)findPreference("first_category");
			ListPreference requestMethodPref = (ListPreference)findPreference("request_method");            
			if (requestMethodPref != null)
				myPrefCat3.removePreference(requestMethodPref);

			// The three Great Circle account rows are detached together; only the "Great_Circle"
			// branch shows the validity layout and fills these rows.
			PreferenceCategory myPrefCat4 = (PreferenceCategory)findPreference("first_category");
			EditTextPreference great_circle_emailPref = (EditTextPreference)findPreference("great_circle_email");            
			if (great_circle_emailPref != null)
				myPrefCat4.removePreference(great_circle_emailPref);
			EditTextPreference great_circle_passwordPref = (EditTextPreference)findPreference("great_circle_password");            
			if (great_circle_passwordPref != null)
				myPrefCat4.removePreference(great_circle_passwordPref);

			EditTextPreference great_circle_subscriptionPref = (EditTextPreference)findPreference("great_circle_validity");            
			if (great_circle_subscriptionPref != null)
				myPrefCat4.removePreference(great_circle_subscriptionPref);

			// Resolution is not offered for this source, yet the model blocks below still write a
			// resolution value into the store.
			PreferenceCategory myPrefCat5 = (PreferenceCategory)findPreference("first_category");
			ListPreference resolutionPref = (ListPreference)findPreference("resolution");            
			if (resolutionPref != null)
				myPrefCat5.removePreference(resolutionPref);	   			

			// Moving forecasts and their speed and course rows are all detached, so the stored
			// flag no longer matters for the layout of this source.
			PreferenceCategory myPrefCat9 = (PreferenceCategory)findPreference("first_category");
			PreferenceScreen moving_forecastsPrefScreen = getPreferenceScreen();
			CheckBoxPreference moving_forecastsPref = (CheckBoxPreference) moving_forecastsPrefScreen.findPreference("moving_forecasts");
			if (moving_forecastsPref != null)
				myPrefCat9.removePreference(moving_forecastsPref);
			EditTextPreference moving_forecasts_speedPref = (EditTextPreference)findPreference("moving_forecasts_speed");            
			if (moving_forecasts_speedPref != null)
				myPrefCat9.removePreference(moving_forecasts_speedPref);  
			EditTextPreference moving_forecasts_coursePref = (EditTextPreference)findPreference("moving_forecasts_course");            
			if (moving_forecasts_coursePref != null)
				myPrefCat9.removePreference(moving_forecasts_coursePref); 


			// Subscription rows are children of second_category, which is why this group, not
			// first_category, is the one they are detached from.
			PreferenceCategory myPrefCat6 = (PreferenceCategory)findPreference("second_category");
			PreferenceScreen subscriptionPrefScreen = getPreferenceScreen();
			CheckBoxPreference subscriptionPref = (CheckBoxPreference) subscriptionPrefScreen.findPreference("subscription");
			if (subscriptionPref != null)
				myPrefCat6.removePreference(subscriptionPref);


			EditTextPreference subscription_daysPref = (EditTextPreference)findPreference("subscription_days");            
			if (subscription_daysPref != null)
				myPrefCat6.removePreference(subscription_daysPref);

			TimePreference subscription_timePref = (TimePreference)findPreference("subscription_time");            
			if (subscription_timePref != null)
				myPrefCat6.removePreference(subscription_timePref);

			ListPreference subscription_intervalPref = (ListPreference)findPreference("subscription_interval");            
			if (subscription_intervalPref != null)
				myPrefCat6.removePreference(subscription_intervalPref);


			// The equals-sign option belongs to second_category and is detached here as for every
			// source except "SailDocs".
			PreferenceCategory myPrefCat7 = (PreferenceCategory)findPreference("second_category");
			PreferenceScreen isAddEqualSignToRequestPrefScreen = getPreferenceScreen();
			CheckBoxPreference isAddEqualSignToRequestPref = (CheckBoxPreference) isAddEqualSignToRequestPrefScreen.findPreference("isAddEqualSignToRequest");
			if (isAddEqualSignToRequestPref != null)
				myPrefCat7.removePreference(isAddEqualSignToRequestPref);
			

			// Normalises an unknown model: a stored value containing none of these six substrings,
			// compared in lower case, becomes gfs_050. Example: a stored gem becomes gfs_050,
			// while gfs_025 or myocean_med are kept. An unset model reads as an empty string and
			// is also replaced.
			if(!preferences.getString("model", "").toLowerCase().contains("gfs")
					&& !preferences.getString("model", "").toLowerCase().contains("myocean")
					&& !preferences.getString("model", "").toLowerCase().contains("ww3")
					&& !preferences.getString("model", "").toLowerCase().contains("arpege")
					&& !preferences.getString("model", "").toLowerCase().contains("arome")
					&& !preferences.getString("model", "").toLowerCase().contains("nam_conus")) {
				// Persisted at once, so the read just below sees gfs_050.
				model.setValue("gfs_050");
			}

			// After the step above an unset model has already been written as gfs_050, so the
			// default here is only a fallback for the read.
			String modelPreference = preferences.getString("model", "gfs_050");
			// An exact GFS value, which the "SailDocs" model list stores, maps to gfs_050. The
			// local copy is updated too, because the checks below test the local value rather than
			// the store.
			if (modelPreference.equalsIgnoreCase("GFS")) {
				model.setValue("gfs_050");
				model.setTitle(getString(R.string.model_title )+"gfs_050");
				modelPreference = "gfs_050";
			}

			// GFS layout: wind (checked), pressure, cloud cover and precipitation, with the
			// resolution taken from the suffix: gfs_025 gives 0.25, gfs_050 0.5, gfs_100 1.0. A
			// gfs value with another suffix keeps whatever resolution was stored.
			if (modelPreference.toLowerCase().contains("gfs")) {
				PreferenceCategory myPrefCata = (PreferenceCategory)findPreference("first_category");
				CheckBoxPreference prefs_CheckBoxPref2 = (CheckBoxPreference)getPreferenceScreen().findPreference("air_temperature");
				if (prefs_CheckBoxPref2 != null)
					myPrefCata.removePreference(prefs_CheckBoxPref2);
				CheckBoxPreference prefs_CheckBoxPref4 = (CheckBoxPreference)getPreferenceScreen().findPreference("cape");
				if (prefs_CheckBoxPref4 != null)
					myPrefCata.removePreference(prefs_CheckBoxPref4);
				CheckBoxPreference prefs_CheckBoxPref5 = (CheckBoxPreference)getPreferenceScreen().findPreference("hgt500");
				if (prefs_CheckBoxPref5 != null)
					myPrefCata.removePreference(prefs_CheckBoxPref5);
				CheckBoxPreference prefs_CheckBoxPref6 = (CheckBoxPreference)getPreferenceScreen().findPreference("current");
				if (prefs_CheckBoxPref6 != null)
					myPrefCata.removePreference(prefs_CheckBoxPref6);
				CheckBoxPreference prefs_CheckBoxPref7 = (CheckBoxPreference)getPreferenceScreen().findPreference("wave");
				if (prefs_CheckBoxPref7 != null)
					myPrefCata.removePreference(prefs_CheckBoxPref7);
				// addPreference takes the objects cached in onCreate; this is how rows detached by
				// another source or model come back. It is called whether or not the row is
				// already attached.
				myPrefCata.addPreference(wind);
				// setChecked persists true even if wind had been cleared, so every resume with a
				// GFS model leaves wind checked.
				wind.setChecked(true);
				myPrefCata.addPreference(pressure);
				myPrefCata.addPreference(cloudCover);
				myPrefCata.addPreference(precipitation);
				if(modelPreference.equalsIgnoreCase("gfs_025")) {
					gridResolutionPref.setValue(Double.toString(0.25));
				} 
				else if(modelPreference.equalsIgnoreCase("gfs_050")) {
					gridResolutionPref.setValue(Double.toString(0.5));
				} 
				else if(modelPreference.equalsIgnoreCase("gfs_100")) {
					gridResolutionPref.setValue(Double.toString(1.0));
				} 	
			}

			// Wave model layout: only wind and wave stay attached, wind checked, and the
			// resolution is fixed at 1.1.
			if (modelPreference.equalsIgnoreCase("ww3_glo")) {
				PreferenceCategory myPrefCata = (PreferenceCategory)findPreference("first_category");
				CheckBoxPreference prefs_CheckBoxPref1 = (CheckBoxPreference)getPreferenceScreen().findPreference("pressure");
				if (prefs_CheckBoxPref1 != null)
					myPrefCata.removePreference(prefs_CheckBoxPref1);
				CheckBoxPreference prefs_CheckBoxPref2 = (CheckBoxPreference)getPreferenceScreen().findPreference("precipitation");
				if (prefs_CheckBoxPref2 != null)
					myPrefCata.removePreference(prefs_CheckBoxPref2);
				CheckBoxPreference prefs_CheckBoxPref3 = (CheckBoxPreference)getPreferenceScreen().findPreference("cloud_cover");
				if (prefs_CheckBoxPref3 != null)
					myPrefCata.removePreference(prefs_CheckBoxPref3);
				CheckBoxPreference prefs_CheckBoxPref4 = (CheckBoxPreference)getPreferenceScreen().findPreference("air_temperature");
				if (prefs_CheckBoxPref4 != null)
					myPrefCata.removePreference(prefs_CheckBoxPref4);
				CheckBoxPreference prefs_CheckBoxPref5 = (CheckBoxPreference)getPreferenceScreen().findPreference("cape");
				if (prefs_CheckBoxPref5 != null)
					myPrefCata.removePreference(prefs_CheckBoxPref5);
				CheckBoxPreference prefs_CheckBoxPref6 = (CheckBoxPreference)getPreferenceScreen().findPreference("hgt500");
				if (prefs_CheckBoxPref6 != null)
					myPrefCata.removePreference(prefs_CheckBoxPref6);
				CheckBoxPreference prefs_CheckBoxPref7 = (CheckBoxPreference)getPreferenceScreen().findPreference("current");
				if (prefs_CheckBoxPref7 != null)
					myPrefCata.removePreference(prefs_CheckBoxPref7);



				myPrefCata.addPreference(wind);
				wind.setChecked(true);
				myPrefCata.addPreference(wave);
				gridResolutionPref.setValue(Double.toString(1.1));

			}

			// Regional models keep only wind and pressure. contains() also matches nam_conus_nest
			// and any arpege variant, while the exact tests below choose the resolution.
			if (modelPreference.toLowerCase().contains("arpege") || modelPreference.toLowerCase().contains("arome") || modelPreference.toLowerCase().contains("nam_conus")) {
				PreferenceCategory myPrefCata = (PreferenceCategory)findPreference("first_category");
				CheckBoxPreference prefs_CheckBoxPref1 = (CheckBoxPreference)getPreferenceScreen().findPreference("precipitation");
				if (prefs_CheckBoxPref1 != null)
					myPrefCata.removePreference(prefs_CheckBoxPref1);
				CheckBoxPreference prefs_CheckBoxPref3 = (CheckBoxPreference)getPreferenceScreen().findPreference("cloud_cover");
				if (prefs_CheckBoxPref3 != null)
					myPrefCata.removePreference(prefs_CheckBoxPref3);
				CheckBoxPreference prefs_CheckBoxPref2 = (CheckBoxPreference)getPreferenceScreen().findPreference("air_temperature");
				if (prefs_CheckBoxPref2 != null)
					myPrefCata.removePreference(prefs_CheckBoxPref2);
				CheckBoxPreference prefs_CheckBoxPref4 = (CheckBoxPreference)getPreferenceScreen().findPreference("cape");
				if (prefs_CheckBoxPref4 != null)
					myPrefCata.removePreference(prefs_CheckBoxPref4);
				CheckBoxPreference prefs_CheckBoxPref5 = (CheckBoxPreference)getPreferenceScreen().findPreference("hgt500");
				if (prefs_CheckBoxPref5 != null)
					myPrefCata.removePreference(prefs_CheckBoxPref5);
				CheckBoxPreference prefs_CheckBoxPref6 = (CheckBoxPreference)getPreferenceScreen().findPreference("current");
				if (prefs_CheckBoxPref6 != null)
					myPrefCata.removePreference(prefs_CheckBoxPref6);
				CheckBoxPreference prefs_CheckBoxPref7 = (CheckBoxPreference)getPreferenceScreen().findPreference("wave");
				if (prefs_CheckBoxPref7 != null)
					myPrefCata.removePreference(prefs_CheckBoxPref7);
				myPrefCata.addPreference(wind);
				wind.setChecked(true);
				myPrefCata.addPreference(pressure);

				// A value that contains arpege, arome or nam_conus but matches none of the five
				// names keeps its stored resolution.
				if(modelPreference.equalsIgnoreCase("arpege_europe")) {
					gridResolutionPref.setValue(Double.toString(0.1));
				} 
				else if(modelPreference.equalsIgnoreCase("arpege_monde")) {
					gridResolutionPref.setValue(Double.toString(0.5));
				} 
				else if(modelPreference.equalsIgnoreCase("arome")) {
					gridResolutionPref.setValue(Double.toString(0.025));
				} 
				else if(modelPreference.equalsIgnoreCase("nam_conus")) {
					gridResolutionPref.setValue(Double.toString(0.1));
				} 
				else if(modelPreference.equalsIgnoreCase("nam_conus_nest")) {
					gridResolutionPref.setValue(Double.toString(0.05));
				} 
			}

			// The free version only offers the 0.5 degree GFS among these models
			if(jalvono_free_paid==0) {
				// Example: free version with arpege_europe. The block above has set 0.1 and shown
				// wind and pressure; here the model becomes gfs_050, and the GFS block further
				// down then writes 0.5 and re-attaches cloud cover and precipitation.
				if (modelPreference.equalsIgnoreCase("gfs_025")
						|| modelPreference.toLowerCase().contains("arpege")
						|| modelPreference.toLowerCase().contains("arome")
						|| modelPreference.toLowerCase().contains("nam_conus")) {
					model.setValue("gfs_050");
					model.setTitle(getString(R.string.model_title )+"gfs_050");
					modelPreference = "gfs_050";
				}
			}

			// MyOcean layout: current is the only parameter left and is forced checked. Each named
			// variant fixes both resolution and time step, for example myocean_global gives 0.083
			// and 24 hours. The variant tests use equals, so case must match exactly.
			if (modelPreference.toLowerCase().contains("myocean")) {

				PreferenceCategory myPrefCata = (PreferenceCategory)findPreference("first_category");
				CheckBoxPreference prefs_CheckBoxPref1 = (CheckBoxPreference)getPreferenceScreen().findPreference("wind");
				if (prefs_CheckBoxPref1 != null)
					myPrefCata.removePreference(prefs_CheckBoxPref1);
				CheckBoxPreference prefs_CheckBoxPref2 = (CheckBoxPreference)getPreferenceScreen().findPreference("pressure");
				if (prefs_CheckBoxPref2 != null)
					myPrefCata.removePreference(prefs_CheckBoxPref2);
				CheckBoxPreference prefs_CheckBoxPref3 = (CheckBoxPreference)getPreferenceScreen().findPreference("precipitation");
				if (prefs_CheckBoxPref3 != null)
					myPrefCata.removePreference(prefs_CheckBoxPref3);
				CheckBoxPreference prefs_CheckBoxPref4 = (CheckBoxPreference)getPreferenceScreen().findPreference("cloud_cover");
				if (prefs_CheckBoxPref4 != null)
					myPrefCata.removePreference(prefs_CheckBoxPref4);
				CheckBoxPreference prefs_CheckBoxPref5 = (CheckBoxPreference)getPreferenceScreen().findPreference("air_temperature");
				if (prefs_CheckBoxPref5 != null)
					myPrefCata.removePreference(prefs_CheckBoxPref5);
				CheckBoxPreference prefs_CheckBoxPref6 = (CheckBoxPreference)getPreferenceScreen().findPreference("wave");
				if (prefs_CheckBoxPref6 != null)
					myPrefCata.removePreference(prefs_CheckBoxPref6);
				CheckBoxPreference prefs_CheckBoxPref7 = (CheckBoxPreference)getPreferenceScreen().findPreference("cape");
				if (prefs_CheckBoxPref7 != null)
					myPrefCata.removePreference(prefs_CheckBoxPref7);
				CheckBoxPreference prefs_CheckBoxPref8 = (CheckBoxPreference)getPreferenceScreen().findPreference("hgt500");
				if (prefs_CheckBoxPref8 != null)
					myPrefCata.removePreference(prefs_CheckBoxPref8);

				myPrefCata.addPreference(current);
				current.setChecked(true);

				// myocean_ibi and myocean_baltic use a 1-hour step; the other variants use 24
				// hours except myocean_enws, which is 1 hour.
				if(modelPreference.equals("myocean_ibi")) {
					gridResolutionPref.setValue(Double.toString(0.028));
					timeInterval.setValue(Integer.toString(1));
				} else if(modelPreference.equals("myocean_global")) {
					gridResolutionPref.setValue(Double.toString(0.083));
					timeInterval.setValue(Integer.toString(24));
				} else if(modelPreference.equals("myocean_med")) {
					gridResolutionPref.setValue(Double.toString(0.063));
					timeInterval.setValue(Integer.toString(24));
				} else if(modelPreference.equals("myocean_baltic")) {
					gridResolutionPref.setValue(Double.toString(0.02));
					timeInterval.setValue(Integer.toString(1));
				} else if(modelPreference.equals("myocean_global_met")) {
					gridResolutionPref.setValue(Double.toString(0.25));
					timeInterval.setValue(Integer.toString(24));
				} else if(modelPreference.equals("myocean_enws")) {
					gridResolutionPref.setValue(Double.toString(0.083));
					timeInterval.setValue(Integer.toString(1));
				}
			}

			else if (modelPreference.toLowerCase().contains("gfs")) {
				PreferenceCategory myPrefCata = (PreferenceCategory)findPreference("first_category");
				CheckBoxPreference prefs_CheckBoxPref2 = (CheckBoxPreference)getPreferenceScreen().findPreference("air_temperature");
				if (prefs_CheckBoxPref2 != null)
					myPrefCata.removePreference(prefs_CheckBoxPref2);
				CheckBoxPreference prefs_CheckBoxPref4 = (CheckBoxPreference)getPreferenceScreen().findPreference("cape");
				if (prefs_CheckBoxPref4 != null)
					myPrefCata.removePreference(prefs_CheckBoxPref4);
				CheckBoxPreference prefs_CheckBoxPref5 = (CheckBoxPreference)getPreferenceScreen().findPreference("hgt500");
				if (prefs_CheckBoxPref5 != null)
					myPrefCata.removePreference(prefs_CheckBoxPref5);
				CheckBoxPreference prefs_CheckBoxPref6 = (CheckBoxPreference)getPreferenceScreen().findPreference("current");
				if (prefs_CheckBoxPref6 != null)
					myPrefCata.removePreference(prefs_CheckBoxPref6);
				CheckBoxPreference prefs_CheckBoxPref7 = (CheckBoxPreference)getPreferenceScreen().findPreference("wave");
				if (prefs_CheckBoxPref7 != null)
					myPrefCata.removePreference(prefs_CheckBoxPref7);

				myPrefCata.addPreference(wind);
				wind.setChecked(true);
				myPrefCata.addPreference(pressure);
				myPrefCata.addPreference(cloudCover);
				myPrefCata.addPreference(precipitation);
				if(modelPreference.equalsIgnoreCase("gfs_025")) {
					gridResolutionPref.setValue(Double.toString(0.25));
				} 
				else if(modelPreference.equalsIgnoreCase("gfs_050")) {
					gridResolutionPref.setValue(Double.toString(0.5));
				}
			}





			// request_method was set to sms at the start of this branch, so this compares the sms
			// string with the email string. When they differ, xgate and axcess_point are attached
			// to third_category.
			if(preferences.getString("request_method", "").equals(getString(R.string.email))) {
				PreferenceCategory xgatePrefScreencat = (PreferenceCategory)findPreference("third_category");
				CheckBoxPreference xgatePref = (CheckBoxPreference) getPreferenceScreen().findPreference("xgate");
				if (xgatePref != null)
					xgatePrefScreencat.removePreference(xgatePref);
				EditTextPreference xgateAddressPref = (EditTextPreference)findPreference("xgate_email_address");
				if (xgateAddressPref != null)
					xgatePrefScreencat.removePreference(xgateAddressPref);
				CheckBoxPreference axcessPointPref = (CheckBoxPreference) getPreferenceScreen().findPreference("axcess_point");
				if (axcessPointPref != null)
					xgatePrefScreencat.removePreference(axcessPointPref);
				EditTextPreference axcessPointPrefAdress = (EditTextPreference)findPreference("axcess_point_email_address");
			} else {
				PreferenceCategory xgatePrefScreencat = (PreferenceCategory)findPreference("third_category");
				xgatePrefScreencat.addPreference(xgate);
				xgatePrefScreencat.addPreference(axcessPoint);
			}
			// f_days must hold an integer string. Integer.parseInt throws NumberFormatException on
			// anything else; an unset count reads as the default 2.
			int selectedForecastDays = Integer.parseInt(preferences.getString("f_days", "2"));
			// Days are clamped to 1..limit per model. GFS: 2 in the free version, 16 in the paid
			// one. Example: paid with 20 stored gives 16; 0 stored gives 1.
			if (modelPreference.toLowerCase().contains("gfs")) {
				if(jalvono_free_paid==0) {
					selectedForecastDays = Math.max(1, Math.min(selectedForecastDays, 2));
				} else	{
					selectedForecastDays = Math.max(1, Math.min(selectedForecastDays, 16));
				}
				forecastDays.setValue(Integer.toString(selectedForecastDays));
			}
			// The remaining limits use exact names: ww3_glo 8, myocean_ibi 4, myocean_enws 8,
			// myocean_global 7, myocean_med 10, myocean_baltic 7, myocean_global_met 7, arome 2,
			// both arpege models 4, nam_conus 4, nam_conus_nest 3. A model matching none of them
			// keeps its stored day count.
			if (modelPreference.equals("ww3_glo")) {
				selectedForecastDays = Math.max(1, Math.min(selectedForecastDays, 8));
				forecastDays.setValue(Integer.toString(selectedForecastDays));
			}
			if (modelPreference.equals("myocean_ibi")) {
				selectedForecastDays = Math.max(1, Math.min(selectedForecastDays, 4));
				forecastDays.setValue(Integer.toString(selectedForecastDays));			
			}

			if (modelPreference.equals("myocean_enws")) {
				selectedForecastDays = Math.max(1, Math.min(selectedForecastDays, 8));
				forecastDays.setValue(Integer.toString(selectedForecastDays));			
			}

			if (modelPreference.equals("myocean_global")) {
				selectedForecastDays = Math.max(1, Math.min(selectedForecastDays, 7));
				forecastDays.setValue(Integer.toString(selectedForecastDays));			
			}
			if (modelPreference.equals("myocean_med")) {
				selectedForecastDays = Math.max(1, Math.min(selectedForecastDays, 10));
				forecastDays.setValue(Integer.toString(selectedForecastDays));			
			}
			if (modelPreference.equals("myocean_baltic")) {
				selectedForecastDays = Math.max(1, Math.min(selectedForecastDays, 7));
				forecastDays.setValue(Integer.toString(selectedForecastDays));			
			}
			if (modelPreference.equals("myocean_global_met")) {
				selectedForecastDays = Math.max(1, Math.min(selectedForecastDays, 7));
				forecastDays.setValue(Integer.toString(selectedForecastDays));			
			}

			if (modelPreference.equals("arome")) {
				selectedForecastDays = Math.max(1, Math.min(selectedForecastDays, 2));
				forecastDays.setValue(Integer.toString(selectedForecastDays));			
			}
			if (modelPreference.equals("arpege_europe")) {
				selectedForecastDays = Math.max(1, Math.min(selectedForecastDays, 4));
				forecastDays.setValue(Integer.toString(selectedForecastDays));			
			}
			if (modelPreference.equals("arpege_monde")) {
				selectedForecastDays = Math.max(1, Math.min(selectedForecastDays, 4));
				forecastDays.setValue(Integer.toString(selectedForecastDays));			
			}
			if (modelPreference.equals("nam_conus")) {
				selectedForecastDays = Math.max(1, Math.min(selectedForecastDays, 4));
				forecastDays.setValue(Integer.toString(selectedForecastDays));			
			}
			if (modelPreference.equals("nam_conus_nest")) {
				selectedForecastDays = Math.max(1, Math.min(selectedForecastDays, 3));
				forecastDays.setValue(Integer.toString(selectedForecastDays));			
			}
			// Titles are written after every setValue so they show the clamped values; f_days is
			// re-read from the store, which setValue has already updated.
			model.setTitle(getString(R.string.model_title )+modelPreference);
			forecastDays.setTitle(getString(R.string.f_Days_title)+preferences.getString("f_days", "8"));


		}


		else if(preference_source.equals("JalvoNo_for_Iridium")) {
			// Iridium branch: e-mail requests through email_iridium, no resolution or time step
			// rows, no parameter checkboxes, and the region list filled from the arpege region
			// files.
			requestMethod.setValue(getString(R.string.email_iridium));
			PreferenceCategory myPrefCat3 = (PreferenceCategory)findPreference("first_category");
			ListPreference requestMethodPref = (ListPreference)findPreference("request_method");            
			if (requestMethodPref != null)
				myPrefCat3.removePreference(requestMethodPref);



			findViewById(R.id.great_circle_validity_layout).setVisibility(View.GONE);

			PreferenceCategory myPrefCat4 = (PreferenceCategory)findPreference("first_category");
			EditTextPreference great_circle_emailPref = (EditTextPreference)findPreference("great_circle_email");            
			if (great_circle_emailPref != null)
				myPrefCat4.removePreference(great_circle_emailPref);
			EditTextPreference great_circle_passwordPref = (EditTextPreference)findPreference("great_circle_password");            
			if (great_circle_passwordPref != null)
				myPrefCat4.removePreference(great_circle_passwordPref);

			EditTextPreference great_circle_subscriptionPref = (EditTextPreference)findPreference("great_circle_validity");            
			if (great_circle_subscriptionPref != null)
				myPrefCat4.removePreference(great_circle_subscriptionPref);

			// Resolution and time step are both detached for this source; the JalvoNo branch keeps
			// the time step row attached.
			PreferenceCategory myPrefCat5 = (PreferenceCategory)findPreference("first_category");
			ListPreference resolutionPref = (ListPreference)findPreference("resolution");            
			if (resolutionPref != null)
				myPrefCat5.removePreference(resolutionPref);
			ListPreference time_intervalPref = (ListPreference)findPreference("time_interval");            
			if (time_intervalPref != null)
				myPrefCat5.removePreference(time_intervalPref);

			
			PreferenceCategory myPrefCat10 = (PreferenceCategory)findPreference("first_category");
			PreferenceScreen moving_forecastsPrefScreen = getPreferenceScreen();
			CheckBoxPreference moving_forecastsPref = (CheckBoxPreference) moving_forecastsPrefScreen.findPreference("moving_forecasts");
			if (moving_forecastsPref != null)
				myPrefCat10.removePreference(moving_forecastsPref);
			EditTextPreference moving_forecasts_speedPref = (EditTextPreference)findPreference("moving_forecasts_speed");            
			if (moving_forecasts_speedPref != null)
				myPrefCat10.removePreference(moving_forecasts_speedPref);  
			EditTextPreference moving_forecasts_coursePref = (EditTextPreference)findPreference("moving_forecasts_course");            
			if (moving_forecasts_coursePref != null)
				myPrefCat10.removePreference(moving_forecasts_coursePref); 

			// All nine parameter rows are detached here, so no checkbox is offered for this
			// source.
			PreferenceCategory myPrefCat6 = (PreferenceCategory)findPreference("first_category");
			PreferenceScreen windPrefScreen = getPreferenceScreen();
			CheckBoxPreference windPref = (CheckBoxPreference) windPrefScreen.findPreference("wind");
			if (windPref != null)
				myPrefCat6.removePreference(windPref);
			CheckBoxPreference pressurePref = (CheckBoxPreference) windPrefScreen.findPreference("pressure");
			if (pressurePref != null)
				myPrefCat6.removePreference(pressurePref);
			CheckBoxPreference precipitationPref = (CheckBoxPreference) windPrefScreen.findPreference("precipitation");
			if (precipitationPref != null)
				myPrefCat6.removePreference(precipitationPref);
			CheckBoxPreference cloudCoverPref = (CheckBoxPreference) windPrefScreen.findPreference("cloud_cover");
			if (cloudCoverPref != null)
				myPrefCat6.removePreference(cloudCoverPref);
			CheckBoxPreference air_temperaturePref = (CheckBoxPreference) windPrefScreen.findPreference("air_temperature");
			if (air_temperaturePref != null)
				myPrefCat6.removePreference(air_temperaturePref);
			CheckBoxPreference wavePref = (CheckBoxPreference) windPrefScreen.findPreference("wave");
			if (wavePref != null)
				myPrefCat6.removePreference(wavePref);
			CheckBoxPreference capePref = (CheckBoxPreference) windPrefScreen.findPreference("cape");
			if (capePref != null)
				myPrefCat6.removePreference(capePref);
			CheckBoxPreference hgt500Pref = (CheckBoxPreference) windPrefScreen.findPreference("hgt500");
			if (hgt500Pref != null)
				myPrefCat6.removePreference(hgt500Pref);
			CheckBoxPreference currentPref = (CheckBoxPreference) windPrefScreen.findPreference("current");
			if (currentPref != null)
				myPrefCat6.removePreference(currentPref);

			// The equals-sign option is detached, as for every source except "SailDocs".
			PreferenceCategory myPrefCat7 = (PreferenceCategory)findPreference("second_category");
			PreferenceScreen isAddEqualSignToRequestPrefScreen = getPreferenceScreen();
			CheckBoxPreference isAddEqualSignToRequestPref = (CheckBoxPreference) isAddEqualSignToRequestPrefScreen.findPreference("isAddEqualSignToRequest");
			if (isAddEqualSignToRequestPref != null)
				myPrefCat7.removePreference(isAddEqualSignToRequestPref);


			// model_iridium replaces the list. The stored model is checked against arpege_europe
			// and arpege_monde a few lines down, independent of what this array contains.
			model.setEntries(getResources().getStringArray(R.array.model_iridium));
			model.setEntryValues(getResources().getStringArray(R.array.model_iridium_values));
			
			
			// Moving-forecast titles are refreshed even though the moving_forecasts checkbox was
			// detached above; speed defaults to 6 and course to 270 degrees.
			movingForecastsSpeed.setTitle(getString(R.string.moving_forecasts_speed_title )+preferences.getString("moving_forecasts_speed", "6") + " "+getString(R.string.kt) );
			movingForecastsCourse.setTitle(getString(R.string.moving_forecasts_course_title)+preferences.getString("moving_forecasts_course", "270")+"\u00B0");
			
			// Speed and course rows follow the stored flag rather than a visible checkbox, so a
			// flag set while another source was active still shows them here.
			if (!preferences.getBoolean("moving_forecasts", false)) {
				PreferenceCategory myPrefCat12 = (PreferenceCategory)findPreference("first_category");
				EditTextPreference moving_forecasts_speedPref1 = (EditTextPreference)findPreference("moving_forecasts_speed");            
				if (moving_forecasts_speedPref1 != null)
					myPrefCat12.removePreference(moving_forecasts_speedPref1); 
				EditTextPreference moving_forecasts_coursePref1 = (EditTextPreference)findPreference("moving_forecasts_course");            
				if (moving_forecasts_coursePref1 != null)
					myPrefCat12.removePreference(moving_forecasts_coursePref1); 
				
			} else {
				PreferenceCategory myPrefCat12 = (PreferenceCategory)findPreference("first_category");
				myPrefCat12.addPreference(movingForecastsSpeed);
				myPrefCat12.addPreference(movingForecastsCourse);
			}
			
			
			// Subscription titles: days default to 30 and time to 06:00 UTC. These lines change
			// text only; the rows are attached or detached just below.
			subscriptionDays.setTitle(getString(R.string.subscription_days_title )+preferences.getString("subscription_days", "30") +getString(R.string.jours));
			subscriptionTime.setTitle(getString(R.string.subscription_time_title)+preferences.getString("subscription_time", "06:00")+" UTC");					
			subscriptionInterval.setTitle(getString(R.string.subscription_interval_title)+preferences.getString("subscription_interval","toto")+ getString(R.string.jours_2));
			
			PreferenceCategory myPrefCat8 = (PreferenceCategory)findPreference("second_category");
			// The subscription checkbox is re-attached, then its three detail rows follow the
			// stored subscription flag.
			myPrefCat8.addPreference(subscription);
			
			if (!preferences.getBoolean("subscription", false)) {
				PreferenceCategory myPrefCat13 = (PreferenceCategory)findPreference("second_category");
				EditTextPreference subscription_daysPref = (EditTextPreference)findPreference("subscription_days");            
				if (subscription_daysPref != null)
					myPrefCat13.removePreference(subscription_daysPref);

				TimePreference subscription_timePref = (TimePreference)findPreference("subscription_time");            
				if (subscription_timePref != null)
					myPrefCat13.removePreference(subscription_timePref);

				ListPreference subscription_intervalPref = (ListPreference)findPreference("subscription_interval");            
				if (subscription_intervalPref != null)
					myPrefCat13.removePreference(subscription_intervalPref);
			}
			else {
				PreferenceCategory myPrefCat11 = (PreferenceCategory)findPreference("second_category");
				myPrefCat11.addPreference(subscriptionDays);
				myPrefCat11.addPreference(subscriptionTime);
				myPrefCat11.addPreference(subscriptionInterval);
			}

			// Iridium offers xgate and axcess_point whatever the request method is.
			PreferenceCategory xgatePrefScreencat = (PreferenceCategory)findPreference("third_category");
			xgatePrefScreencat.addPreference(xgate);
			xgatePrefScreencat.addPreference(axcessPoint);

			PreferenceCategory myPrefCatk = (PreferenceCategory)findPreference("first_category");
			// gribFileUrl, cached in onCreate, is re-attached because the JalvoNo, SailDocs and
			// Great_Circle branches detach it.
			myPrefCatk.addPreference(gribFileUrl);

			// Only the two arpege models are kept. Any other stored value, including an unset
			// model read as gfs_050, is replaced by arpege_europe, so modelPreference ends as one
			// of the two names, ignoring case.
			String modelPreference = preferences.getString("model", "gfs_050");
			if (modelPreference.equalsIgnoreCase("arpege_europe") || modelPreference.equalsIgnoreCase("arpege_monde")) 
			{

			}
			else {
				model.setValue("arpege_europe");
				model.setTitle(getString(R.string.model_title )+"arpege_europe");
				modelPreference = "arpege_europe";
			}

			CharSequence[] regionCoordinates = new CharSequence[3];
			regionCoordinates[0] = "One";
			regionCoordinates[1] = "Two";
			regionCoordinates[2] = "Three";
			CharSequence[] regionNames;

			if (modelPreference.equalsIgnoreCase("arpege_europe")) {


				// Names and coordinates come from the same regions file and are matched by index:
				// the summary for a chosen name is the coordinate at that name's index.
				regionNames = RegionsFilesListDownload.readRegionfileNames("arpege_europe_regions.txt");
				regionCoordinates = RegionsFilesListDownload.readRegionfileCoordinates("arpege_europe_regions.txt");		    				    
			}

			else if(modelPreference.equalsIgnoreCase("arpege_monde")) {
				regionNames = RegionsFilesListDownload.readRegionfileNames("arpege_monde_regions.txt");
				regionCoordinates = RegionsFilesListDownload.readRegionfileCoordinates("arpege_monde_regions.txt");		   
			}
			else {
				regionNames = regionCoordinates;
			}

			// Entries and entry values are both the region names, so the stored gribfile_url is a
			// name, and coordinates appear only in the summary.
			gribFileUrl.setEntries(regionNames);
			gribFileUrl.setEntryValues(regionNames);


			// Set summary to the coordinates of the selected region
			if (gribFileUrl.getEntry() == null) {		        
				// getEntry is null when the stored value is not one of the current names, for
				// example after switching between the two arpege files. The first region is then
				// stored, and since setValue persists, the lookup below finds index 0.
				gribFileUrl.setValue(regionNames[0].toString());
				String urlString = preferences.getString("gribfile_url", getString(R.string.get_url_list));
				gribFileUrl.setTitle(getString(R.string.gribfile_url_title) + urlString);
				gribFileUrl.setSummary(regionCoordinates[gribFileUrl.findIndexOfValue(urlString)]);		        
			} else {
				// getEntry was non-null, so the stored value is one of the names and
				// findIndexOfValue returns its position in the coordinates array.
				String urlString = preferences.getString("gribfile_url", getString(R.string.get_url_list));
				gribFileUrl.setTitle(getString(R.string.gribfile_url_title) + gribFileUrl.getEntry());
				gribFileUrl.setSummary(regionCoordinates[gribFileUrl.findIndexOfValue(urlString)]);		        
			}

			// arpege_europe is clamped to 1..4, and arpege_monde is set to 4 whatever was stored.
			// The free version then caps the result at 2; a free arpege_monde ends at 2.
			int selectedForecastDays = Integer.parseInt(preferences.getString("f_days", "2"));
			if(modelPreference.equals("arpege_europe")) {
				selectedForecastDays = Math.max(1, Math.min(selectedForecastDays, 4));
				forecastDays.setValue(Integer.toString(selectedForecastDays));
			} else if(modelPreference.equals("arpege_monde")) {
				selectedForecastDays = 4;
				forecastDays.setValue(Integer.toString(selectedForecastDays));
			}

			if(jalvono_free_paid==0) {
				selectedForecastDays = Math.max(1, Math.min(selectedForecastDays, 2));
			}
			// This last write makes the free cap stick, replacing the per-model value written just
			// above.
			forecastDays.setValue(Integer.toString(selectedForecastDays));
			forecastDays.setTitle(getString(R.string.f_Days_title)+preferences.getString("f_days", "8"));
		}

		else if (preference_source.equals("Great_Circle")){	

			// Great_Circle branch: account rows and validity layout visible, model list model_gc,
			// and forecast days limited by the step_to hours read from the account file.
			findViewById(R.id.great_circle_validity_layout).setVisibility(View.VISIBLE);

			greatCircleEmail.setTitle(getString(R.string.great_circle_email)+preferences.getString("great_circle_email", ""));
			// setText writes the stored e-mail back so the edit dialog opens with it.
			greatCircleEmail.setText(preferences.getString("great_circle_email", ""));

			// The password title shows a fixed mask, never the stored text.
			greatCirclePassword.setTitle(getString(R.string.great_circle_password)+"....."); 
			greatCirclePassword.setText(preferences.getString("great_circle_password", ""));

			requestMethod.setTitle(getString(R.string.request_method_title )+preferences.getString("request_method", getString(R.string.sms)));

			// Validity is evaluated only when both credentials are stored; otherwise a toast asks
			// for them and the validity row keeps its previous title.
			if(preferences.getString("great_circle_email", "").length() > 0 && preferences.getString("great_circle_password", "").length() > 0) {
				// great_circle_validity holds Unix seconds as a string; empty and missing both
				// become -1, which marks an unknown subscription. parseLong throws on any other
				// non-numeric text.
				String unixTimeString = preferences.getString("great_circle_validity", "-1");
				if(unixTimeString.length()==0)  unixTimeString = "-1";

				long unixTime = Long.parseLong(unixTimeString);
				// Difference in seconds between expiry and now; currentTimeMillis is divided by
				// 1000 to match the stored unit. Example: an expiry 86400 seconds ahead gives a
				// diff of 86400, so the not-expired path runs.
				long diff = unixTime - System.currentTimeMillis() / 1000;

				String greatCircleStatus = preferences.getString("great_circle_subscription", "");

				// Three cases: -1 shows an unknown validity; a future time shows the stored
				// subscription name and the expiry date; a past time leaves title and summary as
				// they were.
				if (unixTime != -1) {
					if (diff > 0) { // not expired
						// expressed in seconds
						String pattern = "dd MMM yyyy";
						SimpleDateFormat format = new SimpleDateFormat(pattern);
						greatCircleValidity.setTitle(getString(R.string.great_circle_subscription)+greatCircleStatus);
						// The seconds value is multiplied by 1000 because SimpleDateFormat.format
						// takes milliseconds. The date uses the device's default locale and time
						// zone, as day, short month and four-digit year.
						greatCircleValidity.setSummary(getString(R.string.great_circle_status)+format.format((long)unixTime*1000));
					} 
				} else {
					greatCircleValidity.setTitle(getString(R.string.great_circle_validity)+getString(R.string.unknown));
				}
			} else {				
				Toast.makeText(SetGribParametersActivity.this, getString(R.string.toast_missing_email_or_password), Toast.LENGTH_LONG).show();
			}







			// model_gc becomes the model list; the stored model is then normalised below against
			// gfs and myocean only.
			model.setEntries(getResources().getStringArray(R.array.model_gc));
			model.setEntryValues(getResources().getStringArray(R.array.model_gc_values));
			requestMethod.setTitle(getString(R.string.request_method_title )+preferences.getString("request_method", ""));	   
			// hgt500 starts unchecked each time this source is laid out; the atmospheric layout
			// below re-attaches its row without checking it.
			hgt500.setChecked(false);	


			// Region, resolution, moving forecasts, subscription and the equals-sign option are
			// all detached for this source; the request method row stays as prefs3 or an earlier
			// change left it.
			PreferenceCategory myPrefCat = (PreferenceCategory)findPreference("first_category");
			ListPreference gribFileUrl = (ListPreference)findPreference("gribfile_url");            
			if (gribFileUrl != null)
				myPrefCat.removePreference(gribFileUrl);            

			PreferenceCategory myPrefCat5 = (PreferenceCategory)findPreference("first_category");
			ListPreference resolutionPref = (ListPreference)findPreference("resolution");            
			if (resolutionPref != null)
				myPrefCat5.removePreference(resolutionPref);	         

			PreferenceCategory myPrefCat9 = (PreferenceCategory)findPreference("first_category");
			PreferenceScreen moving_forecastsPrefScreen = getPreferenceScreen();
			CheckBoxPreference moving_forecastsPref = (CheckBoxPreference) moving_forecastsPrefScreen.findPreference("moving_forecasts");
			if (moving_forecastsPref != null)
				myPrefCat9.removePreference(moving_forecastsPref);
			EditTextPreference moving_forecasts_speedPref = (EditTextPreference)findPreference("moving_forecasts_speed");            
			if (moving_forecasts_speedPref != null)
				myPrefCat9.removePreference(moving_forecasts_speedPref);  
			EditTextPreference moving_forecasts_coursePref = (EditTextPreference)findPreference("moving_forecasts_course");            
			if (moving_forecasts_coursePref != null)
				myPrefCat9.removePreference(moving_forecasts_coursePref); 


			PreferenceCategory myPrefCat6 = (PreferenceCategory)findPreference("second_category");
			PreferenceScreen subscriptionPrefScreen = getPreferenceScreen();
			CheckBoxPreference subscriptionPref = (CheckBoxPreference) subscriptionPrefScreen.findPreference("subscription");
			if (subscriptionPref != null)
				myPrefCat6.removePreference(subscriptionPref);


			EditTextPreference subscription_daysPref = (EditTextPreference)findPreference("subscription_days");            
			if (subscription_daysPref != null)
				myPrefCat6.removePreference(subscription_daysPref);

			TimePreference subscription_timePref = (TimePreference)findPreference("subscription_time");            
			if (subscription_timePref != null)
				myPrefCat6.removePreference(subscription_timePref);

			ListPreference subscription_intervalPref = (ListPreference)findPreference("subscription_interval");            
			if (subscription_intervalPref != null)
				myPrefCat6.removePreference(subscription_intervalPref);


			PreferenceCategory myPrefCat7 = (PreferenceCategory)findPreference("second_category");
			PreferenceScreen isAddEqualSignToRequestPrefScreen = getPreferenceScreen();
			CheckBoxPreference isAddEqualSignToRequestPref = (CheckBoxPreference) isAddEqualSignToRequestPrefScreen.findPreference("isAddEqualSignToRequest");
			if (isAddEqualSignToRequestPref != null)
				myPrefCat7.removePreference(isAddEqualSignToRequestPref);
			// Two-step normalisation: a value without gfs or myocean becomes gfspara_0_5, and any
			// value containing gfs, such as gfspara_0_25, is then also forced to gfspara_0_5.
			// Afterwards the stored model is gfspara_0_5 or contains myocean.
			if(!preferences.getString("model", "").toLowerCase().contains("gfs")
					&& !preferences.getString("model", "").toLowerCase().contains("myocean"))  {
				model.setValue("gfspara_0_5");
			}

			String modelPreference = preferences.getString("model", "gfspara_0_5");
			if (modelPreference.toLowerCase().contains("gfs")) {
				model.setValue("gfspara_0_5");
				model.setTitle(getString(R.string.model_title )+"gfspara_0_5");
			}

			// Re-read from the store, which the setValue calls above have already updated, with an
			// empty default.
			modelPreference = preferences.getString("model", "");
			// ofs and values starting with myocean_ lead to the current-only layout in the else
			// branch; ww3_glo and ww3_eu get the wave-only layout; anything else gets the seven
			// atmospheric rows.
			if (!modelPreference.equals("ofs") &&
					!modelPreference.startsWith("myocean_")) {	
				if (modelPreference.equals("ww3_glo") || modelPreference.equals("ww3_eu")) {
					PreferenceCategory myPrefCat6a = (PreferenceCategory)findPreference("first_category");
					CheckBoxPreference windPref = (CheckBoxPreference) getPreferenceScreen().findPreference("wind");
					if (windPref != null)
						myPrefCat6a.removePreference(windPref);
					CheckBoxPreference pressurePref = (CheckBoxPreference) getPreferenceScreen().findPreference("pressure");
					if (pressurePref != null)
						myPrefCat6a.removePreference(pressurePref);
					CheckBoxPreference precipitationPref = (CheckBoxPreference) getPreferenceScreen().findPreference("precipitation");
					if (precipitationPref != null)
						myPrefCat6a.removePreference(precipitationPref);
					CheckBoxPreference cloudCoverPref = (CheckBoxPreference) getPreferenceScreen().findPreference("cloud_cover");
					if (cloudCoverPref != null)
						myPrefCat6a.removePreference(cloudCoverPref);
					CheckBoxPreference air_temperaturePref = (CheckBoxPreference) getPreferenceScreen().findPreference("air_temperature");
					if (air_temperaturePref != null)
						myPrefCat6a.removePreference(air_temperaturePref);
					CheckBoxPreference capePref = (CheckBoxPreference) getPreferenceScreen().findPreference("cape");
					if (capePref != null)
						myPrefCat6a.removePreference(capePref);
					CheckBoxPreference hgt500Pref = (CheckBoxPreference) getPreferenceScreen().findPreference("hgt500");
					if (hgt500Pref != null)
						myPrefCat6a.removePreference(hgt500Pref);
					CheckBoxPreference currentPref = (CheckBoxPreference) getPreferenceScreen().findPreference("current");
					if (currentPref != null)
						myPrefCat6a.removePreference(currentPref);
					// wave is forced checked, as the only parameter row left for these two models.
					myPrefCat6a.addPreference(wave);
					wave.setChecked(true);
				} else {
					// Atmospheric layout: wind, pressure, precipitation, cloud cover, air
					// temperature, cape and hgt500 are attached, and wave and current detached; no
					// box is checked or cleared here.
					PreferenceCategory myPrefCat6b = (PreferenceCategory)findPreference("first_category");
					myPrefCat6b.addPreference(wind);
					myPrefCat6b.addPreference(pressure);
					myPrefCat6b.addPreference(precipitation);
					myPrefCat6b.addPreference(cloudCover);
					myPrefCat6b.addPreference(airTemperature);
					myPrefCat6b.addPreference(cape);
					myPrefCat6b.addPreference(hgt500);
					CheckBoxPreference wavePref = (CheckBoxPreference) getPreferenceScreen().findPreference("wave");
					if (wavePref != null)
						myPrefCat6b.removePreference(wavePref);
					CheckBoxPreference currentPref = (CheckBoxPreference) getPreferenceScreen().findPreference("current");
					if (currentPref != null)
						myPrefCat6b.removePreference(currentPref);
				}

			}
			else {
				PreferenceCategory myPrefCat6a = (PreferenceCategory)findPreference("first_category");
				CheckBoxPreference windPref = (CheckBoxPreference) getPreferenceScreen().findPreference("wind");
				if (windPref != null)
					myPrefCat6a.removePreference(windPref);
				CheckBoxPreference pressurePref = (CheckBoxPreference) getPreferenceScreen().findPreference("pressure");
				if (pressurePref != null)
					myPrefCat6a.removePreference(pressurePref);
				CheckBoxPreference precipitationPref = (CheckBoxPreference) getPreferenceScreen().findPreference("precipitation");
				if (precipitationPref != null)
					myPrefCat6a.removePreference(precipitationPref);
				CheckBoxPreference cloudCoverPref = (CheckBoxPreference) getPreferenceScreen().findPreference("cloud_cover");
				if (cloudCoverPref != null)
					myPrefCat6a.removePreference(cloudCoverPref);
				CheckBoxPreference air_temperaturePref = (CheckBoxPreference) getPreferenceScreen().findPreference("air_temperature");
				if (air_temperaturePref != null)
					myPrefCat6a.removePreference(air_temperaturePref);
				CheckBoxPreference wavePref = (CheckBoxPreference) getPreferenceScreen().findPreference("wave");
				if (wavePref != null)
					myPrefCat6a.removePreference(wavePref);
				CheckBoxPreference capePref = (CheckBoxPreference) getPreferenceScreen().findPreference("cape");
				if (capePref != null)
					myPrefCat6a.removePreference(capePref);
				CheckBoxPreference hgt500Pref = (CheckBoxPreference) getPreferenceScreen().findPreference("hgt500");
				if (hgt500Pref != null)
					myPrefCat6a.removePreference(hgt500Pref);
				// current is attached and checked as the only parameter for ofs and myocean_
				// models.
				myPrefCat6a.addPreference(current);
				current.setChecked(true);


			}






			// Unlike the JalvoNo branch, request_method is not reset here, so the stored choice
			// decides: the email value hides xgate and axcess_point, any other value shows them.
			if(preferences.getString("request_method", "").equals(getString(R.string.email))) {
				PreferenceCategory xgatePrefScreencat = (PreferenceCategory)findPreference("third_category");
				CheckBoxPreference xgatePref = (CheckBoxPreference) getPreferenceScreen().findPreference("xgate");
				if (xgatePref != null)
					xgatePrefScreencat.removePreference(xgatePref);
				EditTextPreference xgateAddressPref = (EditTextPreference)findPreference("xgate_email_address");
				if (xgateAddressPref != null)
					xgatePrefScreencat.removePreference(xgateAddressPref);
				CheckBoxPreference axcessPointPref = (CheckBoxPreference) getPreferenceScreen().findPreference("axcess_point");
				if (axcessPointPref != null)
					xgatePrefScreencat.removePreference(axcessPointPref);
				EditTextPreference axcessPointPrefAdress = (EditTextPreference)findPreference("axcess_point_email_address");
			} else {
				PreferenceCategory xgatePrefScreencat = (PreferenceCategory)findPreference("third_category");
				xgatePrefScreencat.addPreference(xgate);
				xgatePrefScreencat.addPreference(axcessPoint);
			}
			// Parsed before the account limit is known; it also gives the fallback limit when the
			// account file cannot be read.
			int selectedForecastDays = Integer.parseInt(preferences.getString("f_days", "2"));


			// The account file sits under jalvono/greatcircle on external storage; getmodelStep
			// reads from it the step_to entry for the stored model, treated below as a number of
			// hours.
			String userAccountFileName = Environment.getExternalStorageDirectory()+"/jalvono/greatcircle/"+"gc_user_account.xml";
			int valid_forecast_hours;
			try {
				// On NumberFormatException or IOException the limit becomes the requested days
				// times 24, so the clamp below keeps the stored count unchanged. Both the Android
				// log and log4j receive the message.
				valid_forecast_hours = GreatCircle_Verify_User_Account.getmodelStep(userAccountFileName, preferences.getString("model", ""), "step_to");
			} catch (NumberFormatException e) {
				Log.e("SetSettingsActivity", "NumberFormatException: "+e.getMessage(), e);
				log.error("SetSettingsActivity onResume NumberFormatException: "+e.getMessage());
				valid_forecast_hours = selectedForecastDays * 24;
			} catch (IOException e) {
				Log.e("SetSettingsActivity", "IOException: "+e.getMessage(), e);
				log.error("SetSettingsActivity onResume IOException: "+e.getMessage());
				valid_forecast_hours = selectedForecastDays * 24;
			}
			// Example: step_to 120 hours with 7 days stored gives min(7, 5) = 5. A limit below 24
			// hours divides to 0, and the max with 1 keeps one day.
			selectedForecastDays = Math.max(1, Math.min(selectedForecastDays, valid_forecast_hours/24));
			forecastDays.setValue(Integer.toString(selectedForecastDays));                                                   



			forecastDays.setTitle(getString(R.string.f_Days_title)+preferences.getString("f_days", "8"));




			// With both credentials stored, a GreatCircle_Update_User_Acount is built from them
			// and the account file name gc_user_account.xml. The object is not kept, so whatever
			// it does starts in its constructor.
			if(preferences.getString("great_circle_email", "").length() > 0 && preferences.getString("great_circle_password", "").length() > 0) {
				new GreatCircle_Update_User_Acount(context, "YOUR_GC_USERNAME", "YOUR_GC_PASSWORD", preferences.getString("great_circle_email", ""), preferences.getString("great_circle_password", ""), "yes","gc_user_account.xml");			 	
			}

		}


		else if(preference_source.equals("SailDocs")) {	
			// SailDocs branch: e-mail requests through email_iridium, the model_ncep_ecmwf list,
			// resolution and moving forecasts shown, and subscription and the equals-sign option
			// offered.
			requestMethod.setValue(getString(R.string.email_iridium));
			model.setEntries(getResources().getStringArray(R.array.model_ncep_ecmwf));
			model.setEntryValues(getResources().getStringArray(R.array.model_ncep_ecmwf_values));



			findViewById(R.id.great_circle_validity_layout).setVisibility(View.GONE);


			// Region, request method and Great Circle rows are detached; this source keeps only
			// its own request settings.
			PreferenceCategory myPrefCat = (PreferenceCategory)findPreference("first_category");
			ListPreference gpfUrlPref = (ListPreference)findPreference("gribfile_url");            
			if (gpfUrlPref != null)
				myPrefCat.removePreference(gpfUrlPref);

			PreferenceCategory myPrefCat3 = (PreferenceCategory)findPreference("first_category");
			ListPreference requestMethodPref = (ListPreference)findPreference("request_method");            
			if (requestMethodPref != null)
				myPrefCat3.removePreference(requestMethodPref);

			PreferenceCategory myPrefCat4 = (PreferenceCategory)findPreference("first_category");
			EditTextPreference great_circle_emailPref = (EditTextPreference)findPreference("great_circle_email");            
			if (great_circle_emailPref != null)
				myPrefCat4.removePreference(great_circle_emailPref);
			EditTextPreference great_circle_passwordPref = (EditTextPreference)findPreference("great_circle_password");            
			if (great_circle_passwordPref != null)
				myPrefCat4.removePreference(great_circle_passwordPref);

			EditTextPreference great_circle_subscriptionPref = (EditTextPreference)findPreference("great_circle_validity");            
			if (great_circle_subscriptionPref != null)
				myPrefCat4.removePreference(great_circle_subscriptionPref);

			// current is detached; the other parameter rows stay as prefs3 or an earlier change
			// left them.
			PreferenceCategory myPrefCat6b = (PreferenceCategory)findPreference("first_category");
			CheckBoxPreference currPref = (CheckBoxPreference) findPreference("current");
			if (currPref != null)
				myPrefCat6b.removePreference(currPref);
			PreferenceCategory myPrefCat5 = (PreferenceCategory)findPreference("first_category");
			// gridResolutionPref is re-attached because the JalvoNo, Iridium, Great_Circle, Other
			// and GMN paths detach it; in onResume this is the only source that shows it.
			myPrefCat5.addPreference(gridResolutionPref);

			// The moving_forecasts checkbox itself is shown here; speed and course rows then
			// follow the stored flag.
			myPrefCat5.addPreference(movingForecasts);
			PreferenceCategory myPrefCat6 = (PreferenceCategory)findPreference("second_category");
			myPrefCat6.addPreference(subscription);
			
			PreferenceCategory myPrefCat6a = (PreferenceCategory)findPreference("second_category");
			myPrefCat6a.addPreference(addEqualSignToRequest);
			
			// Speed defaults to 6 with a knots suffix, course to 270 with a degree sign.
			movingForecastsSpeed.setTitle(getString(R.string.moving_forecasts_speed_title )+preferences.getString("moving_forecasts_speed", "6") + " "+getString(R.string.kt) );
			movingForecastsCourse.setTitle(getString(R.string.moving_forecasts_course_title)+preferences.getString("moving_forecasts_course", "270")+"\u00B0");
			
			if (!preferences.getBoolean("moving_forecasts", false)) {
				PreferenceCategory myPrefCata1 = (PreferenceCategory)findPreference("first_category");
				EditTextPreference moving_forecasts_speedPref1 = (EditTextPreference)findPreference("moving_forecasts_speed");            
				if (moving_forecasts_speedPref1 != null)
					myPrefCata1.removePreference(moving_forecasts_speedPref1); 
				EditTextPreference moving_forecasts_coursePref1 = (EditTextPreference)findPreference("moving_forecasts_course");            
				if (moving_forecasts_coursePref1 != null)
					myPrefCata1.removePreference(moving_forecasts_coursePref1); 
				
			} else {
				PreferenceCategory myPrefCata1 = (PreferenceCategory)findPreference("first_category");
				myPrefCata1.addPreference(movingForecastsSpeed);
				myPrefCata1.addPreference(movingForecastsCourse);
			}
			
			
			subscriptionDays.setTitle(getString(R.string.subscription_days_title )+preferences.getString("subscription_days", "30") +getString(R.string.jours));
			subscriptionTime.setTitle(getString(R.string.subscription_time_title)+preferences.getString("subscription_time", "06:00")+" UTC");					
			subscriptionInterval.setTitle(getString(R.string.subscription_interval_title)+preferences.getString("subscription_interval","toto")+ getString(R.string.jours_2));
			
			PreferenceCategory myPrefCat8 = (PreferenceCategory)findPreference("second_category");
			myPrefCat8.addPreference(subscription);
			
			// Same handling of the subscription detail rows as in the Iridium branch: attached
			// only while the stored flag is true.
			if (!preferences.getBoolean("subscription", false)) {
				PreferenceCategory myPrefCat10 = (PreferenceCategory)findPreference("second_category");
				EditTextPreference subscription_daysPref = (EditTextPreference)findPreference("subscription_days");            
				if (subscription_daysPref != null)
					myPrefCat10.removePreference(subscription_daysPref);

				TimePreference subscription_timePref = (TimePreference)findPreference("subscription_time");            
				if (subscription_timePref != null)
					myPrefCat10.removePreference(subscription_timePref);

				ListPreference subscription_intervalPref = (ListPreference)findPreference("subscription_interval");            
				if (subscription_intervalPref != null)
					myPrefCat10.removePreference(subscription_intervalPref);
			}
			else {
				PreferenceCategory myPrefCat11 = (PreferenceCategory)findPreference("second_category");
				myPrefCat11.addPreference(subscriptionDays);
				myPrefCat11.addPreference(subscriptionTime);
				myPrefCat11.addPreference(subscriptionInterval);
			}

			PreferenceCategory myPrefCata = (PreferenceCategory)findPreference("second_category");
			myPrefCata.addPreference(addEqualSignToRequest);

			// SailDocs offers xgate and axcess_point whatever the request method is.
			PreferenceCategory xgatePrefScreencat = (PreferenceCategory)findPreference("third_category");
			xgatePrefScreencat.addPreference(xgate);
			xgatePrefScreencat.addPreference(axcessPoint);



		}     
		else if (preference_source.equals("Other") || preference_source.equals("Autres") || preference_source.equals("andere") || preference_source.equals("otro") || preference_source.equals("Open_Skiron") || preference_source.equals("Open_WRF")) {
			// Other group: the localised Other labels and the two Open sources. Only the region
			// list can remain; model, resolution, days, step, parameters, subscription, request
			// and transport rows are all detached.
			requestMethod.setValue(getString(R.string.sms)); 

			findViewById(R.id.great_circle_validity_layout).setVisibility(View.GONE);


			PreferenceCategory myPrefCat3 = (PreferenceCategory)findPreference("first_category");
			ListPreference requestMethodPref = (ListPreference)findPreference("request_method");            
			if (requestMethodPref != null)
				myPrefCat3.removePreference(requestMethodPref);

			PreferenceCategory myPrefCat4 = (PreferenceCategory)findPreference("first_category");
			EditTextPreference great_circle_emailPref = (EditTextPreference)findPreference("great_circle_email");            
			if (great_circle_emailPref != null)
				myPrefCat4.removePreference(great_circle_emailPref);
			EditTextPreference great_circle_passwordPref = (EditTextPreference)findPreference("great_circle_password");            
			if (great_circle_passwordPref != null)
				myPrefCat4.removePreference(great_circle_passwordPref);

			EditTextPreference great_circle_subscriptionPref = (EditTextPreference)findPreference("great_circle_validity");            
			if (great_circle_subscriptionPref != null)
				myPrefCat4.removePreference(great_circle_subscriptionPref);


			// Model, resolution, days and step rows are detached, so no model-specific values are
			// written for these sources.
			PreferenceCategory myPrefCat5 = (PreferenceCategory)findPreference("first_category");
			ListPreference modelPref = (ListPreference)findPreference("model");            
			if (modelPref != null)
				myPrefCat5.removePreference(modelPref);  
			ListPreference resolutionPref = (ListPreference)findPreference("resolution");            
			if (resolutionPref != null)
				myPrefCat5.removePreference(resolutionPref);	           		
			ListPreference f_DaysPref = (ListPreference)findPreference("f_days");            
			if (f_DaysPref != null)
				myPrefCat5.removePreference(f_DaysPref);

			ListPreference time_intervalPref = (ListPreference)findPreference("time_interval");            
			if (time_intervalPref != null)
				myPrefCat5.removePreference(time_intervalPref);	
			
			PreferenceCategory myPrefCat10 = (PreferenceCategory)findPreference("first_category");
			PreferenceScreen moving_forecastsPrefScreen = getPreferenceScreen();
			CheckBoxPreference moving_forecastsPref = (CheckBoxPreference) moving_forecastsPrefScreen.findPreference("moving_forecasts");
			if (moving_forecastsPref != null)
				myPrefCat10.removePreference(moving_forecastsPref);
			EditTextPreference moving_forecasts_speedPref = (EditTextPreference)findPreference("moving_forecasts_speed");            
			if (moving_forecasts_speedPref != null)
				myPrefCat10.removePreference(moving_forecasts_speedPref);  
			EditTextPreference moving_forecasts_coursePref = (EditTextPreference)findPreference("moving_forecasts_course");            
			if (moving_forecasts_coursePref != null)
				myPrefCat10.removePreference(moving_forecasts_coursePref); 





			// Subscription and equals-sign rows are detached as for most sources.
			PreferenceCategory myPrefCat6 = (PreferenceCategory)findPreference("second_category");
			CheckBoxPreference subscriptionPref = (CheckBoxPreference) getPreferenceScreen().findPreference("subscription");
			if (subscriptionPref != null)
				myPrefCat6.removePreference(subscriptionPref);

			EditTextPreference subscription_daysPref = (EditTextPreference)findPreference("subscription_days");            
			if (subscription_daysPref != null)
				myPrefCat6.removePreference(subscription_daysPref);

			TimePreference subscription_timePref = (TimePreference)findPreference("subscription_time");            
			if (subscription_timePref != null)
				myPrefCat6.removePreference(subscription_timePref);

			ListPreference subscription_intervalPref = (ListPreference)findPreference("subscription_interval");            
			if (subscription_intervalPref != null)
				myPrefCat6.removePreference(subscription_intervalPref);

			PreferenceCategory myPrefCat7 = (PreferenceCategory)findPreference("second_category");
			CheckBoxPreference addEqualSignToRequestPref = (CheckBoxPreference) getPreferenceScreen().findPreference("isAddEqualSignToRequest");
			if (addEqualSignToRequestPref != null)
				myPrefCat7.removePreference(addEqualSignToRequestPref);
			
			// All nine parameter checkboxes are detached.
			PreferenceCategory myPrefCat6b = (PreferenceCategory)findPreference("first_category");
			CheckBoxPreference windPref = (CheckBoxPreference) getPreferenceScreen().findPreference("wind");
			if (windPref != null)
				myPrefCat6b.removePreference(windPref);
			CheckBoxPreference pressurePref = (CheckBoxPreference) getPreferenceScreen().findPreference("pressure");
			if (pressurePref != null)
				myPrefCat6b.removePreference(pressurePref);
			CheckBoxPreference precipitationPref = (CheckBoxPreference) getPreferenceScreen().findPreference("precipitation");
			if (precipitationPref != null)
				myPrefCat6b.removePreference(precipitationPref);
			CheckBoxPreference cloudCoverPref = (CheckBoxPreference) getPreferenceScreen().findPreference("cloud_cover");
			if (cloudCoverPref != null)
				myPrefCat6b.removePreference(cloudCoverPref);
			CheckBoxPreference air_temperaturePref = (CheckBoxPreference) getPreferenceScreen().findPreference("air_temperature");
			if (air_temperaturePref != null)
				myPrefCat6b.removePreference(air_temperaturePref);
			CheckBoxPreference wavePref = (CheckBoxPreference) getPreferenceScreen().findPreference("wave");
			if (wavePref != null)
				myPrefCat6b.removePreference(wavePref);
			CheckBoxPreference capePref = (CheckBoxPreference) getPreferenceScreen().findPreference("cape");
			if (capePref != null)
				myPrefCat6b.removePreference(capePref);
			CheckBoxPreference hgt500Pref = (CheckBoxPreference) getPreferenceScreen().findPreference("hgt500");
			if (hgt500Pref != null)
				myPrefCat6b.removePreference(hgt500Pref);
			CheckBoxPreference currPref = (CheckBoxPreference) getPreferenceScreen().findPreference("current");
			if (currPref != null)
				myPrefCat6b.removePreference(currPref);


			// xgate, axcess_point and both address rows are detached here; the reconciliation
			// after the branches only removes address rows, so nothing re-attaches them for this
			// source.
			PreferenceCategory xgatePrefScreencat = (PreferenceCategory)findPreference("third_category");
			CheckBoxPreference xgatePref = (CheckBoxPreference) getPreferenceScreen().findPreference("xgate");
			if (xgatePref != null)
				xgatePrefScreencat.removePreference(xgatePref);
			EditTextPreference xgateAddressPref = (EditTextPreference)findPreference("xgate_email_address");
			if (xgateAddressPref != null)
				xgatePrefScreencat.removePreference(xgateAddressPref);
			CheckBoxPreference axcessPointPref = (CheckBoxPreference) getPreferenceScreen().findPreference("axcess_point");
			if (axcessPointPref != null)
				xgatePrefScreencat.removePreference(axcessPointPref);
			EditTextPreference axcessPointPrefAdress = (EditTextPreference)findPreference("axcess_point_email_address");
			if (axcessPointPrefAdress != null)
				xgatePrefScreencat.removePreference(axcessPointPrefAdress);

			// Open_Skiron and Open_WRF have no region list either; the other labels show
			// gribFileUrl with the get_url_list arrays.
			if( preference_source.equals("Open_Skiron")  || preference_source.equals("Open_WRF")) {
				PreferenceCategory myPrefCata = (PreferenceCategory)findPreference("first_category");
				ListPreference gpfUrlPref = (ListPreference)findPreference("gribfile_url");            
				if (gpfUrlPref != null)
					myPrefCata.removePreference(gpfUrlPref);  
			}

			else {
				PreferenceCategory myPrefCata = (PreferenceCategory)findPreference("first_category");
				myPrefCata.addPreference(gribFileUrl);
				// Here entries and entry values come from separate arrays, so the stored value is
				// the entry value, and the summary shows that value.
				gribFileUrl.setEntries(getResources().getStringArray(R.array.get_url_list));
				gribFileUrl.setEntryValues(getResources().getStringArray(R.array.get_url_list_values));		  

				// Set summary				    				   
				if (gribFileUrl.getEntry() == null) {		        
					// With no matching entry, the first entry value is stored and used as summary;
					// the title, read back from the store, shows that same value.
					gribFileUrl.setValue(getResources().getStringArray(R.array.get_url_list_values)[0]);
					String urlString = preferences.getString("gribfile_url", getString(R.string.get_url_list));
					gribFileUrl.setTitle(getString(R.string.gribfile_url_title) + urlString);
					gribFileUrl.setSummary(getResources().getStringArray(R.array.get_url_list_values)[0]);		        
				} else {
					String urlString = preferences.getString("gribfile_url", getString(R.string.get_url_list));
					gribFileUrl.setTitle(getString(R.string.gribfile_url_title) + gribFileUrl.getEntry());
					// The index of the stored value selects the matching entry value, which is the
					// stored value itself.
					gribFileUrl.setSummary(getResources().getStringArray(R.array.get_url_list_values)[gribFileUrl.findIndexOfValue(urlString)]);		        
				}
			}
		}
		else if (preference_source.equals("GMN")) {
			// GMN defers wholly to refreshModelPreferences, which also clamps days and writes step
			// and resolution.
			refreshModelPreferences();
		}

		// Reconciliation after any source: with xgate off its address row is detached; with xgate
		// on, axcess_point is unchecked. That setChecked persists, so the axcess_point read below
		// sees false. Example: both flags stored true leaves xgate checked with its row, and
		// axcess_point unchecked without its row.
		boolean xgatePreference = preferences.getBoolean("xgate", false);
		if (xgatePreference==false) {
			PreferenceCategory xgatePrefScreencat = (PreferenceCategory)findPreference("third_category");
			EditTextPreference xgateAddressPref = (EditTextPreference)findPreference("xgate_email_address");

			if (xgateAddressPref != null)
				xgatePrefScreencat.removePreference(xgateAddressPref);
		}


		if (xgatePreference==true)
			axcessPoint.setChecked(false);
		// Address titles are refreshed even while their rows are detached, so they are current
		// when re-attached.
		xgateEmailAddress.setTitle(getString(R.string.xgate_email_address_title)+preferences.getString("xgate_email_address", ""));

		boolean axcessPointPreference = preferences.getBoolean("axcess_point", false);
		if (axcessPointPreference==false) {
			PreferenceCategory xgatePrefScreencat = (PreferenceCategory)findPreference("third_category");
			EditTextPreference axcessPointAddressPref = (EditTextPreference)findPreference("axcess_point_email_address");
			if (axcessPointAddressPref != null)
				xgatePrefScreencat.removePreference(axcessPointAddressPref);
		}


		if (axcessPointPreference==true)
			xgate.setChecked(false);
		// The axcess_point address title is refreshed the same way, with an empty default.
		axcessPointEmailAddress.setTitle(getString(R.string.axcess_point_email_address_title)+preferences.getString("axcess_point_email_address", ""));

		// Activity title shows the free label for 0 and the standard label for any other flag
		// value.
		if (jalvono_free_paid==0) {
			setTitle(getString(R.string.title_activity_set_settings_free));
		} else {			
			setTitle(getString(R.string.title_activity_set_settings));
		}
		PreferenceCategory myPrefCata11 = (PreferenceCategory)findPreference("second_category");
		// request_grib is detached on every resume; after the first time findPreference returns
		// null and the guard skips the call.
		CheckBoxPreference request_grib = (CheckBoxPreference) findPreference("request_grib");
		if (request_grib != null)
			myPrefCata11.removePreference(request_grib);


		// Registered last, after all the writes above. The screen's shared preferences are the
		// same default store read throughout this method.
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);


	}

	/**
	 * Starts the EasyTracker activity tracking, paired with activityStop in onStop.
	 */
	@Override
	protected void onStart() {
		super.onStart();


		EasyTracker.getInstance(this).activityStart(this);  
	}

	@Override
	public void onStop() {
		super.onStop();

		// stop the tracker when it is no longer needed.
		EasyTracker.getInstance(this).activityStop(this);
	}



	/**
	 * Unregisters the listener registered at the end of onResume, so changes made while paused,
	 * and the writes of the next onResume layout, do not call back into this activity.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);

	}

	/**
	 * Returns the inherited result and adds no menu items.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu); 

	}
	/**
	 * Returning false reports every selected item as not handled here.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return false;
	}

	


	/**
	 * This method is called when a parameter of this Option and Parameters activity is changed.
	 * It manages the display and the value of parameters (hide part of parameters if not valid or activated)
	 * @param sharedPreferences represent shared preferences between JalvoNo activities and JalvoNo options and parameters activity (this activity)
	 * @param key represent the key of the changed parameter
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// The sections below run in order on every call, and several run whatever the key is: the
		// validity display, the moving-forecast rows and the final step title. Writes through
		// setValue, setChecked and setText commit at once and, when they change a value, call this
		// method again for that key before the current call continues. The API level is compared
		// with FROYO in the resolution section.
		int sdk_version = Build.VERSION.SDK_INT;
		String model_value = "";
		boolean has_xgate = false;
		boolean has_axcess = false;
		String great_circle_email_value = "";
		String great_circle_password_value = "";
		int freepaid = 0;
		
		// freepaid is parsed from the store on each call, 0 meaning the free version; it must be
		// an integer string.
		freepaid = Integer.parseInt( sharedPreferences.getString("jalvono_free_paid", "0"));
		// Read once for this call; nested calls triggered by writes below read it again.
		String source_value = sharedPreferences.getString("source", "JalvoNo");

		// Source change: rebuilds the rows for the new source, much as onResume does, reading
		// values through the sharedPreferences argument.
		if(key.equals("source")){
			source.setTitle(getString(R.string.source_title) + source_value);

			// model, f_days and time_interval are re-attached first because the Other group
			// detaches them.
			if( source_value.equals("JalvoNo")){

				PreferenceCategory category = (PreferenceCategory)findPreference("first_category");
				category.addPreference(model);
				category.addPreference(f_days);
				category.addPreference(time_interval);

				// Writes the sms value; when this changes the stored method, a nested call for
				// request_method hides or shows xgate and axcess_point by comparing with the email
				// string.
				request_method.setValue( getString(R.string.sms));

				// Set the list of models available in JalvoNo
				model.setEntries(getResources().getStringArray(R.array.model_gribeClimber));
				model.setEntryValues(getResources().getStringArray(R.array.model_gribeClimber_values));

				freepaid = Integer.parseInt( sharedPreferences.getString("jalvono_free_paid", "0"));

				// model forced to gfs_050
				if( freepaid == 0){
					// The model is written straight into the shared preferences and committed, so
					// reads of "model" later in this call already see gfs_050. While this listener
					// is registered, a changed value also comes back here under the key "model"
					// and applies the GFS defaults of the JalvoNo branch.
					SharedPreferences.Editor edit = sharedPreferences.edit();
					edit.putString("model", "gfs_050");
					edit.commit();
					
					// model.setValue writes the value already committed above, so the list's own
					// value matches the store.
					model.setValue("gfs_050");

					model.setTitle( getString(R.string.model_title) +"gfs_050");

				}else{

					// The paid branch does the same as the free one: both switch the model to
					// gfs_050 on a change to this source.
					SharedPreferences.Editor edit = sharedPreferences.edit();
					edit.putString("model", "gfs_050");
					edit.commit();
					model.setValue("gfs_050");
					model.setTitle( getString(R.string.model_title) +"gfs_050");
				}
				// LinearLayoutAdView is hidden for this source; only the change to "Great_Circle"
				// makes it visible again.
				findViewById(R.id.LinearLayoutAdView).setVisibility(View.GONE);

				// Region, request method and account rows are detached, as in onResume's JalvoNo
				// branch.
				PreferenceCategory category_to_remove_gribfile_url = (PreferenceCategory) findPreference("first_category");
				ListPreference pref_to_remove_gribfile_url = (ListPreference) findPreference("gribfile_url");
				if (pref_to_remove_gribfile_url != null)
					category_to_remove_gribfile_url.removePreference(pref_to_remove_gribfile_url);
				
				PreferenceCategory category_to_remove_request_method = (PreferenceCategory) findPreference("first_category");
				ListPreference pref_to_remove_request_method = (ListPreference) findPreference("request_method");
				if (pref_to_remove_request_method != null)
					category_to_remove_request_method.removePreference(pref_to_remove_request_method);
				
				PreferenceCategory category_to_remove_email = (PreferenceCategory) findPreference("first_category");
				EditTextPreference pref_to_remove_email = (EditTextPreference) findPreference("great_circle_email");
				if (pref_to_remove_email != null)
					category_to_remove_email.removePreference(pref_to_remove_email);
				
				EditTextPreference pref_to_remove_password = (EditTextPreference) findPreference("great_circle_password");
				if (pref_to_remove_password != null)
					category_to_remove_email.removePreference(pref_to_remove_password);
				
				EditTextPreference pref_to_remove_validity = (EditTextPreference) findPreference("great_circle_validity");
				if (pref_to_remove_validity != null)
					category_to_remove_email.removePreference(pref_to_remove_validity);
				
				request_method.setTitle(getString(R.string.request_method_title) + sharedPreferences.getString("request_method", ""));

				// Resolution is detached, though the model sections still write resolution values
				// into the store.
				PreferenceCategory category_to_remove_resolution = (PreferenceCategory) findPreference("first_category");
				ListPreference pref_to_remove_resolution = (ListPreference) findPreference("resolution");
				if (pref_to_remove_resolution != null)
					category_to_remove_resolution.removePreference(pref_to_remove_resolution);

				// Moving forecasts, Moving forecasts speed and Moving forecasts course
				PreferenceCategory category_to_remove_moving_forecasts = (PreferenceCategory) findPreference("first_category");
				CheckBoxPreference pref_to_remove_moving_forecasts = (CheckBoxPreference) getPreferenceScreen().findPreference("moving_forecasts");
				if (pref_to_remove_moving_forecasts != null)
					category_to_remove_moving_forecasts.removePreference(pref_to_remove_moving_forecasts);

				EditTextPreference pref_to_remove_moving_forecasts_speed = (EditTextPreference)findPreference("moving_forecasts_speed");
				if (pref_to_remove_moving_forecasts_speed != null)
					category_to_remove_moving_forecasts.removePreference(pref_to_remove_moving_forecasts_speed);

				EditTextPreference pref_to_remove_moving_forecasts_course = (EditTextPreference)findPreference("moving_forecasts_course");
				if (pref_to_remove_moving_forecasts_course != null)
					category_to_remove_moving_forecasts.removePreference(pref_to_remove_moving_forecasts_course);	

				// subscription, subscription_days,subscription_time, subscription_interval
				PreferenceCategory category_to_remove_subscription = (PreferenceCategory) findPreference("second_category");
				CheckBoxPreference pref_to_remove_subscription = (CheckBoxPreference) getPreferenceScreen().findPreference("subscription");
				if (pref_to_remove_subscription != null)
					category_to_remove_subscription.removePreference(pref_to_remove_subscription);

				EditTextPreference pref_to_remove_subscription_days = (EditTextPreference) findPreference("subscription_days");
				if (pref_to_remove_subscription_days != null)
					category_to_remove_subscription.removePreference(pref_to_remove_subscription_days);

				TimePreference pref_to_remove_subscription_time = (TimePreference) findPreference("subscription_time");
				if (pref_to_remove_subscription_time != null)
					category_to_remove_subscription.removePreference(pref_to_remove_subscription_time);

				ListPreference pref_to_remove_subscription_interval = (ListPreference) findPreference("subscription_interval");
				if (pref_to_remove_subscription_interval != null)
					category_to_remove_subscription.removePreference(pref_to_remove_subscription_interval);

				// addEqualSignToRequest (only for SAILDOCS)
				PreferenceCategory category_to_remove_addEqualSignToRequest = (PreferenceCategory) findPreference("second_category");
				CheckBoxPreference pref_to_remove_addEqualSignToRequest = (CheckBoxPreference) getPreferenceScreen().findPreference("isAddEqualSignToRequest");
				if (pref_to_remove_addEqualSignToRequest != null)
					category_to_remove_addEqualSignToRequest.removePreference(pref_to_remove_addEqualSignToRequest);

				// model_value is the literal gfs_050 here, so among the model blocks below the GFS
				// one matches: it shows wind (checked), pressure, cloud cover and precipitation,
				// and detaches the rest.
				model_value = "gfs_050";
			
				// MyOcean
				if (model_value.toLowerCase().contains("myocean".toLowerCase())){
					PreferenceCategory category_to_remove_wind = (PreferenceCategory) findPreference("first_category");
					CheckBoxPreference pref_to_remove_wind = (CheckBoxPreference) getPreferenceScreen().findPreference("wind");
					if (pref_to_remove_wind != null)
						category_to_remove_wind.removePreference(pref_to_remove_wind);

					CheckBoxPreference pref_to_remove_pressure = (CheckBoxPreference) getPreferenceScreen().findPreference("pressure");
					if (pref_to_remove_pressure != null)
						category_to_remove_wind.removePreference(pref_to_remove_pressure);

					CheckBoxPreference pref_to_remove_precipitation = (CheckBoxPreference) getPreferenceScreen().findPreference("precipitation");
					if (pref_to_remove_precipitation != null)
						category_to_remove_wind.removePreference(pref_to_remove_precipitation);

					CheckBoxPreference pref_to_remove_cloud_cover = (CheckBoxPreference) getPreferenceScreen().findPreference("cloud_cover");
					if (pref_to_remove_cloud_cover != null)
						category_to_remove_wind.removePreference(pref_to_remove_cloud_cover);

					CheckBoxPreference pref_to_remove_air_temperature = (CheckBoxPreference) getPreferenceScreen().findPreference("air_temperature");
					if (pref_to_remove_air_temperature != null)
						category_to_remove_wind.removePreference(pref_to_remove_air_temperature);

					CheckBoxPreference pref_to_remove_wave = (CheckBoxPreference) getPreferenceScreen().findPreference("wave");
					if (pref_to_remove_wave != null)
						category_to_remove_wind.removePreference(pref_to_remove_wave);

					CheckBoxPreference pref_to_remove_cape = (CheckBoxPreference) getPreferenceScreen().findPreference("cape");
					if (pref_to_remove_cape != null)
						category_to_remove_wind.removePreference(pref_to_remove_cape);

					CheckBoxPreference pref_to_remove_hgt500 = (CheckBoxPreference) getPreferenceScreen().findPreference("hgt500");
					if (pref_to_remove_hgt500 != null)
						category_to_remove_wind.removePreference(pref_to_remove_hgt500);
					
					category_to_remove_wind.addPreference(current);
					
					current.setChecked(true);
					
				}

				// GFS model
				if (model_value.toLowerCase().contains("gfs")){
					PreferenceCategory category_to_remove_precipitation = (PreferenceCategory) findPreference("first_category");
					CheckBoxPreference pref_to_remove_precipitation = (CheckBoxPreference) getPreferenceScreen().findPreference("precipitation");
					if (pref_to_remove_precipitation != null)
						category_to_remove_precipitation.removePreference(pref_to_remove_precipitation);

					CheckBoxPreference pref_to_remove_cloud_cover = (CheckBoxPreference) getPreferenceScreen().findPreference("cloud_cover");
					if (pref_to_remove_cloud_cover != null)
						category_to_remove_precipitation.removePreference(pref_to_remove_cloud_cover);

					CheckBoxPreference pref_to_remove_air_temperature = (CheckBoxPreference) getPreferenceScreen().findPreference("air_temperature");
					if (pref_to_remove_air_temperature != null)
						category_to_remove_precipitation.removePreference(pref_to_remove_air_temperature);

					CheckBoxPreference pref_to_remove_cape = (CheckBoxPreference) getPreferenceScreen().findPreference("cape");
					if (pref_to_remove_cape != null)
						category_to_remove_precipitation.removePreference(pref_to_remove_cape);

					CheckBoxPreference pref_to_remove_hgt500 = (CheckBoxPreference) getPreferenceScreen().findPreference("hgt500");
					if (pref_to_remove_hgt500 != null)
						category_to_remove_precipitation.removePreference(pref_to_remove_hgt500);

					CheckBoxPreference pref_to_remove_current = (CheckBoxPreference) getPreferenceScreen().findPreference("current");
					if (pref_to_remove_current != null)
						category_to_remove_precipitation.removePreference(pref_to_remove_current);
					
					CheckBoxPreference pref_to_remove_wave = (CheckBoxPreference) getPreferenceScreen().findPreference("wave");
					if (pref_to_remove_wave != null)
						category_to_remove_precipitation.removePreference(pref_to_remove_wave);

					category_to_remove_precipitation.addPreference(wind);
					wind.setChecked(true);
					category_to_remove_precipitation.addPreference(pressure);
					category_to_remove_precipitation.addPreference(cloudCover);
					category_to_remove_precipitation.addPreference(precipitation);
				}

				// WW3 model
				if( model_value.equalsIgnoreCase( "ww3_glo")){
					PreferenceCategory category_to_remove_wind = (PreferenceCategory) findPreference("first_category");
					CheckBoxPreference pref_to_remove_pressure = (CheckBoxPreference) getPreferenceScreen().findPreference("pressure");
					if (pref_to_remove_pressure != null)
						category_to_remove_wind.removePreference(pref_to_remove_pressure);

					CheckBoxPreference pref_to_remove_precipitation = (CheckBoxPreference) getPreferenceScreen().findPreference("precipitation");
					if (pref_to_remove_precipitation != null)
						category_to_remove_wind.removePreference(pref_to_remove_precipitation);

					CheckBoxPreference pref_to_remove_cloud_cover = (CheckBoxPreference) getPreferenceScreen().findPreference("cloud_cover");
					if (pref_to_remove_cloud_cover != null)
						category_to_remove_wind.removePreference(pref_to_remove_cloud_cover);

					CheckBoxPreference pref_to_remove_air_temperature = (CheckBoxPreference) getPreferenceScreen().findPreference("air_temperature");
					if (pref_to_remove_air_temperature != null)
						category_to_remove_wind.removePreference(pref_to_remove_air_temperature);

					CheckBoxPreference pref_to_remove_cape = (CheckBoxPreference) getPreferenceScreen().findPreference("cape");
					if (pref_to_remove_cape != null)
						category_to_remove_wind.removePreference(pref_to_remove_cape);

					CheckBoxPreference pref_to_remove_hgt500 = (CheckBoxPreference) getPreferenceScreen().findPreference("hgt500");
					if (pref_to_remove_hgt500 != null)
						category_to_remove_wind.removePreference(pref_to_remove_hgt500);

					CheckBoxPreference pref_to_remove_current = (CheckBoxPreference) getPreferenceScreen().findPreference("current");
					if (pref_to_remove_current != null)
						category_to_remove_wind.removePreference(pref_to_remove_current);

					category_to_remove_wind.addPreference(wind);
					wind.setChecked(true);
					category_to_remove_wind.addPreference(wave);
					gribResolution.setValue( Double.toString( 1.1 ));
				}

				if(model_value.toLowerCase().contains("arpege") || model_value.toLowerCase().contains("arome") || model_value.toLowerCase().contains("nam_conus")){
					PreferenceCategory category_to_remove_precipitation = (PreferenceCategory) findPreference("first_category");
					CheckBoxPreference pref_to_remove_precipitation = (CheckBoxPreference) getPreferenceScreen().findPreference("precipitation");
					if (pref_to_remove_precipitation != null)
						category_to_remove_precipitation.removePreference(pref_to_remove_precipitation);

					CheckBoxPreference pref_to_remove_cloud_cover = (CheckBoxPreference) getPreferenceScreen().findPreference("cloud_cover");
					if (pref_to_remove_cloud_cover != null)
						category_to_remove_precipitation.removePreference(pref_to_remove_cloud_cover);

					CheckBoxPreference pref_to_remove_air_temperature = (CheckBoxPreference) getPreferenceScreen().findPreference("air_temperature");
					if (pref_to_remove_air_temperature != null)
						category_to_remove_precipitation.removePreference(pref_to_remove_air_temperature);

					CheckBoxPreference pref_to_remove_cape = (CheckBoxPreference) getPreferenceScreen().findPreference("cape");
					if (pref_to_remove_cape != null)
						category_to_remove_precipitation.removePreference(pref_to_remove_cape);

					CheckBoxPreference pref_to_remove_hgt500 = (CheckBoxPreference) getPreferenceScreen().findPreference("hgt500");
					if (pref_to_remove_hgt500 != null)
						category_to_remove_precipitation.removePreference(pref_to_remove_hgt500);


					CheckBoxPreference pref_to_remove_current = (CheckBoxPreference) getPreferenceScreen().findPreference("current");
					if (pref_to_remove_current != null)
						category_to_remove_precipitation.removePreference(pref_to_remove_current);
					
					CheckBoxPreference pref_to_remove_wave = (CheckBoxPreference) getPreferenceScreen().findPreference("wave");
					if (pref_to_remove_wave != null)
						category_to_remove_precipitation.removePreference(pref_to_remove_wave);

					category_to_remove_precipitation.addPreference(wind);
					wind.setChecked(true);
					category_to_remove_precipitation.addPreference(pressure);

					// The following models have a higher resolution than 0.5°
					if( model_value.equalsIgnoreCase("arpege_europe")){
						gribResolution.setValue( Double.toString( 0.1 ));
					}else if( model_value.equalsIgnoreCase("arpege_monde")){
						gribResolution.setValue( Double.toString( 0.5 ));
					}else if( model_value.equalsIgnoreCase("arome")){
						gribResolution.setValue( Double.toString( 0.025 ));
					}else if( model_value.equalsIgnoreCase("nam_conus")){
						gribResolution.setValue( Double.toString( 0.1 ));
					}else if( model_value.equalsIgnoreCase("nam_conus_nest")){
						gribResolution.setValue( Double.toString( 0.05 ));
					}

				}

				// request_method was just set to sms, so this takes the same path as in onResume.
				if (sharedPreferences.getString("request_method", "").equals(getString(R.string.email))){

					PreferenceCategory category_to_remove_http_request = (PreferenceCategory) findPreference("third_category");
					CheckBoxPreference pref_to_remove_http_request = (CheckBoxPreference) getPreferenceScreen().findPreference("xgate");
					if (pref_to_remove_http_request != null)
						category_to_remove_http_request.removePreference(pref_to_remove_http_request);

					EditTextPreference pref_to_remove_xgate_email = (EditTextPreference) findPreference("xgate_email_address");
					if (pref_to_remove_xgate_email != null)
						category_to_remove_http_request.removePreference(pref_to_remove_xgate_email);

					CheckBoxPreference pref_to_remove_axcess_point = (CheckBoxPreference) getPreferenceScreen().findPreference("axcess_point");
					if (pref_to_remove_axcess_point != null)
						category_to_remove_http_request.removePreference(pref_to_remove_axcess_point);

					EditTextPreference pref_to_remove_axcess_point_email = (EditTextPreference) findPreference("axcess_point_email_address");
					if (pref_to_remove_axcess_point_email != null)
						category_to_remove_http_request.removePreference(pref_to_remove_axcess_point_email);
				}
				else{
					PreferenceCategory category_to_add_http_request = (PreferenceCategory) findPreference("third_category");
					category_to_add_http_request.addPreference(xgate);
					category_to_add_http_request.addPreference(axcessPoint);
				}

				// Check numbers of forecast days
				int input_f_days=0;
				// f_days must hold an integer string here; an unset count reads as the default 2.
				input_f_days = Integer.parseInt( sharedPreferences.getString("f_days","2"));

				// Same per-model day limits as onResume, chained with else-if. With gfs_050 the
				// GFS limit applies: 2 days free, 16 paid. Example: paid with 20 stored gives 16.
				if( model_value.toLowerCase().contains("gfs")){
					int output_f_days = 0;
					if( freepaid == 0)
						output_f_days = Math.max(1, Math.min(input_f_days, 2));
					else
						output_f_days = Math.max(1, Math.min(input_f_days, 16));

					f_days.setValue( Integer.toString(output_f_days));	
				}else if( model_value.equals("myocean_ibi")){
					int output_f_days = 0 ; 
					output_f_days = Math.max(1, Math.min(input_f_days, 4));
					f_days.setValue( Integer.toString(output_f_days));
				}else if( model_value.equals("myocean_global")){
					int output_f_days = 0 ; 
					output_f_days = Math.max(1, Math.min(input_f_days, 7));	
					f_days.setValue( Integer.toString(output_f_days));
				}else if( model_value.equals("myocean_med")){
					int output_f_days = 0 ; 
					output_f_days = Math.max(1, Math.min(input_f_days, 10));
					f_days.setValue( Integer.toString(output_f_days));
				}else if( model_value.equals("myocean_baltic")){
					int output_f_days = 0 ; 
					output_f_days = Math.max(1, Math.min(input_f_days, 7));
					f_days.setValue( Integer.toString(output_f_days));
				}else if( model_value.equals("myocean_global_met")){
					int output_f_days = 0 ; 
					output_f_days = Math.max(1, Math.min(input_f_days, 7));
					f_days.setValue( Integer.toString(output_f_days));
				}else if( model_value.equals("myocean_enws")){
					int output_f_days = 0 ; 
					output_f_days = Math.max(1, Math.min(input_f_days, 8));
					f_days.setValue( Integer.toString(output_f_days));
				}else if( model_value.equals("arome")){
					int output_f_days = 0 ; 
					output_f_days = Math.max(1, Math.min(input_f_days, 2));
					f_days.setValue( Integer.toString(output_f_days));	
				}else if( model_value.equals("arpege_europe")){					
					int output_f_days = 0 ; 
					output_f_days = Math.max(1, Math.min(input_f_days, 4));
					f_days.setValue( Integer.toString(output_f_days));	
				}else if( model_value.equals("arpege_monde")){
					int output_f_days = 0 ; 
					output_f_days = Math.max(1, Math.min(input_f_days, 4));
					f_days.setValue( Integer.toString(output_f_days));	
				}else if( model_value.equals("nam_conus")){
					int output_f_days = 0 ; 
					output_f_days = Math.max(1, Math.min(input_f_days, 4));
					f_days.setValue( Integer.toString(output_f_days));	
				}else if( model_value.equals("nam_conus_nest")){
					int output_f_days = 0 ; 
					output_f_days = Math.max(1, Math.min(input_f_days, 3));
					f_days.setValue( Integer.toString(output_f_days));	
				}

				// Titles are re-read after the clamp so they show the written values.
				f_days.setTitle( getString(R.string.f_Days_title)+sharedPreferences.getString("f_days", "8"));
				model.setTitle( getString(R.string.model_title) +"gfs_050");
			}
			else if( source_value.equals("JalvoNo_for_Iridium") ){

				// JalvoNo for Iridium forces the mail request
				request_method.setValue( getString(R.string.email_iridium));

				// The method value was stored before the row is detached, so it stays in the store
				// for this source.
				PreferenceCategory category_to_remove_request = (PreferenceCategory) findPreference("first_category");
				ListPreference pref_to_remove_request = (ListPreference) findPreference("request_method");
				if (pref_to_remove_request != null)
					category_to_remove_request.removePreference(pref_to_remove_request);

				// LinearLayoutAdView is hidden for this source as well.
				findViewById(R.id.LinearLayoutAdView).setVisibility(View.GONE);
				
				PreferenceCategory category_to_remove_email = (PreferenceCategory) findPreference("first_category");
				EditTextPreference pref_to_remove_email = (EditTextPreference) findPreference("great_circle_email");
				if (pref_to_remove_email != null)
					category_to_remove_email.removePreference(pref_to_remove_email);
				
				EditTextPreference pref_to_remove_password = (EditTextPreference) findPreference("great_circle_password");
				if (pref_to_remove_password != null)
					category_to_remove_email.removePreference(pref_to_remove_password);
				
				EditTextPreference pref_to_remove_validity = (EditTextPreference) findPreference("great_circle_validity");
				if (pref_to_remove_validity != null)
					category_to_remove_email.removePreference(pref_to_remove_validity);
				
				// Resolution and time step rows are detached, as in onResume's Iridium branch.
				PreferenceCategory category_to_remove_resolution = (PreferenceCategory) findPreference("first_category");
				ListPreference pref_to_remove_resolution = (ListPreference) findPreference("resolution");
				if (pref_to_remove_resolution != null)
					category_to_remove_resolution.removePreference(pref_to_remove_resolution);

				ListPreference pref_to_remove_time_interval = (ListPreference) findPreference("time_interval");
				if (pref_to_remove_time_interval != null)
					category_to_remove_resolution.removePreference(pref_to_remove_time_interval);

				// Moving forecasts, Moving forecasts speed and Moving forecasts course
				PreferenceCategory category_to_remove_moving_forecasts = (PreferenceCategory) findPreference("first_category");
				CheckBoxPreference pref_to_remove_moving_forecasts = (CheckBoxPreference) getPreferenceScreen().findPreference("moving_forecasts");
				if (pref_to_remove_moving_forecasts != null)
					category_to_remove_moving_forecasts.removePreference(pref_to_remove_moving_forecasts);

				EditTextPreference pref_to_remove_moving_forecasts_speed = (EditTextPreference)findPreference("moving_forecasts_speed");
				if (pref_to_remove_moving_forecasts_speed != null)
					category_to_remove_moving_forecasts.removePreference(pref_to_remove_moving_forecasts_speed);

				EditTextPreference pref_to_remove_moving_forecasts_course = (EditTextPreference)findPreference("moving_forecasts_course");
				if (pref_to_remove_moving_forecasts_course != null)
					category_to_remove_moving_forecasts.removePreference(pref_to_remove_moving_forecasts_course);

				// Wind, Pressure, Precipitation, Cloud Cover, Air Temperature,Wave, Cape, HGT 500, current
				PreferenceCategory category_to_remove_wind = (PreferenceCategory) findPreference("first_category");
				CheckBoxPreference pref_to_remove_wind = (CheckBoxPreference) getPreferenceScreen().findPreference("wind");
				if (pref_to_remove_wind != null)
					category_to_remove_wind.removePreference(pref_to_remove_wind);

				CheckBoxPreference pref_to_remove_pressure = (CheckBoxPreference) getPreferenceScreen().findPreference("pressure");
				if (pref_to_remove_pressure != null)
					category_to_remove_wind.removePreference(pref_to_remove_pressure);

				CheckBoxPreference pref_to_remove_precipitation = (CheckBoxPreference) getPreferenceScreen().findPreference("precipitation");
				if (pref_to_remove_precipitation != null)
					category_to_remove_wind.removePreference(pref_to_remove_precipitation);

				CheckBoxPreference pref_to_remove_cloud_cover = (CheckBoxPreference) getPreferenceScreen().findPreference("cloud_cover");
				if (pref_to_remove_cloud_cover != null)
					category_to_remove_wind.removePreference(pref_to_remove_cloud_cover);

				CheckBoxPreference pref_to_remove_air_temperature = (CheckBoxPreference) getPreferenceScreen().findPreference("air_temperature");
				if (pref_to_remove_air_temperature != null)
					category_to_remove_wind.removePreference(pref_to_remove_air_temperature);

				CheckBoxPreference pref_to_remove_wave = (CheckBoxPreference) getPreferenceScreen().findPreference("wave");
				if (pref_to_remove_wave != null)
					category_to_remove_wind.removePreference(pref_to_remove_wave);

				CheckBoxPreference pref_to_remove_cape = (CheckBoxPreference) getPreferenceScreen().findPreference("cape");
				if (pref_to_remove_cape != null)
					category_to_remove_wind.removePreference(pref_to_remove_cape);

				CheckBoxPreference pref_to_remove_hgt500 = (CheckBoxPreference) getPreferenceScreen().findPreference("hgt500");
				if (pref_to_remove_hgt500 != null)
					category_to_remove_wind.removePreference(pref_to_remove_hgt500);
				
				CheckBoxPreference pref_to_remove_current = (CheckBoxPreference) getPreferenceScreen().findPreference("current");
				if (pref_to_remove_current != null)
					category_to_remove_wind.removePreference(pref_to_remove_current);

				// addEqualSignToRequest (SAILDOCS)
				PreferenceCategory category_to_remove_addEqualSignToRequest = (PreferenceCategory) findPreference("second_category");
				CheckBoxPreference pref_to_remove_addEqualSignToRequest = (CheckBoxPreference) getPreferenceScreen().findPreference("isAddEqualSignToRequest");
				if (pref_to_remove_addEqualSignToRequest != null)
					category_to_remove_addEqualSignToRequest.removePreference(pref_to_remove_addEqualSignToRequest);

				model.setEntries(getResources().getStringArray(R.array.model_iridium));
				model.setEntryValues(getResources().getStringArray(R.array.model_iridium_values));

				// Moving forecasts speed and Moving forecasts course
				movingForecastsSpeed.setTitle( getString(R.string.moving_forecasts_speed_title)+ sharedPreferences.getString("moving_forecasts_speed", "6")+" "+getString(R.string.kt));
				movingForecastsCourse.setTitle( getString(R.string.moving_forecasts_course_title)+ sharedPreferences.getString("moving_forecasts_course", "270")+"°");

				// Speed and course rows follow the stored flag, as in onResume.
				if( ! sharedPreferences.getBoolean("moving_forecasts", false)){

					PreferenceCategory category_to_remove_moving_forecast_speed = (PreferenceCategory) findPreference("first_category");
					EditTextPreference pref_to_remove_moving_forecast_speed = (EditTextPreference)findPreference("moving_forecasts_speed");
					if (pref_to_remove_moving_forecast_speed != null)
						category_to_remove_moving_forecast_speed.removePreference(pref_to_remove_moving_forecast_speed);

					EditTextPreference pref_to_remove_moving_forecast_course = (EditTextPreference)findPreference("moving_forecasts_course");
					if (pref_to_remove_moving_forecast_course != null)
						category_to_remove_moving_forecast_speed.removePreference(pref_to_remove_moving_forecast_course);

				}else{
					PreferenceCategory category_to_add_moving_forecast_speed = (PreferenceCategory) findPreference("first_category");
					category_to_add_moving_forecast_speed.addPreference(movingForecastsSpeed);
					category_to_add_moving_forecast_speed.addPreference(movingForecastsCourse);	
				}

				// subscription, subscription_days, subscription_time, subscription_interval
				subscription_days.setTitle( getString(R.string.subscription_days_title)+ sharedPreferences.getString("subscription_days", "30")+getString(R.string.jours));
				subscription_time.setTitle( getString(R.string.subscription_time_title)+ sharedPreferences.getString("subscription_time", "06:00")+" UTC");
				subscription_interval.setTitle( getString(R.string.subscription_interval_title) + sharedPreferences.getString("subscription_interval", "toto")+getString(R.string.jours_2));

				// The subscription checkbox is re-attached; its detail rows follow the stored
				// flag.
				PreferenceCategory category_to_add_subscription = (PreferenceCategory) findPreference("second_category");
				category_to_add_subscription.addPreference(subscription);

				if ( ! sharedPreferences.getBoolean("subscription", false) ){

					PreferenceCategory category_to_remove_subscription_days = (PreferenceCategory) findPreference("second_category");
					EditTextPreference pref_to_remove_subscription_days = (EditTextPreference) findPreference("subscription_days");
					if (pref_to_remove_subscription_days != null)
						category_to_remove_subscription_days.removePreference(pref_to_remove_subscription_days);

					TimePreference pref_to_remove_subscription_time = (TimePreference) findPreference("subscription_time");
					if (pref_to_remove_subscription_time != null)
						category_to_remove_subscription_days.removePreference(pref_to_remove_subscription_time);

					ListPreference pref_to_remove_subscription_interval = (ListPreference) findPreference("subscription_interval");
					if (pref_to_remove_subscription_interval != null)
						category_to_remove_subscription_days.removePreference(pref_to_remove_subscription_interval);

				}else{
					PreferenceCategory category_to_add_subscription_days = (PreferenceCategory) findPreference("second_category");
					category_to_add_subscription_days.addPreference(subscription_days);
					category_to_add_subscription_days.addPreference(subscription_time);
					category_to_add_subscription_days.addPreference(subscription_interval);	
				}

				// xgate and axcess_point are offered whatever the request method is.
				PreferenceCategory category_to_add_request = (PreferenceCategory) findPreference("third_category");
				category_to_add_request.addPreference(xgate);
				category_to_add_request.addPreference(axcessPoint);

				// gribfile_url is re-attached because the JalvoNo, SailDocs and Great_Circle paths
				// detach it.
				PreferenceCategory category_to_add_gribfile_url = (PreferenceCategory) findPreference("first_category");
				category_to_add_gribfile_url.addPreference(gribfile_url);

				// Only arpege_europe and arpege_monde are available, force to arpege_europe
				model_value = sharedPreferences.getString("model", "gfs_050");

				if( ! model_value.equalsIgnoreCase("arpege_europe") && ! model_value.equalsIgnoreCase("arpege_monde")){
					model.setValue("arpege_europe");
					model.setTitle( getString(R.string.model_title) +"arpege_europe");
					model_value = "arpege_europe";
				}

				CharSequence[] entries_value = {"One", "Two", "Three"};
				CharSequence[] entries_name = entries_value;

				if( model_value.equalsIgnoreCase("arpege_europe")){
					entries_name = RegionsFilesListDownload.readRegionfileNames("arpege_europe_regions.txt");
					entries_value = RegionsFilesListDownload.readRegionfileCoordinates("arpege_europe_regions.txt");
				}else if( model_value.equalsIgnoreCase("arpege_monde")){
					entries_name = RegionsFilesListDownload.readRegionfileNames("arpege_monde_regions.txt");
					entries_value = RegionsFilesListDownload.readRegionfileCoordinates("arpege_monde_regions.txt");
				}

				// Names serve as both labels and stored values; coordinates are looked up by index
				// only for the summary.
				gribfile_url.setEntries(entries_name);
				gribfile_url.setEntryValues(entries_name);

				// Unknown stored region: the first name is stored, and since setValue persists,
				// the value read back next finds index 0, giving the first coordinates as summary.
				if (gribfile_url.getEntry() == null){
					gribfile_url.setValue(entries_name[0].toString());
					String value = sharedPreferences.getString("gribfile_url", getString(R.string.get_url_list));
					gribfile_url.setTitle( getString(R.string.gribfile_url_title) + value);
					gribfile_url.setSummary( entries_value[gribfile_url.findIndexOfValue(value)]);
				}else{
					String value = sharedPreferences.getString("gribfile_url", getString(R.string.get_url_list));
					gribfile_url.setTitle( getString(R.string.gribfile_url_title) + gribfile_url.getEntry());
					gribfile_url.setSummary( entries_value[gribfile_url.findIndexOfValue(value)]);
				}

				// Check numbers of forecast days
				int input_f_days = Integer.parseInt( sharedPreferences.getString("f_days","2"));
				// Both arpege models are clamped to 1..4, and the free version then caps at 2.
				// Example: free with 3 stored gives 3 after the first clamp and 2 after the cap.
				int output_f_days = input_f_days;

				if( model_value.equals("arpege_europe")){
					output_f_days = Math.max(1, Math.min(input_f_days, 4));
					f_days.setValue( Integer.toString(output_f_days));
				}else if( model_value.equals("arpege_monde")){
					output_f_days = Math.max(1, Math.min(input_f_days, 4));
					f_days.setValue( Integer.toString(output_f_days));
				}

				// max 2 days for the free version
				if( freepaid == 0)
					output_f_days = Math.max(1, Math.min(output_f_days, 2));

				// Last write after the free cap; if it changes the value, the nested f_days call
				// applies the same free limit of 2.
				f_days.setValue( Integer.toString(output_f_days));
				f_days.setTitle( getString(R.string.f_Days_title)+ sharedPreferences.getString("f_days", "8"));
			}
			else if( source_value.equals("Great_Circle")){

				// The change to "Great_Circle" is the only source change that shows
				// LinearLayoutAdView.
				findViewById(R.id.LinearLayoutAdView).setVisibility(View.VISIBLE);
				request_method.setTitle(getString(R.string.request_method_title) + sharedPreferences.getString("request_method", getString(R.string.sms)));
				
				great_circle_email.setTitle(getString(R.string.great_circle_email) + sharedPreferences.getString("great_circle_email", ""));
				great_circle_password.setTitle(getString(R.string.great_circle_password) + ".....");
				
				// Re-attaches the request method, account, model, days and step rows that other
				// sources detach.
				PreferenceCategory category_to_add = (PreferenceCategory) findPreference("first_category");
				category_to_add.addPreference(request_method);
				category_to_add.addPreference(great_circle_email);
				category_to_add.addPreference(great_circle_password);
				category_to_add.addPreference(great_circle_validity);
				category_to_add.addPreference(model);
				category_to_add.addPreference(f_days);
				category_to_add.addPreference(time_interval);
				
				// The stored method is reset to sms; the title written right after shows the new
				// value.
				request_method.setValue( getString(R.string.sms));
				request_method.setTitle(getString(R.string.request_method_title) + sharedPreferences.getString("request_method", ""));

				model.setEntries(getResources().getStringArray(R.array.model_gc));
				model.setEntryValues(getResources().getStringArray(R.array.model_gc_values));
				// The model is written as gfspara_0_5 before the gfs test, so from here on the
				// stored model in this block is gfspara_0_5, and the step limits and parameter
				// rows below are computed for it.
				model.setValue("gfspara_0_5");

				if( sharedPreferences.getString("model", "gfspara_0_5").toLowerCase().contains("gfs")){
					model.setValue("gfspara_0_5");
					model.setTitle( getString(R.string.model_title) +"gfspara_0_5");

				}

				// Check numbers of forecast days
				int input_f_days = Integer.parseInt(sharedPreferences.getString("f_days", "2"));

				// Same account file path as onResume; getmodelStep reads the step_to hours for the
				// model.
				String value = Environment.getExternalStorageDirectory() + "/jalvono/greatcircle/gc_user_account.xml";

				// On a read or parse failure the limit becomes days times 24, so the clamp keeps
				// the requested count.
				int max_step_to = 0; 
				try {
					max_step_to = GreatCircle_Verify_User_Account.getmodelStep( value, sharedPreferences.getString("model",""), "step_to");
				} catch (NumberFormatException e) {
					Log.e("SetSettingsActivity", "NumberFormatException: " + e.getMessage(), e);
					log.error("SetSettingsActivity onSharedPreferenceChanged NumberFormatException: " + e.getMessage());
					max_step_to = input_f_days * 24;
				} catch (IOException e) {
					Log.e("SetSettingsActivity", "IOException: " + e.getMessage(), e);
					log.error("SetSettingsActivity onSharedPreferenceChanged IOException: " + e.getMessage());
					max_step_to = input_f_days * 24;
				}

				int output_f_days = 0;

				// Example: step_to 72 hours with 5 days requested gives min(5, 3) = 3.
				output_f_days = Math.max(1, Math.min(input_f_days, max_step_to / 24));

				f_days.setValue(Integer.toString(output_f_days));
				f_days.setTitle(getString(R.string.f_Days_title) + sharedPreferences.getString("f_days", "8"));

				// time_interval must be stored as an integer string; an empty value makes parseInt
				// throw.
				int input_timeinterval  = Integer.parseInt(sharedPreferences.getString("time_interval", ""));

				String value_dt = Environment.getExternalStorageDirectory() + "/jalvono/greatcircle/gc_user_account.xml";

				int max_dt = 0;

				try {
					// step_dt from the account file acts as a lower bound for the step below; on
					// failure it takes the requested step, so the max leaves that step as it is.
					max_dt = GreatCircle_Verify_User_Account.getmodelStep( value_dt, sharedPreferences.getString("model",""), "step_dt");
				} catch (NumberFormatException e) {
					Log.e("SetSettingsActivity", "NumberFormatException: " + e.getMessage(), e);
					log.error("SetSettingsActivity onSharedPreferenceChanged NumberFormatException: " + e.getMessage());
					max_dt = input_timeinterval;
				} catch (IOException e) {
					Log.e("SetSettingsActivity", "IOException: " + e.getMessage(), e);
					log.error("SetSettingsActivity onSharedPreferenceChanged IOException: " + e.getMessage());
					max_dt = input_timeinterval;
				}

				int output_time_interval = 0;
				// The step is raised to at least step_dt and capped at 12 hours. Example: 1
				// requested with step_dt 3 gives 3; 24 requested with step_dt 6 gives 12.
				output_time_interval = Math.min(12, Math.max(input_timeinterval, max_dt)); 
				time_interval.setValue(Integer.toString(output_time_interval));

				// Region and resolution rows are detached for this source.
				PreferenceCategory category_to_remove_gribfile_url = (PreferenceCategory) findPreference("first_category");
				ListPreference pref_to_remove_gribfile_url = (ListPreference) findPreference("gribfile_url");
				if (pref_to_remove_gribfile_url != null)
					category_to_remove_gribfile_url.removePreference(pref_to_remove_gribfile_url);

				PreferenceCategory category_to_remove_resolution = (PreferenceCategory) findPreference("first_category");
				ListPreference pref_to_remove_resolution = (ListPreference) findPreference("resolution");
				if (pref_to_remove_resolution != null)
					category_to_remove_resolution.removePreference(pref_to_remove_resolution);

				// hgt500 is detached and unchecked here; the atmospheric branch below re-attaches
				// its row, still unchecked.
				CheckBoxPreference gc_hgt500 = (CheckBoxPreference) findPreference("hgt500");
				if (gc_hgt500 != null)
					category_to_remove_resolution.removePreference(gc_hgt500);
				hgt500.setChecked( false);

				// moving forecasts
				CheckBoxPreference pref_to_remove_moving_forecasts = (CheckBoxPreference) getPreferenceScreen().findPreference("moving_forecasts");
				if (pref_to_remove_moving_forecasts != null)
					category_to_remove_resolution.removePreference(pref_to_remove_moving_forecasts);

				// Read back after the setValue above, so on this source change the value is
				// gfspara_0_5 and the atmospheric branch applies.
				model_value = sharedPreferences.getString("model", "");

				// MyOcean
				if( model_value.equals("ofs") || model_value.toLowerCase().contains("myocean".toLowerCase())){

					CheckBoxPreference gc_wind = (CheckBoxPreference) getPreferenceScreen().findPreference("wind");
					if (gc_wind != null)
						category_to_remove_resolution.removePreference(gc_wind);

					CheckBoxPreference gc_pressure = (CheckBoxPreference) getPreferenceScreen().findPreference("pressure");
					if (gc_pressure != null)
						category_to_remove_resolution.removePreference(gc_pressure);

					CheckBoxPreference gc_precipitation = (CheckBoxPreference) getPreferenceScreen().findPreference("precipitation");
					if (gc_precipitation != null)
						category_to_remove_resolution.removePreference(gc_precipitation);

					CheckBoxPreference gc_cloud_cover = (CheckBoxPreference) getPreferenceScreen().findPreference("cloud_cover");
					if (gc_cloud_cover != null)
						category_to_remove_resolution.removePreference(gc_cloud_cover);

					CheckBoxPreference gc_air_temperature = (CheckBoxPreference) getPreferenceScreen().findPreference("air_temperature");
					if (gc_air_temperature != null)
						category_to_remove_resolution.removePreference(gc_air_temperature);

					CheckBoxPreference gc_wave = (CheckBoxPreference) getPreferenceScreen().findPreference("wave");
					if (gc_wave != null)
						category_to_remove_resolution.removePreference(gc_wave);

					CheckBoxPreference gc_cape = (CheckBoxPreference) getPreferenceScreen().findPreference("cape");
					if (gc_cape != null)
						category_to_remove_resolution.removePreference(gc_cape);

					CheckBoxPreference gc_hgt500_myocean = (CheckBoxPreference) getPreferenceScreen().findPreference("hgt500");
					if (gc_hgt500_myocean != null)
						category_to_remove_resolution.removePreference(gc_hgt500_myocean);

					category_to_remove_resolution.addPreference(current);
					current.setChecked(true);
				}
				// WW3 
				else if( model_value.equals("ww3_glo") || model_value.equals("ww3_eu")){

					CheckBoxPreference gc_wind = (CheckBoxPreference) getPreferenceScreen().findPreference("wind");
					if (gc_wind != null)
						category_to_remove_resolution.removePreference(gc_wind);

					CheckBoxPreference gc_pressure = (CheckBoxPreference) getPreferenceScreen().findPreference("pressure");
					if (gc_pressure != null)
						category_to_remove_resolution.removePreference(gc_pressure);

					CheckBoxPreference gc_precipitation = (CheckBoxPreference) getPreferenceScreen().findPreference("precipitation");
					if (gc_precipitation != null)
						category_to_remove_resolution.removePreference(gc_precipitation);

					CheckBoxPreference gc_cloud_cover = (CheckBoxPreference) getPreferenceScreen().findPreference("cloud_cover");
					if (gc_cloud_cover != null)
						category_to_remove_resolution.removePreference(gc_cloud_cover);

					CheckBoxPreference gc_air_temperature = (CheckBoxPreference) getPreferenceScreen().findPreference("air_temperature");
					if (gc_air_temperature != null)
						category_to_remove_resolution.removePreference(gc_air_temperature);

					CheckBoxPreference gc_cape = (CheckBoxPreference) getPreferenceScreen().findPreference("cape");
					if (gc_cape != null)
						category_to_remove_resolution.removePreference(gc_cape);

					CheckBoxPreference gc_hgt500_ww3 = (CheckBoxPreference) getPreferenceScreen().findPreference("hgt500");
					if (gc_hgt500_ww3 != null)
						category_to_remove_resolution.removePreference(gc_hgt500_ww3);

					CheckBoxPreference gc_currentt = (CheckBoxPreference) getPreferenceScreen().findPreference("current");
					if (gc_currentt != null)
						category_to_remove_resolution.removePreference(gc_currentt);
					category_to_remove_resolution.addPreference(wave);
					wave.setChecked(true);
				}
				// Other models
				else{
					// Atmospheric layout: seven rows attached, wave and current detached; no box
					// is checked here.
					PreferenceCategory category_to_adjust = (PreferenceCategory) findPreference("first_category");
					category_to_adjust.addPreference(wind);
					
					category_to_adjust.addPreference(pressure);
					category_to_adjust.addPreference(precipitation);
					category_to_adjust.addPreference(cloudCover);
					category_to_adjust.addPreference(airTemperature);
					category_to_adjust.addPreference(cape);
					category_to_adjust.addPreference(hgt500);
					
					CheckBoxPreference gc_wave = (CheckBoxPreference) getPreferenceScreen().findPreference("wave");
					if (gc_wave != null)
						category_to_adjust.removePreference(gc_wave);

					CheckBoxPreference gc_currentt = (CheckBoxPreference) getPreferenceScreen().findPreference("current");
					if (gc_currentt != null)
						category_to_adjust.removePreference(gc_currentt);
				}

				// subscription
				PreferenceCategory category_to_remove_subscription = (PreferenceCategory) findPreference("second_category");
				// Subscription and equals-sign rows are detached for this source.
				CheckBoxPreference pref_to_remove_subscription = (CheckBoxPreference) getPreferenceScreen().findPreference("subscription");
				if (pref_to_remove_subscription != null)
					category_to_remove_subscription.removePreference(pref_to_remove_subscription);	

				// addEqualSignToRequest (SAILDOCS)
				PreferenceCategory category_to_remove_addEqualSignToRequest = (PreferenceCategory) findPreference("second_category");
				CheckBoxPreference pref_to_remove_addEqualSignToRequest = (CheckBoxPreference) getPreferenceScreen().findPreference("isAddEqualSignToRequest");
				if (pref_to_remove_addEqualSignToRequest != null)
					category_to_remove_addEqualSignToRequest.removePreference(pref_to_remove_addEqualSignToRequest);

				// With both credentials stored, the account object is built as in onResume;
				// otherwise GreatCircle_LoginActivity is started with an intent built on the
				// application context.
				if( sharedPreferences.getString("great_circle_email", "").length() > 0 && sharedPreferences.getString("great_circle_password", "").length() > 0){
					// Update user account and password
					new GreatCircle_Update_User_Acount(	context,
							"GREAT_CIRCLE_PARTNER_ID",
							"GREAT_CIRCLE_PARTNER_KEY",
							sharedPreferences.getString("great_circle_email", ""),
							sharedPreferences.getString("great_circle_password", ""),
							"yes", // download_latest_account_file
							"gc_user_account.xml"); // filename_saved
				}else{

					final Intent intent = new Intent(context, GreatCircle_LoginActivity.class);
					startActivity(intent);
				}
			}
			// saildocs' subscription (free or paid version)
			else if( source_value.equals("SailDocs") ){
				// hide ad view
				findViewById(R.id.LinearLayoutAdView).setVisibility(View.GONE);

				// SailDocs: model, days and step rows are restored, request and account rows
				// detached, and all parameters except current offered.
				PreferenceCategory category_to_restore_model = (PreferenceCategory) findPreference("first_category");
				category_to_restore_model.addPreference(model);
				category_to_restore_model.addPreference(f_days);
				category_to_restore_model.addPreference(time_interval);

				// Region, request method, account and current rows are detached from
				// first_category in one run.
				PreferenceCategory category_to_remove_gribfile_url = (PreferenceCategory) findPreference("first_category");
				ListPreference pref_to_remove_gribfile_url = (ListPreference) findPreference("gribfile_url");
				if (pref_to_remove_gribfile_url != null)
					category_to_remove_gribfile_url.removePreference(pref_to_remove_gribfile_url);

				ListPreference pref_to_remove_request = (ListPreference) findPreference("request_method");
				if (pref_to_remove_request != null)
					category_to_remove_gribfile_url.removePreference(pref_to_remove_request);

				EditTextPreference pref_to_remove_email = (EditTextPreference) findPreference("great_circle_email");
				if (pref_to_remove_email != null)
					category_to_remove_gribfile_url.removePreference(pref_to_remove_email);
				
				EditTextPreference pref_to_remove_password = (EditTextPreference) findPreference("great_circle_password");
				if (pref_to_remove_password != null)
					category_to_remove_gribfile_url.removePreference(pref_to_remove_password);
				
				EditTextPreference pref_to_remove_validity = (EditTextPreference) findPreference("great_circle_validity");
				if (pref_to_remove_validity != null)
					category_to_remove_gribfile_url.removePreference(pref_to_remove_validity);

				// hide the current parameter
				CheckBoxPreference pref_to_remove_current = (CheckBoxPreference) findPreference("current");
				if (pref_to_remove_current != null)
					category_to_remove_gribfile_url.removePreference(pref_to_remove_current);

				// The stored request method becomes the email_iridium value, as in onResume.
				request_method.setValue( getString(R.string.email_iridium));
				request_method.setTitle(getString(R.string.request_method_title) + sharedPreferences.getString("request_method", "Email"));

				model.setEntries(getResources().getStringArray(R.array.model_ncep_ecmwf));
				model.setEntryValues(getResources().getStringArray(R.array.model_ncep_ecmwf_values));

				// force value to GFS.
				model.setValue("GFS");
				// Writing GFS above re-enters this method for model when it changes, and the
				// SailDocs model section then writes resolution 0.5, step 3 and 8 days.
				PreferenceCategory category_to_add_resolution = (PreferenceCategory) findPreference("first_category");
				// The resolution row is offered only by this source.
				category_to_add_resolution.addPreference(gribResolution);
				
				// Eight parameter rows are attached: every one except current.
				PreferenceCategory category_to_add_params = (PreferenceCategory) findPreference("first_category");
				category_to_add_params.addPreference(wind);
				category_to_add_params.addPreference(pressure);
				category_to_add_params.addPreference(precipitation);
				category_to_add_params.addPreference(cloudCover);
				category_to_add_params.addPreference(airTemperature);
				category_to_add_params.addPreference(wave);
				category_to_add_params.addPreference(cape);
				category_to_add_params.addPreference(hgt500);
				
				PreferenceCategory category_to_add_moving_forecasts = (PreferenceCategory) findPreference("first_category");
				// The moving_forecasts checkbox is shown; its speed and course rows are handled by
				// the section near the end that runs for every key.
				category_to_add_moving_forecasts.addPreference(movingForecasts);

				PreferenceCategory category_to_add_subscription = (PreferenceCategory) findPreference("second_category");
				category_to_add_subscription.addPreference(subscription);

				// addEqualSignToRequest (SAILDOCS)
				PreferenceCategory category_to_add_addEqualSignToRequest = (PreferenceCategory) findPreference("second_category");
				category_to_add_addEqualSignToRequest.addPreference(addEqualSignToRequest);
			}
			else if( !source_value.equals("Other") && !source_value.equals("Autres") && !source_value.equals("andere")
					&& !source_value.equals("otro") && !source_value.equals("Open_Skiron") && !source_value.equals("Open_WRF")){
				// A source outside the handled names and the Other group: GMN re-lays its rows,
				// any other value leaves the rows as they are.
				if (source_value.equals("GMN"))
					refreshModelPreferences();
			}
			// Other sources: only the grib region is kept
			else{
				// Same outcome as onResume's Other branch: everything but the region list is
				// detached, and Open_Skiron and Open_WRF lose the region list as well.
				request_method.setValue( getString(R.string.sms));
				findViewById(R.id.LinearLayoutAdView).setVisibility(View.GONE);

				PreferenceCategory category_to_remove_request = (PreferenceCategory) findPreference("first_category");
				ListPreference pref_to_remove_request = (ListPreference) findPreference("request_method");
				if (pref_to_remove_request != null)
					category_to_remove_request.removePreference(pref_to_remove_request);

				PreferenceCategory category_to_remove_email = (PreferenceCategory) findPreference("first_category");
				EditTextPreference pref_to_remove_email = (EditTextPreference) findPreference("great_circle_email");
				if (pref_to_remove_email != null)
					category_to_remove_email.removePreference(pref_to_remove_email);
				
				EditTextPreference pref_to_remove_password = (EditTextPreference) findPreference("great_circle_password");
				if (pref_to_remove_password != null)
					category_to_remove_email.removePreference(pref_to_remove_password);
				
				EditTextPreference pref_to_remove_validity = (EditTextPreference) findPreference("great_circle_validity");
				if (pref_to_remove_validity != null)
					category_to_remove_email.removePreference(pref_to_remove_validity);

				// model, resolution, f_days, time_interval
				PreferenceCategory category_to_remove_model = (PreferenceCategory) findPreference("first_category");
				ListPreference pref_to_remove_model = (ListPreference) findPreference("model");
				if (pref_to_remove_model != null)
					category_to_remove_model.removePreference(pref_to_remove_model);

				ListPreference pref_to_remove_resolution = (ListPreference) findPreference("resolution");
				if (pref_to_remove_resolution != null)
					category_to_remove_model.removePreference(pref_to_remove_resolution);

				ListPreference pref_to_remove_f_days = (ListPreference) findPreference("f_days");
				if (pref_to_remove_f_days != null)
					category_to_remove_model.removePreference(pref_to_remove_f_days);

				ListPreference pref_to_remove_time_interval = (ListPreference) findPreference("time_interval");
				if (pref_to_remove_time_interval != null)
					category_to_remove_model.removePreference(pref_to_remove_time_interval);

				// Moving forecasts, Moving forecasts speed and Moving forecasts course
				PreferenceCategory category_to_remove_moving_forecasts = (PreferenceCategory) findPreference("first_category");
				CheckBoxPreference pref_to_remove_moving_forecasts = (CheckBoxPreference) getPreferenceScreen().findPreference("moving_forecasts");
				if (pref_to_remove_moving_forecasts != null)
					category_to_remove_moving_forecasts.removePreference(pref_to_remove_moving_forecasts);

				EditTextPreference pref_to_remove_moving_forecasts_speed = (EditTextPreference)findPreference("moving_forecasts_speed");
				if (pref_to_remove_moving_forecasts_speed != null)
					category_to_remove_moving_forecasts.removePreference(pref_to_remove_moving_forecasts_speed);

				EditTextPreference pref_to_remove_moving_forecasts_course = (EditTextPreference)findPreference("moving_forecasts_course");
				if (pref_to_remove_moving_forecasts_course != null)
					category_to_remove_moving_forecasts.removePreference(pref_to_remove_moving_forecasts_course);

				// subscription, subscription_days, subscription_time, subscription_interval
				PreferenceCategory category_to_remove_subscription = (PreferenceCategory) findPreference("second_category");
				CheckBoxPreference pref_to_remove_subscription = (CheckBoxPreference) getPreferenceScreen().findPreference("subscription");
				if (pref_to_remove_subscription != null)
					category_to_remove_subscription.removePreference(pref_to_remove_subscription);

				EditTextPreference pref_to_remove_subscription_days = (EditTextPreference) findPreference("subscription_days");
				if (pref_to_remove_subscription_days != null)
					category_to_remove_subscription.removePreference(pref_to_remove_subscription_days);

				TimePreference pref_to_remove_subscription_time = (TimePreference) findPreference("subscription_time");
				if (pref_to_remove_subscription_time != null)
					category_to_remove_subscription.removePreference(pref_to_remove_subscription_time);

				ListPreference pref_to_remove_subscription_interval = (ListPreference) findPreference("subscription_interval");
				if (pref_to_remove_subscription_interval != null)
					category_to_remove_subscription.removePreference(pref_to_remove_subscription_interval);

				// addEqualSignToRequest (SAILDOCS)
				PreferenceCategory category_to_remove_addEqualSignToRequest = (PreferenceCategory) findPreference("second_category");
				CheckBoxPreference pref_to_remove_addEqualSignToRequest = (CheckBoxPreference) getPreferenceScreen().findPreference("isAddEqualSignToRequest");
				if (pref_to_remove_addEqualSignToRequest != null)
					category_to_remove_addEqualSignToRequest.removePreference(pref_to_remove_addEqualSignToRequest);

				// Wind, Pressure, Precipitation, Cloud Cover, Air Temperature,Wave, Cape, HGT 500, current
				PreferenceCategory category_to_remove_wind = (PreferenceCategory) findPreference("first_category");
				CheckBoxPreference pref_to_remove_wind = (CheckBoxPreference) getPreferenceScreen().findPreference("wind");
				if (pref_to_remove_wind != null)
					category_to_remove_wind.removePreference(pref_to_remove_wind);

				CheckBoxPreference pref_to_remove_pressure = (CheckBoxPreference) getPreferenceScreen().findPreference("pressure");
				if (pref_to_remove_pressure != null)
					category_to_remove_wind.removePreference(pref_to_remove_pressure);

				CheckBoxPreference pref_to_remove_precipitation = (CheckBoxPreference) getPreferenceScreen().findPreference("precipitation");
				if (pref_to_remove_precipitation != null)
					category_to_remove_wind.removePreference(pref_to_remove_precipitation);

				CheckBoxPreference pref_to_remove_cloud_cover = (CheckBoxPreference) getPreferenceScreen().findPreference("cloud_cover");
				if (pref_to_remove_cloud_cover != null)
					category_to_remove_wind.removePreference(pref_to_remove_cloud_cover);

				CheckBoxPreference pref_to_remove_air_temperature = (CheckBoxPreference) getPreferenceScreen().findPreference("air_temperature");
				if (pref_to_remove_air_temperature != null)
					category_to_remove_wind.removePreference(pref_to_remove_air_temperature);

				CheckBoxPreference pref_to_remove_wave = (CheckBoxPreference) getPreferenceScreen().findPreference("wave");
				if (pref_to_remove_wave != null)
					category_to_remove_wind.removePreference(pref_to_remove_wave);

				CheckBoxPreference pref_to_remove_cape = (CheckBoxPreference) getPreferenceScreen().findPreference("cape");
				if (pref_to_remove_cape != null)
					category_to_remove_wind.removePreference(pref_to_remove_cape);

				CheckBoxPreference pref_to_remove_hgt500 = (CheckBoxPreference) getPreferenceScreen().findPreference("hgt500");
				if (pref_to_remove_hgt500 != null)
					category_to_remove_wind.removePreference(pref_to_remove_hgt500);

				CheckBoxPreference pref_to_remove_current = (CheckBoxPreference) getPreferenceScreen().findPreference("current");
				if (pref_to_remove_current != null)
					category_to_remove_wind.removePreference(pref_to_remove_current);

				// xgate, xgate_email_address, axcess_point, axcess_point_email_address
				PreferenceCategory category_to_remove_http_request = (PreferenceCategory) findPreference("third_category");
				CheckBoxPreference pref_to_remove_http_request = (CheckBoxPreference) getPreferenceScreen().findPreference("xgate");
				if (pref_to_remove_http_request != null)
					category_to_remove_http_request.removePreference(pref_to_remove_http_request);

				EditTextPreference pref_to_remove_xgate_email = (EditTextPreference) findPreference("xgate_email_address");
				if (pref_to_remove_xgate_email != null)
					category_to_remove_http_request.removePreference(pref_to_remove_xgate_email);

				CheckBoxPreference pref_to_remove_axcess_point = (CheckBoxPreference) getPreferenceScreen().findPreference("axcess_point");
				if (pref_to_remove_axcess_point != null)
					category_to_remove_http_request.removePreference(pref_to_remove_axcess_point);

				EditTextPreference pref_to_remove_axcess_point_email = (EditTextPreference) findPreference("axcess_point_email_address");
				if (pref_to_remove_axcess_point_email != null)
					category_to_remove_http_request.removePreference(pref_to_remove_axcess_point_email);

				gribfile_url.setEntries(R.array.get_url_list);
				gribfile_url.setEntryValues(R.array.get_url_list_values);

				if( !source_value.equals("Open_Skiron") && !source_value.equals("Open_WRF")){
					PreferenceCategory category_to_add_gribfile_url = (PreferenceCategory) findPreference("first_category");
					category_to_add_gribfile_url.addPreference(gribfile_url);

					gribfile_url.setEntries(getResources().getStringArray(R.array.get_url_list));
					gribfile_url.setEntryValues(getResources().getStringArray(R.array.get_url_list_values));

					// An unknown stored value is replaced by the first entry value, which also
					// becomes the summary.
					if (gribfile_url.getEntry() == null){
						gribfile_url.setValue(getResources().getStringArray(R.array.get_url_list_values)[0]);
						String value = sharedPreferences.getString("gribfile_url", getString(R.string.get_url_list));
						gribfile_url.setTitle( getString(R.string.gribfile_url_title) + value);
						gribfile_url.setSummary( getResources().getStringArray(R.array.get_url_list_values)[0]);
					}else{
						String value = sharedPreferences.getString("gribfile_url", getString(R.string.get_url_list));
						gribfile_url.setTitle( getString(R.string.gribfile_url_title) + gribfile_url.getEntry());
						// getEntry was non-null, so findIndexOfValue finds the stored value, and
						// the summary is that entry value.
						gribfile_url.setSummary( getResources().getStringArray(R.array.get_url_list_values)[gribfile_url.findIndexOfValue(value)]);
					}
				}else{
					PreferenceCategory category_to_remove_gribfile_url = (PreferenceCategory) findPreference("first_category");
					ListPreference pref_to_remove_gribfile_url = (ListPreference) findPreference("gribfile_url");
					if (pref_to_remove_gribfile_url != null)
						category_to_remove_gribfile_url.removePreference(pref_to_remove_gribfile_url);
				}
			}
		}

		// Refresh grib region title and summary if grib region was modified.
		if( key.equals("gribfile_url") ){

			// Region change under Iridium: the summary becomes the coordinates at the chosen
			// name's index, read from the regions file of the current arpege model.
			if( source_value.equals("JalvoNo_for_Iridium")){

				model_value = sharedPreferences.getString("model", "gfs_050");
				String value = sharedPreferences.getString("gribfile_url", getString(R.string.get_url_list));
				CharSequence[] entries_value = {"One", "Two", "Three"};

				if( model_value.equalsIgnoreCase("arpege_europe")){
					entries_value = RegionsFilesListDownload.readRegionfileCoordinates("arpege_europe_regions.txt");
				}else if( model_value.equalsIgnoreCase("arpege_monde")){
					entries_value = RegionsFilesListDownload.readRegionfileCoordinates("arpege_monde_regions.txt");
				}

				gribfile_url.setTitle( getString(R.string.gribfile_url_title) + gribfile_url.getEntry());
				gribfile_url.setSummary( entries_value[gribfile_url.findIndexOfValue(value)]);
			}
			else{
				// For other sources the summary is a fixed label followed by the stored value.
				String value = sharedPreferences.getString("gribfile_url", getString(R.string.get_url_list));
				gribfile_url.setTitle( getString(R.string.gribfile_url_title) + gribfile_url.getEntry());
				gribfile_url.setSummary( getString(R.string.gribfile_url_summary)+ value);
			}
		}


		// Display request_method configuration detail
		String request_method_value = sharedPreferences.getString("request_method", "");

		// Request-method change: any value other than the email string shows xgate and
		// axcess_point, plus their address rows where the flag is set; the email value detaches
		// all four rows.
		if( key.equals("request_method")){		

			request_method.setTitle(getString(R.string.request_method_title) + request_method_value);

			request_method.setTitle(getString(R.string.request_method_title) + sharedPreferences.getString("request_method", ""));

			if (!request_method_value.equals(getString(R.string.email))){

				PreferenceCategory category_to_add_request = (PreferenceCategory) findPreference("third_category");
				category_to_add_request.addPreference(xgate);
				category_to_add_request.addPreference(axcessPoint);

				// Address rows are added only for flags already stored true.
				has_xgate = sharedPreferences.getBoolean("xgate", false);

				if (has_xgate)
					((PreferenceCategory) findPreference("third_category")).addPreference(xgate_email_address);

				has_axcess = sharedPreferences.getBoolean("axcess_point", false);

				if (has_axcess)
					((PreferenceCategory)findPreference("third_category")).addPreference(axcess_point_email_address);
			}else{

				// The email value detaches the two transport options and both address rows.
				PreferenceCategory category_to_remove_http_request = (PreferenceCategory) findPreference("third_category");
				CheckBoxPreference pref_to_remove_http_request = (CheckBoxPreference) getPreferenceScreen().findPreference("xgate");
				if (pref_to_remove_http_request != null)
					category_to_remove_http_request.removePreference(pref_to_remove_http_request);

				EditTextPreference pref_to_remove_xgate_email = (EditTextPreference) findPreference("xgate_email_address");
				if (pref_to_remove_xgate_email != null)
					category_to_remove_http_request.removePreference(pref_to_remove_xgate_email);

				CheckBoxPreference pref_to_remove_axcess_point = (CheckBoxPreference) getPreferenceScreen().findPreference("axcess_point");
				if (pref_to_remove_axcess_point != null)
					category_to_remove_http_request.removePreference(pref_to_remove_axcess_point);

				EditTextPreference pref_to_remove_axcess_point_email = (EditTextPreference) findPreference("axcess_point_email_address");
				if (pref_to_remove_axcess_point_email != null)
					category_to_remove_http_request.removePreference(pref_to_remove_axcess_point_email);
			}
		}	

		// Manage Great Circle configuration.
		
		great_circle_email_value = sharedPreferences.getString("great_circle_email", "");
		// E-mail change: validity is reset to -1 first, so the validity section further down in
		// this same call shows the generic title with an empty summary.
		if( key.equals("great_circle_email")){
			
			great_circle_email.setTitle(getString(R.string.great_circle_email)+ sharedPreferences.getString("great_circle_email", ""));
			// setText persists -1 at once, which the validity read below relies on.
			great_circle_validity.setText("-1");
			
			// A valid address clears the stored password, so a new one has to be entered for the
			// new account; the nested call for great_circle_password then sees an empty value and
			// sends nothing.
			if( isValidEmail(great_circle_email_value)){
				great_circle_password.setText("");
				great_circle_password.setTitle(getString(R.string.great_circle_password)+getString(R.string.great_circle_password_needed));
			}else{

				// An empty address gets no toast; only a non-empty address that fails the pattern
				// does.
				if( great_circle_email_value.length() > 0 )
					Toast.makeText(this, getString(R.string.toast_invalid_email), Toast.LENGTH_SHORT).show();
			}
		}
		
		great_circle_password_value = sharedPreferences.getString("great_circle_password", "");
		if( key.equals("great_circle_password")){
			// An empty password or one equal to the placeholder string is not sent. Any other value
			// triggers an account check with the stored email.
			if( great_circle_password_value.length() > 0 && ! great_circle_password_value.equals(getString(R.string.great_circle_password_needed))){

				// The title uses dashes here while onResume writes dots; neither shows the stored
				// text.
				great_circle_password.setTitle(getString(R.string.great_circle_password)+ "-----");
				// Check if username and password are valid with the Great Circle Server
				new GreatCircle_Update_User_Acount(	context,
						"GREAT_CIRCLE_PARTNER_ID",
						"GREAT_CIRCLE_PARTNER_KEY",
						sharedPreferences.getString("great_circle_email", ""),
						sharedPreferences.getString("great_circle_password", ""),
						"yes", // download_latest_account_file
						"gc_user_account.xml"); // filename_saved
			}
		}

		// Display the Great Circle subscription validity
		String great_circle_validity_value = sharedPreferences.getString("great_circle_validity", "-1");
		// Runs on every key, not only the Great Circle ones: the validity row is refreshed from
		// the stored Unix seconds each time.
		String great_circle_subscription_value = sharedPreferences.getString("great_circle_subscription", "");

		// Empty maps to -1, the same as unset.
		if( great_circle_validity_value.length() == 0)
			great_circle_validity_value = "-1";

		// parseLong needs a numeric string; -1 means no valid subscription.
		long subscription_value = Long.parseLong( great_circle_validity_value);
		// Seconds until expiry; positive means still valid. A past expiry matches neither branch
		// below and leaves the row unchanged.
		long diff_subscription = subscription_value - (System.currentTimeMillis() / 1000L);

		// no valid subscription
		if( subscription_value == -1 ){	
			great_circle_validity.setTitle(getString(R.string.great_circle_validity));
			great_circle_validity.setSummary("");

		}else if( diff_subscription > 0 ){

			SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy");
			great_circle_validity.setTitle( getString(R.string.great_circle_subscription)+ great_circle_subscription_value);
			// Multiplied by 1000 because format takes milliseconds; shown as day, short month and
			// four-digit year.
			great_circle_validity.setSummary(getString(R.string.great_circle_status)+ formatter.format(subscription_value*1000L));
		}

		// Refresh grib settings if model value was modified.
		model_value = sharedPreferences.getString("model", "");
		// Model change under JalvoNo: each model family resets resolution, step, days and checkbox
		// states, and swaps the visible parameter rows. Each setValue here can re-enter this
		// method for the key it writes.
		if( key.equals("model") && source_value.equals("JalvoNo")){

			model.setTitle( getString(R.string.model_title) +model_value);

			if( model_value.toLowerCase().contains("gfs")){

				// 0.5 is written first, then overwritten for gfs_025 and gfs_100, so a gfs value
				// with another suffix ends at 0.5.
				gribResolution.setValue( Double.toString( 0.5 ));
				if( model_value.toLowerCase().equals("gfs_025"))
					gribResolution.setValue( Double.toString( 0.25 ));
				else if( model_value.toLowerCase().equals("gfs_100"))
					gribResolution.setValue( Double.toString( 1.0 ));

				// Step 3 for GFS; the nested time_interval call keeps 3, which lies within the
				// JalvoNo GFS range of 3 to 12.
				time_interval.setValue(Integer.toString( 3));

				// Free gets 2 days, paid 8. The nested f_days call leaves 2 alone in the free
				// version and, in the paid one, clamps 8 against the GFS limit of 16, keeping 8.
				if( freepaid == 0)
					f_days.setValue(Integer.toString( 2));
				else
					f_days.setValue(Integer.toString( 8));

				f_days.setTitle( getString(R.string.f_Days_title)+ sharedPreferences.getString("f_days", "8"));
				// Checkbox states are reset before the rows are swapped; setChecked persists, so
				// detached rows also keep a false value. wind is checked when it is re-attached
				// below.
				pressure.setChecked( true );
				precipitation.setChecked( false );
				cloudCover.setChecked( false );
				airTemperature.setChecked( false );
				wave.setChecked( false );
				cape.setChecked( false );
				hgt500.setChecked( false );

				PreferenceCategory category_to_remove_precipitation = (PreferenceCategory) findPreference("first_category");
				CheckBoxPreference pref_to_remove_precipitation = (CheckBoxPreference) getPreferenceScreen().findPreference("precipitation");
				if (pref_to_remove_precipitation != null)
					category_to_remove_precipitation.removePreference(pref_to_remove_precipitation);

				CheckBoxPreference pref_to_remove_cloud_cover = (CheckBoxPreference) getPreferenceScreen().findPreference("cloud_cover");
				if (pref_to_remove_cloud_cover != null)
					category_to_remove_precipitation.removePreference(pref_to_remove_cloud_cover);

				CheckBoxPreference pref_to_remove_air_temperature = (CheckBoxPreference) getPreferenceScreen().findPreference("air_temperature");
				if (pref_to_remove_air_temperature != null)
					category_to_remove_precipitation.removePreference(pref_to_remove_air_temperature);

				CheckBoxPreference pref_to_remove_cape = (CheckBoxPreference) getPreferenceScreen().findPreference("cape");
				if (pref_to_remove_cape != null)
					category_to_remove_precipitation.removePreference(pref_to_remove_cape);

				CheckBoxPreference pref_to_remove_hgt500 = (CheckBoxPreference) getPreferenceScreen().findPreference("hgt500");
				if (pref_to_remove_hgt500 != null)
					category_to_remove_precipitation.removePreference(pref_to_remove_hgt500);

				CheckBoxPreference pref_to_remove_current = (CheckBoxPreference) getPreferenceScreen().findPreference("current");
				if (pref_to_remove_current != null)
					category_to_remove_precipitation.removePreference(pref_to_remove_current);

				CheckBoxPreference pref_to_remove_wave = (CheckBoxPreference) getPreferenceScreen().findPreference("wave");
				if (pref_to_remove_wave != null)
					category_to_remove_precipitation.removePreference(pref_to_remove_wave);

				category_to_remove_precipitation.addPreference(wind);
				wind.setChecked(true);
				category_to_remove_precipitation.addPreference(pressure);
				category_to_remove_precipitation.addPreference(cloudCover);
				category_to_remove_precipitation.addPreference(precipitation);
			}
			else if( model_value.equalsIgnoreCase("ww3_glo")){

				// ww3_glo: wind and wave rows with resolution 1.1; step, days and checkbox states
				// are left as they were.
				PreferenceCategory category_to_remove_wind = (PreferenceCategory) findPreference("first_category");
				CheckBoxPreference pref_to_remove_pressure = (CheckBoxPreference) getPreferenceScreen().findPreference("pressure");
				if (pref_to_remove_pressure != null)
					category_to_remove_wind.removePreference(pref_to_remove_pressure);

				CheckBoxPreference pref_to_remove_precipitation = (CheckBoxPreference) getPreferenceScreen().findPreference("precipitation");
				if (pref_to_remove_precipitation != null)
					category_to_remove_wind.removePreference(pref_to_remove_precipitation);

				CheckBoxPreference pref_to_remove_cloud_cover = (CheckBoxPreference) getPreferenceScreen().findPreference("cloud_cover");
				if (pref_to_remove_cloud_cover != null)
					category_to_remove_wind.removePreference(pref_to_remove_cloud_cover);

				CheckBoxPreference pref_to_remove_air_temperature = (CheckBoxPreference) getPreferenceScreen().findPreference("air_temperature");
				if (pref_to_remove_air_temperature != null)
					category_to_remove_wind.removePreference(pref_to_remove_air_temperature);

				CheckBoxPreference pref_to_remove_cape = (CheckBoxPreference) getPreferenceScreen().findPreference("cape");
				if (pref_to_remove_cape != null)
					category_to_remove_wind.removePreference(pref_to_remove_cape);

				CheckBoxPreference pref_to_remove_hgt500 = (CheckBoxPreference) getPreferenceScreen().findPreference("hgt500");
				if (pref_to_remove_hgt500 != null)
					category_to_remove_wind.removePreference(pref_to_remove_hgt500);

				CheckBoxPreference pref_to_remove_current = (CheckBoxPreference) getPreferenceScreen().findPreference("current");
				if (pref_to_remove_current != null)
					category_to_remove_wind.removePreference(pref_to_remove_current);

				category_to_remove_wind.addPreference(wind);
				wind.setChecked(true);
				category_to_remove_wind.addPreference(wave);
				
				gribResolution.setValue( Double.toString( 1.1 ));

			}
			else if( model_value.toLowerCase().contains("myocean".toLowerCase())){
				// MyOcean: each variant fixes resolution and step, for example myocean_baltic
				// writes 0.020 as "0.02" and 1 hour; days are set to 2 for every variant.
				if( model_value.equalsIgnoreCase("myocean_ibi")){
					gribResolution.setValue( Double.toString( 0.028 ));
					time_interval.setValue(Integer.toString( 1 )); // 1 hour
				}
				else if( model_value.equalsIgnoreCase("myocean_global")){
					gribResolution.setValue( Double.toString( 0.083 ));
					time_interval.setValue(Integer.toString( 24 )); // 24 hours
				}
				else if( model_value.equalsIgnoreCase("myocean_med")){
					gribResolution.setValue( Double.toString( 0.063 ));
					time_interval.setValue(Integer.toString( 24 )); // 24 hours
				}
				else if( model_value.equalsIgnoreCase("myocean_baltic")){
					gribResolution.setValue( Double.toString( 0.020 ));
					time_interval.setValue(Integer.toString( 1 )); // 1 hours
				}
				else if( model_value.equalsIgnoreCase("myocean_global_met")){
					gribResolution.setValue( Double.toString( 0.25 ));
					time_interval.setValue(Integer.toString( 24 )); // 24 hours
				}
				else if( model_value.equals("myocean_enws")){
					gribResolution.setValue( Double.toString( 0.083 ));			
					time_interval.setValue(Integer.toString( 1 )); // 1 hours
				}

				// 2 days for every variant; a later f_days edit is clamped by the per-variant
				// limits in the days section.
				f_days.setValue(Integer.toString( 2));
				f_days.setTitle( getString(R.string.f_Days_title)+ sharedPreferences.getString("f_days", "8"));
				pressure.setChecked( false );
				precipitation.setChecked( false );
				cloudCover.setChecked( false );
				airTemperature.setChecked( false );
				// wave is stored checked while its row is detached; current is the row that stays,
				// checked.
				wave.setChecked( true );
				cape.setChecked( false );
				hgt500.setChecked( false );

				PreferenceCategory category_to_remove_wind = (PreferenceCategory) findPreference("first_category");
				CheckBoxPreference pref_to_remove_wind = (CheckBoxPreference) getPreferenceScreen().findPreference("wind");
				if (pref_to_remove_wind != null)
					category_to_remove_wind.removePreference(pref_to_remove_wind);

				CheckBoxPreference pref_to_remove_pressure = (CheckBoxPreference) getPreferenceScreen().findPreference("pressure");
				if (pref_to_remove_pressure != null)
					category_to_remove_wind.removePreference(pref_to_remove_pressure);

				CheckBoxPreference pref_to_remove_precipitation = (CheckBoxPreference) getPreferenceScreen().findPreference("precipitation");
				if (pref_to_remove_precipitation != null)
					category_to_remove_wind.removePreference(pref_to_remove_precipitation);

				CheckBoxPreference pref_to_remove_cloud_cover = (CheckBoxPreference) getPreferenceScreen().findPreference("cloud_cover");
				if (pref_to_remove_cloud_cover != null)
					category_to_remove_wind.removePreference(pref_to_remove_cloud_cover);

				CheckBoxPreference pref_to_remove_air_temperature = (CheckBoxPreference) getPreferenceScreen().findPreference("air_temperature");
				if (pref_to_remove_air_temperature != null)
					category_to_remove_wind.removePreference(pref_to_remove_air_temperature);

				CheckBoxPreference pref_to_remove_cape = (CheckBoxPreference) getPreferenceScreen().findPreference("cape");
				if (pref_to_remove_cape != null)
					category_to_remove_wind.removePreference(pref_to_remove_cape);

				CheckBoxPreference pref_to_remove_hgt500 = (CheckBoxPreference) getPreferenceScreen().findPreference("hgt500");
				if (pref_to_remove_hgt500 != null)
					category_to_remove_wind.removePreference(pref_to_remove_hgt500);

				category_to_remove_wind.addPreference(current);
				current.setChecked(true);
			}
			else if( model_value.toLowerCase().contains("arome")){
				
				// arome: 0.025 resolution, 1-hour step, 2 days, wind and pressure rows.
				gribResolution.setValue( Double.toString( 0.025 ));
				time_interval.setValue(Integer.toString( 1 )); // 1 hour
				f_days.setValue(Integer.toString( 2));
				f_days.setTitle( getString(R.string.f_Days_title)+ sharedPreferences.getString("f_days", "8"));
				pressure.setChecked( true );
				precipitation.setChecked( false );
				cloudCover.setChecked( false );
				airTemperature.setChecked( false );
				wave.setChecked( false );
				cape.setChecked( false );
				hgt500.setChecked( false );

				PreferenceCategory category_to_remove_precipitation = (PreferenceCategory) findPreference("first_category");
				CheckBoxPreference pref_to_remove_precipitation = (CheckBoxPreference) getPreferenceScreen().findPreference("precipitation");
				if (pref_to_remove_precipitation != null)
					category_to_remove_precipitation.removePreference(pref_to_remove_precipitation);

				CheckBoxPreference pref_to_remove_cloud_cover = (CheckBoxPreference) getPreferenceScreen().findPreference("cloud_cover");
				if (pref_to_remove_cloud_cover != null)
					category_to_remove_precipitation.removePreference(pref_to_remove_cloud_cover);

				CheckBoxPreference pref_to_remove_air_temperature = (CheckBoxPreference) getPreferenceScreen().findPreference("air_temperature");
				if (pref_to_remove_air_temperature != null)
					category_to_remove_precipitation.removePreference(pref_to_remove_air_temperature);

				CheckBoxPreference pref_to_remove_cape = (CheckBoxPreference) getPreferenceScreen().findPreference("cape");
				if (pref_to_remove_cape != null)
					category_to_remove_precipitation.removePreference(pref_to_remove_cape);

				CheckBoxPreference pref_to_remove_hgt500 = (CheckBoxPreference) getPreferenceScreen().findPreference("hgt500");
				if (pref_to_remove_hgt500 != null)
					category_to_remove_precipitation.removePreference(pref_to_remove_hgt500);

				CheckBoxPreference pref_to_remove_current = (CheckBoxPreference) getPreferenceScreen().findPreference("current");
				if (pref_to_remove_current != null)
					category_to_remove_precipitation.removePreference(pref_to_remove_current);

				CheckBoxPreference pref_to_remove_wave = (CheckBoxPreference) getPreferenceScreen().findPreference("wave");
				if (pref_to_remove_wave != null)
					category_to_remove_precipitation.removePreference(pref_to_remove_wave);

				category_to_remove_precipitation.addPreference(wind);
				wind.setChecked(true);
				category_to_remove_precipitation.addPreference(pressure);

			}else if( model_value.toLowerCase().contains("arpege_europe")){

				// arpege_europe: 0.1, 1 hour, 4 days. In the free version the nested f_days call
				// then brings 4 down to 2 with a toast.
				gribResolution.setValue( Double.toString( 0.1 ));
				time_interval.setValue(Integer.toString( 1 )); // 1 hours
				f_days.setValue(Integer.toString( 4));
				f_days.setTitle( getString(R.string.f_Days_title)+ sharedPreferences.getString("f_days", "8"));
				pressure.setChecked( true );
				precipitation.setChecked( false );
				cloudCover.setChecked( false );
				airTemperature.setChecked( false );
				wave.setChecked( false );
				cape.setChecked( false );
				hgt500.setChecked( false );

				PreferenceCategory category_to_remove_precipitation = (PreferenceCategory) findPreference("first_category");
				CheckBoxPreference pref_to_remove_precipitation = (CheckBoxPreference) getPreferenceScreen().findPreference("precipitation");
				if (pref_to_remove_precipitation != null)
					category_to_remove_precipitation.removePreference(pref_to_remove_precipitation);

				CheckBoxPreference pref_to_remove_cloud_cover = (CheckBoxPreference) getPreferenceScreen().findPreference("cloud_cover");
				if (pref_to_remove_cloud_cover != null)
					category_to_remove_precipitation.removePreference(pref_to_remove_cloud_cover);

				CheckBoxPreference pref_to_remove_air_temperature = (CheckBoxPreference) getPreferenceScreen().findPreference("air_temperature");
				if (pref_to_remove_air_temperature != null)
					category_to_remove_precipitation.removePreference(pref_to_remove_air_temperature);

				CheckBoxPreference pref_to_remove_cape = (CheckBoxPreference) getPreferenceScreen().findPreference("cape");
				if (pref_to_remove_cape != null)
					category_to_remove_precipitation.removePreference(pref_to_remove_cape);

				CheckBoxPreference pref_to_remove_hgt500 = (CheckBoxPreference) getPreferenceScreen().findPreference("hgt500");
				if (pref_to_remove_hgt500 != null)
					category_to_remove_precipitation.removePreference(pref_to_remove_hgt500);

				CheckBoxPreference pref_to_remove_current = (CheckBoxPreference) getPreferenceScreen().findPreference("current");
				if (pref_to_remove_current != null)
					category_to_remove_precipitation.removePreference(pref_to_remove_current);

				CheckBoxPreference pref_to_remove_wave = (CheckBoxPreference) getPreferenceScreen().findPreference("wave");
				if (pref_to_remove_wave != null)
					category_to_remove_precipitation.removePreference(pref_to_remove_wave);

				category_to_remove_precipitation.addPreference(wind);
				wind.setChecked(true);
				category_to_remove_precipitation.addPreference(pressure);

			}else if( model_value.toLowerCase().contains("arpege_monde")){
				
				// arpege_monde: 0.5, 3 hours, 4 days; the same free-version reduction to 2 follows
				// through the nested call.
				gribResolution.setValue( Double.toString( 0.5 ));
				time_interval.setValue(Integer.toString( 3 ));   // 3 hours
				f_days.setValue(Integer.toString( 4 ));    // 4 days
				f_days.setTitle( getString(R.string.f_Days_title)+ sharedPreferences.getString("f_days", "8"));
				
				pressure.setChecked( true );
				precipitation.setChecked( false );
				cloudCover.setChecked( false );
				airTemperature.setChecked( false );
				wave.setChecked( false );
				cape.setChecked( false );
				hgt500.setChecked( false );

				PreferenceCategory category_to_remove_precipitation = (PreferenceCategory) findPreference("first_category");
				CheckBoxPreference pref_to_remove_precipitation = (CheckBoxPreference) getPreferenceScreen().findPreference("precipitation");
				if (pref_to_remove_precipitation != null)
					category_to_remove_precipitation.removePreference(pref_to_remove_precipitation);

				CheckBoxPreference pref_to_remove_cloud_cover = (CheckBoxPreference) getPreferenceScreen().findPreference("cloud_cover");
				if (pref_to_remove_cloud_cover != null)
					category_to_remove_precipitation.removePreference(pref_to_remove_cloud_cover);

				CheckBoxPreference pref_to_remove_air_temperature = (CheckBoxPreference) getPreferenceScreen().findPreference("air_temperature");
				if (pref_to_remove_air_temperature != null)
					category_to_remove_precipitation.removePreference(pref_to_remove_air_temperature);

				CheckBoxPreference pref_to_remove_cape = (CheckBoxPreference) getPreferenceScreen().findPreference("cape");
				if (pref_to_remove_cape != null)
					category_to_remove_precipitation.removePreference(pref_to_remove_cape);

				CheckBoxPreference pref_to_remove_hgt500 = (CheckBoxPreference) getPreferenceScreen().findPreference("hgt500");
				if (pref_to_remove_hgt500 != null)
					category_to_remove_precipitation.removePreference(pref_to_remove_hgt500);

				CheckBoxPreference pref_to_remove_current = (CheckBoxPreference) getPreferenceScreen().findPreference("current");
				if (pref_to_remove_current != null)
					category_to_remove_precipitation.removePreference(pref_to_remove_current);

				CheckBoxPreference pref_to_remove_wave = (CheckBoxPreference) getPreferenceScreen().findPreference("wave");
				if (pref_to_remove_wave != null)
					category_to_remove_precipitation.removePreference(pref_to_remove_wave);

				category_to_remove_precipitation.addPreference(wind);
				wind.setChecked(true);
				category_to_remove_precipitation.addPreference(pressure);

			}else if( model_value.toLowerCase().contains("nam_conus")){

				// for nam_conus_nest resolution set to 0,05
				if( model_value.toLowerCase().contains("nam_conus_nest"))
					gribResolution.setValue( Double.toString( 0.05 ));
				else
					gribResolution.setValue( Double.toString( 0.1 ));

				// Both nam_conus models: 1-hour step and 3 days; in the free version the nested
				// call reduces the days to 2.
				time_interval.setValue(Integer.toString( 1 )); // 1 hours
				f_days.setValue(Integer.toString( 3));
				f_days.setTitle( getString(R.string.f_Days_title)+ sharedPreferences.getString("f_days", "3"));
				pressure.setChecked( true );
				precipitation.setChecked( false );
				cloudCover.setChecked( false );
				airTemperature.setChecked( false );
				wave.setChecked( false );
				cape.setChecked( false );
				hgt500.setChecked( false );

				PreferenceCategory category_to_remove_precipitation = (PreferenceCategory) findPreference("first_category");
				CheckBoxPreference pref_to_remove_precipitation = (CheckBoxPreference) getPreferenceScreen().findPreference("precipitation");
				if (pref_to_remove_precipitation != null)
					category_to_remove_precipitation.removePreference(pref_to_remove_precipitation);

				CheckBoxPreference pref_to_remove_cloud_cover = (CheckBoxPreference) getPreferenceScreen().findPreference("cloud_cover");
				if (pref_to_remove_cloud_cover != null)
					category_to_remove_precipitation.removePreference(pref_to_remove_cloud_cover);

				CheckBoxPreference pref_to_remove_air_temperature = (CheckBoxPreference) getPreferenceScreen().findPreference("air_temperature");
				if (pref_to_remove_air_temperature != null)
					category_to_remove_precipitation.removePreference(pref_to_remove_air_temperature);

				CheckBoxPreference pref_to_remove_cape = (CheckBoxPreference) getPreferenceScreen().findPreference("cape");
				if (pref_to_remove_cape != null)
					category_to_remove_precipitation.removePreference(pref_to_remove_cape);

				CheckBoxPreference pref_to_remove_hgt500 = (CheckBoxPreference) getPreferenceScreen().findPreference("hgt500");
				if (pref_to_remove_hgt500 != null)
					category_to_remove_precipitation.removePreference(pref_to_remove_hgt500);

				CheckBoxPreference pref_to_remove_current = (CheckBoxPreference) getPreferenceScreen().findPreference("current");
				if (pref_to_remove_current != null)
					category_to_remove_precipitation.removePreference(pref_to_remove_current);

				CheckBoxPreference pref_to_remove_wave = (CheckBoxPreference) getPreferenceScreen().findPreference("wave");
				if (pref_to_remove_wave != null)
					category_to_remove_precipitation.removePreference(pref_to_remove_wave);

				category_to_remove_precipitation.addPreference(wind);
				wind.setChecked(true);
				category_to_remove_precipitation.addPreference(pressure);

			}

		}
		else if( key.equals("model") && source_value.equals("JalvoNo_for_Iridium")){

			// Iridium model change: the region list is rebuilt from the file of the new arpege
			// model, and a stored region missing from the new list is replaced by its first name.
			model_value = sharedPreferences.getString("model", "gfs_050");
			model.setTitle( getString(R.string.model_title) +model_value);

			CharSequence[] entries_value = {"One", "Two", "Three"};
			CharSequence[] entries_name = entries_value;

			if( model_value.equalsIgnoreCase("arpege_europe")){
				entries_name = RegionsFilesListDownload.readRegionfileNames("arpege_europe_regions.txt");
				entries_value = RegionsFilesListDownload.readRegionfileCoordinates("arpege_europe_regions.txt");
			}else if( model_value.equalsIgnoreCase("arpege_monde")){
				entries_name = RegionsFilesListDownload.readRegionfileNames("arpege_monde_regions.txt");
				entries_value = RegionsFilesListDownload.readRegionfileCoordinates("arpege_monde_regions.txt");
			}

			// Region names as entries, region coordinates as summary
			gribfile_url.setEntries(entries_name);
			gribfile_url.setEntryValues(entries_name);
			if (gribfile_url.getEntry() == null)
			{

				gribfile_url.setValue(entries_name[0].toString());
				String value = sharedPreferences.getString("gribfile_url", getString(R.string.get_url_list));
				gribfile_url.setTitle( getString(R.string.gribfile_url_title) + value);
				gribfile_url.setSummary( entries_value[gribfile_url.findIndexOfValue(value)]);

			}else {

				String value = sharedPreferences.getString("gribfile_url", getString(R.string.get_url_list));

				gribfile_url.setTitle( getString(R.string.gribfile_url_title) + gribfile_url.getEntry());
				gribfile_url.setSummary( entries_value[gribfile_url.findIndexOfValue(value)]);
			}
		}
		else if( key.equals("model") && source_value.equals("SailDocs")){

			// SailDocs model change: GFS, WW3 and COAMPS each set resolution, step, days and
			// checkbox states. GFS is compared ignoring case, WW3 and COAMPS exactly; any other
			// value only updates the title.
			model.setTitle( getString(R.string.model_title) +model_value);

			if( model_value.equalsIgnoreCase("GFS")){

				// Set GFS parameters
				gribResolution.setValue( Double.toString( 0.5 ));
				time_interval.setValue(Integer.toString( 3 ));
				// 8 days written; in the free version the nested f_days call reduces it to 2 with
				// a toast.
				f_days.setValue(Integer.toString( 8 ));

				f_days.setTitle( getString(R.string.f_Days_title)+ sharedPreferences.getString("f_days", "8"));
				pressure.setChecked( true );
				precipitation.setChecked( true );
				cloudCover.setChecked( false );
				airTemperature.setChecked( false );
				wave.setChecked( false );
				cape.setChecked( false );
				hgt500.setChecked( false );
				wave.setSummary( getString(R.string.wave_summary_not_ww3) );

			}else if( model_value.equals("WW3")){

				Toast.makeText(this, getString(R.string.toast_ww3_settings), Toast.LENGTH_LONG).show();

				// Set WW3 parameters
				gribResolution.setValue( Double.toString( 1.0 ));
				// Step 3 is written, but when this changes the stored step, the nested
				// time_interval call sees WW3 and raises it to 6 with a toast.
				time_interval.setValue(Integer.toString( 3 ));
				f_days.setValue(Integer.toString( 8 ));
				f_days.setTitle( getString(R.string.f_Days_title)+ sharedPreferences.getString("f_days", "8"));
				pressure.setChecked( false );
				precipitation.setChecked( false );
				cloudCover.setChecked( false );
				airTemperature.setChecked( false );
				wave.setChecked( true );
				cape.setChecked( false );
				hgt500.setChecked( false );
				// The wave summary switches to the WW3 text; the GFS and COAMPS paths restore the
				// other text.
				wave.setSummary( getString(R.string.wave_summary_ww3) );
			}
			else if( model_value.equals("COAMPS")){

				Toast.makeText(this, getString(R.string.toast_coamps_settings), Toast.LENGTH_LONG).show();

				// Set COAMPS parameters
				gribResolution.setValue( Double.toString( 0.2 ));
				// COAMPS: 0.2 resolution, 6-hour step, 2 days; the nested time_interval call
				// accepts 6, as it meets the minimum of 6.
				time_interval.setValue(Integer.toString( 6 ));
				f_days.setValue(Integer.toString( 2 ));
				f_days.setTitle( getString(R.string.f_Days_title)+ sharedPreferences.getString("f_days", "8"));
				pressure.setChecked( true );
				precipitation.setChecked( false );
				cloudCover.setChecked( false );
				airTemperature.setChecked( false );
				cape.setChecked( false );
				wave.setChecked( false );
				hgt500.setChecked( false );
				wave.setSummary( getString(R.string.wave_summary_not_ww3) );
				
			}

		}else if( key.equals("model") && source_value.equals("Great_Circle")){
			// Great_Circle model change: availability check, step floor for 6-hourly models,
			// parameter rows, then days and step from the account file.
			model.setTitle( getString(R.string.model_title) +model_value);

			// isModelAllowed returns true when the account file cannot be read, so a missing file
			// never triggers the toast.
			boolean is_valid = isModelAllowed( sharedPreferences.getString("model", ""));


			// The toast needs a stored e-mail; without one the check result is ignored.
			if( ! is_valid && great_circle_email_value.length() > 0)
				Toast.makeText(this, getString(R.string.model_unavailable), Toast.LENGTH_SHORT).show();

			int input_time_interval = 0;
			// time_interval must be an integer string.
			input_time_interval = Integer.parseInt(sharedPreferences.getString("time_interval", ""));

			// Models in this list get a step of at least 3; the later step_dt rule can raise it
			// further.
			List<String> GreatCircle6HModelList = new ArrayList<String>();
			GreatCircle6HModelList.add("gfspara_0_25");
			GreatCircle6HModelList.add("gfspara_0_5");
			GreatCircle6HModelList.add("gfspara_1_0");
			GreatCircle6HModelList.add("gem");
			GreatCircle6HModelList.add("nam");
			GreatCircle6HModelList.add("ww3_glo");
			GreatCircle6HModelList.add("ww3_eu");

			// Example: gem with a 1-hour step becomes 3; gem with 6 is left alone.
			if( GreatCircle6HModelList.contains(model_value)){
				// Set Great Circle parameters
				if( input_time_interval < 3)
					time_interval.setValue(Integer.toString( 3 ));
			}

			// Row layout by model: ofs and myocean values show current only, ww3_glo and ww3_eu
			// wave only, anything else the seven atmospheric rows.
			if( model_value.equals("ofs") || model_value.toLowerCase().contains("myocean".toLowerCase())){

				PreferenceCategory category_to_remove_wind = (PreferenceCategory) findPreference("first_category");
				CheckBoxPreference pref_to_remove_wind = (CheckBoxPreference) getPreferenceScreen().findPreference("wind");
				if (pref_to_remove_wind != null)
					category_to_remove_wind.removePreference(pref_to_remove_wind);

				CheckBoxPreference pref_to_remove_pressure = (CheckBoxPreference) getPreferenceScreen().findPreference("pressure");
				if (pref_to_remove_pressure != null)
					category_to_remove_wind.removePreference(pref_to_remove_pressure);

				CheckBoxPreference pref_to_remove_precipitation = (CheckBoxPreference) getPreferenceScreen().findPreference("precipitation");
				if (pref_to_remove_precipitation != null)
					category_to_remove_wind.removePreference(pref_to_remove_precipitation);

				CheckBoxPreference pref_to_remove_cloud_cover = (CheckBoxPreference) getPreferenceScreen().findPreference("cloud_cover");
				if (pref_to_remove_cloud_cover != null)
					category_to_remove_wind.removePreference(pref_to_remove_cloud_cover);

				CheckBoxPreference pref_to_remove_air_temperature = (CheckBoxPreference) getPreferenceScreen().findPreference("air_temperature");
				if (pref_to_remove_air_temperature != null)
					category_to_remove_wind.removePreference(pref_to_remove_air_temperature);

				CheckBoxPreference pref_to_remove_wave = (CheckBoxPreference) getPreferenceScreen().findPreference("wave");
				if (pref_to_remove_wave != null)
					category_to_remove_wind.removePreference(pref_to_remove_wave);

				CheckBoxPreference pref_to_remove_cape = (CheckBoxPreference) getPreferenceScreen().findPreference("cape");
				if (pref_to_remove_cape != null)
					category_to_remove_wind.removePreference(pref_to_remove_cape);

				CheckBoxPreference pref_to_remove_hgt500 = (CheckBoxPreference) getPreferenceScreen().findPreference("hgt500");
				if (pref_to_remove_hgt500 != null)
					category_to_remove_wind.removePreference(pref_to_remove_hgt500);

				category_to_remove_wind.addPreference(current);
				current.setChecked(true);

			}
			else if( model_value.equals("ww3_glo") || model_value.equals("ww3_eu")){

				PreferenceCategory category_to_remove_wind = (PreferenceCategory) findPreference("first_category");
				CheckBoxPreference pref_to_remove_wind = (CheckBoxPreference) getPreferenceScreen().findPreference("wind");
				if (pref_to_remove_wind != null)
					category_to_remove_wind.removePreference(pref_to_remove_wind);

				CheckBoxPreference pref_to_remove_pressure = (CheckBoxPreference) getPreferenceScreen().findPreference("pressure");
				if (pref_to_remove_pressure != null)
					category_to_remove_wind.removePreference(pref_to_remove_pressure);

				CheckBoxPreference pref_to_remove_precipitation = (CheckBoxPreference) getPreferenceScreen().findPreference("precipitation");
				if (pref_to_remove_precipitation != null)
					category_to_remove_wind.removePreference(pref_to_remove_precipitation);

				CheckBoxPreference pref_to_remove_cloud_cover = (CheckBoxPreference) getPreferenceScreen().findPreference("cloud_cover");
				if (pref_to_remove_cloud_cover != null)
					category_to_remove_wind.removePreference(pref_to_remove_cloud_cover);

				CheckBoxPreference pref_to_remove_air_temperature = (CheckBoxPreference) getPreferenceScreen().findPreference("air_temperature");
				if (pref_to_remove_air_temperature != null)
					category_to_remove_wind.removePreference(pref_to_remove_air_temperature);

				CheckBoxPreference pref_to_remove_cape = (CheckBoxPreference) getPreferenceScreen().findPreference("cape");
				if (pref_to_remove_cape != null)
					category_to_remove_wind.removePreference(pref_to_remove_cape);

				CheckBoxPreference pref_to_remove_hgt500 = (CheckBoxPreference) getPreferenceScreen().findPreference("hgt500");
				if (pref_to_remove_hgt500 != null)
					category_to_remove_wind.removePreference(pref_to_remove_hgt500);

				CheckBoxPreference pref_to_remove_current = (CheckBoxPreference) getPreferenceScreen().findPreference("current");
				if (pref_to_remove_current != null)
					category_to_remove_wind.removePreference(pref_to_remove_current);

				category_to_remove_wind.addPreference(wave);
				wave.setChecked(true);

			}
			else{
				PreferenceCategory category_to_remove_wind = (PreferenceCategory) findPreference("first_category");
				PreferenceCategory category_to_adjust = (PreferenceCategory) findPreference("first_category");
				category_to_adjust.addPreference(wind);
				category_to_adjust.addPreference(pressure);
				category_to_adjust.addPreference(precipitation);
				category_to_adjust.addPreference(cloudCover);
				category_to_adjust.addPreference(airTemperature);
				category_to_adjust.addPreference(cape);
				category_to_adjust.addPreference(hgt500);

				CheckBoxPreference pref_to_remove_wave = (CheckBoxPreference) getPreferenceScreen().findPreference("wave");
				if (pref_to_remove_wave != null)
					category_to_remove_wind.removePreference(pref_to_remove_wave);

				CheckBoxPreference pref_to_remove_current = (CheckBoxPreference) getPreferenceScreen().findPreference("current");
				if (pref_to_remove_current != null)
					category_to_remove_wind.removePreference(pref_to_remove_current);

			}

			// Check days
			int input_f_days = 0;
			input_f_days = Integer.parseInt(sharedPreferences.getString("f_days", "2"));

			String value = Environment.getExternalStorageDirectory() + "/jalvono/greatcircle/gc_user_account.xml";

			int max_input_f_days = 0; 
			try {
				max_input_f_days = GreatCircle_Verify_User_Account.getmodelStep( value, sharedPreferences.getString("model",""), "step_to");
			} catch (NumberFormatException e) {
				Log.e("SetSettingsActivity", "NumberFormatException: " + e.getMessage(), e);
				log.error("SetSettingsActivity onSharedPreferenceChanged NumberFormatException: " + e.getMessage());
				max_input_f_days = input_f_days;
			} catch (IOException e) {
				Log.e("SetSettingsActivity", "IOException: " + e.getMessage(), e);
				log.error("SetSettingsActivity onSharedPreferenceChanged IOException: " + e.getMessage());
				max_input_f_days = input_f_days;
			}

			int output_f_days = 0;
			// Example: step_to 168 hours with 10 days requested gives min(10, 7) = 7.
			output_f_days = Math.max(1, Math.min(input_f_days, max_input_f_days / 24));

			f_days.setValue(Integer.toString(output_f_days));
			f_days.setTitle(getString(R.string.f_Days_title) + sharedPreferences.getString("f_days", "8"));

			String value_dt = Environment.getExternalStorageDirectory() + "/jalvono/greatcircle/gc_user_account.xml";

			int max_dt = 0;
			try {
				max_dt = GreatCircle_Verify_User_Account.getmodelStep( value_dt, sharedPreferences.getString("model",""), "step_dt");
			} catch (NumberFormatException e) {
				Log.e("SetSettingsActivity", "NumberFormatException: " + e.getMessage(), e);
				log.error("SetSettingsActivity onSharedPreferenceChanged NumberFormatException: " + e.getMessage());
				max_dt = input_time_interval;
			} catch (IOException e) {
				Log.e("SetSettingsActivity", "IOException: " + e.getMessage(), e);
				log.error("SetSettingsActivity onSharedPreferenceChanged IOException: " + e.getMessage());
				max_dt = input_time_interval;
			}

			int output_time_interval = 0;
			// Same step rule as on the source change: at least step_dt, at most 12.
			output_time_interval = Math.min(12, Math.max(input_time_interval, max_dt)); 
			time_interval.setValue(Integer.toString(output_time_interval));

		}
		else if( key.equals("model") && source_value.equals("GMN")){
			// refresh GMN model and model preferences
			refreshModelPreferences();
		}

		// Refresh resolution: warn below 0.2° for GFS and below 1.0° for WW3, and keep at least 0.25° for GFS and 1.0° for WW3
		if( key.equals("resolution")){
			// Resolution change: the title is refreshed with a degree sign, and for the GFS and
			// WW3 model values a floor is applied.
			gribResolution.setTitle( getString(R.string.resolution_title)+ sharedPreferences.getString("resolution", "")+ "°");

			// Example with model GFS: 0.1 gives a toast and is raised to 0.25; 0.2 gives no toast
			// but is still raised to 0.25.
			if( model_value.equalsIgnoreCase("GFS")){

				if( Double.parseDouble(sharedPreferences.getString("resolution", "")) < 0.2)
					Toast.makeText(this, getString(R.string.toast_gfs_resolution_min), Toast.LENGTH_SHORT).show();

				// The floor is written only above API level 8 (FROYO); on FROYO and earlier only
				// the toast appears.
				if( sdk_version > Build.VERSION_CODES.FROYO)
					gribResolution.setValue( Double.toString( Math.max(0.25, Double.parseDouble(sharedPreferences.getString("resolution", "")) )));	
			}
			else if( model_value.equals("WW3"))
			{

				// WW3: a resolution below 1.0 shows a toast and is raised to 1.0.
				if( Double.parseDouble(sharedPreferences.getString("resolution", "")) < 1.0)
					Toast.makeText(this, getString(R.string.toast_ww3_resolution_min), Toast.LENGTH_SHORT).show();

				if( sdk_version > Build.VERSION_CODES.FROYO)
					gribResolution.setValue( Double.toString( Math.max(1.0, Double.parseDouble(sharedPreferences.getString("resolution", "")) )));	
			}
		}

		// Refresh time interval: at least 6 hours for WW3 and COAMPS, at least 3 hours for GFS, GEM and NAM

		int input_time_interval  = Integer.parseInt(sharedPreferences.getString("time_interval", ""));
		// Time-step change: model floors first, then source rules that can override them, then the
		// title.
		if( key.equals("time_interval")){
			time_interval.setTitle( getString(R.string.time_interval_title)+ sharedPreferences.getString("time_interval", "")+getString(R.string.time_interval_3));

			if( model_value.equalsIgnoreCase("WW3") || model_value.equals("COAMPS"))
			{
				// Example: WW3 with 3 requested shows a toast and then writes 6.
				if( input_time_interval < 6 ){

					Toast.makeText(this,  model_value.equals("COAMPS") ? getString(R.string.toast_coamps_time_interval_min) : getString(R.string.toast_ww3_time_interval_min), Toast.LENGTH_SHORT).show();

				}

				// Later setValue calls in this block override earlier ones. For a "Great_Circle",
				// "JalvoNo" or "GMN" source, the source-specific rules below decide the final
				// interval, not the WW3/GFS minimums set here.
				time_interval.setValue(Integer.toString( Math.max(6, Integer.parseInt( sharedPreferences.getString("time_interval", "")))));			
			}
			// GFS (any case), gfs1deg, gem and nam are raised to 3 only when below 3; a value of 3
			// or more is not rewritten.
			if( model_value.equalsIgnoreCase("GFS") || model_value.equals("gfs1deg") ||  model_value.equalsIgnoreCase("gem") ||  model_value.equalsIgnoreCase("nam")){
				if( input_time_interval < 3)
					time_interval.setValue(Integer.toString( Math.max(3, Integer.parseInt( sharedPreferences.getString("time_interval", "")))));						
			}

			// Great_Circle: the step is raised to step_dt and capped at 12; on a file error max_dt
			// equals the request, so only the cap of 12 applies.
			if( source_value.equals("Great_Circle")){

				String value_dt = Environment.getExternalStorageDirectory() + "/jalvono/greatcircle/gc_user_account.xml";

				int max_dt = 0;
				try {
					max_dt = GreatCircle_Verify_User_Account.getmodelStep( value_dt, sharedPreferences.getString("model",""), "step_dt");
				} catch (NumberFormatException e) {
					Log.e("SetSettingsActivity", "NumberFormatException: " + e.getMessage(), e);
					log.error("SetSettingsActivity onSharedPreferenceChanged NumberFormatException: " + e.getMessage());
					max_dt = input_time_interval;
				} catch (IOException e) {
					Log.e("SetSettingsActivity", "IOException: " + e.getMessage(), e);
					log.error("SetSettingsActivity onSharedPreferenceChanged IOException: " + e.getMessage());
					max_dt = input_time_interval;
				}

				int output_time_interval_gcc = 0;
				output_time_interval_gcc = Math.min(12, Math.max(input_time_interval, max_dt)); 
				time_interval.setValue(Integer.toString(output_time_interval_gcc));
			}

			if( source_value.equals("JalvoNo")){

				// For JalvoNo GFS models the interval is kept between 3 and 12 hours. Example: 1
				// becomes 3 and 24 becomes 12. The other JalvoNo models are reset to their fixed
				// interval whatever was chosen.
				if( model_value.toLowerCase().contains("gfs")){

					int max_dt = 3;
					int output_time_interval_jalvono = 0;
					output_time_interval_jalvono = Math.min(12, Math.max(input_time_interval, max_dt)); 
					time_interval.setValue(Integer.toString(output_time_interval_jalvono));
				}
				else if( model_value.equals("myocean_ibi")){

					time_interval.setValue(Integer.toString(1));
				}
				else if( model_value.equals("myocean_global")){
					time_interval.setValue(Integer.toString(24));
				}
				else if( model_value.equals("myocean_med")){
					time_interval.setValue(Integer.toString(24));
				}
				else if( model_value.equals("myocean_baltic")){
					time_interval.setValue(Integer.toString(1));
				}
				else if( model_value.equals("myocean_global_met")){
					time_interval.setValue(Integer.toString(24));
				}
				else if( model_value.equals("myocean_enws")){
					time_interval.setValue(Integer.toString(1));
				}
				else if( model_value.equals("arome")){
					time_interval.setValue(Integer.toString(1));
				}
				else if( model_value.equals("arpege_europe")){
					time_interval.setValue(Integer.toString(1));
				}
				else if( model_value.equals("arpege_monde")){
					time_interval.setValue(Integer.toString(3));
				}
				else if( model_value.equals("nam_conus")){
					time_interval.setValue(Integer.toString(1));
				}
				else if( model_value.equals("nam_conus_nest")){
					time_interval.setValue(Integer.toString(1));
				}

			}


			// GMN always uses 3 hours, whatever was chosen.
			if( source_value.equals("GMN")){

				time_interval.setValue(Integer.toString(3));
			}

			// The title is built after all writes; the singular suffix appears only for exactly 1.
			String title_time_interval = getString(R.string.time_interval_title)+ sharedPreferences.getString("time_interval", "");

			if( Integer.parseInt(sharedPreferences.getString("time_interval", "")) == 1)
				title_time_interval += getString(R.string.time_interval_1);
			else
				title_time_interval += getString(R.string.time_interval_3);

			time_interval.setTitle(title_time_interval);
		}

		// Refresh forecast days: free version restriction and model limits
		int input_f_days=8;
		// Parsed for every key; f_days must be stored as an integer string. The initial 8 is
		// always overwritten.
		input_f_days = Integer.parseInt(sharedPreferences.getString("f_days","2"));
		// Days change: the free version caps at 2 with a toast; the paid version applies model and
		// source limits.
		if( key.equals("f_days")){
			f_days.setTitle( getString(R.string.f_Days_title)+ sharedPreferences.getString("f_days", ""));

			if( freepaid == 0){

				// Example: free with 5 chosen shows a toast and writes 2; the nested f_days call
				// sees 2 and does nothing more.
				if( input_f_days > 2 ){
					Toast.makeText(this,  getString(R.string.toast_free_version_max_days), Toast.LENGTH_LONG).show();
					f_days.setValue(Integer.toString( 2 ));
					f_days.setTitle( getString(R.string.f_Days_title)+ sharedPreferences.getString("f_days", "8"));

				}
			}else{
				
				// WW3 is capped at 8 and COAMPS at 3, for any source storing these names.
				if( model_value.equals("WW3")){
					if( input_f_days > 8)
						f_days.setValue(Integer.toString( 8));

				}else if( model_value.equals("COAMPS")){
					if( input_f_days > 3 )
						f_days.setValue(Integer.toString( 3));
				}

				f_days.setTitle( getString(R.string.f_Days_title)+sharedPreferences.getString("f_days", "8"));

				// Great_Circle: the step_to hours from the account file cap the days; on failure
				// the cap equals the request.
				if( source_value.equals("Great_Circle")){

					// Check numbers of forecast days
					int input_f_days_gcc = Integer.parseInt(sharedPreferences.getString("f_days", "2"));

					String value = Environment.getExternalStorageDirectory() + "/jalvono/greatcircle/gc_user_account.xml";

					int max_step_to = 0; 
					try {
						max_step_to = GreatCircle_Verify_User_Account.getmodelStep( value, sharedPreferences.getString("model",""), "step_to");
					} catch (NumberFormatException e) {
						Log.e("SetSettingsActivity", "NumberFormatException: " + e.getMessage(), e);
						log.error("SetSettingsActivity onSharedPreferenceChanged NumberFormatException: " + e.getMessage());
						max_step_to = input_f_days_gcc * 24;
					} catch (IOException e) {
						Log.e("SetSettingsActivity", "IOException: " + e.getMessage(), e);
						log.error("SetSettingsActivity onSharedPreferenceChanged IOException: " + e.getMessage());
						max_step_to = input_f_days_gcc * 24;
					}

					int output_f_days_gcc = 0;
					output_f_days_gcc = Math.max(1, Math.min(input_f_days_gcc, max_step_to / 24));

					f_days.setValue(Integer.toString(output_f_days_gcc));
					f_days.setTitle(getString(R.string.f_Days_title) + sharedPreferences.getString("f_days", "8"));

				}

				// These JalvoNo caps repeat the ones applied when the source changes, so editing
				// f_days directly cannot exceed them.
				if( source_value.equals("JalvoNo")){

					// Check numbers of forecast days

					if( model_value.toLowerCase().contains("gfs")){

						int output_f_days_jalvono = 0 ; 
						if( freepaid == 0)
							output_f_days_jalvono = Math.max(1, Math.min(input_f_days, 2)); // 2 days for the free version
						else
							output_f_days_jalvono = Math.max(1, Math.min(input_f_days, 16)); // 16 days for the paid version

						f_days.setValue( Integer.toString(output_f_days_jalvono));	
					}
					else if( model_value.equals("myocean_ibi")){
						int output_f_days_jalvono = 0 ; 
						output_f_days_jalvono = Math.max(1, Math.min(input_f_days, 4));
						f_days.setValue( Integer.toString(output_f_days_jalvono));
					}
					else if( model_value.equals("myocean_global")){
						int output_f_days_jalvono = 0 ;  
						output_f_days_jalvono = Math.max(1, Math.min(input_f_days, 7));
						f_days.setValue( Integer.toString(output_f_days_jalvono));
					}
					else if( model_value.equals("myocean_med")){
						int output_f_days_jalvono = 0 ; 
						output_f_days_jalvono = Math.max(1, Math.min(input_f_days, 10));
						f_days.setValue( Integer.toString(output_f_days_jalvono));
					}
					else if( model_value.equals("myocean_baltic")){
						int output_f_days_jalvono = 0 ; 
						output_f_days_jalvono = Math.max(1, Math.min(input_f_days, 7));
						f_days.setValue( Integer.toString(output_f_days_jalvono));
					}
					else if( model_value.equals("myocean_global_met")){
						int output_f_days_jalvono = 0 ; 
						output_f_days_jalvono = Math.max(1, Math.min(input_f_days, 7));
						f_days.setValue( Integer.toString(output_f_days_jalvono));
					}
					else if( model_value.equals("myocean_enws")){
						int output_f_days_jalvono = 0 ; 
						output_f_days_jalvono = Math.max(1, Math.min(input_f_days, 8));
						f_days.setValue( Integer.toString(output_f_days_jalvono));
					}
					else if( model_value.equals("arome")){
						int output_f_days_jalvono = 0 ; 
						output_f_days_jalvono = Math.max(1, Math.min(input_f_days, 2));
						f_days.setValue( Integer.toString(output_f_days_jalvono));	
					}
					else if( model_value.equals("arpege_europe")){					
						int output_f_days_jalvono = 0 ; 
						output_f_days_jalvono = Math.max(1, Math.min(input_f_days, 4));
						f_days.setValue( Integer.toString(output_f_days_jalvono));	
					}
					else if( model_value.equals("arpege_monde")){
						int output_f_days_jalvono = 0 ; 
						output_f_days_jalvono = Math.max(1, Math.min(input_f_days, 4));
						f_days.setValue( Integer.toString(output_f_days_jalvono));	
					}

				}

				// Iridium: both arpege models are clamped to 1..4.
				if( source_value.equals("JalvoNo_for_Iridium")){

					if( model_value.equals("arpege_europe")){					
						input_f_days = Math.max(1, Math.min(input_f_days, 4));
						f_days.setValue( Integer.toString(input_f_days));	
					}
					else if( model_value.equals("arpege_monde")){
						input_f_days = Math.max(1, Math.min(input_f_days, 4));
						f_days.setValue( Integer.toString(input_f_days));	
					}

					int max_days_for_basic_version = 2;
					int output_f_days_sgi = input_f_days;
					if( freepaid == 0)
						output_f_days_sgi = Math.max(1, Math.min(input_f_days, max_days_for_basic_version)); // max 2 days for the free version

					f_days.setValue( Integer.toString(output_f_days_sgi));
				}

				if( source_value.equals("GMN")){

					// GMN models are matched by substring, covering gfs, ww3, hycom and fnmoc
					// variants. The upper limit is 7 days.
					if( model_value.toLowerCase().contains("gfs") ||
							model_value.toLowerCase().contains("ww3") ||
							model_value.toLowerCase().contains("hycom") ||
							model_value.toLowerCase().contains("fnmoc")
							)
					{

						int output_f_days_gmn = 0 ; 
						if( freepaid == 0)
							output_f_days_gmn = Math.max(1, Math.min(input_f_days, 2)); // 2 days for the free version
						else
							output_f_days_gmn = Math.max(1, Math.min(input_f_days, 7)); // 7 days for the paid version

						f_days.setValue( Integer.toString(output_f_days_gmn));
					}
				}
			}
		}

		// if pressure is selected and model value is WW3, uncheck it.

		if( key.equals("pressure") && model_value.equals("WW3"))
			pressure.setChecked( false );

		//  If precipitation selected for WW3 or COAMPS model, uncheck precipitation,  toast a message.
		if( key.equals("precipitation") && (model_value.equals("WW3") || model_value.equals("COAMPS"))){
			// For WW3 and COAMPS these parameters are refused: the box is unchecked at once and a
			// toast names the parameter and the model.
			precipitation.setChecked( false );
			Toast.makeText(this, getString(R.string.precipitation_title)+getString(R.string.parameter_not_available_for_model)+model_value+ getString(R.string.parameter_not_available_end), Toast.LENGTH_SHORT).show();

		}

		//  If cloud cover selected for WW3 or COAMPS model, uncheck cloud cover,  toast a message.
		if( key.equals("cloud_cover") && (model_value.equals("WW3") || model_value.equals("COAMPS"))){
			cloudCover.setChecked( false );
			Toast.makeText(this, getString(R.string.cloud_cover_title)+getString(R.string.parameter_not_available_for_model)+model_value+ getString(R.string.parameter_not_available_end), Toast.LENGTH_SHORT).show();

		}

		//  If Air Temperature selected for WW3 or COAMPS model, uncheck airTemperature,  toast a message.
		if( key.equals("air_temperature") && (model_value.equals("WW3") || model_value.equals("COAMPS"))){
			airTemperature.setChecked( false );
			Toast.makeText(this, getString(R.string.air_temperature_title)+getString(R.string.parameter_not_available_for_model)+model_value+ getString(R.string.parameter_not_available_end), Toast.LENGTH_SHORT).show();

		}

		//  If Wave selected for COAMPS model, uncheck wave,  toast a message.
		if( key.equals("wave") && model_value.equals("COAMPS")){
			// Only COAMPS refuses wave; WW3 accepts it.
			wave.setChecked( false );
			Toast.makeText(this, getString(R.string.wave_title)+getString(R.string.parameters_not_available_for_model)+model_value+ getString(R.string.parameter_not_available_end), Toast.LENGTH_SHORT).show();

		}

		// Cape
		//  If Cape selected for WW3 or COAMPS model, uncheck cape,  toast a message.
		if( key.equals("cape") && (model_value.equals("WW3") || model_value.equals("COAMPS"))){
			cape.setChecked( false );
			Toast.makeText(this, getString(R.string.cape_title)+getString(R.string.parameter_not_available_for_model)+model_value+ getString(R.string.parameter_not_available_end), Toast.LENGTH_SHORT).show();

		}

		// HGT 500
		//  If hgt500 selected for WW3 or COAMPS model, uncheck hgt500,  toast a message.
		if( key.equals("hgt500") && (model_value.equals("WW3") || model_value.equals("COAMPS"))){
			hgt500.setChecked( false );
			Toast.makeText(this, getString(R.string.hgt500_title)+getString(R.string.parameter_not_available_for_model)+model_value+ getString(R.string.parameter_not_available_end), Toast.LENGTH_SHORT).show();

		}

		// Current
		if( key.equals("current") && source_value.equals("JalvoNo") && model_value.toLowerCase().contains("myocean".toLowerCase())){
			// With a MyOcean model under "JalvoNo", current is the only parameter offered, so
			// unchecking it is reverted.
			current.setChecked( true );
		}

		// Moving forecasts speed and Moving forecasts course
		movingForecastsSpeed.setTitle( getString(R.string.moving_forecasts_speed_title)+ sharedPreferences.getString("moving_forecasts_speed", "6")+" "+getString(R.string.kt));
		// Runs for every key: titles are refreshed, then the speed and course rows follow the
		// stored moving_forecasts flag whatever the source.
		movingForecastsCourse.setTitle( getString(R.string.moving_forecasts_course_title)+ sharedPreferences.getString("moving_forecasts_course", "270")+"°");

		if( ! sharedPreferences.getBoolean("moving_forecasts", false)){

			PreferenceCategory category_to_remove_moving_forecast_speed = (PreferenceCategory) findPreference("first_category");
			EditTextPreference pref_to_remove_moving_forecast_speed = (EditTextPreference)findPreference("moving_forecasts_speed");
			if (pref_to_remove_moving_forecast_speed != null)
				category_to_remove_moving_forecast_speed.removePreference(pref_to_remove_moving_forecast_speed);

			EditTextPreference pref_to_remove_moving_forecast_course = (EditTextPreference)findPreference("moving_forecasts_course");
			if (pref_to_remove_moving_forecast_course != null)
				category_to_remove_moving_forecast_speed.removePreference(pref_to_remove_moving_forecast_course);

		}else{
			PreferenceCategory category_to_add_moving_forecast_speed = (PreferenceCategory) findPreference("first_category");
			category_to_add_moving_forecast_speed.addPreference(movingForecastsSpeed);
			category_to_add_moving_forecast_speed.addPreference(movingForecastsCourse);	
		}

		if( key.equals("moving_forecasts_speed")){

			// An emptied speed is rewritten to 6; setText persists and re-enters this method for
			// the same key with the new value.
			if(sharedPreferences.getString("moving_forecasts_speed", "").length() == 0)
				movingForecastsSpeed.setText("6");
		}
		if( key.equals("moving_forecasts_course")){

			// An emptied course is rewritten to 270 before the parse below, which reads the store
			// and so sees 270.
			if(sharedPreferences.getString("moving_forecasts_course", "").length() == 0)
				movingForecastsCourse.setText("270");

			// The course must be an integer; 360 or more wraps to 0 rather than being reduced
			// modulo 360. Example: 400 becomes 0, 359 stays.
			int dtcourse = Integer.parseInt(sharedPreferences.getString("moving_forecasts_course", ""));
			if( dtcourse >= 360)
				movingForecastsCourse.setText("0");

		}



		boolean isSubscription = sharedPreferences.getBoolean("subscription", false);
		// The subscription detail fields are toggled only for "SailDocs" and
		// "JalvoNo_for_Iridium", the sources that show the subscription checkbox.
		if( key.equals("subscription") && (source_value.equals("SailDocs") || source_value.equals("JalvoNo_for_Iridium"))){
			
			if ( ! isSubscription ){

				PreferenceCategory category_to_remove_subscription_days = (PreferenceCategory) findPreference("second_category");
				EditTextPreference pref_to_remove_subscription_days = (EditTextPreference) findPreference("subscription_days");
				if (pref_to_remove_subscription_days != null)
					category_to_remove_subscription_days.removePreference(pref_to_remove_subscription_days);

				TimePreference pref_to_remove_subscription_time = (TimePreference) findPreference("subscription_time");
				if (pref_to_remove_subscription_time != null)
					category_to_remove_subscription_days.removePreference(pref_to_remove_subscription_time);

				ListPreference pref_to_remove_subscription_interval = (ListPreference) findPreference("subscription_interval");
				if (pref_to_remove_subscription_interval != null)
					category_to_remove_subscription_days.removePreference(pref_to_remove_subscription_interval);

			}else{
				PreferenceCategory category_to_add_subscription_days = (PreferenceCategory) findPreference("second_category");
				category_to_add_subscription_days.addPreference(subscription_days);
				category_to_add_subscription_days.addPreference(subscription_time);
				category_to_add_subscription_days.addPreference(subscription_interval);	
			}
		}

		if( key.equals("subscription_days")){
			
			int number_of_days = 30;

			// The length test comes first so an empty string never reaches parseInt; empty or 0
			// becomes 30. Example: 0 becomes 30, and the title below shows 30.
			if(sharedPreferences.getString("subscription_days", "30").length() == 0 || Integer.parseInt(sharedPreferences.getString("subscription_days", "30")) == 0)
				subscription_days.setText("30");

			// Re-read after the possible rewrite, so number_of_days is 30 in that case.
			number_of_days = Integer.parseInt(sharedPreferences.getString("subscription_days", "30"));
			subscription_days.setTitle( getString(R.string.subscription_days_title)+ sharedPreferences.getString("subscription_days", "30")+getString(R.string.jours));

			// SailDocs limit: above 180 days a toast appears and 180 is written. Example: 200
			// becomes 180.
			if( number_of_days > 180 && source_value.equals("SailDocs")){
				Toast.makeText(context, R.string.toast_saildocs_subscription_max_days, Toast.LENGTH_SHORT).show();
				subscription_days.setText("180");
			}
		}

		if( key.equals("subscription_time"))
			subscription_time.setTitle( getString(R.string.subscription_time_title)+ sharedPreferences.getString("subscription_time", "")+" UTC");

		if( key.equals("subscription_interval"))
			subscription_interval.setTitle( getString(R.string.subscription_interval_title) + sharedPreferences.getString("subscription_interval", "")+getString(R.string.jours_2));

		// max_filesize title in kb, defaulting to 5000.
		if( key.equals("max_filesize"))
			max_filesize.setTitle(getString(R.string.max_filesize_title)+sharedPreferences.getString("max_filesize", "5000")+" kb");

		if( key.equals("days_before_deletion")){
	
			// Empty becomes 90 before parsing; the nested call for the new value runs the same
			// checks.
			if(sharedPreferences.getString("days_before_deletion", "").length() == 0)
				days_before_deletion.setText("90");

			int dtdays = Integer.parseInt(sharedPreferences.getString("days_before_deletion", ""));
			days_before_deletion.setTitle( getString(R.string.days_before_deletion_title)+sharedPreferences.getString("days_before_deletion", "90")+getString(R.string.days));

			// Values below 5 are raised to 5 with a toast; that write re-enters this method with
			// 5, which passes and runs cleanOldGribFiles. Example: 3 becomes 5, and files older
			// than 5 days are then deleted.
			if( dtdays < 5 ){
				Toast.makeText(context, R.string.toast_days_before_deletion_min, Toast.LENGTH_SHORT).show();
				days_before_deletion.setText("5");
			}else{
				cleanOldGribFiles();
			}

		}

		if( key.equals("my_grib_directory")){
			
			// An empty directory name becomes download.
			if(sharedPreferences.getString("my_grib_directory", "download").length() == 0)
				my_grib_directory.setText("download");
			my_grib_directory.setTitle( getString(R.string.my_grib_directory_title)+ sharedPreferences.getString("my_grib_directory", "download"));

		}



		// Refresh Preference disabling or not disabling xgate_email_address
		has_xgate = sharedPreferences.getBoolean("xgate", false);
		// Both flags are re-read here, after any writes made above in this call.
		has_axcess = sharedPreferences.getBoolean("axcess_point", false);

		// Check if xgate is enabled.
		if( key.equals("xgate")){

			// Check if xgate is disabled, then remove xgate_email_address
			if ( ! has_xgate ){

				PreferenceCategory category_to_remove_xgate = (PreferenceCategory) findPreference("third_category");
				EditTextPreference pref_to_remove_xgate = (EditTextPreference) findPreference("xgate_email_address");
				if (pref_to_remove_xgate != null)
					category_to_remove_xgate.removePreference(pref_to_remove_xgate);

			}

			// If xgate is enabled, show xgate_email_address and uncheck axcess_point
			if ( has_xgate ){

				((PreferenceCategory) findPreference("third_category")).addPreference(xgate_email_address);
				// Unchecking axcess_point re-enters this method for that key, which detaches the
				// axcess_point address row.
				axcessPoint.setChecked( false );

				// If xgate is enabled, check the grib file size.
				double max_filesize_value = Double.parseDouble(sharedPreferences.getString("max_filesize", "5000"));

				// Any stored value above 45 opens the confirmation dialog, including the default
				// 5000; max_filesize must parse as a number.
				if( max_filesize_value > 45.0)
					confirmDownloadSize(45);
			}
		}

		if( key.equals("xgate_email_address"))
			xgate_email_address.setTitle(getString(R.string.xgate_email_address_title) + sharedPreferences.getString("xgate_email_address", ""));

		// Refresh Preference disabling or not disabling axcess_point
		// Check if axcess_point is enabled.
		if( key.equals("axcess_point")){
			
			// Check if axcess_point is disabled, then remove axcess_point_email_address
			if ( ! has_axcess ){
				PreferenceCategory category_to_remove_axcess_point = (PreferenceCategory) findPreference("third_category");
				EditTextPreference pref_to_remove_axcess_point = (EditTextPreference) findPreference("axcess_point_email_address");
				if (pref_to_remove_axcess_point != null)
					category_to_remove_axcess_point.removePreference(pref_to_remove_axcess_point);

			}

			// If axcess_point is enabled, show axcess_point_email_address and uncheck xgate
			if ( has_axcess){

				((PreferenceCategory) findPreference("third_category")).addPreference(axcess_point_email_address);
				// Mirror of the xgate case: unchecking xgate re-enters for xgate and detaches its
				// address row.
				xgate.setChecked( false );

				// If axcess_point is enabled, check the grib file size.
				double max_filesize_value = Double.parseDouble(sharedPreferences.getString("max_filesize", "5000"));

				if( max_filesize_value > 45.0)
					confirmDownloadSize(45);
			}
		}
		if( key.equals("axcess_point_email_address")){
			axcess_point_email_address.setTitle(getString(R.string.axcess_point_email_address_title) + sharedPreferences.getString("axcess_point_email_address", ""));
		}

		// Runs for every key: the step title is rebuilt, with the singular suffix only for exactly
		// 1; time_interval must parse as an integer here too.
		final String dtSummary = getString(R.string.time_interval_title)+ sharedPreferences.getString("time_interval", "");
		String dth;

		if( Integer.parseInt(sharedPreferences.getString("time_interval", "")) == 1)
			dth = getString(R.string.time_interval_1);
		else
			dth = getString(R.string.time_interval_3);

		if( time_interval != null)
			time_interval.setTitle(dtSummary+dth);
	}

	
	/**
	 * Deletes downloaded GRIB files older than the "days_before_deletion" setting (90 days by default)
	 */
	private void cleanOldGribFiles()
	{
		// Reads its own default preferences rather than the field; both refer to the same store.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		long intervalDays = 90;
		// An empty setting keeps 90; a non-numeric one makes parseLong throw.
		if (prefs.getString("days_before_deletion", "90").length()>0)
			intervalDays = Long.parseLong(prefs.getString("days_before_deletion", "90"));
		
		// Six folders under external storage are scanned: the root itself (empty name), download,
		// Downloads, My Documents, grb and GRIB. Folders that do not exist are skipped by the null
		// check in deleteGribFilesOlderThan.
		deleteGribFilesOlderThan("", intervalDays);
		deleteGribFilesOlderThan("download", intervalDays);
		deleteGribFilesOlderThan("Downloads", intervalDays);
		deleteGribFilesOlderThan("My Documents", intervalDays);
		deleteGribFilesOlderThan("grb", intervalDays);
		deleteGribFilesOlderThan("GRIB", intervalDays);
	}

	/**
	 * Deletes, in one folder under external storage, the GRIB-type files whose last-modified time
	 * is older than the given number of days, showing a toast for each deletion or failure.
	 */
	private void deleteGribFilesOlderThan(String folder, long days)
	{
		String storageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
		// An empty folder name gives the storage root followed by a slash.
		File grib_file_dir = new File(storageRoot+"/"+folder);
		GrbExtensionFilter filter = new GrbExtensionFilter();
		// Lists all files in the GRIB file directory that match the filter
		File[] files = grib_file_dir.listFiles(filter);
		// days is a long, so the product stays in long arithmetic: 90 days is 7,776,000,000 ms,
		// beyond the int range.
		long cutOffTime = System.currentTimeMillis() - (days*24*60*60*1000);
		// listFiles returns null when the path is not a directory or cannot be read, which the
		// null test covers.
		if(files != null && files.length > 0) // If there is at least one GRIB file to delete
		{
			// Deletes all GRIB files older than the given number of days
			int len = files.length;
			// A file is deleted only if it is older than the cut-off and its name ends in .grb,
			// .bz2 or .gz, on top of whatever GrbExtensionFilter already accepted.
			for(int i=0; i<len; i++)
			{
				// If the file is older than the cut-off time and is a GRIB file
				if(FileSizeHelper.getLastModified(files[i]) < cutOffTime && (files[i].getName().endsWith(".grb") || files[i].getName().endsWith(".bz2") || files[i].getName().endsWith(".gz")))
				{
					if(files[i].delete()) // File was successfully deleted
					{
						// Toasts use the application context, one toast per file.
						Toast.makeText(context, getString(R.string.grib_file_deleted)+files[i].getName(), Toast.LENGTH_LONG).show();
					}
					else // There was an error deleting the file
					{
						Toast.makeText(context, getString(R.string.grib_file_delete_error)+files[i].getName(), Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}
	
	// asks the user to confirm the download size
	private void confirmDownloadSize(Integer downloadSize)
	{
		// A single IntegerPickListener, built with this activity and the size, handles both
		// buttons.
		IntegerPickListener dialogClickListener = new IntegerPickListener(this, downloadSize);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The message is the download_size_is text followed by the size and kb?, for example
		// 45kb?.
		builder.setMessage(getString(R.string.download_size_is)+downloadSize+"kb?").setPositiveButton(getString(R.string.yes), dialogClickListener).setNegativeButton(getString(R.string.no), dialogClickListener).show();

	}

	/**
	 * Checks the stored Great Circle account file for the model; it starts from true, so any read
	 * or parse failure reports the model as allowed.
	 */
	private boolean isModelAllowed(String modelName)
	{
		boolean isModelAllowed = true;
		String userAccountFileName = Environment.getExternalStorageDirectory() + "/jalvono/greatcircle/gc_user_account.xml";
		try
		{
			isModelAllowed = GreatCircle_Verify_User_Account.getUserAccountModelCheck(userAccountFileName, modelName);
		} catch (NumberFormatException e)
		{
			Log.e("SetSettingsActivity", "NumberFormatException: "+e.getMessage(), e);
			log.error("SetSettingsActivity onSharedPreferenceChanged NumberFormatException: "+e.getMessage());
		} catch (IOException e)
		{
			Log.e("SetSettingsActivity", "IOException: "+e.getMessage(), e);
			log.error("SetSettingsActivity isModelAllowed IOException: "+e.getMessage());
		}
		return isModelAllowed;
	}

	/**
	 * Lays out the GMN source: GMN model list, request_method row offered, parameter rows rebuilt
	 * for one of four models, days clamped to 1..7, and the account, resolution, step,
	 * moving-forecast, equals-sign and subscription rows detached.
	 */
	private void refreshModelPreferences()
	{
		// set model list
		model.setEntries(getResources().getStringArray(R.array.models_list_for_editdialog));
		model.setEntryValues(getResources().getStringArray(R.array.models_values_for_editdialog));
		
		// The title uses the GMN model label with gfs_100 as default.
		model.setTitle(getString(R.string.GribModelTitle)+preferences.getString("model", "gfs_100"));
		
		// make 'clear account' button invisible
		findViewById(R.id.clear_account_button).setVisibility(View.GONE);

		// remove gribfile_url preference
		PreferenceCategory category = (PreferenceCategory)findPreference("first_category");
		ListPreference lp_gribfile_url = (ListPreference)findPreference("gribfile_url");
		if(lp_gribfile_url != null)
		{
			category.removePreference(lp_gribfile_url);
		}
		// add request_method preference
		((PreferenceCategory)findPreference("first_category")).addPreference(requestMethod);
		// The request method title falls back to the defined_waypoints text when unset.
		requestMethod.setTitle(getString(R.string.GribWaypointsMethodTitle)+preferences.getString("request_method", getString(R.string.defined_waypoints)));
		// remove the parameter checkboxes
		category = (PreferenceCategory)findPreference("first_category");
		CheckBoxPreference checkbox_pref = (CheckBoxPreference)getPreferenceScreen().findPreference("wind");
		if(checkbox_pref != null)
		{
			category.removePreference(checkbox_pref);
		}
		checkbox_pref = (CheckBoxPreference)getPreferenceScreen().findPreference("pressure");
		if(checkbox_pref != null)
		{
			category.removePreference(checkbox_pref);
		}
		checkbox_pref = (CheckBoxPreference)getPreferenceScreen().findPreference("precipitation");
		if(checkbox_pref != null)
		{
			category.removePreference(checkbox_pref);
		}
		checkbox_pref = (CheckBoxPreference)getPreferenceScreen().findPreference("cloud_cover");
		if(checkbox_pref != null)
		{
			category.removePreference(checkbox_pref);
		}
		checkbox_pref = (CheckBoxPreference)getPreferenceScreen().findPreference("air_temperature");
		if(checkbox_pref != null)
		{
			category.removePreference(checkbox_pref);
		}
		checkbox_pref = (CheckBoxPreference)getPreferenceScreen().findPreference("cape");
		if(checkbox_pref != null)
		{
			category.removePreference(checkbox_pref);
		}
		checkbox_pref = (CheckBoxPreference)getPreferenceScreen().findPreference("hgt500");
		if(checkbox_pref != null)
		{
			category.removePreference(checkbox_pref);
		}
		checkbox_pref = (CheckBoxPreference)getPreferenceScreen().findPreference("wave");
		if(checkbox_pref != null)
		{
			category.removePreference(checkbox_pref);
		}
		checkbox_pref = (CheckBoxPreference)getPreferenceScreen().findPreference("current");
		if(checkbox_pref != null)
		{
			category.removePreference(checkbox_pref);
		}

		// All nine flags are cleared before the model branch re-checks the ones it shows; each
		// setChecked persists.
		wind.setChecked(false);
		pressure.setChecked(false);
		precipitation.setChecked(false);
		cloudCover.setChecked(false);
		airTemperature.setChecked(false);
		wave.setChecked(false);
		cape.setChecked(false);
		hgt500.setChecked(false);
		current.setChecked(false);

		// fall back to gfs_100 for unsupported models
		String modelName = preferences.getString("model", "gfs_100");
		// A value outside these four models is reset to gfs_100, and the gfs_100 branch below runs.
		if(!modelName.equalsIgnoreCase("gfs_100") && !modelName.equalsIgnoreCase("ww3_glo") && !modelName.equalsIgnoreCase("fnmoc_glo") && !modelName.equalsIgnoreCase("hycom"))
		{
			// setValue persists, so later reads of model see gfs_100.
			model.setValue("gfs_100");
			modelName = "gfs_100";
			model.setTitle(getString(R.string.GribModelTitle)+"gfs_100");
		}
		// set parameters, forecast days, time interval and resolution for the selected model
		if (modelName.equalsIgnoreCase("gfs_100"))
		{
			((PreferenceCategory)findPreference("first_category")).addPreference(wind);
			// gfs_100: wind (checked) and pressure rows, days 1..7, 3-hour step, and resolution
			// written as Double.toString(1), which widens to "1.0".
			wind.setChecked(true);
			((PreferenceCategory)findPreference("first_category")).addPreference(pressure);
			
			// Example: 10 days stored gives 7; 0 gives 1.
			int days = Integer.parseInt(preferences.getString("f_days", "2"));
			days = Math.max(1, Math.min(days, 7));
			forecastDays.setValue(Integer.toString(days));
			// The days title uses the GMN label and re-reads the clamped value.
			forecastDays.setTitle(getString(R.string.GribForecastDaysTitle)+preferences.getString("f_days", "7"));

			// 	time_interval
			timeInterval.setValue(Integer.toString(3));

			// resolution
			gridResolutionPref.setValue(Double.toString(1));
		}
		else if(modelName.equalsIgnoreCase("ww3_glo"))
		{
			((PreferenceCategory)findPreference("first_category")).addPreference(wind);
			// ww3_glo: wind, pressure and wave rows, wind and wave checked; same days, step and
			// resolution as gfs_100.
			wind.setChecked(true);
			((PreferenceCategory)findPreference("first_category")).addPreference(pressure);
			((PreferenceCategory)findPreference("first_category")).addPreference(wave);
			wave.setChecked(true);

			int days = Integer.parseInt(preferences.getString("f_days", "2"));
			days = Math.max(1, Math.min(days, 7));
			forecastDays.setValue(Integer.toString(days));
			forecastDays.setTitle(getString(R.string.GribForecastDaysTitle)+preferences.getString("f_days", "7"));

			// 	time_interval
			timeInterval.setValue(Integer.toString(3));

			// resolution
			gridResolutionPref.setValue(Double.toString(1));
		}
		else if(modelName.equalsIgnoreCase("fnmoc_glo"))
		{
			((PreferenceCategory)findPreference("first_category")).addPreference(wave);
			// fnmoc_glo: wave only, 6-hour step, 1.0 resolution.
			wave.setChecked(true);

			int days = Integer.parseInt(preferences.getString("f_days", "2"));
			days = Math.max(1, Math.min(days, 7));
			forecastDays.setValue(Integer.toString(days));
			forecastDays.setTitle(getString(R.string.GribForecastDaysTitle)+preferences.getString("f_days", "7"));

			// 	time_interval
			timeInterval.setValue(Integer.toString(6));

			// resolution
			gridResolutionPref.setValue(Double.toString(1));
		}
		else if(modelName.equalsIgnoreCase("hycom"))
		{
			((PreferenceCategory)findPreference("first_category")).addPreference(current);
			// hycom: current only, 3-hour step, 0.08 resolution.
			current.setChecked(true);

			int days = Integer.parseInt(preferences.getString("f_days", "2"));
			days = Math.max(1, Math.min(days, 7));
			forecastDays.setValue(Integer.toString(days));
			forecastDays.setTitle(getString(R.string.GribForecastDaysTitle)+preferences.getString("f_days", "7"));

			// 	time_interval
			timeInterval.setValue(Integer.toString(3));

			// resolution
			gridResolutionPref.setValue(Double.toString(0.08));
		}

		// remove great_circle user account preferences
		category = (PreferenceCategory)findPreference("first_category");
		// Account rows are detached for GMN; resolution and step rows follow, so the values just
		// written stay in the store without being shown.
		EditTextPreference editText_pref = (EditTextPreference)findPreference("great_circle_email");
		if(editText_pref != null)
		{
			category.removePreference(editText_pref);
		}
		editText_pref = (EditTextPreference)findPreference("great_circle_password");
		if(editText_pref != null)
		{
			category.removePreference(editText_pref);
		}	
		editText_pref = (EditTextPreference)findPreference("great_circle_validity");
		if(editText_pref != null)
		{
			category.removePreference(editText_pref);
		}

		// remove resolution
		category = (PreferenceCategory)findPreference("first_category");
		ListPreference lp = (ListPreference)findPreference("resolution");
		if(lp != null)
		{
			category.removePreference(lp);
		}

		// remove time_interval
		category = (PreferenceCategory)findPreference("first_category");
		lp = (ListPreference)findPreference("time_interval");
		if(lp != null)
		{
			category.removePreference(lp);
		}

		// remove moving_forecasts
		category = (PreferenceCategory)findPreference("first_category");
		checkbox_pref = (CheckBoxPreference)findPreference("moving_forecasts");
		if(checkbox_pref != null)
		{
			category.removePreference(checkbox_pref);
		}
		// remove moving_forecasts_speed
		editText_pref = (EditTextPreference)findPreference("moving_forecasts_speed");
		if(editText_pref != null)
		{
			category.removePreference(editText_pref);
		}
		// remove moving_forecasts_course
		editText_pref = (EditTextPreference)findPreference("moving_forecasts_course");
		if(editText_pref != null)
		{
			category.removePreference(editText_pref);
		}
		// remove isAddEqualSignToRequest
		category = (PreferenceCategory)findPreference("second_category");
		checkbox_pref = (CheckBoxPreference)findPreference("isAddEqualSignToRequest");
		if(checkbox_pref != null)
		{
			category.removePreference(checkbox_pref);
		}
		// remove subscription
		category = (PreferenceCategory)findPreference("second_category");
		checkbox_pref = (CheckBoxPreference)findPreference("subscription");
		if(checkbox_pref != null)
		{
			category.removePreference(checkbox_pref);
		}
		// remove subscription_days
		editText_pref = (EditTextPreference)findPreference("subscription_days");
		if(editText_pref != null)
		{
			category.removePreference(editText_pref);
		}
		// remove subscription_time
		TimePreference tp = (TimePreference)findPreference("subscription_time");
		if(tp != null)
		{
			category.removePreference(tp);
		}
		// remove subscription_interval
		lp = (ListPreference)findPreference("subscription_interval");
		if(lp != null)
		{
			category.removePreference(lp);
		}
		// 	set Third category options
		category = (PreferenceCategory)findPreference("third_category");
		// GMN always offers xgate and axcess_point.
		category.addPreference(xgate);
		category.addPreference(axcessPoint);
	}

	/**
	 * Attaches a SaveParamsClickListener, given this activity and the default preferences, to
	 * request_button and registers the button for a context menu. The content view must be set
	 * first, since findViewById searches it.
	 */
	private void bindRequestButton()
	{
		SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		SaveParamsClickListener requestButtonClickListener = new SaveParamsClickListener(this, mSharedPreferences);
		Button request_button = (Button) findViewById(R.id.request_button);
		request_button.setOnClickListener(requestButtonClickListener);
		registerForContextMenu(request_button);
	}

	/**
	 * Same wiring for clear_account_button with an AccountSetupClickListener;
	 * refreshModelPreferences hides this button for GMN.
	 */
	private void bindClearButton()
	{
		SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		AccountSetupClickListener clearButtonClickListener = new AccountSetupClickListener(this, mSharedPreferences);
		Button clear_button = (Button) findViewById(R.id.clear_account_button);
		clear_button.setOnClickListener(clearButtonClickListener);
		registerForContextMenu(clear_button);
	}

	/**
	 * Reached from outside through recordAccountSetup; builds one event with MapBuilder and hands
	 * it to the tracker instance.
	 */
	private void trackWebsiteButton()
	{
		EasyTracker myTracker = EasyTracker.getInstance(this);
		myTracker.send(MapBuilder.createEvent("ui_action",   // Event category (required)
				"button_press",  // Event action (required)
				"great_circle_website_button",   // Event label
				null)            // Event value
				.build()
				);

	}

	private boolean isValidEmail(String email)
	{
		return EMAIL_ADDRESS_PATTERN.matcher(email).matches();
	}

	/**
	 * Returns the MD5 digest of the UTF-8 bytes of s as 32 lowercase hex characters.
	 */
	public static String MD5_Hash(String s)
	{
		MessageDigest m = null;

		try
		{
			// getInstance throws NoSuchAlgorithmException when no MD5 provider exists; the message
			// goes to both the Android log and log4j.
			m = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e)
		{
			Log.e("SetSettingsActivity", "NoSuchAlgorithmException: "+e.getMessage(), e);
			log.error("SetSettingsActivity MD5_Hash NoSuchAlgorithmException: "+e.getMessage());
		}
		m.update(s.getBytes(StandardCharsets.UTF_8));
		// Signum 1 keeps the number non-negative; %032x pads it to 32 hex characters.
		String hash = String.format("%032x", new BigInteger(1, m.digest()));
		return hash;
	}


	/**
	 * Static bridge to the private isModelAllowed, for code that holds an activity reference.
	 */
	public static boolean isModelAvailable(SetGribParametersActivity activity, String modelName) {
		return activity.isModelAllowed(modelName);
	}

	/**
	 * Exposes the request_grib row cached in onCreate; the row itself is detached in every
	 * onResume.
	 */
	public static CheckBoxPreference getRequestGrib(SetGribParametersActivity activity) {
		return activity.requestGrib;
	}

	/**
	 * Returns the application context captured in onCreate; it is null before onCreate runs.
	 */
	public static Context getContext(SetGribParametersActivity activity) {
		return activity.context;
	}

	/**
	 * Exposes the max_filesize row cached in onCreate.
	 */
	public static EditTextPreference getMaxFileSize(SetGribParametersActivity activity) {
		return activity.maxFileSize;
	}

	/**
	 * Static entry to the private trackWebsiteButton.
	 */
	public static void recordAccountSetup(SetGribParametersActivity activity) {
		activity.trackWebsiteButton();
	}
}
