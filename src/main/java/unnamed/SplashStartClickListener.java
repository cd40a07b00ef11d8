/*
 * Handles the splash start button. It shows a spinner, schedules the map screen launch after a
 * delay, and marks the first run as done.
 */
package unnamed;

import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;

import com.jalvono.paid.R;
import com.jalvono.paid.SplashActivity;

public class SplashStartClickListener implements View.OnClickListener {
    final SplashActivity activity;

    public SplashStartClickListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        ProgressBar progbar = (ProgressBar) activity.findViewById(R.id.splash_start_progbar);
        progbar.setVisibility(View.VISIBLE);

        Handler myHandler = new Handler();
        // The delay is 4.5 s while splash_first_run is unset or true, and 1 s after that. The flag
        // is read before it is cleared below, so this click still gets the long delay.
        Long my_delay = SplashActivity.getPrefs(activity).getBoolean("splash_first_run", true) ? 4500L
                : 1000L;
        myHandler.postDelayed(new DelayedLaunchRunnable(this), my_delay);

        // Clears the first-run flag so every later start uses the short delay.
        SplashActivity.getPrefsEditor(activity).putBoolean("splash_first_run", false);
        SplashActivity.getPrefsEditor(activity).commit();
    }
}
