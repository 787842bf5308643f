/*
 * Runs the full-screen player screen. In onStart it binds to the music service with itself as the
 * connection. Once connected, it plays whatever an NFC, VIEW or SEARCH launch intent carries, adds
 * the turntable fragment and fills in track, artist and album art. The right button flips between
 * the track side and an album-track list side, and a metachanged broadcast refreshes the display
 * on each track change. Shared state is the static MusicUtils2.service, which most paths check
 * first, and mIsAlbumName, which picks the title text and the volume-key routing. Artwork paths
 * wait for mMashBitmap, which a background task in initView decodes.
 */
package com.mitara.music.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.app.Fragment;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.mitara.music.IMitaraMusicService;
import com.mitara.music.R;
import com.mitara.music.fragments.AlbumTracksFragment;
import com.mitara.music.fragments.AudioPlayerFragment;
import com.mitara.music.fragments.NetAlbumTracksFragment;
import com.mitara.music.netease.Song;
import app.service.ContextHolder;
import com.mitara.music.utils.AudioPlayerAnimationHelper;
import com.mitara.music.utils.ImageGetter;
import app.music.util.Logger;
import com.mitara.music.utils.MusicUtils;
import app.music.util.MusicUtils2;
import com.mitara.music.utils.SingleMediaScanner;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements ServiceConnection itself, so this instance is the callback handed to the bind in
 * onStart and receives the connect and disconnect calls.
 */
public class AudioPlayerHolder extends Activity implements ServiceConnection {


    /**
     * Set by registerTouchListener and consulted only for ACTION_DOWN in dispatchTouchEvent; only
     * one listener is kept, and each registration replaces the last.
     */
    private TouchListener mTouchListener ;

    private ContextHolder mToken;

    private TextView mTrackName;

    private View mRightButton;

    private TextView mAlbumArtistName;

    private ViewSwitcher mSwitcher;

    private Animation mPushUpInAnim; // 动画

    private Animation mPushUpOutAnim; // 动画

    private Animation mPushDownInAnim; // 动画

    private Animation mPushDownOut; // 动画

    /**
     * True while the album side is showing: the title then holds mAlbumName, and volume keys skip
     * the turntable fragment.
     */
    protected boolean mIsAlbumName; // 意味着从TrackName变为Album_Name

    /**
     * Mask image decoded once by the background task in initView; its width and height size the
     * cropped default cover, the album-art load and every composed button bitmap, so those paths
     * only run once it is non-null.
     */
    private Bitmap mMashBitmap ;

    private ImageView mShowListImageView ;
    /**
     * Overlay drawn over each composed button bitmap; loaded on the first createMashBitmap call
     * and reused after that.
     */
    private Drawable mMaskPlayingCoverUpEmptied ;

    /**
     * Latest names copied from the service by updateMusicInfo; the click handler and onResume
     * choose between them by mIsAlbumName.
     */
    private String mAlbumName;

    private String mTrackNameString;

    private AlbumTracksFragment mAlbumTracksFragment ;

    private NetAlbumTracksFragment mNetAlbumTracksFragment ;

    /**
     * Intent extra keys written by startActivity and copied into the turntable fragment's
     * arguments by addPlayFragment.
     */
    public static final String POSITION = "position";

    public static final String DURATION = "duration";

    public static final String PLAYING = "is_playing";

    /**
     * Player fragment tagged audio_turntables; it gets first refusal on key events and runs the
     * flip animation.
     */
    private AudioPlayerFragment mTurntablesFragment;

    private ImageLoader mImageLoader;
    /**
     * Cropped default cover from initView's task; resetImage puts it back when new track art has
     * not arrived in time.
     */
    private Bitmap mDefaultBitmap;


    /**
     * Null on devices without NFC, so every use checks it first.
     */
    private NfcAdapter mNfcAdapter;

    /**
     * Builds the views, then adds the player fragment right away only on a fresh start with the
     * service already connected; otherwise onServiceConnected adds it. Because onSaveInstanceState
     * empties the bundle, a recreated activity gets a non-null icicle and so waits for the
     * connection.
     */
    @Override
    protected void onCreate(Bundle icicle) {
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.audio_player_browser);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        mImageLoader = ImageLoader.getInstance();

