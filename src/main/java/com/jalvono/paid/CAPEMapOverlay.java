package com.jalvono.paid;

import android.content.Context;
import android.graphics.Color;

/** Convective available potential energy (J/kg) as cells from pale yellow to dark red. */
public class CAPEMapOverlay extends GridOverlay {

	public CAPEMapOverlay(Context ctx, int nx, int ny, float[] cape, double[] coords, int n) {
		super(ctx, nx, coords, n, cape);
	}

	@Override
	int color(float jPerKg) {
		return jPerKg > 0 ? translucent(ConvertUnits.step(jPerKg, new double[] { 250, 500, 750 },
				new int[] { Color.rgb(255, 240, 130), Color.rgb(255, 200, 0), Color.rgb(255, 110, 0), Color.rgb(200, 0, 0) }), 120) : 0;
	}
}
