/*
 * Opens a GRIB weather file with jgrib, indexes its records in a DB, and draws osmdroid map layers
 * for any chosen time by blending the two records that bracket that time. loadGrib opens the file,
 * posts progress messages to the handler and inserts the records in one transaction.
 * createAnyTimeOverlay later asks the DB for the previous and next record of each data type and
 * interpolates their values. It then works out grid coordinates, replaces the map's upper overlays
 * and may recenter the map. The open file and its name are static, so every instance sees the file
 * opened last. Errors are logged and turn into null, zero or early returns rather than exceptions.
 */
package com.jalvono.paid;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Spinner;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.TimeZone;

import net.sourceforge.jgrib.GribFile;
import net.sourceforge.jgrib.GribRecord;
import net.sourceforge.jgrib.NoValidGribException;
import net.sourceforge.jgrib.NotSupportedException;

import org.apache.log4j.Logger;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.osmdroid.api.IMapController;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

import util.FileSizeHelper;

public class Grib {

  /**
   * Errors go both to this log4j logger and to Android's Log under TAG; loadGrib also writes its
   * one-line summary of each read file here with logger.info.
   */
  private Logger logger = Logger.getLogger(Grib.class);

  /**
   * Static, so it is shared by every Grib instance. openGribFile replaces it, and isInGribFile,
   * createAnyTimeOverlay and the record helpers all read records from it.
   */
  private static GribFile gribFile = null;
  private static final String TAG = Grib.class.getSimpleName();
  private Context context = null;
  /**
   * Static as well, although both constructors assign it through this. Building any new Grib
   * changes the name that every existing instance uses for paths, preferences and log lines.
   */
  private static String gribFileName;
  private SharedPreferences prefs;
  /**
   * Created only in loadGrib. Until then it stays null, and createAnyTimeOverlay returns at once;
   * it holds the record index that the prev/next queries and record times come from.
   */
  private DB db = null;
  /**
   * Set by openGribFile from the file size in bytes divided by 1024 with integer division, e.g.
   * 1,536,000 bytes gives 1500. It is sent to analytics and appended as the last field of
   * loadGrib's summary line.
   */
  private int fileSizeKb;
  /**
   * Receives loadGrib's progress messages. Only the three-argument constructor sets it, so
   * loadGrib needs an instance built that way, because it posts to the handler without a check.
   */
  private Handler handler;

  /**
   * Takes the application context and leaves handler null. Such an instance can answer
   * isInGribFile and draw with createAnyTimeOverlay once a file and DB are loaded, but it cannot
   * run loadGrib.
   */
  public Grib(String gribFileName) {
    this.context = JalvoNoApp.getAppContext();
    this.gribFileName = gribFileName;
    prefs = PreferenceManager.getDefaultSharedPreferences(context);

  }

  /**
   * For the loader: the given handler receives an "init" bundle and then one "total" bundle per
   * record while loadGrib runs.
   */
  public Grib (String gribFileName, Context context, Handler handler) {
    this.gribFileName = gribFileName;
    this.context = context;
    this.handler = handler;
    prefs = PreferenceManager.getDefaultSharedPreferences(context);
  }

  /**
   * Returns the static file, which is whichever file any instance opened last, not necessarily the
   * one named when this instance was built.
   */
  public GribFile getGribFile() {
    return Grib.gribFile;
  }

  public String getGribFileName() {
    return Grib.gribFileName;
  }

  public DB getDb() {
    return db;
  }

  /**
   * Tells whether a point lies strictly inside the area of record 1's grid. It returns false when
   * no file is open, the file has no records, or record 1 cannot be read. The bounds are strict,
   * so a point exactly on the grid's edge also counts as outside.
   */
  public boolean isInGribFile (double lat, double lng) {
    boolean valid;
    if (gribFile == null)
      return false;
    if (gribFile.getRecordCount() == 0)
      return false;

    // the first record gives the extent of the grid
    GribRecord rec = null;
    // Each read failure is logged and leaves rec null, which the check below turns into false.
    try {
      rec = gribFile.getRecord(1);
    } catch (NoSuchElementException e) {
      Log.e(TAG, "NoSuchElementException: "+e.getMessage(), e);
      logger.error("Grib CreateOverlay, NoSuchElementException: "+e.getMessage());
    } catch (IOException e) {
      Log.e(TAG, "IOException: "+e.getMessage(), e);
      logger.error("Grib CreateOverlay, IOException: "+e.getMessage());
    } catch (NoValidGribException e) {
      Log.e(TAG, "NoValidGribException: "+e.getMessage(), e);
      logger.error("Grib CreateOverlay, NoValidGribException: "+e.getMessage());
    } catch (NotSupportedException e) {
      Log.e(TAG, "NotSupportedException: "+e.getMessage(), e);
      logger.error("Grib CreateOverlay, NotSupportedException: "+e.getMessage());
    } catch (OutOfMemoryError e) {
      Log.e(TAG, "OutOfMemoryError: "+e.getMessage(), e);
      logger.error("Grib CreateOverlay, OutOfMemoryError: "+e.getMessage());
    }
    if (rec == null)
      return false;

    // getGridCoords interleaves longitude and latitude per node: node k sits at [2k] and [2k+1].
    // The last of nx*ny nodes therefore sits at 2*nx*ny-2 (longitude) and 2*nx*ny-1 (latitude).
    double[] rec0Coords = rec.getGridCoords();
    int nyRecords = rec.getGDS().getGridNY();
    int nxRecords = rec.getGDS().getGridNX();
    
    // Latitude limits take the min and max of the first and last node, so grids stored north to
    // south and south to north both work.
    double minLat = Math.min(rec0Coords[1], rec0Coords[nxRecords*2*nyRecords-1]);
    double maxLat = Math.max(rec0Coords[1], rec0Coords[nxRecords*2*nyRecords-1]);

    // Longitude limits are taken straight from the first and last node without min/max, so the
    // first node must be the western edge.
    double minLng = rec0Coords[0];
    double maxLng = rec0Coords[nxRecords*2*nyRecords-2];
    // A grid written in 0..360 form, e.g. 0 to 359.5, is compared against the query in the same
    // form: a query of -10 becomes 350.
    if (minLng >= 0 && maxLng >=180 && lng < 0)
      lng = lng + 360;
    // A grid crossing the dateline, e.g. from 170 to -170, is unwrapped: maxLng becomes 190, and a
    // query of -175 becomes 185, which lies inside 170..190.
    if (minLng>=0 && maxLng <= 0) {
      maxLng = maxLng + 360;
      if (lng < 0)
        lng = lng + 360;
    }
    
    if (lat > minLat && lat < maxLat && lng > minLng && lng < maxLng)
      valid = true;
    else
      valid = false;
 
    return valid;
  }
  
  public void closeDb () {
    if (db != null)
      db.close();
  }

