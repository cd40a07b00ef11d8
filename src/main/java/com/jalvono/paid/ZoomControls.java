/*
 * A horizontal LinearLayout with a "+" and a "-" button whose click listeners receive this layout.
 * The MapView they use is kept in a static field, shared by all instances and set through
 * setMapView.
 */
package com.jalvono.paid;

import org.osmdroid.views.MapView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;

import unnamed.ZoomInClickListener;
import unnamed.ZoomOutClickListener;

/**
*
* The zoom in and zoom out buttons of the map.
*/
public class ZoomControls extends LinearLayout {

	/**
	 * Static, so every instance shares it; getMapView returns null until setMapView has been
	 * called.
	 */
	private static MapView mapView;

	/**
	 * The constructor with Context and AttributeSet is the one Android calls when inflating this
	 * view from XML.
	 */
	public ZoomControls(Context context, AttributeSet attrs) {
		super(context, attrs);
		Button zoomIn = new Button(context);
		zoomIn.setText("+");
		// Each listener is given this layout, not the map view.
		zoomIn.setOnClickListener(new ZoomInClickListener(this));
		addView(zoomIn);
		Button zoomOut = new Button(context);
		zoomOut.setText("-");
		zoomOut.setOnClickListener(new ZoomOutClickListener(this));
		addView(zoomOut);
	}

	public static MapView getMapView() {
		return mapView;
	}

	public static void setMapView(MapView view) {
		mapView = view;
	}
}
