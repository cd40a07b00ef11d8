/*
 * Shows a yes/no confirmation dialog when the clear-data preference is tapped; only the yes button
 * carries a listener, the one that wipes data and ends the process.
 */
package unnamed;

import android.app.AlertDialog;
import android.preference.Preference;

import com.jalvono.paid.R;
import com.jalvono.paid.SetSettingsActivity;

public class ClearDataPreferenceListener implements Preference.OnPreferenceClickListener {
    final SetSettingsActivity activity;

    public ClearDataPreferenceListener(SetSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // The dialog context comes from the activity's static accessor, while its strings come
        // from the activity itself; the no button has a null listener, so it only dismisses the
        // dialog.
        new AlertDialog.Builder(SetSettingsActivity.getActivity(activity))
                .setTitle(activity.getString(R.string.clear_data))
                .setMessage(activity.getString(R.string.clear_data_confirm))
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes, new ClearDataConfirmListener(this))
                .setNegativeButton(android.R.string.no, null)
                .show();
        // Returning true reports the click as handled.
        return true;
    }
}
