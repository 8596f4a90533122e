/*
 * Builds a two-button confirmation dialog from a string resource. It is only created, not shown,
 * so the caller must still call show().
 */
package common.android.app.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;

/**
 * Builds the app's dialogs.
 */
public final class DialogBuilder {

    private DialogBuilder() {
    }

    public static DialogBuilder create(Context context, Object host) {
        return new DialogBuilder();
    }

    /**
     * Asks the question with OK and Cancel; either listener may be null.
     */
    public Dialog createConfirmDialog(Context context, @StringRes int message,
                                      DialogInterface.OnClickListener onOk,
                                      DialogInterface.OnClickListener onCancel) {
        // Buttons use the platform's OK and Cancel strings; a null listener still lets its button
        // dismiss the dialog.
        return new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, onOk)
                .setNegativeButton(android.R.string.cancel, onCancel)
                .create();
    }
}
