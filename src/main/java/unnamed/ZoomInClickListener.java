/*
 * Zooms the map in on click, reaching the map view through the static accessor on the zoom
 * controls.
 */
package unnamed;

import android.view.View;

import com.jalvono.paid.ZoomControls;

public class ZoomInClickListener implements View.OnClickListener {
    final ZoomControls controls;

    public ZoomInClickListener(ZoomControls controls) {
        this.controls = controls;
    }

    @Override
    public void onClick(View source) {
        ZoomControls.getMapView().getController().zoomIn();
    }
}
