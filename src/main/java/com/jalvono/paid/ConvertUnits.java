package com.jalvono.paid;

import android.graphics.Color;

/**
 * Unit conversions and colour scales shared by the map layers, the centre values panel and the
 * meteogram. Wind speeds come in knots; the unit_windspeed values "Beaufort", "km/h" and "m/s"
 * convert them, any other value keeps knots.
 */
public class ConvertUnits {

	private static final String[]	CARDINALS	= { "N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE", "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW" };
	// lowest speed in knots of Beaufort forces 1 to 12
	private static final double[]	BEAUFORT_KT	= { 1, 4, 7, 11, 17, 22, 28, 34, 41, 48, 56, 64 };

	public static int ConvertWindSpeed(int speedKt, String unitWindSpeed) {
		if (unitWindSpeed.equals("Beaufort")) return step(speedKt, BEAUFORT_KT, null);
		if (unitWindSpeed.equals("km/h")) return (int) Math.round(speedKt * 1.852);
		if (unitWindSpeed.equals("m/s")) return (int) Math.round(speedKt * 1852 / 3600.0);
		return speedKt;
	}

	public static String ConvertWindSpeedUnit(int speedKt, int directionDeg, String unitWindSpeed) {
		if (unitWindSpeed.equals("Beaufort")) return " Bf";
		if (unitWindSpeed.equals("km/h") || unitWindSpeed.equals("m/s")) return " " + unitWindSpeed;
		return " kts";
	}

	/** The cardinal point of the direction the wind comes from; the callers write degrees themselves. */
	public static String ConvertWindDirection(int speed, int directionDeg, String unitWindDirection) {
		return convertWindDirectionCardinal(directionDeg);
	}

	/** One of the 16 points N, NNE ... NNW, each covering 22.5° around its bearing. */
	public static String convertWindDirectionCardinal(int directionDeg) {
		return CARDINALS[(int) Math.round((((directionDeg % 360) + 360) % 360) / 22.5) % 16];
	}

	public static double convertTemperature(double celsius, String unitTmp) {
		return unitTmp.equals("Fahrenheit") ? celsius * 1.8 + 32 : celsius;
	}

	/** Light blue for calm, through green, yellow, orange and red, to magenta from 25 m/s. */
	public static int getWindColor(int speedMs) {
		return step(speedMs, new double[] { 3, 6, 9, 12, 16, 20, 25 },
				new int[] { Color.rgb(150, 210, 255), Color.rgb(90, 200, 120), Color.rgb(30, 170, 40), Color.rgb(230, 220, 0), Color.rgb(255, 150, 0), Color.rgb(240, 40, 20), Color.rgb(170, 0, 60), Color.rgb(200, 0, 200) });
	}

	/** White for clear sky to dark grey for overcast. */
	public static int rgbColorToIntCloud(int percent) {
		int grey = 255 - 155 * Math.max(0, Math.min(100, percent)) / 100;
		return Color.rgb(grey, grey, grey);
	}

	public static int rgbColorToIntRain(int mmPerHour) {
		return step(mmPerHour, new double[] { 2, 4, 8, 16 },
				new int[] { Color.rgb(140, 200, 255), Color.rgb(60, 130, 255), Color.rgb(0, 60, 220), Color.rgb(120, 0, 200), Color.rgb(220, 0, 120) });
	}

	public static int rgbColorToIntAirTemp(int celsius) {
		return step(celsius, new double[] { -10, 0, 10, 20, 30 },
				new int[] { Color.rgb(130, 0, 200), Color.rgb(40, 90, 255), Color.rgb(0, 200, 220), Color.rgb(60, 200, 60), Color.rgb(255, 170, 0), Color.rgb(230, 20, 20) });
	}

	/** colors[k] for the number k of thresholds at or below value; with no colours, k itself. */
	static int step(double value, double[] thresholds, int[] colors) {
		int k = 0;
		while (k < thresholds.length && value >= thresholds[k]) k++;
		return colors == null ? k : colors[k];
	}
}
