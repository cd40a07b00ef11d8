/*
 * Computes, for one latitude, longitude and time, the wind, pressure, cloud, precipitation,
 * temperature, CAPE, height, wave and current values held in a GRIB file, with record numbers and
 * times looked up through calls on the database field. The constructor does all the work: for each
 * field it takes the records just before and after the time, blends their grids in time through
 * interpolateScaled, finds the grid cell around the point and blends its four corners, storing
 * results that the getters return. Wind and the other atmospheric fields share one grid layout,
 * waves use their own, and currents use coordinates rebuilt by buildGridCoords with gaps filled by
 * smoothCurrentGrid. Every helper reads gribFile, which the constructor sets before the first
 * helper call, and any early return leaves the remaining values at 0.
 */
package com.jalvono.meteogram;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import com.jalvono.paid.DB;
import com.jalvono.paid.Grib;
import com.jalvono.paid.JalvoNoApp;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.NoSuchElementException;
import java.util.TimeZone;

import net.sourceforge.jgrib.GribFile;
import net.sourceforge.jgrib.GribRecord;
import net.sourceforge.jgrib.NoValidGribException;
import net.sourceforge.jgrib.NotSupportedException;

import org.apache.log4j.Logger;
import org.joda.time.DateTime;

/**
 * Holds only the results of one constructor run; nothing is recomputed later, so each getter
 * returns a fixed value, 0 for a field with no usable records or after an early return.
 */
public class GribDataPoint {
    private static final String logTag = GribDataPoint.class.getSimpleName();
    private Logger logger = Logger.getLogger(GribDataPoint.class);
    private Grib grib;
    private DateTime dateTime;
    private double latitude;
    private double longitude;
    private DB database;
    private Context context;
    private SharedPreferences preferences;
    /**
     * Read by every helper method; the constructor sets it before the first helper call, so
     * helpers must not run earlier.
     */
    private GribFile gribFile;
    /**
     * Its file name part, after the last slash, selects the special grid handling in
     * buildGridCoords and smoothCurrentGrid.
     */
    private String gribFileName;
    private long forecastTime;
    private double airTemperature;
    /**
     * Bilinear blend of speed times sin of the stored direction; since that direction is atan2(u,
     * v) plus half a turn, the result equals minus the blended u component, and windPowerV
     * likewise equals minus the blended v component.
     */
    private double windPowerU;
    private double windPowerV;
    private double windPower;
    /**
     * Whole degrees from 0 to 359: the angle of (windPowerU, windPowerV) clockwise from north,
     * which is the side the wind comes from because both parts carry a minus sign.
     */
    private double windDirection;
    /**
     * Record values divided by 100, then rounded to a whole number.
     */
    private double pressure;
    private double cloudCover;
    /**
     * Accumulated amounts divided by their accumulation durations, blended and rounded to a whole
     * number.
     */
    private double precipitation;
    private double cape;
    private double height500;
    /**
     * Stays 0 unless all four wave-grid corners hold values below 100.
     */
    private double waveHeight;
    private double waveDirection;
    private double wavePeriod;
    private double currentSpeed;
    private double currentDirection;


