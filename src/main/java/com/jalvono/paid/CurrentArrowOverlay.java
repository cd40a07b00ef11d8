package com.jalvono.paid;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint.Style;

import org.osmdroid.views.MapView;

/**
 * Arrows toward where the current flows (u east, v north, m/s), longer for faster currents.
 * Components of 100 or more (the 1000 no-data marker, missing points) are skipped.
 */
public class CurrentArrowOverlay extends GridOverlay {

	private final float[]	vo;

	public CurrentArrowOverlay(Context ctx, int nx, int ny, float[] uo, float[] vo, double[] coords, int n) {
		super(ctx, nx, coords, n, uo);
		this.vo = vo;
		paint.setColor(Color.rgb(0, 140, 140));
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow || vo == null) return;
		paint.setStyle(Style.STROKE);
		int step = thinning(mapView, 30);
		for (int i = 0; i < Math.min(n, Math.min(values.length, vo.length)); i++) {
			double speed = Math.hypot(values[i], vo[i]);
			if (Math.abs(values[i]) < 100 && Math.abs(vo[i]) < 100 && speed > 0.01 && shown(i, step))
				drawArrow(canvas, node(mapView, i), Math.atan2(values[i], vo[i]), (float) (10 + 6 * Math.min(speed * 1.94384449, 4)) * density);
		}
	}
}
