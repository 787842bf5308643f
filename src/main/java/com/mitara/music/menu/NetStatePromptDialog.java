package com.mitara.music.menu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.mitara.music.R;

/**
 * Asks before using mobile data; the listener hears the continue button.
 */
public class NetStatePromptDialog extends AlertDialog {

    /**
     * Single callback for when the prompt's continue button is pressed.
     */
    public interface IPressContinueButtonListener {
        public void onPressed();
    }

    public NetStatePromptDialog(Context context, final IPressContinueButtonListener listener) {
        super(context);
        setTitle(R.string.net_prompt_title);
        setMessage(context.getString(R.string.net_prompt_content));
        setButton(BUTTON_POSITIVE, context.getString(R.string.net_prompt_continue), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onPressed();
            }
        });
        setButton(BUTTON_NEGATIVE, context.getString(R.string.net_prompt_cancel), (DialogInterface.OnClickListener) null);
    }
}
