/*
 * Lets the user set a maximum volume as a percentage. The seek bar runs from 0 to 100 and starts
 * at the stored ratio times 100. Every progress change is written through
 * SettingsUtils.setVolumeLimit and shown in a formatted label. The title bar's right button closes
 * the screen, and since each change is saved at once there is no separate confirm step.
 */
package com.mitara.music.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import app.music.util.SettingsUtils;

import com.mitara.music.R;
import com.mitara.music.ui.widgets.VolumeSeekBar;

public class MaxVolumeActivity extends Activity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {

    public void onClick(View view) {
        int id = view.getId();
        if(id == R.id.topBarRight ) {
            this.finish();
        }

    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_set_max_volume);
        this.initViews();
        this.initVolumeSeekBar();
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // fromUser is ignored, so the setProgress call in initVolumeSeekBar can also write the
        // value back here.
        SettingsUtils.setVolumeLimit(this, progress);
        this.updateVolumeLabel(progress);
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    public final void initViews() {
        this.doneButton = (Button)this.findViewById(R.id.topBarRight);
        this.titleText = (TextView)this.findViewById(R.id.title);
        this.bindHeader();
    }

    public final void initVolumeSeekBar() {
        this.volumeSeekBar = (VolumeSeekBar)this.findViewById(R.id.volumeBar);
        this.volumeLabel = (TextView)this.findViewById(R.id.volumeLabel);
        this.volumeSeekBar.setOnSeekBarChangeListener(this);
        this.volumeSeekBar.setMax(100);
        float maxVolume = SettingsUtils.getVolumeRatio(this);
        // The cast truncates, e.g. a ratio of 0.755 gives 75.5 and then 75.
        int progress = (int)(maxVolume * 100.0F);
        this.volumeSeekBar.setProgress(progress);
        this.updateVolumeLabel(progress);
    }

    public final void updateVolumeLabel(int percent) {
        String format = this.getString(R.string.max_volume_label);
        Object[] args = new Object[]{Integer.valueOf(percent)};
        // The percentage fills max_volume_label as its single argument, e.g. 40 for a 40 percent
        // limit.
        String label = String.format(format, args);
        this.volumeLabel.setText(label);
    }

    public final void bindHeader() {
        String title = this.getString(R.string.max_volume_title);
        this.titleText.setText(title);
        String doneText = this.getString(R.string.done);
        // The right bar button becomes a Done button that routes to onClick, which finishes the
        // activity.
        this.doneButton.setBackgroundResource(R.drawable.bt_title_base_bg);
        this.doneButton.setText(doneText);
        this.doneButton.setOnClickListener(this);
    }

    public Button doneButton;
    public TextView titleText;
    public TextView volumeLabel;
    public VolumeSeekBar volumeSeekBar;
}
