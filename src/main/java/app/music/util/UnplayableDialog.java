package app.music.util;

import android.app.AlertDialog;
import android.content.Context;

import com.mitara.music.R;

/** Tells the user that the chosen song cannot be played. */
public class UnplayableDialog {

    public static AlertDialog create(Context context) {
        return new AlertDialog.Builder(context)
                .setTitle(R.string.str_can_not_play)
                .setMessage(R.string.str_can_not_play_message)
                .setPositiveButton(R.string.ok, null)
                .create();
    }
}
