/*
 * Shows a single-choice dialog for the time format and reports the pick through a callback as code
 * 1 (12-hour) or 2 (24-hour). newInstance stores the current code in the arguments and the
 * callback in a field. onAttach reads the code back, and onCreateDialog uses it to pre-check the
 * matching row. Tapping a row calls the callback once and then dismisses the dialog.
 */
package blc.hk.radio.hongkongradioschedule;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

public class TimeFormatFragment extends DialogFragment {

    /**
     * Set by newInstance; it is not kept in the arguments bundle, so after recreation onAttach
     * takes the parent fragment that holds this dialog.
     */
    protected TimeFormatFragmentCallback mCallback;
    /**
     * Current time-format code from the arguments, expected to be 1 or 2; onAttach reads it before
     * onCreateDialog uses it.
     */
    private int tmpSelected;

    public interface TimeFormatFragmentCallback {
        public void selected(int tmpSelected);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The arguments must exist, so instances should come from newInstance; a missing key falls
        // back to 1, the 12-hour format.
        tmpSelected = getArguments().getInt("KEY_SHARE_PREF_TIME_FORMAT", 1);
        // Fills the callback only when none was passed in, so a callback given to newInstance wins
        // over the parent fragment.
        if (mCallback == null && getParentFragment() instanceof TimeFormatFragmentCallback) {
            mCallback = (TimeFormatFragmentCallback) getParentFragment();
        }
    }

    public static TimeFormatFragment newInstance(int code, TimeFormatFragmentCallback mCallback) {
        TimeFormatFragment frag = new TimeFormatFragment();
        Bundle args = new Bundle();
        args.putInt("KEY_SHARE_PREF_TIME_FORMAT", code);
        frag.setArguments(args);
        frag.mCallback = mCallback;
        return frag;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The pre-checked row is position tmpSelected - 1, so code 2 checks the 24-hour row, and a
        // code of 0 gives -1, which leaves no row checked.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.alertDialogTheme);
        builder.setTitle(R.string.setting_time_format);

        // list position 0 is the 12-hour format (1), position 1 the 24-hour format (2)
        builder.setSingleChoiceItems(new String[]{getString(R.string.setting_12_hours), getString(R.string.setting_24_hours)},
                tmpSelected - 1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int selected) {
                        // The callback receives the format code, not the list position; any other
                        // position calls nothing but still dismisses.
                        switch (selected) {
                            case 0:
                                mCallback.selected(1);
                                break;
                            case 1:
                                mCallback.selected(2);
                                break;
                        }
                        dialogInterface.dismiss();
                    }
                });

        Dialog dialog = builder.create();
        // Tapping outside cancels the dialog without calling the callback.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

}
