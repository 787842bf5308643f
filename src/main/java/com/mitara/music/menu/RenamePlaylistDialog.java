/*
 * Shows a rename dialog for one playlist: a single-line field prefilled with the current name and
 * fully selected, plus confirm and cancel buttons. Each edit re-checks whether confirm may be
 * pressed. On confirm, the name is checked against other playlists through MusicUtils2, the rename
 * is attempted, and the listener hears of the new name only on success. A rejected name clears
 * Dialog's showing flag by reflection so the dialog stays open, and finish sets it back and hides
 * the keyboard.
 */
package com.mitara.music.menu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import app.music.util.MusicUtils2;
import app.music.util.ToastManager;

import com.mitara.music.R;
import com.mitara.music.base.IPlaylistDialog;
import com.mitara.music.entity.Playlist;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class RenamePlaylistDialog extends AlertDialog implements TextWatcher,
        DialogInterface.OnCancelListener, DialogInterface.OnShowListener,
        DialogInterface.OnClickListener, IPlaylistDialog {

    /**
     * playlist and successListener are assigned before initView because initView reads
     * playlist.getPlaylistName() to fill the field.
     */
    public RenamePlaylistDialog(Context context, Playlist playlist, IRenamePlaylistSuccessListener successListener) {
        super(context);
        this.playlist = playlist;
        this.successListener = successListener;
        initView();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence cs, int start, int count, int after) {
    }

    /**
     * Marks the dialog as showing again so the dismiss that follows a button click or cancel goes
     * through, then hides the keyboard using the field's window token.
     */
    @Override
    public void finish() {
        setShowing(true);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(nameEditText.getWindowToken(), 0);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        finish();
    }

    /**
     * Handles both buttons registered in initView. The positive case does nothing for an empty
     * name. A name used by another playlist, or a rename MusicUtils2 reports as failed, shows the
     * same "name exists" toast and clears the showing flag so the user can try again. Only a
     * successful rename calls finish and then the listener.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_NEGATIVE: {
                finish();
                break;
            }
            case DialogInterface.BUTTON_POSITIVE: {
                String name = nameEditText.getText().toString();
                if (!TextUtils.isEmpty(name)) {
                    if (isNameTaken(name)) {
                        setShowing(false);
                        ToastManager.getInstance().createToastFromResource(context,
                                R.string.playlist_name_exists, Toast.LENGTH_SHORT).show();
                        break;
                    }
                    if (!MusicUtils2.renamePlaylist(context.getApplicationContext(),
                            playlist.getPlaylistId(), name)) {
                        setShowing(false);
                        ToastManager.getInstance().createToastFromResource(context,
                                R.string.playlist_name_exists, Toast.LENGTH_SHORT).show();
                    } else {
                        finish();
                        if (null != successListener) successListener.onSuccess(name);
                    }
                }
                break;
            }
            default: {
                // Only the positive and negative buttons are registered, so any other button id is
                // rejected here.
                throw new IllegalArgumentException("Button does not exist");
            }
        }
    }

    /**
     * Buttons exist only once the dialog is shown, and the text watcher was added after the old
     * name was set, so the confirm state for that name is first computed here.
     */
    @Override
    public void onShow(DialogInterface dialog) {
        updateConfirmButton();
        showSoftInput();
    }

    @Override
    public void onTextChanged(CharSequence cs, int start, int before, int count) {
        updateConfirmButton();
    }

    @Override
    public void showSoftInput() {
        if (nameEditText != null) {
            nameEditText.requestFocus();
            // Focus is taken at once, but the keyboard is requested 300 ms later through the
            // static accessors, so the window has time to gain focus first.
            nameEditText.postDelayed(new Runnable() {

                @Override
                public void run() {
                    RenamePlaylistDialog.getInputMethodManager(RenamePlaylistDialog.this)
                            .showSoftInput(RenamePlaylistDialog.getEditText(RenamePlaylistDialog.this),
                                    InputMethodManager.SHOW_IMPLICIT);
                }

            }, 300L);
        }
    }


    /**
     * Fetches every playlist id with exactly this name and reports a clash only if one differs
     * from the playlist being renamed. Example: renaming playlist 7 to its own name yields ids [7]
     * and false; ids [7, 12] yield true.
     */
    public final boolean isNameTaken(String name) {
        ArrayList<Long> ids = MusicUtils2.getPlaylistIdsByName(context.getApplicationContext(), name);
        int size = ids.size();
        if (size == 0) return false;
        for (int i = 0; i < size; i++) {
            if (ids.get(i) != playlist.getPlaylistId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * getButton returns null until the dialog has been created, so earlier calls do nothing. Blank
     * or whitespace-only names and the exact, case-sensitive "Favorites" disable confirm; anything
     * else enables it and resets its label.
     */
    public final void updateConfirmButton() {
        String name = nameEditText.getText().toString();
        Button button = getButton(DialogInterface.BUTTON_POSITIVE);
        if (button == null) {
            return;
        }
        if (name.trim().length() == 0 ||
                "Favorites".equals(name)) {
            button.setEnabled(false);
        } else {
            button.setEnabled(true);
            button.setText(R.string.create);
        }
        button.invalidate();
    }

    /**
     * AlertDialog's superclass is Dialog, whose private mShowing field is written here; Dialog
     * skips its dismissal while the flag is false, which keeps the dialog up after a rejected
     * name. A missing or inaccessible field is only logged.
     */
    public void setShowing(boolean value) {
        try {
            Field shown = this.getClass().getSuperclass().getSuperclass()
                    .getDeclaredField("mShowing");
            shown.setAccessible(true);
            shown.set(this, value);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    public final void initView() {
        int dialogPadding;
        // context is fetched first because the resources, the input method service and the
        // EditText all need it.
        context = getContext();
        Resources resources = context.getResources();
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        final DisplayMetrics metrics = resources.getDisplayMetrics();
        nameEditText = new EditText(context);
        nameEditText.setSingleLine(true);
        nameEditText.setText(playlist.getPlaylistName());
        // Added after setText, so filling in the old name does not run updateConfirmButton; onShow
        // covers that case.
        nameEditText.addTextChangedListener(this);
        // Installed after setText, so only later edits are capped at 100 characters and a longer
        // existing name is kept as it is.
        nameEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
        // Selecting the whole name lets the first keystroke replace it.
        Selection.selectAll(nameEditText.getText());

        // 16 dp in pixels, used on all four sides of the field: at density 2.0 this is 32 px.
        dialogPadding = (int) (16F * metrics.density);
        setTitle(R.string.rename_playlist);
        setView(nameEditText, dialogPadding, dialogPadding, dialogPadding, dialogPadding);
        setButton(DialogInterface.BUTTON_POSITIVE, resources.getString(R.string.create), this);
        setButton(DialogInterface.BUTTON_NEGATIVE, resources.getString(android.R.string.cancel), this);
        setOnCancelListener(this);
        setOnShowListener(this);

        // The window is neither resized nor panned when the keyboard appears.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(nameEditText.getWindowToken(), 0);
        }
    }

    /**
     * Set in initView and used by onClick and isNameTaken, which pass its application context to
     * MusicUtils2.
     */
    public Context context;
    public IRenamePlaylistSuccessListener successListener;
    public EditText nameEditText;
    public InputMethodManager inputMethodManager;
    public Playlist playlist;

    /**
     * Receives the new name after MusicUtils2 reports a successful rename; it is not called for a
     * rejected name or on cancel.
     */
    public static interface IRenamePlaylistSuccessListener {
        public void onSuccess(String newName);
    }

    /**
     * Static accessors used by the anonymous runnable in showSoftInput.
     */
    public static EditText getEditText(RenamePlaylistDialog dialog) {
        return dialog.nameEditText;
    }
    public static InputMethodManager getInputMethodManager(RenamePlaylistDialog dialog) {
        return dialog.inputMethodManager;
    }
}
