/*
 * Provides one shared, stateless dialog button listener whose click just dismisses the dialog it
 * belongs to.
 */
package app.compare.base;

import dev.shreyaspatil.MaterialDialog.AbstractDialog;
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface;

/**
 * A dialog button's listener that only dismisses the dialog.
 */
public enum DismissListener implements AbstractDialog.OnClickListener {
    INSTANCE;

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }
}
