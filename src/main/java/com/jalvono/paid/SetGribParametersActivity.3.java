package com.jalvono.paid;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.view.View;
import android.widget.Toast;
import com.jalvono.util.RegionsFilesListDownload;
import com.jalvono.util.TimePreference;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/** 
 * This class represents the JalvoNo Options and Paramenters activity.
 * In this activity, parameters related to GRIB download and GRIB display can be change by this sailor.
 * @see android.preference.PreferenceActivity
 */
public class SetGribParametersActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	// Initialize logger
	private static Logger log = Logger.getLogger(SetGribParametersActivity.class);
	
	/**
	 * Kept after removal so the subscription time field can be re-added when subscriptions are
	 * turned back on.
	 */
	private TimePreference subscription_time;
	private ListPreference source;
	private Context context;

	/**
	 * Shown only for the "JalvoNo_for_Iridium" source and the catch-all sources. Its entries are
	 * replaced per source or per model.
	 */
	private ListPreference gribfile_url;
	private ListPreference request_method;
	private ListPreference model;
	private ListPreference gribResolution;
	private ListPreference time_interval;
	private ListPreference subscription_interval;
	private ListPreference f_days;
	private CheckBoxPreference xgate;
	private CheckBoxPreference axcessPoint;
	private EditTextPreference great_circle_email;
	private EditTextPreference great_circle_password;
	private EditTextPreference great_circle_validity;
	private EditTextPreference max_filesize;
	private EditTextPreference my_grib_directory;
	private EditTextPreference days_before_deletion;
	private EditTextPreference subscription_days;
	private EditTextPreference xgate_email_address;
	private EditTextPreference axcess_point_email_address;
	private CheckBoxPreference pressure;
	private CheckBoxPreference wind;
	private CheckBoxPreference precipitation;
	private CheckBoxPreference cloudCover;
	private CheckBoxPreference airTemperature;
	private CheckBoxPreference wave;
	private CheckBoxPreference cape;
	private CheckBoxPreference hgt500;
	private CheckBoxPreference current;
	private CheckBoxPreference subscription;
	private CheckBoxPreference addEqualSignToRequest;
	private CheckBoxPreference movingForecasts;
	private EditTextPreference movingForecastsSpeed;
	private EditTextPreference movingForecastsCourse;
	final String primaryText;
	final String secondaryText;

	/**
	 * This method is called when a parameter of this Option and Parameters activity is changed.
	 * It manages the display and the value of parameters (hide part of parameters if not valid or activated)
	 * @param sharedPreferences represent shared preferences between JalvoNo activities and JalvoNo options and parameters activity (this activity)
	 * @param key represent the key of the changed parameter
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// The SDK level gates the resolution clamp further down. On SDK 8 and below, a too-fine
		// resolution only raises a toast and is stored as typed.
		int sdk_version = Build.VERSION.SDK_INT;
		String model_value = "";
		boolean has_xgate = false;
		boolean has_axcess = false;
		String great_circle_email_value = "";
		String great_circle_password_value = "";
		int freepaid = 0;
		
		// "0" stands for the free version throughout this method, where forecast days are capped
		// at 2. Any other integer counts as paid. The stored value must parse as an int.
		freepaid = Integer.parseInt( sharedPreferences.getString("jalvono_free_paid", "0"));
		String source_value = sharedPreferences.getString("source", "JalvoNo");

		// Switching source rebuilds the visible preference set. Every field below keeps its
		// Preference instance, so a preference removed for one source can be re-added when another
		// source is chosen. Each removal looks the key up first because findPreference returns
		// null once the preference has left the hierarchy. That lookup lets the same removal run
		// again on a later switch without touching a missing child.
		if(key.equals("source")){
			// The title is a string resource prefix followed by the raw source value.
			source.setTitle(getString(2131099944) + source_value);

			if( source_value.equals("JalvoNo")){

				// model, f_days and time_interval are re-added first because the catch-all branch
				// removes them. Adding a preference that is already in the category leaves it in
				// place.
				PreferenceCategory category = (PreferenceCategory)findPreference("first_category");
				category.addPreference(model);
				category.addPreference(f_days);
				category.addPreference(time_interval);

				// The request method is forced before its preference is removed below, so the
				// stored value still matches this source.
				request_method.setValue( getString(2131099832));

				// Set the list of models available in JalvoNo
				model.setEntries(getResources().getStringArray(2131165202));
				// Entries and entry values come from two parallel string arrays and must have the
				// same length and order.
				model.setEntryValues(getResources().getStringArray(2131165203));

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
					
					model.setValue("gfs_050");

					model.setTitle( getString(2131099932) +"gfs_050");

				}else{

					SharedPreferences.Editor edit = sharedPreferences.edit();
					edit.putString("model", "gfs_050");
					edit.commit();
					model.setValue("gfs_050");
					model.setTitle( getString(2131099932) +"gfs_050");
				}
				// The activity's layout must contain LinearLayoutAdView; the ad area is hidden for
				// this source.
				findViewById(R.id.LinearLayoutAdView).setVisibility(View.GONE);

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
				
				// The title is refreshed from the stored value, which the forced setValue above
				// has already persisted.
				request_method.setTitle(getString(2131099941) + sharedPreferences.getString("request_method", ""));

				PreferenceCategory category_to_remove_resolution = (PreferenceCategory) findPreference("first_category");
				ListPreference pref_to_remove_resolution = (ListPreference) findPreference("resolution");
				if (pref_to_remove_resolution != null)
					category_to_remove_resolution.removePreference(pref_to_remove_resolution);

				// Moving forecasts, Moving forecasts speed and Moving forecasts course
				PreferenceCategory category_to_remove_moving_forecasts = (PreferenceCategory) findPreference("first_category");
				// Lookup through the screen finds the preference in any category. Removal only
				// works if it is a direct child of first_category.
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
				// The subscription options live in second_category and are all hidden for this
				// source.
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

				// model_value mirrors the model forced above, so the per-model blocks below run
				// against gfs_050.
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

					// Parameters are removed first and the GFS set is added back afterwards. The
					// result is the same whatever was visible before. wind is also checked so a
					// request always carries at least wind.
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
					// Setting the resolution persists it, so a changed value is delivered back to
					// this listener under "resolution".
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

				// When the stored request method equals this string resource, the relay options
				// and their email fields are hidden. Otherwise only the two relay checkboxes are
				// shown, and their email fields appear when a checkbox is changed.
				if (sharedPreferences.getString("request_method", "").equals(getString(2131099835))){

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
				// f_days must hold an integer string here. The empty default would not parse.
				input_f_days = Integer.parseInt( sharedPreferences.getString("f_days",""));

				if( model_value.equalsIgnoreCase("gfs")){
					int output_f_days = 0;
					// Forecast days are clamped to 1..2 for the free version and 1..16 for the
					// paid one. Example: a request of 10 gives 2 free or 10 paid. A request of 0
					// gives 1.
					if( freepaid == 0)
						output_f_days = Math.max(1, Math.min(input_f_days, 2));
					else
						output_f_days = Math.max(1, Math.min(input_f_days, 16));

					// f_days.setValue persists the clamped value, so the title set below, which
					// reads the shared preferences, shows the clamped number.
					f_days.setValue( Integer.toString(output_f_days));	
				}else if( model_value.equals("myocean_ibi")){
					int output_f_days = 0 ; 
					// Each model has its own upper bound on forecast days and a lower bound of 1.
					// For example myocean_med allows up to 10 days and nam_conus_nest up to 3.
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

				// The "8" default only matters for display if f_days was never stored.
				f_days.setTitle( getString(2131099919)+sharedPreferences.getString("f_days", "8"));
				model.setTitle( getString(2131099932) +"gfs_050");
			}
			else if( source_value.equals("JalvoNo_for_Iridium") ){

				// JalvoNo for Iridium forces the mail request
				request_method.setValue( getString(2131099834));

				PreferenceCategory category_to_remove_request = (PreferenceCategory) findPreference("first_category");
				ListPreference pref_to_remove_request = (ListPreference) findPreference("request_method");
				if (pref_to_remove_request != null)
					category_to_remove_request.removePreference(pref_to_remove_request);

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
				
				PreferenceCategory category_to_remove_resolution = (PreferenceCategory) findPreference("first_category");
				ListPreference pref_to_remove_resolution = (ListPreference) findPreference("resolution");
				if (pref_to_remove_resolution != null)
					category_to_remove_resolution.removePreference(pref_to_remove_resolution);

				// Time interval is hidden for this source. Only region, model, forecast days,
				// moving forecasts and subscription stay editable.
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

				// Model entries are limited to the arpege lists for this source. The forced value
				// below keeps the stored model inside that list.
				model.setEntries(getResources().getStringArray(2131165204));
				model.setEntryValues(getResources().getStringArray(2131165205));

				// Moving forecasts speed and Moving forecasts course
				movingForecastsSpeed.setTitle( getString(2131099935)+ sharedPreferences.getString("moving_forecasts_speed", "6")+" "+getString(2131099700));
				movingForecastsCourse.setTitle( getString(2131099934)+ sharedPreferences.getString("moving_forecasts_course", "270")+"°");

				// The speed and course fields are shown only while moving forecasts are enabled.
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
				subscription_days.setTitle( getString(2131099946)+ sharedPreferences.getString("subscription_days", "30")+getString(2131099962));
				subscription_time.setTitle( getString(2131099948)+ sharedPreferences.getString("subscription_time", "06:00")+" UTC");
				subscription_interval.setTitle( getString(2131099947) + sharedPreferences.getString("subscription_interval", "toto")+getString(2131099963));

				PreferenceCategory category_to_add_subscription = (PreferenceCategory) findPreference("second_category");
				category_to_add_subscription.addPreference(subscription);

				// The subscription checkbox is always shown for this source. Its detail fields
				// follow the stored checkbox state.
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

				PreferenceCategory category_to_add_request = (PreferenceCategory) findPreference("third_category");
				category_to_add_request.addPreference(xgate);
				category_to_add_request.addPreference(axcessPoint);

				PreferenceCategory category_to_add_gribfile_url = (PreferenceCategory) findPreference("first_category");
				category_to_add_gribfile_url.addPreference(gribfile_url);

				// Only arpege_europe and arpege_monde are available, force to arpege_europe
				model_value = sharedPreferences.getString("model", "gfs_050");

				if( ! model_value.equalsIgnoreCase("arpege_europe") && ! model_value.equalsIgnoreCase("arpege_monde")){
					model.setValue("arpege_europe");
					model.setTitle( getString(2131099932) +"arpege_europe");
					model_value = "arpege_europe";
				}

				// These placeholder arrays are only used when the model is neither arpege model.
				// The forcing above keeps that from happening in this branch.
				CharSequence[] entries_value = {"One", "Two", "Three"};
				CharSequence[] entries_name = entries_value;

				if( model_value.equalsIgnoreCase("arpege_europe")){
					entries_name = RegionsFilesListDownload.readRegionfileNames("arpege_europe_regions.txt");
					entries_value = RegionsFilesListDownload.readRegionfileCoordinates("arpege_europe_regions.txt");
				}else if( model_value.equalsIgnoreCase("arpege_monde")){
					entries_name = RegionsFilesListDownload.readRegionfileNames("arpege_monde_regions.txt");
					entries_value = RegionsFilesListDownload.readRegionfileCoordinates("arpege_monde_regions.txt");
				}

				// Region names serve as both entries and entry values, so the stored gribfile_url
				// is the region name. The coordinates are only shown as the summary. They are
				// found by the index of the name, so the names file list and the coordinates file
				// list must have the same length and order.
				gribfile_url.setEntries(entries_name);
				gribfile_url.setEntryValues(entries_name);

				// getEntry is null when the stored region name is not among the names just loaded,
				// for example after switching between the arpege_europe and arpege_monde lists. In
				// that case the first region of the new list is selected and persisted.
				if (gribfile_url.getEntry() == null){
					gribfile_url.setValue(entries_name[0].toString());
					String value = sharedPreferences.getString("gribfile_url", getString(2131099833));
					gribfile_url.setTitle( getString(2131099925) + value);
					gribfile_url.setSummary( entries_value[gribfile_url.findIndexOfValue(value)]);
				}else{
					String value = sharedPreferences.getString("gribfile_url", getString(2131099833));
					gribfile_url.setTitle( getString(2131099925) + gribfile_url.getEntry());
					gribfile_url.setSummary( entries_value[gribfile_url.findIndexOfValue(value)]);
				}

				// Check numbers of forecast days
				int input_f_days = Integer.parseInt( sharedPreferences.getString("f_days",""));
				// Clamping starts from the request, applies the arpege limit of 4, then the free
				// limit of 2. Example: 6 becomes 4 for paid and 2 for free.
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

				f_days.setValue( Integer.toString(output_f_days));
				f_days.setTitle( getString(2131099919)+ sharedPreferences.getString("f_days", "8"));
			}
			else if( source_value.equals("Great_Circle")){

				// The ad area is shown only for the "Great_Circle" source. Every other source
				// hides it.
				findViewById(R.id.LinearLayoutAdView).setVisibility(View.VISIBLE);
				request_method.setTitle(getString(2131099941) + sharedPreferences.getString("request_method", getString(2131099832)));
				
				great_circle_email.setTitle(getString(2131099921) + sharedPreferences.getString("great_circle_email", ""));
				// The title never shows the stored password, only a fixed mask.
				great_circle_password.setTitle(getString(2131099922) + ".....");
				
				PreferenceCategory category_to_add = (PreferenceCategory) findPreference("first_category");
				category_to_add.addPreference(request_method);
				category_to_add.addPreference(great_circle_email);
				category_to_add.addPreference(great_circle_password);
				category_to_add.addPreference(great_circle_validity);
				category_to_add.addPreference(model);
				category_to_add.addPreference(f_days);
				category_to_add.addPreference(time_interval);
				
				request_method.setValue( getString(2131099832));
				request_method.setTitle(getString(2131099941) + sharedPreferences.getString("request_method", ""));

				model.setEntries(getResources().getStringArray(2131165190));
				model.setEntryValues(getResources().getStringArray(2131165191));
				// The Great Circle model list replaces the previous source's entries. gfspara_0_5
				// is selected so the stored model belongs to the new list.
				model.setValue("gfspara_0_5");

				if( sharedPreferences.getString("model", "gfspara_0_5").toLowerCase().contains("gfs")){
					model.setValue("gfspara_0_5");
					model.setTitle( getString(2131099932) +"gfspara_0_5");

				}

				// Check numbers of forecast days
				int input_f_days = Integer.parseInt(sharedPreferences.getString("f_days", ""));

				// The per-model limits come from the account file saved on external storage.
				// step_to is treated as hours of forecast and step_dt as hours between steps.
				String value = Environment.getExternalStorageDirectory() + "/jalvono/greatcircle/gc_user_account.xml";

				int max_step_to = 0; 
				try {
					// On a parse or read failure the error is logged to both logcat and log4j, and
					// the requested value stands in for the limit.
					max_step_to = GreatCircle_Verify_User_Account.getmodelStep( value, sharedPreferences.getString("model",""), "step_to");
				} catch (NumberFormatException e) {
					String mainMessage = "SetSettingsActivity";
					android.util.Log.e(mainMessage, "NumberFormatException: " + e.getMessage(), e);
					log.error("SetSettingsActivity onSharedPreferenceChanged NumberFormatException: " + e.getMessage());
					max_step_to = input_f_days;
				} catch (IOException e) {
					String mainMessage = "SetSettingsActivity";
					android.util.Log.e(mainMessage, "IOException: " + e.getMessage(), e);
					log.error("SetSettingsActivity onSharedPreferenceChanged IOException: " + e.getMessage());
					max_step_to = input_f_days;
				}

				int output_f_days = 0;

				// step_to is divided by 24 to turn hours into whole days, then the requested days
				// are capped by it and kept at least 1. Example: step_to 180 gives 7, so a request
				// of 10 becomes 7 and a request of 0 becomes 1.
				output_f_days = Math.max(1, Math.min(input_f_days, max_step_to / 24));

				f_days.setValue(Integer.toString(output_f_days));
				f_days.setTitle(getString(2131099919) + sharedPreferences.getString("f_days", "8"));

				// time_interval must hold an integer string, because the empty default would not
				// parse.
				int input_timeinterval  = Integer.parseInt(sharedPreferences.getString("time_interval", ""));

				String value_dt = Environment.getExternalStorageDirectory() + "/jalvono/greatcircle/gc_user_account.xml";

				int max_dt = 0;

				try {
					max_dt = GreatCircle_Verify_User_Account.getmodelStep( value_dt, sharedPreferences.getString("model",""), "step_dt");
				} catch (NumberFormatException e) {
					String mainMessage = "SetSettingsActivity";
					android.util.Log.e(mainMessage, "NumberFormatException: " + e.getMessage(), e);
					log.error("SetSettingsActivity onSharedPreferenceChanged NumberFormatException: " + e.getMessage());
					max_dt = input_timeinterval;
				} catch (IOException e) {
					String mainMessage = "SetSettingsActivity";
					android.util.Log.e(mainMessage, "IOException: " + e.getMessage(), e);
					log.error("SetSettingsActivity onSharedPreferenceChanged IOException: " + e.getMessage());
					max_dt = input_timeinterval;
				}

				int output_time_interval = 0;
				// The interval is raised to at least the account's step_dt and then capped at 12
				// hours. The cap wins if step_dt exceeds 12. Example: requested 1 with step_dt 3
				// gives 3. Requested 24 with step_dt 6 gives 12.
				output_time_interval = Math.min(12, Math.max(input_timeinterval, max_dt)); 
				time_interval.setValue(Integer.toString(output_time_interval));

				PreferenceCategory category_to_remove_gribfile_url = (PreferenceCategory) findPreference("first_category");
				ListPreference pref_to_remove_gribfile_url = (ListPreference) findPreference("gribfile_url");
				if (pref_to_remove_gribfile_url != null)
					category_to_remove_gribfile_url.removePreference(pref_to_remove_gribfile_url);

				PreferenceCategory category_to_remove_resolution = (PreferenceCategory) findPreference("first_category");
				ListPreference pref_to_remove_resolution = (ListPreference) findPreference("resolution");
				if (pref_to_remove_resolution != null)
					category_to_remove_resolution.removePreference(pref_to_remove_resolution);

				CheckBoxPreference gc_hgt500 = (CheckBoxPreference) findPreference("hgt500");
				if (gc_hgt500 != null)
					category_to_remove_resolution.removePreference(gc_hgt500);
				// hgt500 is unchecked as well as hidden, so a hidden parameter is not left
				// selected.
				hgt500.setChecked( false);

				// moving forecasts
				CheckBoxPreference pref_to_remove_moving_forecasts = (CheckBoxPreference) getPreferenceScreen().findPreference("moving_forecasts");
				if (pref_to_remove_moving_forecasts != null)
					category_to_remove_resolution.removePreference(pref_to_remove_moving_forecasts);

				// The parameter set is chosen from the stored model. "ofs" and any myocean model
				// show only current, and ww3_glo or ww3_eu show only wave.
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
				CheckBoxPreference pref_to_remove_subscription = (CheckBoxPreference) getPreferenceScreen().findPreference("subscription");
				if (pref_to_remove_subscription != null)
					category_to_remove_subscription.removePreference(pref_to_remove_subscription);	

				// addEqualSignToRequest (SAILDOCS)
				PreferenceCategory category_to_remove_addEqualSignToRequest = (PreferenceCategory) findPreference("second_category");
				CheckBoxPreference pref_to_remove_addEqualSignToRequest = (CheckBoxPreference) getPreferenceScreen().findPreference("isAddEqualSignToRequest");
				if (pref_to_remove_addEqualSignToRequest != null)
					category_to_remove_addEqualSignToRequest.removePreference(pref_to_remove_addEqualSignToRequest);

				// With both an email and a password stored, the account is refreshed and its file
				// re-downloaded. Otherwise the login screen is opened. The constructed object is
				// not kept; only its construction is used here.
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

					// context must be set before any source change to "Great_Circle" reaches this
					// point.
					final Intent intent = new Intent(context, GreatCircle_LoginActivity.class);
					startActivity(intent);
				}
			}
			// saildocs' subscription (free or paid version)
			else if( source_value.equals("SailDocs") ){
				// hide ad view
				findViewById(R.id.LinearLayoutAdView).setVisibility(View.GONE);

				// model, f_days and time_interval are restored because the catch-all branch may
				// have removed them.
				PreferenceCategory category_to_restore_model = (PreferenceCategory) findPreference("first_category");
				category_to_restore_model.addPreference(model);
				category_to_restore_model.addPreference(f_days);
				category_to_restore_model.addPreference(time_interval);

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

				// This source always uses the request method string resource set here.
				request_method.setValue( getString(2131099834));
				request_method.setTitle(getString(2131099941) + sharedPreferences.getString("request_method", "Email"));

				model.setEntries(getResources().getStringArray(2131165196));
				model.setEntryValues(getResources().getStringArray(2131165197));

				// force value to GFS.
				model.setValue("GFS");
				PreferenceCategory category_to_add_resolution = (PreferenceCategory) findPreference("first_category");
				category_to_add_resolution.addPreference(gribResolution);
				
				PreferenceCategory category_to_add_params = (PreferenceCategory) findPreference("first_category");
				category_to_add_params.addPreference(wind);
				category_to_add_params.addPreference(pressure);
				category_to_add_params.addPreference(precipitation);
				category_to_add_params.addPreference(cloudCover);
				category_to_add_params.addPreference(airTemperature);
				category_to_add_params.addPreference(wave);
				category_to_add_params.addPreference(cape);
				category_to_add_params.addPreference(hgt500);
				category_to_add_params.addPreference(current);
				
				PreferenceCategory category_to_add_moving_forecasts = (PreferenceCategory) findPreference("first_category");
				category_to_add_moving_forecasts.addPreference(movingForecasts);

				PreferenceCategory category_to_add_subscription = (PreferenceCategory) findPreference("second_category");
				category_to_add_subscription.addPreference(subscription);

				// addEqualSignToRequest (SAILDOCS)
				PreferenceCategory category_to_add_addEqualSignToRequest = (PreferenceCategory) findPreference("second_category");
				category_to_add_addEqualSignToRequest.addPreference(addEqualSignToRequest);
			}
			else if( !source_value.equals("Other") && !source_value.equals("Autres") && !source_value.equals("andere")
					&& !source_value.equals("otro") && !source_value.equals("Open_Skiron") && !source_value.equals("Open_WRF")){
				if (source_value.equals("GMN"))
					refreshModelPreferences();
			}
			// Other sources: only the grib region is kept
			else{
				// The request method is set before its preference is removed, so the stored value
				// matches this source.
				request_method.setValue( getString(2131099832));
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

				// The region list is loaded before the Open_Skiron/Open_WRF check. For other
				// catch-all sources it is loaded again from the string arrays before being shown.
				gribfile_url.setEntries(2131165194);
				gribfile_url.setEntryValues(2131165195);

				if( !source_value.equals("Open_Skiron") && !source_value.equals("Open_WRF")){
					PreferenceCategory category_to_add_gribfile_url = (PreferenceCategory) findPreference("first_category");
					category_to_add_gribfile_url.addPreference(gribfile_url);

					gribfile_url.setEntries(getResources().getStringArray(2131165194));
					gribfile_url.setEntryValues(getResources().getStringArray(2131165195));

					// When the stored region is not in the list, the first entry value becomes the
					// selection and the summary.
					if (gribfile_url.getEntry() == null){
						gribfile_url.setValue(getResources().getStringArray(2131165195)[0]);
						String value = sharedPreferences.getString("gribfile_url", getString(2131099833));
						gribfile_url.setTitle( getString(2131099925) + value);
						gribfile_url.setSummary( getResources().getStringArray(2131165195)[0]);
					}else{
						String value = sharedPreferences.getString("gribfile_url", getString(2131099833));
						gribfile_url.setTitle( getString(2131099925) + gribfile_url.getEntry());
						gribfile_url.setSummary( getResources().getStringArray(2131165195)[gribfile_url.findIndexOfValue(value)]);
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

			// For Iridium the summary shows the region's coordinates. The index of the stored name
			// is looked up in the coordinates file of the current model.
			if( source_value.equals("JalvoNo_for_Iridium")){

				model_value = sharedPreferences.getString("model", "gfs_050");
				String value = sharedPreferences.getString("gribfile_url", getString(2131099833));
				CharSequence[] entries_value = {"One", "Two", "Three"};

				if( model_value.equalsIgnoreCase("arpege_europe")){
					entries_value = RegionsFilesListDownload.readRegionfileCoordinates("arpege_europe_regions.txt");
				}else if( model_value.equalsIgnoreCase("arpege_monde")){
					entries_value = RegionsFilesListDownload.readRegionfileCoordinates("arpege_monde_regions.txt");
				}

				gribfile_url.setTitle( getString(2131099925) + gribfile_url.getEntry());
				gribfile_url.setSummary( entries_value[gribfile_url.findIndexOfValue(value)]);
			}
			else{
				String value = sharedPreferences.getString("gribfile_url", getString(2131099833));
				gribfile_url.setTitle( getString(2131099925) + gribfile_url.getEntry());
				// For other sources the summary shows a string resource prefix followed by the
				// stored region value.
				gribfile_url.setSummary( getString(2131099880)+ value);
			}
		}


		// Display request_method configuration detail
		String request_method_value = sharedPreferences.getString("request_method", "");

		if( key.equals("request_method")){		

			request_method.setTitle(getString(2131099941) + request_method_value);

			request_method.setTitle(getString(2131099941) + sharedPreferences.getString("request_method", ""));

			// Any request method other than this string resource shows both relay checkboxes. Each
			// relay's email field is shown only if that relay is checked.
			if (!request_method_value.equals(getString(2131099835))){

				PreferenceCategory category_to_add_request = (PreferenceCategory) findPreference("third_category");
				category_to_add_request.addPreference(xgate);
				category_to_add_request.addPreference(axcessPoint);

				has_xgate = sharedPreferences.getBoolean("xgate", false);

				if (has_xgate)
					((PreferenceCategory) findPreference("third_category")).addPreference(xgate_email_address);

				has_axcess = sharedPreferences.getBoolean("axcess_point", false);

				if (has_axcess)
					((PreferenceCategory)findPreference("third_category")).addPreference(axcess_point_email_address);
			}else{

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
		if( key.equals("great_circle_email")){
			
			great_circle_email.setTitle(getString(2131099921)+ sharedPreferences.getString("great_circle_email", ""));
			// Changing the email marks the subscription as unknown with "-1" until the account is
			// checked again.
			great_circle_validity.setText("-1");
			
			boolean is_gc_email_valid = false;
			is_gc_email_valid = isValidEmail(great_circle_email_value);
			
			if( is_gc_email_valid){
				// After a valid email, the stored password is cleared and the title shows a
				// placeholder string. The password must be entered again before the account is
				// checked.
				great_circle_password.setText("");
				great_circle_password.setTitle(getString(2131099922)+getString(2131099801));
			}else{

				// An invalid email raises a toast only when something was typed. An empty email
				// passes silently.
				if( great_circle_email_value.length() > 0 )
					Toast.makeText(this, getString(2131099802), Toast.LENGTH_SHORT).show();
			}
		}
		
		great_circle_password_value = sharedPreferences.getString("great_circle_password", "");
		if( key.equals("great_circle_password")){
			// A password equal to the placeholder string is not sent. Any other value triggers an
			// account check with the stored email.
			if( ! great_circle_password_value.equals(getString(2131099801))){

				great_circle_password.setTitle(getString(2131099922)+ "-----");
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
		String great_circle_subscription_value = sharedPreferences.getString("great_circle_subscription", "");

		// An empty validity is read as "no subscription" rather than reaching parseLong.
		if( great_circle_validity_value.length() == 0)
			great_circle_validity_value = "-1";

		// great_circle_validity must hold a whole number or be empty, because parseLong runs on
		// every call whatever key changed. An empty value was mapped to "-1" just above.
		long subscription_value = Long.parseLong( great_circle_validity_value);
		// The validity is read as seconds since the epoch and compared with the current time in
		// seconds. Example: a validity 86400 seconds ahead gives diff_subscription 86400, so the
		// expiry date is shown. A past validity other than -1 matches neither branch and leaves
		// the title and summary as they were.
		long diff_subscription = subscription_value - (System.currentTimeMillis() / 1000L);

		// no valid subscription
		if( subscription_value == -1 ){	
			great_circle_validity.setTitle(getString(2131099803));
			great_circle_validity.setSummary("");

		}else if( diff_subscription > 0 ){

			SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy");
			great_circle_validity.setTitle( getString(2131099923)+ great_circle_subscription_value);
			// SimpleDateFormat takes milliseconds, so the stored seconds are multiplied by 1000
			// before formatting.
			great_circle_validity.setSummary(getString(2131099879)+ formatter.format(subscription_value*1000L));
		}

		// Refresh grib settings if model value was modified.
		model_value = sharedPreferences.getString("model", "");
		if( key.equals("model") && source_value.equals("JalvoNo")){

			model.setTitle( getString(2131099932) +model_value);

			// GFS models are matched by substring, so gfs_025, gfs_050 and gfs_100 all take this
			// branch. Resolution defaults to 0.5 and is overridden to 0.25 for gfs_025 and 1.0 for
			// gfs_100.
			if( model_value.toLowerCase().contains("gfs")){

				gribResolution.setValue( Double.toString( 0.5 ));
				if( model_value.toLowerCase().equals("gfs_025"))
					gribResolution.setValue( Double.toString( 0.25 ));
				else if( model_value.toLowerCase().equals("gfs_100"))
					gribResolution.setValue( Double.toString( 1.0 ));

				time_interval.setValue(Integer.toString( 3));

				// Default forecast length: 2 days for the free version, 8 for the paid one.
				if( freepaid == 0)
					f_days.setValue(Integer.toString( 2));
				else
					f_days.setValue(Integer.toString( 8));

				f_days.setTitle( getString(2131099919)+ sharedPreferences.getString("f_days", "8"));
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
				// MyOcean resolution and interval per model: ibi 0.028° and 1 h, global 0.083° and
				// 24 h, med 0.063° and 24 h, baltic 0.020° and 1 h, global_met 0.25° and 24 h,
				// enws 0.083° and 1 h.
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

				// Every MyOcean model starts at 2 forecast days. The per-model upper limits are
				// applied only when f_days itself changes.
				f_days.setValue(Integer.toString( 2));
				f_days.setTitle( getString(2131099919)+ sharedPreferences.getString("f_days", "8"));
				pressure.setChecked( false );
				precipitation.setChecked( false );
				cloudCover.setChecked( false );
				airTemperature.setChecked( false );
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
				
				gribResolution.setValue( Double.toString( 0.025 ));
				time_interval.setValue(Integer.toString( 1 )); // 1 hour
				f_days.setValue(Integer.toString( 2));
				f_days.setTitle( getString(2131099919)+ sharedPreferences.getString("f_days", "8"));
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

				gribResolution.setValue( Double.toString( 0.1 ));
				time_interval.setValue(Integer.toString( 1 )); // 1 hours
				f_days.setValue(Integer.toString( 4));
				f_days.setTitle( getString(2131099919)+ sharedPreferences.getString("f_days", "8"));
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
				
				gribResolution.setValue( Double.toString( 0.5 ));
				time_interval.setValue(Integer.toString( 3 ));   // 3 hours
				f_days.setValue(Integer.toString( 4 ));    // 4 days
				f_days.setTitle( getString(2131099919)+ sharedPreferences.getString("f_days", "8"));
				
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

				time_interval.setValue(Integer.toString( 1 )); // 1 hours
				f_days.setValue(Integer.toString( 3));
				// The "3" default only affects the title if f_days was never stored.
				f_days.setTitle( getString(2131099919)+ sharedPreferences.getString("f_days", "3"));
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

			model_value = sharedPreferences.getString("model", "gfs_050");
			model.setTitle( getString(2131099932) +model_value);

			// Placeholder arrays are used only if the stored model is neither arpege model.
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
				String value = sharedPreferences.getString("gribfile_url", getString(2131099833));
				gribfile_url.setTitle( getString(2131099925) + value);
				gribfile_url.setSummary( entries_value[gribfile_url.findIndexOfValue(value)]);

			}else {

				String value = sharedPreferences.getString("gribfile_url", getString(2131099833));

				gribfile_url.setTitle( getString(2131099925) + gribfile_url.getEntry());
				gribfile_url.setSummary( entries_value[gribfile_url.findIndexOfValue(value)]);
			}
		}
		else if( key.equals("model") && source_value.equals("SailDocs")){

			model.setTitle( getString(2131099932) +model_value);

			// SailDocs defaults per model: GFS 0.5°, 3 h, 8 days with pressure and precipitation.
			// WW3 1.0°, 3 h, 8 days with wave only. COAMPS 0.2°, 6 h, 2 days with pressure.
			if( model_value.equalsIgnoreCase("GFS")){

				// Set GFS parameters
				gribResolution.setValue( Double.toString( 0.5 ));
				time_interval.setValue(Integer.toString( 3 ));
				f_days.setValue(Integer.toString( 8 ));

				f_days.setTitle( getString(2131099919)+ sharedPreferences.getString("f_days", "8"));
				pressure.setChecked( true );
				precipitation.setChecked( true );
				cloudCover.setChecked( false );
				airTemperature.setChecked( false );
				wave.setChecked( false );
				cape.setChecked( false );
				hgt500.setChecked( false );
				wave.setSummary( getString(2131099904) );

			}else if( model_value.equals("WW3")){

				Toast.makeText(this, getString(2131099861), Toast.LENGTH_LONG).show();

				// Set WW3 parameters
				gribResolution.setValue( Double.toString( 1.0 ));
				time_interval.setValue(Integer.toString( 3 ));
				f_days.setValue(Integer.toString( 8 ));
				f_days.setTitle( getString(2131099919)+ sharedPreferences.getString("f_days", "8"));
				pressure.setChecked( false );
				precipitation.setChecked( false );
				cloudCover.setChecked( false );
				airTemperature.setChecked( false );
				wave.setChecked( true );
				cape.setChecked( false );
				hgt500.setChecked( false );
				wave.setSummary( getString(2131099905) );
			}
			else if( model_value.equals("COAMPS")){

				Toast.makeText(this, getString(2131099859), Toast.LENGTH_LONG).show();

				// Set COAMPS parameters
				gribResolution.setValue( Double.toString( 0.2 ));
				time_interval.setValue(Integer.toString( 6 ));
				f_days.setValue(Integer.toString( 2 ));
				f_days.setTitle( getString(2131099919)+ sharedPreferences.getString("f_days", "8"));
				pressure.setChecked( true );
				precipitation.setChecked( false );
				cloudCover.setChecked( false );
				airTemperature.setChecked( false );
				cape.setChecked( false );
				wave.setChecked( false );
				hgt500.setChecked( false );
				wave.setSummary( getString(2131099904) );
				
			}

		}else if( key.equals("model") && source_value.equals("Great_Circle")){
			model.setTitle( getString(2131099932) +model_value);

			// The model is checked against the account before any limits are applied. The warning
			// toast is shown only once an email has been entered.
			boolean is_valid = isModelAllowed( sharedPreferences.getString("model", ""));


			if( ! is_valid && great_circle_email_value.length() > 0)
				Toast.makeText(this, getString(2131099788), Toast.LENGTH_SHORT).show();

			int input_time_interval = 0;
			input_time_interval = Integer.parseInt(sharedPreferences.getString("time_interval", ""));

			List<String> GreatCircle6HModelList = new ArrayList<String>();
			GreatCircle6HModelList.add("gfspara_0_25");
			GreatCircle6HModelList.add("gfspara_0_5");
			GreatCircle6HModelList.add("gfspara_1_0");
			GreatCircle6HModelList.add("gem");
			GreatCircle6HModelList.add("nam");
			GreatCircle6HModelList.add("ww3_glo");
			GreatCircle6HModelList.add("ww3_eu");

			// For the listed models an interval below 3 hours is raised to 3. Example: 1 becomes
			// 3, while 6 stays.
			if( GreatCircle6HModelList.contains(model_value)){
				// Set Great Circle parameters
				if( input_time_interval < 3)
					time_interval.setValue(Integer.toString( 3 ));
			}

			// "ofs" and myocean models show only current, WW3 models only wave, and every other
			// model shows the atmospheric set without wave and current.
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
			input_f_days = Integer.parseInt(sharedPreferences.getString("f_days", ""));

			String value = Environment.getExternalStorageDirectory() + "/jalvono/greatcircle/gc_user_account.xml";

			int max_input_f_days = 0; 
			try {
				// On a parse or read failure the error is logged and the requested days stand in
				// for the limit.
				max_input_f_days = GreatCircle_Verify_User_Account.getmodelStep( value, sharedPreferences.getString("model",""), "step_to");
			} catch (NumberFormatException e) {
				String mainMessage = "SetSettingsActivity";
				android.util.Log.e(mainMessage, "NumberFormatException: " + e.getMessage(), e);
				log.error("SetSettingsActivity onSharedPreferenceChanged NumberFormatException: " + e.getMessage());
				max_input_f_days = input_f_days;
			} catch (IOException e) {
				String mainMessage = "SetSettingsActivity";
				android.util.Log.e(mainMessage, "IOException: " + e.getMessage(), e);
				log.error("SetSettingsActivity onSharedPreferenceChanged IOException: " + e.getMessage());
				max_input_f_days = input_f_days;
			}

			int output_f_days = 0;
			// The same hours-to-days clamp as when switching to this source: step_to 120 caps a
			// request of 8 at 5.
			output_f_days = Math.max(1, Math.min(input_f_days, max_input_f_days / 24));

			f_days.setValue(Integer.toString(output_f_days));
			f_days.setTitle(getString(2131099919) + sharedPreferences.getString("f_days", "8"));

			String value_dt = Environment.getExternalStorageDirectory() + "/jalvono/greatcircle/gc_user_account.xml";

			int max_dt = 0;
			try {
				max_dt = GreatCircle_Verify_User_Account.getmodelStep( value_dt, sharedPreferences.getString("model",""), "step_dt");
			} catch (NumberFormatException e) {
				String mainMessage = "SetSettingsActivity";
				android.util.Log.e(mainMessage, "NumberFormatException: " + e.getMessage(), e);
				log.error("SetSettingsActivity onSharedPreferenceChanged NumberFormatException: " + e.getMessage());
				max_dt = input_time_interval;
			} catch (IOException e) {
				String mainMessage = "SetSettingsActivity";
				android.util.Log.e(mainMessage, "IOException: " + e.getMessage(), e);
				log.error("SetSettingsActivity onSharedPreferenceChanged IOException: " + e.getMessage());
				max_dt = input_time_interval;
			}

			int output_time_interval = 0;
			// At least the account's step_dt, at most 12 hours.
			output_time_interval = Math.min(12, Math.max(input_time_interval, max_dt)); 
			time_interval.setValue(Integer.toString(output_time_interval));

		}
		else if( key.equals("model") && source_value.equals("GMN")){
			// refresh GMN model and model preferences
			refreshModelPreferences();
		}

		// Refresh resolution: warn below 0.2° for GFS and below 1.0° for WW3, and keep at least 0.25° for GFS and 1.0° for WW3
		if( key.equals("resolution")){
			// The title is set from the typed value before any clamp. A clamped value comes back
			// through the listener under "resolution" and refreshes the title again.
			gribResolution.setTitle( getString(2131099942)+ sharedPreferences.getString("resolution", "")+ "°");

			if( model_value.equalsIgnoreCase("GFS")){

				// For GFS a value below 0.2° only warns, and the clamp lifts anything below 0.25
				// to 0.25. Example: 0.1 warns and becomes 0.25, while 0.3 is kept.
				if( Double.parseDouble(sharedPreferences.getString("resolution", "")) < 0.2)
					Toast.makeText(this, getString(2131099862), Toast.LENGTH_SHORT).show();

				if( sdk_version > 8)
					gribResolution.setValue( Double.toString( Math.max(0.25, Double.parseDouble(sharedPreferences.getString("resolution", "")) )));	
			}
			else if( model_value.equals("WW3"))
			{

				// For WW3 a value below 1.0° warns and is lifted to 1.0. Example: 0.5 becomes 1.0.
				if( Double.parseDouble(sharedPreferences.getString("resolution", "")) < 1.0)
					Toast.makeText(this, getString(2131099863), Toast.LENGTH_SHORT).show();

				if( sdk_version > 8)
					gribResolution.setValue( Double.toString( Math.max(1.0, Double.parseDouble(sharedPreferences.getString("resolution", "")) )));	
			}
		}

		// Refresh time interval: at least 6 hours for WW3 and COAMPS, at least 3 hours for GFS, GEM and NAM

		int input_time_interval  = Integer.parseInt(sharedPreferences.getString("time_interval", ""));
		if( key.equals("time_interval")){
			time_interval.setTitle( getString(2131099951)+ sharedPreferences.getString("time_interval", "")+getString(2131099853));

			if( model_value.equalsIgnoreCase("WW3") || model_value.equals("COAMPS"))
			{
				// The toast text depends on the model. The clamp below lifts any interval under 6
				// hours to 6 for both WW3 and COAMPS.
				if( input_time_interval < 6 ){

					String msg = getString(2131099865);

					Toast.makeText(this,  model_value.equals("COAMPS") ? getString(2131099864) : msg, Toast.LENGTH_SHORT).show();

				}

				// Later setValue calls in this block override earlier ones. For a "Great_Circle",
				// "JalvoNo" or "GMN" source, the source-specific rules below decide the final
				// interval, not the WW3/GFS minimums set here.
				time_interval.setValue(Integer.toString( Math.max(6, Integer.parseInt( sharedPreferences.getString("time_interval", "")))));			
			}
			// GFS, gfs1deg, gem and nam need at least 3 hours. Example: 1 becomes 3.
			if( model_value.equalsIgnoreCase("GFS") || model_value.equals("gfs1deg") ||  model_value.equalsIgnoreCase("gem") ||  model_value.equalsIgnoreCase("nam")){
				if( input_time_interval < 3)
					time_interval.setValue(Integer.toString( Math.max(3, Integer.parseInt( sharedPreferences.getString("time_interval", "")))));						
			}

			// For "Great_Circle" the interval is clamped between the account's step_dt and 12
			// hours. This overrides the minimums above.
			if( source_value.equals("Great_Circle")){

				String value_dt = Environment.getExternalStorageDirectory() + "/jalvono/greatcircle/gc_user_account.xml";

				int max_dt = 0;
				try {
					max_dt = GreatCircle_Verify_User_Account.getmodelStep( value_dt, sharedPreferences.getString("model",""), "step_dt");
				} catch (NumberFormatException e) {
					String mainMessage = "SetSettingsActivity";
					android.util.Log.e(mainMessage, "NumberFormatException: " + e.getMessage(), e);
					log.error("SetSettingsActivity onSharedPreferenceChanged NumberFormatException: " + e.getMessage());
					max_dt = input_time_interval;
				} catch (IOException e) {
					String mainMessage = "SetSettingsActivity";
					android.util.Log.e(mainMessage, "IOException: " + e.getMessage(), e);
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

					int output_time_interval_jalvono = 1;
					time_interval.setValue(Integer.toString( output_time_interval_jalvono));
				}
				else if( model_value.equals("myocean_global")){
					int output_time_interval_jalvono = 24;
					time_interval.setValue(Integer.toString(output_time_interval_jalvono));
				}
				else if( model_value.equals("myocean_med")){
					int output_time_interval_jalvono = 24;
					time_interval.setValue(Integer.toString(output_time_interval_jalvono));
				}
				else if( model_value.equals("myocean_baltic")){
					int output_time_interval_jalvono = 1;
					time_interval.setValue(Integer.toString(output_time_interval_jalvono));
				}
				else if( model_value.equals("myocean_global_met")){
					int output_time_interval_jalvono = 24;
					time_interval.setValue(Integer.toString(output_time_interval_jalvono));
				}
				else if( model_value.equals("myocean_enws")){
					int output_time_interval_jalvono = 1;
					time_interval.setValue(Integer.toString(output_time_interval_jalvono));
				}
				else if( model_value.equals("arome")){
					int output_time_interval_jalvono = 1;
					time_interval.setValue(Integer.toString(output_time_interval_jalvono));
				}
				else if( model_value.equals("arpege_europe")){
					int output_time_interval_jalvono = 1;
					time_interval.setValue(Integer.toString(output_time_interval_jalvono));
				}
				else if( model_value.equals("arpege_monde")){
					int output_time_interval_jalvono = 3;
					time_interval.setValue(Integer.toString(output_time_interval_jalvono));
				}
				else if( model_value.equals("nam_conus")){
					int output_time_interval_jalvono = 1;
					time_interval.setValue(Integer.toString(output_time_interval_jalvono));
				}
				else if( model_value.equals("nam_conus_nest")){
					int output_time_interval_jalvono = 1;
					time_interval.setValue(Integer.toString(output_time_interval_jalvono));
				}

			}


			// "GMN" always uses a 3 hour interval.
			if( source_value.equals("GMN")){

				int output_time_interval_gmn = 3;
				time_interval.setValue(Integer.toString(output_time_interval_gmn));
			}

			String title_time_interval = getString(2131099951)+ sharedPreferences.getString("time_interval", "");

			// The suffix string resource differs between an interval of 1 and any other interval.
			if( Integer.parseInt(sharedPreferences.getString("time_interval", "")) == 1)
				title_time_interval += getString(2131099852);
			else
				title_time_interval += getString(2131099853);

			time_interval.setTitle(title_time_interval);
		}

		// Refresh forecast days: free version restriction and model limits
		int input_f_days=8;
		// The value read here replaces the initial 8. The "2" default applies only when f_days was
		// never stored.
		input_f_days = Integer.parseInt(sharedPreferences.getString("f_days","2"));
		if( key.equals("f_days")){
			f_days.setTitle( getString(2131099919)+ sharedPreferences.getString("f_days", ""));

			if( freepaid == 0){

				// The free version is limited to 2 days. A larger request raises a toast and is
				// pushed back to 2, and none of the model limits below are applied.
				if( input_f_days > 2 ){
					Toast.makeText(this,  getString(2131099866), Toast.LENGTH_LONG).show();
					f_days.setValue(Integer.toString( 2 ));
					f_days.setTitle( getString(2131099919)+ sharedPreferences.getString("f_days", "8"));

				}
			}else{
				
				// Paid limits for the SailDocs models: WW3 at most 8 days, COAMPS at most 3.
				if( model_value.equals("WW3")){
					if( input_f_days > 8)
						f_days.setValue(Integer.toString( 8));

				}else if( model_value.equals("COAMPS")){
					if( input_f_days > 3 )
						f_days.setValue(Integer.toString( 3));
				}

				f_days.setTitle( getString(2131099919)+sharedPreferences.getString("f_days", "8"));

				if( source_value.equals("Great_Circle")){

					// Check numbers of forecast days
					int input_f_days_gcc = Integer.parseInt(sharedPreferences.getString("f_days", ""));

					String value = Environment.getExternalStorageDirectory() + "/jalvono/greatcircle/gc_user_account.xml";

					int max_step_to = 0; 
					try {
						max_step_to = GreatCircle_Verify_User_Account.getmodelStep( value, sharedPreferences.getString("model",""), "step_to");
					} catch (NumberFormatException e) {
						String mainMessage = "SetSettingsActivity";
						android.util.Log.e(mainMessage, "NumberFormatException: " + e.getMessage(), e);
						log.error("SetSettingsActivity onSharedPreferenceChanged NumberFormatException: " + e.getMessage());
						max_step_to = input_f_days_gcc;
					} catch (IOException e) {
						String mainMessage = "SetSettingsActivity";
						android.util.Log.e(mainMessage, "IOException: " + e.getMessage(), e);
						log.error("SetSettingsActivity onSharedPreferenceChanged IOException: " + e.getMessage());
						max_step_to = input_f_days_gcc;
					}

					int output_f_days_gcc = 0;
					// The request is clamped to 1..step_to/24 days for "Great_Circle". Example:
					// step_to 72 caps a request of 5 at 3.
					output_f_days_gcc = Math.max(1, Math.min(input_f_days_gcc, max_step_to / 24));

					f_days.setValue(Integer.toString(output_f_days_gcc));
					f_days.setTitle(getString(2131099919) + sharedPreferences.getString("f_days", "8"));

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

				if( source_value.equals("JalvoNo_for_Iridium")){

					if( model_value.equals("arpege_europe")){					
						// input_f_days is overwritten with the capped value, so the free cap below
						// starts from it.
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

					// GMN models are matched by substring, covering gfs, ww3, hycom and fnomc
					// variants. The upper limit is 7 days.
					if( model_value.toLowerCase().contains("gfs") ||
							model_value.toLowerCase().contains("ww3") ||
							model_value.toLowerCase().contains("hycom") ||
							model_value.toLowerCase().contains("fnomc")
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
			// These parameters are not offered for WW3 or COAMPS. The checkbox is reverted and the
			// toast names the model.
			precipitation.setChecked( false );
			Toast.makeText(this, getString(2131099937)+getString(2131099856)+model_value+ getString(2131099854), Toast.LENGTH_SHORT).show();

		}

		//  If cloud cover selected for WW3 or COAMPS model, uncheck cloud cover,  toast a message.
		if( key.equals("cloud_cover") && (model_value.equals("WW3") || model_value.equals("COAMPS"))){
			cloudCover.setChecked( false );
			Toast.makeText(this, getString(2131099916)+getString(2131099856)+model_value+ getString(2131099854), Toast.LENGTH_SHORT).show();

		}

		//  If Air Temperature selected for WW3 or COAMPS model, uncheck airTemperature,  toast a message.
		if( key.equals("air_temperature") && (model_value.equals("WW3") || model_value.equals("COAMPS"))){
			airTemperature.setChecked( false );
			Toast.makeText(this, getString(2131099911)+getString(2131099856)+model_value+ getString(2131099854), Toast.LENGTH_SHORT).show();

		}

		//  If Wave selected for COAMPS model, uncheck wave,  toast a message.
		if( key.equals("wave") && model_value.equals("COAMPS")){
			// Wave is not offered for COAMPS.
			wave.setChecked( false );
			Toast.makeText(this, getString(2131099953)+getString(2131099855)+model_value+ getString(2131099854), Toast.LENGTH_SHORT).show();

		}

		// Cape
		//  If Cape selected for WW3 or COAMPS model, uncheck cape,  toast a message.
		if( key.equals("cape") && (model_value.equals("WW3") || model_value.equals("COAMPS"))){
			cape.setChecked( false );
			Toast.makeText(this, getString(2131099915)+getString(2131099856)+model_value+ getString(2131099854), Toast.LENGTH_SHORT).show();

		}

		// HGT 500
		//  If hgt500 selected for WW3 or COAMPS model, uncheck hgt500,  toast a message.
		if( key.equals("hgt500") && (model_value.equals("WW3") || model_value.equals("COAMPS"))){
			hgt500.setChecked( false );
			Toast.makeText(this, getString(2131099926)+getString(2131099856)+model_value+ getString(2131099854), Toast.LENGTH_SHORT).show();

		}

		// Current
		if( key.equals("current") && source_value.equals("JalvoNo") && model_value.toLowerCase().contains("myocean".toLowerCase())){
			// With a MyOcean model under "JalvoNo", current is the only parameter offered, so
			// unchecking it is reverted.
			current.setChecked( true );
		}

		// Moving forecasts speed and Moving forecasts course
		movingForecastsSpeed.setTitle( getString(2131099935)+ sharedPreferences.getString("moving_forecasts_speed", "6")+" "+getString(2131099700));
		movingForecastsCourse.setTitle( getString(2131099934)+ sharedPreferences.getString("moving_forecasts_course", "270")+"°");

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

			// An empty speed is restored to the default "6".
			if(sharedPreferences.getString("moving_forecasts_speed", "").length() == 0)
				movingForecastsSpeed.setText("6");
		}
		if( key.equals("moving_forecasts_course")){

			// An empty course is restored to "270" before it is parsed, so parseInt reads the
			// restored value.
			if(sharedPreferences.getString("moving_forecasts_course", "").length() == 0)
				movingForecastsCourse.setText("270");

			int dtcourse = Integer.parseInt(sharedPreferences.getString("moving_forecasts_course", ""));
			// Courses of 360 and above wrap to "0", not to the remainder. Example: 365 becomes 0.
			// Negative courses are left as entered.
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

			// An empty value or zero is reset to 30 days. The parse runs only when the value is
			// not empty, because of the short-circuit ||.
			if(sharedPreferences.getString("subscription_days", "30").length() == 0 || Integer.parseInt(sharedPreferences.getString("subscription_days", "30")) == 0)
				subscription_days.setText("30");

			number_of_days = Integer.parseInt(sharedPreferences.getString("subscription_days", "30"));
			subscription_days.setTitle( getString(2131099946)+ sharedPreferences.getString("subscription_days", "30")+getString(2131099962));

			// "SailDocs" subscriptions are capped at 180 days with a toast. Other sources keep
			// longer values.
			if( number_of_days > 180 && source_value.equals("SailDocs")){
				Toast.makeText(context, 2131099959, Toast.LENGTH_SHORT).show();
				subscription_days.setText("180");
			}
		}

		if( key.equals("subscription_time"))
			subscription_time.setTitle( getString(2131099948)+ sharedPreferences.getString("subscription_time", "")+" UTC");

		if( key.equals("subscription_interval"))
			subscription_interval.setTitle( getString(2131099947) + sharedPreferences.getString("subscription_interval", "")+getString(2131099963));

		if( key.equals("max_filesize"))
			max_filesize.setTitle(getString(2131099931)+sharedPreferences.getString("max_filesize", "5000")+" kb");

		if( key.equals("days_before_deletion")){
	
			if(sharedPreferences.getString("days_before_deletion", "").length() == 0)
				days_before_deletion.setText("90");

			// An empty value was just restored to "90" and setText persists it, so the parse reads
			// the restored number. Below 5 the value is pushed back to "5" with a toast, and no
			// cleanup runs in this pass. A nested call for the new "5" passes the check and cleans
			// old files.
			int dtdays = Integer.parseInt(sharedPreferences.getString("days_before_deletion", ""));
			days_before_deletion.setTitle( getString(2131099918)+sharedPreferences.getString("days_before_deletion", "90")+getString(2131099961));

			if( dtdays < 5 ){
				Toast.makeText(context, 2131099957, Toast.LENGTH_SHORT).show();
				days_before_deletion.setText("5");
			}else{
				// Old files are cleaned only when the new retention period is 5 days or more.
				cleanOldGribFiles();
			}

		}

		if( key.equals("my_grib_directory")){
			
			// An empty directory name falls back to "download".
			if(sharedPreferences.getString("my_grib_directory", "download").length() == 0)
				my_grib_directory.setText("download");
			my_grib_directory.setTitle( getString(2131099936)+ sharedPreferences.getString("my_grib_directory", "download"));

		}



		// Refresh Preference disabling or not disabling xgate_email_address
		has_xgate = sharedPreferences.getBoolean("xgate", false);
		has_axcess = sharedPreferences.getBoolean("axcess_point", false);

		boolean is_xgate_value  = sharedPreferences.getBoolean("xgate", false);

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
				// xgate and axcess_point exclude each other. Checking one unchecks the other, and
				// when that changed value comes back through the listener its email field is
				// hidden.
				axcessPoint.setChecked( false );

				// If xgate is enabled, check the grib file size.
				String s = sharedPreferences.getString("max_filesize", "5000");
				double double_val = Double.parseDouble(s);

				// Above 45 in max_filesize, which the title shows in kb, the user is asked to
				// confirm a 45 limit. Example: the default "5000" triggers the dialog, "40" does
				// not. The stored value must parse as a number.
				if( double_val > 45.0)
					confirmDownloadSize(Integer.valueOf(45));
			}
		}

		if( key.equals("xgate_email_address"))
			xgate_email_address.setTitle(getString(2131099956) + sharedPreferences.getString("xgate_email_address", ""));

		// Refresh Preference disabling or not disabling axcess_point
		boolean is_axcess_point_value  = sharedPreferences.getBoolean("axcess_point", false);
		// Check if axcess_point is enabled.
		if( key.equals("axcess_point")){
			
			// Check if axcess_point is disabled, then remove axcess_point_email_address
			if ( ! has_axcess ){
				// The axcess_point email field is hidden while the relay is unchecked and shown
				// again when it is checked.
				PreferenceCategory category_to_remove_axcess_point = (PreferenceCategory) findPreference("third_category");
				EditTextPreference pref_to_remove_axcess_point = (EditTextPreference) findPreference("axcess_point_email_address");
				if (pref_to_remove_axcess_point != null)
					category_to_remove_axcess_point.removePreference(pref_to_remove_axcess_point);

			}

			// If axcess_point is enabled, show axcess_point_email_address and uncheck xgate
			if ( has_axcess){

				((PreferenceCategory) findPreference("third_category")).addPreference(axcess_point_email_address);
				xgate.setChecked( false );

				// If axcess_point is enabled, check the grib file size.
				String s = sharedPreferences.getString("max_filesize", "5000");
				double double_val = Double.parseDouble(s);

				if( double_val > 45.0)
					confirmDownloadSize(Integer.valueOf(45));
			}
		}
		if( key.equals("axcess_point_email_address")){
			axcess_point_email_address.setTitle(getString(2131099913) + sharedPreferences.getString("axcess_point_email_address", ""));
		}

		// The interval title is refreshed on every call, so it always shows the stored value with
		// the suffix for 1 hour or several hours.
		final String dtSummary = getString(2131099951)+ sharedPreferences.getString("time_interval", "");
		String dth;

		if( Integer.parseInt(sharedPreferences.getString("time_interval", "")) == 1)
			dth = getString(2131099852);
		else
			dth = getString(2131099853);

		if( time_interval != null)
			time_interval.setTitle(dtSummary+dth);
	}

}
