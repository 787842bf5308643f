/*
 * Common activity base that caches display metrics, cancels a pending app exit, and on first
 * launch removes the sticky metachanged broadcast. Between onStart and onStop it keeps a
 * share-result receiver registered. On devices where DeviceChecks.isOdin is true, it also listens
 * for media mount broadcasts and a Settings.Global storage-path entry. Both sources call
 * refreshEnv, which resets the image loader whenever the storage type changes. The share receiver
 * either passes a returned share to ShareHelper or, when the share package is missing, offers an
 * install dialog.
 */
package com.mitara.music.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.widget.EditText;

import app.music.AppExitManager;
import app.data2.ImageLoaderConfig;
import app.data2.ShareHelper;
import app.music.util.DeviceChecks;
import app.music.util.InstallHelper;
import app.music.util.Logger;
import app.music.util.MusicUtils2;
import app.music.util.PrefUtils;
import app.music.util.RxUtils;
import app.music.util.StorageUtils;

import com.mitara.music.R;
import com.mitara.music.SmartisanApplication;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;

import mitara.app.SmartisanProgressDialog;

public class BaseActivity extends Activity {
    /**
     * Bound to the main looper, so StorageObserver callbacks are delivered on the main thread.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Last seen storage type; starting at 0, the first refreshEnv that reports 1 resets the image
     * loader and stores 1, and later calls reporting 1 do nothing.
     */
    public int currentStorage = 0;

    public StorageObserver storageObserver;
    public MountReceiver mountReceiver;
    public ShareReceiver shareReceiver;
    /**
     * Pairs each registration with exactly one unregistration, because Android throws
     * IllegalArgumentException when unregistering a receiver that is not registered.
     */
    public boolean shareReceiverRegistered = false;
    public SmartisanProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Display metrics are stored only while none are set, so the first activity created
        // provides them.
        if (SmartisanApplication.getDisplayMetrics() == null) {
            SmartisanApplication.setDisplayMetrics(getResources().getDisplayMetrics());
        }
        AppExitManager.getInstance().cancelExit();

        // Reads the first-start flag (default true), writes false if it was set, and emits the
        // value read. Only on the first launch does the subscriber remove the sticky metachanged
        // broadcast.
        Observable.create((Observable.OnSubscribe<Boolean>) subscriber -> {
            SharedPreferences pref = getSharedPreferences("smartisan_music_preferences", Context.MODE_PRIVATE);
            boolean isFirst = PrefUtils.getBoolean(pref, "is_first_start", true);
            if (isFirst) {
                PrefUtils.putBoolean(pref, "is_first_start", false);
            }
            subscriber.onNext(isFirst);
        }).compose(RxUtils.applySchedulers()).subscribe(aBoolean -> {
            if (aBoolean) {
                Logger.debug("BaseActivity onCreate " + aBoolean);
                removeStickyBroadcast(new Intent("com.mitara.music.metachanged"));
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        if (DeviceChecks.isOdin()) {
            registerReceivers(this);
        }
        if (!shareReceiverRegistered) {
            registerShareReceiver();
            shareReceiverRegistered = true;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (DeviceChecks.isOdin()) {
            unregisterReceivers(this);
        }
        if (shareReceiverRegistered) {
            unregisterShareReceiver();
            shareReceiverRegistered = false;
        }

    }

    /**
     * Creates each registration only while its field is null, so repeated calls do not
     * double-register; refreshEnv still runs each time to pick up storage changes made while
     * stopped.
     */
    public void registerReceivers(Context context) {
        Logger.info("musicSM", "register");
        if (mountReceiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
            filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
            // Mount intents carry a file: data URI, and a filter without a data scheme does not
            // match intents that have data, so the scheme is needed for these actions to arrive.
            filter.addDataScheme("file");
            mountReceiver = new MountReceiver();
            context.registerReceiver(mountReceiver, filter);
        }
        if (storageObserver == null) {
            storageObserver = new BaseActivity.StorageObserver(BaseActivity.mainHandler);
            // Passing true also delivers changes to URIs below the storage_path_music setting.
            context.getContentResolver().registerContentObserver(android.provider.Settings.Global.getUriFor("storage_path_music"), true, storageObserver);
        }
        refreshEnv(context);
    }

    /**
     * Nulls the fields after unregistering so the next registerReceivers call creates and
     * registers new instances.
     */
    public void unregisterReceivers(Context context) {
        Logger.info("musicSM", "unregister");
        if (mountReceiver != null) {
            context.unregisterReceiver(mountReceiver);
            mountReceiver = null;
        }
        if (storageObserver != null) {
            context.getContentResolver().unregisterContentObserver(storageObserver);
            storageObserver = null;
        }
    }

    /**
     * Asks StorageUtils for the preferred storage type and, only when it differs from
     * currentStorage, records it and resets the image loader with the application context.
     */
    public final void refreshEnv(Context context) {
        int best = StorageUtils.getStoragePathType(context);
        Logger.info("musicSM", "refreshEnv curStorage: " + currentStorage + " | best: " + best);
        if (currentStorage != best) {
            currentStorage = best;
            ImageLoaderConfig.getInstance().resetImageLoader(context.getApplicationContext());
        }
    }

    public class StorageObserver extends ContentObserver {
        public StorageObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            Logger.info("StorageObserver onChange ");
            // ContentObserver callbacks carry no Context, so the application instance is passed to
            // refreshEnv.
            BaseActivity.this.refreshEnv(SmartisanApplication.getApplication());
        }
    }

    public class MountReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.info("musicSM", "MountBroadcastReceiver action : " + intent.getAction());
            BaseActivity.this.refreshEnv(context);
        }
    }

