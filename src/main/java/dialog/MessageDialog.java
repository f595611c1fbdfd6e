/*
 * SweetAlertDialog subclass that adds alternative names for its message, button-text,
 * button-listener and dismiss calls. Each setter returns what the SweetAlertDialog call returns,
 * so calls can still be chained. Button callbacks use DialogButtonListener, which receives this
 * MessageDialog instead of the plain SweetAlertDialog.
 */
package dialog;

import android.content.Context;

import cn.pedant.SweetAlert.SweetAlertDialog;

public class MessageDialog extends SweetAlertDialog {

    public MessageDialog(Context context, int alertType) {
        super(context, alertType);
    }

    public SweetAlertDialog setMessage(String message) {
        return setContentText(message);
    }

    public SweetAlertDialog setPositiveButton(String text) {
        return setConfirmText(text);
    }

    public SweetAlertDialog setPositiveButtonText(String text) {
        return setConfirmText(text);
    }

    public SweetAlertDialog setNegativeButton(String text) {
        return setCancelText(text);
    }

    public SweetAlertDialog setNegativeButtonText(String text) {
        return setCancelText(text);
    }

    public SweetAlertDialog setConfirmClickListener(final DialogButtonListener listener) {
        // This calls the inherited overload that takes an OnSweetClickListener, not this method
        // itself, because the argument type differs.
        return setConfirmClickListener(new OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                // Passing MessageDialog.this instead of the callback's argument lets handlers use
                // close() and the other aliases without a cast. The listener is read when the
                // button is tapped, so a null one throws NullPointerException then.
                listener.onClick(MessageDialog.this);
            }
        });
    }

    public SweetAlertDialog setPositiveButton(DialogButtonListener listener) {
        return setConfirmClickListener(listener);
    }

    public SweetAlertDialog setPositiveButtonListener(DialogButtonListener listener) {
        return setConfirmClickListener(listener);
    }

    public SweetAlertDialog setCancelClickListener(final DialogButtonListener listener) {
        // Wraps the listener the same way as the confirm setter, using the inherited cancel
        // overload.
        return setCancelClickListener(new OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                listener.onClick(MessageDialog.this);
            }
        });
    }

    public SweetAlertDialog setNegativeButton(DialogButtonListener listener) {
        return setCancelClickListener(listener);
    }

    public SweetAlertDialog setNegativeButtonListener(DialogButtonListener listener) {
        return setCancelClickListener(listener);
    }

    public SweetAlertDialog showNegativeButton(boolean show) {
        return showCancelButton(show);
    }

    /**
     * Dismisses with the library's animation; close and closeDialog do the same thing.
     */
    public void close() {
        dismissWithAnimation();
    }

    public void closeDialog() {
        dismissWithAnimation();
    }

    /**
     * Callback type used by both the confirm and the cancel listener setters.
     */
    public interface DialogButtonListener {
        void onClick(MessageDialog dialog);
    }
}
