/*
 * Computes everything once in the constructor from the harbour nearest the point and keeps it for
 * the getters; with no harbour in the database the fields keep their defaults. It opens its own
 * DB_Tides and closes it before returning.
 */
package com.jalvono.tide;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import com.jalvono.paid.JalvoNoApp;

/**
 * The tide at a time for a point: the nearest harbour, its distance and bearing from the point,
 * and its tide then (height, high/low/rising/falling, percentage, the day's coefficients).
 */
public class TidePoint {
	/**
	 * The mean Earth radius of 6371 km in nautical miles of 1.852 km, about 3440.
	 */
	private static final double EARTH_RADIUS_NM = 6371.0 / 1.852;

	private DateTime tideDateTime;
	private String harborName;
	private double harborLatitude;
	private double harborLongitude;
	private double harborDistance = Double.MAX_VALUE; // no harbour: out of any reach
	private double harborBearing;
	private int hlType;
	private double hlPct;
	private double tideHeight;
	private ArrayList<Integer> coeffTidesList = new ArrayList<Integer>();

	/**
	 * Leaves every field at its default: no name, a distance of Double.MAX_VALUE and no
	 * coefficients.
	 */
	public TidePoint() {
	}

	public TidePoint(DateTime time, double latitude, double longitude) {
		tideDateTime = time;
		DB_Tides tides = new DB_Tides(JalvoNoApp.getAppContext());
		ArrayList<HarborRec> nearest = tides.getNearestHarbors(latitude, longitude, 1);
		if (!nearest.isEmpty()) {
			HarborRec harbor = nearest.get(0);
			harborName = harbor.name;
			harborLatitude = harbor.latitude;
			harborLongitude = harbor.longitude;
			// great circle distance (haversine) and initial bearing from the point to the harbour
			double f1 = Math.toRadians(latitude), f2 = Math.toRadians(harborLatitude);
			double dl = Math.toRadians(harborLongitude - longitude);
			double a = Math.pow(Math.sin((f2 - f1) / 2), 2) + Math.cos(f1) * Math.cos(f2) * Math.pow(Math.sin(dl / 2), 2);
			harborDistance = 2 * EARTH_RADIUS_NM * Math.asin(Math.sqrt(a));
			harborBearing = (Math.toDegrees(Math.atan2(Math.sin(dl) * Math.cos(f2),
					Math.cos(f1) * Math.sin(f2) - Math.sin(f1) * Math.cos(f2) * Math.cos(dl))) + 360) % 360;
			Tide tide = new Tide(tides, harbor.getId());
			Tide.HLTide state = tide.state(time);
			hlType = state.type;
			hlPct = state.pct;
			tideHeight = state.height;
			// The coefficients are for the UTC day that holds time, not the local day.
			coeffTidesList = tide.coefficients(time.withZone(DateTimeZone.UTC).withTimeAtStartOfDay());
		}
		// The database is closed on both paths, whether or not a harbour was found.
		tides.close();
	}

	public DateTime getTideDateTime() {
		return tideDateTime;
	}

	public String getHarborName() {
		return harborName;
	}

	public double getHarborLatitude() {
		return harborLatitude;
	}

	public double getHarborLongitude() {
		return harborLongitude;
	}

	// nautical miles
	public double getHarborDistance() {
		return harborDistance;
	}

	// degrees from north, 0-360
	public double getHarborBearing() {
		return harborBearing;
	}

	public int getHlType() {
		return hlType;
	}

	public double getHlPct() {
		return hlPct;
	}

	// metres above chart datum
	public double getTideHeight() {
		return tideHeight;
	}

	public ArrayList<Integer> getCoeffTidesList() {
		return coeffTidesList;
	}
}
