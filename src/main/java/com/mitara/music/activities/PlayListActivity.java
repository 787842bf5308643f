/*
 * Hosts PlaylistPickerFragment in an activity for choosing a playlist and passes it the audio id
 * from the intent. When launched through startPlayList, show_btn is true and no title bar is
 * inflated. Otherwise it inflates its own title bar with a back arrow and right-hand text. Any
 * exception during setup is logged and the activity finishes.
 */
package com.mitara.music.activities;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import app.music.util.WindowUtils;
import app.music.util.ViewUtils;
import app.music.util.Logger;
import app.music.util.MusicUtils2;
import app.music.util.DeviceChecks;

import com.mitara.music.R;
import com.mitara.music.fragments.PlaylistPickerFragment;

import mitara.widget.TitleBar;

public class PlayListActivity extends Activity {
    private Fragment pickerFragment = null;
    private TitleBar titleBar = null;
    private ImageView leftImage;

    /**
     * Starts for a result with request code 100 and show_btn set to true, so this activity's own
     * title bar stays hidden.
     */
    public static void startPlayList(Activity activity) {
        Intent intent = new Intent(activity, PlayListActivity.class);
        intent.putExtra("show_btn",true);
        activity.startActivityForResult(intent, 100);
        activity.overridePendingTransition(R.anim.push_up_in, 33751047);
    }
    /**
     * Every finish, including the one from the back arrow, plays the push-down transition.
     */
    @Override
    public void finish() {
        super.finish();
        this.overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(null);
        try {
            // The id is -1 when no audio id was passed; setupTitleBar treats any id of 0 or less
            // as missing and swaps the back icon.
            long audioid = getIntent().getLongExtra("audio_id", -1);
            boolean show = getIntent().getBooleanExtra("show_btn", false);
            Logger.debug("longExtra ==" + audioid + ",show ==" + show);
            setContentView(R.layout.empty_framelayout);
            if(!show){
                ((ViewStub) findViewById(R.id.title_layout)).inflate();
                // Padding by the status bar height keeps content below it once the title stub is
                // shown.
                int statusBarHeight = WindowUtils.getStatusBarHeight();
                findViewById(R.id.container).setPadding(0, statusBarHeight, 0, 0);
                setupTitleBar(audioid);
            }

            // On recreation the fragment manager restores the existing picker, so adding another
            // would duplicate it.
            if (savedInstanceState == null) {
                addPickerFragment(audioid, show);
            }
        } catch (Exception e) {
            Logger.error("start PlayListActivity error, and finish it.");
            e.printStackTrace();
            finish();
        }
    }

    @Override
    public boolean onSearchRequested() {
        // Turns off the search key for this screen.
        return false;
    }

    private void setupTitleBar(long id) {
        titleBar = (TitleBar) findViewById(R.id.act_titlebar);
        if(MusicUtils2.isMusicTabletMain(this)){
            titleBar.setShadowVisible(false);
        }
        titleBar.setVisibility(View.VISIBLE);
        leftImage = titleBar.addLeftImageView(33685670);
        leftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayListActivity.this.finish();
            }
        });
        titleBar.setCenterText(R.string.tab_playlists);
        TextView titleRightView = (TextView) findViewById(R.id.right_item_text);
        titleRightView.setText(R.string.choose_ringtone_playist);
        // Styling of the right-hand text depends on the device family; other devices keep the
        // default style.
        if (DeviceChecks.isTridentOrDelta() && !MusicUtils2.isExtDisplayActivity(this)) {
            ViewUtils.styleTextWithMargins(titleRightView, DeviceChecks.isDelta(), true);
        } else if (DeviceChecks.isAtollOrSailor()) {
            ViewUtils.styleTextWithMargins(titleRightView, true, true);
        }
        if (id <= 0) {
            leftImage.setImageResource(33685668);
        }
    }

    private void addPickerFragment(long id,boolean show) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // The field is null for each new instance, so this guard only stops repeat calls within
        // one instance.
        if (pickerFragment == null) {
            pickerFragment = new PlaylistPickerFragment();
            if (getIntent() != null) {
                Bundle bundle = new Bundle();
                bundle.putLong("audio_id", id);
                // add_audio is always true, passed along with the caller's audio id and show_btn
                // flag.
                bundle.putBoolean("add_audio", true);
                bundle.putBoolean("show_btn", show);
                pickerFragment.setArguments(bundle);
            }
            transaction.add(R.id.container, pickerFragment).commit();
        }
    }
}
