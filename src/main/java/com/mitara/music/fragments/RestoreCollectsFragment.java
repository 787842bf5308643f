/*
 * Drives a one-screen restore of collected music that RestoreCollectsService runs. The current
 * status lives in restoreStatus and is stored under "key_restore_match_status" in private
 * preferences. onResume reads it, forces the error state when offline, and starts the restore only
 * when the status is ready. startRestore starts and binds the service unless a success flag is
 * already stored. The connection then registers statusCallback and begins restoring if the service
 * is idle. Status reports arrive on a binder thread and go through the handler to update the
 * views. Leaving stores whether the restore finished and hands that to RestoreCollectsActivity, or
 * otherwise goes back.
 */
package com.mitara.music.fragments;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import app.music.util.Logger;
import app.music.util.PrefUtils;

import com.mitara.music.IRestoreCollects;
import com.mitara.music.IRestoreStatusCallback;
import com.mitara.music.R;
import com.mitara.music.activities.RestoreCollectsActivity;
import com.mitara.music.base.AnimationFragment;
import com.mitara.music.service.RestoreCollectsService;

import mitara.widget.TipsView;
import mitara.widget.TitleBar;

public class RestoreCollectsFragment extends AnimationFragment implements View.OnClickListener {

    private RestoreServiceConnection serviceConnection = new RestoreServiceConnection();
    private IRestoreCollects restoreService;
    /**
     * Set only by startRestore: true when a restore was still needed and the service was
     * requested. It gates the unbind in onDestroy and the unregister in onStop.
     */
    private boolean isBound = false;
    private IRestoreStatusCallback statusCallback = new RestoreStatusCallback();
    /**
     * Holds one of the RESTORE_* values. It is also written from the binder thread in
     * RestoreStatusCallback.
     */
    private int restoreStatus = RESTORE_READY;
    private TipsView statusTips;
    private Button restoreButton;
    private ImageView backButton;
    private SharedPreferences preferences;
    /**
     * RESTORE_READY is stored while a restore is pending. DONE and ERROR enable the button for
     * exit or retry. updateStatusView has no branch for any other value.
     */
    private static final int RESTORE_READY = 0;
    private static final int RESTORE_DONE = 1;
    private static final int RESTORE_ERROR = 3;
    /**
     * Message code for status updates; arg1 carries the new status.
     */
    private static final int UPDATE_STATUS = 0X100;
    /**
     * Result code passed to setResult when the host is RestoreCollectsActivity.
     */
    private static final int UPDATE_RESULT = 201;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        preferences = getActivity().getSharedPreferences(
                "restore_collects_preferences",
                Context.MODE_PRIVATE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A missing stored status counts as ready, so the first visit starts a restore.
        restoreStatus = PrefUtils.getInt(preferences, "key_restore_match_status", RESTORE_READY);
        // Being offline overrides any stored status, and the screen then shows the error state
        // with a retry button.
        if (!isNetworkAvailable()) {
            restoreStatus = RESTORE_ERROR;
        }
        // Only the ready state starts work. Done and error wait for a button press.
        if (restoreStatus == RESTORE_READY) {
            startRestore();
        }
        updateStatusView(restoreStatus);
        Logger.i("RestoreCollectsFragment onResume mStatus:" + restoreStatus);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("key_status", restoreStatus);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops status reports while stopped, but the service stays bound until onDestroy.
        if (isBound && restoreService != null) {
            try {
                restoreService.unregisterStatusCallback();
            } catch (RemoteException e) {
                Logger.e("RestoreCollectsFragment ERROR:" + e.getMessage());
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (isBound && attachedActivity != null) {
            attachedActivity.unbindService(serviceConnection);
        }
    }

    @Override
    public void configureTitleBar(TitleBar titleBar) {
        // back arrow drawable id from the framework resources
        backButton = titleBar.addLeftImageView(33685668);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveResultAndExit();
            }
        });
        titleBar.setCenterText(R.string.restore_collects_musics);
    }

    @Override
    public void initContentView(LayoutInflater inflater, ViewGroup container) {
        View contentView = inflater.inflate(R.layout.restore_collects_fragment_layout, container, true);
        statusTips = (TipsView)contentView.findViewById(R.id.restore_collects_tips);
        restoreButton = (Button)contentView.findViewById(R.id.restore_collects_button);
        restoreButton.setOnClickListener(this);
    }

    private void updateStatusView(int status) {
        switch (status) {
            case RESTORE_READY:
                statusTips.setText(R.string.restore_status_ready_text);
                restoreButton.setText(R.string.restore_status_ready_button);
                // While a restore is pending, the button is disabled at 0.3 alpha. The handler
                // enables it again when a status arrives.
                setButtonEnabled(false);
                break;
            case RESTORE_DONE:
                statusTips.setText(R.string.restore_status_done_text);
                restoreButton.setText(R.string.restore_status_done_button);
                setButtonEnabled(true);
                break;
            case RESTORE_ERROR:
                statusTips.setText(R.string.restore_status_error_text);
                restoreButton.setText(R.string.restore_status_error_button);
                setButtonEnabled(true);
                break;
        }
    }

    private void setButtonEnabled(boolean enable) {
        restoreButton.setEnabled(enable);
        if (enable) {
            restoreButton.setAlpha(1.0f);
        } else {
            restoreButton.setAlpha(0.3f);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.restore_collects_button) {
            // In the error state the button retries. In any other state it saves the result and
            // exits.
            if (restoreStatus == RESTORE_ERROR) {
                if (!isNetworkAvailable()) {
                    // When offline, the press is ignored and the error state stays.
                    return;
                }
                restoreStatus = RESTORE_READY;
                PrefUtils.putInt(preferences,
                        "key_restore_match_status",
                        RestoreCollectsFragment.RESTORE_READY);
                updateStatusView(restoreStatus);
                // If a proxy already exists, the callback is registered again and a restore starts
                // only if none is running. Otherwise startRestore binds from scratch.
                if (restoreService != null) {
                    try {
                        restoreService.registerStatusCallback(statusCallback);
                        if (!restoreService.isRunning()) {
                            restoreService.restoreAllCollects();
                        }
                    } catch (RemoteException e) {
                        Logger.e("e:" + e.getMessage());
                    }
                } else {
                    startRestore();
                }
            } else {
                saveResultAndExit();
            }
        }
    }

    private void startRestore() {
        // The success flag decides whether work is needed. For example, a stored true gives
        // isBound false, the status is stored as DONE, and the view shows done without touching
        // the service.
        isBound = !PrefUtils.getBoolean(preferences,
                "key_restore_all_collects_success", false);
        PrefUtils.putInt(preferences,
                "key_restore_match_status",
                isBound ? RestoreCollectsFragment.RESTORE_READY
                : RestoreCollectsFragment.RESTORE_DONE);
        if (isBound) {
            setButtonEnabled(false);
            Activity activity = getActivity();
            if (activity != null) {
                // startService keeps the service running apart from this binding. bindService with
                // BIND_AUTO_CREATE delivers the proxy to onServiceConnected.
                Intent intentService = new Intent(activity, RestoreCollectsService.class);
                activity.startService(intentService);
                activity.bindService(intentService,
                        serviceConnection, Context.BIND_AUTO_CREATE);
            }
            // On the first bind the proxy is still null here, and onServiceConnected does the
            // registration instead.
            if (restoreService != null) {
                try {
                    restoreService.registerStatusCallback(statusCallback);
                } catch (RemoteException e) {
                    Logger.e("registerStatusCallback error. " + e.toString());
                }
            }
        } else {
            restoreStatus = RESTORE_DONE;
        }
        updateStatusView(restoreStatus);
    }

    private void saveResultAndExit() {
        // Both the stored boolean and the result extra are true only when the status is DONE.
        PrefUtils.putBoolean(preferences,
                "match_result_extra", restoreStatus == RESTORE_DONE);
        if (getActivity() instanceof RestoreCollectsActivity) {
            Intent intent = new Intent();
            intent.putExtra("match_result_extra",
                    restoreStatus == RESTORE_DONE);
            getActivity().setResult(UPDATE_RESULT, intent);
            getActivity().finish();
        } else {
            // Outside RestoreCollectsActivity, exit is a plain back press and no result is set.
            getActivity().onBackPressed();
        }
    }

    private final class RestoreServiceConnection implements ServiceConnection {
        public void onServiceConnected(ComponentName className, IBinder iBinder) {
            Logger.i("RestoreCollectsService onServiceConnected ...");

            // Each connection replaces the proxy from an earlier one.
            restoreService = IRestoreCollects.Stub.asInterface(iBinder);

            try {
                restoreService.registerStatusCallback(statusCallback);
                // An ongoing restore is only listened to; an idle service is told to restore
                // everything.
                if (restoreService.isRunning()) {
                    Logger.i("RestoreCollectsService isRunning ...");
                } else {
                    restoreService.restoreAllCollects();
                }
            } catch (RemoteException e) {
                Logger.e("RestoreCollectsService onServiceConnected ERROR : " + e.getMessage());
            }
        }

        public void onServiceDisconnected(ComponentName arg0) {
            Logger.i("RestoreCollectsService onServiceDisconnected ...");
            // Clearing the proxy makes a later retry fall back to startRestore and bind again.
            restoreService = null;
        }
    }

    private class RestoreStatusCallback extends IRestoreStatusCallback.Stub {

        @Override
        public void onStatusChanged(int status) throws RemoteException {
            Logger.d("RestoreStatusCallback onStatusChanged status:" + status);
            restoreStatus = status;
            Message msg = new Message();
            msg.what = UPDATE_STATUS;
            // Only error and done are posted. Other values change restoreStatus without updating
            // the screen.
            switch (status) {
                case RESTORE_ERROR:
                    msg.arg1 = RESTORE_ERROR;
                    handler.sendMessage(msg);
                    break;
                case RESTORE_DONE:
                    msg.arg1 = RESTORE_DONE;
                    handler.sendMessage(msg);
                    break;
            }
        }

    }

    /**
     * Created with the looper of the thread that constructs the fragment, so handleMessage runs
     * there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Any message enables the button before the status text is updated.
            setButtonEnabled(true);
            if (msg.what == UPDATE_STATUS) {
                int status = msg.arg1;
                updateStatusView(status);
            }
        }

    };

    private boolean isNetworkAvailable() {
        if (attachedActivity == null) {
            return false;
        }
        ConnectivityManager connectivity = (ConnectivityManager)
                attachedActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return false;
        } else {
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            // Returns true whenever an active network is reported, without checking whether it is
            // connected.
            return info != null;
        }
    }

}
