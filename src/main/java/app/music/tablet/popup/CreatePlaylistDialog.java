/*
 * Runs a one-field dialog that either creates a playlist or renames an existing one, as chosen by
 * isRename at construction. setupViews sets the title, default name and button label for the mode,
 * and the text watcher keeps the confirm button enabled only for a non-blank name. onClick
 * validates the name, creates or renames through MusicUtils2 and reports to the listener. Every
 * close reaches finish, which the finished flag lets run once per show; finish hides the keyboard
 * and, in create mode, posts a ShareFolder click event that pairs with the one sent from show.
 */
package app.music.tablet.popup;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import android.widget.Toast;
import app.library.query.PlaylistQuery;
import app.music.util.MusicUtils2;
import app.music.util.ToastManager;

import com.mitara.music.R;
import com.mitara.music.base.ICreatePlaylistListener;
import com.mitara.music.base.IPlaylistDialog;
import com.mitara.music.entity.Playlist;
import com.mitara.music.entity.ShareFolder;

import java.util.ArrayList;

public class CreatePlaylistDialog extends CustomDialog
        implements TextWatcher, DialogInterface.OnCancelListener,
        DialogInterface.OnShowListener, DialogInterface.OnClickListener, IPlaylistDialog {

    public EditText nameEditText;
    public ICreatePlaylistListener listener;
    public String originalName;
    public InputMethodManager inputMethodManager;
    public boolean fromShare;
    public boolean isRename;
    public Playlist playlist;
    public Context context;
    /**
     * Guards finish against running more than once per show, and is reset in show. Cancelling, the
     * negative button and the dismissal hook can each reach finish for a single close.
     */
    private boolean finished;

    public CreatePlaylistDialog(Context context, ICreatePlaylistListener listener, boolean fromShare) {
        this(context, listener, fromShare, null, false);
    }

    /**
     * Rename mode with no listener; playlist must be non-null, since setupViews and isNameTaken
     * both read it.
     */
    public CreatePlaylistDialog(Context context, Playlist playlist) {
        this(context, null, false, playlist, true);
    }

    public CreatePlaylistDialog(Context context, Playlist mPlaylist,
            ICreatePlaylistListener listener) {
        this(context, listener, false, mPlaylist, true);
    }

    public CreatePlaylistDialog(Context context,
            ICreatePlaylistListener listener, boolean fromShare, Playlist playlist, boolean isRename) {
        super(context);
        this.context = context;
        this.listener = listener;
        this.fromShare = fromShare;
        this.playlist = playlist;
        this.isRename = isRename;
        setupViews(context);
    }

    public final void setupViews(Context context) {
        Resources resources = context.getResources();
        inputMethodManager = (InputMethodManager) this.context.getSystemService(Context.INPUT_METHOD_SERVICE);

        // Add the body view
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View editor = layoutInflater.inflate(R.layout.editor_right_icon, null);
        // The edit text comes from the base class's editor layout, the one set as the
        // AlertDialog's view; the editor inflated above goes into the custom view container
        // instead.
        nameEditText = getEditText();
        setCustomView(editor);

        // Prepare UI
        String dialogTitle = resources.getString(R.string.create_playlist_title);
        String saveString = resources.getString(R.string.save);

        if (isRename) {
            dialogTitle = resources.getString(R.string.rename_playlist_title);
            // Set default playlist name
            originalName = playlist.getPlaylistName();
            // Set default confirm button string
            saveString = resources.getString(R.string.ok);
        } else {
            originalName = PlaylistQuery.getDefaultPlaylistName(this.context);
            if (fromShare) {
                saveString = resources.getString(R.string.add_to_playlist);
            }
        }

        setTitle(dialogTitle);
        // The text is set before the watcher is added, so the default name does not trigger
        // updateConfirmButton; onShow updates the button instead.
        nameEditText.setText(originalName);
        nameEditText.addTextChangedListener(this);
        // Selecting the whole default name lets the first keystroke replace it.
        Selection.selectAll(nameEditText.getText());
        setPositiveButton(saveString, this);
        // Given to setNegativeButton, this listener also runs from the dismiss hook that the base
        // class installs, so finish must tolerate repeat calls.
        setNegativeButton(resources.getString(android.R.string.cancel),
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        setOnCancelListener(this);
        setOnShowListener(this);
        Window wd = getDialog().getWindow();
        // The window is neither resized nor panned when the keyboard appears.
        wd.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(nameEditText.getWindowToken(), 0);
        }
    }

    /**
     * Returns true only when another playlist already uses the name; the playlist's own id does
     * not count, so keeping the current name is allowed. Example: ids [7] for playlist 7 give
     * false, and ids [7, 9] give true.
     */
    public final boolean isNameTaken(final String name) {
        final ArrayList<Long> list = MusicUtils2.getPlaylistIdsByName(context.getApplicationContext(), name);
        int size = list.size();
        if (size == 0) {
            return false;
        }
        for (int i = 0; i < size; i++) {
            long id = list.get(i);
            if (id != playlist.getPlaylistId()) {
                return true;
            }
        }
        return false;
    }

    public final void updateConfirmButton() {
        // Enable confirm button when name is filled
        String name = nameEditText.getText().toString();
        boolean enabled = !TextUtils.isEmpty(name);
        // Example: an empty name and a name of only spaces both disable the button, while " a "
        // enables it.
        setButtonEnabled(DialogInterface.BUTTON_POSITIVE, enabled && name.trim().length() > 0);

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        updateConfirmButton();
    }

    public final void showNameError() {
        // The same message is shown for a taken name and for a failed create or rename.
        ToastManager.getInstance().createToast(context, context.getString(R.string.common_name_empty), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        finish();
    }

    @Override
    public void finish() {
        if (finished) {
            return;
        }
        finished = true;
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(nameEditText.getWindowToken(), 0);
        }
        // This runs after finished is set, so a re-entrant call returns at once.
        clickFolder(true);
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {

        final String name = nameEditText.getText().toString();

        // An empty name skips all work and only reaches the dismiss call at the end.
        if (!TextUtils.isEmpty(name)) {
            if (isRename) {
                // Returning here skips the dismiss call at the end of the method.
                if (isNameTaken(name)) {
                    showNameError();
                    return;
                } else if (MusicUtils2.renamePlaylist(context.getApplicationContext(), playlist.getPlaylistId(), name)) {
                    playlist.setPlaylistName(name);
                    if (null != listener) {
                        // A successful rename reports the id -1L, since no playlist was created.
                        listener.onSuccess(name, -1L);
                    }
                    finish();
                } else {
                    showNameError();
                }
            } else {
                if (MusicUtils2.playlistExists(context.getApplicationContext(), name)) {
                    showNameError();
                    return;
                }
                // A positive id for the name counts as success; zero or a negative id falls
                // through to the error toast.
                long idForCreatedList = MusicUtils2.getPlaylistId(context.getApplicationContext(), name);
                if (idForCreatedList > 0) {
                    ShareFolder.newRefreshFolder().call();
                    // In this path finish runs before the listener is told, the reverse of the
                    // rename path.
                    finish();
                    if (null != listener) {
                        listener.onSuccess(name, idForCreatedList);
                    }
                } else {
                    showNameError();
                }
            }
        }
        // This is reached after a success, after a failed rename or create, and for an empty name.
        dismiss();
    }

    /**
     * Rename mode sends nothing. cancel is false when the dialog is shown and true from finish, so
     * each show sends at most one event of each kind.
     */
    public final void clickFolder(boolean cancel) {
        if (isRename) {
            return;
        }
        ShareFolder.newClickFolder(cancel)
            .toast(R.string.please_add_to_playlist)
            .call();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void onShow(DialogInterface dialog) {
        updateConfirmButton();
        showSoftInput();
    }

    @Override
    public void show() {
        // The flag is reset before showing so that a reopened dialog can finish again.
        finished = false;
        super.show();
        clickFolder(false);
    }

    @Override
    public void showSoftInput() {
        if (nameEditText != null) {
            // The keyboard request is posted on the edit text and waits 300 ms after onShow before
            // it runs.
            nameEditText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (inputMethodManager != null) {
                        inputMethodManager.showSoftInput(nameEditText,
                                InputMethodManager.SHOW_IMPLICIT);
                    }
                }
            }, 300);
        }
    }

}
