/*
 * Opens the store page for the package com.jalvono.paid through
 * SplashFourthButtonListener.openStorePage, whatever the running app's own package is.
 */
package unnamed;

import android.view.View;

import com.jalvono.paid.SplashActivity;

/**
 * Opens the store page of the paid app, to buy it.
 */
public class SplashFifthButtonListener implements View.OnClickListener {
    final SplashActivity activity;

    public SplashFifthButtonListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        SplashFourthButtonListener.openStorePage(activity, "com.jalvono.paid");
    }
}
