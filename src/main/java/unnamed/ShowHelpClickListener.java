/*
 * Starts the help download through the activity's static helper whenever the bound view is
 * clicked.
 */
package unnamed;

import android.view.View;

import com.jalvono.paid.ShowHelpActivity;

public class ShowHelpClickListener implements View.OnClickListener {
    final ShowHelpActivity activity;

    public ShowHelpClickListener(ShowHelpActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        ShowHelpActivity.startDownload(activity);
    }
}
