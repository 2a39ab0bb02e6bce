package app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.dradator.shopcore.ui.CordovaFragment;

/**
 * Runnable that shows a non-cancelable alert on the fragment's activity, with a fixed "Application
 * Error" title and an OK button. Pressing OK dismisses the alert and, when finishOnClose is set,
 * also finishes that activity. If building or showing the dialog throws, the parent fragment's
 * activity is finished instead.
 */
public final class ErrorDialogRunnable implements Runnable {
    public final CordovaFragment parentFragment;
    public final CordovaFragment fragment;
    public final String title;
    public final String message;
    public final String buttonText;
    public final boolean finishOnClose;

    public ErrorDialogRunnable(CordovaFragment parentFragment, CordovaFragment fragment, String message, boolean finishOnClose) {
        this.parentFragment = parentFragment;
        this.fragment = fragment;
        // Title and button text are fixed, so only the message and finishOnClose differ between
        // instances.
        this.title = "Application Error";
        this.message = message;
        this.buttonText = "OK";
        this.finishOnClose = finishOnClose;
    }

    @Override
    public final void run() {
        try {
            AlertDialog.Builder dlg = new AlertDialog.Builder(fragment.getActivity());
            dlg.setMessage(message);
            dlg.setTitle(title);
            // Because it cannot be cancelled, the back key and outside taps do not close it, and
            // OK is the only way out.
            dlg.setCancelable(false);
            dlg.setPositiveButton(buttonText,
                    new AlertDialog.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (finishOnClose) {
                                // getActivity is read again at click time, so this finishes
                                // whatever activity the fragment is attached to when OK is
                                // pressed.
                                fragment.getActivity().finish();
                            }
                            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                        }
                    });
            dlg.create();
            dlg.show();
        } catch (Exception e) {
            // Any exception from the steps above ends here, so the screen is closed rather than
            // left without the error message.
            parentFragment.getActivity().finish();
        }
    }
}
