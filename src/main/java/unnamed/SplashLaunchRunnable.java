/*
 * Opens the map screen from the splash activity and finishes the splash, so it is not left behind
 * the new screen.
 */
package unnamed;

import android.content.Intent;

import com.jalvono.paid.GribView;
import com.jalvono.paid.SplashActivity;

public class SplashLaunchRunnable implements Runnable {
    final SplashActivity activity;

    public SplashLaunchRunnable(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Intent mainActivityIntent = new Intent(activity, GribView.class);
        activity.startActivity(mainActivityIntent);
        activity.finish();
    }
}