    public final void registerShareReceiver() {
        Logger.debug("BaseActivity registerCustomShareReceiver");
        shareReceiver = new ShareReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.mitara.music.CHOSEN_COMPONENT");
        registerAppReceiver(this, shareReceiver, filter);
    }

    public static Intent registerAppReceiver(Context context, BroadcastReceiver receiver,
            IntentFilter filter) {
        // From API 33 the receiver is registered as not exported, so these app-internal actions
        // are not accepted from other apps. Older releases lack this overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }
        return context.registerReceiver(receiver, filter);
    }

    public final void unregisterShareReceiver() {
        Logger.debug("BaseActivity unregisterCustomShareReceiver");
        if (shareReceiver != null) {
            unregisterReceiver(shareReceiver);
            shareReceiver = null;
        }
    }

    /**
     * The positive button creates a progress dialog, keeps it in progressDialog, shows it and
     * hands it to InstallHelper with the share intent; cancel only closes the dialog.
     */
    public final void showConfirmDialog(final Intent intent) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.install_tips)
                .setMessage(R.string.music_share_component_install_instr)
                .setPositiveButton(R.string.install_tips,
                        (dialog, whichButton) -> {
                            progressDialog = new SmartisanProgressDialog(BaseActivity.this);
                            progressDialog.show();
                            InstallHelper.startInstall(BaseActivity.this, progressDialog, intent);
                        }
                )

                .setNegativeButton(R.string.cancel, null)
                .create()
                .show();
    }

    public final void handleShareResult(Intent intent) {
        // A missing return type reads as -1; only type 2 is acted on, and any other value is
        // ignored.
        int type = intent.getIntExtra("EXTRA_SHARE_ITEM_RETURN_TYPE", -1);
        if (type == 2) {
            String targetPkg = intent.getStringExtra("EXTRA_SHARE_ITEM_RETURN_TARGET");
            String shareSongName = intent.getStringExtra("extra_share_title");
            String shareArtist = intent.getStringExtra("extra_share_description");
            String shareUrl = intent.getStringExtra("extra_share_url");
            String shareDataUrl = intent.getStringExtra("extra_share_data_url");
            Bitmap shareAlbum = intent.getParcelableExtra("extra_share_bitmap");
            Logger.debug("BaseActivity onReceive artist:" + shareArtist + " songName:" + shareSongName + " url:" + shareUrl);
            ShareHelper.shareMusic(BaseActivity.this, targetPkg, shareSongName, shareArtist, shareUrl, shareDataUrl, shareAlbum);
        }
    }

    public class ShareReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, final Intent intent) {
            String action = intent.getAction();
            Logger.debug("BaseActivity onReceive action:" + action);
            // Empty or null actions are dropped; only CHOSEN_COMPONENT is handled, and the share
            // package being installed decides between sharing and the install prompt.
            if (TextUtils.isEmpty(action)) {
                return;
            }
            if (TextUtils.equals("com.mitara.music.CHOSEN_COMPONENT", action)) {
                if (MusicUtils2.isPackageInstalled(context, "com.mitara.music.share")) {
                    BaseActivity.this.handleShareResult(intent);
                } else {
                    BaseActivity.this.showConfirmDialog(intent);
                }
            }
        }
    }


    /**
     * Returns an empty string for a null view or a null Editable, so callers never receive null.
     */
    public String textOf(EditText editText) {
        if (editText == null) {
            return "";
        }
        Editable etb = editText.getText();
        return etb != null ? etb.toString() : "";
    }
}
