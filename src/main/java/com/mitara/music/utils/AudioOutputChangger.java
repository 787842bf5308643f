/*
 * Shows a dialog for picking where audio plays: Bluetooth, wired headset or speaker. The
 * constructor gets the AudioManager and then builds the dialog, enabling the Bluetooth and headset
 * choices only if that output is reported on at that moment. Each choice sets the AudioManager
 * mode and speakerphone state and then dismisses the dialog.
 */
package com.mitara.music.utils;

import android.content.Context;
import android.media.AudioManager;
import android.view.View;

import com.mitara.music.R;
import com.mitara.music.menu.DialogConfirm;

public class AudioOutputChangger extends DialogConfirm{

    private final AudioManager audiomanage;

    public AudioOutputChangger(Context context) {
        super(context);
        // Assigned before init, whose enable checks and click handlers use it.
        this.audiomanage = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        init(context);
    }

    private void init(Context context) {
        InitDialog(R.layout.dialog_playmore);
        View dialog_confirm_cancel = findViewById(R.id.dialog_confirm_cancel);
        View bluetooth = findViewById(R.id.bluetooth);
        // Evaluated once here; nothing in this class updates the enabled states afterwards.
        bluetooth.setEnabled(audiomanage.isBluetoothA2dpOn()||audiomanage.isBluetoothScoOn());
        View wiredheadset = findViewById(R.id.wiredheadset);
        wiredheadset.setEnabled(audiomanage.isWiredHeadsetOn());
        View speaker = findViewById(R.id.speaker);

        dialog_confirm_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        
        bluetooth.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                audiomanage.setMode(AudioManager.MODE_IN_CALL);
                audiomanage.setMicrophoneMute(false);
                // SCO is started only when it is not yet on and is usable outside calls. Either way
                // the speakerphone is turned off.
                if (!audiomanage.isBluetoothScoOn() && audiomanage.isBluetoothScoAvailableOffCall()) {
                    audiomanage.startBluetoothSco();
                    audiomanage.setSpeakerphoneOn(false);
                } else {
                    audiomanage.setSpeakerphoneOn(false);
                }
                dismiss();
            }
        });
        
        wiredheadset.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Turns the speakerphone off and returns the mode to normal.
                audiomanage.setSpeakerphoneOn(false);
                audiomanage.setMode(AudioManager.MODE_NORMAL);
                dismiss();
            }
        });
        speaker.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Uses in-call mode like the Bluetooth choice, then forces the speakerphone on.
                audiomanage.setMode(AudioManager.MODE_IN_CALL);
                audiomanage.setSpeakerphoneOn(true);
                dismiss();
            }
        });
        // Touching outside closes the dialog without changing the output.
        setCanceledOnTouchOutside(true);
    }
}
