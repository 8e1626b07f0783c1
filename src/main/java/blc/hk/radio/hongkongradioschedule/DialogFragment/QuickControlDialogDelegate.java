/*
 * Callback fired when the user presses the permission dialog's button.
 */
package blc.hk.radio.hongkongradioschedule.DialogFragment;

public interface QuickControlDialogDelegate {
    void onResponded();
}
