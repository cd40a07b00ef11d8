/*
 * Rebuilds the tide markers on the map in two stages. doInBackground reloads the harbors in view
 * into the overlay's harbor list. It computes one tide per harbor into the overlay's tide list
 * only when the zoom in params[0] is at least 8, the list holds at most 50 harbors and the overlay
 * is enabled. onPostExecute, on the UI thread, turns each harbor into a map item and uses a tide
 * icon when the same zoom and count limits hold and a tide exists at that index. It creates the
 * itemized overlay on the first run and then redraws the map.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;

import com.jalvono.paid.R;
import com.jalvono.tide.TidesOverlay;

import java.util.ArrayList;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;

public class TidesOverlayBuildTask extends AsyncTask<Integer, Void, Void> {
    final TidesOverlay overlay;

    public TidesOverlayBuildTask(TidesOverlay overlay) {
        this.overlay = overlay;
    }

    @Override
    protected Void doInBackground(Integer... params) {
        // Each run loads the harbors in the map's view.
        TidesOverlay.setHarborList(overlay, TidesOverlay.getHarborsInView(overlay));
        if (TidesOverlay.isDebug(overlay)) {
            Log.d("JalvoNo_tides", "mZoomLevel[0] :  " + params[0]);
            Log.d("JalvoNo_tides", "mHarborList.size() : " + TidesOverlay.getHarborList(overlay)
                    .size()
            );
        }

        // Tide work is limited to close zooms with few harbors. At zoom 9 with 40 harbors tides
        // are computed; at zoom 7, or with 51 harbors, none are.
        if (params[0] >= 8 && TidesOverlay.getHarborList(overlay).size() <= 50 && TidesOverlay.isEnabled(overlay)) {
            for (int i = 0; i < TidesOverlay.getHarborList(overlay).size(); i++) {
                int hid = TidesOverlay.getHarborList(overlay).get(i)
                        .getId();
                TidesOverlay.getTideList(overlay).add(TidesOverlay.computeTide(overlay, hid, TidesOverlay.getTideDate(overlay)));
            }
        }
        return null;
    }

    @SuppressWarnings("rawtypes")
    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(null);

        // Plain marker used until a tide icon applies.
        Drawable new_marker = TidesOverlay.getContext(overlay).getResources().getDrawable(R.drawable.ic_location_tide);
        ArrayList<OverlayItem> overlayItemArray = new ArrayList<>();
        int i = 0;
        try {
            for (; i < TidesOverlay.getHarborList(overlay).size(); i++) {
                GeoPoint temp_geo_point = new GeoPoint(
                        TidesOverlay.getHarborList(overlay).get(i).latitude, TidesOverlay.getHarborList(overlay).get(i).longitude
                );
                // The zoom is read from the map now, not taken from the level passed to
                // doInBackground. The index check pairs harbor i with tide i only while the tide
                // list reaches i.
                if (TidesOverlay.getMapView().getZoomLevel() >= 8 && TidesOverlay.getHarborList(overlay).size() <= 50
                        && i < TidesOverlay.getTideList(overlay).size()) {
                    new_marker = TidesOverlay.getTideIcon(overlay, TidesOverlay.getTideList(overlay).get(i)
                    );
                }
                OverlayItem overlayItem = new OverlayItem(TidesOverlay.getHarborList(overlay).get(i).name, "tide", temp_geo_point);
                overlayItem.setMarker(new_marker);
                overlayItemArray.add(overlayItem);
            }
            // The item listener is given this task, through which it reaches the overlay's context
            // when a marker is tapped.
            if (TidesOverlay.getItemOverlay(overlay) == null) {
                // the first time we create a itemized overlay
                TidesOverlay.setItemOverlay(overlay, new ItemizedIconOverlay<OverlayItem>(
                                overlayItemArray, new TidesOverlayItemListener(this
                        ), TidesOverlay.getContext(overlay)
                                )
                );
                TidesOverlay.getMapView().getOverlays().add(TidesOverlay.getItemOverlay(overlay));
            } else {
                // Later runs reuse the overlay: old items are removed, and new ones are added only
                // while the overlay is enabled, so a disabled overlay ends up empty.
                overlay.removeOverlayItems();
                if (TidesOverlay.isEnabled(overlay)) {
                    TidesOverlay.getItemOverlay(overlay).addItems(overlayItemArray);
                }
            }
            // Redraws the map so the new markers appear.
            TidesOverlay.getMapView().invalidate();
        } catch (IndexOutOfBoundsException e) {
            Log.e(TidesOverlay.getTag(), "IndexOutOfBoundsException" + e);
        } catch (Exception e) {
            Log.e(TidesOverlay.getTag(), "Exception" + e);
        }
    }
}
