/*
 * Lets the user cut a stretch of one audio track and save it as an mp3 in a fixed folder on
 * external storage. The track is chosen by the media id passed in the 'audio_id' extra. A loader
 * queries the MediaStore row for that id. When the row arrives, the track is prepared in a
 * MediaPlayer for preview, handed to AudioEditor for native loading, and its duration becomes the
 * RangeSeekBar's maximum. Preview plays from the bar's lower value, and a StopPlayTask on a shared
 * Timer pauses it at the upper value. Saving uses the clip id set in the editor's onLoadFinished
 * callback and the file id from loading; a dialog is shown while the editor loads.
 */
package com.mitara.music.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.app.Activity;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.mitara.music.R;
import com.mitara.music.SmartisanApplication;
import com.mitara.music.clipper.AudioEditor;
import com.mitara.music.menu.DialogConfirm;
import com.mitara.music.provider.NetPlayListContent;
import com.mitara.music.ui.widgets.RangeSeekBar;
import app.music.util.Logger;
import app.music.util.MusicUtils2;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 铃声编辑
 */
public class RingEditActivity extends Activity implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Output folder for saved clips. Each clip is written here as the typed name, trimmed, plus
     * '.mp3', and fileIsExists creates the folder when needed.
     */
    private final  String EDST_PATH = Environment.getExternalStorageDirectory() + "/smartisan/ringtone/";
    /**
     * One player serves the whole activity. It is prepared once in readyToPlay, polled from the
     * timer thread by StopPlayTask, and released in onDestroy.
     */
    private final MediaPlayer mMediaPlayer = new MediaPlayer();
    /**
     * mClip_id comes from newClipListNative once the editor reports the file loaded, and mFile_id
     * comes from loadFileNative in onLoaded. Both hold the default 0 until those calls return.
     */
    private int mClip_id, mFile_id;
    private AudioEditor mAe;
    private RangeSeekBar<Integer> mSeekBar;
    private EditText mEdit_name;
    /**
     * MediaStore _ID of the track to edit. It is read from the 'audio_id' extra and used as the
     * loader's only selection argument.
     */
    private long mAudioId;
    /**
     * Shared by every preview play. playRing cancels the previous StopPlayTask before scheduling a
     * new one, so only one stays scheduled.
     */
    private Timer mTimer = new Timer();
    /**
     * Set only after prepare() succeeds. Until then the play button does nothing.
     */
    private boolean mPrepared;
    private StopPlayTask mStopPlayTask;
    private DialogConfirm mDialogConfirm;
    /**
     * Assigned only when the loader returns a non-empty cursor. onStart treats null as "no track
     * yet" and applies the one-minute default range.
     */
    private Cursor mCursor;
    //用于记住列位置的索引
    private int mDurationIndex;
    private int mTitleIndex;
    private int mPathIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_ring);
        // getExtras() is used directly, so the activity must be launched with the 'audio_id'
        // extra, as startActivity below does.
        mAudioId = getIntent().getExtras().getLong("audio_id");
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        //取消按钮
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });
        //播放按钮
        findViewById(R.id.bn_play_pause).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Taps are ignored until readyToPlay has prepared the player, so start() is never
                // reached on an unprepared player.
                if (!mPrepared) {
                    return;
                }
                // Toggles playback: a playing preview pauses; otherwise playRing starts again from
                // the selected start.
                if (mMediaPlayer.isPlaying()) {
                    pauseRing();
                } else {
                    playRing();
                }
            }
        });
        mEdit_name = (EditText) findViewById(R.id.edit_name);
        //完成按钮
        findViewById(R.id.complete).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Checks run in this order: storage root present, output folder present or
                // creatable, name not empty. Each failure shows a message and saves nothing.
                if (!Environment.getExternalStorageDirectory().exists()) {
                    Toast.makeText(RingEditActivity.this, R.string.no_sdcard, Toast.LENGTH_SHORT).show();//没有sd卡，无法存储
                    return;
                }
                if (!fileIsExists(EDST_PATH)) {
                    Toast.makeText(RingEditActivity.this, R.string.ring_fault, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Bar values are milliseconds, the same unit as the MediaStore duration used as
                // its maximum. They go unchanged to addClipMsNative.
                int startTime = mSeekBar.getSelectedMinValue();
                int endTime = mSeekBar.getSelectedMaxValue();
                Editable text = mEdit_name.getText();
                if (TextUtils.isEmpty(text)) {
                    MusicUtils2.showToast(RingEditActivity.this, getString(R.string.choise_seting_name));
                    return;
                }
                // Example: a typed ' Intro ' becomes 'Intro.mp3' in the output folder. Only the
                // outer spaces are trimmed.
                String edst_path = EDST_PATH + text.toString().trim() + ".mp3";
                // Sets the clip list's output path, appends the chosen range of the loaded file to
                // it, then starts processing.
                mAe.setOutputParaNative(mClip_id, edst_path, 1);
                mAe.addClipMsNative(mClip_id, mFile_id, startTime, endTime);
                mAe.processNative(mClip_id);
            }
        });
        // The callback drives the loading dialog: it is shown when loading starts and dismissed on
        // success or when loading finishes.
        mAe = AudioEditor.getInstance();
        mAe.setCallback(new AudioEditor.AudioEditorCallBack() {
            @Override
            public void onLoadStart(int total) {
                Log.d("RingEditActivity", "load start, id is " + total);
                // A new dialog is built on each load start and kept in mDialogConfirm so the later
                // callbacks can dismiss it.
                showDeleteDialog(RingEditActivity.this);
            }

            @Override
            public void onLoading(int progress) {
                Log.d("RingEditActivity", "Loading ..." + progress);
            }

            @Override
            public void onloadSuccess() {
                Log.d("RingEditActivity", "LoadSuccess ...");
                MusicUtils2.showToast(RingEditActivity.this, getString(R.string.ring_success));
                // mDialogConfirm is assigned only in showDeleteDialog, so this relies on
                // onLoadStart having run first.
                if (mDialogConfirm.isShowing()) {
                    mDialogConfirm.dismiss();
                }
            }

            public void onLoadFinished() {
                Log.d("RingEditActivity", "Load file finished");
                // The clip list id that the save button needs is created only here, after the
                // editor has loaded the file.
                mClip_id = mAe.newClipListNative();
                if (mDialogConfirm.isShowing()) {
                    mDialogConfirm.dismiss();
                }
            }
        });
        ViewGroup layout = (ViewGroup) findViewById(R.id.layout);
        // The 0..40000 ms starting range is replaced by 60000 in onStart while no track row is
        // loaded, and by the track's duration in onLoaded.
        mSeekBar = new RangeSeekBar<Integer>(0, 40000, this);
        mSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
                // Only logs. Range values are read from the bar at play and save time.
                Logger.e("minValue : " + minValue + " /n maxValue : " + maxValue);
            }
        });
        layout.addView(mSeekBar);
        // Starts the MediaStore query; its result arrives in onLoadFinished.
        getLoaderManager().initLoader(0, null, this);
    }

    /**
     * Packs audioId as the 'audio_id' extra that onCreate reads. The context builds the intent and
     * is cast to Activity for the transition, so callers pass an Activity.
     */
    public static void startActivity(android.content.Context context, long audioId) {
        if ((context == null ? SmartisanApplication.getApplication() : context) != null) {
            Bundle bundle = new Bundle();
            bundle.putLong("audio_id", audioId);
            Intent intent = new Intent(context, RingEditActivity.class);
            intent.putExtras(bundle);
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(R.anim.push_up_in, R.anim.fade_out);
        }

    }

    /**
     * Receives mCursor, which is null if no row was found, and then only logs. Otherwise it
     * prepares the preview, starts native loading, sets the bar's maximum to the duration and
     * pre-fills the name field with the title.
     */
    private void onLoaded(Cursor cursor) {
        if (cursor != null) {
            String path = cursor.getString(mPathIndex);
            // The preview and the native load use the same path, taken from the DATA column.
            readyToPlay(path);
            mFile_id = mAe.loadFileNative(path);
            long duration = cursor.getLong(mDurationIndex);
            // Duration is in ms. The int cast holds values up to about 24.8 days.
            mSeekBar.setAbsoluteMaxValue((int) duration);
            String name = cursor.getString(mTitleIndex);
            mEdit_name.setText(name);
        } else {
            Logger.e("ring edit cursor is null");
        }
    }

    //播放铃声
    private void playRing() {
        // mTimer is cancelled only in onDestroy, so each play replaces just the last stop task.
        // StopPlayTask also cancels itself when it stops playback.
        if (mStopPlayTask != null) {
            mStopPlayTask.cancel();//移除此任务从计时器
            mStopPlayTask = null;
        }
        // The stop position is captured now, so moving the upper thumb during playback does not
        // change where this play stops.
        mStopPlayTask = new StopPlayTask(mSeekBar.getSelectedMaxValue());
        // Polls every 100 ms starting now, so playback pauses up to about 100 ms after the end
        // value.
        mTimer.schedule(mStopPlayTask, 0, 100);
        int seek = mSeekBar.getSelectedMinValue();
        Logger.w("playRing seek is : " + seek);
        // Starts from the lower thumb. For example, a 5000..15000 range plays roughly ten seconds.
        mMediaPlayer.seekTo(seek);
        mMediaPlayer.start();
    }

    private class StopPlayTask extends TimerTask {
        private final int stopTime;

        public StopPlayTask(int time) {
            //结束播放的拖动条的max位置
            stopTime = time;
        }

        /**
         * Runs on the timer thread, not the UI thread. Once the position reaches stopTime it
         * pauses and cancels this task.
         */
        public void run() {
            // The whole body is wrapped so a player exception only prints a trace. An uncaught
            // exception would end the Timer's thread and every task scheduled on it.
            try {
                if (mMediaPlayer == null) {
                    if (mTimer != null) {
                        mTimer.cancel();
                    }
                    this.cancel();
                } else if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                    //如果正在播放，到获定时器Max位置停止播放
                    int currentPosition = mMediaPlayer.getCurrentPosition();
                    if (stopTime <= currentPosition) {
                        if (mMediaPlayer.isPlaying()) {
                            pauseRing();
                        }
                        this.cancel();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    //停止播放铃声
    private void pauseRing() {
        // Keeps the current position. The next play seeks back to the lower thumb anyway.
        mMediaPlayer.pause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // 60000 ms is one minute, applied on onStart until the track row has loaded.
        if (mCursor == null) {
            mSeekBar.setAbsoluteMaxValue(60000);//1分钟
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pauses the preview when the activity leaves the screen. The player stays prepared for
        // when the user returns.
        if (mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
    }

    /**
     * Any failure is only printed. mPrepared then stays false, so the play button stays inert.
     */
    private void readyToPlay(String path) {
        try {
            mMediaPlayer.setDataSource(path);
            mMediaPlayer.prepare();
            mPrepared = true;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer first drops any pending StopPlayTask before the player it polls is
        // released.
        mTimer.cancel();
        // The player is released at destroy, and the native load of mFile_id is cancelled.
        mMediaPlayer.release();
        mAe.cancelLoadFileNative(mFile_id);
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
        super.onBackPressed();
    }


    @Override
    public void onLoadFinished(Loader<Cursor> arg0, Cursor cursor) {
        // An empty result leaves mCursor unchanged (null on the first load), so onLoaded then only
        // logs.
        if ((cursor != null) && (cursor.moveToFirst())) {
            mCursor = cursor;
            // getColumnIndexOrThrow throws if a column is absent; all three are requested in
            // onCreateLoader.
            mDurationIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DURATION);
            mTitleIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.TITLE);
            mPathIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DATA);
        }
        onLoaded(mCursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> arg0) {
        // Only drops the reference. The CursorLoader owns the cursor and closes it.
        mCursor = null;
    }

    @Override
    public android.content.Loader<Cursor> onCreateLoader(int arg0, Bundle arg1) {
        // The projection is limited to the three columns read in onLoadFinished.
        String[] ccols = new String[]{MediaStore.Audio.AudioColumns.TITLE,
                MediaStore.Audio.AudioColumns.DURATION,
                MediaStore.Audio.AudioColumns.DATA};

        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

        // The column name constant comes from NetPlayListContent. The query runs on the external
        // audio table with mAudioId as its only argument.
        String whereClause = NetPlayListContent.netplaylist.Columns._ID + " = ? ";
        String[] whereArgs = new String[]{String.valueOf(mAudioId)};

        return new CursorLoader(this, uri, ccols, whereClause, whereArgs, null);
    }

    private void showDeleteDialog(Context context) {
        // Creates a fresh dialog on each call. Its confirm button handler does nothing, so the
        // dialog closes through the editor callbacks or a touch outside.
        mDialogConfirm = new DialogConfirm(context);
        mDialogConfirm.InitDialog(R.layout.dialog_loading_ring);
        mDialogConfirm.findViewById(R.id.dialog_confirm_delete).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
        mDialogConfirm.setCanceledOnTouchOutside(true);
        mDialogConfirm.show();
    }

    /**
     * Returns true when strFile is an existing directory; otherwise tries mkdirs and returns its
     * result. If a plain file already sits at that path, mkdirs fails and this returns false.
     */
    private static boolean fileIsExists(String strFile) {
        File f = new File(strFile);
        if (!f.exists() || !f.isDirectory()) {
            return f.mkdirs();
        }
        return true;
    }
}
