/*
 * Dialog button handler that forwards any click to ChangeLog's static onOkClicked with the stored
 * change log, ignoring which button was pressed.
 */
package unnamed;

import android.content.DialogInterface;

import com.jalvono.paid.ChangeLog;

public class ChangeLogOkListener implements DialogInterface.OnClickListener {
    final ChangeLog changeLog;

    public ChangeLogOkListener(ChangeLog changeLog){
        this.changeLog = changeLog;
    }

    public void onClick(DialogInterface dialog, int which) {
        ChangeLog.onOkClicked(changeLog);
    }
}
