/*
 * These two empty methods, installed as a Robolectric shadow, replace ZoomButtonsController's
 * enabling calls; both are needed, as a zoom change can enable either direction.
 */
package com.jalvono.paid;

import android.widget.ZoomButtonsController;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowZoomButtonsController;

/**
 * Robolectric's shadow skips the ZoomButtonsController constructor that makes its buttons, and
 * osmdroid's MapView.setZoom then enables them: here enabling does nothing.
 */
@Implements(ZoomButtonsController.class)
public class ShadowMapZoomButtons extends ShadowZoomButtonsController {

	@Implementation
	protected void setZoomInEnabled(boolean enabled) {
	}

	@Implementation
	protected void setZoomOutEnabled(boolean enabled) {
	}
}
