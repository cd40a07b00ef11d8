package com.google.android.vending.licensing;

/**
 * Stand-in for the callback of Google Play's licence library (LVL), which no registry serves.
 */
public interface LicenseCheckerCallback {

	void allow(int reason);

	void dontAllow(int reason);

	void applicationError(int errorCode);
}
