/*
 * Builds and sends a GRIB weather-file request for the area visible on the map, using the user's
 * preferences for model, variables, resolution and forecast length. submitRequest reads the map
 * corners and preferences, counts the requested variables, and then branches on the "source"
 * preference. Depending on the branch, it builds an HTTP query and starts a download object,
 * builds a text or XML command and shows an email confirmation dialog, or starts another activity.
 * Size estimators check every gridded request against the max_filesize preference, and every
 * branch that goes ahead logs to Flurry and Google Analytics. The static activity, context,
 * resources and preferences fields are set at the start of submitRequest and read by the helpers,
 * so helpers that use them work only after submitRequest has run.
 */
package com.jalvono.paid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.jalvono.util.RegionsFilesListDownload;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

import unnamed.EmailSendClickListener;
import unnamed.InfoToastClickListener;
import unnamed.NoticeToastClickListener;
import unnamed.RoboGribEmailClickListener;

/**
 * Supports the following sources :
 * - send GRIB commands
 * - send subscription
 * - GRIBs via "other methods"
 *
 * Uses Flurry Analytics to collect data
 */
public class GribRequest {
    /**
     * logTag tags android.util.Log output and logger writes through log4j, so some messages, such
     * as the GMN base64 request and the MD5 failure, go to both logs.
     */
    private final static String logTag = GribRequest.class.getSimpleName();
    private static final Logger logger = Logger.getLogger(GribRequest.class);

    /**
     * Static state shared by all helpers. submitRequest overwrites it on every call, and the
     * file-name builders, dialogs and descriptions read it. Before the first submitRequest these
     * fields are null and those helpers would throw NullPointerException.
     */
    private static SharedPreferences preferences;
    private static Activity activity;
	private static Context context;
	private static Resources resources;

    /**
     * The getters hand out the activity, application context and resources from the last
     * submitRequest call, or null if it has never run.
     */
    public static Context getContext(){ return context; }
    public static Activity getActivity(){ return activity; }
	public static Resources getAppResources(){ return resources; }
	
	public static final Pattern EMAIL_ADDRESS_PATTERN = Pattern.compile(
			"[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}" +
					"\\@" +
					"[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" +
					"(" +
					"\\." +
					"[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" +
					")+"
	);


    /**
     * Single entry point. It must be called from an activity whose layout holds the R.id.map
     * MapView. Nothing is returned: each branch either shows a Toast and stops, shows a
     * confirmation dialog, starts a request object, or starts another activity.
     */
    public static void submitRequest(Activity activity){
        GribRequest.activity = activity;
		context = JalvoNoApp.getAppContext();
		resources = context.getResources();

        // If the layout has no R.id.map view, osmv is null and the getDrawingRect call below
        // throws NullPointerException.
        final MapView osmv = (MapView) GribRequest.activity.findViewById(R.id.map);

        GeoPoint p1, p2, mapCenter;
        boolean lonCent, asiaCent;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);

        // get the visible map rectangle
        final Rect visibleMapArea = new Rect();
        osmv.getDrawingRect(visibleMapArea);

        // convert to GeoPoints
        p1 =  (GeoPoint) osmv.getProjection().fromPixels(0, 0);

        // fromPixels(0, 0) gives the top-left corner as p1 and the bottom-right pixel gives p2. So
        // p1 holds the northern latitude and western longitude, and p2 the southern latitude and
        // eastern longitude. All later builders rely on lat1 being the top and lat2 the bottom.
        p2 =  (GeoPoint) osmv.getProjection().fromPixels(osmv.getWidth(), osmv.getHeight());

        mapCenter = (GeoPoint) osmv.getMapCenter();

        // GeoPoint E6 values are degrees times one million, so lonCent is true when the map centre
        // lies west of the prime meridian.
        lonCent = (mapCenter.getLongitudeE6() < 0);
        // asiaCent is true when the left edge is within one degree of -180. For example, p1 at
        // -179.5 degrees gives |-179500000 + 180000000| = 500000, which is below 1000000.
        asiaCent = (Math.abs(p1.getLongitudeE6() + 180 * 1000000) < 1000000);

        // The left edge is rebuilt by mirroring the right edge around the centre and shifting it
        // by 360. For example, a centre at -170 and p2 at -160 give 360 - 340 + 160 = 180, so the
        // west edge is written as 180 east.
        if (lonCent && asiaCent) {
            // left edge of the screen is on the antimeridian
            p1.setLongitude(       360.0+2*mapCenter.getLongitude() -p2.getLongitude());
        }
        // Mirror case for the right edge near +180 with a centre east of the prime meridian. For
        // example, a centre at 170 and p1 at 160 give 340 - 360 - 160 = -180. The JalvoNo branch
        // later adds 360 to such a negative east edge.
        if ((mapCenter.getLongitudeE6() > 0) && (Math.abs(p2.getLongitudeE6()-180*1000000) < 1000000 )) {
            // right edge of the screen is on the antimeridian
            p2.setLongitude(mapCenter.getLongitude()*2-360-p1.getLongitude());
        }

        // Get parameters from the preferences
        String source = preferences.getString("source", "JalvoNo");

		// request_method is compared with prefs_request_method_choice1 and choice2 to choose
		// between the two Great_Circle paths and the two GMN paths. The source read above picks
		// the branch, and a source that matches no branch leaves the method with nothing done
		// after the reads.
		final String request_method = preferences.getString("request_method", resources.getString(R.string.prefs_request_method_default));

		// The preference holds a string, so a value that is not an integer makes parseInt throw
		// NumberFormatException before any request is built. The same applies to the other
		// parseInt and parseDouble calls below.
		int jalvoNo_free_paid = Integer.parseInt(preferences.getString("jalvono_free_paid", "0")); // 0 free 1 paid
		String model;
        // Each default applies only when the "model" key has never been stored. A stored model
        // wins for every source, so a source can receive a model name meant for another source.
        if (source.equalsIgnoreCase("JalvoNo")) {
			if(jalvoNo_free_paid == 0){
				model = preferences.getString("model", "gfs_050");// free
			}else{
				model = preferences.getString("model", "gfs_050");// purchased
			}
        } else
        if (source.equalsIgnoreCase("Great_Circle"))
            model = preferences.getString("model", "gfspara_0_5");
        else
            model = preferences.getString("model", "GFS");
        // time_interval is later used as a divisor in integer arithmetic (24 / time_interval,
        // f_days * 24 / time_interval), so it must be a positive integer. With 0 those expressions
        // throw ArithmeticException.
        Double resolution = Double.parseDouble(preferences.getString("resolution", "1.0"));
        Integer time_interval = Integer.parseInt(preferences.getString("time_interval", "3"));

        // forecast parameters selection
        boolean wind = preferences.getBoolean("wind", true);
        boolean pressure = preferences.getBoolean("pressure", true);
        boolean cloud_cover = preferences.getBoolean("cloud_cover", true);
        boolean rain = preferences.getBoolean("precipitation", true);
        boolean air_temperature = preferences.getBoolean("air_temperature", false);
        boolean wave = preferences.getBoolean("wave", false);
        boolean cape = preferences.getBoolean("cape", false);
        boolean hgt500 = preferences.getBoolean("hgt500", false);
        boolean current = preferences.getBoolean("current", false);

        // Moving forecast
        boolean moving_forecasts = preferences.getBoolean("moving_forecasts", false);
        // Speed and course are appended to the SailDocs command and shown in descriptions only
        // when moving_forecasts is true.
        Integer moving_forecasts_speed = Integer.parseInt(preferences.getString("moving_forecasts_speed", "6"));
        Integer moving_forecasts_course = Integer.parseInt(preferences.getString("moving_forecasts_course", "180"));

        // Subscription parameters
        boolean subscription = preferences.getBoolean("subscription", false);
        // Subscription settings are used only by the SailDocs and JalvoNo_for_Iridium branches.
        // The SailDocs branch clears the "subscription" flag after using it.
        Integer subscription_days = Integer.parseInt(preferences.getString("subscription_days", "30"));
        String subscription_time = preferences.getString("subscription_time", "12:00");
        Integer subscription_interval = Integer.parseInt(preferences.getString("subscription_interval", "12"));

        // File size limit and region
        boolean custom_region = preferences.getBoolean("custom_region", false);
        // max_filesize stays a string in kilobytes. Each branch replaces an empty value with
        // "5000" before parsing it, but text that is not a number still makes parseDouble throw.
        String max_filesize = preferences.getString("max_filesize", "5000");

		// The stored f_days value wins when present, and only the defaults differ: 2 for free (0)
		// and 7 for paid.
		Integer f_days; // default forecast length depends on the free/paid version
		if(jalvoNo_free_paid == 0){
			f_days = Integer.parseInt(preferences.getString("f_days", "2"));
		}else{
			f_days = Integer.parseInt(preferences.getString("f_days", "7"));
		}

        // after the beta end date, free requests are limited to 2 days
        long beta_out_date_milli = Long.parseLong(preferences.getString("beta_out_date_milli", "1357430400000"));
		
		// add the "=" character to the GRIB request
		Boolean isAddEqualSignToRequest = preferences.getBoolean("isAddEqualSignToRequest", true);


        // For free users, once the current time passes beta_out_date_milli (epoch milliseconds),
        // the forecast length is capped. A stored f_days of 7 becomes 2, while 1 or 2 stays as is,
        // and paid users are never capped.
        if (jalvoNo_free_paid == 0 && (System.currentTimeMillis() - beta_out_date_milli > 0)) {
            if (f_days > 2)
                f_days = 2;
        }



        // Get map params
        int Lat1, Long1, Lat2, Long2;
        // With custom_region, the integer limits come from the static fields of
        // latlonglimitsOverlay. These int values feed only the SailDocs command and size estimate
        // and the analytics logs. The JalvoNo, Great_Circle and GMN branches always use p1 and p2.
        if (custom_region){
            Lat1 = latlonglimitsOverlay.mLat1;
            Long1 = latlonglimitsOverlay.mLong1;
            Lat2 = latlonglimitsOverlay.mLat2;
            Long2 = latlonglimitsOverlay.mLong2;
        }else{
            // Integer division of the E6 values truncates toward zero to whole degrees. For
            // example, 45.9 becomes 45 and -3.7 becomes -3, which is why formatLatitude and
            // convertLng widen the box by one degree.
            Lat1 = p1.getLatitudeE6()/1000000;
            Long1 = p1.getLongitudeE6()/1000000;
            Lat2 = p2.getLatitudeE6()/1000000;
            Long2 = p2.getLongitudeE6()/1000000;
        }


        // calculate total_cload variables for estimation of file size
        int total_cload = 2;
        // total_cload starts at 2 and gains one per selected variable, and it multiplies every
        // size estimate. With the default preferences (pressure, cloud cover and rain on) it ends
        // at 5.
        if (pressure) total_cload = total_cload + 1;
        if (rain) total_cload = total_cload + 1;
        if (cloud_cover) total_cload = total_cload + 1;
        if (air_temperature) total_cload = total_cload + 1;
        if (cape) total_cload = total_cload + 1;
        // Wave adds 3 for "WW3" (a case-sensitive match) and 1 for models whose name contains
        // "gfs". For ww3_glo and ww3_eu it resets the count to 2, discarding the earlier
        // additions. Other models get nothing added for wave.
        if (wave) {
            if (model.equals("WW3"))
                // wave variables for WW3 model
                total_cload = total_cload + 3;
            else if (model.toLowerCase().equals("ww3_glo") || model.toLowerCase().equals("ww3_eu"))
                total_cload = 2;
            else {
                if (model.toLowerCase().contains("gfs")) {
                    total_cload = total_cload+1;
                }
            }
        }
        // This runs after the wave block, so for the four current-only models the count ends at 2
        // whatever else was selected.
        if (current) {
            // current
            if (model.equals("ofs") || model.equals("myocean_ibi") ||
            		model.equals("myocean_global") || model.equals("myocean_med"))
                // current-only models
                total_cload = 2;
        }

        // Each gridded branch assigns file_size before use. The GMN branch reassigns it after
        // changing the resolution, and the Great_Circle branches use their own fileSize.
        double file_size;

