/*
 * Asks the user to confirm before a given service command runs, and hands the command to the music
 * service only if the user continues. The constructor stores the command string and builds the
 * whole dialog at once through setupViews. The two button listeners are the only code that acts on
 * the choice. The checkbox decides whether continuing is remembered through MusicUtils, while
 * declining always clears that record.
 */
package app.service;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import app.music.util.MusicUtils;

import com.mitara.music.R;
import com.mitara.music.service.SmartisanMusicService;

import java.util.Date;

public class ConfirmDialog extends AlertDialog {
    public final String command;
    public Context mContext;

    public ConfirmDialog(Context context, String command) {
        super(context, 5);
        this.command = command;
        setupViews();
    }

    public final void setupViews() {
        this.mContext = getContext();
        getWindow().setType(2010);
        Resources res = this.mContext.getResources();
        // Outside taps do not dismiss the dialog, which keeps the user on the two buttons.
        setCanceledOnTouchOutside(false);
        setTitle(R.string.net_prompt_title);
        View view = LayoutInflater.from(this.mContext).inflate(R.layout.dialog_net_prompt, null);
        setView(view);

        final TextView promptView = (TextView) view.findViewById(R.id.message);
        final CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb_net_prompt);
        promptView.setText(R.string.net_prompt_content);

        setButton(-1, res.getString(R.string.net_prompt_continue), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only a checked box records the current time and sets the shown flag. An
                // unchecked continue runs the command without remembering the choice.
                if (checkBox.isChecked()) {
                    MusicUtils.setTrafficTime(ConfirmDialog.this.mContext, new Date().getTime());
                    MusicUtils.setNetPromptShown(ConfirmDialog.this.mContext, true);
                }
                // The stored command travels in the "command" extra of an explicit intent to the
                // service, which decides what to run.
                Intent i = new Intent(ConfirmDialog.this.mContext, SmartisanMusicService.class);
                i.setAction("com.mitara.music.musicservicecommand");
                i.putExtra("command", ConfirmDialog.this.command);
                ConfirmDialog.this.mContext.startService(i);
                ConfirmDialog.this.cancel();
            }
        });

        setButton(-2, res.getString(R.string.net_prompt_cancel), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Declining resets the time to 0 and the flag to false and sends no intent, so the
                // command is dropped.
                MusicUtils.setTrafficTime(ConfirmDialog.this.mContext, 0L);
                MusicUtils.setNetPromptShown(ConfirmDialog.this.mContext, false);
                ConfirmDialog.this.cancel();
            }
        });
    }
}