    /**
     * Runs the whole computation at construction; there is no other entry point, and a failure
     * anywhere simply returns with the later fields still 0.
     */
    public GribDataPoint(Grib grib, DateTime dateTime, double latitude, double longitude) {

        this.grib = grib;
        this.dateTime = dateTime;
        this.latitude = latitude;
        this.longitude = longitude;


        // Returns before database and gribFile are set, so every computed value stays 0 and no
        // helper runs.
        if (grib == null || dateTime == null) {
            return;
        }

        // This object supplies the record numbers here and, in interpolateScaled, the record times
        // behind every time weight.
        database = new DB(false);
        if (database == null || !database.isOpen()) {
            return;
        }

        context = JalvoNoApp.getAppContext();
        preferences = PreferenceManager.getDefaultSharedPreferences(context);

        // Must precede every helper call: all helpers read gribFile, and buildGridCoords and
        // smoothCurrentGrid also read gribFileName.
        gribFile = grib.getGribFile();
        gribFileName = grib.getGribFileName();

        long curRecDateTimeMilli;

        // The one reference time for every prev/next record lookup and every time weight below.
        curRecDateTimeMilli = dateTime.getMillis();

        forecastTime = 0;
        Cursor dateTimeCursor = database.getFirstForecastTime();
        if (dateTimeCursor.moveToFirst()) {
            dateTimeCursor.getLong(dateTimeCursor.getColumnIndex("firstfdatetimenr"));
        }
        dateTimeCursor.close();
        String forecastHour = new SimpleDateFormat("HH").format(forecastTime);
        SimpleDateFormat datetimeFormat = new SimpleDateFormat("EEE dd MMM yyyy - HH:mm 'UTC'");
        datetimeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        datetimeFormat.format(forecastTime);

        dateTimeCursor = database.getNextForecastTime(String.valueOf(forecastTime));

        if (dateTimeCursor.moveToFirst()) {
            forecastTime = dateTimeCursor.getLong(dateTimeCursor.getColumnIndex("nextfdatetimer"));
        }
        dateTimeCursor.close();
        forecastHour = new SimpleDateFormat("HH").format(forecastTime);
        if (Integer.parseInt(forecastHour) == 0) {
            forecastHour = "24";
        }

        // Each pair holds the record numbers of one field just before and just after the requested
        // time; the code below treats 0 as no record, which is why every use tests for a value
        // above 0.
        int prevWgrdRec = database.getPrevRecordForType(curRecDateTimeMilli, "ugrd");
        int nextWgrdRec = database.getNextRecordForType(curRecDateTimeMilli, "ugrd");
        int prevWgrdVRec = database.getPrevRecordForType(curRecDateTimeMilli, "vgrd");
        int nextWgrdVRec = database.getNextRecordForType(curRecDateTimeMilli, "vgrd");
        int prevPrmslRec = database.getPrevRecordForType(curRecDateTimeMilli, "prmsl");
        int nextPrmslRec = database.getNextRecordForType(curRecDateTimeMilli, "prmsl");
        int prevApcpRec = database.getPrevRecordForType(curRecDateTimeMilli, "apcp");
        int nextApcpRec = database.getNextRecordForType(curRecDateTimeMilli, "apcp");
        // Durations of the two precipitation records; their reciprocals later scale each record so
        // the time blend works on amounts per duration unit.
        double prevApcpDur = database.getAPCPDuration(prevApcpRec);
        double nextApcpDur = database.getAPCPDuration(nextApcpRec);
        int prevTcdcRec = database.getPrevRecordForType(curRecDateTimeMilli, "tcdc");
        int nextTcdcRec = database.getNextRecordForType(curRecDateTimeMilli, "tcdc");
        int prevAirTmpRec = database.getPrevRecordForType(curRecDateTimeMilli, "tmp");
        int nextAirTmpRec = database.getNextRecordForType(curRecDateTimeMilli, "tmp");
        int prevHtsgwRec = database.getPrevRecordForType(curRecDateTimeMilli, "htsgw");
        int nextHtsgwRec = database.getNextRecordForType(curRecDateTimeMilli, "htsgw");
        int prevWvdirRec = database.getPrevRecordForType(curRecDateTimeMilli, "wvdir");
        int nextWvdirRec = database.getNextRecordForType(curRecDateTimeMilli, "wvdir");
        int prevWvperRec = database.getPrevRecordForType(curRecDateTimeMilli, "wvper");
        int nextWvperRec = database.getNextRecordForType(curRecDateTimeMilli, "wvper");
        int prevCapeRec = database.getPrevRecordForType(curRecDateTimeMilli, "cape");
        int nextCapeRec = database.getNextRecordForType(curRecDateTimeMilli, "cape");
        int prevHgt500Rec = database.getPrevRecordForType(curRecDateTimeMilli, "hgt");
        int nextHgt500Rec = database.getNextRecordForType(curRecDateTimeMilli, "hgt");

        // An earlier U wind record with no earlier V record ends the whole computation, logged as
        // a corrupt file, with every value still 0.
        if (prevWgrdRec > 0 && prevWgrdVRec == 0) {
            Log.w(logTag, "Grib File must be corrupt");
            return;
        }

        // Current components get their own record pairs and, later, their own grid.
        int prevCurWgrdRec = database.getPrevRecordForType(curRecDateTimeMilli, "uogrd");
        int nextCurWgrdRec = database.getNextRecordForType(curRecDateTimeMilli, "uogrd");
        int prevCurWgrdVRec = database.getPrevRecordForType(curRecDateTimeMilli, "vogrd");
        int nextCurWgrdVRec = database.getNextRecordForType(curRecDateTimeMilli, "vogrd");

        // Stops when no group is complete on both sides: wind needs all four U and V records,
        // waves both height records and currents both U records. Pressure or other atmospheric
        // fields alone do not keep the computation going.
        if ((prevWgrdRec == 0 || prevWgrdVRec == 0 || nextWgrdRec == 0 || nextWgrdVRec == 0) && (prevHtsgwRec == 0 || nextHtsgwRec == 0) && (prevCurWgrdRec == 0 || nextCurWgrdRec == 0)){
            return;
        }

        // Each layout is a count pair plus interleaved longitude, latitude pairs in storage order,
        // so point k sits at indices 2k and 2k + 1; a product NX × NY of 0 marks a layout that was
        // not found.
        int gridNX = 0;
        int gridNY = 0;
        double[] coords = null;
        double[] htsgwCoords = null;
        int htsgwGridNX = 0;
        int htsgwGridNY = 0;
        double[] currentCoords = null;
        int currentGridNX = 0;
        int currentGridNY = 0;
        // Time-blended values, one per grid point; null marks a field whose record pair was
        // missing or failed to load, and each later block tests for it.
        float[] windUArrayInterpolated = null;
        float[] windVArrayInterpolated = null;
        float[] pressureArrayInterpolated = null;
        float[] precipitationArrayInterpolated = null;
        float[] cloudArrayInterpolated = null;
        float[] temperatureArrayInterpolated = null;
        float[] capeArrayInterpolated = null;
        float[] hgtArrayInterpolated = null;
        float[] htsgwArrayInterpolated = null;
        float[] wvdirArrayInterpolated = null;
        float[] wvPerArrayInterpolated = null;

        int windUArrayInterpolated_N = 0;
        double[] windDirections = null;
        double[] windSpeeds = null;
        float[] u_curArrayInterpolated = null;
        float[] v_curArrayInterpolated = null;

        // The U wind pair sets the shared atmospheric layout; V values are later read with the
        // same corner indices, so V records must share it.
        if (prevWgrdRec > 0 && nextWgrdRec > 0) {
            coords = loadCoords(curRecDateTimeMilli, prevWgrdRec, nextWgrdRec);
            gridNY = gridNYAt(curRecDateTimeMilli, prevWgrdRec, nextWgrdRec);
            gridNX = gridNXAt(curRecDateTimeMilli, prevWgrdRec, nextWgrdRec);
        }
        // Without wind, the first other atmospheric field with records on both sides sets that layout.
        int[] fieldRecs = { prevPrmslRec, nextPrmslRec, prevTcdcRec, nextTcdcRec, prevApcpRec, nextApcpRec, prevAirTmpRec,
                nextAirTmpRec, prevCapeRec, nextCapeRec, prevHgt500Rec, nextHgt500Rec };
        // Steps through prev/next pairs two entries at a time and stops at the first pair giving a
        // nonzero size, in the order pressure, cloud, precipitation, temperature, CAPE, height;
        // when wind already set the layout, the body never runs.
        for (int i = 0; i < fieldRecs.length && gridNX * gridNY == 0; i += 2) {
            if (fieldRecs[i] > 0 && fieldRecs[i + 1] > 0) {
                coords = loadCoords(curRecDateTimeMilli, fieldRecs[i], fieldRecs[i + 1]);
                gridNY = gridNYAt(curRecDateTimeMilli, fieldRecs[i], fieldRecs[i + 1]);
                gridNX = gridNXAt(curRecDateTimeMilli, fieldRecs[i], fieldRecs[i + 1]);
            }
        }

        // Value count of the record nearer in time, by valueCountAt; without wind it stays 0,
        // which gives empty speed and direction arrays that the wind block later skips.
        if (prevWgrdRec > 0 && nextWgrdRec > 0) {
            windUArrayInterpolated_N = valueCountAt(curRecDateTimeMilli, prevWgrdRec, nextWgrdRec);
        }

        // Running out of memory here ends the computation with every value still 0.
        try {
            windDirections = new double[windUArrayInterpolated_N];
            windSpeeds = new double[windUArrayInterpolated_N];
        } catch (OutOfMemoryError e) {
            Log.e("Grib", "OutOfMemoryError creating wgrd wpow ");
            return;
        }

        if (prevWgrdRec > 0 && nextWgrdRec > 0) {
            windUArrayInterpolated = interpolateValues(curRecDateTimeMilli, prevWgrdRec, nextWgrdRec, false, 0, 0);


            windVArrayInterpolated = interpolateValues(curRecDateTimeMilli, prevWgrdVRec, nextWgrdVRec, false, 0, 0);

            // Bounded by the U count, so the V array must hold at least as many values.
            for (int i = 0; i < windUArrayInterpolated_N; i++) {
                double u = windUArrayInterpolated[i];
                double v = windVArrayInterpolated[i];
                // Direction in radians, atan2(u, v) plus half a turn, so it lies in 0 to 2π.
                // Example: u = −3, v = −4 gives about 0.6435 rad and speed 5.
                windDirections[i] = Math.atan2(u, v) + Math.PI;
                windSpeeds[i] = Math.sqrt(u * u + v * v);
            }


        }

        // Pressure values are kept as they come, with no clearing of large values.
        if (prevPrmslRec > 0 && nextPrmslRec > 0) {
            pressureArrayInterpolated = interpolateValues(curRecDateTimeMilli, prevPrmslRec, nextPrmslRec, false, 0, 0);
        }

        // Factors of 1 / duration turn each accumulated amount into an amount per duration unit
        // before the time blend, and results above 1000 become 0. Example: 6 over a duration of 6
        // and 12 over 12, halfway between the two times, give 0.5 × 1 + 0.5 × 1 = 1.
        if (prevApcpRec > 0 && nextApcpRec > 0) {
            precipitationArrayInterpolated = interpolateScaled(curRecDateTimeMilli, prevApcpRec, nextApcpRec, (float) (1.0 / prevApcpDur), (float) (1.0 / nextApcpDur), true, 1000, 0);
        }

        if (prevTcdcRec > 0 && nextTcdcRec > 0) {
            // Cloud, temperature and CAPE values above 1000 are replaced by 0 after the time
            // blend, so such points add 0 to a corner blend.
            cloudArrayInterpolated = interpolateValues(curRecDateTimeMilli, prevTcdcRec, nextTcdcRec, true, 1000, 0);
        }

        if (prevAirTmpRec > 0 && nextAirTmpRec > 0) {
            temperatureArrayInterpolated = interpolateValues(curRecDateTimeMilli, prevAirTmpRec, nextAirTmpRec, true, 1000, 0);
        }

        if (prevCapeRec > 0 && nextCapeRec > 0) {
            capeArrayInterpolated = interpolateValues(curRecDateTimeMilli, prevCapeRec, nextCapeRec, true, 1000, 0);
        }

        // Height values are kept as they come, like pressure.
        if (prevHgt500Rec > 0 && nextHgt500Rec > 0) {
            hgtArrayInterpolated = interpolateValues(curRecDateTimeMilli, prevHgt500Rec, nextHgt500Rec, false, 0, 0);
        }

        double htsgw00 = 0;
        double htsgw10 = 0;
        double htsgw01 = 0;
        double htsgw11 = 0;


        // Heights above 100 are set to exactly 100, which later keeps waveHeight at 0 for any cell
        // with such a corner.
        if (prevHtsgwRec > 0 && nextHtsgwRec > 0) {
            htsgwArrayInterpolated = interpolateValues(curRecDateTimeMilli, prevHtsgwRec, nextHtsgwRec, true, 100, 100);
            int htsgwArrayInterpolated_N = htsgwArrayInterpolated.length;
            // The wave grid's coordinates and size come from the same record pair and serve only
            // the wave search and the wave blends.
            htsgwCoords = loadCoords(curRecDateTimeMilli, prevHtsgwRec, nextHtsgwRec);
            htsgwGridNY = gridNYAt(curRecDateTimeMilli, prevHtsgwRec, nextHtsgwRec);
            htsgwGridNX = gridNXAt(curRecDateTimeMilli, prevHtsgwRec, nextHtsgwRec);
        }

        if (prevWvdirRec > 0 && nextWvdirRec > 0) {
            // Values above 1000 become 1000, the mark the direction tests below look for.
            wvdirArrayInterpolated = interpolateValues(curRecDateTimeMilli, prevWvdirRec, nextWvdirRec, true, 1000, 1000);
            // Directions are blended in time along the shorter turn between them: 350 and 10
            // give 0 halfway, not 180. Each record alone is read as a blend of it with itself.
            float[] prevWvdirs = interpolateValues(curRecDateTimeMilli, prevWvdirRec, prevWvdirRec, true, 1000, 1000);
            float[] nextWvdirs = interpolateValues(curRecDateTimeMilli, nextWvdirRec, nextWvdirRec, true, 1000, 1000);
            // Record times come from the database, the same source interpolateScaled uses for its
            // weights.
            long prevWvdirMilli = database.getRecDateTimeMilli(prevWvdirRec);
            long nextWvdirMilli = database.getRecDateTimeMilli(nextWvdirRec);
            // The angular blend replaces the linear one only when the records are in time order
            // and equal in size; otherwise the result from interpolateValues stays, and points
            // where either record holds 1000 or more also keep it.
            if (wvdirArrayInterpolated != null && nextWvdirMilli > prevWvdirMilli && prevWvdirs.length == nextWvdirs.length) {
                for (int i = 0; i < prevWvdirs.length; i++) {
                    if (prevWvdirs[i] < 1000 && nextWvdirs[i] < 1000) {
                        // Example: 350 and 10 a quarter of the way from prev to next:
                        // IEEEremainder(−340, 360) = 20, so 350 + 20 × 0.25 = 355, and the double
                        // modulo keeps the result in [0, 360).
                        wvdirArrayInterpolated[i] = (float) (((prevWvdirs[i] + Math.IEEEremainder(nextWvdirs[i] - prevWvdirs[i], 360)
                                * (double) (curRecDateTimeMilli - prevWvdirMilli) / (nextWvdirMilli - prevWvdirMilli)) % 360 + 360) % 360);
                    }
                }
            }
        }

        if (prevWvperRec > 0 && nextWvperRec > 0) {
            // Periods above 1000 become 1000, though the later corner test already rejects any
            // value of 100 or more.
            wvPerArrayInterpolated = interpolateValues(curRecDateTimeMilli, prevWvperRec, nextWvperRec, true, 1000, 1000);
        }

        // Entered whenever an earlier U current record exists; values above 1000 become 1000, the
        // gap mark that smoothCurrentGrid and the corner checks below look for.
        if (prevCurWgrdRec > 0) {
            u_curArrayInterpolated = interpolateValues(curRecDateTimeMilli, prevCurWgrdRec, nextCurWgrdRec, true, 1000, 1000);
            v_curArrayInterpolated = interpolateValues(curRecDateTimeMilli, prevCurWgrdVRec, nextCurWgrdVRec, true, 1000, 1000);

            // A null array means a record failed to load; then no current layout is built and the
            // current block below is skipped.
            if (u_curArrayInterpolated != null) {
                int currentDataSize = u_curArrayInterpolated.length;

                // Coordinates come from the earlier U record alone, rebuilt with exact steps for
                // recognised grid kinds, for as many points as the blended array holds.
                currentCoords = buildGridCoords(prevCurWgrdRec, currentDataSize);

                // Size from the earlier current record, the same record buildGridCoords read.
                currentGridNY = gridNYAt(curRecDateTimeMilli, prevCurWgrdRec, nextCurWgrdRec);
                currentGridNX = gridNXAt(curRecDateTimeMilli, prevCurWgrdRec, nextCurWgrdRec);

                // Smoothing runs on the blended arrays after their values above 1000 were set to
                // 1000, and each component is tested against its own earlier record's header.
                u_curArrayInterpolated = smoothCurrentGrid(prevCurWgrdRec, u_curArrayInterpolated, currentDataSize);
                v_curArrayInterpolated = smoothCurrentGrid(prevCurWgrdVRec, v_curArrayInterpolated, currentDataSize);
            }
        }

        double gridMinY = 0;
        double gridMaxY = 0;
        double gridMinX = 0;
        double gridMaxX = 0;
        // False when the first point's latitude exceeds the last's, so rows run north to south;
        // each search below then reverses its latitude test.
        boolean gridMinY_lessthan_gridMaxY = true;
        double v1 = 0;


        // The grid bounds come from the wind grid (without wind, from that first atmospheric
        // field's grid), else the wave grid, else the current grid
        if (gridNX * gridNY  > 0) {
            // The first and last points bound the grid: the last point's longitude sits at 2 × NX
            // × NY − 2 and its latitude at 2 × NX × NY − 1. Example: a 3 × 3 grid has 18 entries,
            // the last longitude at 16 and latitude at 17.
            double firstY = coords[1];
            double lastY = coords[(gridNX * 2) * gridNY - 1];

            gridMinX = coords[0];
            gridMaxX = coords[(gridNX * 2) * gridNY - 2];

            // Min and max let one inside test serve grids stored in either latitude order.
            gridMinY = Math.min(firstY, lastY);
            gridMaxY = Math.max(firstY, lastY);

            if (firstY > lastY) {
                gridMinY_lessthan_gridMaxY = false;
            }

            // A grid running from 0 past 180 needs the point on that scale too, so −10 becomes
            // 350; the wave and current branches repeat this shift.
            if (gridMinX >= 0 && gridMaxX >= 180 && longitude < 0) {
                longitude += 360.0;
            }
        } else if (htsgwGridNX * htsgwGridNY > 0) {
            double firstY = htsgwCoords[1];
            double lastY = htsgwCoords[(htsgwGridNX * 2) * htsgwGridNY - 1];

            gridMinX = htsgwCoords[0];
            gridMaxX = htsgwCoords[(htsgwGridNX * 2) * htsgwGridNY - 2];

            gridMinY = Math.min(firstY, lastY);
            gridMaxY = Math.max(firstY, lastY);

            if (firstY > lastY) {
                gridMinY_lessthan_gridMaxY = false;
            }

            if (gridMinX >= 0 && gridMaxX >= 180 && longitude < 0) {
                longitude += 360.0;
            }

        } else if (currentGridNX * currentGridNY > 0) {
            double firstY = currentCoords[1];
            double lastY = currentCoords[(currentGridNX * 2) * currentGridNY - 1];

            gridMinX = currentCoords[0];
            gridMaxX = currentCoords[(currentGridNX * 2) * currentGridNY - 2];

            gridMinY = Math.min(firstY, lastY);
            gridMaxY = Math.max(firstY, lastY);

            if (firstY > lastY) {
                gridMinY_lessthan_gridMaxY = false;
            }

            if (gridMinX >= 0 && gridMaxX >= 180 && longitude < 0) {
                longitude += 360.0;
            }

        }
        // Scratch values reused throughout: first corner longitudes, later corner field values;
        // each fraction pair is computed before they are overwritten.
        double x1 = 0;
        double x2 = 0;
        double y1 = 0;
        double y2 = 0;
        // Corner indices are even offsets into a coordinate array, so a corner's longitude is
        // coords[g], its latitude coords[g + 1] and its field value array[g / 2].
        int grid00 = 0;
        int grid01 = 0;
        int grid10 = 0;
        int grid11 = 0;
        int htsgwGrid00 = 0;
        int htsgwGrid01 = 0;
        int htsgwGrid10 = 0;
        int htsgwGrid11 = 0;
        int grid00Cur = 0;
        int grid01Cur = 0;
        int grid10Cur = 0;
        int grid11Cur = 0;
        // fracX1 and fracX2 are longitude fractions along the earlier and the later row of the
        // cell; the _u pair belongs to the wave grid and the _u_c pair to the current grid.
        double fracX1 = 0;
        double fracX2 = 0;

        double fracX1_u = 0;
        double fracX2_u = 0;

        double fracX1_u_c = 0;
        double fracX2_u_c = 0;

        // Only points strictly inside the bounds get cell corners and values; for any other point
        // every value stays 0.
        if (latitude > gridMinY && latitude < gridMaxY && longitude > gridMinX && longitude < gridMaxX) {
            // Walks points in storage order, with longitude varying fastest, to find the first
            // point beyond the target in both longitude and latitude; that point becomes corner
            // 11.
            if (gridNX * gridNY  > 0) {
                int gridPos = -2;
                if (gridMinY_lessthan_gridMaxY) {
                    x1 = coords[0];
                    y1 = coords[1];

                    // Stops at the first point with longitude and latitude both at least the
                    // target's; the limit check breaks once gridPos reaches the last point's
                    // index, leaving the previous point's values in x1 and y1.
                    while (x1 < longitude || y1 < latitude) {
                        gridPos += 2;
                        if (!(gridPos < gridNY * 2 * gridNX - 2)) {
                            break;
                        }
                        x1 = coords[gridPos];
                        y1 = coords[gridPos + 1];
                    }
                } else {
                    x1 = coords[0];
                    y1 = coords[1];

                    // With latitudes falling, the point must be passed southwards, so the latitude
                    // test is reversed.
                    while (x1 < longitude || y1 > latitude) {
                        gridPos += 2;
                        if (!(gridPos < gridNY * 2 * gridNX - 2)) {
                            break;
                        }
                        x1 = coords[gridPos];
                        y1 = coords[gridPos + 1];
                    }
                }
                // Corner 10 is the previous point in the same row, 01 the same column one row back
                // and 00 one row and one column back; the clamps keep indices inside the array.
                // Example: longitudes 0, 1, 2 by latitudes 40, 41, 42 and target (1.5, 40.25): the
                // walk stops at (2, 41), gridPos 10, so grid00 = 2, grid01 = 4, grid10 = 8 and
                // grid11 = 10.
                grid00 = Math.min(gridNX * gridNY * 2 - 1, Math.max(0, gridPos - (gridNX + 1) * 2));
                grid01 = Math.min(gridNX * gridNY * 2 - 1, Math.max(0, gridPos - gridNX * 2));
                grid10 = Math.min(gridNX * gridNY * 2 - 1, Math.max(0, gridPos - 2));
                grid11 = Math.min(gridNX * gridNY * 2 - 1, Math.max(0, gridPos));

                x1 = coords[grid00];
                x2 = coords[grid01];
                y1 = coords[grid10];
                y2 = coords[grid11];

                // In the example, longitudes 1 and 2 in both rows give fracX1 = fracX2 = (1.5 − 1)
                // / (2 − 1) = 0.5; the two corners of one row must differ in longitude.
                fracX1 = (longitude - x1) / (x2 - x1);
                fracX2 = (longitude - y1) / (y2 - y1);

            }
            // The same walk on the wave grid, with its row direction read from its own first and
            // last latitudes; the inside test above used only the bounds chosen earlier.
            if (htsgwGridNX > 0 && htsgwGridNY > 0) {
                int gridPos = -2;
                if (htsgwCoords[1] <= htsgwCoords[(htsgwGridNX * 2) * htsgwGridNY - 1]) {
                    x1 = htsgwCoords[0];
                    y1 = htsgwCoords[1];

                    while (x1 < longitude || y1 < latitude) {
                        gridPos += 2;
                        if (!(gridPos < htsgwGridNY * 2 * htsgwGridNX - 2)) {
                            break;
                        }
                        x1 = htsgwCoords[gridPos];
                        y1 = htsgwCoords[gridPos + 1];
                    }
                } else {
                    x1 = htsgwCoords[0];
                    y1 = htsgwCoords[1];

                    while (x1 < longitude || y1 > latitude) {
                        gridPos += 2;
                        if (!(gridPos < htsgwGridNY * 2 * htsgwGridNX - 2)) {
                            break;
                        }
                        x1 = htsgwCoords[gridPos];
                        y1 = htsgwCoords[gridPos + 1];
                    }
                }
                htsgwGrid00 = Math.min(htsgwGridNX * htsgwGridNY * 2 - 1, Math.max(0, gridPos - (htsgwGridNX + 1) * 2));
                htsgwGrid01 = Math.min(htsgwGridNX * htsgwGridNY * 2 - 1, Math.max(0, gridPos - htsgwGridNX * 2));
                htsgwGrid10 = Math.min(htsgwGridNX * htsgwGridNY * 2 - 1, Math.max(0, gridPos - 2));
                htsgwGrid11 = Math.min(htsgwGridNX * htsgwGridNY * 2 - 1, Math.max(0, gridPos));

                x1 = htsgwCoords[htsgwGrid00];
                x2 = htsgwCoords[htsgwGrid01];
                y1 = htsgwCoords[htsgwGrid10];
                y2 = htsgwCoords[htsgwGrid11];

                fracX1_u = (longitude - x1) / (x2 - x1);
                fracX2_u = (longitude - y1) / (y2 - y1);
            }


            // The same walk on the current grid, with its own scratch values and corner indices.
            if (currentGridNX > 0 && currentGridNY > 0) {
                double x1_c = 0;
                double x2_c = 0;
                double y1_c = 0;
                double y2_c = 0;

                int gridPos = -2;
                if (currentCoords[1] <= currentCoords[(currentGridNX * 2) * currentGridNY - 1]) {
                    x1_c = currentCoords[0];
                    y1_c = currentCoords[1];

                    while (x1_c < longitude || y1_c < latitude) {
                        gridPos += 2;
                        if (!(gridPos < currentGridNY * 2 * currentGridNX - 2)) {
                            break;
                        }
                        x1_c = currentCoords[gridPos];
                        y1_c = currentCoords[gridPos + 1];
                    }
                } else {
                    x1_c = currentCoords[0];
                    y1_c = currentCoords[1];

                    while (x1_c < longitude || y1_c > latitude) {
                        gridPos += 2;
                        if (!(gridPos < currentGridNY * 2 * currentGridNX - 2)) {
                            break;
                        }
                        x1_c = currentCoords[gridPos];
                        y1_c = currentCoords[gridPos + 1];
                    }
                }
                grid00Cur = Math.min(currentGridNX * currentGridNY * 2 - 1, Math.max(0, gridPos - (currentGridNX + 1) * 2));
                grid01Cur = Math.min(currentGridNX * currentGridNY * 2 - 1, Math.max(0, gridPos - currentGridNX * 2));
                grid10Cur = Math.min(currentGridNX * currentGridNY * 2 - 1, Math.max(0, gridPos - 2));
                grid11Cur = Math.min(currentGridNX * currentGridNY * 2 - 1, Math.max(0, gridPos));

                x1_c = currentCoords[grid00Cur];
                x2_c = currentCoords[grid01Cur];
                y1_c = currentCoords[grid10Cur];
                y2_c = currentCoords[grid11Cur];

                fracX1_u_c = (longitude - x1_c) / (x2_c - x1_c);
                fracX2_u_c = (longitude - y1_c) / (y2_c - y1_c);
            }
        } else {
            // A point on or outside the bounds returns here with every value still 0.
            return;
        }


        if (gridNX  * gridNY > 0 && temperatureArrayInterpolated != null) {
            // Subtracting 273.15 turns kelvins into degrees Celsius: 283.15 gives 10.
            x1 = temperatureArrayInterpolated[grid00 / 2] - 273.15;
            x2 = temperatureArrayInterpolated[grid01 / 2] - 273.15;
            y1 = temperatureArrayInterpolated[grid10 / 2] - 273.15;
            y2 = temperatureArrayInterpolated[grid11 / 2] - 273.15;

            v1 = x1 + ((x2 - x1) * fracX1);
            // Bilinear result. v1 is the blend along the earlier row, and the second term moves
            // toward the blend along the later row by the latitude fraction between the rows of
            // corners 00 and 10. Example: v1 = 10, later-row blend 14, rows at 40.0 and 41.0,
            // latitude 40.25 gives 11. Every atmospheric field below reuses the wind grid's (or,
            // without wind, the first field's) corners and fractions, so it must share that layout.
            airTemperature = v1 + (((y2 - y1) * fracX2 + y1 - v1) * (latitude - coords[grid00 + 1]) / (coords[grid10 + 1] - coords[grid00 + 1]));
        }

        // Skipped without wind, when the arrays have length 0; corners reuse the shared layout's
        // indices and fractions.
        if ((windSpeeds != null) && (windDirections != null) && (windSpeeds.length > 0)) {

            // With direction atan2(u, v) + π, speed × sin(direction) equals −u at that corner, and
            // the cos terms below give −v; blending these components rather than speeds lets
            // opposite winds at two corners cancel.
            x1 = windSpeeds[grid00 / 2 ] * Math.sin(windDirections[grid00 / 2]);
            x2 = windSpeeds[grid01 / 2] * Math.sin(windDirections[grid01 / 2]);
            y1 = windSpeeds[grid10 / 2] * Math.sin(windDirections[grid10 / 2]);
            y2 = windSpeeds[grid11 / 2] * Math.sin(windDirections[grid11 / 2]);

            v1 = x1 + ((x2 - x1) * fracX1);


            windPowerU = v1 + (((y2 - y1) * fracX2 + y1 - v1) * (latitude - coords[grid00 + 1]) / (coords[grid10 + 1] - coords[grid00 + 1]));

            x1 = windSpeeds[grid00 / 2] * Math.cos(windDirections[grid00 / 2]);
            x2 = windSpeeds[grid01 / 2] * Math.cos(windDirections[grid01 / 2]);
            y1 = windSpeeds[grid10 / 2] * Math.cos(windDirections[grid10 / 2]);
            y2 = windSpeeds[grid11 / 2] * Math.cos(windDirections[grid11 / 2]);
            v1 = x1 + ((x2 - x1) * fracX1);

            // Trace with u = −3, v = −4 at every corner: windPowerU = 3 and windPowerV = 4, so
            // windPower = 5 m/s × 3600 / 1852 ≈ 9.72 knots.
            windPowerV = v1 + (((y2 - y1) * fracX2 + y1 - v1) * (latitude - coords[grid00 + 1]) / (coords[grid10 + 1] - coords[grid00 + 1]));


            // m/s to knots
            windPower = Math.sqrt(windPowerU * windPowerU + windPowerV * windPowerV) * 3600 / 1852;

            // The angle of (U, V) clockwise from north in degrees, cut to a whole number by the
            // int cast; each branch adds the turn that atan alone loses. Examples: U = 3, V = 4
            // gives 36; U = 3, V = −4 gives 143; U = −3, V = −4 gives 216; U = −3, V = 4 gives
            // 323.
            windDirection = 0;
            if (windPowerU >= 0 && windPowerV >= 0) {
                // Calm wind gives 0 / 0, atan of NaN is NaN, and the int cast turns NaN into 0.
                windDirection = (int) (Math.atan(windPowerU / windPowerV) * 180 / Math.PI);
            } else if (windPowerU >= 0 && windPowerV < 0) {
                windDirection = (int) (Math.atan(windPowerU / windPowerV) * 180 / Math.PI + 180.0);
            } else if (windPowerU <= 0 && windPowerV < 0) {
                windDirection = (int) (Math.atan(windPowerU / windPowerV) * 180 / Math.PI + 180.0);
            } else if (windPowerU <= 0 && windPowerV > 0) {
                windDirection = (int) (Math.atan(windPowerU / windPowerV) * 180 / Math.PI + 360.0);
            }
        }

        if (pressureArrayInterpolated != null) {
            // Divided by 100 and rounded after the blend: 101325 gives 1013.25, stored as 1013.
            x1 = pressureArrayInterpolated[grid00 / 2] / 100;
            x2 = pressureArrayInterpolated[grid01 / 2] / 100;
            y1 = pressureArrayInterpolated[grid10 / 2] / 100;
            y2 = pressureArrayInterpolated[grid11 / 2] / 100;

            v1 = x1 + ((x2 - x1) * fracX1);
            pressure = Math.round(v1 + (((y2 - y1) * fracX2 + y1 - v1) * (latitude - coords[grid00 + 1]) / (coords[grid10 + 1] - coords[grid00 + 1])));
        }

        if (cloudArrayInterpolated != null) {
            x1 = cloudArrayInterpolated[grid00 / 2];
            x2 = cloudArrayInterpolated[grid01 / 2];
            y1 = cloudArrayInterpolated[grid10 / 2];
            y2 = cloudArrayInterpolated[grid11 / 2];

            v1 = x1 + ((x2 - x1) * fracX1);
            cloudCover = v1 + (((y2 - y1) * fracX2 + y1 - v1) * (latitude - coords[grid00 + 1]) / (coords[grid10 + 1] - coords[grid00 + 1]));
        }

        if (precipitationArrayInterpolated != null) {
            x1 = precipitationArrayInterpolated[grid00 / 2];
            x2 = precipitationArrayInterpolated[grid01 / 2];
            y1 = precipitationArrayInterpolated[grid10 / 2];
            y2 = precipitationArrayInterpolated[grid11 / 2];

            v1 = x1 + ((x2 - x1) * fracX1);

            // Rounded to a whole number, so a blended amount below 0.5 is stored as 0.
            precipitation = Math.round(v1 + (((y2 - y1) * fracX2 + y1 - v1) * (latitude - coords[grid00 + 1]) / (coords[grid10 + 1] - coords[grid00 + 1])));
        }

        if (capeArrayInterpolated != null) {
            x1 = capeArrayInterpolated[grid00 / 2];
            x2 = capeArrayInterpolated[grid01 / 2];
            y1 = capeArrayInterpolated[grid10 / 2];
            y2 = capeArrayInterpolated[grid11 / 2];

            v1 = x1 + ((x2 - x1) * fracX1);
            cape = v1 + (((y2 - y1) * fracX2 + y1 - v1) * (latitude - coords[grid00 + 1]) / (coords[grid10 + 1] - coords[grid00 + 1]));
        }

        if (hgtArrayInterpolated != null) {
            x1 = hgtArrayInterpolated[grid00 / 2];
            x2 = hgtArrayInterpolated[grid01 / 2];
            y1 = hgtArrayInterpolated[grid10 / 2];
            y2 = hgtArrayInterpolated[grid11 / 2];

            v1 = x1 + ((x2 - x1) * fracX1);
            height500 = v1 + (((y2 - y1) * fracX2 + y1 - v1) * (latitude - coords[grid00 + 1]) / (coords[grid10 + 1] - coords[grid00 + 1]));
        }


        // Reset before the blend; stays 0 without a wave grid or when a corner holds 100 or more.
        waveHeight = 0;


        if ( htsgwArrayInterpolated != null && htsgwGridNX > 0 && htsgwGridNY > 0) {

            // Wave corners index the wave array through the wave grid's own corner indices, so its
            // layout may differ from the wind grid.
            htsgw00 = htsgwArrayInterpolated[htsgwGrid00 / 2];
            htsgw10 = htsgwArrayInterpolated[htsgwGrid10 / 2];
            htsgw01 = htsgwArrayInterpolated[htsgwGrid01 / 2];
            htsgw11 = htsgwArrayInterpolated[htsgwGrid11 / 2];


            double htsgw0 = htsgw00 + ((htsgw01 - htsgw00) * fracX1_u);
            double htsgw1 = htsgw10 + ((htsgw11 - htsgw10) * fracX2_u);
            // Any corner at 100, where heights above 100 were clipped, leaves waveHeight at 0; the
            // latitude fraction comes from wave corners 00 and 10.
            if (htsgw00 < 100 && htsgw10 < 100 && htsgw01 < 100 && htsgw11 < 100) {
                waveHeight = htsgw0 + ((htsgw1 - htsgw0) * (latitude - htsgwCoords[htsgwGrid00 + 1]) / (htsgwCoords[htsgwGrid10 + 1] - htsgwCoords[htsgwGrid00 + 1]));

            }
        }

        waveDirection = 0;

        if ( wvdirArrayInterpolated != null && htsgwGridNX > 0 && htsgwGridNY > 0) {
            // Wave direction uses the wave height grid's corners and fractions, so direction
            // records must share the wave height layout.
            htsgw00 = wvdirArrayInterpolated[htsgwGrid00 / 2];
            htsgw10 = wvdirArrayInterpolated[htsgwGrid10 / 2];
            htsgw01 = wvdirArrayInterpolated[htsgwGrid01 / 2];
            htsgw11 = wvdirArrayInterpolated[htsgwGrid11 / 2];


            // Each step turns the shorter way, so corners at 350 and 10 give 0, not 180.
            double htsgw0 = htsgw00 + Math.IEEEremainder(htsgw01 - htsgw00, 360) * fracX1_u;
            double htsgw1 = htsgw10 + Math.IEEEremainder(htsgw11 - htsgw10, 360) * fracX2_u;
            if (htsgw00 < 1000 && htsgw10 < 1000 && htsgw01 < 1000 && htsgw11 < 1000) {
                // The double modulo maps any result into [0, 360): −5 gives 355 and 365 gives 5.
                waveDirection = ((htsgw0 + Math.IEEEremainder(htsgw1 - htsgw0, 360) * (latitude - htsgwCoords[htsgwGrid00 + 1]) / (htsgwCoords[htsgwGrid10 + 1] - htsgwCoords[htsgwGrid00 + 1])) % 360 + 360) % 360;
            }
        }

        wavePeriod = 0;

        if ( wvPerArrayInterpolated != null && htsgwGridNX > 0 && htsgwGridNY > 0) {
            htsgw00 = wvPerArrayInterpolated[htsgwGrid00 / 2];
            htsgw10 = wvPerArrayInterpolated[htsgwGrid10 / 2];
            htsgw01 = wvPerArrayInterpolated[htsgwGrid01 / 2];
            htsgw11 = wvPerArrayInterpolated[htsgwGrid11 / 2];


            double htsgw0 = htsgw00 + ((htsgw01 - htsgw00) * fracX1_u);
            double htsgw1 = htsgw10 + ((htsgw11 - htsgw10) * fracX2_u);
            // Periods were clipped at 1000, yet a corner at 100 or more still leaves wavePeriod at
            // 0.
            if (htsgw00 < 100 && htsgw10 < 100 && htsgw01 < 100 && htsgw11 < 100) {
                wavePeriod = htsgw0 + ((htsgw1 - htsgw0) * (latitude - htsgwCoords[htsgwGrid00 + 1]) / (htsgwCoords[htsgwGrid10 + 1] - htsgwCoords[htsgwGrid00 + 1]));
            }
        }
        if (u_curArrayInterpolated != null && v_curArrayInterpolated != null && currentGridNX * currentGridNY > 0) {
            // values of 1000 mark points without current data
            if (Math.abs(u_curArrayInterpolated[grid00Cur / 2] - 1000) < 0.01)
                u_curArrayInterpolated[grid00Cur / 2] = 0;
            if (Math.abs(u_curArrayInterpolated[grid01Cur / 2] - 1000) < 0.01)
                u_curArrayInterpolated[grid01Cur / 2] = 0;
            if (Math.abs(u_curArrayInterpolated[grid10Cur / 2] - 1000) < 0.01)
                u_curArrayInterpolated[grid10Cur / 2] = 0;
            if (Math.abs(u_curArrayInterpolated[grid11Cur / 2] - 1000) < 0.01)
                u_curArrayInterpolated[grid11Cur / 2] = 0;

            // Missing corners now count as 0; these writes change the arrays in place, and the
            // blend uses the current grid's fractions and latitude span.
            x1 = u_curArrayInterpolated[grid00Cur / 2];
            x2 = u_curArrayInterpolated[grid01Cur / 2];
            y1 = u_curArrayInterpolated[grid10Cur / 2];
            y2 = u_curArrayInterpolated[grid11Cur / 2];

            double u_cur0 = x1 + ((x2 - x1) * fracX1_u_c);
            double u_cur1 = y1 + ((y2 - y1) * fracX2_u_c);
            double uCurrentValue = u_cur0 + ((u_cur1 - u_cur0) * (latitude - currentCoords[grid00Cur + 1]) / (currentCoords[grid10Cur + 1] - currentCoords[grid00Cur + 1]));

            if (Math.abs(v_curArrayInterpolated[grid00Cur / 2] - 1000) < 0.01)
                v_curArrayInterpolated[grid00Cur / 2] = 0;
            if (Math.abs(v_curArrayInterpolated[grid01Cur / 2] - 1000) < 0.01)
                v_curArrayInterpolated[grid01Cur / 2] = 0;
            if (Math.abs(v_curArrayInterpolated[grid10Cur / 2] - 1000) < 0.01)
                v_curArrayInterpolated[grid10Cur / 2] = 0;
            if (Math.abs(v_curArrayInterpolated[grid11Cur / 2] - 1000) < 0.01)
                v_curArrayInterpolated[grid11Cur / 2] = 0;

            x1 = v_curArrayInterpolated[grid00Cur / 2];
            x2 = v_curArrayInterpolated[grid01Cur / 2];
            y1 = v_curArrayInterpolated[grid10Cur / 2];
            y2 = v_curArrayInterpolated[grid11Cur / 2];

            double v_cur0 = x1 + ((x2 - x1) * fracX1_u_c);
            double v_cur1 = y1 + ((y2 - y1) * fracX2_u_c);

            double vCurrentValue = v_cur0 + ((v_cur1 - v_cur0) * (latitude - currentCoords[grid00Cur + 1]) / (currentCoords[grid10Cur + 1] - currentCoords[grid00Cur + 1]));

            // Speed is the vector length in the records' own units, with no knot conversion as for
            // wind.
            currentSpeed = Math.sqrt(uCurrentValue * uCurrentValue + vCurrentValue * vCurrentValue);

            // Direction of (u, v) itself, clockwise from north in whole degrees with the same
            // branches as the wind; no half turn was added here, so it points the way the current
            // flows. Example: u = 3, v = 4 gives 36.
            currentDirection = 0;
            if (uCurrentValue >= 0 && vCurrentValue >= 0) {
                currentDirection = (int) (Math.atan(uCurrentValue / vCurrentValue) * 180 / Math.PI);
            } else if (uCurrentValue >= 0 && vCurrentValue < 0) {
                currentDirection = (int) (Math.atan(uCurrentValue / vCurrentValue) * 180 / Math.PI + 180.0);
            } else if (uCurrentValue <= 0 && vCurrentValue < 0) {
                currentDirection = (int) (Math.atan(uCurrentValue / vCurrentValue) * 180 / Math.PI + 180.0);
            } else if (uCurrentValue <= 0 && vCurrentValue > 0) {
                currentDirection = (int) (Math.atan(uCurrentValue / vCurrentValue) * 180 / Math.PI + 360.0);
            }
        }
    }

