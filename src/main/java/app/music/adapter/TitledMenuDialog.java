/*
 * A menu dialog that confirms a removal. Its title comes from a numeric type, and its positive
 * button always has the delete label. The remaining methods are thin wrappers over the base
 * dialog.
 */
package app.music.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.mitara.music.R;
import mitara.app.MenuDialog;

public class TitledMenuDialog extends MenuDialog {
    public TitledMenuDialog(Context context, int titleId) {
        super(context);
        setTitleType(titleId);
    }

    /**
     * 0, 1 and 2 pick the song, album and playlist removal titles. Any other value leaves the
     * title unchanged.
     */
    public void setTitleType(int titleId) {
        switch (titleId) {
            case 0:
                super.setTitle(R.string.remove_song_dialog_title);
                return;
            case 1:
                super.setTitle(R.string.remove_album_dialog_title);
                return;
            case 2:
                super.setTitle(R.string.remove_playlist_dialog_title);
                return;
            default:
                return;
        }
    }

    public boolean isDialogShowing() {
        return ((MenuDialog) this).isShowing();
    }

    public void showDialog() {
        ((MenuDialog) this).show();
    }

    public void setCancelListener(DialogInterface.OnCancelListener cancelListener) {
        ((MenuDialog) this).setOnCancelListener(cancelListener);
    }

    @Override
    public void setNegativeButton(View.OnClickListener listener) {
        super.setNegativeButton(listener);
    }

    /**
     * The label is always the delete confirmation string; only the click listener varies.
     */
    public void setPositiveButton(View.OnClickListener listener) {
        super.setPositiveButton(R.string.dialog_delete_conform, listener);
    }

    public void dismissDialog() {
        ((MenuDialog) this).dismiss();
    }
}