  /**
   * Must run before createAnyTimeOverlay, since it creates db and opens the static file. It
   * replaces the static gribFile and stores every allowed record with its time text in one
   * transaction. It finishes by logging a CSV summary with the forecast step, grid steps and
   * corners.
   */
  public void loadGrib(Spinner spinner) {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(JalvoNoApp.getAppContext());

    // The preference holds milliseconds since the epoch as a string. Until that moment has passed,
    // the 48-hour limit below does not apply.
    long beta_out_date_milli = 0;
    String beta_out_date_milli_str;
    beta_out_date_milli_str = prefs.getString("beta_out_date_milli", "1357430400000");
    beta_out_date_milli = Long.parseLong(beta_out_date_milli_str);

    // A stored value of 1 lifts the 48-hour limit below for every record. The default "0" keeps
    // it.
    int jalvono_free_paid = Integer.parseInt(prefs.getString("jalvono_free_paid", "0"));

    db = new DB(this.context);
    // Replaces the static gribFile for all instances. The record count below comes from the newly
    // opened file.
    openGribFile();
    int recordcount = gribFile.getRecordCount();

    // init progress bar for loading
    Message msgObj = handler.obtainMessage();
    // The "init" bundle carries the record count as "max" and the file name, so the receiver can
    // size its progress range before the per-record messages arrive.
    Bundle b = new Bundle();
    b.putString("act", "init");
    b.putInt("max", recordcount);
    b.putString("fileName", gribFileName);
    msgObj.setData(b);
    handler.sendMessage(msgObj);

    // The time of record 1 is the reference for the 48-hour limit. If record 1 cannot be read it
    // stays 0, and then only the paid or beta conditions let later records in.
    long firstfdatetime=0;

    // Holds the time text of the latest ugrd record met so far in file order. Records of every
    // other type are stored with that text, or with "" when no ugrd record has come before them.
    String validtimetext = "";
    try {
      GribRecord record = gribFile.getRecord(1);
      firstfdatetime = record.getTime().getTimeInMillis();
    } catch (NoSuchElementException e) {
      Log.e(TAG, "NoSuchElementException: "+e.getMessage(), e);
      logger.error("Grib loadGrib, NoSuchElementException: "+e.getMessage());
    } catch (IOException e) {
      Log.e(TAG, "IOException: "+e.getMessage(), e);
      logger.error("Grib loadGrib, IOException: "+e.getMessage());
    } catch (NoValidGribException e) {
      Log.e(TAG, "NoValidGribException: "+e.getMessage(), e);
      logger.error("Grib loadGrib, NoValidGribException: "+e.getMessage());
    } catch (NotSupportedException e) {
      Log.e(TAG, "NotSupportedException: "+e.getMessage(), e);
      logger.error("Grib loadGrib, NotSupportedException: "+e.getMessage());
    } catch (java.lang.OutOfMemoryError e) {
      Log.e(TAG, "OutOfMemoryError: "+e.getMessage(), e);
      logger.error("Grib loadGrib, OutOfMemoryError: "+e.getMessage());
      String text = this.context.getString(R.string.grib_reading_error_d);
      showToast(text, Toast.LENGTH_SHORT);
    }

    try {
      // All inserts share one transaction, committed only after the last record. An exception
      // inside the loop jumps straight to the catches below and skips the commit.
      db.beginTransaction();
      // jgrib numbers records from 1, so the loop runs from 1 to recordcount inclusive.
      for (int i=1; i < (recordcount+1); i++) {
        GribRecord record = gribFile.getRecord(i);
        // The record time in ms is compared below with firstfdatetime + 172,800,000
        // (2*24*60*60*1000). With a first record at hour 0, a record at hour 30 is stored, while
        // one at hour 72 is stored only in the paid or beta case.
        long fdatetime = record.getTime().getTimeInMillis();

        // progress bar increment for every record
        Message msgObj2 = handler.obtainMessage();
        // Progress bundles carry only "total" = i, with no "act" key, which sets them apart from
        // the first message.
        Bundle b2 = new Bundle();
        b2.putInt("total", i);
        msgObj2.setData(b2);
        handler.sendMessage(msgObj2);

        String fdatetimetext;
        if (record.getType().equalsIgnoreCase("ugrd")) {
          DateTime fdate = new DateTime(record.getTime().getTime());
          // ISO-8601 text in UTC with a colon offset, built from the record's own time rather than
          // the millisecond value above.
          fdatetimetext = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ssZZ").withZoneUTC().print(fdate);
          validtimetext = fdatetimetext;
        }
        // records beyond 48 hours are only stored for the paid version or during the beta period
        if (fdatetime <= firstfdatetime + 2*24*60*60*1000 || jalvono_free_paid == 1 || System.currentTimeMillis() <= beta_out_date_milli)
          db.insert(i, record, gribFileName, validtimetext);
      }
      // Reached only when every record was read without an exception.
      db.commitTransaction();
    } catch (NoSuchElementException e) {
      Log.e(TAG, "NoSuchElementException: "+e.getMessage(), e);
      logger.error("Grib loadGrib, NoSuchElementException: "+e.getMessage());
    } catch (IOException e) {
      Log.e(TAG, "IOException: "+e.getMessage(), e);
      logger.error("Grib loadGrib, IOException: "+e.getMessage());
    } catch (NoValidGribException e) {
      Log.e(TAG, "NoValidGribException: "+e.getMessage(), e);
      logger.error("Grib loadGrib, NoValidGribException: "+e.getMessage());
    } catch (NotSupportedException e) {
      Log.e(TAG, "NotSupportedException: "+e.getMessage(), e);
      logger.error("Grib loadGrib, NotSupportedException: "+e.getMessage());
    }

    // Joins the file's type names with a trailing space each and counts them, e.g. "ugrd vgrd
    // prmsl " gives 3.
    int recordsInTypeList=0;
    String datatypetext = "";
    for (int i = 0; i < gribFile.getTypeNames().length; i++) {
      datatypetext = datatypetext + gribFile.getTypeNames()[i] + " ";
      recordsInTypeList++;
    }

    int totalRecords = gribFile.getRecordCount();
    try {
      // Reads the first forecast time and the one after it from the DB to get the forecast step.
      // If either cursor is empty, the earlier value is kept.
      Cursor firstforecasttimec = db.getFirstForecastTime();
      if(firstforecasttimec.moveToFirst())
        firstfdatetime = firstforecasttimec.getLong(firstforecasttimec.getColumnIndex("firstfdatetimenr"));
      firstforecasttimec.close();
      long fdatetime = 0;
      Cursor nextforecasttimec = db.getNextForecastTime(Long.toString(firstfdatetime));
      if (nextforecasttimec.moveToFirst())
        fdatetime = nextforecasttimec.getLong(nextforecasttimec.getColumnIndex("nextfdatetimer"));
      nextforecasttimec.close();

      // The step is in whole hours, e.g. 0h and 3h give 3. The estimate is step * records / type
      // count with integer division: 3*120/3 = 120 for 120 records of 3 types.
      Long forecasttimeinterval = (fdatetime - firstfdatetime)/(60*60*1000);
      Long estreadingtime = forecasttimeinterval*totalRecords/recordsInTypeList;
      // CSV fields in order: "readFile", the name after the last slash, type names, estimate,
      // step, record 1's DX and DY, record count, lat1, lat2, lon1, lon2 and size in kB.
      String loggerstring = "readFile,"+gribFileName.substring(gribFileName.lastIndexOf('/') + 1, gribFileName.length())+","+datatypetext+","+Long.toString(estreadingtime)+","
          +Long.toString(forecasttimeinterval)+","+gribFile.getRecord(1).getGDS().getGridDX()+","+gribFile.getRecord(1).getGDS().getGridDY()+","+gribFile.getRecordCount()+","
          +gribFile.getRecord(1).getGDS().getGridLat1()+","+gribFile.getRecord(1).getGDS().getGridLat2()+","+gribFile.getRecord(1).getGDS().getGridLon1()+","+gribFile.getRecord(1).getGDS().getGridLon2()+","+fileSizeKb;
      logger.info(loggerstring);

    } catch (NoSuchElementException e) {
      Log.e(TAG, "NoSuchElementException: "+e.getMessage(), e);
      logger.error("Grib loadGrib, NoSuchElementException: "+e.getMessage());
    } catch (IOException e) {
      Log.e(TAG, "IOException: "+e.getMessage(), e);
      logger.error("Grib loadGrib, IOException: "+e.getMessage());
    } catch (NoValidGribException e) {
      Log.e(TAG, "NoValidGribException: "+e.getMessage(), e);
      logger.error("Grib loadGrib, NoValidGribException: "+e.getMessage());
    } catch (NotSupportedException e) {
      Log.e(TAG, "NotSupportedException: "+e.getMessage(), e);
      logger.error("Grib loadGrib, NotSupportedException: "+e.getMessage());
    }

  }

