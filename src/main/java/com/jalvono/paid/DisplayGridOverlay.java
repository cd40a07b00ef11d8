package com.jalvono.paid;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint.Style;
import android.graphics.Point;

import org.osmdroid.views.MapView;

/** A dot at every grid node, to show the resolution of the GRIB file. */
public class DisplayGridOverlay extends GridOverlay {

	public DisplayGridOverlay(Context ctx, int nx, int ny, double[] coords, int n) {
		super(ctx, nx, coords, n, null);
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow) return;
		paint.setStyle(Style.FILL);
		for (int i = 0; i < n; i++) {
			Point p = node(mapView, i);
			canvas.drawCircle(p.x, p.y, 1.5f * density, paint);
		}
	}
}
