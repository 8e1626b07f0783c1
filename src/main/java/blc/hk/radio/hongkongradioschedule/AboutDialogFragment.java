/*
 * Builds the About dialog, an alert in the app's dialog theme that is titled with the app name and
 * shows the build's version.
 */
package blc.hk.radio.hongkongradioschedule;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * Dialog showing the app's name and its version from BuildConfig.
 */
public class AboutDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.alertDialogTheme);
        builder.setTitle(R.string.app_name);
        // version_info is filled with two arguments, the version name and then the version code.
        builder.setMessage(getString(R.string.version_info, BuildConfig.VERSION_NAME, BuildConfig.VERSION_CODE));
        // A null listener means the OK button only dismisses the dialog.
        builder.setPositiveButton(R.string.ok, null);
        return builder.create();
    }
}
