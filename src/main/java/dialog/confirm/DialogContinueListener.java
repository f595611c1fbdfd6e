/*
 * Callback for the positive button of ConfirmDialogBuilder; it receives the tapped view and the
 * dialog.
 */
package dialog.confirm;

import android.app.Dialog;
import android.view.View;

public interface DialogContinueListener {
    void onClick(View view, Dialog dialog);
}
