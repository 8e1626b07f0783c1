/*
 * Shows a single-choice dialog for picking the app language: system default, English or
 * Traditional Chinese. The row checked on open comes from what LanguageHelper currently reports.
 * Tapping a different row stores the matching locale through LanguageHelper, then reads the locale
 * back and passes it to the callback if one is set. Tapping the row that was already checked only
 * closes the dialog.
 */
package blc.hk.radio.hongkongradioschedule.Settings;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import blc.hk.radio.hongkongradioschedule.Helper.LanguageHelper;
import blc.hk.radio.hongkongradioschedule.R;

import java.util.Locale;

public class LanguageDialogFragment extends DialogFragment {

    /**
     * Implemented by the host so it can refresh its own screen after a new locale has been stored.
     */
    public interface LanguageCallback {
        void languageChanged(Locale locale);
    }

    /**
     * Assigned directly by the host rather than passed in arguments, so a fragment instance
     * created by the framework starts with it null, and changes are then stored but not reported.
     */
    public LanguageCallback callback;

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.alertDialogTheme);
        // Stays -1, leaving no row checked, when a stored locale is neither English nor
        // Traditional Chinese. Indexes must match the order of the strings array below: 0 system
        // default, 1 English, 2 Chinese.
        int index = -1;
        if (!LanguageHelper.isLocaleSet(getContext()))
            index = 0;
        else if (Locale.ENGLISH.equals(LanguageHelper.getLocale(getContext())))
            index = 1;
        else if (Locale.TRADITIONAL_CHINESE.equals(LanguageHelper.getLocale(getContext())))
            index = 2;

        // Final copy lets the anonymous listener compare each tap with the row checked when the
        // dialog opened.
        final int originalIndex = index;

        builder.setSingleChoiceItems(
                new String[]{getString(R.string.lang_system_default), getString(R.string.lang_english), getString(R.string.lang_chinese)},
                index,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Dismissing on the first tap makes a choice take effect at once, with no
                        // confirm button.
                        dialog.dismiss();

                        // Re-picking the active option does nothing: originalIndex 1 and which 1
                        // skip both storing and the callback.
                        if (which != originalIndex) {
                            switch (which) {
                                case 0:
                                    // Null stands for system default, matching index 0 above.
                                    LanguageHelper.setLocale(getContext(), null);
                                    break;
                                case 1:
                                    LanguageHelper.setLocale(getContext(), Locale.ENGLISH);
                                    break;
                                case 2:
                                    LanguageHelper.setLocale(getContext(), Locale.TRADITIONAL_CHINESE);
                                    break;
                            }

                            // Passes what LanguageHelper now reports rather than the constant
                            // chosen above, so the system-default case also sends the helper's
                            // current answer.
                            if (callback != null)
                                callback.languageChanged(LanguageHelper.getLocale(getContext()));
                        }
                    }
                });

        return builder.create();
    }
}
