/*
 * Builds a one-button alert saying notification permission is needed for quick control, and tells
 * the delegate once the user presses the button.
 */
package blc.hk.radio.hongkongradioschedule.DialogFragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import blc.hk.radio.hongkongradioschedule.R;

public class QuickControlDialogFragment extends DialogFragment {
    static public String TAG = "QuickControlDialogFragment";
    /**
     * Set only by newInstance and kept in a field, not in the arguments bundle, so a fragment the
     * framework recreates has no delegate.
     */
    QuickControlDialogDelegate delegate;

    static public QuickControlDialogFragment newInstance(QuickControlDialogDelegate delegate) {
        QuickControlDialogFragment f = new QuickControlDialogFragment();
        f.delegate = delegate;

        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dismisses first, so the dialog is already closing when the delegate runs.
                dialog.dismiss();

                if (delegate != null) {
                    delegate.onResponded();
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.notification_permission_required);
        builder.setMessage(R.string.notification_permission_required_for_quick_control);
        builder.setPositiveButton(R.string.notification_permission_ok, dialogClickListener);

        return builder.create();
    }
}
