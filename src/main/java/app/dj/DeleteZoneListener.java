/*
 * Asks for confirmation before an item dropped on a DragSortListView delete zone is removed. When
 * the delete button is clicked, the dialog's buttons are wired to that item and the dialog is then
 * shown. Confirming removes the item, while the negative button or cancelling the dialog tells the
 * list to cancel the removal. restoreDeleteZone closes the dialog if it is still showing.
 */
package app.dj;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import app.music.adapter.TitledMenuDialog;

import com.mitara.music.R;
import com.mitara.music.ui.widgets.DragSortListView;

public class DeleteZoneListener implements DragSortListView.RemoveItemListener {
    public TitledMenuDialog dialog = null;
    public DragSortListView listView = null;

    public DeleteZoneListener(Context context, int leftBtnNameRid, DragSortListView listView) {
        dialog = new TitledMenuDialog(context, leftBtnNameRid);
        this.listView = listView;
    }

    @Override
    public void onDeleteBtnClicked(final int position, final DragSortListView.DragItem item) {
        showDeleteDialog(item);
        // Shows the dialog, after showDeleteDialog has bound its listeners to this item.
        dismissDialog();
    }


    public void showDeleteDialog(final DragSortListView.DragItem item) {
        // Without a dialog no listeners are set and the dialog is never shown.
        if (dialog == null) {
            return;
        }
        // The positive listener only removes the item and does not close the dialog itself.
        dialog.setPositiveButton(R.string.navi_note_yes, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item != null) {
                    item.remove();
                }
            }
        });
        dialog.setNegativeButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismissDialog();
                }
                if (listView != null) {
                    listView.cancelRemove();
                }
            }
        });
        // Dismissing by back or outside touch undoes the pending removal just as the negative
        // button does.
        dialog.setCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (listView != null) {
                    listView.cancelRemove();
                }
            }
        });
    }

    public void dismissDialog() {
        if (dialog != null) {
            // Opens the dialog; onDeleteBtnClicked relies on this to show it.
            dialog.showDialog();
        }
    }

    public void cancelDialog() {
        if (dialog != null) {
            dialog.dismissDialog();
        }
    }

    @Override
    public void restoreDeleteZone() {
        if (dialog != null && dialog.isDialogShowing()) {
            dialog.dismissDialog();
        }
    }
}