    /**
     * Minus the blended u wind component, as traced at the windPowerU field.
     */
    public double getWpowcu() {
        return windPowerU;
    }

    public double getWpowcv() {
        return windPowerV;
    }

    /**
     * Wind speed in knots.
     */
    public double getWpowc() {
        return windPower;
    }

    /**
     * Whole degrees from 0 to 359.
     */
    public double getWgrdc() {
        return windDirection;
    }

    /**
     * Record value divided by 100, rounded.
     */
    public double getPrmslc() {
        return pressure;
    }

    public double getTcdcc() {
        return cloudCover;
    }

    public double getApcpc() {
        return precipitation;
    }

    /**
     * Degrees Celsius.
     */
    public double getAirtmpc() {
        return airTemperature;
    }

    public double getCapec() {
        return cape;
    }

    public double getHgt500c() {
        return height500;
    }

    /**
     * 0 when any wave corner holds 100 or more.
     */
    public double getHtsgwc() {
        return waveHeight;
    }

    public double getWvdirc() {
        return waveDirection;
    }

    public double getWvperc() {
        return wavePeriod;
    }

    public double getCurspeedc() {
        return currentSpeed;
    }

    public double getCurdirc() {
        return currentDirection;
    }


    /**
     * Returns interleaved longitude, latitude pairs for the grid used at timeMilli, or null when
     * either record fails to load. Equal-sized records give the earlier record's coordinates;
     * otherwise the earlier one unless timeMilli lies after the later record's header time.
     */
    private double[] loadCoords(long timeMilli, int prevRec, int nextRec) {
        double[] coords = null;
        GribRecord rec = null;
        GribRecord nextRecR = null;
        try {
            rec = gribFile.getRecord(prevRec);
            nextRecR = gribFile.getRecord(nextRec);
        } catch (NoSuchElementException e) {
            Log.e("com.jalvono.paid.Grib", "NoSuchElementException: " + e.getMessage(), e);
            logger.error("Grib CreateOverlay, " + "NoSuchElementException: " + e.getMessage());
            nextRecR = null;
        } catch (IOException e) {
            Log.e("com.jalvono.paid.Grib", "IOException: " + e.getMessage(), e);
            logger.error("Grib CreateOverlay, " + "IOException: " + e.getMessage());
            nextRecR = null;
        } catch (NoValidGribException e) {
            Log.e("com.jalvono.paid.Grib", "NoValidGribException: " + e.getMessage(), e);
            logger.error("Grib CreateOverlay, " + "NoValidGribException: " + e.getMessage());
            nextRecR = null;
        } catch (NotSupportedException e) {
            Log.e("com.jalvono.paid.Grib", "NotSupportedException: " + e.getMessage(), e);
            logger.error("Grib CreateOverlay, " + "NotSupportedException: " + e.getMessage());
            nextRecR = null;
        } catch (OutOfMemoryError e) {
            Log.e("com.jalvono.paid.Grib", "OutOfMemoryError: " + e.getMessage(), e);
            logger.error("Grib CreateOverlay, " + "OutOfMemoryError: " + e.getMessage());
            nextRecR = null;
        }

        // Any load failure above nulled nextRecR, so this block is skipped and null is returned.
        if (rec != null && nextRecR != null) {
            int gridNX;
            int gridNY;
            try {
                gridNY = rec.getGDS().getGridNY();
                gridNX = rec.getGDS().getGridNX();
                int gridNYNext = nextRecR.getGDS().getGridNY();
                int gridNXNext = nextRecR.getGDS().getGridNX();

                if (gridNY == gridNYNext && gridNX == gridNXNext) {
                    coords = rec.getGridCoords();
                } else {
                    long prevRecordTimeLong = rec.getTime().getTimeInMillis();
                    long nextRecordTimeLong = nextRecR.getTime().getTimeInMillis();

                    // timeMilli - prev <= next - prev reduces to timeMilli <= next.
                    if (timeMilli - prevRecordTimeLong <= nextRecordTimeLong - prevRecordTimeLong) {
                        coords = rec.getGridCoords();
                    } else {
                        coords = nextRecR.getGridCoords();
                        gridNX = gridNXNext;
                        gridNY = gridNYNext;
                    }
                }
            } catch (NoSuchElementException e) {
                Log.e("Grib", "NoSuchElementException: " + e.getMessage());
                gridNX = 0;
                gridNY = 0;
                coords = null;
            } catch (OutOfMemoryError e) {
                Log.e("Grib", "OutOfMemoryError getting coords ");
                return coords;
            }

            // grids crossing the antimeridian get continuous longitudes
            double gridDataStart = coords[0];
            // Longitude of the last point, at the last even index of the interleaved array.
            double gridDataEnd = coords[(gridNX * 2) * gridNY - 2];
            // A row that starts at 0 or east and ends west of 0 crosses the antimeridian. Adding
            // 360 to every longitude below 0 keeps them rising, so -179.5 becomes 180.5. A first
            // longitude of exactly 0 stays.
            if (gridDataStart >= 0 && gridDataEnd < 0) {
                // Steps over longitudes only, the even indices up to the last point's.
                for (int i = 0; i <= (gridNX * 2) * gridNY - 2; i = i + 2) {
                    if (coords[i] < 0) {
                        coords[i] += 360;

                    }
                }
            }
        }
        return coords;
    }

