/*
 * Builds an alert dialog with an optional title, message and up to three buttons, and sends each
 * button press to one optional callback. The factories store each non-null text in the fragment's
 * arguments. onCreateDialog reads the texts back, from the saved state when one exists and from
 * the arguments otherwise, and adds only the parts whose text is present. onSaveInstanceState
 * writes the same keys from the fields that onCreateDialog filled. The callback lives only in a
 * field and goes into neither bundle.
 */
package blc.hk.radio.hongkongradioschedule.Shared;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import blc.hk.radio.hongkongradioschedule.R;

public class CustomDialogFragment extends DialogFragment {
    /**
     * Gets the dialog and the which value passed to the button's click listener, so one
     * implementation can tell the three buttons apart.
     */
    public interface CustomDialogInterface {
        void buttonClicked(DialogInterface dialog, int which);
    }

    private String title;
    private String message;
    private String positiveButtonText;
    private String negativeButtonText;
    private String neutralButtonText;
    /**
     * Set only by the six-argument factory; an instance built through the no-argument constructor,
     * as the framework does on recreation, keeps this null, and the listeners then do nothing.
     */
    private CustomDialogInterface callback;

    public CustomDialogFragment() {}

    public static CustomDialogFragment newInstance(String title, String message, String positiveButtonText, String negativeButtonText, String neutralButtonText, CustomDialogInterface callback) {
        CustomDialogFragment fragment = newInstance(title, message, positiveButtonText, negativeButtonText, neutralButtonText);
        fragment.callback = callback;

        return fragment;
    }

    public static CustomDialogFragment newInstance(String title, String message, String positiveButtonText, String negativeButtonText, String neutralButtonText) {
        CustomDialogFragment fragment = new CustomDialogFragment();

        Bundle args = new Bundle();
        // A null text is not put in the bundle, so getString later returns null for that key and
        // onCreateDialog leaves that part out.
        if (title != null) args.putString(KEY_TITLE, title);
        if (message != null) args.putString(KEY_MESSAGE, message);
        if (positiveButtonText != null) args.putString(KEY_POSITIVE_BUTTON_TEXT, positiveButtonText);
        if (negativeButtonText != null) args.putString(KEY_NEGATIVE_BUTTON_TEXT, negativeButtonText);
        if (neutralButtonText != null) args.putString(KEY_NEUTRAL_BUTTON_TEXT, neutralButtonText);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // These fields are filled in onCreateDialog, so the texts on screen survive recreation; a
        // null saved here reads back as null, like a missing key.
        outState.putString(KEY_TITLE, title);
        outState.putString(KEY_MESSAGE, message);
        outState.putString(KEY_POSITIVE_BUTTON_TEXT, positiveButtonText);
        outState.putString(KEY_NEGATIVE_BUTTON_TEXT, negativeButtonText);
        outState.putString(KEY_NEUTRAL_BUTTON_TEXT, neutralButtonText);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // A saved state wins over the arguments; one of them must be non-null, because both are
        // read below with no null check.
        if(savedInstanceState == null) savedInstanceState = getArguments();

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.alertDialogTheme);

        title = savedInstanceState.getString(KEY_TITLE);
        if(title != null) {
            builder.setTitle(title);
        }

        message = savedInstanceState.getString(KEY_MESSAGE);
        if(message != null) {
            builder.setMessage(message);
        }

        positiveButtonText = savedInstanceState.getString(KEY_POSITIVE_BUTTON_TEXT);
        if(positiveButtonText != null) {
            // Each button is added only when its label is non-null; for example, newInstance(t, m,
            // "OK", null, null) gives a single positive button.
            builder.setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (callback != null) callback.buttonClicked(dialog, which);
                }
            });
        }

        negativeButtonText = savedInstanceState.getString(KEY_NEGATIVE_BUTTON_TEXT);
        if(negativeButtonText != null) {
            builder.setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(callback != null) callback.buttonClicked(dialog, which);
                }
            });
        }

        neutralButtonText = savedInstanceState.getString(KEY_NEUTRAL_BUTTON_TEXT);
        if(neutralButtonText != null) {
            builder.setNeutralButton(neutralButtonText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(callback != null) callback.buttonClicked(dialog, which);
                }
            });
        }

        return builder.create();
    }

    /**
     * Used for both the arguments bundle and the saved-state bundle, so onCreateDialog reads
     * either one the same way.
     */
    public static final String KEY_TITLE = "KEY_TITLE";
    public static final String KEY_MESSAGE = "KEY_MESSAGE";
    public static final String KEY_POSITIVE_BUTTON_TEXT = "KEY_POSITIVE_BUTTON_TEXT";
    public static final String KEY_NEGATIVE_BUTTON_TEXT = "KEY_NEGATIVE_BUTTON_TEXT";
    public static final String KEY_NEUTRAL_BUTTON_TEXT = "KEY_NEUTRAL_BUTTON_TEXT";
}
