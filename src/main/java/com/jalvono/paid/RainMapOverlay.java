/*
 * Fills grid cells with a translucent color picked from the rain rate.
 */
package com.jalvono.paid;

import android.content.Context;

/** Rain rates in mm/h as translucent cells, none where it does not rain. */
public class RainMapOverlay extends GridOverlay {

	public RainMapOverlay(Context ctx, int nx, int ny, float[] rainRates, double[] coords, int n) {
		super(ctx, nx, coords, n, rainRates);
	}

	@Override
	int color(float mmPerHour) {
		// The rate is rounded up before the color lookup, so 0.3 mm/h uses the color for 1. Zero
		// or negative rates return 0 and leave the cell empty. The alpha is set to 150.
		return mmPerHour > 0 ? translucent(ConvertUnits.rgbColorToIntRain((int) Math.ceil(mmPerHour)), 150) : 0;
	}
}
