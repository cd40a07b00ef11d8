package com.jalvono.paid;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.jalvono.util.TimePreference;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

import fileutil.FileSizeHelper;

import unnamed.GribFileFilter;
import unnamed.IntegerPickListener;
import unnamed.SaveParamsClickListener;
import unnamed.AccountSetupClickListener;

/**
 * Preference screen for GRIB request settings. It also listens for shared-preference changes, so
 * edits made here are observed while the screen is shown.
 */
public class SetGribParametersActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	private static Logger log = Logger.getLogger(SetGribParametersActivity.class);
	private SharedPreferences preferences;
	private ListPreference requestMethod, model, timeInterval, forecastDays, gridResolutionPref;
	private CheckBoxPreference wind, pressure, precipitation, cloudCover, airTemperature, wave, cape, hgt500, current;
	private CheckBoxPreference thirdCategoryPrefA, axcessPoint;
	private Context context;
	final String firstValue;
	final String secondValue;
	final String thirdValue;

	public final Pattern EMAIL_ADDRESS_PATTERN;
	
	/**
	 * Deletes downloaded GRIB files older than the "days_before_deletion" setting (90 days by default)
	 */
	private void cleanOldGribFiles()
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		long intervalDays = 90;
		// An empty setting keeps the 90-day default; only a non-empty value is parsed.
		if (prefs.getString("days_before_deletion", "90").length()>0)
			intervalDays = Long.parseLong(prefs.getString("days_before_deletion", "90"));
		
		// An empty folder name targets the root of external storage itself. The other names are
		// subfolders directly under that root.
		deleteGribFilesOlderThan("", intervalDays);
		deleteGribFilesOlderThan("download", intervalDays);
		deleteGribFilesOlderThan("Downloads", intervalDays);
		deleteGribFilesOlderThan("My Documents", intervalDays);
		deleteGribFilesOlderThan("grb", intervalDays);
		deleteGribFilesOlderThan("GRIB", intervalDays);
	}

	private void deleteGribFilesOlderThan(String folder, long days)
	{
		String esdURL = Environment.getExternalStorageDirectory().getAbsolutePath();
		File grib_file_dir = new File(esdURL+"/"+folder);
		GribFileFilter filter = new GribFileFilter(this);
		// Lists all files in the GRIB file directory that match the filter
		File[] files = grib_file_dir.listFiles(filter);
		// The product is computed in long because days is a long. For example, 90 days gives
		// 90*86,400,000 = 7,776,000,000 ms, which is beyond int range. A file whose last-modified
		// time is before this cut-off is a candidate for deletion.
		long cutOffTime = System.currentTimeMillis() - (days*24*60*60*1000);
		// listFiles returns null when the folder does not exist or cannot be read, so a missing
		// folder is skipped quietly.
		if(files != null && files.length > 0) // If there is at least one GRIB file to delete
		{
			// Deletes all GRIB files older than the given number of days
			int len = files.length;
			for(int i=0; i<len; i++)
			{
				// If the file is older than the cut-off time and is a GRIB file
				if(FileSizeHelper.getLastModifiedTime(files[i]) < cutOffTime && (files[i].getName().endsWith(".grb") || files[i].getName().endsWith(".bz2") || files[i].getName().endsWith(".gz")))
				{
					// delete() reports failure by returning false rather than throwing, so each
					// file gets its own success or error toast and the loop continues.
					if(files[i].delete()) // File was successfully deleted
					{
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
		// One listener handles both dialog buttons and carries the size being confirmed.
		IntegerPickListener dialogClickListener = new IntegerPickListener(this, downloadSize);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The size is shown in kb, followed by a question mark.
		builder.setMessage(getString(R.string.download_size_is)+downloadSize+"kb?").setPositiveButton(getString(R.string.yes), dialogClickListener).setNegativeButton(getString(R.string.no), dialogClickListener).show();

	}

	private boolean isModelAllowed(String modelName)
	{
		// Starts as true, so if the account file cannot be read or parsed, the model stays
		// allowed.
		boolean isModelAllowed = true;
		String userAccountFileName = Environment.getExternalStorageDirectory() + "/jalvono/greatcircle/gc_user_account.xml";
		try
		{
			// The account file is read from a fixed path under external storage on every call.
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

	private void refreshModelPreferences()
	{
		// set model list
		int listEntries;
		int listEntryValues;

		listEntries = R.array.models_list_for_editdialog;
		listEntryValues = R.array.models_values_for_editdialog;
		
		model.setEntries(getResources().getStringArray(listEntries));
		model.setEntryValues(getResources().getStringArray(listEntryValues));
		
		// The title shows the stored model, with gfs_100 when none is saved.
		model.setTitle(getString(R.string.GribModelTitle)+preferences.getString("model", "gfs_100"));
		
		// make 'clear account' button invisible
		findViewById(R.id.clear_account_button).setVisibility(View.GONE);

		// remove gribfile_url preference
		PreferenceCategory category = (PreferenceCategory)findPreference("first_category");
		ListPreference lp_gribfile_url = (ListPreference)findPreference("gribfile_url");
		// findPreference returns null once a preference has been removed. The null checks let this
		// method run again on an already trimmed screen without failing.
		if(lp_gribfile_url != null)
		{
			category.removePreference(lp_gribfile_url);
		}
		// add request_method preference
		(((PreferenceCategory)findPreference("first_category"))).addPreference(requestMethod);
		// The title shows the stored request method, with the defined-waypoints text when none is
		// saved.
		requestMethod.setTitle(getString(R.string.GribWaypointsMethodTitle)+preferences.getString("request_method", getString(R.string.defined_waypoints)));
		// remove the parameter checkboxes
		category = (PreferenceCategory)findPreference("first_category");
		CheckBoxPreference checkbox_pref = (CheckBoxPreference)(getPreferenceScreen()).findPreference("wind");
		if(checkbox_pref != null)
		{
			category.removePreference(checkbox_pref);
		}
		checkbox_pref = (CheckBoxPreference)(getPreferenceScreen()).findPreference("pressure");
		if(checkbox_pref != null)
		{
			category.removePreference(checkbox_pref);
		}
		checkbox_pref = (CheckBoxPreference)(getPreferenceScreen()).findPreference("precipitation");
		if(checkbox_pref != null)
		{
			category.removePreference(checkbox_pref);
		}
		checkbox_pref = (CheckBoxPreference)(getPreferenceScreen()).findPreference("cloud_cover");
		if(checkbox_pref != null)
		{
			category.removePreference(checkbox_pref);
		}
		checkbox_pref = (CheckBoxPreference)(getPreferenceScreen()).findPreference("air_temperature");
		if(checkbox_pref != null)
		{
			category.removePreference(checkbox_pref);
		}
		checkbox_pref = (CheckBoxPreference)(getPreferenceScreen()).findPreference("cape");
		if(checkbox_pref != null)
		{
			category.removePreference(checkbox_pref);
		}
		checkbox_pref = (CheckBoxPreference)(getPreferenceScreen()).findPreference("hgt500");
		if(checkbox_pref != null)
		{
			category.removePreference(checkbox_pref);
		}
		checkbox_pref = (CheckBoxPreference)(getPreferenceScreen()).findPreference("wave");
		if(checkbox_pref != null)
		{
			category.removePreference(checkbox_pref);
		}
		checkbox_pref = (CheckBoxPreference)(getPreferenceScreen()).findPreference("current");
		if(checkbox_pref != null)
		{
			category.removePreference(checkbox_pref);
		}

		// Every parameter is unchecked first, so afterwards only those re-checked by the selected
		// model's branch remain set.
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
		final String modelName = preferences.getString("model", "gfs_100");
		// modelName was read before this reset, so the branches below still test the stored value.
		// For a value outside these four models, none of the branches runs.
		if(!modelName.equalsIgnoreCase("gfs_100") && !modelName.equalsIgnoreCase("ww3_glo") && !modelName.equalsIgnoreCase("fnmoc_glo") && !modelName.equalsIgnoreCase("hycom"))
		{
			model.setValue("gfs_100");
			model.setTitle(getString(R.string.GribModelTitle)+"gfs_100");
		}
		// set parameters, forecast days, time interval and resolution for the selected model
		if (modelName.equalsIgnoreCase("gfs_100"))
		{
			(((PreferenceCategory)findPreference("first_category"))).addPreference(wind);
			// gfs_100 offers wind and pressure, with wind pre-checked.
			wind.setChecked(true);
			(((PreferenceCategory)findPreference("first_category"))).addPreference(pressure);
			
			// The stored day count is clamped to 1..7. For example, 10 becomes 7 and 0 becomes 1.
			int days = Integer.parseInt(preferences.getString("f_days", ""));
			days = Math.max(1, Math.min(days, 7));
			forecastDays.setValue(Integer.toString(days));
			forecastDays.setTitle(getString(R.string.GribForecastDaysTitle)+preferences.getString("f_days", "7"));

			// 	time_interval
			timeInterval.setValue(Integer.toString(3));

			// resolution
			gridResolutionPref.setValue(Double.toString(1));
		}
		else if(modelName.equalsIgnoreCase("ww3_glo"))
		{
			(((PreferenceCategory)findPreference("first_category"))).addPreference(wind);
			// ww3_glo offers wind, pressure and wave, with wind and wave pre-checked.
			wind.setChecked(true);
			(((PreferenceCategory)findPreference("first_category"))).addPreference(pressure);
			(((PreferenceCategory)findPreference("first_category"))).addPreference(wave);
			wave.setChecked(true);

			int days = Integer.parseInt(preferences.getString("f_days", ""));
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
			(((PreferenceCategory)findPreference("first_category"))).addPreference(wave);
			// fnmoc_glo offers only wave.
			wave.setChecked(true);

			int days = Integer.parseInt(preferences.getString("f_days", ""));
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
			(((PreferenceCategory)findPreference("first_category"))).addPreference(current);
			// hycom offers only current.
			current.setChecked(true);

			int days = Integer.parseInt(preferences.getString("f_days", ""));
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
		checkbox_pref = (CheckBoxPreference)(findPreference("moving_forecasts"));
		if(checkbox_pref != null)
		{
			category.removePreference(checkbox_pref);
		}
		// remove moving_forecasts_speed
		editText_pref = (EditTextPreference)(findPreference("moving_forecasts_speed"));
		if(editText_pref != null)
		{
			category.removePreference(editText_pref);
		}
		// remove moving_forecasts_course
		editText_pref = (EditTextPreference)(findPreference("moving_forecasts_course"));
		if(editText_pref != null)
		{
			category.removePreference(editText_pref);
		}
		// remove isAddEqualSignToRequest
		category = (PreferenceCategory)findPreference("second_category");
		checkbox_pref = (CheckBoxPreference)(findPreference("isAddEqualSignToRequest"));
		if(checkbox_pref != null)
		{
			category.removePreference(checkbox_pref);
		}
		// remove subscription
		category = (PreferenceCategory)findPreference("second_category");
		checkbox_pref = (CheckBoxPreference)(findPreference("subscription"));
		if(checkbox_pref != null)
		{
			category.removePreference(checkbox_pref);
		}
		// remove subscription_days
		editText_pref = (EditTextPreference)(findPreference("subscription_days"));
		if(editText_pref != null)
		{
			category.removePreference(editText_pref);
		}
		// remove subscription_time
		TimePreference tp = (TimePreference)(findPreference("subscription_time"));
		if(tp != null)
		{
			category.removePreference(tp);
		}
		// remove subscription_interval
		lp = (ListPreference)(findPreference("subscription_interval"));
		if(lp != null)
		{
			category.removePreference(lp);
		}
		// 	set Third category options
		category = (PreferenceCategory)findPreference("third_category");
		// The third category is filled in after the first and second categories are trimmed.
		category.addPreference(thirdCategoryPrefA);
		category.addPreference(axcessPoint);
	}

	private void bindRequestButton()
	{
		SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		SaveParamsClickListener requestButtonClickListener = new SaveParamsClickListener(this, mSharedPreferences);
		Button request_button = (Button) findViewById(R.id.request_button);
		request_button.setOnClickListener(requestButtonClickListener);
		// Registering the button for a context menu lets a long press open a menu in addition to
		// the click listener.
		registerForContextMenu(request_button);
	}

	private void bindClearButton()
	{
		SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		AccountSetupClickListener clearButtonClickListener = new AccountSetupClickListener(this, mSharedPreferences);
		Button clear_button = (Button) findViewById(R.id.clear_account_button);
		clear_button.setOnClickListener(clearButtonClickListener);
		// The clear button is still bound here even though refreshModelPreferences hides it.
		registerForContextMenu(clear_button);
	}

	private void trackWebsiteButton()
	{
		EasyTracker myTracker = EasyTracker.getInstance(this);
		// The event value is left null, so only category, action and label are sent.
		myTracker.send(MapBuilder.createEvent("ui_action",   // Event category (required)
				"button_press",  // Event action (required)
				"great_circle_website_button",   // Event label
				null)            // Event value
				.build()
				);

	}

	private boolean isValidEmail(String email)
	{
		// matches() requires the whole string to fit the pattern, not just a part of it.
		return EMAIL_ADDRESS_PATTERN.matcher(email).matches();
	}

	/**
	 * Returns the MD5 digest as lowercase hex.
	 */
	public static String MD5_Hash(String s)
	{
		MessageDigest m = null;

		try
		{
			m = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e)
		{
			Log.e("SetSettingsActivity", "NoSuchAlgorithmException: "+e.getMessage(), e);
			log.error("SetSettingsActivity MD5_Hash NoSuchAlgorithmException: "+e.getMessage());
		}
		m.update(s.getBytes(), 0, s.length());
		// Signum 1 keeps the number non-negative. toString(16) drops leading zeros, so a digest
		// whose first nibble is 0 gives 31 hex characters instead of 32.
		String hash = new BigInteger(1, m.digest()).toString(16);
		return hash;
	}

}
