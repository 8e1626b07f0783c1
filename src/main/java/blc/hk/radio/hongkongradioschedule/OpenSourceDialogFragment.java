/*
 * Builds the open-source licences dialog, an alert in the app's dialog theme whose message is the
 * licence text resource and whose OK button only dismisses it.
 */
package blc.hk.radio.hongkongradioschedule;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * Dialog listing the open-source libraries the app ships and their licences.
 */
public class OpenSourceDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.alertDialogTheme);
        builder.setTitle(R.string.setting_open_source_license);
        // The whole licence text is a single string resource shown as the message.
        builder.setMessage(R.string.open_source_licenses);
        builder.setPositiveButton(R.string.ok, null);
        return builder.create();
    }
}
