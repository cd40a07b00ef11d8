/*
 * Click handler that starts ShowAboutActivity with an explicit intent, using the given
 * SplashActivity both as the intent's context and as the activity that launches it.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.jalvono.paid.ShowAboutActivity;
import com.jalvono.paid.SplashActivity;

/**
 * Opens the about screen, with more information on the app.
 */
public class SplashThirdButtonListener implements View.OnClickListener {
    /**
     * The splash screen this listener launches from, fixed at construction.
     */
    final SplashActivity activity;

    public SplashThirdButtonListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.startActivity(new Intent(activity, ShowAboutActivity.class));
    }
}
