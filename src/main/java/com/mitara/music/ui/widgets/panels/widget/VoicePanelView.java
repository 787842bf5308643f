/*
 * A simpler panel inflates side_bar_voice_panel, holds its fade_voice view and voice_tip text, and
 * lets callers toggle the voice control. It has no states and no animations.
 */
package com.mitara.music.ui.widgets.panels.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitara.music.R;

public class VoicePanelView extends RelativeLayout {

    public View fadeVoice;
    public TextView voiceTip;

    public VoicePanelView(Context context) {
        this(context, null);
    }

    public VoicePanelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VoicePanelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.side_bar_voice_panel, this, true);
        fadeVoice = view.findViewById(R.id.fade_voice);
        voiceTip = (TextView) view.findViewById(R.id.voice_tip);
    }

    public View getFadeVoice() {
        return fadeVoice;
    }

    public TextView getVoiceTip() {
        return voiceTip;
    }

    /**
     * Enables or disables fadeVoice and switches the tip between the long-press text and
     * voice_unavailable.
     */
    public void setVoiceEnabled(boolean enabled) {
        fadeVoice.setEnabled(enabled);
        voiceTip.setText(enabled ? R.string.long_press_to_listen_iflytek : R.string.voice_unavailable);
    }
}