  /**
   * Draws the layers for selectedTime. For each data type the DB gives the record numbers before
   * and after that time, and a 0 is treated as no record. Values are blended in time, grids come
   * from the nearer record, and the overlays above index 2 are replaced by new layers chosen in
   * the preferences. With initialDisplay set, the map may also be recentered on the grid.
   */
  public void createAnyTimeOverlay(DateTime selectedTime, final MapView mapView, GribView gribView, boolean initialDisplay, int recordCount) {
    Context appContext = JalvoNoApp.getAppContext();
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
    long firstfdatetime = 0;

    // A null time, a missing DB or a closed DB returns before any overlay is touched, so the map
    // keeps its current layers.
    if (selectedTime == null)
      return;

    long curDateTime = selectedTime.getMillis();

    if(db == null){
      return;
    }

    // The current file name is recorded only on API levels above 8.
    if (Build.VERSION.SDK_INT > 8) {
      SharedPreferences.Editor editor;
      editor = prefs.edit();
      editor.putString("cur_gribfile_name", gribFileName);
      editor.commit();
    }

    if (db.isOpen() == false) {
      return;
    }

    // firstfdatetime stays 0 when the DB returns no first forecast time.
    Cursor firstforecasttimec = db.getFirstForecastTime();
    if(firstforecasttimec.moveToFirst())
      firstfdatetime = firstforecasttimec.getLong(firstforecasttimec.getColumnIndex("firstfdatetimenr"));
    firstforecasttimec.close();

    SimpleDateFormat dateformat = new SimpleDateFormat("HH");
    dateformat.format(new Date(firstfdatetime));

    // Weekday, day, month, year and time in UTC. The text goes to DisplayMapCenterValues with the
    // center readout.
    SimpleDateFormat dateformat2 = new SimpleDateFormat("EEE dd MMM yyyy - HH:mm 'UTC'");
    dateformat2.setTimeZone(TimeZone.getTimeZone("UTC"));
    String firstfdatetimestring = dateformat2.format(new Date(firstfdatetime));

    // Falls back to the first time when the DB knows no later forecast time.
    long secondfdatetime=firstfdatetime;
    Cursor nextforecasttimec = db.getNextForecastTime(String.valueOf(firstfdatetime));
    if (nextforecasttimec.moveToFirst())
      secondfdatetime = nextforecasttimec.getLong(nextforecasttimec.getColumnIndex("nextfdatetimer"));
    nextforecasttimec.close();
    int secondHour = Integer.parseInt(dateformat.format(new Date(secondfdatetime)));

    // Pairs of record numbers bracketing curDateTime for each type. The code treats a 0 as no
    // record of that type on that side.
    int prevUGRDrecord = db.getPrevRecordForType(curDateTime, "ugrd");
    int nextUGRDrecord = db.getNextRecordForType(curDateTime, "ugrd");
    int prevVGRDrecord = db.getPrevRecordForType(curDateTime, "vgrd");
    int nextVGRDrecord = db.getNextRecordForType(curDateTime, "vgrd");
    int prevPRMSLrecord = db.getPrevRecordForType(curDateTime, "prmsl");
    int nextPRMSLrecord = db.getNextRecordForType(curDateTime, "prmsl");
    int prevAPCPrecord = db.getPrevRecordForType(curDateTime, "apcp");
    int nextAPCPrecord = db.getNextRecordForType(curDateTime, "apcp");
    // Accumulation periods of the bracketing precipitation records. They become the factors
    // 1/duration passed to interpolateScaledValues below, e.g. a duration of 6 gives a factor of
    // about 0.167.
    double cumprecipduration_curr = db.getAPCPDuration(prevAPCPrecord);
    double cumprecipduration_next = db.getAPCPDuration(nextAPCPrecord);
    int prevTCDCrecord = db.getPrevRecordForType(curDateTime, "tcdc");
    int nextTCDCrecord = db.getNextRecordForType(curDateTime, "tcdc");
    int prevTMPrecord = db.getPrevRecordForType(curDateTime, "tmp");
    int nextTMPrecord = db.getNextRecordForType(curDateTime, "tmp");
    int prevHTSGWrecord = db.getPrevRecordForType(curDateTime, "htsgw");
    int nextHTSGWrecord = db.getNextRecordForType(curDateTime, "htsgw");
    int prevWVDIRrecord = db.getPrevRecordForType(curDateTime, "wvdir");
    int nextWVDIRrecord = db.getNextRecordForType(curDateTime, "wvdir");
    int prevWVPERrecord = db.getPrevRecordForType(curDateTime, "wvper");
    int nextWVPERrecord = db.getNextRecordForType(curDateTime, "wvper");
    int prevCAPErecord = db.getPrevRecordForType(curDateTime, "cape");
    int nextCAPErecord = db.getNextRecordForType(curDateTime, "cape");
    int prevHGTrecord = db.getPrevRecordForType(curDateTime, "hgt");
    int nextHGTrecord = db.getNextRecordForType(curDateTime, "hgt");

    // A file with ugrd but no vgrd gets a long warning toast and no new layers, because wind
    // cannot be built from u alone.
    if (prevUGRDrecord > 0 && prevVGRDrecord == 0) {
      Toast.makeText(appContext, appContext.getResources().getString(R.string.invalid_grib_missing_vgrd_records), Toast.LENGTH_LONG).show();
    }
    else {
      // Ocean current pairs are looked up only once the wind check has passed.
      int prevUOGRD = db.getPrevRecordForType(curDateTime, "uogrd");
      int nextUOGRD = db.getNextRecordForType(curDateTime, "uogrd");
      int prevVOGRD = db.getPrevRecordForType(curDateTime, "vogrd");
      int nextVOGRD = db.getNextRecordForType(curDateTime, "vogrd");

      if (gribFile == null)
        return;

      // something to display is needed: wind, waves or currents
      if (prevUGRDrecord == 0 || prevVGRDrecord == 0 || nextUGRDrecord == 0 || nextVGRDrecord == 0) {
        // Without a complete wind pair, a wave height pair or a current pair must exist. Otherwise
        // the method returns before the old overlays are removed.
        if ((prevHTSGWrecord == 0 || nextHTSGWrecord == 0) && (prevUOGRD == 0 || nextUOGRD == 0))
          return;
      }

      double[] interpolatedGridCoords = null;
      int nxVal;
      int nyVal;
      // Wind, pressure, rain, cloud, temperature, CAPE and height layers all share the grid of the
      // nearer ugrd record. Without wind its size is 0 by 0 and the coordinates stay null.
      if (prevUGRDrecord > 0 && nextUGRDrecord > 0) {
        interpolatedGridCoords = computeGridCoords(curDateTime, prevUGRDrecord, nextUGRDrecord);
        nyVal = getNearestGridNY(curDateTime, prevUGRDrecord, nextUGRDrecord);
        nxVal = getNearestGridNX(curDateTime, prevUGRDrecord, nextUGRDrecord);
      } else {
        nxVal = 0;
        nyVal = 0;
      }

      // The nearer ugrd record's value count. This is also the array length interpolateValues
      // returns, both for equal grids and for the nearest-record case.
      int numberOfPoints = 0;
      if (prevUGRDrecord > 0 && nextUGRDrecord > 0) {
        numberOfPoints = getNearestValueCount(curDateTime, prevUGRDrecord, nextUGRDrecord);
      }

      double [] windAngles;
      double [] windMagn;
      try {
        // With no wind the arrays have length 0 rather than being null, so later null checks on
        // windAngles always pass.
        windAngles = new double[numberOfPoints];
        windMagn = new double[numberOfPoints];
      } catch (OutOfMemoryError e) {
        Log.e("Grib", "OutOfMemoryError creating wgrd wpow ");
        return;
      }

      if (prevUGRDrecord > 0 && nextUGRDrecord > 0) {
        float[] ugrdVGridNodes = interpolateValues(curDateTime, prevUGRDrecord, nextUGRDrecord, false, 0.0f, 0.0f);
        float[] vgrdVGridNodes = interpolateValues(curDateTime, prevVGRDrecord, nextVGRDrecord, false, 0.0f, 0.0f);
        for (int i=0; i < numberOfPoints; i++) {
          double ugrd = ugrdVGridNodes[i];
          double vgrd = vgrdVGridNodes[i];
          // atan2(u, v) + PI gives the direction the wind comes from, in radians clockwise from
          // north within 0..2π. u=0, v=-5 gives 2π (from the north), and u=5, v=0 gives 3π/2 (from
          // the west). The magnitude of u=3, v=4 is 5.
          windAngles[i] = Math.atan2(ugrd, vgrd) + Math.PI;
          windMagn[i] = Math.sqrt(ugrd*ugrd + vgrd*vgrd);
        }
      }

      float[] presVGridNodes = null;
      if (prevPRMSLrecord > 0 && nextPRMSLrecord > 0) {
        presVGridNodes = interpolateValues(curDateTime, prevPRMSLrecord, nextPRMSLrecord, false, 0.0f, 0.0f);
      }

      float[] rainVGridNodes = null;
      if (prevAPCPrecord > 0 && nextAPCPrecord > 0) {
        // Precipitation is scaled by each record's 1/duration before blending, and any result
        // above 1000 is set to 0.
        rainVGridNodes = interpolateScaledValues(curDateTime, prevAPCPrecord, nextAPCPrecord, (float) (1.0 / cumprecipduration_curr),(float) (1.0 / cumprecipduration_next), true,  1000.0f,  0.0f);
      }
      float[] cloudVGridNodes = null;
      if (prevTCDCrecord > 0 && nextTCDCrecord > 0) {
        // With the flag set, a threshold of 1000 and a new value of 0, results above 1000 become 0
        // and negatives are left as they are. The same holds for temperature and CAPE below.
        cloudVGridNodes = interpolateValues(curDateTime, prevTCDCrecord, nextTCDCrecord, true, 1000.0f, 0.0f);
      }
      float[] tmpVGridNodes = null;
      if (prevTMPrecord > 0 &&  nextTMPrecord > 0) {
        tmpVGridNodes = interpolateValues(curDateTime, prevTMPrecord, nextTMPrecord, true, 1000.0f, 0.0f);
      }

      float[] capeVGridNodes=null;
      if ( prevCAPErecord > 0 && nextCAPErecord > 0) {
        capeVGridNodes = interpolateValues(curDateTime, prevCAPErecord, nextCAPErecord, true, 1000.0f, 0.0f);
      }

      float[] hgt500VGridNodes = null;
      if (prevHGTrecord > 0 && nextHGTrecord > 0) {
        hgt500VGridNodes = interpolateValues(curDateTime, prevHGTrecord, nextHGTrecord, false, 0.0f, 0.0f);
      }

      double[] interpolatedGridCoords_wave = null;
      // 2 is the value used when no wave height pair exists. The display point choice further down
      // tests for it.
      int numberOfPoints_wave = 2;
      float[] waveVGridNodes = null;
      int nxVal_wave;
      int nyVal_wave;
      if (prevHTSGWrecord > 0 && nextHTSGWrecord > 0) {
        // Wave heights above 100 are capped at 100. Only htsgw records set the wave grid, which
        // the wave height, wave arrow and wave grid overlays all use.
        waveVGridNodes = interpolateValues(curDateTime, prevHTSGWrecord, nextHTSGWrecord, true, 100.0f, 100.0f);
        numberOfPoints_wave = waveVGridNodes.length;
        interpolatedGridCoords_wave = computeGridCoords(curDateTime, prevHTSGWrecord, nextHTSGWrecord);
        nyVal_wave = getNearestGridNY(curDateTime, prevHTSGWrecord, nextHTSGWrecord);
        nxVal_wave = getNearestGridNX(curDateTime, prevHTSGWrecord, nextHTSGWrecord);
      } else {
        nxVal_wave = 0;
        nyVal_wave = 0;
      }

      float[] WVDIR_VGridNodes = null;
      if ((prevWVDIRrecord > 0) && (nextWVDIRrecord> 0)) {
        // Here 1000 marks a missing direction, since results above it are set to 1000. This plain
        // linear blend stays in place wherever the circular blend below is skipped.
        WVDIR_VGridNodes = interpolateValues(curDateTime, prevWVDIRrecord, nextWVDIRrecord, true, 1000.0f, 1000.0f);
        // Directions are blended in time along the shorter turn between them: 350 and 10 give 0
        // halfway, not 180. Each record alone is read as a blend of it with itself.
        float[] prevWVDIRs = interpolateValues(curDateTime, prevWVDIRrecord, prevWVDIRrecord, true, 1000.0f, 1000.0f);
        float[] nextWVDIRs = interpolateValues(curDateTime, nextWVDIRrecord, nextWVDIRrecord, true, 1000.0f, 1000.0f);
        long prevWVDIRtime = db.getRecDateTimeMilli(prevWVDIRrecord);
        long nextWVDIRtime = db.getRecDateTimeMilli(nextWVDIRrecord);
        // The circular blend runs only when the next record is later than the previous one and
        // both single-record arrays match in length. Otherwise the linear values from above
        // remain.
        if (WVDIR_VGridNodes != null && nextWVDIRtime > prevWVDIRtime && prevWVDIRs.length == nextWVDIRs.length) {
          for (int i = 0; i < WVDIR_VGridNodes.length; i++) {
            // Only nodes where both records hold a real direction are replaced. Example, a quarter
            // of the way from 10 to 350: IEEEremainder(340, 360) = -20, so 10 - 5 + 360 = 365 and
            // 365 % 360 = 5. The added 360 keeps the value positive before the modulo.
            if (prevWVDIRs[i] < 1000 && nextWVDIRs[i] < 1000)
              WVDIR_VGridNodes[i] = (float) ((prevWVDIRs[i] + Math.IEEEremainder(nextWVDIRs[i] - prevWVDIRs[i], 360) * (curDateTime - prevWVDIRtime) / (nextWVDIRtime - prevWVDIRtime) + 360) % 360);
          }
        }
      }

      float[] WVPER_VGridNodes = null;
      if ((prevWVPERrecord > 0) && (nextWVPERrecord > 0)) {
        WVPER_VGridNodes = interpolateValues(curDateTime, prevWVPERrecord, nextWVPERrecord, true, 1000.0f, 1000.0f);
      }

      float[] uoVGridNodes = null;
      float[] voVGridNodes = null;
      double[] interpolatedGridCoords_current = null;
      int nxVal_current;
      int nyVal_current;
      int numberOfPoints_current;

      // Currents need only prevUOGRD here. Their coordinates come from the single-record
      // computeGridCoords on prevUOGRD, rebuilt from grid steps for the data sets it recognises.
      if (prevUOGRD > 0) {
        uoVGridNodes = interpolateValues(curDateTime, prevUOGRD, nextUOGRD, true, 1000.0f, 1000.0f);

        voVGridNodes = interpolateValues(curDateTime, prevVOGRD, nextVOGRD, true, 1000.0f, 1000.0f);
        if (uoVGridNodes != null) {
          numberOfPoints_current = uoVGridNodes.length;
          // Rebuilding as many nodes as the interpolated u array holds keeps the coordinate count
          // in step with the current values.
          interpolatedGridCoords_current = computeGridCoords(prevUOGRD, numberOfPoints_current);
          nyVal_current = getNearestGridNY(curDateTime, prevUOGRD, nextUOGRD);
          nxVal_current = getNearestGridNX(curDateTime, prevUOGRD, nextUOGRD);

          // Smoothing changes values only for the North Sea current files recognised in
          // smoothCurrentValues. For every other file the arrays come back unchanged.
          uoVGridNodes = smoothCurrentValues(prevUOGRD, uoVGridNodes, numberOfPoints_current);
          voVGridNodes = smoothCurrentValues(prevVOGRD, voVGridNodes, numberOfPoints_current);
        } else {
          numberOfPoints_current = 2;
          nxVal_current = 0;
          nyVal_current = 0;
        }
      } else {
        numberOfPoints_current = 2;
        nxVal_current = 0;
        nyVal_current = 0;
      }

      // remove old layer
      List<Overlay> mapOverlays = mapView.getOverlays();
      // Removes from the top down every overlay above index 2, so the first three stay: 7 overlays
      // become 3. Going downward keeps the remaining indices valid while removing.
      for (int i=mapOverlays.size()-1; i>2; i--) {
        mapOverlays.remove(i);
      }

      // The overlay at index 1 must be a MapCenterTargetOverlay, or this cast throws.
      if (mapOverlays.size() > 1)
        ((MapCenterTargetOverlay) mapOverlays.get(1)).disableDrawing();

      // Defaults: wind, pressure, precipitation and cloud cover are shown, and the other layers
      // are hidden until switched on.
      Boolean displayWind = prefs.getBoolean("display_wind", true);
      Boolean displayPressure = prefs.getBoolean("display_pressure", true);
      Boolean displayPrecipitation = prefs.getBoolean("display_precipitation", true);
      Boolean displayCloudCover = prefs.getBoolean("display_cloud_cover", true);
      Boolean displayAirTemperature = prefs.getBoolean("display_air_temperature", false);
      Boolean displayCape = prefs.getBoolean("display_cape", false);
      Boolean displayHgt500 = prefs.getBoolean("display_hgt500", false);
      Boolean displayWaveHeight = prefs.getBoolean("display_wave_height", false);
      Boolean displayWaveDirection = prefs.getBoolean("display_wave_direction", false);
      Boolean displayCurrent = prefs.getBoolean("display_current", false);
      Boolean displayGridCoords = prefs.getBoolean("grid_coordinates", false);

      try {
        // files without wind switch on the display of wave direction or currents
        SharedPreferences.Editor editor;
        // These writes switch wave direction or current display on for files without wind. The
        // display flags were read above, so the change first shows on the next call.
        if (prevUGRDrecord == 0 && prevWVDIRrecord > 0 && prevUOGRD == 0 ) {
          editor = prefs.edit();
          editor.putBoolean("display_wave_direction", true);
          editor.commit();
        }
        if (prevUGRDrecord == 0 && prevHTSGWrecord == 0 && prevWVDIRrecord == 0 && prevUOGRD > 0 ) {
          editor = prefs.edit();
          editor.putBoolean("display_current", true);
          editor.commit();
        }
        // The new layers are appended in this order after the three overlays kept above.
        if (displayHgt500) {
          if (prevHGTrecord > 0 && nextHGTrecord > 0) {
            if (hgt500VGridNodes != null)
              mapOverlays.add(new HGT500MapOverlay(context, nxVal, nyVal, hgt500VGridNodes, interpolatedGridCoords, numberOfPoints));
          }
        }
        if (displayCurrent) {
          if (prevUOGRD > 0 && nextUOGRD > 0 )
            if (uoVGridNodes != null) {
              mapOverlays.add(new CurrentArrowOverlay(context, nxVal_current, nyVal_current, uoVGridNodes, voVGridNodes, interpolatedGridCoords_current, uoVGridNodes.length));
            }
        }

        if (displayCape) {
          if (prevCAPErecord > 0 && nextCAPErecord > 0 ) {
            if (capeVGridNodes != null)
              mapOverlays.add(new CAPEMapOverlay(context, nxVal, nyVal, capeVGridNodes, interpolatedGridCoords, numberOfPoints));
          }
        }

        if (displayWaveHeight) {
          if (prevHTSGWrecord > 0 && nextHTSGWrecord > 0 )
            mapOverlays.add(new WaveHeightMapOverlay(context, nxVal_wave, nyVal_wave, waveVGridNodes, interpolatedGridCoords_wave, numberOfPoints_wave));
        }

        if (displayAirTemperature) {
          if (prevTMPrecord > 0 && nextTMPrecord > 0 ) {
            if (tmpVGridNodes != null)
              mapOverlays.add(new AirTemperatureMapOverlay(context, nxVal, nyVal, tmpVGridNodes, interpolatedGridCoords, numberOfPoints));
          }
        }

        if (displayCloudCover) {
          if (prevTCDCrecord > 0 && nextTCDCrecord > 0 ) {
            if (cloudVGridNodes != null)
              mapOverlays.add(new CloudCoverMapOverlay(context, nxVal, nyVal, cloudVGridNodes, interpolatedGridCoords, numberOfPoints));
          }
        }

        if (displayPrecipitation) {
          if (prevAPCPrecord > 0 && nextAPCPrecord > 0 ) {
            if (rainVGridNodes != null)
              mapOverlays.add(new RainMapOverlay(context, nxVal, nyVal, rainVGridNodes, interpolatedGridCoords, numberOfPoints));
          }
        }

        if (displayWaveDirection) {
          // Wave arrows need the htsgw heights as well as the directions, since they use the wave
          // grid and size set only by htsgw records.
          if (prevWVDIRrecord > 0 && nextWVDIRrecord > 0 )
            if (waveVGridNodes != null)
              mapOverlays.add(new WaveArrowOverlay(context, nxVal_wave, nyVal_wave, waveVGridNodes, WVDIR_VGridNodes, interpolatedGridCoords_wave, numberOfPoints_wave));
        }
        if (displayWind) {
          if (prevUGRDrecord > 0 && nextUGRDrecord > 0) {
            // windAngles is never null after its allocation above, so only the record pair
            // decides.
            if (windAngles != null)
              mapOverlays.add(new WindBarbOverlay(context, nxVal, nyVal, mapView.getWidth(), mapView.getHeight(), windAngles, windMagn, interpolatedGridCoords, numberOfPoints));
          }
        }
        if (displayPressure) {
          if (prevPRMSLrecord > 0 && nextPRMSLrecord > 0) {
            if (presVGridNodes != null)
              mapOverlays.add(new PressureMapOverlay(context, nxVal, nyVal, presVGridNodes, interpolatedGridCoords, numberOfPoints));
          }
        }
        // number of points of the first data set present: wind, waves, then currents
        int displayPoints;
        // Display points come from the first data set present: wind, then waves, then currents. If
        // there is no wind and the wave count is still 2, the current count is used.
        if (numberOfPoints == 0) {
          displayPoints = numberOfPoints_wave;
        } else {
          displayPoints = numberOfPoints;
        }
        if ((numberOfPoints == 0) && (displayPoints == 2)) {
          displayPoints = numberOfPoints_current;
        }

        // The center readout is always added, after the layers, and receives every array,
        // including the null ones for absent data.
        mapOverlays.add(new DisplayMapCenterValues(context, nxVal, nyVal, nxVal_wave, nyVal_wave, nxVal_current, nyVal_current, windAngles, windMagn, presVGridNodes,
            rainVGridNodes, cloudVGridNodes, tmpVGridNodes, capeVGridNodes, hgt500VGridNodes, waveVGridNodes,WVDIR_VGridNodes, WVPER_VGridNodes, uoVGridNodes, voVGridNodes, interpolatedGridCoords, interpolatedGridCoords_wave, interpolatedGridCoords_current, displayPoints, numberOfPoints_wave, recordCount, "", firstfdatetimestring, gribFileName, null, null));

        // The grid overlay follows the same order of wind, then wave direction, then current
        // grids, each only when the earlier kinds are absent.
        if (displayGridCoords) {
          if (prevUGRDrecord > 0 && nextUGRDrecord > 0 ) {
            mapOverlays.add(new DisplayGridOverlay(context, nxVal, nyVal, interpolatedGridCoords, numberOfPoints));
          }
          else if (prevUGRDrecord == 0 && prevWVDIRrecord > 0 && nextWVDIRrecord> 0 && prevUOGRD == 0) {
            mapOverlays.add(new DisplayGridOverlay(context, nxVal_wave, nyVal_wave, interpolatedGridCoords_wave, numberOfPoints_wave));
          }
          else if (prevUGRDrecord == 0 && prevWVDIRrecord == 0 && prevUOGRD > 0 && nextUOGRD > 0 ) {
            mapOverlays.add(new DisplayGridOverlay(context, nxVal_current, nyVal_current, interpolatedGridCoords_current, numberOfPoints_current));
          }
        }
      } catch (NoSuchElementException e) {
        // A caught exception ends overlay building. Layers added before it stay on the map, and
        // the recentering below still runs.
        Log.e(TAG, "NoSuchElementException: "+e.getMessage(), e);
        logger.error("Grib CreateOverlay, NoSuchElementException: "+e.getMessage());
      } catch (java.lang.OutOfMemoryError e) {
        Log.e(TAG, "OutOfMemoryError: "+e.getMessage(), e);
        logger.error("Grib CreateOverlay, OutOfMemoryError: "+e.getMessage());
        String text = context.getString(R.string.grib_reading_error_d);
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        toast.show();
      } catch (NullPointerException e) {
        Log.e(TAG, "NullPointerException: "+e.getMessage(), e);
        logger.error("Grib CreateOverlay, NullPointerException: "+e.getMessage());
      }

      // With initialDisplay set, the map is centered on the midpoint between the first and last
      // node of the first grid found.
      if (initialDisplay) {
        double dispLat0;
        double dispLng0;
        double dispLat1;
        double dispLng1;

        // Branches are tried wind, then waves, then currents. The wave branch needs a wvdir or
        // htsgw pair and the wave grid, which only htsgw records give.
        if (prevUGRDrecord > 0 && nextUGRDrecord > 0 && numberOfPoints > 0 && interpolatedGridCoords != null) {
          dispLng0 = interpolatedGridCoords[0];
          dispLat0 = interpolatedGridCoords[1];
          // The last node of n points starts at (n-1)*2, with its latitude one place after.
          dispLng1 = interpolatedGridCoords[(numberOfPoints-1)*2];
          dispLat1 = interpolatedGridCoords[(numberOfPoints-1)*2+1];
        } else if ((prevWVDIRrecord > 0 && nextWVDIRrecord > 0 || prevHTSGWrecord > 0 && nextHTSGWrecord > 0) && numberOfPoints_wave > 0 && interpolatedGridCoords_wave != null) {
          dispLng0 = interpolatedGridCoords_wave[0];
          dispLat0 = interpolatedGridCoords_wave[1];
          dispLng1 = interpolatedGridCoords_wave[(numberOfPoints_wave-1)*2];
          dispLat1 = interpolatedGridCoords_wave[(numberOfPoints_wave-1)*2+1];
        } else if (prevUOGRD > 0 && nextUOGRD > 0  && numberOfPoints_current > 0 && interpolatedGridCoords_current != null) {
          dispLng0 = interpolatedGridCoords_current[0];
          dispLat0 = interpolatedGridCoords_current[1];
          dispLng1 = interpolatedGridCoords_current[(numberOfPoints_current-1)*2];
          dispLat1 = interpolatedGridCoords_current[(numberOfPoints_current-1)*2+1];

        } else {
          dispLng0 = 0;
          dispLat0 = 0;
          dispLng1 = 0;
          dispLat1 = 0;
        }
        // A first longitude above 0 and a last one below 0 is taken as a dateline crossing: 170
        // and -170 become 170 and 190, so the midpoint is 180.
        if (dispLng0 > 0 && dispLng1 < 0)
          dispLng1 += 360;

        // Midpoints in micro-degrees truncated to int, e.g. latitudes 40 and 60 give 50,000,000.
        int lat = (int) (1E6 * (dispLat0 + dispLat1)/2);
        int lng = (int) (1E6 * (dispLng0 + dispLng1)/2);

        // only recenter the map when the file covers another area than the previous one
        double prevLatVal = Double.parseDouble(prefs.getString("lat_prevfile", "0.0"));
        if (Math.abs(prevLatVal - lat) > 1) {
          GeoPoint point = new GeoPoint(lat,lng);
          IMapController mapController = mapView.getController();
          mapController.setCenter(point);
          mapController.animateTo(point);
          // Spans are passed in micro-degrees. The zoom is then set to the level the view has
          // after zoomToSpan, and the view is animated to the center again.
          mapController.zoomToSpan((int) Math.abs(1E6*dispLat0 - 1E6*dispLat1), (int) Math.abs(1E6*dispLng0 - 1E6*dispLng1));
          mapController.setZoom(mapView.getZoomLevel());
          point = new GeoPoint(lat,lng);
          mapController.animateTo(point);
          SharedPreferences.Editor editor;
          editor = prefs.edit();
          editor.putString("lat_prevfile", String.valueOf(lat));
          editor.commit();
          editor = prefs.edit();
          editor.putString("lng_prevfile", String.valueOf(lng));
          editor.commit();
        }
      }
    }
  }

