/*
 * Checks the coordinate, wind and temperature formatting of GeoMath and ConvertUnits against fixed
 * inputs, with most cases chosen at rounding carries, sector edges and scale crossings.
 */
package com.jalvono.paid;

import static org.junit.Assert.*;

import org.junit.Test;

import unnamed.WindDirection;

public class UnitsTest {

	@Test
	public void coordinatesRoundIntoTheNextUnitAndKeepTheirHemisphere() {
		// A value that rounds up to 60 minutes carries into the next degree: 45.9999999 gives
		// 59.999994', which shows as 46°00.000'. A tiny negative such as -0.0000001 rounds to zero
		// and reads E, not W.
		assertEquals("0°00.000' N", GeoMath.convertLatitudeDectoDegMin(0));
		assertEquals("0°30.000' S", GeoMath.convertLatitudeDectoDegMin(-0.5));
		assertEquals("46°00.000' N", GeoMath.convertLatitudeDectoDegMin(45.9999999));
		assertEquals("0°00.000' E", GeoMath.convertLongitudeDectoDegMin(-0.0000001));
		// The fraction becomes minutes: 0.99 × 60 = 59.4', so -179.99 gives 179°59.400' W.
		assertEquals("179°59.400' W", GeoMath.convertLongitudeDectoDegMin(-179.99));
		assertEquals("11°00'00.0\" E", GeoMath.convertLongitudeDectoDegMinSec(10.99999999));
		// 0.51° is 30.6'; its 0.6' becomes 36.0", so -45.51 gives 45°30'36.0" S.
		assertEquals("45°30'36.0\" S", GeoMath.convertLatitudeDectoDegMinSec(-45.51));
		assertEquals("45.5000° S", GeoMath.convertLatitudeDectoDec(-45.5));
		// Decimal output keeps four places, so 3.12345 shows as 3.1235.
		assertEquals("3.1235° E", GeoMath.convertLongitudeDectoDec(3.12345));
	}

	@Test
	public void windDirectionsSpeedsAndTemperatures() {
		// valueOf throws IllegalArgumentException for a name with no constant, so every label from
		// -360° to 720° must exist as a "wind_" constant in WindDirection.
		for (int deg = -360; deg <= 720; deg++)
			WindDirection.valueOf("wind_" + ConvertUnits.convertWindDirectionCardinal(deg).toLowerCase());
		// North starts at 349° and 360° reads as 0°; negative angles wrap, so -90 reads as 270°,
		// W.
		assertEquals("N", ConvertUnits.convertWindDirectionCardinal(360));
		assertEquals("N", ConvertUnits.convertWindDirectionCardinal(349));
		assertEquals("NNW", ConvertUnits.convertWindDirectionCardinal(348));
		assertEquals("NNE", ConvertUnits.convertWindDirectionCardinal(12));
		assertEquals("W", ConvertUnits.convertWindDirectionCardinal(-90));
		assertEquals("SW", ConvertUnits.ConvertWindDirection(10, 225, "Cardinal"));

		// The input is in knots, since "kts" returns it unchanged; 63 is the top of force 11 and
		// 64 starts force 12.
		assertEquals(0, ConvertUnits.ConvertWindSpeed(0, "Beaufort"));
		assertEquals(11, ConvertUnits.ConvertWindSpeed(63, "Beaufort"));
		assertEquals(12, ConvertUnits.ConvertWindSpeed(64, "Beaufort"));
		assertEquals(" Bf", ConvertUnits.ConvertWindSpeedUnit(64, 0, "Beaufort"));
		// 10 kn × 1.852 = 18.52 km/h, rounded to 19; in m/s, 10 kn is about 5.14, rounded to 5.
		assertEquals(19, ConvertUnits.ConvertWindSpeed(10, "km/h"));
		assertEquals(5, ConvertUnits.ConvertWindSpeed(10, "m/s"));
		assertEquals(10, ConvertUnits.ConvertWindSpeed(10, "kts"));
		assertEquals(" kts", ConvertUnits.ConvertWindSpeedUnit(10, 0, "kts"));

		// -40 reads the same in both scales, and "Celsius" returns its input unchanged.
		assertEquals(32, ConvertUnits.convertTemperature(0, "Fahrenheit"), 1e-9);
		assertEquals(-40, ConvertUnits.convertTemperature(-40, "Fahrenheit"), 1e-9);
		assertEquals(-40, ConvertUnits.convertTemperature(-40, "Celsius"), 1e-9);
		assertNotEquals(ConvertUnits.getWindColor(0), ConvertUnits.getWindColor(30));
		assertNotEquals(ConvertUnits.rgbColorToIntAirTemp(-20), ConvertUnits.rgbColorToIntAirTemp(35));
	}
}