    /**
     * Row count of record prevRec: both records are read first, and both branches of the time test
     * read prevRec. Any caught failure returns 0, which the constructor treats as no layout.
     */
    private int gridNYAt(long timeMilli, int prevRec, int nextRec) {
        int gridNY = 0;
        try {
            GribRecord rec = gribFile.getRecord(prevRec);
            GribRecord nextRecR = gribFile.getRecord(nextRec);
            long prevRecordTimeLong = rec.getTime().getTimeInMillis();
            long nextRecordTimeLong = nextRecR.getTime().getTimeInMillis();

            long prevDiff = timeMilli - prevRecordTimeLong;
            long nextDiff = nextRecordTimeLong - prevRecordTimeLong;

            if (prevDiff <= (nextDiff)) {
                gridNY = rec.getGDS().getGridNY();
            } else {
                gridNY = rec.getGDS().getGridNY();
            }
        } catch (NoSuchElementException e) {
            Log.e("com.jalvono.paid.Grib", "NoSuchElementException: " + e.getMessage(), e);
            logger.error("Grib CreateOverlay, " + "NoSuchElementException: " + e.getMessage());
        } catch (IOException e) {
            Log.e("com.jalvono.paid.Grib", "IOException: " + e.getMessage(), e);
            logger.error("Grib CreateOverlay, " + "IOException: " + e.getMessage());
        } catch (NoValidGribException e) {
            Log.e("com.jalvono.paid.Grib", "NoValidGribException: " + e.getMessage(), e);
            logger.error("Grib CreateOverlay, " + "NoValidGribException: " + e.getMessage());
        } catch (NotSupportedException e) {
            Log.e("com.jalvono.paid.Grib", "NotSupportedException: " + e.getMessage(), e);
            logger.error("Grib CreateOverlay, " + "NotSupportedException: " + e.getMessage());
        } catch (OutOfMemoryError e) {
            Log.e("com.jalvono.paid.Grib", "OutOfMemoryError: " + e.getMessage(), e);
            logger.error("Grib CreateOverlay, " + "OutOfMemoryError: " + e.getMessage());
        }

        return gridNY;
    }

