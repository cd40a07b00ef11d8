/*
 * Gesture listener for the tide markers. It opens the tide screen at a tapped marker's coordinates
 * and ignores long presses, holding the overlay directly rather than reaching it through a build
 * task.
 */
package unnamed;

import android.content.Intent;
import android.util.Log;

import com.jalvono.tide.TideShowActivity;
import com.jalvono.tide.TidesOverlay;

import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;

public class TidesOverlayTapListener implements ItemizedIconOverlay.OnItemGestureListener<OverlayItem> {

    final TidesOverlay overlay;

    public TidesOverlayTapListener(TidesOverlay overlay) {
        this.overlay = overlay;
    }

    @Override
    public boolean onItemSingleTapUp(final int index, final OverlayItem item) {
        TidesOverlay.getLogger()
                .debug("TidesOverlay, onItemSingleTapUp : " + item.getTitle());
        Log.d(TidesOverlay.getTag(), "onItemSingleTapUp timer1: " + item.getTitle());
        // Starts from the overlay's context. NEW_TASK lets this work when that context is not an
        // activity.
        Intent tide_intent = new Intent(TidesOverlay.getContext(overlay), TideShowActivity.class);
        tide_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The mLatitude and mLongitude extras carry the marker position as doubles.
        tide_intent.putExtra("mLatitude", item.getPoint().getLatitude());
        tide_intent.putExtra("mLongitude", item.getPoint().getLongitude());
        TidesOverlay.getContext(overlay).startActivity(tide_intent);

        return true; // We 'handled' this event.
    }

    @Override
    public boolean onItemLongPress(final int index, final OverlayItem item) {

        // False leaves the long press unconsumed.
        return false;
    }
}
