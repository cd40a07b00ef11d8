/*
 * Draws one arrow per wave grid node, skipping nodes removed by thinning, using the heights stored
 * as values and a separate array of directions.
 */
package com.jalvono.paid;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint.Style;

import org.osmdroid.views.MapView;

/**
 * Arrows toward where the waves go (their direction, in degrees, is where they come from), longer
 * for higher waves. A height of 100 or more or a direction of 1000 or more is no data.
 */
public class WaveArrowOverlay extends GridOverlay {

	private final float[]	waveDirections;

	public WaveArrowOverlay(Context ctx, int nx, int ny, float[] waveHeights, float[] waveDirections, double[] coords, int n) {
		super(ctx, nx, coords, n, waveHeights);
		this.waveDirections = waveDirections;
		paint.setColor(Color.rgb(0, 60, 200));
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// Without directions there is nothing to draw.
		if (shadow || waveDirections == null) return;
		paint.setStyle(Style.STROKE);
		// Arrows are thinned to stay about 30 dp apart.
		int step = thinning(mapView, 30);
		// Bounded by n and by both arrays, so arrays of different lengths cannot overflow.
		for (int i = 0; i < Math.min(n, Math.min(values.length, waveDirections.length)); i++) {
			// Adding 180 turns the direction the waves come from into the direction they go. The
			// length is 12 dp plus 4 dp per metre, capped at 6 m: 2 m gives 20 dp and anything
			// from 6 m up gives 36 dp.
			if (values[i] > 0 && values[i] < 100 && waveDirections[i] < 1000 && shown(i, step))
				drawArrow(canvas, node(mapView, i), Math.toRadians(waveDirections[i] + 180), (12 + 4 * Math.min(values[i], 6)) * density);
		}
	}
}
