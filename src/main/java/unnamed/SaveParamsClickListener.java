/*
 * Saves the GRIB settings by checking the request option and closing the parameters screen. For
 * the Great_Circle source, the chosen model must first be confirmed available; if it is not, a
 * short toast is shown and the screen stays open.
 */
package unnamed;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.Toast;

import com.jalvono.paid.R;
import com.jalvono.paid.SetGribParametersActivity;

public class SaveParamsClickListener implements View.OnClickListener {

    final SetGribParametersActivity activity;
    final SharedPreferences prefs;

    public SaveParamsClickListener(SetGribParametersActivity activity, SharedPreferences prefs) {
        this.activity = activity;
        this.prefs = prefs;
    }

    @Override
    public void onClick(View v) {
        // An unset source defaults to JalvoNo, which takes the else branch with no model check.
        if(prefs.getString("source", "JalvoNo").equals("Great_Circle")) {
            if(SetGribParametersActivity.isModelAvailable(activity, prefs.getString("model", ""))) {
                SetGribParametersActivity.getRequestGrib(activity).setChecked(true);
                activity.finish();
            } else {
                final String toastText = activity.getString(R.string.model_unavailable);
                Toast.makeText(SetGribParametersActivity.getContext(activity), toastText, Toast.LENGTH_SHORT).show();
            }
        } else {
            SetGribParametersActivity.getRequestGrib(activity).setChecked(true);
            activity.finish();
        }
    }
}
