/*
 * Opens the store listing of the running app, found by its package name, when its button is
 * clicked; openStorePage is shared with the other splash listener.
 */
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.jalvono.paid.R;
import com.jalvono.paid.SplashActivity;

/**
 * Opens the store page of this app, to rate it.
 */
public class SplashFourthButtonListener implements View.OnClickListener {
    final SplashActivity activity;

    public SplashFourthButtonListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        openStorePage(activity, activity.getPackageName());
    }

    static void openStorePage(Activity activity, String packageName) {
        try {
            // The market: scheme needs a store app; when none handles it,
            // ActivityNotFoundException is caught and a no_store_app toast is shown instead of a
            // crash.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, activity.getString(R.string.no_store_app), Toast.LENGTH_LONG).show();
        }
    }
}