        // JalvoNo branch, in order: build a file name, turn the corners into decimal degrees,
        // refuse paid models for free users, estimate the size, check it against the limit, check
        // and clip the box to known model bounds, and send. Each failing check shows a Toast and
        // clears isModelAvailbale, which blocks every later check and the send.
        if (source.equals("JalvoNo")){


            // Built before the checks, so the download directory may be created even when the
            // request is then refused. The value is null if the directory could not be made, and
            // it is passed on as is.
            String fileName = buildJalvoNoFileName(model);

            // calculate file size for JalvoNo
            double lat1 = p1.getLatitudeE6() / 1E6;
            // These are decimal copies of the corners, so sub-degree precision is kept here,
            // unlike the integer Lat1/Long1 used for logging.
            double lon1 = p1.getLongitudeE6() / 1E6;
            double lat2 = p2.getLatitudeE6() / 1E6;
            double lon2 = p2.getLongitudeE6() / 1E6;

			boolean isModelAvailbale = true;
            // When the box crosses the antimeridian, the east edge is moved past 180 so that lon2
            // - lon1 is the real width. For example, lon1 170 and lon2 -170 become 170 and 190, a
            // width of 20 instead of 340.
            if (lon1 > 0 && lon2 < 0) {
                lon2 = lon2 + 360; // p2 lon brought to the same reference as p1 lon
            }
			
			// check for paid model and consistency between paid/free user
			if( (model.toLowerCase().contains("gfs_025".toLowerCase()) ||
				model.toLowerCase().contains("myocean".toLowerCase()) ||
				model.toLowerCase().contains("arome".toLowerCase()) ||
				model.toLowerCase().contains("arpege".toLowerCase()) ||
				model.toLowerCase().contains("nam_conus".toLowerCase()) ) && jalvoNo_free_paid == 0){
				// Reached when a free user picks a model whose lower-cased name contains any of
				// the five paid substrings. The Toast shows now, but execution continues through
				// the size estimate with the send already blocked.
				isModelAvailbale = false;
				String model_not_available = resources.getString(R.string.model_not_available);
				Toast.makeText(context, model_not_available, Toast.LENGTH_LONG).show();		
			}


            // get estimated file size
            file_size = estimateJalvoNoSize(lat1, lon1, lat2, lon2, resolution, time_interval, f_days, total_cload, model);

            // The comparison divides by max+1, so a request is refused only when its estimate
            // exceeds the limit by more than one kilobyte. With 5000, an estimate of 5001 passes
            // and 5001.5 is refused. The isModelAvailbale test keeps to one Toast per request.
            if (max_filesize.length()==0) max_filesize = "5000";
            if ((file_size/(Double.parseDouble(max_filesize)+1)) > 1 && isModelAvailbale){
                isModelAvailbale = false;
                String filesize_not_allowed = resources.getString(R.string.filesize_not_allowed)+String.format("%.0f", file_size)+resources.getString(R.string.filesize_not_allowed_allowed)+max_filesize+resources.getString(R.string.filesize_not_allowed_close);
                Toast.makeText(context, filesize_not_allowed, Toast.LENGTH_LONG).show();
            }

            // check lat lon limits for known models
            if (model.equalsIgnoreCase("myocean_ibi") && isModelAvailbale){
                // The test refuses only boxes that miss the model area entirely: bottom above 56,
                // top below 26, west edge east of 5, or east edge west of -19. Boxes that overlap
                // it go on to be clipped.
                if (lat2 > 56 || lat1 < 26 || lon1 > 5 || lon2 < -19){
                    String outside_of_model_limits = resources.getString(R.string.outside_of_model_limits)+" "+model+" "+resources.getString(R.string.outside_of_model_limits_close);
                    Toast.makeText(context, outside_of_model_limits, Toast.LENGTH_LONG).show();
                    isModelAvailbale = false;
                }else{
                    // Within the myocean_ibi limits
                    lat1 = Math.min(lat1, 56);
                    // The box is clipped to the model area. For example, top 60, bottom 40, west
                    // -25 and east 0 become 56, 40, -19 and 0. The size estimate above used the
                    // box before clipping.
                    lat2 = Math.max(lat2, 26);
                    lon1 = Math.max(lon1, -19);
                    lon2 = Math.min(lon2, 5);
                }
            }            
            else if (model.equalsIgnoreCase("myocean_med") && isModelAvailbale){
                // The same overlap test and clip with the myocean_med bounds: latitudes 30.187 to
                // 45.937 and longitudes -6 to 36.25.
                if (lat2 > 45.937 || lat1 < 30.187 || lon1 > 36.250 || lon2 < -6){
                    String outside_of_model_limits = resources.getString(R.string.outside_of_model_limits)+" "+model+" "+resources.getString(R.string.outside_of_model_limits_close);
                    Toast.makeText(context, outside_of_model_limits, Toast.LENGTH_LONG).show();
                    isModelAvailbale = false;
                }else{
                    // Within the myocean_med limits
                    lat1 = Math.min(lat1, 45.937);
                    lat2 = Math.max(lat2, 30.187);
                    lon1 = Math.max(lon1, -6);
                    lon2 = Math.min(lon2, 36.250);
                }
            }
            else if (model.equalsIgnoreCase("myocean_baltic") && isModelAvailbale){
                // The same overlap test and clip with the myocean_baltic bounds: latitudes 53 to
                // 66 and longitudes 9 to 30. Free users reach this check too, since "myocean" is
                // one of the paid substrings only in the earlier block.
                if (lat2 > 66 || lat1 < 53 || lon1 > 30 || lon2 < 9){
                    String outside_of_model_limits = resources.getString(R.string.outside_of_model_limits)+" "+model+" "+resources.getString(R.string.outside_of_model_limits_close);
                    Toast.makeText(context, outside_of_model_limits, Toast.LENGTH_LONG).show();
                    isModelAvailbale = false;
                }else{
                    // Within the myocean_baltic limits
                    lat1 = Math.min(lat1, 66);
                    lat2 = Math.max(lat2, 53);
                    lon1 = Math.max(lon1, 9);
                    lon2 = Math.min(lon2, 30);
                }
            }
            else if (model.equalsIgnoreCase("arome") && isModelAvailbale){
                // The same overlap test and clip with the arome bounds: latitudes 41.20 to 52.25
                // and longitudes -5.75 to 9.60.
                if (lat2 > 52.25 || lat1 < 41.20 || lon1 > 9.60 || lon2 < -5.75){
                    String outside_of_model_limits = resources.getString(R.string.outside_of_model_limits)+" "+model+" "+resources.getString(R.string.outside_of_model_limits_close);
                    Toast.makeText(context, outside_of_model_limits, Toast.LENGTH_LONG).show();
                    isModelAvailbale = false;
                }else{
                    lat1 = Math.min(lat1, 52.25);
                    lat2 = Math.max(lat2, 41.20);
                    lon1 = Math.max(lon1, -5.75);
                    lon2 = Math.min(lon2, 9.60);
                }
            }else if (model.equalsIgnoreCase("arpege_europe") && isModelAvailbale){
            	// The same overlap test and clip with the arpege_europe bounds: latitudes 37 to 70
            	// and longitudes -25 to 30. The match is exact and case-insensitive, so
            	// arpege_monde is not clipped.
            	if (lat2 > 70 || lat1 < 37 || lon1 > 30 || lon2 < -25){
                    String outside_of_model_limits = resources.getString(R.string.outside_of_model_limits)+" "+model+" "+resources.getString(R.string.outside_of_model_limits_close);
                    Toast.makeText(context, outside_of_model_limits, Toast.LENGTH_LONG).show();
                    isModelAvailbale = false;
                }else{
                    lat1 = Math.min(lat1, 70);
                    lat2 = Math.max(lat2, 37);
                    lon1 = Math.max(lon1, -25);
                    lon2 = Math.min(lon2, 30);
                }
                
            }
            // nam model limits: lon -126/-66.5, lat 24/50
            else if (model.contains("nam_conus") && isModelAvailbale){
                // contains is case-sensitive here and also matches nam_conus_nest, so both share
                // these bounds.
                if (lat2 > 50 || lat1 < 24 || lon1 > -66.5 || lon2 < -126){
                    String outside_of_model_limits = resources.getString(R.string.outside_of_model_limits)+" "+model+" "+resources.getString(R.string.outside_of_model_limits_close);
                    Toast.makeText(context, outside_of_model_limits, Toast.LENGTH_LONG).show();
                    isModelAvailbale = false;
                }else{
                    lat1 = Math.min(lat1, 50);
                    lat2 = Math.max(lat2, 24);
                    lon1 = Math.max(lon1, -126);
                    lon2 = Math.min(lon2, -66.5);
                }
            }


            // send the request if all tests are OK
            if (isModelAvailbale){

                // The query gets the clipped decimal box, with lon2 possibly past 180 after the
                // antimeridian shift.
                String sendCommand = buildGribQuery(model, lat1, lon1, lat2, lon2, resolution, time_interval, f_days, pressure, cloud_cover, rain, air_temperature, cape, wave, hgt500, moving_forecasts, moving_forecasts_speed, moving_forecasts_course, isAddEqualSignToRequest);
                // The third argument is the number of time steps, computed in integers. For
                // example, a 3-hour interval over 2 days gives (24/3)*2 = 16, and a 5-hour
                // interval gives 4 per day because of truncation. The request object is created
                // here and not stored.
                new JalvoNo_GribRequestGet(GribRequest.activity, context, model, (24/time_interval)*f_days, sendCommand, fileName);
                // Both analytics calls receive the whole-degree Lat1/Long1 limits and the estimate
                // made before clipping.
                logFlurryEvents(source, request_method, model, Lat1, Long1, Lat2, Long2, resolution, time_interval, f_days, file_size, wind, pressure, cloud_cover, rain, air_temperature, cape, wave, hgt500, current, moving_forecasts, moving_forecasts_speed, moving_forecasts_course, subscription);
                logEasyTrackerEvents(source, request_method, model, Lat1, Long1, Lat2, Long2, resolution, time_interval, f_days, file_size, wind, pressure, cloud_cover, rain, air_temperature, cape, wave, hgt500, current, moving_forecasts, moving_forecasts_speed, moving_forecasts_course, subscription);
                logger.debug("Calling JalvoNo_GribRequestGet "+model);
            }

        }else
            if (source.equals("JalvoNo_for_Iridium")) {

                // Iridium branch: the request is a fixed file chosen by URL, so there is no box
                // and no per-variable size estimate.
                String gribfile_url = preferences.getString("gribfile_url", resources.getString(R.string.prefs_gribfile_url_default));
                // Everything after the last '/' is taken, for example "arpege_europe" from a URL
                // ending in "/arpege_europe". A URL without '/' gives lastIndexOf -1, so the whole
                // string is taken.
                String model_name = gribfile_url.substring(gribfile_url.lastIndexOf('/') + 1, gribfile_url.length());
                String gribfile_name = model_name.toLowerCase().replaceAll("\\s", "");

                String body;
                String message;

                // send
                if (!subscription){
                    // The builders receive the full gribfile_url as their model_name argument.
                    // body is the command passed to the email listener, and message is the text
                    // shown in the dialog.
                    body = buildSendUrl(gribfile_url, f_days);
                    message = buildSendUrlForDays(gribfile_url, f_days);
                }else{
                    body =          buildSubscribeUrl(gribfile_url, f_days, subscription_days, subscription_time, subscription_interval);
                    message =       buildSubscribeMessage(gribfile_url, f_days, subscription_days, subscription_time, subscription_interval);
                }

                double file_size1;

                // The size is looked up in a regions list chosen by the "model" preference, not by
                // the URL. Only arpege_europe selects the Europe list, and every other model uses
                // the world list.
                if (model.equals("arpege_europe")) {
                    file_size1 = RegionsFilesListDownload.getRegionfileSize("arpege_europe_regions.txt", gribfile_url);
                } else {
                    file_size1 = RegionsFilesListDownload.getRegionfileSize("arpege_monde_regions.txt", gribfile_url);
                }
                
                // The dialog sends the email only when the user confirms. The analytics calls put
                // the URL in the model slot and zeros or false in every numeric and flag slot
                // except wind.
                showRequestDialog(source, body, message, file_size1, preferences);
                logFlurryEvents(source, request_method, gribfile_url, 0, 0, 0, 0, 0.0, 0, 0, 0, true, false, false, false, false, false, false, false, false, false, 0, 0, false);
                logEasyTrackerEvents(source, request_method, gribfile_url, 0, 0, 0, 0, 0.0, 0, 0, 0, true, false, false, false, false, false, false, false, false, false, 0, 0, false);
            } else
                if (source.equals("SailDocs")) {

                    // estimate file size for SailDocs
                    file_size = estimateGribSize(Lat1, Lat2, Long1, Long2, resolution, time_interval, f_days, total_cload);

                    // The SailDocs estimate uses whole-degree limits, so custom_region boxes are
                    // honoured here.
                    if (max_filesize.length()==0) max_filesize = "5000";
                    // The first reduction stage only starts when the estimate is strictly above
                    // the limit. The Toast below is shown in every such case, even when lowering
                    // the resolution is enough.
                    if ((file_size/(Double.parseDouble(max_filesize))) > 1){
                        // first lower the resolution
                        while (resolution < 2.5){
                            // Resolution rises by half a degree per pass up to 2.5. For example,
                            // 1.0 tries 1.5, 2.0 and 2.5 and stops at the first estimate below the
                            // limit.
                            resolution = resolution + 0.5;
                            file_size = estimateGribSize(Lat1, Lat2, Long1, Long2, resolution, time_interval, f_days, total_cload);
                            if ((file_size/(Double.parseDouble(max_filesize))) < 1)
                                break;
                        }
                        // then shorten the forecast
                        if ((file_size/(Double.parseDouble(max_filesize)+1)) > 1){
                            // The second stage shortens the forecast if lowering the resolution
                            // was not enough. The cast truncates after subtracting half the pass
                            // count, so f_days starting at 7 goes through 7, 6, 5, 3 and 1,
                            // stopping early once an estimate is below the limit.
                            int decrement = 0;
                            forecast_length_loop:
                            while (f_days > 1){
                                f_days = (int) (f_days - (0.5*decrement));
                                decrement++;
                                if(estimateGribSize(Lat1, Lat2, Long1, Long2, resolution, time_interval, f_days, total_cload)/(Double.parseDouble(max_filesize)) < 1)
                                    break forecast_length_loop;
                            }
                            // This clamp keeps at least one day, and the estimate is recomputed
                            // for the final resolution and length shown in the dialog.
                            f_days = Math.max(1, f_days);
                            file_size = estimateGribSize(Lat1, Lat2, Long1, Long2, resolution, time_interval, f_days, total_cload);
                        }

                        // The Toast reports the limit, not the new size or settings, which appear
                        // in the dialog text.
                        String filesize_not_allowed1 = resources.getString(R.string.filesize_not_allowed1);
                        Toast.makeText(context, filesize_not_allowed1 + max_filesize + " kb", Toast.LENGTH_LONG).show();
                    }

                    // send dialog
                    String body;
                    String message;

                    // body is the mailed command and message is its localized description. Both
                    // use the same ±1-degree widened limits, so the dialog shows what will be
                    // sent.
                    if (!subscription) {
                        body =      buildSendCommand(model, Lat1, Long1, Lat2, Long2, resolution, time_interval, f_days, pressure, cloud_cover, rain, air_temperature, cape, wave, hgt500, moving_forecasts, moving_forecasts_speed, moving_forecasts_course, isAddEqualSignToRequest);
                        message =   buildRequestDescription(model, Lat1, Long1, Lat2, Long2, resolution, time_interval, time_interval, f_days, pressure, cloud_cover, rain, air_temperature, cape, wave, hgt500, moving_forecasts, moving_forecasts_speed, moving_forecasts_course);
                    } else {
                        body =      buildSubscribeCommand(model, Lat1, Long1, Lat2, Long2, resolution, time_interval, f_days, pressure, cloud_cover, rain, air_temperature, cape, wave, hgt500, moving_forecasts, moving_forecasts_speed, moving_forecasts_course, subscription_days, subscription_time, subscription_interval, isAddEqualSignToRequest);
                        message =   buildSubscriptionDescription(model, Lat1, Long1, Lat2, Long2, resolution, time_interval, time_interval, f_days, pressure, cloud_cover, rain, air_temperature, cape, wave, hgt500, moving_forecasts, moving_forecasts_speed, moving_forecasts_course, subscription_days, subscription_time, subscription_interval);
                    }

                    // The dialog shows the size estimate after any reduction, and analytics are
                    // logged before the user confirms or cancels.
                    showRequestDialog(source, body, message, file_size, preferences);
                    logFlurryEvents(source, request_method, model, Lat1, Long1, Lat2, Long2, resolution, time_interval, f_days, file_size, wind, pressure, cloud_cover, rain, air_temperature, cape, wave, hgt500, current, moving_forecasts, moving_forecasts_speed, moving_forecasts_course, subscription);
                    // Extra Flurry events go out only for subscriptions and moving forecasts,
                    // carrying their own parameters. Google Analytics receives only the 0/1 flags.
                    if (subscription){
                        Map<String, String> parameters_subs = new HashMap<String, String>();
                        parameters_subs.put("subscription_days", String.valueOf(subscription_days));
                        parameters_subs.put("subscription_time", String.valueOf(subscription_time));
                        parameters_subs.put("subscription_interval", String.valueOf(subscription_interval));
                        FlurryAgent.logEvent("Grib_Request_Subs", parameters_subs);
                    }
                    if (moving_forecasts){
                        Map<String, String> parameters_movingf = new HashMap<String, String>();
                        parameters_movingf.put("moving_forecasts_speed", String.valueOf(moving_forecasts_speed));
                        parameters_movingf.put("moving_forecasts_course", String.valueOf(moving_forecasts_course));
                        FlurryAgent.logEvent("Grib_Request_Moving_Forecast", parameters_movingf);
                    }
                    logEasyTrackerEvents(source, request_method, model, Lat1, Long1, Lat2, Long2, resolution, time_interval, f_days, file_size, wind, pressure, cloud_cover, rain, air_temperature, cape, wave, hgt500, current, moving_forecasts, moving_forecasts_speed, moving_forecasts_course, subscription);


                    // reset the subscription preference once the request is built
                    if (subscription){
                        // The subscription flag is cleared once per request, so the next SailDocs
                        // request is a one-off "send" unless the user sets it again. commit writes
                        // synchronously.
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putBoolean("subscription", false);
                        editor.commit();
                    }

                } else
                    if (source.equals("Great_Circle") && (request_method.equalsIgnoreCase(resources.getString(R.string.prefs_request_method_choice1)) )) {

                        // check if the model is allowed
                        if (isModelAllowed(model)){

                            // get account details
                            String soft_key = preferences.getString("great_circle_soft_key", "");
                            // Great_Circle with request method choice1 (compared ignoring case)
                            // posts an XML request over HTTP using these account details. soft_key
                            // defaults to empty, while an empty email or password stops the
                            // request with a Toast.
                            String great_circle_email = preferences.getString("great_circle_email", "");
                            String great_circle_password = preferences.getString("great_circle_password", "");

                            // if validated send grib request
                            if ( isValidEmail(great_circle_email) && great_circle_password.length() > 0) {

                                // The file name is built only after the account checks pass, so
                                // the directory is created only for requests that can go ahead.
                                String fileName = buildGreatCircleFileName(model);


                                // build great circle limits with a 0.01 boundary
                                String ll = buildGreatCircleLimits(model, p1.getLatitudeE6() / 1E6, p1.getLongitudeE6() / 1E6, p2.getLatitudeE6() / 1E6, p2.getLongitudeE6() / 1E6);
                                // These two strings are the "no overlap" results of
                                // buildGreatCircleLimits. The first means the box misses the model
                                // latitudes and the second means it misses the model longitudes.
                                if (ll.equals("0.00 -1.00 0.00 -1.00") || ll.equals("0.00 0.00 0.00 0.00")) {
                                    Toast.makeText(context, resources.getString(R.string.outside_user_allowed)+model+resources.getString(R.string.prefs_model_status6), Toast.LENGTH_LONG).show();
                                } else {
                                    String xmlRequest;
                                    // The estimate uses the clipped limits and the resolution read
                                    // from the account file, not the resolution preference.
                                    double fileSize = calcGreatCircleFileSize(ll, time_interval, f_days, total_cload, model);

                                    if (max_filesize.length()==0) max_filesize = "5000";
                                    // On an oversize estimate, f_days drops by a growing step:
                                    // from 7 it goes 7, 6, 4, 1. It stops as soon as an estimate
                                    // is below the limit.
                                    if ((fileSize/(Double.parseDouble(max_filesize)+1)) > 1){
                                        int decrement = 0;
                                        forecast_length_loop:
                                        while (f_days > 1){
                                            f_days = f_days - decrement;
                                            decrement++;
                                            fileSize = calcGreatCircleFileSize(ll, time_interval, f_days, total_cload, model);
                                            if(fileSize/(Double.parseDouble(max_filesize)) < 1)
                                                break forecast_length_loop;
                                        }
                                        // The loop can overshoot below one day (for example 5, 4,
                                        // 2, -1), so the result is clamped to 1.
                                        f_days = Math.max(1, f_days);

                                        String filesize_not_allowed1 = resources.getString(R.string.filesize_not_allowed1);
                                        Toast.makeText(context, filesize_not_allowed1 + max_filesize + " kb", Toast.LENGTH_LONG).show();
                                    }

                                    // The XML carries the clipped limits string and the possibly
                                    // shortened f_days.
                                    xmlRequest = buildGreatCircleXmlRequest(soft_key, model, ll, time_interval, f_days, pressure, cloud_cover, rain, air_temperature, cape, wave, current);
                                    // The two fixed strings are passed before the user's own email
                                    // and password. The post object is created here and not
                                    // stored.
                                    new GreatCircle_GribRequestPost(GribRequest.activity, context, "YOUR_GREAT_CIRCLE_USER", "YOUR_GREAT_CIRCLE_PASSWORD", great_circle_email, great_circle_password, xmlRequest, fileName );
                                    logFlurryEvents(source, request_method, model, Lat1, Long1, Lat2, Long2, resolution, time_interval, f_days, fileSize, wind, pressure, cloud_cover, rain, air_temperature, cape, wave, hgt500, current, moving_forecasts, moving_forecasts_speed, moving_forecasts_course, subscription);
                                    logEasyTrackerEvents(source, request_method, model, Lat1, Long1, Lat2, Long2, resolution, time_interval, f_days, fileSize, wind, pressure, cloud_cover, rain, air_temperature, cape, wave, hgt500, current, moving_forecasts, moving_forecasts_speed, moving_forecasts_course, subscription);
                                }

                            } else
                                Toast.makeText(context, resources.getString(R.string.incorrect_email_password), Toast.LENGTH_SHORT).show();


                        } else Toast.makeText(context, resources.getString(R.string.request_model_not_validated), Toast.LENGTH_SHORT).show();


                    } else
                        if (source.equals("Great_Circle") && request_method.equals(resources.getString(R.string.prefs_request_method_choice2))) {

                            // check if the model is allowed
                            if (isModelAllowed(model)) {
                                // Great_Circle with request method choice2 (exact match) builds
                                // the same limits and size but emails a gribmail XML text instead
                                // of posting it.
                                String ll;

                                // build great circle limits with a 0.01 boundary
                                ll = buildGreatCircleLimits(model, p1.getLatitudeE6() / 1E6, p1.getLongitudeE6() / 1E6, p2.getLatitudeE6() / 1E6, p2.getLongitudeE6() / 1E6);
                                if (ll.equals("0.00 -1.00 0.00 -1.00") || ll.equals("0.00 0.00 0.00 0.00")) {
                                    Toast.makeText(context, resources.getString(R.string.outside_user_allowed)+model +resources.getString(R.string.prefs_model_status6), Toast.LENGTH_LONG).show();
                                } else {

                                    // The size reduction below is the same f_days loop as the
                                    // choice1 path, with the same overshoot clamp.
                                    double fileSize = calcGreatCircleFileSize(ll, time_interval, f_days, total_cload, model);
                                    if (max_filesize.length()==0) max_filesize = "5000";
                                    if ((fileSize/(Double.parseDouble(max_filesize)+1)) > 1){
                                        int decrement = 0;
                                        forecast_length_loop:
                                        while (f_days > 1){
                                            f_days = f_days - decrement;
                                            decrement++;
                                            fileSize = calcGreatCircleFileSize(ll, time_interval, f_days, total_cload, model);
                                            if(fileSize/(Double.parseDouble(max_filesize)) < 1)
                                                break forecast_length_loop;
                                        }
                                        f_days = Math.max(1, f_days);

                                        String filesize_not_allowed1 = resources.getString(R.string.filesize_not_allowed1);
                                        Toast.makeText(context, filesize_not_allowed1 + max_filesize + " kb", Toast.LENGTH_LONG).show();
                                    }

                                    // The same XML is both the mailed body and the text shown in
                                    // the dialog.
                                    String gribmail = buildGribmailRequest(model, ll, time_interval, f_days, pressure, cloud_cover, rain, air_temperature, cape, wave, current);
                                    showRequestDialog(source, gribmail, gribmail, fileSize, preferences);
                                    logFlurryEvents(source, request_method, model, Lat1, Long1, Lat2, Long2, resolution, time_interval, f_days, fileSize, wind, pressure, cloud_cover, rain, air_temperature, cape, wave, hgt500, current, moving_forecasts, moving_forecasts_speed, moving_forecasts_course, subscription);
                                    logEasyTrackerEvents(source, request_method, model, Lat1, Long1, Lat2, Long2, resolution, time_interval, f_days, fileSize, wind, pressure, cloud_cover, rain, air_temperature, cape, wave, hgt500, current, moving_forecasts, moving_forecasts_speed, moving_forecasts_course, subscription);
                                }


                            } else
                                Toast.makeText(context, resources.getString(R.string.request_model_not_validated), Toast.LENGTH_SHORT).show();



                        } else
                            if (source.equals("Other") || source.equals("Autres")) {

                                // Generic URL download: the "Other" and "Autres" sources both take
                                // this path.
                                String gribfile_url = preferences.getString("gribfile_url", resources.getString(R.string.prefs_gribfile_url_default));
                                // By default the saved file is named after the URL's last path
                                // segment, lower-cased and with all whitespace removed.
                                String model_name = gribfile_url.substring(gribfile_url.lastIndexOf('/') + 1, gribfile_url.length());
                                String gribfile_name = model_name.toLowerCase().replaceAll("\\s", "");

                                // meteoconsult
                                if (gribfile_url.startsWith("http://marine.meteoconsult.fr"))
                                {
                                    // context is the application context, so
                                    // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from
                                    // it. For this URL prefix no download object is created
                                    // further down.
                                    Intent r = new Intent(GribRequest.activity, MeteoConsultActivity.class);
                                    r.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(r);
                                }

                                // greece
                                if (gribfile_url.substring(0, gribfile_url.length()-1).equalsIgnoreCase("http://cirrus.meteo.noa.gr/specdir/NOA_GREECE.grb"))
                                {
                                    // The comparison above drops the URL's last character and
                                    // ignores case, so any single trailing character after the
                                    // fixed path still matches. The saved name is then fixed.
                                    gribfile_name = "noa_greece.grb";

                                }
                                // norwegian: file name taken from the area parameter
                                if (gribfile_url.startsWith("http://api.met.no"))
                                {
                                    // The name is the text between the first '=' and the first ';'
                                    // plus ".grb", lower-cased with whitespace removed. For
                                    // example, "area=North Sea;" gives "northsea.grb". Without a
                                    // ';', or with the ';' before the '=', substring throws
                                    // StringIndexOutOfBoundsException.
                                    String tmpgribfile_name = gribfile_url.substring(gribfile_url.indexOf('=')+1, gribfile_url.indexOf(';'))+".grb";
                                    gribfile_name = tmpgribfile_name.toLowerCase().trim().replaceAll("\\s", "");
                                }


                                // launch the Other_GribDownload only if it is NOT meteoconsult
                                if (!(gribfile_url.startsWith("http://marine.meteoconsult.fr"))){
	                                // The download is skipped only for the prefix that started its
	                                // own activity above. All other URLs, including ones the two
	                                // renaming rules do not match, are downloaded under
	                                // gribfile_name.
	                                new Other_GribDownload(GribRequest.activity, context, gribfile_url, gribfile_name);
                                }
                                // As in the Iridium branch, only the source, method and URL carry
                                // real values in these analytics calls.
                                logFlurryEvents(source, request_method, gribfile_url, 0,0,0,0, 0.0,0,0, 0, true, false, false, false, false, false, false, false, false, false, 0, 0, false);
                                logEasyTrackerEvents(source, request_method, gribfile_url, 0,0,0,0, 0.0,0,0, 0, true, false, false, false, false, false, false, false, false, false, 0, 0, false);

                            }
                            else if (source.equals("Open_Skiron")) {
                                // The page address comes from the openskiron_url preference and is
                                // handed to OpenSkironActivity in the "url" extra. No GRIB request
                                // is built here.
                                Intent r = new Intent(GribRequest.activity, OpenSkironActivity.class);
                                String url = preferences.getString("openskiron_url", "http://www.openskiron.org/en/openskiron");
                                r.putExtra("url", url);
                                r.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(r);
                                logFlurryEvents(source, request_method, url, 0,0,0,0, 0.0,0,0, 0, true, false, false, false, false, false, false, false, false, false, 0, 0, false);
                                logEasyTrackerEvents(source, request_method, url, 0,0,0,0, 0.0,0,0, 0, true, false, false, false, false, false, false, false, false, false, 0, 0, false);

                            }
                            else if (source.equals("Open_WRF")) {
                                // The same activity is started with the openwrf_url preference, so
                                // the two sources differ only in the address passed.
                                Intent r = new Intent(GribRequest.activity, OpenSkironActivity.class);
                                String url = preferences.getString("openwrf_url", "http://openskiron.org/en/openwrf");
                                r.putExtra("url", url);
                                r.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(r);
                                logFlurryEvents(source, request_method, url, 0,0,0,0, 0.0,0,0, 0, true, false, false, false, false, false, false, false, false, false, 0, 0, false);
                                logEasyTrackerEvents(source, request_method, url, 0,0,0,0, 0.0,0,0, 0, true, false, false, false, false, false, false, false, false, false, 0, 0, false);
                            }
                            else if (source.equals("GMN")){

                                // calculate file size for GMN
                                double lat1 = p1.getLatitudeE6() / 1E6;
                                // GMN uses the decimal corners without the antimeridian shift.
                                // buildForecastParams applies that shift to its own copy, but the
                                // size estimate here does not get it.
                                double lon1 = p1.getLongitudeE6() / 1E6;
                                double lat2 = p2.getLatitudeE6() / 1E6;
                                double lon2 = p2.getLongitudeE6() / 1E6;

                                // get estimated file size
                                file_size = estimateGmnSize(lat1, lon1, lat2, lon2, resolution, time_interval, f_days, total_cload);


                                // check file size
                                if (max_filesize.length()==0) max_filesize = "5000";
                                // The outer test triggers the Toast for any estimate above the
                                // limit. The inner test changes the resolution only when the
                                // estimate exceeds the limit by more than one kilobyte.
                                if ((file_size/(Double.parseDouble(max_filesize))) > 1){
                                    if ((file_size/(Double.parseDouble(max_filesize)+1)) > 1){
                                        // scale the resolution so that the file fits the size limit
                                        resolution = Math.round(Math.sqrt(1.1*file_size/(Double.parseDouble(max_filesize)+1))*resolution*1000.0)/1000.0;
                                        // The grid point count falls with the square of the
                                        // resolution, so the resolution is scaled by the square
                                        // root of the size ratio, with a 10% margin and rounded to
                                        // three decimals. For example, an estimate of 10000
                                        // against a limit of 5000 at resolution 1.0 gives
                                        // sqrt(11000/5001) ≈ 1.483.
                                        file_size = estimateGmnSize(lat1, lon1, lat2, lon2, resolution, time_interval, f_days, total_cload);
                                    }
                                    // As in the SailDocs branch, the Toast reports the limit. The
                                    // new size appears in the dialog only on the email path.
                                    String filesize_not_allowed1 = resources.getString(R.string.filesize_not_allowed1);
                                    Toast.makeText(context, filesize_not_allowed1 + max_filesize + " kb", Toast.LENGTH_LONG).show();
                                }


                                // build forecast params for the plugin
                                String httpget = buildForecastParams(model, lat1, lon1, lat2, lon2, f_days, resolution, time_interval, wind, pressure, wave, current);


                                // choice2 sends the query by email as base64 after confirmation.
                                // Any other method downloads it directly without a dialog.
                                if (request_method.equals(resources.getString(R.string.prefs_request_method_choice2))) {

                                    // the request is base64-encoded
                                    String encodedRequest = encodeBase64Request(httpget);
                                    // The description shows the same box as the query, formatted
                                    // to one decimal and widened by one degree on each side by
                                    // formatLatitude and convertLng.
                                    String description = buildGmnDescription(model, lat1, lon1, lat2, lon2, f_days, wind, pressure, wave, current);
                                    showRoboGribRequestDialog(source, encodedRequest, description, file_size, preferences);

                                } else {
                                    // else direct download by the app
                                    // name the file according to the app settings
                                    String fName = buildGmnFileName(model);
                                    // fName is null when the download directory could not be
                                    // created, and it is passed on as is.
                                    new GMN_GribRequestGet(GribRequest.activity, context, httpget, fName);
                                }
                                logFlurryEvents(source, request_method, model, Lat1, Long1, Lat2, Long2, resolution, time_interval, f_days, file_size, wind, pressure, cloud_cover, rain, air_temperature, cape, wave, hgt500, current, moving_forecasts, moving_forecasts_speed, moving_forecasts_course, subscription);
                                logEasyTrackerEvents(source, request_method, model, Lat1, Long1, Lat2, Long2, resolution, time_interval, f_days, file_size, wind, pressure, cloud_cover, rain, air_temperature, cape, wave, hgt500, current, moving_forecasts, moving_forecasts_speed, moving_forecasts_course, subscription);
                            }
    }



    /**
     * Builds a one-line mail command. For example, model GFS, box 45/40/-5/3, resolution 1.0, a
     * 3-hour interval, 2 days, pressure only and the equal sign give "send
     * GFS:46N,39N,6W,4E|1.0,1.0|0,3,6..48|=\nWIND,PRESS". The limits are widened one degree
     * outward to make up for the truncation to whole degrees.
     */
    private static String buildSendCommand(String model, int lat1, int long1, int lat2, int long2, Double resolution, Integer time_interval, Integer f_days, Boolean pressure, Boolean cloud_cover, Boolean rain, Boolean air_temperature, Boolean cape, Boolean wave, Boolean hgt500, Boolean moving_forecasts, Integer moving_forecasts_speed, Integer moving_forecasts_course, Boolean isAddEqualSignToRequest) {
        String message = "send ";
        message += model + ":";
        message += formatLatitude(lat1, 1) + ",";
        message += formatLatitude(lat2, -1) + ",";
        message += convertLng(long1, -1) + ",";
        message += convertLng(long2, 1);
        message += "|" + resolution + "," + resolution + "|";
        // The time list is written as the first two steps followed by "..". For example, a 3-hour
        // interval over 2 days gives "0,3,6..48", ending at f_days * 24 hours.
        message += "0," + time_interval + "," + time_interval * 2 + "..";
        message += f_days * 24 + "|";
        // add equal sign character to the request
        if (isAddEqualSignToRequest)
        	message += "=\n"; 
        
        // WIND is always requested, and the other codes are appended in a fixed order,
        // comma-separated with no spaces.
        message += "WIND";
        if (pressure) message += ",PRESS";
        if (cloud_cover) message += ",TCDC";
        if (rain) message += ",APCP";
        if (air_temperature) message += ",AIRTMP";
        if (cape) message += ",CAPE";
        if (hgt500) message += ",HGT500";
        // "WW3" (a case-sensitive match) always gets its three wave codes, even if wave is off.
        // Any other model gets ",WAVE" only when wave is selected.
        if (model.equals("WW3")) message += ",HTSGW,WVDIR,WVPER";
        else if (wave) message += ",WAVE";
        // Moving forecast
        if (moving_forecasts) message += "|" + Integer.toString(moving_forecasts_speed) + "," + Integer.toString(moving_forecasts_course);

        return message;
    }

    /**
     * Same layout as buildSendCommand but starting with "sub". After the variables, an "=\n" line
     * is followed by the subscription terms, for example "days=30 time=12:00 interval=12".
     */
    private static String buildSubscribeCommand(String model, int lat1, int long1, int lat2, int long2, double resolution, int time_interval, int f_days, boolean pressure, boolean cloud_cover, boolean rain, boolean air_temperature, boolean cape, boolean wave, boolean hgt500, boolean moving_forecasts, int moving_forecasts_speed, int moving_forecasts_course, int subscription_days, String subscription_time, int subscription_interval, boolean isAddEqualSignToRequest) {
        String message = "sub ";
        message += model + ":";
        message += formatLatitude(lat1, 1) + ",";
        message += formatLatitude(lat2, -1) + ",";
        message += convertLng(long1, -1) + ",";
        message += convertLng(long2, 1);
        message += "|" + resolution + "," + resolution + "|";
        message += "0," + time_interval + "," + time_interval * 2 + "..";
        message += f_days * 24 + "|";
        
        // add equal sign character to the request
        if (isAddEqualSignToRequest)
        	message += "=\n"; 
        
        message += "WIND";
        if (pressure) message += ",PRESS";
        if (cloud_cover) message += ",TCDC";
        if (rain) message += ",APCP";
        if (air_temperature) message += ",AIRTMP";
        if (cape) message += ",CAPE";
        if (hgt500) message += ",HGT500";
        if (model.equals("WW3")) message += ",HTSGW,WVDIR,WVPER";
        else if (wave) message += ",WAVE";

        // Moving forecast
        if (moving_forecasts) message += "|" + Integer.toString(moving_forecasts_speed) + "," + Integer.toString(moving_forecasts_course);
        
        // This "=\n" is always added, so with isAddEqualSignToRequest the command contains two of
        // them: one after the time list and one before the terms.
        message += "=\n";

        // Subscription parameters
        message += "days=" + subscription_days + " ";
        // The terms are joined by single spaces with no trailing space, and subscription_time is
        // copied verbatim from the preference.
        message += "time=" + subscription_time + " ";
        message += "interval=" + subscription_interval;

        return message;
    }

    /**
     * Produces "send " plus a fixed server path with "<model_name>_<f_days>d.grb.bz2" appended.
     * For example, model_name "x" and f_days 2 end in "x_2d.grb.bz2".
     */
    private static String buildSendUrl(String model_name, Integer f_days) {
        String message = "send ";
        message += "http://gribserver.example/grib/" + model_name + "_" + f_days + "d.grb.bz2";
        return message;
    }

    /**
     * Subscription form of buildSendUrl: the same path, then "=\n" and the same days/time/interval
     * terms as buildSubscribeCommand.
     */
    private static String buildSubscribeUrl(String model_name, Integer f_days, Integer subscription_days, String subscription_time, Integer subscription_interval) {
        String message = "sub ";
        message += "http://gribserver.example/grib/" + model_name + "_" + f_days + "d.grb.bz2";

        message += "=\n";

        // Subscription parameters
        message += "days=" + subscription_days + " ";
        message += "time=" + subscription_time + " ";
        message += "interval=" + subscription_interval;

        return message;
    }

    /**
     * Returns a name such as "gfs_100_gmn_<UTC yyyyMMdd_HHmmss>.grb.bz2". As a side effect it
     * makes sure the download directory exists on external storage, and it returns null if that
     * directory cannot be created.
     */
    private static String buildGmnFileName(String model) {

        String directoryname = preferences.getString("my_grib_directory", "");
        if (directoryname.length() == 0) {
            directoryname = "download"; // default directory name
        }

        File f_directory = new File(Environment.getExternalStorageDirectory() + "/" + directoryname);
        boolean directoryExists = true;
        // File.mkdir creates only the last path element, so a my_grib_directory value with a
        // parent that does not exist makes this fail and the method return null.
        if (!f_directory.exists()) {
            directoryExists = f_directory.mkdir();
        }


        // File name
        // yyyymmdd_hhmiss
        String fName = null;
        if (directoryExists) {
            // The time zone is set to UTC so that names do not depend on the device zone.
            // One-second resolution means two requests in the same second get the same name.
            SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd_HHmmss");
            df.setTimeZone(TimeZone.getTimeZone("UTC"));
            Calendar c = Calendar.getInstance();
            String date = df.format(c.getTime());
            fName = model + "_gmn_" + date + ".grb.bz2";
		}

        return fName;
    }

    /**
     * Builds the GMN query: a "|"-separated list of parameters, then the centre and span of the
     * box, days, interval and resolution, and a dataset for four known models. For example, box
     * 50/40 and 170/-170 give latitude=45.00, longitude=180.00, dlat=10.00 and dlon=20.00.
     */
    private static String buildForecastParams(String model, double lat1, double lon1, double lat2, double lon2, int f_days, double resolution, int time_interval, boolean wind, boolean pressure, boolean wave, boolean current) {

        String httpget = "forecast:parameter=";
        // parameterCount only decides whether a "|" separator is needed. If nothing is selected,
        // "forecast:parameter=" is followed directly by "&latitude".
        int parameterCount = 0;


        if (wind) {
            httpget += "GRD";
            parameterCount +=1;
        }

        if (pressure) {
            if (parameterCount > 0)
                httpget +="|";
            httpget +="PRMSL";
            parameterCount +=1;
        }
        
        if (wave) {
            if (parameterCount > 0)
                httpget +="|";
            // Wave adds three parameter names but counts as one, which is enough since the count
            // only gates separators.
            httpget +="HTSGW|WVDIR|WVPER";
            parameterCount +=1;
        }
        
        if (current) {
            if (parameterCount > 0)
                httpget +="|";
            httpget +="OGRD";
            parameterCount +=1;
        }
        // case when the region crosses the antimeridian
        if (lon1 > 0 && lon2 < 0) {
        	// This shift changes only the local copy, so the centre and dlon are computed across
        	// the antimeridian. For example, 170 and -170 give a centre of 180 and a span of 20.
        	lon2 = lon2 + 360;
        }
        
        // A centre longitude above 180 can result, for example 175 and -165 give 185. It is sent
        // as computed.
        double central_longitude = (lon1 + lon2) / 2;
        
        httpget +="&latitude=" + formatCoordinatesGMN((lat1 + lat2)/2) + 
        		"&longitude=" + formatCoordinatesGMN(central_longitude);
        
        double dlon = Math.abs(lon1 - lon2);
        httpget +="&dlat=" + formatCoordinatesGMN(Math.abs(lat1 - lat2)) + 
        		"&dlon=" + formatCoordinatesGMN(dlon);
        
        // resolution is concatenated with Double's default string form, for example "1.483", while
        // the coordinates use formatCoordinatesGMN.
        httpget +="&days=" + f_days + "&interval=" + time_interval + "&rlat=" + resolution + "&rlong=" + resolution;

        // gmn dataset parameter
        if (model.equalsIgnoreCase("gfs_100"))
            httpget+="&dataset=gfs";
        else if (model.equalsIgnoreCase("ww3_glo"))
            httpget+="&dataset=nww3_add";
        else if (model.equalsIgnoreCase("fnmoc_glo"))
            httpget+="&dataset=fnmoc_global";
        else if (model.equalsIgnoreCase("hycom"))
            httpget+="&dataset=hycom_uv3z";

        // The two verbose logs record the corner inputs and the final query, so a wrong centre or
        // span can be traced back to its corners.
        Log.v(logTag, "GMN param:" + model + " " + lat1 + " " + lon1 + " " + lat2 + " " + lon2);
        Log.v(logTag, "GMN Request: " + httpget);
        return httpget;
    }

    /**
     * Wraps the GMN query for email: it adds the terminating ';', encodes the UTF-8 bytes in
     * base64, prefixes "begin-base64\n" and appends "====". The UnsupportedEncodingException catch
     * can't fire, since UTF-8 is always supported. If it could, the body would be the empty
     * string.
     */
    private static String encodeBase64Request(String httpget) {
        String gribRequest = "";
        // terminal ";" of the request
        httpget +=";";
        try {
	        // Base64.DEFAULT wraps the output into lines and ends it with a newline, so the "===="
	        // added below starts on its own line.
	        gribRequest = Base64.encodeToString(httpget.getBytes("UTF-8"), Base64.DEFAULT);
        } catch (UnsupportedEncodingException e)
        {
        	Log.e(logTag, ""+e.getMessage());
        }
        // The framing text is added around the encoded data, not inside it, so any change to the
        // frame must keep the base64 lines intact.
        String encodedRequest = "begin-base64\n"+gribRequest;
        encodedRequest+="====";
        Log.v(logTag, "GMN base64 encoded request: "+encodedRequest);
        logger.debug(logTag+" GMN base64 encoded request: "+encodedRequest);
        return encodedRequest;
    }


    /**
     * Same directory handling and UTC timestamp as buildGmnFileName, with "_sg_" in the name, for
     * example "gfs_050_sg_<timestamp>.grb.bz2". Returns null when the directory cannot be created.
     */
    private static String buildJalvoNoFileName(String model) {
        String directoryname = preferences.getString("my_grib_directory", "");
        if (directoryname.length() == 0) {
            directoryname = "download"; // default directory name
        }

        File f_directory = new File(Environment.getExternalStorageDirectory() + "/" + directoryname);
        boolean directoryExists = true;
        if (!f_directory.exists()) {
            directoryExists = f_directory.mkdir();
        }

        // File name
        // yyyymmdd_hhmiss
        String fileName=null;
        if (directoryExists){
            SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd_HHmmss");
            df.setTimeZone(TimeZone.getTimeZone("UTC"));
            Calendar c = Calendar.getInstance();
            String date = df.format(c.getTime());
            fileName = model + "_sg_" + date + ".grb.bz2";
        }
        return fileName;
    }

    /**
     * Builds the JalvoNo HTTP query string and puts "request_auth=<md5>&" in front of it. The hash
     * input lists the same field values as the query in the same order, without names or
     * separators, followed by a fixed string that is never placed in the query. Changing a query
     * field therefore also needs the matching change in the checksum part below.
     */
    private static String buildGribQuery(String model, double lat1, double long1, double lat2, double long2, Double resolution, Integer time_interval, Integer f_days, boolean pressure, boolean cloud_cover, boolean rain, boolean air_temperature, boolean cape, boolean wave, boolean hgt500, boolean moving_forecasts, Integer moving_forecasts_speed, Integer moving_forecasts_course, boolean isAddEqualSignToRequest) {
        // model
        String httpget = "model=";
        // This maps model names case-insensitively to the names sent to the server, joining the
        // parts of myocean names. A model not in the list leaves "model=" empty.
        if (model.equalsIgnoreCase("gfs_025")) {
            httpget += model.toLowerCase();
        } else if (model.equalsIgnoreCase("gfs_050")) {
            httpget += model.toLowerCase();
        } else if (model.equalsIgnoreCase("gfs_100")) {
            httpget += model.toLowerCase();
        } else if (model.equalsIgnoreCase("ww3_glo")) {
            httpget += "ww3_glo";
        } else if (model.equalsIgnoreCase("myocean_ibi")) {
            httpget += "myoceanibi";
        } else if (model.equalsIgnoreCase("myocean_global")) {
            httpget += "myoceanglobal";
        } else if (model.equalsIgnoreCase("myocean_global_met")) {
            httpget += "myoceanglobal_met";
        } else if (model.equalsIgnoreCase("myocean_med")) {
            httpget += "myoceanmed";
        } else if (model.equalsIgnoreCase("myocean_baltic")) {
            httpget += "myoceanbaltic";
        } else if (model.equalsIgnoreCase("myocean_enws")) {
            httpget += "myoceanenws";
        }else if (model.equalsIgnoreCase("arome")) {
            httpget += "arome";
        } else if (model.equalsIgnoreCase("arpege_europe")) {
            httpget += "arpege_europe";
        } else if (model.equalsIgnoreCase("arpege_monde")){
        	httpget += "arpege_monde";
        } else if (model.equalsIgnoreCase("nam_conus")) {
            httpget += model.toLowerCase();
        } else if (model.equalsIgnoreCase("nam_conus_nest")) {
            httpget += model.toLowerCase();
        }

        // step_from
        httpget += "&step_from=0";

        // step_to
        httpget += "&step_to=";
        // The end step is in hours. For example, 2 days gives step_to=48, and step_dt is the
        // interval in hours.
        httpget += Integer.toString(f_days * 24);

        // step_dt
        httpget += "&step_dt=";
        httpget += Integer.toString(time_interval);

        // variables
        if (model.toLowerCase().contains("gfs")) {
            // wind
            httpget += "&wind=on";
            // pressure
            if (pressure) httpget+= "&pressure=on";
            else httpget += "&pressure=off";
            // cloud cover
            if (cloud_cover) httpget+= "&clouds=on";
            else httpget += "&clouds=off";
            // rain
            if (rain) httpget+= "&rain=on";
            else httpget += "&rain=off";
            // wave
            if (wave) httpget+= "&wave=on";
            else httpget += "&wave=off";
        }
        // Models containing "ww3_glo" send only wind and wave flags. Names containing "gfs" are
        // handled above and cannot match here.
        if (model.toLowerCase().contains("ww3_glo")) {
            // wind
            httpget += "&wind=on";
            // wave
            if (wave) httpget+= "&wave=on";
            else httpget += "&wave=off";
        }
        // For nam_conus models, clouds and rain are always sent off whatever the preferences. Only
        // pressure follows the user's choice.
        if (model.toLowerCase().contains("nam_conus")) {
            // wind
            httpget += "&wind=on";
            // pressure
            if (pressure) httpget+= "&pressure=on";
            else httpget += "&pressure=off";
            // cloud cover
            httpget += "&clouds=off";
            // rain
            httpget += "&rain=off";
        }
        // arome and arpege get the same fixed flags as nam_conus. Models matching none of these
        // blocks, such as myocean, send no variable flags.
        if (model.toLowerCase().contains("arome") || model.toLowerCase().contains("arpege")) {
            // wind
            httpget += "&wind=on";
            // pressure
            if (pressure) httpget+= "&pressure=on";
            else httpget += "&pressure=off";
            // cloud cover
            httpget += "&clouds=off";
            // rain
            httpget += "&rain=off";
        }
        
        // region
        httpget += "&toplat=" + String.format(Locale.US, "%.2f", lat1);
        // Locale.US forces a decimal dot. toplat and leftlon come from the north-west corner and
        // bottomlat and rightlon from the south-east, each rounded to two decimals.
        httpget += "&leftlon=" + String.format(Locale.US, "%.2f", long1);
        httpget += "&bottomlat=" + String.format(Locale.US, "%.2f", lat2);
        httpget += "&rightlon=" + String.format(Locale.US, "%.2f", long2);

        // compress
        if (model.toLowerCase().contains("gfs") || model.toLowerCase().contains("ww3") || model.toLowerCase().contains("arome") || model.toLowerCase().contains("arpege") || model.toLowerCase().contains("nam")) {
            // Compression is asked for by name substring. Every other model, such as the myocean
            // ones, gets compress=no.
            httpget += "&compress=yes";
        } else {
            httpget += "&compress=no";
        }

        // version carries the stored free/paid preference string, and falls back to
        // JalvoNoApp.getVersion() only when that key is absent. lic is the stored license_status,
        // or 0 when unset.
        String app = preferences.getString("jalvono_free_paid", Integer.toString(JalvoNoApp.getVersion()));
        int isLicenseValidated = preferences.getInt("license_status", 0); // by default considered as not validated
        httpget += "&app=1&version="+ app + "&lic=" + isLicenseValidated;

        // authentication: md5 of the request parameters and a shared secret
        String checkSum = "";
        // The checksum starts with a model token. For names containing "gfs" or "ww3_glo" it is
        // the lower-cased model name, and the other names use the same joined form as the query.
        if (model.toLowerCase().contains("gfs")) {
            checkSum += model.toLowerCase();
        } else if (model.toLowerCase().contains("ww3_glo")) {
            checkSum += model.toLowerCase();
        } else if (model.equalsIgnoreCase("myocean_ibi")) {
            checkSum += "myoceanibi";
        } else if (model.equalsIgnoreCase("myocean_global")) {
            checkSum += "myoceanglobal";
        } else if (model.equalsIgnoreCase("myocean_global_met")) {
            checkSum += "myoceanglobal_met";
        } else if (model.equalsIgnoreCase("myocean_med")) {
            checkSum += "myoceanmed";
        } else if (model.equalsIgnoreCase("myocean_baltic")) {
            checkSum += "myoceanbaltic";
        } else if (model.equalsIgnoreCase("myocean_enws")) {
            checkSum += "myoceanenws";
        } else if (model.equalsIgnoreCase("arome")) {
            checkSum += "arome";
        } else if (model.equalsIgnoreCase("arpege_europe")) {
            checkSum += "arpege_europe";
        }else if (model.equalsIgnoreCase("arpege_monde")){
        	checkSum += "arpege_monde";
        } else if (model.equalsIgnoreCase("nam_conus")) {
            checkSum += "nam_conus";
        } else if (model.equalsIgnoreCase("nam_conus_nest")) {
            checkSum += "nam_conus_nest";
        }   
        // Then come the start step "0", the end step in hours and the interval, concatenated. For
        // example, 2 days at 3 hours adds "0483".
        checkSum += "0";
        checkSum += Integer.toString(f_days * 24);
        checkSum += Integer.toString(time_interval);
        // variables
        if (model.toLowerCase().contains("gfs")) {
            // wind
            checkSum += "on";
            // pressure
            if (pressure) checkSum += "on";
            else checkSum += "off";
            // cloud cover
            if (cloud_cover) checkSum += "on";
            else checkSum += "off";
            // rain
            if (rain) checkSum += "on";
            else checkSum += "off";
            // wave
            if (wave) checkSum += "on";
            else checkSum += "off";
        }
        if (model.toLowerCase().contains("ww3")) {
            // wave
            checkSum += "on";
            if (wave) checkSum += "on";
            else checkSum += "off";
        }
        if (model.toLowerCase().contains("arome") || model.toLowerCase().contains("arpege") || model.toLowerCase().contains("nam_conus")) {
            // wind
            checkSum += "on";
            // pressure
            if (pressure) checkSum += "on";
            else checkSum += "off";
            // cloud cover and rain, sent off for these models
            checkSum += "off";
            checkSum += "off";
        }
        // region
        checkSum += String.format(Locale.US, "%.2f", lat1);
        checkSum += String.format(Locale.US, "%.2f", long1);
        checkSum += String.format(Locale.US, "%.2f", lat2);
        checkSum += String.format(Locale.US, "%.2f", long2);
        // compress
        if (model.toLowerCase().contains("gfs") || model.toLowerCase().contains("ww3") || model.toLowerCase().contains("arome") || model.toLowerCase().contains("arpege") || model.toLowerCase().contains("nam_conus") ) {
            checkSum += "yes";
        } else {
            checkSum += "no";
        }
        // The tail mirrors "&app=1&version=..&lic=..". For example, app "0" with license 0 appends
        // "100".
        checkSum += "1" + app + isLicenseValidated;
        checkSum += "YOUR_REQUEST_AUTH_SECRET";                 // secret key
        // For a gfs_050 request over 2 days at 3 hours with pressure, clouds and rain on and wave
        // off, the hash input starts "gfs_050" + "0483" + "onononoff". It continues with
        // "50.00-5.00" and the remaining limits, then "yes", "100" and the fixed string.
        String checkSumHash = md5(checkSum);

        return "request_auth=" + checkSumHash + "&" + httpget;
    }


    /**
     * Returns the MD5 digest of s as 32 lower-case hex digits. The bytes come from
     * String.getBytes() in the platform default charset.
     */
    private static String md5(String s) {

        MessageDigest m = null;
        try {
            m = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            Log.e(logTag, "NoSuchAlgorithmException: " + e.getMessage(), e);
            logger.error("GribRequest MD5_Hash NoSuchAlgorithmException: " + e.getMessage());
        }
        m.update(s.getBytes(), 0, s.length());
        // BigInteger with signum 1 treats the digest as unsigned, so toString(16) never returns a
        // leading minus. It does drop leading zero digits.
        String s1 = new BigInteger(1, m.digest()).toString(16);
        // A digest whose first byte is 0x0a yields 31 hex digits starting with "a", and one "0" is
        // added in front.
        while (s1.length() < 32) { // left-pad the hash with zeros to 32 hex digits
            s1 = "0" + s1;
        }
        return s1;
    }


    /**
     * Same directory handling and UTC timestamp as the other file-name builders, with "_gc_" and a
     * plain ".grb" extension, since Great_Circle requests use compress="no".
     */
    private static String buildGreatCircleFileName(String model) {

        // Create file name
        String directoryname = preferences.getString("my_grib_directory", "");
        if (directoryname.length() == 0) {
            directoryname = "download"; // default directory name
        }

        File f_directory = new File(Environment.getExternalStorageDirectory() + "/" + directoryname);
        boolean directoryExists = true;
        if (!f_directory.exists()) {
            directoryExists = f_directory.mkdir();
        }

        // File name
        // yyyymmdd_hhmiss
        String fileName = null;
        if (directoryExists){
            SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd_HHmmss");
            df.setTimeZone(TimeZone.getTimeZone("UTC"));
            Calendar c = Calendar.getInstance();
            String date = df.format(c.getTime());

            fileName = model + "_gc_" + date + ".grb";
        }
        return fileName;
    }

    /**
     * Intersects the requested box with the model area stored in the account XML, moving the model
     * edges 0.01 degree inward. It returns "top left bottom right" with two decimals, or one of
     * two all-zero sentinel strings when the box misses the model area.
     */
    private static String buildGreatCircleLimits(String model, double lat1, double long1, double lat2, double long2) {
        String file_gc_account_info = Environment.getExternalStorageDirectory() + "/jalvono/greatcircle/gc_user_account.xml";
        double modelLatTop = 0.0;
        double modelLatBottom = 0.0;
        double modelLonLeft = 0.0;
        double modelLonRight = 0.0;
        double margin = 0.01;


        // If the file cannot be read or parsed, the limits left unread stay 0.0, and the tests
        // below run against those zeros.
        try {
            modelLatTop = GreatCircle_Verify_User_Account.getmodelLimit(file_gc_account_info, model, "top_lat");
            modelLatBottom = GreatCircle_Verify_User_Account.getmodelLimit(file_gc_account_info, model, "bottom_lat");
            modelLonLeft = GreatCircle_Verify_User_Account.getmodelLimit(file_gc_account_info, model, "left_lon");
            modelLonRight = GreatCircle_Verify_User_Account.getmodelLimit(file_gc_account_info, model, "right_lon");

        } catch (NumberFormatException e) {
            Log.e(logTag, "NumberFormatException: " + e.getMessage(), e);
            logger.error("GribRequest build_great_circle_limits NumberFormatException: " + e.getMessage());
        } catch (IOException e) {
            Log.e(logTag, "IOException: " + e.getMessage(), e);
            logger.error("GribRequest build_great_circle_limits IOException: " + e.getMessage());
        }

        double Top;
        double Bottom;
        double Left;
        double Right;
        // lat1 is the top and lat2 the bottom, so this tests for no latitude overlap. The -1.00
        // longitudes keep this sentinel distinct from the longitude one.
        if (modelLatBottom > lat1 || modelLatTop < lat2) {
            Top = 0.0;
            Bottom = 0.0;
            Left = -1.0;
            Right = -1.0;
        } else if (modelLonLeft > long2 || modelLonRight < long1) {
            Top = 0.0;
            Bottom = 0.0;
            Left = 0.0;
            Right = 0.0;
        } else {
            // For example, a model area of 20 to 60 latitude and -30 to 10 longitude with a box of
            // 65/40 and -10/20 gives "59.99 -10.00 40.00 9.99".
            Top = Math.min(modelLatTop - margin, lat1);
            Bottom = Math.max(modelLatBottom + margin, lat2);
            Left = Math.max(modelLonLeft + margin, long1);
            Right = Math.min(modelLonRight - margin, long2);
        }
        // "%,.2f" uses the default locale, so replacing commas turns a decimal comma (as in
        // French) into a dot. The sentinel comparisons and the parsing in calcGreatCircleFileSize
        // then work in any locale. Values stay below 1000, so no grouping separator appears.
        String Topstr = String.format("%,.2f", Top);
        String Bottomstr = String.format("%,.2f", Bottom);
        String Leftstr = String.format("%,.2f", Left);
        String Rightstr = String.format("%,.2f", Right);
        String limits = Topstr + " " + Leftstr + " " + Bottomstr + " " + Rightstr;
        limits = limits.replace(",", ".");
        return limits;

    }

    /**
     * Builds a single self-closing grib_request element. For example: <grib_request version="1"
     * soft_key="K" model="gfs" step_from="now" step_to="48" step_dt="3" var="10u,10v,prmsl"
     * ll="59.99 -10.00 40.00 9.99" compress="no" grib_version="1" />.
     */
    private static String buildGreatCircleXmlRequest(String soft_key, String model, String ll, Integer time_interval, Integer f_days, Boolean pressure, Boolean cloud_cover, Boolean rain, Boolean air_temperature, Boolean cape, Boolean wave, Boolean current) {
        String gribRequestXml;
        gribRequestXml = "<grib_request version=\"1\" soft_key=\"" + soft_key + "\"";
        gribRequestXml += " model=\"" + model.toLowerCase() + "\"";
        gribRequestXml += " step_from=\"now\" step_to=\"" + f_days * 24 + "\"";
        gribRequestXml += " step_dt=\"" + time_interval + "\"";
        String variables = null;
        variables = " var=\"10u,10v";
        if (pressure) variables += ",prmsl";
        if (cloud_cover) variables += ",tcc";
        if (rain) variables += ",apcp";
        if (air_temperature) variables += ",2t";
        if (cape)variables += ",cape";

        // Wave models and current models replace the whole variable list. For ww3_glo and ww3_eu
        // the wind and atmosphere choices above are discarded, and ofs or any name containing
        // "myocean" get currents only.
        if (model.equals("ww3_glo") || model.equals("ww3_eu")) {
            variables = " var=\"wvdir,swh";
        }
        if (model.equals("ofs") || model.toLowerCase().contains("myocean".toLowerCase())) {
            variables = " var=\"ucurr,vcurr";
        }
        gribRequestXml += variables;
        gribRequestXml += "\" ll=\"";
        gribRequestXml += ll;
        gribRequestXml += "\" compress=\"no\" grib_version=\"1\" />";

        return gribRequestXml;
    }

    /**
     * Builds the email form of the Great_Circle request: a request element inside a gribmail
     * element, with the same attributes as buildGreatCircleXmlRequest but without soft_key and
     * grib_version.
     */
    private static String buildGribmailRequest(String model, String ll, Integer time_interval, Integer f_days, Boolean pressure, Boolean cloud_cover, Boolean rain, Boolean air_temperature, Boolean cape, Boolean wave, Boolean current) {
        String gribmailRequest = "";
        gribmailRequest += "<gribmail>\n" +
                "<request ";
        gribmailRequest += " model=\"" + model.toLowerCase() + "\"";
        gribmailRequest += " step_from=\"now\" step_to=\"" + f_days * 24 + "\"";
        gribmailRequest += " step_dt=\"" + time_interval + "\"";
        String variables = " var=\"10u,10v";
        if (pressure) variables += ",prmsl";
        if (cloud_cover) variables += ",tcc";
        if (rain) variables += ",apcp";
        if (air_temperature) variables += ",2t";
        if (cape)variables += ",cape";
        if (model.equals("ww3_glo") || model.equals("ww3_eu")) {
            variables = " var=\"wvdir,swh";
        }
        // Here only ofs and the exact name myocean_ibi are switched to currents, while the HTTP
        // XML builder switches every name containing "myocean".
        if (model.equals("ofs") || model.equals("myocean_ibi")) {
            variables = " var=\"ucurr,vcurr";
        }
        gribmailRequest += variables;
        gribmailRequest += "\" ll=\"";
        gribmailRequest += ll;
        gribmailRequest += "\" compress=\"no\" ></request>\n</gribmail>";
        return gribmailRequest;
    }

    /**
     * Returns true unless the account file says otherwise. A read or parse failure leaves the
     * default true, so the request is allowed.
     */
    private static boolean isModelAllowed(String model) {

        boolean isModelAllowed = true;
        String file_gc_account_info = Environment.getExternalStorageDirectory() + "/jalvono/greatcircle/gc_user_account.xml";

        try {
            isModelAllowed = GreatCircle_Verify_User_Account.getUserAccountModelCheck(file_gc_account_info, model);
        } catch (NumberFormatException e) {
            Log.e(logTag, "NumberFormatException: " + e.getMessage(), e);
            logger.error("GribRequest isModelAllowed NumberFormatException: " + e.getMessage());
        } catch (IOException e) {
            Log.e(logTag, "IOException: " + e.getMessage(), e);
            logger.error("GribRequest isModelAllowed IOException: " + e.getMessage());
        }

        return isModelAllowed;
    }

    /**
     * Localized, multi-line text for the SailDocs confirmation dialog. It uses the same widened
     * limits and variable codes as buildSendCommand, so the user sees what will be mailed.
     */
    private static String buildRequestDescription(String model, int lat1, int long1, int lat2, int long2, Double resolution, Integer time_interval, Integer time_interval2, Integer f_days, Boolean pressure, Boolean cloud_cover, Boolean rain, Boolean air_temperature, Boolean cape, Boolean wave, Boolean hgt500, Boolean moving_forecasts, Integer moving_forecasts_speed, Integer moving_forecasts_course) {
        String message = resources.getString(R.string.model) + model +"\n";
        message += resources.getString(R.string.limits) + formatLatitude(lat1, 1) + " - " + formatLatitude(lat2, -1) + " / " + convertLng(long1, -1) + " - " +  convertLng(long2, 1) + "\n";
        message += resources.getString(R.string.resolution) + resolution +"°\n";
        message += resources.getString(R.string.time_iterval) + time_interval + resources.getString(R.string.hours);
        message += resources.getString(R.string.wind_speed_MF) + f_days +resources.getString(R.string.wind_speed_MF_day);
        message += resources.getString(R.string.file_content_info) + " WIND";
        if (pressure) message += ",PRESS";
        if (cloud_cover) message += ",TCDC";
        if (rain) message += ",APCP";
        if (air_temperature) message += ",AIRTMP";
        if (cape) message += ",CAPE";
        if (hgt500) message += ",HGT500";
        if (model.equals("WW3")) message += ",HTSGW,WVDIR,WVPER";
        else if (wave) message += ",WAVE";

        // Moving forecast
        if (moving_forecasts) message += "\n" + resources.getString(R.string.course_speed) + moving_forecasts_speed + " " + resources.getString(R.string.days) + ", " + moving_forecasts_course + "°";
        return message;
    }

    /**
     * Subscription form of the description. The subscription days, interval and time follow the
     * variable list, and the moving-forecast text, when present, ends with a newline rather than
     * starting with one.
     */
    private static String buildSubscriptionDescription(String model, int lat1, int long1, int lat2, int long2, Double resolution, Integer time_interval, Integer time_interval2, Integer f_days, Boolean pressure, Boolean cloud_cover, Boolean rain, Boolean air_temperature, Boolean cape, Boolean wave, Boolean hgt500, Boolean moving_forecasts, Integer moving_forecasts_speed, Integer moving_forecasts_course, Integer subscription_days, String subscription_time, Integer subscription_interval) {
        String message = resources.getString(R.string.model) + model +"\n";
        message += resources.getString(R.string.limits) + formatLatitude(lat1, 1) + " - " + formatLatitude(lat2, -1) + " / " + convertLng(long1, -1) + " - " +  convertLng(long2, 1) + "\n";
        message += resources.getString(R.string.resolution) + resolution +"°\n";
        message += resources.getString(R.string.time_iterval) + time_interval + resources.getString(R.string.hours);
        message += resources.getString(R.string.wind_speed_MF) + f_days +resources.getString(R.string.wind_speed_MF_day);
        message += resources.getString(R.string.file_content_info) + " WIND";
        if (pressure) message += ",PRESS";
        if (cloud_cover) message += ",TCDC";
        if (rain) message += ",APCP";
        if (air_temperature) message += ",AIRTMP";
        if (cape) message += ",CAPE";
        if (hgt500) message += ",HGT500";
        if (model.equals("WW3")) message += ",HTSGW,WVDIR,WVPER";
        else if (wave) message += ",WAVE";

        // Moving forecast
        if (moving_forecasts) message += resources.getString(R.string.course_speed) + moving_forecasts_speed + " " + resources.getString(R.string.days) + ", " + moving_forecasts_course + "°\n";

        message += resources.getString(R.string.app_subscription_days) + subscription_days + resources.getString(R.string.app_subscription_days2) + ",";
        message += resources.getString(R.string.app_subscription_interval) + subscription_interval;
        message += resources.getString(R.string.app_subscription_time) + subscription_time;
        return message;
    }


    /**
     * Builds the text shown in the Iridium dialog. It produces the same string as buildSendUrl for
     * the same arguments.
     */
    private static String buildSendUrlForDays(String model_name, int f_days) {
        String message = "send ";
        message += "http://gribserver.example/grib/" + model_name + "_" + f_days + "d.grb.bz2";
        return message;
    }

    /**
     * The dialog text for an Iridium subscription: the "sub" line with the file path, then the
     * localized days, interval and time instead of the key=value terms that are mailed.
     */
    private static String buildSubscribeMessage(String model_name, int f_days, Integer subscription_days, String subscription_time, Integer subscription_interval) {
        String message = "sub ";
        message += "http://gribserver.example/grib/" + model_name + "_" + f_days + "d.grb.bz2\n";

        message += resources.getString(R.string.app_subscription_days) + subscription_days + resources.getString(R.string.app_subscription_days2) + ",";
        message += resources.getString(R.string.app_subscription_interval) + subscription_interval;
        message += resources.getString(R.string.app_subscription_time) + subscription_time;
        return message;
    }

    /**
     * Description for the GMN email dialog. The decimal limits are shown to one decimal and one
     * degree wider on each side, and the parameters are listed as plain words.
     */
    private static String buildGmnDescription(String model, double lat1, double long1, double lat2, double long2, Integer f_days, boolean wind, boolean pressure, boolean wave, boolean current) {
        String message = resources.getString(R.string.model) + model +"\n";
        message += resources.getString(R.string.limits) + formatLatitude(lat1, 1) + " - " + formatLatitude(lat2, -1) + " / " + convertLng(long1, -1) + " - " +  convertLng(long2, 1) + "\n";
        message += resources.getString(R.string.wind_speed_MF) + f_days + resources.getString(R.string.wind_speed_MF_day);
        message += resources.getString(R.string.file_content_info);
        if (wind) message += " wind";
        if (pressure) message += ",pressure";
        if (wave) message += ",wave";
        if (current) message += " current";
        return message;
    }

    /**
     * Shows the confirmation dialog for every mailed request except GMN. The title holds the size
     * truncated to whole kilobytes. SailDocs and Iridium mail to one destination and all other
     * sources to another. Nothing is sent until the user presses OK.
     */
    private static void showRequestDialog(String source, String send_message, String message, double file_size, final SharedPreferences preferences) {
        String title = resources.getString(R.string.dialog_saildocs_send_grib_request1) + (int)file_size + " kb";
        String text;
        String destination;
        if (source.equals("SailDocs")){
            text = resources.getString(R.string.dialog_saildocs_send_grib_request2) + message + resources.getString(R.string.dialog_saildocs_send_grib_request3) + (int)file_size + " kb.\n";
            destination = "query@saildocs.com";
        } else if (source.equals("JalvoNo_for_Iridium")){
            text = resources.getString(R.string.dialog_saildocs_send_grib_request2) + message + resources.getString(R.string.dialog_saildocs_send_grib_request3) + (int)file_size + " kb.\n";
            destination = "query@saildocs.com";
        } else {
            text = resources.getString(R.string.dialog_greatcircle_send_grib_request2) + message + resources.getString(R.string.dialog_saildocs_send_grib_request3) + (int)file_size + " kb.\n";
            destination = "gribmail@gribservice.example";
        }

        // The builder uses the stored activity, so this works only after submitRequest has set it.
        // EmailSendClickListener gets the preferences, destination, title and command to send, and
        // Cancel shows InfoToastClickListener's response.
        AlertDialog.Builder request = new AlertDialog.Builder(activity)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(resources.getString(R.string.dialog_saildocs_send_grib_request))
                .setMessage(text)
                .setPositiveButton(resources.getString(R.string.dialog_ok), new EmailSendClickListener(preferences, destination, title, send_message))
                .setNegativeButton(resources.getString(R.string.dialog_cancel), new InfoToastClickListener());
        request.show();
    }

    /**
     * GMN variant of the dialog. The title starts with the source name, and
     * RoboGribEmailClickListener gets no destination argument, only the preferences, title and
     * base64 body.
     */
    private static void showRoboGribRequestDialog(String source, String send_message, String message, double file_size, final SharedPreferences preferences) {
        String title = source + " - " + resources.getString(R.string.dialog_saildocs_send_grib_request1) + (int)file_size + " kb";
        String text;
        text = resources.getString(R.string.dialog_roboacces_file_request1) + message + resources.getString(R.string.dialog_saildocs_send_grib_request3) + (int)file_size + " kb.\n";

        AlertDialog.Builder request = new AlertDialog.Builder(activity)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(resources.getString(R.string.dialog_saildocs_send_grib_request))
                .setMessage(text)
                .setPositiveButton(resources.getString(R.string.dialog_ok), new RoboGribEmailClickListener(preferences, title, send_message))
                .setNegativeButton(resources.getString(R.string.dialog_cancel), new NoticeToastClickListener());
        request.show();
    }

    /**
     * Estimates the SailDocs size in kilobytes from the one-degree widened box. For box 45/40 and
     * -5/3 at 1.0 degree, 3 hours, 2 days and 5 variables: 8 rows × 11 columns × 17 steps × 5 =
     * 7480 points. That gives 7480 × 0.00152 + 1.4 ≈ 12.77. Days beyond 7.5 are counted at 2.5
     * degrees and 12 hours.
     */
    private static double estimateGribSize(int lat1, int lat2, int long1, int long2, double resolution, int time_interval, int f_days, int total_cload) {
        double file_size, file_size2;
        // first 7.5 days at the requested resolution and time interval
        file_size = (int) ((Math.abs(lat2 - 1 - (lat1 + 1)) + 1) / resolution * (Math.abs(long2 + 1 - (long1 - 1)) + 1) / resolution * (Math.min(f_days, 7.5) * 24.0 / time_interval + 1.0) * total_cload) * 0.00152 + 1.4;
        // remaining days at 2.5 degrees and 12 hours
        file_size2 = 0.00152 * (int) ((Math.abs(lat2 - 1 - (lat1 + 1)) + 1) / 2.5 * (Math.abs(long2 + 1 - (long1 - 1)) + 1) / 2.5 * (Math.max(f_days - 7.5, 0.0) * 24.0 / 12.0) * total_cload);
        // 1.4 is added again here on top of the 1.4 already in file_size, so the example above
        // returns floor(12.77 + 1.4) = 14.
        return Math.floor(file_size2 + file_size + 1.4);
    }

    /**
     * Estimates the Great_Circle size in kilobytes from the clipped limits string, which must hold
     * four space-separated numbers with dot decimals. It uses the model resolution from the
     * account file, or 1.0 if that read fails. For "59.99 -10.00 40.00 9.99" at 0.5 degree, 2
     * days, 3 hours and 5 variables: 39.98 × 39.98 × 17 × 5 ≈ 135864 points, which gives
     * floor(135864 × 0.00158 + 15) = 229.
     */
    private static double calcGreatCircleFileSize(String ll, int time_interval, int f_days, int total_cload, String model) {
        String[] limits = ll.split("\\s+");
        double Lat1 = Double.parseDouble(limits[0]);
        double Long1 = Double.parseDouble(limits[1]);
        double Lat2 = Double.parseDouble(limits[2]);
        double Long2 = Double.parseDouble(limits[3]);
        double resolution = 1.0;

        String file_gc_account_info = Environment.getExternalStorageDirectory() + "/jalvono/greatcircle/gc_user_account.xml";
        try {
            resolution = GreatCircle_Verify_User_Account.getmodelResolution(file_gc_account_info, model);
        } catch (NumberFormatException e) {
            Log.e(logTag, "NumberFormatException: " + e.getMessage(), e);
            logger.error("GribRequest calcGreatCircleFileSize NumberFormatException: " + e.getMessage());
        } catch (IOException e) {
            Log.e(logTag, "IOException: " + e.getMessage(), e);
            logger.error("GribRequest calcGreatCircleFileSize IOException: " + e.getMessage());
        }
        double file_size2 = Math.abs(Lat2-Lat1) / resolution;
        file_size2 = Math.abs(Long2-Long1) / resolution * file_size2;
        // The step count uses integer division. For example, 2 days at a 5-hour interval gives
        // 48/5 + 1 = 10 steps, not 10.6.
        file_size2 = file_size2 * (f_days*24/time_interval + 1);
        file_size2 = file_size2 * total_cload;
        file_size2 = (int)file_size2 * 0.00158 + 15.0;
        return Math.floor(file_size2);
    }

    /**
     * Estimates the JalvoNo size in kilobytes. For box 50/40 and -5/3 at 0.5 degree, 3 hours, 2
     * days and 5 variables: 20 × 16 × 17 × 5 = 27200 points. That gives floor(0.002113354 × 27200
     * + 15) = 72, and 72 × 0.65 = 46.8. The model argument does not enter the result.
     */
    private static double estimateJalvoNoSize(double lat1, double lon1, double lat2, double lon2, double resolution, int time_interval, int f_days, int total_cload, String model) {
        double file_size, file_size2;
        int grid_points;

        // first 8 days at the requested resolution and time interval
        file_size = Math.abs(lat2-lat1) / resolution;
        file_size = file_size * (Math.abs(lon2-lon1)/ resolution);
        file_size = file_size * (1+ Math.min(8, f_days)*24/time_interval);
        file_size = file_size * total_cload;
        grid_points = (int) file_size;
        // remaining days at 2.5 degrees and 12 hours
        if (f_days > 8){
            file_size2 = Math.abs(lat2-lat1) / 2.5;
            file_size2 = file_size2 * (Math.abs(lon2-lon1)/ 2.5);
            // Each day past the eighth adds two 12-hour steps at 2.5 degrees. For example, 10 days
            // add 1 + 2×24/12 = 5 steps of the coarse grid.
            file_size2 = file_size2 * (1+ (f_days-8)*24/12);
            file_size2 = file_size2 * total_cload;
            grid_points += (int) file_size2;
        }
        file_size = Math.floor(0.002113354 * grid_points + 15.0); // file size compared to real file size

        // The 0.65 factor is applied after flooring, so the result can have decimals, such as
        // 46.8, and is compared to the limit as is.
        file_size = file_size * 0.65;
        return file_size;
    }

    /**
     * Estimates the GMN size over at most 8 days, with no coarse tail. For the same 27200-point
     * example, floor(0.0022 × 27200 + 2) = 61, and 61 × 0.65 = 39.65.
     */
    private static double estimateGmnSize(double lat1, double lon1, double lat2, double lon2, double resolution, int time_interval, int f_days, int total_cload) {
        double file_size;
        int grid_points;

        // file size not compressed
        file_size = Math.abs(lat2-lat1) / resolution;
        file_size = file_size * (Math.abs(lon2-lon1)/ resolution);
        file_size = file_size * (1+ Math.min(8, f_days)*24/time_interval);
        file_size = file_size * total_cload;
        grid_points = (int) file_size;

        double uncompressedSize = Math.floor(0.0022 * grid_points + 2.0); // file size compared to real file size

        Log.v(logTag, "GMN uncompressed:"+uncompressedSize+"/ GMN compressed:"+uncompressedSize*0.65);

        // file size when compressed
        return uncompressedSize * 0.65;
    }


    /**
     * Splits one request into three Flurry events: source, method, model, limits and timing; the
     * variable flags; and the size with the subscription and moving-forecast flags. toString is
     * called on every Boolean, so none may be null. submitRequest always passes autoboxed
     * primitives.
     */
    private static void logFlurryEvents(String source, String request_method, String model, int lat1, int long1, int lat2, int long2, Double resolution, Integer time_interval, Integer f_days, double file_size, Boolean wind, Boolean pressure, Boolean cloud_cover, Boolean rain, Boolean air_temperature, Boolean cape, Boolean wave, Boolean hgt500, Boolean current, Boolean moving_forecasts, Integer moving_forecasts_speed, Integer moving_forecasts_course, Boolean subscription) {
	    Map<String, String> parameters = new HashMap<String, String>();
	    parameters.put("source", source);
	    parameters.put("request_method", request_method);
	    parameters.put("model", model);
	    parameters.put("lat1", String.valueOf(lat1));
	    parameters.put("lng1", String.valueOf(long1));
	    parameters.put("lat2", String.valueOf(lat2));
	    parameters.put("lng2", String.valueOf(long2));
	    parameters.put("resolution", String.valueOf(resolution));
	    parameters.put("time_interval", String.valueOf(time_interval));
	    parameters.put("f_days", String.valueOf(f_days));
		FlurryAgent.logEvent("Grib_Request_Sent",parameters);

		Map<String, String> parameters1 = new HashMap<String, String>();
	    parameters1.put("wind", wind.toString());
	    parameters1.put("pressure", pressure.toString());
	    parameters1.put("cloud_cover", cloud_cover.toString());
	    parameters1.put("precipitation", rain.toString());
	    parameters1.put("air_temperature", air_temperature.toString());
	    parameters1.put("cape", cape.toString());
	    parameters1.put("wave", wave.toString());
	    parameters1.put("hgt500", hgt500.toString());
	    parameters1.put("wave", wave.toString());
	    parameters1.put("current", current.toString());
	    FlurryAgent.logEvent("Grib_Request_Sent1",parameters1);

	    Map<String, String> parameters2 = new HashMap<String, String>();
	    parameters2.put("filesize", String.valueOf(file_size));
	    parameters2.put("is_subscribe", subscription.toString());	    
	    parameters2.put("moving_forecasts", moving_forecasts.toString());
	    FlurryAgent.logEvent("Grib_Request_Sent2", parameters2);
    }
    
    // Google Analytics request events
    private static void logEasyTrackerEvents(String source, String request_method, String model, int lat1, int long1, int lat2, int long2, Double resolution, Integer time_interval, Integer f_days, double file_size, Boolean wind, Boolean pressure, Boolean cloud_cover, Boolean rain, Boolean air_temperature, Boolean cape, Boolean wave, Boolean hgt500, Boolean current, Boolean moving_forecasts, Integer moving_forecasts_speed, Integer moving_forecasts_course, Boolean subscription) {
        // One counter event is sent, then one Google Analytics event per request field. Text
        // fields go in the label, and numbers go in the event value, which must be a long.
        EasyTracker easyTracker = EasyTracker.getInstance(context);
        easyTracker.send(MapBuilder.createEvent("Grib_Request_Sent_Counter", "counter", source, null).build());
        easyTracker.send(MapBuilder.createEvent("Grib_Request_Sent", "source", source, null).build());
        easyTracker.send(MapBuilder.createEvent("Grib_Request_Sent", "request_method", request_method, null).build());
        easyTracker.send(MapBuilder.createEvent("Grib_Request_Sent", "model", model, null).build());
        // Coordinates are sent × 100 and resolution × 10 so that fractions survive the cast to
        // long. For example, lat1 45 is sent as 4500 and resolution 0.5 as 5. The whole-degree
        // ints make the × 100 carry no extra precision.
        easyTracker.send(MapBuilder.createEvent("Grib_Request_Sent", "coordinates", "lat1", (long) (lat1 * 100)).build());
        easyTracker.send(MapBuilder.createEvent("Grib_Request_Sent", "coordinates", "lng1", (long) (long1 * 100)).build());
        easyTracker.send(MapBuilder.createEvent("Grib_Request_Sent", "coordinates", "lat2", (long) (lat2 * 100)).build());
        easyTracker.send(MapBuilder.createEvent("Grib_Request_Sent", "coordinates", "lng2", (long) (long2 * 100)).build());
        easyTracker.send(MapBuilder.createEvent("Grib_Request_Sent", "parameters", "resolution", (long) (resolution * 10.0)).build());
        easyTracker.send(MapBuilder.createEvent("Grib_Request_Sent", "parameters", "time_interval", (long) time_interval.intValue()).build());
        easyTracker.send(MapBuilder.createEvent("Grib_Request_Sent", "parameters", "f_days", (long) f_days.intValue()).build());
        easyTracker.send(MapBuilder.createEvent("Grib_Request_Sent", "parameters", "filesize", (long) file_size).build());
        easyTracker.send(MapBuilder.createEvent("Grib_Request_Sent", "parameters", "is_subscribe", (long) (subscription ? 1 : 0)).build());
        easyTracker.send(MapBuilder.createEvent("Grib_Request_Sent", "parameters", "moving_forecasts", (long) (moving_forecasts ? 1 : 0)).build());
        easyTracker.send(MapBuilder.createEvent("Grib_Request_Sent", "fields", "wind", (long) (wind ? 1 : 0)).build());
        easyTracker.send(MapBuilder.createEvent("Grib_Request_Sent", "fields", "pressure", (long) (pressure ? 1 : 0)).build());
        easyTracker.send(MapBuilder.createEvent("Grib_Request_Sent", "fields", "cloud_cover", (long) (cloud_cover ? 1 : 0)).build());
        easyTracker.send(MapBuilder.createEvent("Grib_Request_Sent", "fields", "precipitation", (long) (rain ? 1 : 0)).build());
        easyTracker.send(MapBuilder.createEvent("Grib_Request_Sent", "fields", "air_temperature", (long) (air_temperature ? 1 : 0)).build());
        easyTracker.send(MapBuilder.createEvent("Grib_Request_Sent", "fields", "cape", (long) (cape ? 1 : 0)).build());
        easyTracker.send(MapBuilder.createEvent("Grib_Request_Sent", "fields", "wave", (long) (wave ? 1 : 0)).build());
        easyTracker.send(MapBuilder.createEvent("Grib_Request_Sent", "fields", "hgt500", (long) (hgt500 ? 1 : 0)).build());
        easyTracker.send(MapBuilder.createEvent("Grib_Request_Sent", "fields", "current", (long) (current ? 1 : 0)).build());
    }

    /**
     * Validate e-mail with regular expression
     *
     * @param email e-mail for validation
     * @return true valid e-mail, false invalid e-mail
     */
    private static boolean isValidEmail(String email) {
        // matches() requires the whole string to fit the pattern, so the empty default from
        // preferences is rejected, since the local part needs at least one character.
        return EMAIL_ADDRESS_PATTERN.matcher(email).matches();
    }

    /**
     * Shifts the latitude by add (+1 for the top, -1 for the bottom) and adds a hemisphere letter.
     * For example, (45, 1) gives "46N" and (-3, -1) gives "4S". Zero falls into the else case, so
     * (-1, 1) gives "0S".
     */
    private static String formatLatitude(int point, int add) {
        point+=add;
        return point > 0? Integer.toString(point) + 'N' : Integer.toString(Math.abs(point)) + 'S';
    }

    /**
     * Decimal form with one digit after the dot (Locale.US) and a grouping comma that never shows
     * for latitudes. For example, (45.2, 1) gives "46.2N", and a zero result is labelled 'S'.
     */
    private static String formatLatitude(double point, int add) {
        point+=add;

        return point > 0? String.format(Locale.US,"%1$,.1f", Math.abs(point)) + 'N' : String.format(Locale.US,"%1$,.1f", Math.abs(point)) + 'S';
    }

    /**
     * Same rule for longitude with E and W. For example, (-5, -1) gives "6W" and (3, 1) gives
     * "4E". A longitude above 180 after the antimeridian shift is still written as east.
     */
    public static String convertLng(int lng, int add) {
        lng+=add;
        return lng > 0 ? Integer.toString(lng) + 'E' : Integer.toString(Math.abs(lng)) + 'W';
    }

    /**
     * Decimal longitude with one digit after the dot. For example, (189.95, 1) gives "191.0E",
     * since values past 180 are not wrapped.
     */
    public static String convertLng(double lng, int add) {
        lng+=add;
        return lng > 0 ? String.format(Locale.US,"%1$,.1f", Math.abs(lng)) + 'E' : String.format(Locale.US,"%1$,.1f", Math.abs(lng)) + 'W';
    }

    /**
     * Two decimals with a dot (Locale.US). The ',' flag adds grouping at 1000 and above, for
     * example 1234.5 gives "1,234.50", while -5 gives "-5.00".
     */
    public static String formatCoordinatesGMN(double point) {
        return String.format(Locale.US,"%1$,.2f", point);
    }


}