    /**
     * Column count, with the same record choice and the same 0 on failure as gridNYAt.
     */
    private int gridNXAt(long timeMilli, int prevRec, int nextRec) {
        int gridNX = 0;
        try {
            GribRecord rec = gribFile.getRecord(prevRec);
            GribRecord nextRecR = gribFile.getRecord(nextRec);
            long prevRecordTimeLong = rec.getTime().getTimeInMillis();
            long nextRecordTimeLong = nextRecR.getTime().getTimeInMillis();

            long prevDiff = timeMilli - prevRecordTimeLong;
            long nextDiff = nextRecordTimeLong - prevRecordTimeLong;

            if (prevDiff <= (nextDiff)) {
                gridNX = rec.getGDS().getGridNX();
            } else {
                gridNX = rec.getGDS().getGridNX();
            }
        } catch (NoSuchElementException e) {
            Log.e("com.jalvono.paid.Grib", "NoSuchElementException: " + e.getMessage(), e);
            logger.error("Grib CreateOverlay, " + "NoSuchElementException: " + e.getMessage());
        } catch (IOException e) {
            Log.e("com.jalvono.paid.Grib", "IOException: " + e.getMessage(), e);
            logger.error("Grib CreateOverlay, " + "IOException: " + e.getMessage());
        } catch (NoValidGribException e) {
            Log.e("com.jalvono.paid.Grib", "NoValidGribException: " + e.getMessage(), e);
            logger.error("Grib CreateOverlay, " + "NoValidGribException: " + e.getMessage());
        } catch (NotSupportedException e) {
            Log.e("com.jalvono.paid.Grib", "NotSupportedException: " + e.getMessage(), e);
            logger.error("Grib CreateOverlay, " + "NotSupportedException: " + e.getMessage());
        } catch (OutOfMemoryError e) {
            Log.e("com.jalvono.paid.Grib", "OutOfMemoryError: " + e.getMessage(), e);
            logger.error("Grib CreateOverlay, " + "OutOfMemoryError: " + e.getMessage());
        }


        return gridNX;
    }

