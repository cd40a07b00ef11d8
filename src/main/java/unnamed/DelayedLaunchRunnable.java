/*
 * Runs after the splash start delay. It opens the map screen using the splash activity held by the
 * click listener, then finishes that activity.
 */
package unnamed;

import android.content.Intent;

import com.jalvono.paid.GribView;

class DelayedLaunchRunnable implements Runnable {
    final SplashStartClickListener clickListener;

    DelayedLaunchRunnable(SplashStartClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void run() {
        Intent mainActivityIntent = new Intent(clickListener.activity, GribView.class);
        clickListener.activity.startActivity(mainActivityIntent);
        // Finishing the splash takes it off the back stack, so Back from the map does not return
        // to it.
        clickListener.activity.finish();
    }
}
