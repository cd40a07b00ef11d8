package com.jalvono.paid;

/**
 * Latitude and longitude in decimal degrees as text, in the three formats of the unit_coordinates
 * setting: "dd" (45.5000° N), "ddm" (45°30.000' N) and "dms" (45°30'00.0" N). The last digit is
 * rounded before splitting, so 45.9999999 gives 46°00.000' and never 45°60.000'.
 */
public class GeoMath {

	public static String convertLatitudeDectoDec(double latitude) {
		return dec(latitude, "N", "S");
	}

	public static String convertLongitudeDectoDec(double longitude) {
		return dec(longitude, "E", "W");
	}

	public static String convertLatitudeDectoDegMin(double latitude) {
		return degMin(latitude, "N", "S");
	}

	public static String convertLongitudeDectoDegMin(double longitude) {
		return degMin(longitude, "E", "W");
	}

	public static String convertLatitudeDectoDegMinSec(double latitude) {
		return degMinSec(latitude, "N", "S");
	}

	public static String convertLongitudeDectoDegMinSec(double longitude) {
		return degMinSec(longitude, "E", "W");
	}

	private static String dec(double deg, String plus, String minus) {
		long units = Math.round(Math.abs(deg) * 10000);
		return String.format("%.4f° ", units / 10000.0) + (deg < 0 && units > 0 ? minus : plus);
	}

	private static String degMin(double deg, String plus, String minus) {
		// thousandths of a minute
		long units = Math.round(Math.abs(deg) * 60000);
		return String.format("%d°%06.3f' ", units / 60000, (units % 60000) / 1000.0) + (deg < 0 && units > 0 ? minus : plus);
	}

	private static String degMinSec(double deg, String plus, String minus) {
		// tenths of a second
		long units = Math.round(Math.abs(deg) * 36000);
		return String.format("%d°%02d'%04.1f\" ", units / 36000, (units / 600) % 60, (units % 600) / 10.0) + (deg < 0 && units > 0 ? minus : plus);
	}
}
