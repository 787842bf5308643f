/*
 * Wraps an AlertDialog behind a button-oriented API. The constructor inflates a dialog layout and
 * binds its title, message, custom-view container and three buttons to fields. Separately, it
 * builds mDialog around an editor layout whose EditText getEditText returns, and show, dismiss and
 * the listener setters act on that AlertDialog. setButton labels a bound button, stores its
 * listener and routes its clicks through buttonClickListener, while setTitle updates both the
 * bound title and mDialog. setNegativeButton also ties its listener to every dismissal of mDialog.
 */
package app.music.tablet.popup;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitara.music.R;
import com.mitara.music.ui.widgets.EditorRightIconWidget;

public class CustomDialog {

    /**
     * Dispatches clicks from the three bound buttons, matched by identity, to their stored
     * listeners, passing mDialog and the matching BUTTON_ constant. Only the negative path
     * dismisses afterwards.
     */
    public final View.OnClickListener buttonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (mDialog == null) {
                return;
            }
            if (view == mPositiveButton) {
                mPositiveListener.onClick(mDialog, DialogInterface.BUTTON_POSITIVE);
            } else if (view == mNegativeButton) {
                mNegativeListener.onClick(mDialog, DialogInterface.BUTTON_NEGATIVE);
                // This dismissal fires the hook from setNegativeButton, so one negative press
                // reaches mNegativeListener twice unless setOnDismissListener has replaced the
                // hook.
                dismiss();
            } else if (view == mNeutralButton) {
                mNeutralListener.onClick(mDialog, DialogInterface.BUTTON_NEUTRAL);
            }
        }

    };

    public TextView mMessageView;
    public Button mNegativeButton;
    public DialogInterface.OnClickListener mNegativeListener;
    public Button mNeutralButton;
    public DialogInterface.OnClickListener mNeutralListener;
    public DialogInterface.OnClickListener mPositiveListener;
    public Button mPositiveButton;

    public TextView mTitleView;

    /**
     * The dialog that is actually shown; every show, dismiss and listener call goes to it.
     */
    public AlertDialog mDialog;
    public ViewGroup mCustomViewContainer;
    public View mCustomView;

    public EditText editText;

    /**
     * Dialog width in pixels, from a dimension resource; show applies it only when it is positive.
     */
    public int width;

    public CustomDialog(Context context) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.smartisan_dialog, null);
        bindViews(context, view);
        width = context.getResources().getDimensionPixelSize(R.dimen.smartisan_dialog_width);

        RelativeLayout rl = (EditorRightIconWidget) LayoutInflater.from(context).inflate(R.layout.editor_right_icon, null);
        editText = (EditText) rl.findViewById(R.id.edit_text);

        // A positive press forwards to mPositiveListener, which setPositiveButton must have set
        // beforehand; the cancel button has no listener of its own.
        mDialog = new AlertDialog.Builder(context).setTitle(R.string.save)
                                                  .setView(rl)
                                                  .setPositiveButton(R.string.ok,
                                                          new DialogInterface.OnClickListener() {
                                                      @Override
                                                      public void onClick(DialogInterface dialog, int which) {
                                                          mPositiveListener.onClick(mDialog, DialogInterface.BUTTON_POSITIVE);
                                                      }
                                                  })
                                                  .setNegativeButton(android.R.string.cancel, null)
                                                  .setCancelable(true).create();
    }

    /**
     * Builds the dialog, then sets the title, message and both buttons in that order; the negative
     * step also installs the dismiss hook.
     */
    public static CustomDialog create(Context context, int title, int message,
            String positiveText, DialogInterface.OnClickListener positiveListener,
            String negativeText, final DialogInterface.OnClickListener negativeListener) {
        final CustomDialog customDialog = new CustomDialog(context);
        customDialog.setTitle(title);
        customDialog.setMessage(message);
        customDialog.setPositiveButton(positiveText, positiveListener);
        customDialog.setNegativeButton(negativeText, negativeListener);
        return customDialog;
    }

    public void setTitle(int title) {
        // This is skipped entirely when the layout has no title view, in which case mDialog keeps
        // its builder title.
        if (isAvailable(mTitleView)) {
            mTitleView.setText(title);
            mDialog.setTitle(title);
        }
    }

    /**
     * Same rule as setTitle(int), taking a String instead of a resource id.
     */
    public void setTitle(String title) {
        if (isAvailable(mTitleView)) {
            mTitleView.setText(title);
            mDialog.setTitle(title);
        }
    }

    public void setCustomView(View view) {
        if (isAvailable(mCustomViewContainer) ) {
            // Clearing the container first also removes the message view that bindViews added to
            // it.
            mCustomViewContainer.removeAllViews();
            mCustomView = view;
            mCustomViewContainer.addView(mCustomView,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public final void bindViews(Context context, View view) {
        mTitleView =  (TextView)view.findViewById(R.id.title);
        mCustomViewContainer = (ViewGroup)view.findViewById(R.id.customViewPanel);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // With attachToRoot true, inflate returns the container itself, so the lookup below
        // searches the whole container for the message text.
        View messageView = layoutInflater.inflate(R.layout.smartisan_dialog_text_content, mCustomViewContainer, true);
        mMessageView = (TextView)messageView.findViewById(R.id.contentText);

        mNegativeButton = (Button) view.findViewById(R.id.negative_button);
        mNeutralButton = (Button) view.findViewById(R.id.neutral_button);
        mPositiveButton = (Button) view.findViewById(R.id.positive_button);
    }

    /**
     * Any id other than the three BUTTON_ constants throws IllegalArgumentException. When the
     * button view is missing, the label is skipped but the listener is still stored.
     */
    public final void setButton(int whichButton, CharSequence text,
            DialogInterface.OnClickListener listener) {
        switch (whichButton) {
        case DialogInterface.BUTTON_POSITIVE:
            updateButtonText(mPositiveButton, text);
            mPositiveListener = listener;
            break;
        case DialogInterface.BUTTON_NEGATIVE:
            updateButtonText(mNegativeButton, text);
            mNegativeListener = listener;
            break;
        case DialogInterface.BUTTON_NEUTRAL:
            updateButtonText(mNeutralButton, text);
            mNeutralListener = listener;
            break;
        default:
            throw new IllegalArgumentException("Button does not exist");
        }
    }

    /**
     * Uses the same button mapping and exception as setButton; only the bound buttons change, and
     * mDialog's own buttons are left as they are.
     */
    public void setButtonEnabled(int whichButton, boolean enabled) {
        switch (whichButton) {
        case DialogInterface.BUTTON_POSITIVE:
            updateButtonEnabled(mPositiveButton, enabled);
            break;
        case DialogInterface.BUTTON_NEGATIVE:
            updateButtonEnabled(mNegativeButton, enabled);
            break;
        case DialogInterface.BUTTON_NEUTRAL:
            updateButtonEnabled(mNeutralButton, enabled);
            break;
        default:
            throw new IllegalArgumentException("Button does not exist");
        }
    }

    public void setPositiveButton(String okString, DialogInterface.OnClickListener listener) {
        setButton(DialogInterface.BUTTON_POSITIVE, okString, listener);
    }

    public void setMessage(int messageId) {
        if (isAvailable(mMessageView)) {
            mMessageView.setText(messageId);
        }
    }

    public void setNegativeButton(String textString, final DialogInterface.OnClickListener listener) {
        setButton(DialogInterface.BUTTON_NEGATIVE, textString, listener);
        // Every dismissal of mDialog, from any cause, reports BUTTON_NEGATIVE to the listener;
        // with a null listener the hook does nothing.
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) {
                    listener.onClick(mDialog, DialogInterface.BUTTON_NEGATIVE);
                }
            }
        });
    }

    public void show() {
        if (mDialog != null) {
            mDialog.show();
            // The width is set after show; a zero width keeps the window's default size.
            if (width > 0) {
                Window window = mDialog.getWindow();
                WindowManager.LayoutParams params =  window.getAttributes();
                params.width = width;
                window.setAttributes(params);
            }
        }
    }

    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    public boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        // These setters call mDialog directly, with no null check, unlike show, dismiss and
        // isShowing.
        mDialog.setOnCancelListener(listener);
    }

    /**
     * Replaces the hook installed by setNegativeButton.
     */
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        mDialog.setOnDismissListener(listener);
    }

    public void setOnShowListener(DialogInterface.OnShowListener listener) {
        mDialog.setOnShowListener(listener);
    }

    public Dialog getDialog() {
        return mDialog;
    }

    public final void updateButtonEnabled(Button button, boolean enabled) {
        if (isAvailable(button)) {
            button.setEnabled(enabled);
        }
    }

    public final void updateButtonText(Button button, CharSequence text) {
        if (isAvailable(button)) {
            // Labelling a button also makes it visible and sends its clicks to
            // buttonClickListener.
            button.setVisibility(View.VISIBLE);
            button.setText(text);
            button.setOnClickListener(buttonClickListener);
        }
    }

    public final boolean isAvailable(View view) {
        return view != null;
    }

    public EditText getEditText() {
        return editText;
    }
}
