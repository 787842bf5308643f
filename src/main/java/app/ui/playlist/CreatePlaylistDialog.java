/*
 * Dialog for naming and creating a playlist in a single text field. On construction, a default
 * name is loaded in the background and pre-selected in the field. The positive button rejects
 * names ending in "/", checks in the background that the name is new, and then createPlaylist
 * looks up the playlist id. The dialog stays open on failure because setShowing(false) clears
 * Dialog's mShowing flag through reflection. finish sets the flag back so that a later dismiss
 * closes the dialog.
 */
package app.ui.playlist;

import android.annotation.SuppressLint;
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

import app.library.query.PlaylistQuery;
import app.music.util.MusicUtils2;
import app.music.util.RxUtils;
import app.music.util.ToastManager;

import com.mitara.music.R;
import com.mitara.music.base.ICreatePlaylistListener;
import com.mitara.music.base.IPlaylistDialog;
import com.mitara.music.entity.ShareFolder;

import java.lang.reflect.Field;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;

@SuppressLint("StringFormatInvalid")
public class CreatePlaylistDialog extends AlertDialog implements TextWatcher,
        DialogInterface.OnCancelListener, DialogInterface.OnShowListener, DialogInterface.OnClickListener, IPlaylistDialog{
    /**
     * Default name from PlaylistQuery; null until the background query emits.
     */
    public String playlistName;
    public EditText input;
    /**
     * Taken from the isAdd argument; it only chooses between the Save and Create labels.
     */
    public boolean editMode;
    public InputMethodManager inputMethod;
    public Context context;

    public ICreatePlaylistListener listener;
    /**
     * Forwards success to the outer listener when one is set, so createPlaylist can call it
     * without a null check.
     */
    public ICreatePlaylistListener internalListener = new ICreatePlaylistListener() {
        @Override
        public void onSuccess(String name, long playlistId) {
            if (listener != null) {
                listener.onSuccess(name, playlistId);
            }
        }
    };

    public CreatePlaylistDialog(Context context, ICreatePlaylistListener listener, boolean isAdd){
        super(context);
        this.listener = listener;
        this.editMode = isAdd;
        initView();
    }

    public final void initView() {
        context = this.getContext();
        Resources res = context.getResources();
        inputMethod = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        DisplayMetrics dm = res.getDisplayMetrics();
        input = new EditText(context);
        // Padding in dp is converted to pixels; for example, density 2 gives 40 px vertical and 36
        // px horizontal.
        int vertical = (int) (20 * dm.density);
        int horizontal = (int) (18 * dm.density);
        input.setWidth((int) (272 * dm.density));
        input.setHeight((int) (39 * dm.density));
        input.setSingleLine(true);
        input.addTextChangedListener(this);
        // The default name arrives on the thread RxUtils schedules for the result. The subscriber
        // then fills the field, caps it at 100 characters and selects everything, so typing
        // replaces the name.
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                subscriber.onNext(PlaylistQuery.getDefaultPlaylistName(context));
            }
        }).compose(RxUtils.<String>applySchedulers()).subscribe(new Action1<String>() {
             @Override
            public void call(String name) {
                playlistName = name;
                input.setText(playlistName);
                input.requestFocus();
                input.setFilters(new InputFilter[] {
                        new InputFilter.LengthFilter(100)
               });//限制输入100文件名的长度
                Selection.selectAll(input.getText());
            }
        });
        this.setTitle(R.string.new_playlist_dialog_title);
        this.setView(input, horizontal, vertical, horizontal, vertical);
        this.setButton(DialogInterface.BUTTON_POSITIVE, editMode ? res.getString(R.string.save) : res.getString(R.string.create), this);
        this.setButton(DialogInterface.BUTTON_NEGATIVE, res.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        this.setOnCancelListener(this);
        this.setOnShowListener(this);

        // Keeps the window from resizing when the keyboard appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

       if (inputMethod != null) {
            inputMethod.hideSoftInputFromWindow(input.getWindowToken(), 0);
        }
    }

    @Override
    public void show() {
        super.show();
        reportClick(false);
    }

    @Override
    public void finish() {
        // Restores mShowing so the following dismiss, or the cancel and negative-button paths,
        // actually closes the dialog. It also hides the keyboard and reports the confirm click.
        setShowing(true);
        if (inputMethod != null) {
            inputMethod.hideSoftInputFromWindow(input.getWindowToken(), 0);
        }
        reportClick(true);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        finish();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        final String name = input.getText().toString();
        // An empty name returns without calling setShowing(false), unlike the other paths.
        if(TextUtils.isEmpty(name)){
            return;
        }

        // A trailing "/" is refused with a toast, and clearing mShowing keeps the dialog on screen
        // for another try.
        if (name.endsWith("/")) {
            setShowing(false);
            ToastManager.getInstance()
                    .createToastFromResource(context, R.string.playlist_special_character_error, Toast.LENGTH_SHORT)
                    .show();
        } else {
            // Kept open while the name is checked; createPlaylist dismisses it on success.
            setShowing(false);
            Observable.create(new Observable.OnSubscribe<Boolean>() {
                @Override
                public void call(Subscriber<? super Boolean> subscriber) {
                    subscriber.onNext(MusicUtils2.playlistExists(context.getApplicationContext(), name));
                }
            }).compose(RxUtils.<Boolean>applySchedulers()).subscribe(new Action1<Boolean>() {
                @Override
                public void call(Boolean exists) {
                    // An existing name shows a toast and leaves the dialog open for a new name.
                    if (exists) {
                        setShowing(false);
                        ToastManager.getInstance()
                                .createToastFromResource(context, R.string.playlist_repeat, Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        createPlaylist(name);
                    }

                }
            });
        }

    }

    /**
     * A playlist id greater than zero counts as success. On success, folders are refreshed first,
     * then finish restores mShowing, then dismiss closes the dialog, and the listener is told
     * last. Zero or a negative id shows a toast and keeps the dialog open.
     */
    public final void createPlaylist(final String name) {
        Observable.create(new Observable.OnSubscribe<Long>() {
            @Override
            public void call(Subscriber<? super Long> subscriber) {
                subscriber.onNext(MusicUtils2.getPlaylistId(context.getApplicationContext(), name));
            }
        }).compose(RxUtils.<Long>applySchedulers()).subscribe(new Action1<Long>() {
            @Override
            public void call(Long playlistId) {
                if (playlistId > 0) {
                    ShareFolder.newRefreshFolder().call();
                    finish();
                    dismiss();
                    internalListener.onSuccess(name, playlistId);
                } else {
                    setShowing(false);
                    ToastManager.getInstance()
                            .createToastFromResource(context, R.string.playlist_empty, Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        updateConfirmButton();
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // The positive button exists only once the dialog is shown, so its enabled state is first
        // set here.
        updateConfirmButton();
        showSoftInput();
    }

    @Override
    public void showSoftInput() {
        if (input != null) {
            // The keyboard request is posted 300 ms later on the field's handler.
            input.postDelayed(new Runnable() {
                @Override
                public void run() {
                    inputMethod.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
                }
            }, 300);
        }
    }

    /**
     * Called with false from show and with true from finish.
     */
    public final void reportClick(boolean isConfirm) {
        ShareFolder.newClickFolder(isConfirm)
                .toast(R.string.quite_edit_model)
                .call();
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    // Sets the private mShowing flag of android.app.Dialog through reflection.
    public void setShowing(boolean isShowing){
        try {
            // Going up two superclasses reaches android.app.Dialog, where mShowing is declared,
            // only when the runtime class is exactly CreatePlaylistDialog. Lookup failures are
            // printed and the flag is left unchanged.
            Field field = this.getClass().getSuperclass()
                    .getSuperclass().getDeclaredField("mShowing");
            field.setAccessible(true);
            field.set(this, isShowing);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    public final void updateConfirmButton(){
        String newText = input.getText().toString();
        Button button = this.getButton(DialogInterface.BUTTON_POSITIVE);
        // Returns before the dialog is shown, since getButton gives null until then.
        if(button == null){
            return;
        }
        // Whitespace-only text such as "   " also disables the button.
        if (newText.trim().length() == 0) {
            button.setEnabled(false);
        } else {
            button.setEnabled(true);
        }
        button.invalidate();
    }

}
