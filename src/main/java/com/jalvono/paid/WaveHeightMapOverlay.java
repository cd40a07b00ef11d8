/*
 * Fills grid cells with a translucent color chosen by ConvertUnits.step from the wave height.
 */
package com.jalvono.paid;

import android.content.Context;
import android.graphics.Color;

/** Significant wave height (m) as cells from pale blue to red; 100 marks land or no data. */
public class WaveHeightMapOverlay extends GridOverlay {

	public WaveHeightMapOverlay(Context ctx, int nx, int ny, float[] waveHeights, double[] coords, int n) {
		super(ctx, nx, coords, n, waveHeights);
	}

	@Override
	int color(float metres) {
		// Five thresholds select among six colors at alpha 130. Heights of 0 or less, and 100 or
		// more, return 0 and leave the cell empty.
		return metres > 0 && metres < 100 ? translucent(ConvertUnits.step(metres, new double[] { 1, 2, 3, 4, 6 },
				new int[] { Color.rgb(170, 220, 255), Color.rgb(80, 160, 255), Color.rgb(20, 90, 220), Color.rgb(130, 60, 200), Color.rgb(220, 40, 120), Color.rgb(200, 0, 0) }), 130) : 0;
	}
}
