/*
 * A confirmation dialog for deleting a playlist. Cancel only dismisses it. OK deletes the playlist
 * by id, sends a back press to the activity and then dismisses. The id comes from the two-argument
 * constructor and is read back from the arguments in onCreate.
 */
package com.mitara.music.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mitara.music.R;
import com.mitara.music.utils.MusicUtils;
import app.music.util.MusicUtils2;

/**
 * Takes its inputs through the constructor, which also keeps the playlist id in the arguments so
 * it survives re-creation; the lint check for that is suppressed.
 */
@SuppressLint("ValidFragment")
public class MyFragmentDialog extends DialogFragment {
    /**
     * Set only by the two-argument constructor; it stays null when the dialog is re-created
     * through the no-argument one.
     */
    TracksFragment tracksFragment;
    long playlistid;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The field's current value is the default, so a missing key leaves it unchanged.
            playlistid = getArguments().getLong("playlistid", playlistid);
        }
    }

    /**
     * Used when the system re-creates the dialog; the playlist id then comes only from the saved
     * arguments.
     */
    public MyFragmentDialog(){
        this.setStyle(STYLE_NORMAL, R.style.MmsDialogTheme);
    }

    public MyFragmentDialog(TracksFragment tracksFragment, long playlistid){
        this.playlistid = playlistid;
        this.tracksFragment = tracksFragment;
        Bundle args = new Bundle();
        args.putLong("playlistid", playlistid);
        setArguments(args);
        this.setStyle(STYLE_NORMAL, R.style.MmsDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_confirm, null);
        View btn_cancel = v.findViewById(R.id.dialog_confirm_cancel);
        View btn_ok = v.findViewById(R.id.dialog_confirm_delete);
        btn_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        btn_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Deletes the playlist, leaves the screen beneath with a back press, then closes
                // the dialog; both getActivity calls come before dismiss.
                MusicUtils2.deletePlaylist(getActivity(), playlistid);
                getActivity().onBackPressed();
                dismiss();
            }
        });
        return v;
    }

}
