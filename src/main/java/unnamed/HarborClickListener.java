/*
 * Turns a tap on a harbor search result into a tide display. The tapped row index is mapped back
 * to a harbor id using the search text that the watcher stored on the activity. The harbor's
 * coordinates are then read, the id is saved in default preferences, and the tide screen is
 * launched.
 */
package unnamed;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;

import com.jalvono.paid.JalvoNoApp;
import com.jalvono.paid.SearchHarborActivity;
import com.jalvono.tide.TideShowActivity;

public class HarborClickListener implements AdapterView.OnItemClickListener {
    final SearchHarborActivity activity;

    public HarborClickListener(SearchHarborActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // position is the row within the current filtered list, so searchText must still match the
        // text that produced that list.
        int position_id = activity.harborDatabase.getHarborIdLike(activity.searchText, position);

        double latitude = activity.harborDatabase.getHarborLatitude(position_id);
        double longitude = activity.harborDatabase.getHarborLongitude(position_id);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(JalvoNoApp.getAppContext());
        SharedPreferences.Editor ed = preferences.edit();
        ed.putBoolean("harbor_search_flag", true);
        ed.putInt("harbor_search_id", position_id);
        // commit writes synchronously, so the flag and id are already persisted when the next
        // activity starts.
        ed.commit();


        Intent tideShowActivityIntent = new Intent(activity, TideShowActivity.class);
        // Coordinates travel as double extras under these exact keys.
        tideShowActivityIntent.putExtra("mLatitude", latitude);
        tideShowActivityIntent.putExtra("mLongitude", longitude);
        activity.startActivity(tideShowActivityIntent);
    }
}
