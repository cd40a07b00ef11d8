/*
 * Reacts to a harbor pick in a spinner by moving the tide screen to that harbor's coordinates and
 * redrawing the tides.
 */
package unnamed;

import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.jalvono.tide.TideShowActivity;

public class HarborSpinnerListener implements AdapterView.OnItemSelectedListener {
    final TideShowActivity activity;
    protected Adapter adapter;

    public HarborSpinnerListener(TideShowActivity activity) {
        this.activity = activity;
        this.adapter = null;
    }

    @SuppressWarnings("rawtypes")
    @Override
    public void onItemSelected(AdapterView parent, View view, int pos, long id) {
        // The first callback seen with a given adapter only records that adapter and changes
        // nothing. Only later picks made with the same adapter look up the harbor and refresh.
        if (adapter != parent.getAdapter()) {
            adapter = parent.getAdapter();
        } else {
            int harbor_id;

            String harborName = parent.getItemAtPosition(pos).toString();
            // The harbor is found by its displayed name, and its id is then used to fetch latitude
            // and longitude.
            harbor_id = activity.tides.getHarborId(harborName);
            activity.latitude = activity.tides.getHarborLatitude(harbor_id);
            activity.longitude = activity.tides.getHarborLongitude(harbor_id);
            TideShowActivity.refreshTides(activity);
        }
    }

    @SuppressWarnings("rawtypes")
    @Override
    public void onNothingSelected(AdapterView parent) {
    }
}
