/*
 * Dialog fragment wrapping a progress dialog; cancelling it sets CommandAsyncTask's static
 * interrupt flag.
 */
package prime.guardiancabin.util;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;

public class ProgressDialogFragment extends DialogFragment{
    ProgressDialog dialog;

    @Override
    public void onCancel(DialogInterface d) {
        super.onCancel(d);
        CommandAsyncTask.interruptTask();
    }

    public void setProgress(int p) {
        // Updates are ignored until the dialog field has been assigned.
        if (dialog != null) {
            dialog.setProgress(p);
        }
    }
}