    /**
     * Value count of the earlier record unless timeMilli lies after the later record's header
     * time, then of the later one; 0 on any caught failure, which leaves the wind arrays empty.
     */
    private int valueCountAt(long timeMilli, int prevRec, int nextRec) {
        int valueCount = 0;
        try {
            GribRecord rec = gribFile.getRecord(prevRec);
            GribRecord nextRecR = gribFile.getRecord(nextRec);
            long prevRecordTimeLong = rec.getTime().getTimeInMillis();
            long nextRecordTimeLong = nextRecR.getTime().getTimeInMillis();

            long prevDiff = timeMilli - prevRecordTimeLong;
            long nextDiff = nextRecordTimeLong - prevRecordTimeLong;

            if (prevDiff <= (nextDiff)) {
                valueCount = rec.getValues().length;
            } else {
                valueCount = nextRecR.getValues().length;
            }
        } catch (NoSuchElementException e) {
            Log.e("com.jalvono.paid.Grib", "NoSuchElementException: " + e.getMessage(), e);
            logger.error("Grib CreateOverlay, " + "NoSuchElementException: " + e.getMessage());
        } catch (IOException e) {
            Log.e("com.jalvono.paid.Grib", "IOException: " + e.getMessage(), e);
            logger.error("Grib CreateOverlay, " + "IOException: " + e.getMessage());
        } catch (NoValidGribException e) {
            Log.e("com.jalvono.paid.Grib", "NoValidGribException: " + e.getMessage(), e);
            logger.error("Grib CreateOverlay, " + "NoValidGribException: " + e.getMessage());
        } catch (NotSupportedException e) {
            Log.e("com.jalvono.paid.Grib", "NotSupportedException: " + e.getMessage(), e);
            logger.error("Grib CreateOverlay, " + "NotSupportedException: " + e.getMessage());
        } catch (OutOfMemoryError e) {
            Log.e("com.jalvono.paid.Grib", "OutOfMemoryError: " + e.getMessage(), e);
            logger.error("Grib CreateOverlay, " + "OutOfMemoryError: " + e.getMessage());
        }

        return valueCount;
    }

