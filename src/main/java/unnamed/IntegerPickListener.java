/*
 * Applies a chosen integer to the maximum-file-size field when the dialog's positive button is
 * pressed; the negative or any other button leaves the field unchanged.
 */
package unnamed;

import android.content.DialogInterface;

import com.jalvono.paid.SetGribParametersActivity;

public class IntegerPickListener implements DialogInterface.OnClickListener {
    final SetGribParametersActivity activity;
    /**
     * Unboxed in Integer.toString, so it must be non-null or a positive press throws.
     */
    final Integer value;

    public IntegerPickListener(SetGribParametersActivity activity, Integer value) {
        this.activity = activity;
        this.value = value;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        switch (which){
            case DialogInterface.BUTTON_POSITIVE:
                SetGribParametersActivity.getMaxFileSize(activity).setText(Integer.toString(value));
                break;

            case DialogInterface.BUTTON_NEGATIVE:
                break;
        }
    }
}
