/*
 * Wires the player screen's controls. Every child of ll_controller sends clicks here, where prev
 * and next go to MusicUtils2 helpers and play, shuffle and repeat go to MusicUtils2's shared
 * service. The volume bar mirrors and sets the music stream through AudioManager. The seek bar
 * starts from the opening arguments and seeks through MusicUtils2 when dragged. onKeyDown and
 * tonggleView use fields set in onCreateView, so they need it to have run first.
 */
package com.mitara.music.fragments;

import android.app.Fragment;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.mitara.music.IMitaraMusicService;
import com.mitara.music.R;
import com.mitara.music.activities.AudioPlayerHolder;
import com.mitara.music.utils.AudioPlayerAnimationHelper;

import app.music.util.MusicUtils2;

/**
 * The turntable side of AudioPlayerHolder: play controls, the track's progress and the volume bar.
 * Its arguments carry the position, duration and play state at the time it was opened.
 */
public class AudioPlayerFragment extends Fragment implements View.OnClickListener {
    private AudioPlayerAnimationHelper animationHelper;
    private SeekBar soundBar;
    private AudioManager audioManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.audio_player, container, false);
        ViewGroup controller = (ViewGroup) root.findViewById(R.id.ll_controller);
        // Every child gets this listener, and a click on a child whose id onClick does not match
        // does nothing.
        for (int i = 0; i < controller.getChildCount(); i++) {
            controller.getChildAt(i).setOnClickListener(this);
        }
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        soundBar = (SeekBar) root.findViewById(R.id.sound_bar);
        // The bar spans 0 to the stream's maximum index, so its progress is the volume index
        // itself; a device reporting 15 gives 0 to 15.
        soundBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        soundBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        soundBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // setProgress from onKeyDown also fires this with fromUser false, so the volume is
                // not set a second time.
                if (fromUser) {
                    // Flags 0 means the system volume panel is not shown.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        final SeekBar seekBar = (SeekBar) root.findViewById(R.id.seek_bar);
        Bundle args = getArguments();
        // Without arguments the seek bar keeps the layout's max and progress, and the play button
        // stays unselected.
        if (args != null) {
            // The long values are cast to int, so bar progress uses the same unit as the position
            // argument, and that value goes to MusicUtils2.seek.
            seekBar.setMax((int) args.getLong(AudioPlayerHolder.DURATION));
            seekBar.setProgress((int) args.getLong(AudioPlayerHolder.POSITION));
            root.findViewById(R.id.audio_player_play).setSelected(args.getBoolean(AudioPlayerHolder.PLAYING));
        }
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser) {
                    MusicUtils2.seek(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        animationHelper = new AudioPlayerAnimationHelper(controller, root.findViewById(R.id.top_slid), soundBar,
                root.findViewById(R.id.rl_controbar_playing), root.findViewById(R.id.seekbar_layout));
        return root;
    }

    @Override
    public void onClick(View v) {
        // Read once per click. Prev and next do not use it, and every other button does nothing
        // while it is null.
        IMitaraMusicService service = MusicUtils2.service;
        int id = v.getId();
        if (id == R.id.audio_player_prev) {
            MusicUtils2.playPrevious();
        } else if (id == R.id.audio_player_next) {
            MusicUtils2.playNext();
        } else if (service != null) {
            try {
                if (id == R.id.audio_player_play) {
                    if (service.isPlaying()) {
                        service.pause();
                    } else {
                        service.play();
                    }
                    // The selected state follows the service after the call, rather than flipping
                    // the old state.
                    v.setSelected(service.isPlaying());
                } else if (id == R.id.audio_player_shuffle) {
                    // Mode 0 becomes 1 and any other mode becomes 0, so 2 gives 0.
                    service.setShuffleMode(service.getShuffleMode() == 0 ? 1 : 0);
                } else if (id == R.id.audio_player_repeat) {
                    service.cycleRepeat();
                }
            } catch (RemoteException e) {
                // A failed remote call is only logged, and for play the button keeps its earlier
                // state.
                e.printStackTrace();
            }
        }
    }

    /** The volume keys move the volume bar; other keys are left to the activity. */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_VOLUME_UP && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN) {
            return false;
        }
        // The system decides the step size, so the bar reads the new index back instead of adding
        // one, which also keeps it within range at either end.
        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                keyCode == KeyEvent.KEYCODE_VOLUME_UP ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER, 0);
        soundBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Returning true tells the caller the key was handled.
        return true;
    }

    /** show true brings the controls in, false sends them out; the listener runs with the animation. */
    public void tonggleView(boolean show, AudioPlayerAnimationHelper.AnimateListener listener) {
        animationHelper.animateToShow(show, listener);
    }
}