    /**
     * Plain time blend with both factors 1; see interpolateScaled.
     */
    private float[] interpolateValues(long timeMilli, int prevRec, int nextRec, boolean clearLarge, float clearThreshold,
                                      float clearValue) {
        return interpolateScaled(timeMilli, prevRec, nextRec, 1.0f, 1.0f, clearLarge, clearThreshold, clearValue);
    }

    /**
     * Blends two records in time, each weighted by its time distance and its factor, then
     * optionally replaces values above clearThreshold with clearValue. Returns null when either
     * record fails to load. Weights use database record times, not record headers.
     */
    private float[] interpolateScaled(long timeMilli, int prevRec, int nextRec, float prevFactor, float nextFactor,
                                      boolean clearLarge, float clearThreshold, float clearValue) {
        GribRecord rec = null;
        GribRecord nextRecR = null;
        try {
            rec = gribFile.getRecord(prevRec);
            nextRecR = gribFile.getRecord(nextRec);
        } catch (NoSuchElementException e) {
            Log.e("com.jalvono.paid.Grib", "NoSuchElementException: " + e.getMessage(), e);
            logger.error("Grib CreateOverlay, " + "NoSuchElementException: " + e.getMessage());
            nextRecR = null;
        } catch (IOException e) {
            Log.e("com.jalvono.paid.Grib", "IOException: " + e.getMessage(), e);
            logger.error("Grib CreateOverlay, " + "IOException: " + e.getMessage());
            nextRecR = null;
        } catch (NoValidGribException e) {
            Log.e("com.jalvono.paid.Grib", "NoValidGribException: " + e.getMessage(), e);
            logger.error("Grib CreateOverlay, " + "NoValidGribException: " + e.getMessage());
            nextRecR = null;
        } catch (NotSupportedException e) {
            Log.e("com.jalvono.paid.Grib", "NotSupportedException: " + e.getMessage(), e);
            logger.error("Grib CreateOverlay, " + "NotSupportedException: " + e.getMessage());
            nextRecR = null;
        } catch (OutOfMemoryError e) {
            Log.e("com.jalvono.paid.Grib", "OutOfMemoryError: " + e.getMessage(), e);
            logger.error("Grib CreateOverlay, " + "OutOfMemoryError: " + e.getMessage());
            nextRecR = null;
        }
        float[] interpolatedArray = null;

        if (rec != null && nextRecR != null) {
            long prevRecDateTimeMilli = database.getRecDateTimeMilli(prevRec);
            long nextRecDateTimeMilli = database.getRecDateTimeMilli(nextRec);
            int prevDataSize = rec.getValues().length;
            int nextDataSize = nextRecR.getValues().length;

            // Equal sizes are taken to share one layout, so values are blended point by point.
            if (nextDataSize == prevDataSize) {
                interpolatedArray = new float[prevDataSize];

                float[] prevRecDataValues = rec.getValues();
                float[] nextRecDataValues = nextRecR.getValues();

                // Default when the two times are equal or reversed, as when prevRec and nextRec
                // are the same record: the earlier record alone, times its factor.
                float prevTimeDiff = 1.0f * prevFactor;
                float nextTimeDiff = 0.0f * nextFactor;
                if (nextRecDateTimeMilli - prevRecDateTimeMilli > 0) {
                    // Each weight falls linearly with time distance. Example: prev at 0 h holds
                    // 10, next at 6 h holds 16, timeMilli at 2 h: 10 × 4/6 + 16 × 2/6 = 12. A time
                    // outside the pair makes one weight negative and extrapolates.
                    prevTimeDiff = (nextRecDateTimeMilli - timeMilli) * prevFactor / (nextRecDateTimeMilli - prevRecDateTimeMilli);
                    nextTimeDiff = (timeMilli - prevRecDateTimeMilli) * nextFactor / (nextRecDateTimeMilli - prevRecDateTimeMilli);
                }

                for (int j = 0; j < prevDataSize; j++) {
                    interpolatedArray[j] = prevRecDataValues[j] * prevTimeDiff + nextRecDataValues[j] * nextTimeDiff;
                }
            } else {
                // Records of different sizes can't be blended point by point, so one is taken
                // whole: the earlier one unless timeMilli lies after the later one.
                if ((timeMilli - prevRecDateTimeMilli) <= (nextRecDateTimeMilli - prevRecDateTimeMilli)) {
                    interpolatedArray = new float[prevDataSize];

                    float[] prevRecDataValues = rec.getValues();

                    for (int j = 0; j < prevDataSize; j++) {
                        interpolatedArray[j] = prevRecDataValues[j] * prevFactor;
                    }
                } else {
                    interpolatedArray = new float[nextDataSize];

                    float[] nextRecDataValues = nextRecR.getValues();

                    for (int j = 0; j < nextDataSize; j++) {
                        interpolatedArray[j] = nextRecDataValues[j] * nextFactor;
                    }
                }
            }

            // Strictly greater: a value equal to the threshold is kept.
            if (clearLarge) {
                for (int j = 0; j <= interpolatedArray.length - 1; j++) {
                    if (interpolatedArray[j] > clearThreshold) {
                        interpolatedArray[j] = clearValue;
                    }
                }
            }
        } else {
            Log.e("Grib", "prevRec or nextRec null ");
        }
        return interpolatedArray;
    }

