package com.jalvono.paid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.jalvono.util.RegionsFilesListDownload;
import com.jalvono.util.TimePreference;
import java.io.IOException;
import java.text.SimpleDateFormat;

import org.apache.log4j.Logger;

/**
 * Settings screen for GRIB requests. Each resume rebuilds the visible preferences for the selected
 * source: JalvoNo, JalvoNo_for_Iridium, Great_Circle, SailDocs, the Other/Open_* group or GMN.
 * It adjusts model, resolution and forecast days to fit that source and persists the adjusted
 * values.
 */
public class SetGribParametersActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	private static Logger log = Logger.getLogger(SetGribParametersActivity.class);
	/**
	 * These fields hold preferences that onResume removes and adds back. Once a preference is
	 * removed from its category, findPreference can no longer find it, so only these references
	 * can re-add it. They must be set before onResume runs.
	 */
	private CheckBoxPreference wind, pressure, precipitation, cloudCover, airTemperature, wave, cape, hgt500, current, subscription, addEqualSignToRequest, movingForecasts, xgate, axcessPoint;
	private EditTextPreference subscriptionDays,movingForecastsSpeed, movingForecastsCourse, xgateEmailAddress, axcessPointEmailAddress, greatCirclePassword, greatCircleEmail, 
	greatCircleValidity, maxFileSize, daysBeforeDeletion, gribDirectory;
	private ListPreference gridResolutionPref, model, source, requestMethod, subscriptionInterval, timeInterval, forecastDays, gribFileUrl;
	private TimePreference subscriptionTime;
	private SharedPreferences preferences;
	private Context context;
	final String fileNameSuffix;
	/**
	 * Builds the screen for the current source each time the activity comes to the front. Most
	 * setters here persist, so the stored preferences change as a side effect of showing the
	 * screen.
	 */
	@Override
	protected void onResume() {

		super.onResume();


		// An unset source defaults to JalvoNo, which also selects the first branch below.
		source.setTitle(getString(R.string.source_title)+preferences.getString("source", "JalvoNo"));
		requestMethod.setTitle(getString(R.string.request_method_title )+preferences.getString("request_method", ""));
		model.setTitle(getString(R.string.model_title )+preferences.getString("model", ""));
		gridResolutionPref.setTitle(getString(R.string.resolution_title)+preferences.getString("resolution", "")+"\u00B0");
		forecastDays.setTitle(getString(R.string.f_Days_title)+preferences.getString("f_days", "8"));
		// "1" gets the time_interval_1 label and any other integer gets time_interval_3. The
		// stored value must parse as an integer.
		String s = (Integer.parseInt(preferences.getString("time_interval","3")) == 1 ? getString(R.string.time_interval_1) : getString(R.string.time_interval_3));
		timeInterval.setTitle(getString(R.string.time_interval_title)+preferences.getString("time_interval", "")+s);	
		maxFileSize.setTitle(getString(R.string.max_filesize_title)+preferences.getString("max_filesize", "5000") +" kb");
		gribDirectory.setTitle(getString(R.string.my_grib_directory_title) + preferences.getString("my_grib_directory", ""));
		daysBeforeDeletion.setTitle(getString(R.string.days_before_deletion_title)+ preferences.getString("days_before_deletion", "90") +getString(R.string.days));
		// 0 marks the free version. The value is stored as a string and parsed, so a non-integer
		// value throws here.
		final int jalvono_free_paid = Integer.parseInt(preferences.getString("jalvono_free_paid", "0"));		


		String preference_source = preferences.getString("source", "JalvoNo");
		if(preference_source.equals("JalvoNo")) {
			// Forces the request method for this source. setValue persists, so the title on the
			// next line reads the new value.
			requestMethod.setValue(getString(R.string.sms)); 
			requestMethod.setTitle(getString(R.string.request_method_title )+preferences.getString("request_method", ""));
			model.setEntries(getResources().getStringArray(R.array.model_gribeClimber));
			model.setEntryValues(getResources().getStringArray(R.array.model_gribeClimber_values));

			PreferenceCategory myPrefCat = (PreferenceCategory)findPreference("first_category");
			ListPreference gpfUrlPref = (ListPreference)findPreference("gribfile_url");            
			// onResume runs every time the screen comes back, so a preference may already be gone.
			// findPreference then returns null and the check makes the removal a no-op. Every
			// removal below follows the same pattern.
			if (gpfUrlPref != null)
				myPrefCat.removePreference(gpfUrlPref);


			// The view great_circle_validity_layout must exist in the current content view. Only
			// the Great_Circle branch makes it visible.
			final View greatCircleValiditysLayout = findViewById(R.id.great_circle_validity_layout);
			greatCircleValiditysLayout.setVisibility(View.GONE);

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
			

			// Any model outside the GFS, myocean, WW3, ARPEGE, AROME and NAM names falls back to
			// gfs_050, and so does an empty value. Matching is by substring on the lowercased
			// name.
			if(!preferences.getString("model", "").toLowerCase().contains("gfs")
					&& !preferences.getString("model", "").toLowerCase().contains(("myocean").toLowerCase())
					&& !preferences.getString("model", "").toLowerCase().contains(("ww3").toLowerCase())
					&& !preferences.getString("model", "").toLowerCase().contains(("arpege").toLowerCase())
					&& !preferences.getString("model", "").toLowerCase().contains(("arome").toLowerCase())
					&& !preferences.getString("model", "").toLowerCase().contains(("nam_conus").toLowerCase())) {
				// ListPreference.setValue persists the value, so the read of "model" just below
				// already sees gfs_050 when no known model name matched.
				model.setValue("gfs_050");
			}

			String modelPreference = preferences.getString("model", "gfs_050");
			// A bare "GFS" passes the check above but names no resolution, so it is mapped to
			// gfs_050.
			if (modelPreference.equalsIgnoreCase("GFS")) {
				model.setValue("gfs_050");
				model.setTitle(getString(R.string.model_title )+"gfs_050");
				modelPreference = "gfs_050";
			}

			if (modelPreference.toLowerCase().contains(("gfs").toLowerCase())) {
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
				// Wind is re-checked on every resume for GFS models.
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

			if (modelPreference.equalsIgnoreCase(("ww3_glo").toLowerCase())) {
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
				// WW3 gets a fixed 1.1° grid, and only wind and wave stay visible.
				gridResolutionPref.setValue(Double.toString(1.1));

			}

			// Substring match, so "nam_conus_nest" also contains "nam_conus". Both NAM models
			// enter this block, and the exact comparisons below tell them apart.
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
				// This runs after the model-specific blocks above, so a paid-only model has
				// already been given its own layout and resolution. Once the model is switched to
				// gfs_050, the else-if GFS block below rebuilds the GFS checkboxes and sets 0.5.
				// That re-adds precipitation and cloud cover, which the ARPEGE/AROME/NAM block
				// removed.
				if (modelPreference.equalsIgnoreCase("gfs_025")
						|| modelPreference.toLowerCase().contains("arpege")
						|| modelPreference.toLowerCase().contains("arome")
						|| modelPreference.toLowerCase().contains("nam_conus")) {
					model.setValue("gfs_050");
					model.setTitle(getString(R.string.model_title )+"gfs_050");
					modelPreference = "gfs_050";
				}
			}

			if (modelPreference.toLowerCase().contains(("myocean").toLowerCase())) {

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

				// Each myocean model sets its own grid and time interval (1 or 24). These
				// comparisons are case-sensitive, unlike the contains check above, so an unlisted
				// or differently cased myocean name keeps the previous values.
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

			else if (modelPreference.toLowerCase().contains(("gfs").toLowerCase())) {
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





			// With the plain email request method the xgate and axcess point options are hidden.
			// Otherwise both checkboxes are re-added.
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
			// anything else, including the empty default.
			int selectedForecastDays = Integer.parseInt(preferences.getString("f_days", ""));
			if (modelPreference.toLowerCase().contains(("gfs").toLowerCase())) {
				if(jalvono_free_paid==0) {
					// Clamps into [1, 2] for the free version and [1, 16] otherwise. Example:
					// f_days 10 gives 2 when free and 10 when paid; 0 gives 1.
					selectedForecastDays = Math.max(1, Math.min(selectedForecastDays, 2));
				} else	{
					selectedForecastDays = Math.max(1, Math.min(selectedForecastDays, 16));
				}
				forecastDays.setValue(Integer.toString(selectedForecastDays));
			}
			// Each model below clamps the day count into [1, N] with its own N, from 2 to 10. The
			// result is written back, so the stored count never exceeds what the model offers.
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
			// Uses modelPreference, which may have been replaced by gfs_050 for the free version,
			// so the title names the model actually kept.
			model.setTitle(getString(R.string.model_title )+modelPreference);
			// Read after the forecastDays.setValue calls above, which persist, so the title shows
			// the clamped count.
			forecastDays.setTitle(getString(R.string.f_Days_title)+preferences.getString("f_days", "8"));


		}


		else if(preference_source.equals("JalvoNo_for_Iridium")) {
			requestMethod.setValue(getString(R.string.email_iridium));
			PreferenceCategory myPrefCat3 = (PreferenceCategory)findPreference("first_category");
			ListPreference requestMethodPref = (ListPreference)findPreference("request_method");            
			if (requestMethodPref != null)
				myPrefCat3.removePreference(requestMethodPref);



			final View greatCircleValiditysLayout = findViewById(R.id.great_circle_validity_layout);
			greatCircleValiditysLayout.setVisibility(View.GONE);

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

			PreferenceCategory myPrefCat7 = (PreferenceCategory)findPreference("second_category");
			PreferenceScreen isAddEqualSignToRequestPrefScreen = getPreferenceScreen();
			CheckBoxPreference isAddEqualSignToRequestPref = (CheckBoxPreference) isAddEqualSignToRequestPrefScreen.findPreference("isAddEqualSignToRequest");
			if (isAddEqualSignToRequestPref != null)
				myPrefCat7.removePreference(isAddEqualSignToRequestPref);


			model.setEntries(getResources().getStringArray(R.array.model_iridium));
			model.setEntryValues(getResources().getStringArray(R.array.model_iridium_values));
			
			
			// Shown with defaults of 6 kt and 270° when nothing is stored.
			movingForecastsSpeed.setTitle(getString(R.string.moving_forecasts_speed_title )+preferences.getString("moving_forecasts_speed", "6") + " "+getString(R.string.kt) );
			movingForecastsCourse.setTitle(getString(R.string.moving_forecasts_course_title)+preferences.getString("moving_forecasts_course", "270")+"\u00B0");
			
			if (!Boolean.valueOf((preferences.getBoolean("moving_forecasts", false)))) {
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
			
			
			subscriptionDays.setTitle(getString(R.string.subscription_days_title )+preferences.getString("subscription_days", "30") +getString(R.string.jours));
			subscriptionTime.setTitle(getString(R.string.subscription_time_title)+preferences.getString("subscription_time", "06:00")+" UTC");					
			subscriptionInterval.setTitle(getString(R.string.subscription_interval_title)+preferences.getString("subscription_interval","toto")+ getString(R.string.jours_2));
			
			PreferenceCategory myPrefCat8 = (PreferenceCategory)findPreference("second_category");
			myPrefCat8.addPreference((subscription));
			
			if (!Boolean.valueOf((preferences.getBoolean("subscription", false)))) {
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

			PreferenceCategory xgatePrefScreencat = (PreferenceCategory)findPreference("third_category");
			xgatePrefScreencat.addPreference(xgate);
			xgatePrefScreencat.addPreference(axcessPoint);

			PreferenceCategory myPrefCatk = (PreferenceCategory)findPreference("first_category");
			myPrefCatk.addPreference(gribFileUrl);

			String modelPreference = preferences.getString("model", "gfs_050");
			// This source offers only the two ARPEGE models. Any other stored model, including the
			// gfs_050 default, is replaced by arpege_europe.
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

			// The names serve as both entries and entry values, so gribfile_url stores the region
			// name. The coordinates array must run parallel to the names: the summary takes the
			// coordinates at the same index as the selected name.
			gribFileUrl.setEntries(regionNames);
			gribFileUrl.setEntryValues(regionNames);


			// Set summary to the coordinates of the selected region
			if (gribFileUrl.getEntry() == null) {		        
				gribFileUrl.setValue(regionNames[0].toString());
				// setValue just persisted regionNames[0], so this reads that name back and the
				// lookup below finds index 0.
				String urlString = preferences.getString("gribfile_url", getString(R.string.get_url_list));
				gribFileUrl.setTitle(getString(R.string.gribfile_url_title) + urlString);
				gribFileUrl.setSummary(regionCoordinates[gribFileUrl.findIndexOfValue(urlString)]);		        
			} else {
				String urlString = preferences.getString("gribfile_url", getString(R.string.get_url_list));
				gribFileUrl.setTitle(getString(R.string.gribfile_url_title) + gribFileUrl.getEntry());
				// Relies on the stored gribfile_url being one of regionNames, because
				// findIndexOfValue returns -1 for a value it does not hold.
				gribFileUrl.setSummary(regionCoordinates[gribFileUrl.findIndexOfValue(urlString)]);		        
			}

			int selectedForecastDays = Integer.parseInt(preferences.getString("f_days", ""));
			if(modelPreference.equals("arpege_europe")) {
				selectedForecastDays = Math.max(1, Math.min(selectedForecastDays, 4));
				forecastDays.setValue(Integer.toString(selectedForecastDays));
			} else if(modelPreference.equals("arpege_monde")) {
				// arpege_monde always gets 4 days whatever was stored; arpege_europe is clamped
				// into [1, 4].
				selectedForecastDays = 4;
				forecastDays.setValue(Integer.toString(selectedForecastDays));
			}

			// The free cap applies after the model rule. Example: f_days 8 with arpege_monde
			// becomes 4, then 2 in the free version, and the next line writes it back.
			if(jalvono_free_paid==0) {
				selectedForecastDays = Math.max(1, Math.min(selectedForecastDays, 2));
			}
			forecastDays.setValue(Integer.toString(selectedForecastDays));
			forecastDays.setTitle(getString(R.string.f_Days_title)+preferences.getString("f_days", "8"));
		}

		else if (preference_source.equals("Great_Circle")){	

			final View greatCircleValiditysLayout = findViewById(R.id.great_circle_validity_layout);
			greatCircleValiditysLayout.setVisibility(View.VISIBLE);

			greatCircleEmail.setTitle(getString(R.string.great_circle_email)+preferences.getString("great_circle_email", ""));
			greatCircleEmail.setText(preferences.getString("great_circle_email", ""));

			// The title shows five dots instead of the password text.
			greatCirclePassword.setTitle(getString(R.string.great_circle_password)+"....."); 
			greatCirclePassword.setText(preferences.getString("great_circle_password", ""));

			requestMethod.setTitle(getString(R.string.request_method_title )+preferences.getString("request_method", getString(R.string.sms)));

			// Both the email and the password must be non-empty. Otherwise only a toast is shown
			// and the validity display is not touched.
			if(preferences.getString("great_circle_email", "").length() > 0 && preferences.getString("great_circle_password", "").length() > 0) {
				// great_circle_validity holds an expiry in Unix seconds as a string. An empty
				// string is treated like the -1 default, meaning unknown.
				String unixTimeString = preferences.getString("great_circle_validity", "-1");
				if(unixTimeString.length()==0)  unixTimeString = "-1";

				long unixTime = Long.parseLong(unixTimeString);
				// Seconds left before expiry. System.currentTimeMillis is in milliseconds, so it
				// is divided by 1000 to match.
				long diff = unixTime - System.currentTimeMillis() / 1000;

				String greatCircleStatus = preferences.getString("great_circle_subscription", "");

				if (unixTime != -1) {
					// An expired subscription (diff <= 0) leaves the validity title and summary
					// unchanged.
					if (diff > 0) { // not expired
						// expressed in seconds
						String pattern = "dd MMM yyyy";
						SimpleDateFormat format = new SimpleDateFormat(pattern);
						greatCircleValidity.setTitle(getString(R.string.great_circle_subscription)+greatCircleStatus);
						// SimpleDateFormat.format takes milliseconds, so the stored seconds are
						// multiplied by 1000. Example: 1700000000 becomes 1700000000000.
						greatCircleValidity.setSummary(getString(R.string.great_circle_status)+format.format((long)unixTime*1000));
					} 
				} else {
					greatCircleValidity.setTitle(getString(R.string.great_circle_validity)+getString(R.string.unknown));
				}
			} else {				
				Toast.makeText(SetGribParametersActivity.this, getString(R.string.toast_missing_email_or_password), Toast.LENGTH_LONG).show();
			}







			model.setEntries(getResources().getStringArray(R.array.model_gc));
			model.setEntryValues(getResources().getStringArray(R.array.model_gc_values));
			requestMethod.setTitle(getString(R.string.request_method_title )+preferences.getString("request_method", ""));	   
			// hgt500 is unchecked on every resume for this source, even though the checkbox is
			// re-added for atmospheric models below.
			hgt500.setChecked(false);	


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
			// Only GFS and myocean models are kept for this source; anything else becomes
			// gfspara_0_5.
			if(!preferences.getString("model", "").toLowerCase().contains("gfs")
					&& !preferences.getString("model", "").toLowerCase().contains(("myocean").toLowerCase()))  {
				model.setValue("gfspara_0_5");
			}

			String modelPreference = preferences.getString("model", "gfspara_0_5");
			// Every GFS variant, gfspara_0_5 included, is set to gfspara_0_5, so the GFS family
			// offers a single choice here.
			if (modelPreference.toLowerCase().contains(("gfs").toLowerCase())) {
				model.setValue("gfspara_0_5");
				model.setTitle(getString(R.string.model_title )+"gfspara_0_5");
			}

			// Re-read after the persisting setValue calls above, so this sees the adjusted model.
			modelPreference = preferences.getString("model", "");
			// Three layouts. ofs and myocean_* show only current. ww3_glo and ww3_eu show only
			// wave. Every other model shows the atmospheric checkboxes.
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
					myPrefCat6a.addPreference(wave);
					wave.setChecked(true);
				} else {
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
				myPrefCat6a.addPreference(current);
				current.setChecked(true);


			}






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
			int selectedForecastDays = Integer.parseInt(preferences.getString("f_days", ""));


			// The per-model limit comes from this account file on external storage. getmodelStep
			// is asked for the model's "step_to" value in hours.
			String GriblistFilePath = Environment.getExternalStorageDirectory()+"/jalvono/greatcircle/"+"gc_user_account.xml";
			int valid_forecast_hours;
			try {
				valid_forecast_hours = GreatCircle_Verify_User_Account.getmodelStep(GriblistFilePath, preferences.getString("model", ""), "step_to");
			} catch (NumberFormatException e) {
				Log.e("SetSettingsActivity", "NumberFormatException: "+e.getMessage(), e);
				log.error("SetSettingsActivity onResume NumberFormatException: "+e.getMessage());
				valid_forecast_hours = selectedForecastDays;
			} catch (IOException e) {
				Log.e("SetSettingsActivity", "IOException: "+e.getMessage(), e);
				log.error("SetSettingsActivity onResume IOException: "+e.getMessage());
				valid_forecast_hours = selectedForecastDays;
			}
			// The hour limit is turned into whole days and caps the stored count. Example: step_to
			// 240 with f_days 16 gives min(16, 10) = 10; step_to 30 gives 1 day.
			selectedForecastDays = Math.max(1, Math.min(selectedForecastDays, valid_forecast_hours/24));
			forecastDays.setValue(Integer.toString(selectedForecastDays));                                                   



			forecastDays.setTitle(getString(R.string.f_Days_title)+preferences.getString("f_days", "8"));




			if(preferences.getString("great_circle_email", "").length() > 0 && preferences.getString("great_circle_password", "").length() > 0) {
				// Created only when both credentials are stored, the same condition the validity
				// display uses above.
				new GreatCircle_Update_User_Acount(context, "YOUR_GC_USERNAME", "YOUR_GC_PASSWORD", preferences.getString("great_circle_email", ""), preferences.getString("great_circle_password", ""), "yes","gc_user_account.xml");			 	
			}

		}


		else if(preference_source.equals("SailDocs")) {	
			requestMethod.setValue(getString(R.string.email_iridium));
			model.setEntries(getResources().getStringArray(R.array.model_ncep_ecmwf));
			model.setEntryValues(getResources().getStringArray(R.array.model_ncep_ecmwf_values));



			final View greatCircleValiditysLayout = findViewById(R.id.great_circle_validity_layout);
			greatCircleValiditysLayout.setVisibility(View.GONE);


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

			PreferenceCategory myPrefCat6b = (PreferenceCategory)findPreference("first_category");
			CheckBoxPreference currPref = (CheckBoxPreference) findPreference("current");
			if (currPref != null)
				myPrefCat6b.removePreference(currPref);
			PreferenceCategory myPrefCat5 = (PreferenceCategory)findPreference("first_category");
			myPrefCat5.addPreference(gridResolutionPref);

			myPrefCat5.addPreference(movingForecasts);
			PreferenceCategory myPrefCat6 = (PreferenceCategory)findPreference("second_category");
			// PreferenceGroup.addPreference returns without change for a preference it already
			// holds. The repeated adds of subscription and addEqualSignToRequest below therefore
			// do not create duplicates.
			myPrefCat6.addPreference((subscription));
			
			PreferenceCategory myPrefCat6a = (PreferenceCategory)findPreference("second_category");
			myPrefCat6a.addPreference(addEqualSignToRequest);
			
			movingForecastsSpeed.setTitle(getString(R.string.moving_forecasts_speed_title )+preferences.getString("moving_forecasts_speed", "6") + " "+getString(R.string.kt) );
			movingForecastsCourse.setTitle(getString(R.string.moving_forecasts_course_title)+preferences.getString("moving_forecasts_course", "270")+"\u00B0");
			
			// The speed and course rows are shown only while moving_forecasts is checked.
			if (!Boolean.valueOf((preferences.getBoolean("moving_forecasts", false)))) {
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
			myPrefCat8.addPreference((subscription));
			
			// Days, time and interval rows are shown only while subscription is checked.
			if (!Boolean.valueOf((preferences.getBoolean("subscription", false)))) {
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

			PreferenceCategory xgatePrefScreencat = (PreferenceCategory)findPreference("third_category");
			xgatePrefScreencat.addPreference(xgate);
			xgatePrefScreencat.addPreference(axcessPoint);



		}     
		else if (preference_source.equals("Other") || preference_source.equals("Autres") || preference_source.equals("andere") || preference_source.equals("otro") || preference_source.equals("Open_Skiron") || preference_source.equals("Open_WRF")) {
			// "Other" in its localized forms shares this branch with Open_Skiron and Open_WRF. All
			// of them hide the model, resolution, days, time step, moving forecast, subscription,
			// data-type and gateway settings.
			requestMethod.setValue(getString(R.string.sms)); 

			final View greatCircleValiditysLayout = findViewById(R.id.great_circle_validity_layout);
			greatCircleValiditysLayout.setVisibility(View.GONE);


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

			// Open_Skiron and Open_WRF show no file list. The other values get the list from
			// resources.
			if( preference_source.equals("Open_Skiron")  || preference_source.equals("Open_WRF")) {
				PreferenceCategory myPrefCata = (PreferenceCategory)findPreference("first_category");
				ListPreference requestMethoda = (ListPreference)findPreference("gribfile_url");            
				if (requestMethoda != null)
					myPrefCata.removePreference(requestMethoda);  
			}

			else {
				PreferenceCategory myPrefCata = (PreferenceCategory)findPreference("first_category");
				myPrefCata.addPreference(gribFileUrl);
				gribFileUrl.setEntries(getResources().getStringArray(R.array.get_url_list));
				gribFileUrl.setEntryValues(getResources().getStringArray(R.array.get_url_list_values));		  

				// Set summary				    				   
				if (gribFileUrl.getEntry() == null) {		        
					// A stored value missing from get_url_list_values falls back to the first
					// entry.
					gribFileUrl.setValue(getResources().getStringArray(R.array.get_url_list_values)[0]);
					String urlString = preferences.getString("gribfile_url", getString(R.string.get_url_list));
					gribFileUrl.setTitle(getString(R.string.gribfile_url_title) + urlString);
					gribFileUrl.setSummary(getResources().getStringArray(R.array.get_url_list_values)[0]);		        
				} else {
					String urlString = preferences.getString("gribfile_url", getString(R.string.get_url_list));
					gribFileUrl.setTitle(getString(R.string.gribfile_url_title) + gribFileUrl.getEntry());
					// Entries and values come from parallel resource arrays. The stored value must
					// be one of the values, because findIndexOfValue returns -1 otherwise.
					gribFileUrl.setSummary(getResources().getStringArray(R.array.get_url_list_values)[gribFileUrl.findIndexOfValue(urlString)]);		        
				}
			}
		}
		else if (preference_source.equals("GMN")) {
			// The GMN source is set up by refreshModelPreferences alone; none of the branch
			// removals above apply to it.
			refreshModelPreferences();
		}

		// Runs for every source. Each gateway's address row is removed while its checkbox is off;
		// nothing here adds the row back.
		boolean xgatePreference = preferences.getBoolean("xgate", false);
		if (xgatePreference==false) {
			PreferenceCategory xgatePrefScreencat = (PreferenceCategory)findPreference("third_category");
			EditTextPreference xgateAddressPref = (EditTextPreference)findPreference("xgate_email_address");

			if (xgateAddressPref != null)
				xgatePrefScreencat.removePreference(xgateAddressPref);
		}


		// setChecked persists. So when xgate and axcess_point were both stored true, this clears
		// axcess_point before the next block reads it, and xgate wins. Example: both true leaves
		// xgate on, axcess_point off, and its address row removed.
		if (xgatePreference==true)
			axcessPoint.setChecked(false);
		xgateEmailAddress.setTitle(getString(R.string.xgate_email_address_title)+preferences.getString("xgate_email_address", ""));

		boolean axcessPointPreference = preferences.getBoolean("axcess_point", false);
		if (axcessPointPreference==false) {
			PreferenceCategory xgatePrefScreencat = (PreferenceCategory)findPreference("third_category");
			EditTextPreference xgateAddressPref = (EditTextPreference)findPreference("axcess_point_email_address");
			if (xgateAddressPref != null)
				xgatePrefScreencat.removePreference(xgateAddressPref);
		}


		// Keeps the two gateways mutually exclusive from the axcess point side.
		if (axcessPointPreference==true)
			xgate.setChecked(false);
		axcessPointEmailAddress.setTitle(getString(R.string.axcess_point_email_address_title)+preferences.getString("axcess_point_email_address", ""));

		// 0 marks the free version; any other integer gets the paid title.
		if (jalvono_free_paid==0) {
			setTitle(getString(R.string.title_activity_set_settings_free));
		} else {			
			setTitle(getString(R.string.title_activity_set_settings));
		}
		// request_grib is removed whatever the source.
		PreferenceCategory myPrefCata11 = (PreferenceCategory)findPreference("second_category");
		CheckBoxPreference request_grib = (CheckBoxPreference) findPreference("request_grib");
		if (request_grib != null)
			myPrefCata11.removePreference(request_grib);


		// Registered only at the end, so the many setValue and setChecked calls above run while
		// the listener is detached. Those calls persist to the same SharedPreferences and would
		// otherwise call back into this activity. onPause unregisters it, which keeps register and
		// unregister paired across resume cycles.
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);


	}

	@Override
	protected void onStart() {
		super.onStart();


		// Analytics start here, paired with activityStop in onStop.
		EasyTracker.getInstance(this).activityStart(this);  
	}

	@Override
	public void onStop() {
		super.onStop();

		// stop the tracker when it is no longer needed.
		EasyTracker.getInstance(this).activityStop(this);
	}



	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the registration at the end of onResume.
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu); 

	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returning false leaves every menu item to default handling.
		return false;
	}

	

}