  /**
   * Opens gribFileName into the static gribFile after sending the file size to the two analytics
   * services. It returns false when jgrib could not read the file. The file name is stored in the
   * preferences in either case.
   */
  private boolean openGribFile() {
    boolean result = true;

    File sdCard = Environment.getExternalStorageDirectory();
    String pathname = gribFileName;
    String prefix = sdCard.getAbsolutePath();
    // replaceFirst reads the storage path as a regular expression and removes it from the name.
    // Then "/mnt/sdcard/grib/a.grb" with prefix "/mnt/sdcard" gives "/grib/a.grb", which is
    // resolved against the storage root again.
    pathname = pathname.replaceFirst(prefix, "");

    File f = new File(sdCard, pathname);
    long fileSizeByte = FileSizeHelper.getFileSize(f);
    fileSizeKb = (int) (fileSizeByte/1024);

    Map<String, String> params = new HashMap<String, String>();
    params.put("fileSize", String.valueOf(fileSizeKb));
    // Both events carry the size in kB. The Google Analytics event also carries the path relative
    // to the storage root as its label.
    FlurryAgent.logEvent("Grib_Request_Read", params);

    EasyTracker easyTracker = EasyTracker.getInstance(context);
    easyTracker.send(MapBuilder
        .createEvent("Grib_Request_Read",     // Event category (required)
            "file",  // Event action (required)
            pathname,   // Event label
            (long)fileSizeKb)            // Event value
            .build());

    // Cleared first so that a failed open leaves null behind rather than the previously opened
    // file.
    gribFile = null;
    try {
      gribFile = new GribFile(gribFileName);
    } catch (IOException e) {
      Log.e(TAG, "IOException: "+e.getMessage(), e);
      logger.error("Grib readFile, IOException: "+e.getMessage());
    } catch (NotSupportedException e) {
      Log.e(TAG, "NotSupportedException: "+e.getMessage(), e);
      logger.error("Grib readFile, NotSupportedException: "+e.getMessage());
      // Of the read errors, only an unsupported file is shown to the user, with jgrib's message.
      // The toast is posted to the main thread through showToast.
      showToast(context.getResources().getString(R.string.grib_not_supported_d)+"\n"+e.getMessage(), Toast.LENGTH_LONG);
    } catch (NoValidGribException e) {
      Log.e(TAG, "NoValidGribException: "+e.getMessage(), e);
      logger.error("Grib readFile, NoValidGribException: "+e.getMessage());
    }

    SharedPreferences.Editor editor = null;
    editor = prefs.edit();
    // The name is recorded even when the open failed.
    editor.putString("wind_gribfile_name", gribFileName);
    editor.commit();
    if (gribFile == null)
      return false;

    return result;
  }

