/*
 * Draws a circle with a cross at the map centre on every draw until disableDrawing is called.
 */
package com.jalvono.paid;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Point;
import android.preference.PreferenceManager;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

/**
 * A target at the map centre while no GRIB is shown; once one is, DisplayMapCenterValues draws
 * its own and this one is switched off by disableDrawing.
 */
public class MapCenterTargetOverlay extends Overlay {

	private final Paint		paint	= new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float		radius;
	private boolean			drawing	= true;

	public MapCenterTargetOverlay(Context ctx) {
		super(ctx);
		// The radius is 10 dp converted to pixels.
		radius = 10 * ctx.getResources().getDisplayMetrics().density;
		paint.setStyle(Style.STROKE);
		// Stroke width 2 is in raw pixels and is not scaled by density, unlike the radius.
		paint.setStrokeWidth(2);
		// White over satellite imagery and near-black otherwise, the same rule GridOverlay uses.
		paint.setColor(PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean("satellite_view", false) ? Color.WHITE : Color.rgb(26, 26, 26));
	}

	/**
	 * One-way: nothing in this class turns drawing back on.
	 */
	public void disableDrawing() {
		drawing = false;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow || !drawing) return;
		// Passing null as the reuse point makes the projection allocate a new Point on every draw.
		Point c = mapView.getProjection().toPixels(mapView.getMapCenter(), null);
		canvas.drawCircle(c.x, c.y, radius, paint);
		// The cross arms reach twice the radius, so they extend past the circle.
		canvas.drawLine(c.x - 2 * radius, c.y, c.x + 2 * radius, c.y, paint);
		canvas.drawLine(c.x, c.y - 2 * radius, c.x, c.y + 2 * radius, paint);
	}
}
