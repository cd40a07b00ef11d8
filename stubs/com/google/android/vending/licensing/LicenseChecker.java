package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Google Play's licence checker (LVL), which no registry serves and whose licence
 * server cannot be reached here: it always refuses, as NOT_LICENSED (561), on the main thread.
 */
public class LicenseChecker {

	public static final int NOT_LICENSED = 0x0231;

	/**
	 * LVL's constructor also needs a Policy and a public key.
	 */
	public LicenseChecker(Context context) {
	}

	public void checkAccess(final LicenseCheckerCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				callback.dontAllow(NOT_LICENSED);
			}
		});
	}

	public void onDestroy() {
	}
}