  // loadGrib runs on the loader thread: its messages are shown from the main thread
  private void showToast(final String text, final int duration) {
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      public void run() {
        Toast.makeText(context, text, duration).show();
      }
    });
  }

  /**
   * Returns the grid coordinates of one of two records. When their sizes match it takes the
   * previous record's, otherwise the nearer one's, with the previous one winning at equal
   * distance. It returns null when either record cannot be read or coordinates are missing.
   */
  private double[] computeGridCoords (long curDateTime, int recordnumber1, int recordnumber2) {
    GribRecord prevRec = null;
    GribRecord nextRec = null;

    try {
      prevRec = gribFile.getRecord(recordnumber1);
      nextRec = gribFile.getRecord(recordnumber2);
    } catch (NoSuchElementException e) {
      Log.e(TAG, "NoSuchElementException: "+e.getMessage(), e);
      logger.error("Grib CreateOverlay, NoSuchElementException: "+e.getMessage());
    } catch (IOException e) {
      Log.e(TAG, "IOException: "+e.getMessage(), e);
      logger.error("Grib CreateOverlay, IOException: "+e.getMessage());
    } catch (NoValidGribException e) {
      Log.e(TAG, "NoValidGribException: "+e.getMessage(), e);
      logger.error("Grib CreateOverlay, NoValidGribException: "+e.getMessage());
    } catch (NotSupportedException e) {
      Log.e(TAG, "NotSupportedException: "+e.getMessage(), e);
      logger.error("Grib CreateOverlay, NotSupportedException: "+e.getMessage());
    } catch (java.lang.OutOfMemoryError e) {
      Log.e(TAG, "OutOfMemoryError: "+e.getMessage(), e);
      logger.error("Grib CreateOverlay, OutOfMemoryError: "+e.getMessage());
    }

    double[] gridcoords = null;
    try {
    if (prevRec == null || nextRec == null) {
      gridcoords = null;
    } else {
      int nxVal = 0;
      int nyVal = 0;
      int nxVal_prevrec, nxVal_nextrec, nyVal_prevrec, nyVal_nextrec;
      nyVal_prevrec = prevRec.getGDS().getGridNY();
      nxVal_prevrec = prevRec.getGDS().getGridNX();
      nyVal_nextrec = nextRec.getGDS().getGridNY();
      nxVal_nextrec = nextRec.getGDS().getGridNX();

      // Only the node counts are compared, not the positions of the two grids.
      if (nxVal_prevrec == nxVal_nextrec && nyVal_prevrec == nyVal_nextrec) {
        gridcoords = prevRec.getGridCoords();
        nxVal = nxVal_prevrec;
        nyVal = nyVal_prevrec;
      } else {
        long time_curr = prevRec.getTime().getTimeInMillis();
        long time_next = nextRec.getTime().getTimeInMillis();
        // The nearer record's grid is used, the prev one at equal distance.
        if ((curDateTime-time_curr) <= (time_next-curDateTime)) {
          gridcoords = prevRec.getGridCoords();
          nxVal = nxVal_prevrec;
          nyVal = nyVal_prevrec;
        } else {
          gridcoords = nextRec.getGridCoords();
          nxVal = nxVal_nextrec;
          nyVal = nyVal_nextrec;
        }
      }
      if (gridcoords == null) {
        gridcoords = null;
      } else {
        double dx0 = gridcoords[0];
        // The last node's longitude sits at nx*2*ny-2, by the interleaved layout.
        double dxE = gridcoords[nxVal*2*nyVal-2];
        // need to correct for dateline crossing here
        if (dx0 >= 0 && dxE < 0) {  // Crossing dateline
          // change negative longitudes to positive to remove the discontinuity

          for (int i=0; i<=(nxVal*2*nyVal-2);i=i+2) {
            // Every longitude at or below 0 gets 360 added, including 0 itself. A row 170, 175,
            // 180, -175, -170 becomes 170 to 190 in steps of 5.
            if (gridcoords[i] <= 0)
              gridcoords[i] = gridcoords[i] + 360;
          }
        }
      }
    }
    } catch (NoSuchElementException e) {
      Log.e("Grib", "NoSuchElementException: "+e.getMessage());
      gridcoords = null;
    } catch (java.lang.OutOfMemoryError e) {
      Log.e("Grib", "OutOfMemoryError getting coords ");
      gridcoords = null;
    }
    return gridcoords;
  }

  /**
   * Gives the row count of the nearer of the two records, using the same rule as
   * computeGridCoords, and 0 if either record cannot be read. The record times come from the file,
   * not the DB.
   */
  private int getNearestGridNY (long curDateTime, int recordnumber1, int recordnumber2) {
    GribRecord prevRec = null;
    GribRecord nextRec = null;
    int nnyVal = 0;

    try {
      prevRec = gribFile.getRecord(recordnumber1);
      nextRec = gribFile.getRecord(recordnumber2);
      long time_curr = prevRec.getTime().getTimeInMillis();
      long time_next = nextRec.getTime().getTimeInMillis();
      // With prev at 00h and next at 06h, a time of 03h gives 3 <= 3 and picks prev, while 04h
      // picks next.
      if ((curDateTime-time_curr) <= (time_next-curDateTime)) {
        nnyVal = prevRec.getGDS().getGridNY();
      } else {
        nnyVal = nextRec.getGDS().getGridNY();
      }
    } catch (NoSuchElementException e) {
      Log.e(TAG, "NoSuchElementException: "+e.getMessage(), e);
      logger.error("Grib CreateOverlay, NoSuchElementException: "+e.getMessage());
    } catch (IOException e) {
      Log.e(TAG, "IOException: "+e.getMessage(), e);
      logger.error("Grib CreateOverlay, IOException: "+e.getMessage());
    } catch (NoValidGribException e) {
      Log.e(TAG, "NoValidGribException: "+e.getMessage(), e);
      logger.error("Grib CreateOverlay, NoValidGribException: "+e.getMessage());
    } catch (NotSupportedException e) {
      Log.e(TAG, "NotSupportedException: "+e.getMessage(), e);
      logger.error("Grib CreateOverlay, NotSupportedException: "+e.getMessage());
    } catch (java.lang.OutOfMemoryError e) {
      Log.e(TAG, "OutOfMemoryError: "+e.getMessage(), e);
      logger.error("Grib CreateOverlay, OutOfMemoryError: "+e.getMessage());
    }
    return nnyVal;
  }

  /**
   * Mirrors getNearestGridNY for the column count. Both must pick the same record so that the
   * width and height of the chosen grid match.
   */
  private int getNearestGridNX (long curDateTime, int recordnumber1, int recordnumber2) {
    GribRecord prevRec = null;
    GribRecord nextRec = null;
    int nnxVal = 0;

    try {
      prevRec = gribFile.getRecord(recordnumber1);
      nextRec = gribFile.getRecord(recordnumber2);
      long time_curr = prevRec.getTime().getTimeInMillis();
      long time_next = nextRec.getTime().getTimeInMillis();
      if ((curDateTime-time_curr) <= (time_next-curDateTime)) {
        nnxVal = prevRec.getGDS().getGridNX();
      } else {
        nnxVal = nextRec.getGDS().getGridNX();
      }
    } catch (NoSuchElementException e) {
      Log.e(TAG, "NoSuchElementException: "+e.getMessage(), e);
      logger.error("Grib CreateOverlay, NoSuchElementException: "+e.getMessage());
    } catch (IOException e) {
      Log.e(TAG, "IOException: "+e.getMessage(), e);
      logger.error("Grib CreateOverlay, IOException: "+e.getMessage());
    } catch (NoValidGribException e) {
      Log.e(TAG, "NoValidGribException: "+e.getMessage(), e);
      logger.error("Grib CreateOverlay, NoValidGribException: "+e.getMessage());
    } catch (NotSupportedException e) {
      Log.e(TAG, "NotSupportedException: "+e.getMessage(), e);
      logger.error("Grib CreateOverlay, NotSupportedException: "+e.getMessage());
    } catch (java.lang.OutOfMemoryError e) {
      Log.e(TAG, "OutOfMemoryError: "+e.getMessage(), e);
      logger.error("Grib CreateOverlay, OutOfMemoryError: "+e.getMessage());
    }

    return nnxVal;
  }

  /**
   * Number of values in the nearer record, and 0 when a record cannot be read.
   */
  private int getNearestValueCount (long curDateTime, int recordnumber1, int recordnumber2) {
    GribRecord prevRec = null;
    GribRecord nextRec = null;
    int nvalues = 0;

    try {
      prevRec = gribFile.getRecord(recordnumber1);
      nextRec = gribFile.getRecord(recordnumber2);
      long time_curr = prevRec.getTime().getTimeInMillis();
      long time_next = nextRec.getTime().getTimeInMillis();
      if ((curDateTime-time_curr) <= (time_next-curDateTime)) {
        nvalues = prevRec.getValues().length;
      } else {
        nvalues = nextRec.getValues().length;
      }
    } catch (NoSuchElementException e) {
      Log.e(TAG, "NoSuchElementException: "+e.getMessage(), e);
      logger.error("Grib CreateOverlay, NoSuchElementException: "+e.getMessage());
    } catch (IOException e) {
      Log.e(TAG, "IOException: "+e.getMessage(), e);
      logger.error("Grib CreateOverlay, IOException: "+e.getMessage());
    } catch (NoValidGribException e) {
      Log.e(TAG, "NoValidGribException: "+e.getMessage(), e);
      logger.error("Grib CreateOverlay, NoValidGribException: "+e.getMessage());
    } catch (NotSupportedException e) {
      Log.e(TAG, "NotSupportedException: "+e.getMessage(), e);
      logger.error("Grib CreateOverlay, NotSupportedException: "+e.getMessage());
    } catch (java.lang.OutOfMemoryError e) {
      Log.e(TAG, "OutOfMemoryError: "+e.getMessage(), e);
      logger.error("Grib CreateOverlay, OutOfMemoryError: "+e.getMessage());
    }

    return nvalues;
  }

  /**
   * Unscaled form of interpolateScaledValues, with both factors set to 1.
   */
  private float[] interpolateValues(long curDateTime, int recordnumber1, int recordnumber2, boolean remove_negvalues, float thresholdValue, float newValue) {
    return interpolateScaledValues(curDateTime, recordnumber1, recordnumber2, 1.0f, 1.0f, remove_negvalues, thresholdValue, newValue);
  }

  /**
   * Blends two records' values at curDateTime using record times from the DB. Equal lengths give a
   * linear blend with weights multiplied by each record's factor. Different lengths give the
   * nearer record's values times its factor. It returns null when either record cannot be read.
   */
  private float[] interpolateScaledValues(long curDateTime, int recordnumber1, int recordnumber2, float prevFactor, float nextFactor, boolean remove_negvalues, float thresholdValue, float newValue) {

    GribRecord prevRec = null;
    GribRecord nextRec = null;
    float[] interpolatedGridNodes = null;

    try {
      prevRec = gribFile.getRecord(recordnumber1);
      nextRec = gribFile.getRecord(recordnumber2);
    } catch (NoSuchElementException e) {
      Log.e(TAG, "NoSuchElementException: "+e.getMessage(), e);
      logger.error("Grib CreateOverlay, NoSuchElementException: "+e.getMessage());
    } catch (IOException e) {
      Log.e(TAG, "IOException: "+e.getMessage(), e);
      logger.error("Grib CreateOverlay, IOException: "+e.getMessage());
    } catch (NoValidGribException e) {
      Log.e(TAG, "NoValidGribException: "+e.getMessage(), e);
      logger.error("Grib CreateOverlay, NoValidGribException: "+e.getMessage());
    } catch (NotSupportedException e) {
      Log.e(TAG, "NotSupportedException: "+e.getMessage(), e);
      logger.error("Grib CreateOverlay, NotSupportedException: "+e.getMessage());
    } catch (java.lang.OutOfMemoryError e) {
      Log.e(TAG, "OutOfMemoryError: "+e.getMessage(), e);
      logger.error("Grib CreateOverlay, OutOfMemoryError: "+e.getMessage());
    }

    if (prevRec == null || nextRec == null) {
      Log.e("Grib", "prevRec or nextRec null ");
      interpolatedGridNodes = null;
    } else {
      // These times come from the DB's record index, while the nearest-grid helpers use the file's
      // record times.
      long time_prevrec = db.getRecDateTimeMilli(recordnumber1);
      long time_nextrec = db.getRecDateTimeMilli(recordnumber2);

      int nValues_prevrec = prevRec.getValues().length;
      int nValues_nextrec = nextRec.getValues().length;

      if (nValues_prevrec == nValues_nextrec) {
        // same grid: linear interpolation in time
        interpolatedGridNodes = new float[nValues_prevrec];
        float[] vPrevRec = prevRec.getValues();
        float[] vNextRec = nextRec.getValues();

        // Used when the two times are equal or reversed: previous values times prevFactor only.
        // Passing the same record twice therefore returns its scaled values.
        float prevFactorLoc = 1.0f * prevFactor;
        float nextFactorLoc = 0.0f * nextFactor;

        if (time_nextrec - time_prevrec > 0) {
          // Example: prev at 0h with 10, next at 6h with 16, time 2h: weights 4/6 and 2/6 give 12.
          // A time outside the pair gives weights outside 0..1, which extrapolates.
          prevFactorLoc = (time_nextrec - curDateTime)*prevFactor/(time_nextrec - time_prevrec);
          nextFactorLoc = (curDateTime-time_prevrec)*nextFactor/(time_nextrec - time_prevrec);
        } 

        for (int i = 0; i < nValues_prevrec; i++) {
          interpolatedGridNodes[i] = prevFactorLoc * vPrevRec[i] + nextFactorLoc * vNextRec[i] ;
        }
      } else {
        // different grids: take the nearest record
        if ((curDateTime - time_prevrec) <= (time_nextrec - curDateTime)) {
          // Picks the nearer record by the same rule as the grid helpers, so the values and the
          // grid chosen there describe the same record.
          interpolatedGridNodes = new float[nValues_prevrec];
          float[] vPrevRec = prevRec.getValues();

          for (int i = 0; i < nValues_prevrec; i++) {
            interpolatedGridNodes[i] = prevFactor * vPrevRec[i];
          }
        } else {
          interpolatedGridNodes = new float[nValues_nextrec];
          float[] vNextRec = nextRec.getValues();

          for (int i = 0; i < nValues_nextrec; i++) {
            interpolatedGridNodes[i] = nextFactor * vNextRec[i];
          }
        }
      }
      // Despite the flag's name, results strictly above thresholdValue are replaced by newValue;
      // negatives are left unchanged.
      if (remove_negvalues) {
        for (int i = 0; i <= (interpolatedGridNodes.length -1 ); i++) {
          if (interpolatedGridNodes[i] > thresholdValue)
            interpolatedGridNodes[i] = newValue;
        }
      }

    }

    return interpolatedGridNodes;

  }

  /**
   * Returns one record's grid coordinates. For recognised data sets it first rebuilds them from
   * node 0 with fixed steps, in row-major order. A data set is recognised by the file name prefix,
   * the PDS centre, subcentre and table version, and the GDS steps. For any other file the
   * record's coordinates are returned unchanged.
   */
  private double[] computeGridCoords (int recordnumber1, int numberOfGridNodes) {
    GribRecord prevRec = null;

    try {
      prevRec = gribFile.getRecord(recordnumber1);
    } catch (NoSuchElementException e) {
      Log.e(TAG, "NoSuchElementException: "+e.getMessage(), e);
      logger.error("Grib CreateOverlay, NoSuchElementException: "+e.getMessage());
    } catch (IOException e) {
      Log.e(TAG, "IOException: "+e.getMessage(), e);
      logger.error("Grib CreateOverlay, IOException: "+e.getMessage());
    } catch (NoValidGribException e) {
      Log.e(TAG, "NoValidGribException: "+e.getMessage(), e);
      logger.error("Grib CreateOverlay, NoValidGribException: "+e.getMessage());
    } catch (NotSupportedException e) {
      Log.e(TAG, "NotSupportedException: "+e.getMessage(), e);
      logger.error("Grib CreateOverlay, NotSupportedException: "+e.getMessage());
    } catch (java.lang.OutOfMemoryError e) {
      Log.e(TAG, "OutOfMemoryError: "+e.getMessage(), e);
      logger.error("Grib CreateOverlay, OutOfMemoryError: "+e.getMessage());
    }

    double[] gridcoords = null;
    int nxVal = 0;

    File sdCard = Environment.getExternalStorageDirectory();
    String pathname = gribFileName;
    String prefix = sdCard.getAbsolutePath();
    pathname = pathname.replaceFirst(prefix, "");
    // The file name starts at pos+1, and the length checks below keep each substring call in
    // range.
    int pos = pathname.lastIndexOf("/");

    boolean CONUS084dataset = false;
    boolean Current083dataset = false;
    boolean Global25dataset = false;
    boolean Alaska02dataset = false;
    boolean USCoastalRegionaldataset = false;
    boolean IrishCurrentdataset = false;
    boolean BSHnorthSeaCurrent = false;
    // Steps in degrees between columns (DX) and rows (DY). They are used only when one of the
    // flags below is set.
    double gridDX = 1.0;
    double gridDY = 1.0;
    // 1: latitudes decrease with the row index, -1: they increase
    int latDirection = 1;

    // Names starting with "myocean_ibi" from centre 255, subcentre 0 and table 2 keep latDirection
    // 1, so latitude falls by DY with each row.
    if (pathname.length() >= (pos+1+11) && pathname.substring(pos+1,pos+12).equalsIgnoreCase("myocean_ibi") && prevRec.getPDS().getCenterId() == 255 && prevRec.getPDS().getSubcenterId() == 0 && prevRec.getPDS().getTableVersion() == 2) {
      IrishCurrentdataset = true;
      gridDX = 0.027777777777777776;
      gridDY = 0.027777777777777776;
    }

    // Centre 0 data sets are told apart by their grid steps, and each one sets latitude to rise
    // with the row. If several blocks match, the later one's steps win, because each overwrites
    // gridDX and gridDY.
    if (prevRec.getPDS().getCenterId() == 0 && prevRec.getPDS().getSubcenterId() == 0 && prevRec.getPDS().getTableVersion() == 0
        && Math.abs(prevRec.getGDS().getGridDX()-0.027) < 0.005 && Math.abs(prevRec.getGDS().getGridDY()-0.027) < 0.005) {
      Alaska02dataset = true;
      latDirection = -1;
      gridDX = 0.027777777777777776;
      gridDY = 0.027777777777777776;
    }
    if (prevRec.getPDS().getCenterId() == 0 && prevRec.getPDS().getSubcenterId() == 0 && prevRec.getPDS().getTableVersion() == 0
        && Math.abs(prevRec.getGDS().getGridDX()-0.083) < 0.01 && Math.abs(prevRec.getGDS().getGridDY()-0.083) < 0.01) {
      Current083dataset = true;
      latDirection = -1;
      gridDX = 0.08333333333333333;
      gridDY = 0.08333333333333333;
    }
    if (prevRec.getPDS().getCenterId() == 0 && prevRec.getPDS().getSubcenterId() == 0 && prevRec.getPDS().getTableVersion() == 0
        && Math.abs(prevRec.getGDS().getGridDX()-0.25) < 0.01 && Math.abs(prevRec.getGDS().getGridDY()-0.25) < 0.01) {
      Global25dataset = true;
      latDirection = -1;
      gridDX = 0.25;
      gridDY = 0.25;
    }
    if (prevRec.getPDS().getCenterId() == 0 && prevRec.getPDS().getSubcenterId() == 0 && prevRec.getPDS().getTableVersion() == 0
        && Math.abs(prevRec.getGDS().getGridDX()-0.063) < 0.01 && Math.abs(prevRec.getGDS().getGridDY()-0.063) < 0.01) {
      USCoastalRegionaldataset = true;
      latDirection = -1;
      gridDX = 0.0625;
      gridDY = 0.0625;
    }
    if (prevRec.getPDS().getCenterId() == 0 && prevRec.getPDS().getSubcenterId() == 0 && prevRec.getPDS().getTableVersion() == 0
        && Math.abs(prevRec.getGDS().getGridDX()-0.028) < 0.002 && Math.abs(prevRec.getGDS().getGridDY()-0.017) < 0.002) {
      CONUS084dataset = true;
      latDirection = -1;
      gridDX = 0.02777778;
      gridDY = 0.016666672;
    }
    // For names starting with "bsh_current_" from centre 255, subcentre 0 and table 3, the steps
    // are derived from the grid corners instead of being fixed.
    if (prevRec.getPDS().getCenterId() == 255 && prevRec.getPDS().getSubcenterId() == 0 && prevRec.getPDS().getTableVersion() == 3
        && pathname.length() >= (pos+1+12) && pathname.substring(pos+1,pos+13).equalsIgnoreCase("bsh_current_")) {
      BSHnorthSeaCurrent = true;
      double lat1 = prevRec.getGDS().getGridLat1();
      double lat2 = prevRec.getGDS().getGridLat2();
      double lng1 = prevRec.getGDS().getGridLon1();
      double lng2 = prevRec.getGDS().getGridLon2();
      int nyvals = prevRec.getGDS().getGridNY();
      int nxvals = prevRec.getGDS().getGridNX();
      // Example: lat1 55, lat2 53, 21 rows give DY = 0.1, and with latDirection 1 the rows run 55,
      // 54.9 and so on. Math.max keeps a single row or column from dividing by zero.
      gridDY = -(lat2-lat1)/Math.max(1,(nyvals-1));
      gridDX = (lng2-lng1)/Math.max(1,(nxvals-1));
    }



    try {
      gridcoords = prevRec.getGridCoords();
      nxVal = prevRec.getGDS().getGridNX();
      // Runs only for a positive node count and a path containing a slash. If no data set flag is
      // set, the loop leaves every coordinate as it is.
      if (numberOfGridNodes > 0) {
        if (pos != -1) {
          for (int i=0; i < numberOfGridNodes; i++) {

            // recompute the coordinates of the supported data sets from their grid steps
            if (CONUS084dataset || Current083dataset || Global25dataset || USCoastalRegionaldataset || Alaska02dataset || IrishCurrentdataset || BSHnorthSeaCurrent) {
              // Node i sits in column i%nx and row i/nx. With nx = 4, node 6 gets lng0 + 2*DX and
              // lat0 - latDirection*DY.
              gridcoords[i*2] = gridcoords[0]+(i%nxVal)*gridDX;
              gridcoords[i*2+1] = gridcoords[1]-latDirection*gridDY*(i/nxVal);
            }

          }
        }
      }
    } catch (OutOfMemoryError e) {
      // Running out of memory here shows the reading error toast. The coordinates fetched so far
      // are still returned.
      Log.e(TAG, "NotSupportedException: "+e.getMessage(), e);
      logger.error("Grib loadGrib, NotSupportedException: "+e.getMessage());
      String text = context.getString(R.string.grib_reading_error_d);
      Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
      toast.show();
    }
    return gridcoords;
  }

  /**
   * Only for "bsh_current_" files from centre 255, subcentre 0 and table 3 does it fill gaps
   * marked 1000 and then mark implausible values. It changes the given array in place and returns
   * it; any other file's values come back unchanged.
   */
  private float[] smoothCurrentValues (int recordnumber1, float[] currentValues, int numberOfPoints_current_filter) {
    GribRecord prevRec = null;

    try {
      prevRec = gribFile.getRecord(recordnumber1);
    } catch (NoSuchElementException e) {
      Log.e(TAG, "NoSuchElementException: "+e.getMessage(), e);
      logger.error("Grib CreateOverlay, NoSuchElementException: "+e.getMessage());
    } catch (IOException e) {
      Log.e(TAG, "IOException: "+e.getMessage(), e);
      logger.error("Grib CreateOverlay, IOException: "+e.getMessage());
    } catch (NoValidGribException e) {
      Log.e(TAG, "NoValidGribException: "+e.getMessage(), e);
      logger.error("Grib CreateOverlay, NoValidGribException: "+e.getMessage());
    } catch (NotSupportedException e) {
      Log.e(TAG, "NotSupportedException: "+e.getMessage(), e);
      logger.error("Grib CreateOverlay, NotSupportedException: "+e.getMessage());
    } catch (java.lang.OutOfMemoryError e) {
      Log.e(TAG, "OutOfMemoryError: "+e.getMessage(), e);
      logger.error("Grib CreateOverlay, OutOfMemoryError: "+e.getMessage());
    }

    File sdCard = Environment.getExternalStorageDirectory();
    String pathname = gribFileName;
    String prefix = sdCard.getAbsolutePath();
    pathname = pathname.replaceFirst(prefix, "");
    int pos = pathname.lastIndexOf("/");

    if (prevRec.getPDS().getCenterId() == 255 && prevRec.getPDS().getSubcenterId() == 0 && prevRec.getPDS().getTableVersion() == 3
        && pathname.length() >= (pos+1+12) && pathname.substring(pos+1,pos+13).equalsIgnoreCase("bsh_current_")) {

      // fill isolated missing values (1000) from their neighbours
      for (int i=1; i < (numberOfPoints_current_filter-1); i++) {
        // Fills a single 1000 whose two flat neighbours are real, e.g. 0.2, 1000, 0.4 gives 0.3.
        // Two gaps in a row stay, since each has a 1000 beside it. Neighbours run across row ends,
        // so a row's last node and the next row's first node count as adjacent.
        if (currentValues[i] == 1000.0f && currentValues[i-1] < 1000.0f && currentValues[i+1] < 1000.0f) {
          currentValues[i] = (currentValues[i-1] + currentValues[i+1])/2.0f;
        }
      }
      // fill lines made only of missing values from the neighbouring lines
      int ny = prevRec.getGDS().getGridNY();
      int nx = prevRec.getGDS().getGridNX();
      // Rows 1 to NY-2 whose values sum to exactly NX*1000 are replaced by the mean of the rows
      // above and below. With NX = 3, a sum of 3000 triggers this; a neighbour that is also
      // missing keeps 1000 in the mean.
      for (int i=1; i < (ny-1); i++) {
        double sum = 0;
        for (int j = 0; j < nx ; j++) {
          sum= sum + currentValues[i*nx + j];
        }
        if (sum == (nx*1000)) {
          for (int j = 0; j < nx ; j++) {
            currentValues[i*nx + j] = (currentValues[(i-1)*nx + j]+currentValues[(i+1)*nx + j])/2.0f;
          }
        }
      }
      // The second pass does the same for columns 1 to NX-2, whose NY values lie NX apart.
      for (int i=1; i < (nx-1); i++) {
        // Runs after the row pass, so rows filled there can stop a column from counting as
        // missing.
        double sum = 0;
        for (int j = 0; j < ny ; j++) {
          sum= sum + currentValues[j*nx + i];
        }
        if (sum == (ny*1000)) {
          for (int j = 0; j < ny ; j++) {
            currentValues[j*nx + i] = (currentValues[j*nx + i - 1]+currentValues[j*nx + i + 1])/2.0f;
          }
        }
      }
      // Any magnitude above 100 is set to 1000, e.g. (1000 + 0.5)/2 = 500.25 from a half-filled
      // gap. Markers that are still 1000 stay 1000.
      for (int i=0; i < numberOfPoints_current_filter; i++) {
        if (Math.abs(currentValues[i]) > 100.0f) {
          currentValues[i] = 1000.0f;
        }
      }
    }
    return currentValues;
  }

}
