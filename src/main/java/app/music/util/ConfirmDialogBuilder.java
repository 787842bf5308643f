/*
 * Builds an AlertDialog from resource ids whose buttons run the given Runnables; both must be
 * non-null, as each click calls run() directly.
 */
package app.music.util;

import android.app.AlertDialog;
import android.content.Context;

public class ConfirmDialogBuilder extends AlertDialog.Builder {
    public ConfirmDialogBuilder(Context context, int title, int okText, int cancelText, final Runnable okAction, final Runnable cancelAction, int message) {
        super(context);
        this.setTitle(title).
                setPositiveButton(okText, (dialog, which) -> okAction.run())
                .setNegativeButton(cancelText, (dialog, which) -> cancelAction.run())
                .setMessage(message);
    }
}