    /**
     * Reads record curRec and, for grid kinds recognised by header and file name, rewrites its
     * coordinates from the first point with an exact step. A later matching test overwrites the
     * dx, dy and invert set by an earlier one.
     */
    private double[] buildGridCoords(int curRec, int dataSize) {
        GribRecord myOceanRec = null;
        try {
            myOceanRec = gribFile.getRecord(curRec);
        } catch (NoSuchElementException e) {
            Log.e("com.jalvono.paid.Grib", "NoSuchElementException: " + e.getMessage(), e);
            logger.error("Grib CreateOverlay, " + "NoSuchElementException: " + e.getMessage());
        } catch (IOException e) {
            Log.e("com.jalvono.paid.Grib", "IOException: " + e.getMessage(), e);
            logger.error("Grib CreateOverlay, " + "IOException: " + e.getMessage());
        } catch (NoValidGribException e) {
            Log.e("com.jalvono.paid.Grib", "NoValidGribException: " + e.getMessage(), e);
            logger.error("Grib CreateOverlay, " + "NoValidGribException: " + e.getMessage());
        } catch (NotSupportedException e) {
            Log.e("com.jalvono.paid.Grib", "NotSupportedException: " + e.getMessage(), e);
            logger.error("Grib CreateOverlay, " + "NotSupportedException: " + e.getMessage());
        } catch (OutOfMemoryError e) {
            Log.e("com.jalvono.paid.Grib", "OutOfMemoryError: " + e.getMessage(), e);
            logger.error("Grib CreateOverlay, " + "OutOfMemoryError: " + e.getMessage());
        }

        // Strips the external storage root from the front of the path; replaceFirst reads that
        // root as a regular expression. pos marks the last slash, so the file name begins at pos +
        // 1.
        File root = Environment.getExternalStorageDirectory();
        String path = gribFileName.replaceFirst(root.getAbsolutePath(), "");

        int pos = path.lastIndexOf("/");

        boolean myOcean = false;
        boolean twelfthDegreeGrid = false;
        boolean quarterDegreeGrid = false;
        boolean sixteenthDegreeGrid = false;
        boolean rectangularGrid = false;
        int invert = 1;
        double dx = 1;
        double dy = 1;


        // A file name starting with myocean_ibi, compared without case, plus header ids 255, 0 and
        // 2, gives a step of 1/36 degree both ways and leaves invert at 1.
        if ((path.length() >= (pos + 12))
                && (path.substring(pos + 1, pos + 12).equalsIgnoreCase("myocean_ibi"))
                && (myOceanRec.getPDS().getCenterId() == 255)
                && (myOceanRec.getPDS().getSubcenterId() == 0)
                && (myOceanRec.getPDS().getTableVersion() == 2)) {

            myOcean = true;
            dx = 0.027777777777777776;
            dy = 0.027777777777777776;
        }

        // Header ids all 0 with both steps within 0.005 of 0.027 give 1/36 degree; invert −1 makes
        // latitudes rise with each row.
        if (myOceanRec.getPDS().getCenterId() == 0
                && myOceanRec.getPDS().getSubcenterId() == 0
                && myOceanRec.getPDS().getTableVersion() == 0
                && Math.abs(myOceanRec.getGDS().getGridDX() - 0.027) < 0.005
                && Math.abs(myOceanRec.getGDS().getGridDY() - 0.027) < 0.005) {
            dx = 0.027777777777777776;
            dy = 0.027777777777777776;
            invert = -1;
            myOcean = true;
        }

        // Steps within 0.01 of 0.083 become exactly 1/12 degree.
        if (myOceanRec.getPDS().getCenterId() == 0
                && myOceanRec.getPDS().getSubcenterId() == 0
                && myOceanRec.getPDS().getTableVersion() == 0
                && Math.abs(myOceanRec.getGDS().getGridDX() - .083) < .01
                && Math.abs(myOceanRec.getGDS().getGridDY() - .083) < .01) {
            dx = 0.08333333333333333;
            dy = 0.08333333333333333;
            invert = -1;
            twelfthDegreeGrid = true;
        }

        if (myOceanRec.getPDS().getCenterId() == 0
                && myOceanRec.getPDS().getSubcenterId() == 0
                && myOceanRec.getPDS().getTableVersion() == 0
                && Math.abs(myOceanRec.getGDS().getGridDX() - .250) < .01
                && Math.abs(myOceanRec.getGDS().getGridDY() - .250) < .01) {
            dx = 0.25;
            dy = 0.25;
            invert = -1;
            quarterDegreeGrid = true;
        }

        // Steps within 0.01 of 0.063 become exactly 1/16 degree.
        if (myOceanRec.getPDS().getCenterId() == 0
                && myOceanRec.getPDS().getSubcenterId() == 0
                && myOceanRec.getPDS().getTableVersion() == 0
                && Math.abs(myOceanRec.getGDS().getGridDX() - .063) < .01
                && Math.abs(myOceanRec.getGDS().getGridDY() - .063) < .01) {
            dx = .0625;
            dy = .0625;
            invert = -1;
            sixteenthDegreeGrid = true;

        }

        // A rectangular cell: longitude step within 0.002 of 0.028 and latitude step within 0.002
        // of 0.017.
        if (myOceanRec.getPDS().getCenterId() == 0
                && myOceanRec.getPDS().getSubcenterId() == 0
                && myOceanRec.getPDS().getTableVersion() == 0
                && Math.abs(myOceanRec.getGDS().getGridDX() - .028) < .002
                && Math.abs(myOceanRec.getGDS().getGridDY() - .017) < .002) {
            dx = 0.02777778;
            dy = 0.016666672;
            invert = -1;
            rectangularGrid = true;

        }

        boolean bshCurrent = false;
        // A file name starting with bsh_current_ and header ids 255, 0 and 3 take steps from the
        // corner coordinates; Math.max keeps a single row or column from dividing by 0. Example:
        // lat1 56, lat2 53 and four rows give dy = 1, and with invert still 1 the rows fall 56,
        // 55, 54, 53.
        if (myOceanRec.getPDS().getCenterId() == 255
                && myOceanRec.getPDS().getSubcenterId() == 0
                && myOceanRec.getPDS().getTableVersion() == 3
                && (path.length() >= (pos + 13))
                && (path.substring(pos + 1, pos + 13).equalsIgnoreCase("bsh_current_"))) {
            double gridLat1 = myOceanRec.getGDS().getGridLat1();
            double gridLat2 = myOceanRec.getGDS().getGridLat2();
            double gridLon1 = myOceanRec.getGDS().getGridLon1();
            double gridLon2 = myOceanRec.getGDS().getGridLon2();
            int numY = myOceanRec.getGDS().getGridNY();
            int numX = myOceanRec.getGDS().getGridNX();
            dy = -(gridLat2 - gridLat1) / Math.max(1, numY - 1);
            dx = (gridLon2 - gridLon1) / Math.max(1, numX - 1);
            bshCurrent = true;
        }
        double[] coords = null;

        try {
            // Rewrites the array that getGridCoords returned; dataSize must not exceed its point
            // count.
            coords = myOceanRec.getGridCoords();
            int gridNY = myOceanRec.getGDS().getGridNY();
            int gridNX = myOceanRec.getGDS().getGridNX();
            // Skipped when there are no values or the name has no slash; then the header's
            // coordinates stay, as they do for any unrecognised grid kind.
            if (dataSize > 0 && pos != -1) {
                // rebuild the coordinates from the first point and the known grid steps
                for (int i = 0; i < dataSize; i++) {
                    if (myOcean || twelfthDegreeGrid || quarterDegreeGrid || sixteenthDegreeGrid || rectangularGrid
                            || bshCurrent) {
                        // Point i lies in column i % gridNX and row i / gridNX, so its coordinates
                        // are the first point plus whole steps. Example: gridNX 4 and i = 9 give
                        // column 1, row 2, longitude coords[0] + dx.
                        coords[i * 2] = coords[0]
                                + (i % gridNX) * dx;
                        coords[i * 2 + 1] = coords[1]
                                - invert * dy * (i / gridNX);
                    }
                }
            }

        } catch (OutOfMemoryError e) {
            Log.e("com.jalvono.paid.Grib", "NotSupportedException: " + e.getMessage(), e);
            logger.error("Grib loadGrib, " + "NotSupportedException: " + e.getMessage());
        }

        return coords;
    }




    /**
     * Fills gaps, marked by 1000, in one current component for files named bsh_current_ with
     * header ids 255, 0 and 3, writing into curRecData and returning it; for any other file the
     * array comes back unchanged. curRec supplies the header and grid size.
     */
    private float[] smoothCurrentGrid(int curRec, float[] curRecData, int dataSize) {
        GribRecord curRecR = null;
        try {
            curRecR = gribFile.getRecord(curRec);
        } catch (NoSuchElementException e) {
            Log.e("com.jalvono.paid.Grib", "NoSuchElementException: " + e.getMessage(), e);
            logger.error("Grib CreateOverlay, " + "NoSuchElementException: " + e.getMessage());
        } catch (IOException e) {
            Log.e("com.jalvono.paid.Grib", "IOException: " + e.getMessage(), e);
            logger.error("Grib CreateOverlay, " + "IOException: " + e.getMessage());
        } catch (NoValidGribException e) {
            Log.e("com.jalvono.paid.Grib", "NoValidGribException: " + e.getMessage(), e);
            logger.error("Grib CreateOverlay, " + "NoValidGribException: " + e.getMessage());
        } catch (NotSupportedException e) {
            Log.e("com.jalvono.paid.Grib", "NotSupportedException: " + e.getMessage(), e);
            logger.error("Grib CreateOverlay, " + "NotSupportedException: " + e.getMessage());
        } catch (OutOfMemoryError e) {
            Log.e("com.jalvono.paid.Grib", "OutOfMemoryError: " + e.getMessage(), e);
            logger.error("Grib CreateOverlay, " + "OutOfMemoryError: " + e.getMessage());
        }

        File root = Environment.getExternalStorageDirectory();
        String path = gribFileName.replaceFirst(root.getAbsolutePath(), "");

        int pos = path.lastIndexOf("/");
        if (curRecR.getPDS().getCenterId() == 255 && curRecR.getPDS().getSubcenterId() == 0
                && curRecR.getPDS().getTableVersion() == 3 && (path.length() >= (pos + 13)) && (path.substring(pos + 1, pos + 13)
                .equalsIgnoreCase("bsh_current_"))) {

            // fill isolated missing points from their neighbours
            for (int i = 1; i < dataSize - 1; i++) {
                // Only a lone gap between two present neighbours in storage order is filled, and
                // those neighbours may sit at the end of one row and the start of the next.
                // Example: 0.2, 1000, 0.4 gives 0.3.
                if (curRecData[i] == 1000 && curRecData[i - 1] < 1000 && curRecData[i + 1] < 1000) {
                    curRecData[i] = (curRecData[i - 1] + curRecData[i + 1]) / 2;
                }
            }

            int gridNY = curRecR.getGDS().getGridNY();
            int gridNX = curRecR.getGDS().getGridNX();

            // A row other than the first and last that is all gaps sums to exactly gridNX × 1000
            // and takes the average of the rows above and below; rows go top to bottom, so a
            // filled row serves as the upper neighbour of the next.
            for (int j = 1; j < gridNY - 1; j++) {
                double dataRowSum = 0;
                int row = j;
                for (int c = 0; c < gridNX; c++) {
                    dataRowSum += curRecData[row * gridNX + c];

                }
                if (dataRowSum == gridNX * 1000) {
                    for (int c = 0; c < gridNX; c++) {
                        curRecData[row * gridNX + c] = (curRecData[(row - 1) * gridNX + c] + curRecData[(row + 1)
                                * gridNX + c]) / 2;
                    }
                }
            }

            // Columns work the same way and run after the rows, so they see rows already filled.
            for (int j = 1; j < gridNX - 1; j++) {
                double dataColumnSum = 0;
                int column = j;
                for (int c = 0; c < gridNY; c++) {
                    dataColumnSum += curRecData[c * gridNX + column];

                }
                if (dataColumnSum == gridNY * 1000) {
                    for (int c = 0; c < gridNY; c++) {
                        curRecData[c * gridNX + column] = (curRecData[c * gridNX + column - 1] + curRecData[c * gridNX
                                + column + 1]) / 2;
                    }
                }
            }

            // An average that took in a gap lands far above 100, for example (1000 + 0.4) / 2 =
            // 500.2, and is marked as a gap again here, as is any value whose size exceeds 100.
            for (int i = 0; i < dataSize; i++) {
                if (Math.abs(curRecData[i]) > 100) {
                    curRecData[i] = 1000;
                }
            }
        }
        return curRecData;
    }
}