        initView();
        super.onCreate(icicle);

        if (null == icicle) {
            if (MusicUtils2.service != null) {
                addPlayFragment();
            }
        }

        mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
    }

    /**
     * Adds the turntable fragment unless one tagged audio_turntables already exists. If one
     * exists, that instance is adopted, and a different one held in the field is removed so only
     * one stays attached. Both onCreate and onServiceConnected call it, and the tag lookup lets
     * the later call reuse the fragment.
     */
    private void addPlayFragment() {
        final Fragment fragment = getFragmentManager()
                .findFragmentByTag("audio_turntables");
        final FragmentTransaction beginTransaction = getFragmentManager()
            .beginTransaction();
        if (null == fragment) {
            mTurntablesFragment = new AudioPlayerFragment();
            Intent intent = getIntent();
            // Missing extras default to 0 and false. After onServiceConnected sets the intent to
            // null, a later add gives the fragment no arguments at all.
            if (intent != null) {
                Bundle args = new Bundle();
                long duration = intent.getLongExtra(DURATION, 0);
                long position = intent.getLongExtra(POSITION, 0);
                boolean isplaying = intent.getBooleanExtra(PLAYING, false);

                args.putLong(DURATION, duration);
                args.putLong(POSITION, position);
                args.putBoolean(PLAYING, isplaying);

                mTurntablesFragment.setArguments(args);
            }
            // commitAllowingStateLoss lets the add go through even when it runs from a service
            // callback after state has been saved.
            beginTransaction.add(R.id.fl_container, mTurntablesFragment, "audio_turntables")
                    .commitAllowingStateLoss();
        } else {
            if (null != mTurntablesFragment && mTurntablesFragment != fragment) {
                beginTransaction.remove(mTurntablesFragment).commitAllowingStateLoss() ;
            }
            mTurntablesFragment = (AudioPlayerFragment)fragment ;
        }
    }

    /**
     * Clearing after super discards the view and fragment state the framework just saved, so no
     * fragments are restored from it and addPlayFragment rebuilds the player.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.clear();
    }

    /**
     * Looks up the views and wires the right button: a delayed enable, a background load of the
     * default cover, a pressed look for the cover overlay, and the side-flipping click.
     */
    private void initView() {
        mTrackName = (TextView)findViewById(R.id.audio_player_track);
        mAlbumArtistName = (TextView)findViewById(R.id.audio_player_album_artist);
        findViewById(R.id.bt_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mSwitcher = (ViewSwitcher)findViewById(R.id.vswitcher);
        mShowListImageView = (ImageView)findViewById(R.id.bt_show_list);
        final ImageView iv_cover = (ImageView) findViewById(R.id.iv_cover);

        mRightButton = findViewById(R.id.button);
        // 延迟启用按钮
        mRightButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                mRightButton.setEnabled(true);
            }
        }, 500);

        // Decodes the mask and crops the album_switch image to the mask's size off the UI thread.
        // onPostExecute then shows the result as the default cover and the first button
        // background. mMashBitmap is assigned here and read later by updateMusicInfo and
        // createMashBitmap.
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                if (null == mMashBitmap) {
                    mMashBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.mask_playing_cover_preview2);
                }

                final Drawable declaredStaticField = getResources().getDrawable(R.drawable.album_switch);
                // The cast needs the album_switch resource to be a bitmap drawable.
                Bitmap aSwitchBitmap = ((BitmapDrawable)declaredStaticField).getBitmap();
                Bitmap scaleCenterCrop = ImageGetter.centerCropBitmap(aSwitchBitmap,
                        mMashBitmap.getWidth(), mMashBitmap.getHeight());
                return scaleCenterCrop ;
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                super.onPostExecute(result);

                mDefaultBitmap = result;
                mShowListImageView.setImageBitmap(mDefaultBitmap);
                initButton(mRightButton,mDefaultBitmap);
            }
        }.execute();

        // Shows the pressed overlay while a finger is down or moving inside the button and the
        // normal overlay otherwise. It returns false so the click listener still gets the gesture.
        mRightButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Rect rf = new Rect();
                rf.set(0, 0, v.getWidth(), v.getHeight());
                final int top = (int) event.getY();
                final int left = (int) event.getX();
                // Coordinates are relative to the view, so on a 100x100 button a move to (120, 40)
                // counts as outside and resets the overlay even though the finger is still down.
                if (rf.contains(left, top)) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_MOVE:
                        case MotionEvent.ACTION_DOWN:
                            iv_cover.setImageResource(R.drawable.mask_playing_cover_up_emptied);
                            break;
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                        default:
                            iv_cover.setImageResource(R.drawable.mask_playing_cover_up_emptied2);
                            break;
                    }
                }else {
                    iv_cover.setImageResource(R.drawable.mask_playing_cover_up_emptied2);
                }
                return false;
            }
        });

        // Toggles sides. Going to the album side sets the push-up animations before showNext;
        // going back sets the push-down ones before showPrevious. The flag is updated in both
        // branches so onResume, updateMusicInfo and onKeyDown see the current side. The four
        // animations stay null until initButton has run with a bitmap.
        mRightButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!mIsAlbumName) {
                    mSwitcher.setInAnimation(mPushUpInAnim);
                    mSwitcher.setOutAnimation(mPushUpOutAnim);
                    mSwitcher.showNext();
                    flipCard(true);
                    mTrackName.setText(mAlbumName);
                    mIsAlbumName = true ;
                }else {
                    flipCard(false);
                    mSwitcher.setInAnimation(mPushDownInAnim);
                    mSwitcher.setOutAnimation(mPushDownOut);
                    mTrackName.setText(mTrackNameString);
                    mIsAlbumName = false ;
                    mSwitcher.showPrevious();
                }
            }
        });
    }

    /**
     * Re-sets the title from the stored names for whichever side mIsAlbumName says is showing.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mIsAlbumName) {
            mTrackName.setText(mAlbumName);
        }else {
            mTrackName.setText(mTrackNameString);
        }
    }

    /**
     * Stores the new intent so the next onServiceConnected handles its action; without setIntent,
     * getIntent would still return the launch intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    /**
     * Publishes the service through the static MusicUtils2.service that the rest of the class
     * checks. The intent's action is handled once: NFC payloads and VIEW or SEARCH content are
     * played, then the intent is set to null so a later reconnect does not replay it.
     * addPlayFragment and updateMusicInfo run here because onCreate and updateMusicInfo both skip
     * their work while the service is missing.
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        MusicUtils2.service = IMitaraMusicService.Stub.asInterface(service);
        Intent intent = getIntent();
        if (intent != null) {
            String action = intent.getAction();
            if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
                processNFCIntent(intent);
            } else if (Intent.ACTION_VIEW.equals(action) || Intent.ACTION_SEARCH.equals(action)) {
                getPathFromIntent(intent);
            }
        }

        addPlayFragment();
        updateMusicInfo();
        setIntent(null);
    }

    /**
     * Resolves a file path from the intent's data. A content URI gives the DATA column of the
     * first row, and a file URI gives its path part unchanged. Other schemes, a null URI or an
     * empty cursor leave the path null and show the error toast. A found path is media-scanned,
     * and mScanCompletedListener plays the result.
     */
    private void getPathFromIntent(Intent intent) {
        if (intent != null) {
            Logger.d("AudioPlayerHolder intent is : " + intent.toString());
            String path = null;
            final Uri uri = intent.getData();
            if (uri != null) {
                Logger.d("Uri is : " + uri.toString());
                if ((uri != null)
                        && ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
                    Cursor cursor = getContentResolver().query(uri,
                            new String[] {
                                MediaStore.Audio.Media.DATA
                            },
                            null,
                            null,
                            null);

                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        path = cursor.getString(0);
                    }

                    // Closes the cursor once the path has been read, whether or not a row was
                    // found.
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                        cursor = null;
                    }
                } else if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
                    path = uri.getPath();
                }
            }
            if (path != null) {
                new SingleMediaScanner(this, new File(path), mScanCompletedListener);
            } else {
                toast(getString(R.string.error_audio_file));
                Logger.e("is error path");
            }
        }
    }

    /**
     * Posts to the UI thread, so it works from the scanner callback whatever thread that arrives
     * on.
     */
    private void toast(final String string) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AudioPlayerHolder.this, string, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Clears the shared reference, so updateMusicInfo and the scan listener skip their service
     * calls until the next connection.
     */
    @Override
    public void onServiceDisconnected(ComponentName name) {
        MusicUtils2.service = null;
    }

    /**
     * Binds with this activity as the connection and keeps the token for onStop. It registers for
     * play-state and metadata broadcasts, and only metachanged is acted on.
     */
    @Override
    protected void onStart() {
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        mToken = MusicUtils2.bindToService(this, this);
        IntentFilter f = new IntentFilter();
        f.addAction("com.mitara.music.playstatechanged");
        f.addAction("com.mitara.music.metachanged");
        registerReceiver(mStatusListener, new IntentFilter(f));

        super.onStart();
    }

    /**
     * Unbinds and drops the token, so the next onStart binds again and onServiceConnected runs
     * again. Volume keys go back to the system stream while the screen is hidden.
     */
    @Override
    protected void onStop() {
        if (null != mToken) {
            MusicUtils2.unbindFromService(mToken);
            mToken = null;
        }

        setVolumeControlStream(AudioManager.STREAM_SYSTEM);

        super.onStop();
    }

    /**
     * Refreshes text, artwork and the NFC push message on each track change; playstatechanged
     * arrives too but is ignored.
     */
    private final BroadcastReceiver mStatusListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.mitara.music.metachanged")) {
                updateMusicInfo();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mStatusListener);
    }

    /**
     * Finishes with a push-down exit animation, the reverse of the push-up used by startActivity.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
        super.onBackPressed();
    }

    /**
     * Launches the player with the service's current position, duration and playing flag as
     * extras, which addPlayFragment passes to the fragment. The context is cast to Activity to
     * apply the push-up entry animation, so it must be one; a null context does nothing.
     */
    public static void startActivity(Context context) {
        if (null != context) {
            Intent intent = new Intent();
            intent.putExtra(POSITION, MusicUtils2.getPosition());
            intent.putExtra(DURATION, MusicUtils2.getDuration());
            intent.putExtra(PLAYING, MusicUtils2.isServicePlaying());
            intent.setClass(context, AudioPlayerHolder.class);
            context.startActivity(intent);
            ((Activity)context).overridePendingTransition(R.anim.push_up_in, R.anim.fade_out);
        }
    }

    /**
     * On the album side, volume keys go straight to the default handling. On the track side they
     * fall through into the default case: a visible turntable fragment is asked first, and the
     * activity handles any key it returns false for.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (mIsAlbumName) {
                    handled = super.onKeyDown(keyCode, event);
                    break;
                }
            default:
                if (mTurntablesFragment != null && !mTurntablesFragment.isHidden()) {
                    handled = mTurntablesFragment.onKeyDown(keyCode, event);
                }
                if (!handled) {
                    handled = super.onKeyDown(keyCode, event);
                }
                break;
        }
        return handled;
    }

    /**
     * A null URI means the scan failed and shows the error toast. Otherwise the media id is parsed
     * from the URI's last segment and played as a one-item list from index 0; ids of 0 or less are
     * ignored. Without a connected service nothing is played.
     */
    SingleMediaScanner.OnMyScanCompletedListener mScanCompletedListener = new SingleMediaScanner.OnMyScanCompletedListener() {
        @Override
        public void onScanCompleted(Uri uri) {
            if (MusicUtils2.service != null) {
                if (uri == null) {
                    toast(getString(R.string.error_audio_file));
                } else {
                    final long id = ContentUris.parseId(uri);
                    if (id > 0) {
                        MusicUtils.playAll(getApplicationContext(), new long[] {
                            id
                        }, 0);
                    }
                }
            } else {
                Logger.e("OnMyScanCompletedListener MusicUtils2.service != null");
            }
        }
    };


    /**
     * Reads the first record of the first NDEF message as text, turns it into a Song with
     * Song.toBean and plays it as a one-song list. A null bean shows an error toast instead.
     * createNdefMessage builds the matching payload on the sending side.
     */
    private void processNFCIntent(Intent intent) {
        Parcelable[] rawMsgs = intent.getParcelableArrayExtra(
                NfcAdapter.EXTRA_NDEF_MESSAGES);

        NdefMessage msg = (NdefMessage) rawMsgs[0];
        final String intentString = new String(msg.getRecords()[0].getPayload());
        Logger.e(intentString);

        final Song bean = Song.toBean(intentString);
        if (bean == null) {
            MusicUtils2.showToast(getApplicationContext(), getString(R.string.error));

        } else {
            ArrayList<Song> arrayList = new ArrayList<Song>(1);
            arrayList.add(bean);
            MusicUtils.playAll(this, (List<Song>)arrayList, 0);
        }
    }

    /**
     * Wraps the song's JSON bytes in a single MIME record of type
     * application/com.mitara.music.beam. It returns null when the song is not found or gives no
     * JSON, and the caller then leaves the push message as it was.
     */
    private NdefMessage createNdefMessage(long musicId) {
        Song song = Song.getSongById(this, musicId);
        NdefMessage msg = null;
        if (song != null) {
            final String json = song.toJson();
            if (json != null) {
                msg = new NdefMessage(
                        new NdefRecord[] {
                            createMimeRecord("application/com.mitara.music.beam", json.getBytes())
                        });
            } else {
                Logger.e("createNdefMessage song is NUll");
            }
        }
        return msg;
    }

    /**
     * The MIME type is encoded as US-ASCII, and the record id is an empty array.
     */
    public NdefRecord createMimeRecord(String mimeType, byte[] payload) {
        byte[] mimeBytes = mimeType.getBytes(Charset.forName("US-ASCII"));
        NdefRecord mimeRecord = new NdefRecord(
                NdefRecord.TNF_MIME_MEDIA, mimeBytes, new byte[0], payload);
        return mimeRecord;
    }

    /**
     * Refreshes everything that depends on the current track. NFC push is set only for network
     * tracks with an enabled adapter, and is cleared in the other cases where an adapter exists.
     * If a default cover exists, it is scheduled to come back after 300 ms, and a completed
     * album-art load cancels that. So the default shows only when the art is slow or fails. The
     * art load waits until mMashBitmap has been decoded.
     */
    private void updateMusicInfo() {
        if (null == MusicUtils2.service) {
            Log.e("NRS", "MusicUtils2.service == null");
            return;
        }

        if (mNfcAdapter != null && mNfcAdapter.isEnabled() && MusicUtils2.isNetResource()) {
            final NdefMessage ndefMessage = createNdefMessage(MusicUtils2.getAudioId());
            if (ndefMessage != null) {
                mNfcAdapter.setNdefPushMessage(ndefMessage, this);
            }
        } else if (mNfcAdapter != null) {
            mNfcAdapter.setNdefPushMessage(null, this);
        }

        String aNameString = MusicUtils.getArtistName();
        mAlbumName = MusicUtils.getAlbumName();
        mTrackNameString = MusicUtils.getTrackName();
        final long aARid = MusicUtils.getArtistId();
        final long aABid = MusicUtils.getAlbumid();
        if (mIsAlbumName) {
            mTrackName.setText(mAlbumName);
        }else {
            mTrackName.setText(mTrackNameString);
        }
        mAlbumArtistName.setText(aNameString);

        if (null != mDefaultBitmap) {
            mAlbumArtistName.postDelayed(resetImage, 300);
        }

        if ((null != mImageLoader) && (null != mMashBitmap)) {
            // The key combines album, artist and both ids, and the load options use the mask's
            // size so the art lines up with createMashBitmap.
            final String key = ImageGetter.buildAlbumArtKey(mAlbumName, aNameString, aABid, aARid);
            mImageLoader.displayImage(key, mShowListImageView,
                    ImageGetter.getSmallAlbumOption(mMashBitmap.getWidth(), mMashBitmap.getHeight()),
                    mImageLoadingListener);
        }
    }

    /**
     * Puts the default cover back on both the list image and the button; runs only if no album-art
     * load completed within the delay.
     */
    Runnable resetImage = new Runnable() {
        @Override
        public void run() {
            mShowListImageView.setImageBitmap(mDefaultBitmap);
            initButton(mRightButton, mDefaultBitmap);
        }
    };

    /**
     * Only completion matters here: it cancels the pending resetImage and rebuilds the button from
     * the loaded art. A failure or cancel leaves resetImage to restore the default.
     */
    ImageLoadingListener mImageLoadingListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String imageUri, View view) {
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (null != mAlbumArtistName) {
                mAlbumArtistName.removeCallbacks(resetImage);
            }

            initButton(mRightButton, loadedImage);
        }

        @Override
        public void onLoadingCancelled(String imageUri,View view) {
        }
    };

    /**
     * Asks the turntable fragment to animate to the other side. Mid-animation, the album-track
     * fragment for the current source, local or network, is created on first use in
     * fl_album_track_container and then toggled to match. Each is built once per activity and
     * reused, so its album argument is the album from the first flip.
     */
    @SuppressWarnings("deprecation")
    private void flipCard(final boolean mShowingBack) {
        if (mTurntablesFragment != null) {
            mTurntablesFragment.tonggleView(!mShowingBack, new AudioPlayerAnimationHelper.AnimateListener() {
                @Override
                public void onAnimate() {
                    final boolean isNetresource = MusicUtils2.isNetResource();
                    if (!isNetresource) {
                        if (mAlbumTracksFragment == null) {
                            final FragmentTransaction beginTransaction = getFragmentManager()
                                    .beginTransaction();
                            Bundle bundle = new Bundle();
                            bundle.putString("mimetype", MediaStore.Audio.Playlists.CONTENT_TYPE);
                            bundle.putLong("_id", -3);
                            bundle.putString("album", MusicUtils.getAlbumName());
                            mAlbumTracksFragment = new AlbumTracksFragment(bundle);
                            beginTransaction
                                    .add(R.id.fl_album_track_container, mAlbumTracksFragment);
                            beginTransaction.commitAllowingStateLoss();
                        }
                    } else {
                        if (mNetAlbumTracksFragment == null && isNetresource) {
                            final FragmentTransaction beginTransaction = getFragmentManager()
                                    .beginTransaction();
                            Bundle bundle = new Bundle();
                            bundle.putString("mimetype", MediaStore.Audio.Playlists.CONTENT_TYPE);
                            bundle.putLong("_id", -3);
                            bundle.putString("album", MusicUtils.getAlbumName());
                            mNetAlbumTracksFragment = new NetAlbumTracksFragment(bundle);
                            beginTransaction.add(R.id.fl_album_track_container, mNetAlbumTracksFragment);
                            beginTransaction.commitAllowingStateLoss();
                        }
                    }

                    if (!isNetresource) {
                        if (mAlbumTracksFragment != null) {
                            mAlbumTracksFragment.tonggleView(!mShowingBack );
                        }
                    } else {
                        if (mNetAlbumTracksFragment != null){
                            mNetAlbumTracksFragment.tonggleView(!mShowingBack);
                        }
                    }
                }
            });
        }
    }

    /**
     * Applies the composed art background at once only while child 1, the album side, is
     * displayed; on the track side it is applied at the end of the next push-up animation. Loads
     * the four animations once but rebinds their listeners on every call, so the latest bitmap is
     * used. A null bitmap changes nothing, including the animations.
     */
    @SuppressWarnings("deprecation")
    private void initButton(final View button, final Bitmap bitmap) {
        if (null != bitmap) {
            if (mSwitcher.getDisplayedChild() == 1) {
                StateListDrawable stateListDrawable = new StateListDrawable();
                stateListDrawable.addState(new int[] {
                    android.R.attr.state_pressed
                }, new ColorDrawable(0x000000));
                stateListDrawable.addState(new int[] {
                    android.R.attr.state_enabled
                }, new BitmapDrawable(createMashBitmap(bitmap)));

                button.setBackgroundDrawable(stateListDrawable);
            }

            if (null == mPushUpInAnim) {
                mPushUpInAnim = AnimationUtils.loadAnimation(this,
                        R.anim.push_up_in_small);
            }

            if (null == mPushUpOutAnim) {
                mPushUpOutAnim = AnimationUtils
                        .loadAnimation(this, R.anim.push_up_out_small);
            }

            if (null == mPushDownInAnim) {
                mPushDownInAnim = AnimationUtils.loadAnimation(this,
                        R.anim.push_down_in_small);
            }

            if (null == mPushDownOut) {
                mPushDownOut = AnimationUtils.loadAnimation(this,
                        R.anim.push_down_out_small);
            }

            // Hides the button while pushing up, then gives it a state list whose enabled image is
            // the masked art.
            mPushUpInAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    button.setVisibility(View.GONE);
                } // 隐藏

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    StateListDrawable stateListDrawable = new StateListDrawable();
                    stateListDrawable.addState(new int[] {
                        android.R.attr.state_pressed
                    }, new ColorDrawable(0x000000));
                    stateListDrawable.addState(new int[] {
                        android.R.attr.state_enabled
                    }, new BitmapDrawable(createMashBitmap(bitmap)));
                    button.setBackgroundDrawable(stateListDrawable);
                    button.setVisibility(View.VISIBLE);
                }
            });

            // Coming back to the track side restores the standard list button selector.
            mPushDownInAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    button.setVisibility(View.GONE);
                } // 隐藏

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    button.setBackgroundResource(R.drawable.btn_playing_list_selector);
                    button.setVisibility(View.VISIBLE); // 显示
                }
            });
        }
    }

    /**
     * Composes a mask-sized button image. The mask is drawn into an offscreen layer, then the art
     * is drawn with SRC_IN, which keeps art pixels only where the mask is opaque. Finally the
     * overlay is drawn on top. The art is drawn at 0,0 unscaled, so any part larger than the mask
     * is cut off at the right and bottom.
     */
    public Bitmap createMashBitmap(Bitmap bitmap) {

        Bitmap composedBitmap = Bitmap.createBitmap(mMashBitmap.getWidth(),
                mMashBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        Canvas canvas = new Canvas(composedBitmap);
        int saveLayer = canvas.saveLayer(0, 0, mMashBitmap.getWidth(),
                mMashBitmap.getHeight(), null, Canvas.MATRIX_SAVE_FLAG
                        | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
                        | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
                        | Canvas.CLIP_TO_LAYER_SAVE_FLAG);

        canvas.drawBitmap(mMashBitmap, 0, 0, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);// 挖图中间

        // Resetting the xfermode makes the overlay blend normally over the masked art.
        paint.setXfermode(null);
        if (null == mMaskPlayingCoverUpEmptied) {
            mMaskPlayingCoverUpEmptied = getResources().getDrawable(R.drawable.mask_playing_cover_up_emptied);
        }

        mMaskPlayingCoverUpEmptied.setBounds(0, 0, mMashBitmap.getWidth(), mMashBitmap.getHeight());
        mMaskPlayingCoverUpEmptied.draw(canvas);

        // Restoring to the saved count composites the layer into composedBitmap.
        canvas.restoreToCount(saveLayer);

        return composedBitmap;
    }

    /**
     * Delegates to the network album fragment, which exists only after a flip while a network
     * track plays; otherwise it does nothing.
     */
    public void downloadAll() {
        if (mNetAlbumTracksFragment != null) {
            mNetAlbumTracksFragment.downloadAll();
        }
    }

    /**
     * Lets a component claim a touch on its first down event before the view tree sees it.
     */
    public interface TouchListener {
        boolean consumTouch(MotionEvent event);
    }

    /**
     * Only ACTION_DOWN is offered to the listener. A claimed down is swallowed, but the moves and
     * ups after it are still dispatched normally.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN && mTouchListener != null && mTouchListener.consumTouch(ev)) {
            return true;
        }

        return super.dispatchTouchEvent(ev);
    }

    public void registerTouchListener(TouchListener touchListener) {
        mTouchListener = touchListener ;
    }
}
