/*
 * View click handler that only dismisses the dialog it was built with, whichever view was clicked.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;

public final class DialogDismissListener implements View.OnClickListener {

    final Dialog dialog;

    public DialogDismissListener(Dialog dialog){
        this.dialog = dialog;
    }

    public void onClick(View v) {
        dialog.dismiss();
    }

}
