/*
 * Runs when the user confirms the clear-data dialog: it wipes the app's data, then kills the
 * current process and exits.
 */
package unnamed;

import android.content.DialogInterface;

import com.jalvono.paid.JalvoNoApp;

class ClearDataConfirmListener implements DialogInterface.OnClickListener {
    final ClearDataPreferenceListener parent;

    ClearDataConfirmListener(ClearDataPreferenceListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        JalvoNoApp.getInstance().clearApplicationData();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }
}
