/*
 * Checks the max-volume screen. With volume_limit stored as 40 in the system settings, the seek
 * bar starts at 40 and the label reads 40%. Moving the inner slider to 75 updates the label, and
 * the playback service then reports a maximum volume of 0.75, which is 75 divided by 100.
 */
package com.mitara.music.activities;

import static org.junit.Assert.assertEquals;

import android.provider.Settings;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mitara.music.R;
import com.mitara.music.service.SmartisanMusicService;
import com.mitara.music.ui.widgets.VolumeSeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The max-volume screen shows the stored limit and stores the one the user sets, which playback applies. */
@RunWith(RobolectricTestRunner.class)
public class MaxVolumeActivityTest {

    @Test
    public void sliderSetsTheVolumeLimit() {
        // Stored before the screen is built, so the screen reads it when it is created.
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), "volume_limit", 40);
        MaxVolumeActivity screen = Robolectric.buildActivity(MaxVolumeActivity.class).setup().get();
        VolumeSeekBar bar = screen.findViewById(R.id.volumeBar);
        assertEquals(40, bar.getProgress());
        assertEquals("Maximum volume: 40%", ((TextView) screen.findViewById(R.id.volumeLabel)).getText().toString());

        // setProgress calls the inner bar's change listener with fromUser false, and that listener
        // is what stores the new limit.
        SeekBar slider = bar.seekBar;
        slider.setProgress(75);
        // playback's full volume is the limit
        assertEquals(0.75f, SmartisanMusicService.getMaxVolume(Robolectric.buildService(SmartisanMusicService.class).create().get()), 0.001f);
        assertEquals("Maximum volume: 75%", ((TextView) screen.findViewById(R.id.volumeLabel)).getText().toString());
    }
}
