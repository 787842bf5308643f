/*
 * Shows a start layout and, on every resume, finishes itself and launches MusicMain, so it does
 * not stay behind; search requests are refused.
 */
package com.mitara.music.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.mitara.music.R;

public class StartActivity extends Activity {
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.start_layout);
    }

    @Override
    public void onResume() {
        super.onResume();
        Intent startIntent = new Intent(this, MusicMain.class);
        finish();
        startActivity(startIntent);
    }

    @Override
    public boolean onSearchRequested() {
        return false;
    }
}
