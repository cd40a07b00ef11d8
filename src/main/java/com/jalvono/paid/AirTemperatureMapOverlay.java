package com.jalvono.paid;

import android.content.Context;

/** Air temperature (K; 0 where it was cleared as invalid) as cells coloured by °C. */
public class AirTemperatureMapOverlay extends GridOverlay {

	public AirTemperatureMapOverlay(Context ctx, int nx, int ny, float[] temperatures, double[] coords, int n) {
		super(ctx, nx, coords, n, temperatures);
	}

	@Override
	int color(float kelvin) {
		return kelvin > 0 ? translucent(ConvertUnits.rgbColorToIntAirTemp((int) Math.round(kelvin - 273.15)), 120) : 0;
	}
}
