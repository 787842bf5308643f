/*
 * A press-and-hold voice button that binds to an external voice assistant service, runs speech
 * recognition while the button is held, and reports the outcome to a VoiceListener. Touch events
 * only queue messages on VoiceHandler, which starts recognition, plays the record animation once
 * the press outlasts CLICK_INTERVAL, caps a recording at 10 seconds and, after release, waits up
 * to STOP_VOICE_DELAY for a result. The service's callback stub runs on binder threads and hands
 * results back by posting MSG_STOP_VOICE to the same handler. The recording, voiceStopped and
 * voiceCanceled flags are shared by all these paths, so only the first completion of a session
 * reaches the listener. Call connectVoiceService before use and release when done.
 */
package com.mitara.music.ui.widgets.panels.widget;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Toast;

import com.mitara.music.R;

import app.voice.util.ViewAnimations;
import app.music.util.ToastManager;
import app.music.util.Logger;

import java.lang.ref.WeakReference;

import mitara.app.voiceassistant.IVoiceAssistantCallback;
import mitara.app.voiceassistant.IVoiceAssistantService;
import mitara.app.voiceassistant.ParcelableObject;

public class VoiceView extends FrameLayout implements View.OnTouchListener {

    /**
     * onVoiceStart fires when a press outlasts CLICK_INTERVAL, and onVoiceCancel fires on a
     * shorter tap. onVoiceCompleted receives the service's local result, or null when the wait
     * times out. onVolumeUpdate is called straight from the binder thread.
     */
    public interface VoiceListener {
        void onVoiceStart();
        void onVoiceCompleted(ParcelableObject localResult);
        void onVoiceCancel();
        void onResultReceived(String[] results, int resultType);
        void onVolumeUpdate(int volume);
    }

    /**
     * Consulted on every press for RECORD_AUDIO. When check returns false, request is called and
     * the press does nothing else. With no checker set, recording starts without any check.
     */
    public interface PermissionChecker {
        boolean check(String permission);
        void request(String permission);
    }

    private IVoiceAssistantService voiceService;
    private AlertDialog alertDialog;

    private static final String TAG = "MusicPlayer.VoiceView";

    /**
     * Set true when MSG_START_VOICE is handled and cleared by completion, a tap or resetState.
     * Each completion path requires it to be true, with voiceStopped and voiceCanceled false, so
     * the first one to run closes the session.
     */
    private boolean recording;

    private long touchDownTime;
    private long releaseTime;

    /**
     * Handler messages and service callbacks act only while this equals VOICE_SKIN_WITHOUT_ABC;
     * any other value makes the handler reset state instead.
     */
    private int currentType;

    private boolean voiceStopped;
    private boolean voiceCanceled;
    private IVoiceAssistantCallbackImpl voiceCallback = null;
    private ImageButton recordButton;
    private View recordAnimView;
    private VoiceHandler handler;
    private Vibrator vibrator;

    private static final int MSG_DELAY = 0;
    private static final int MSG_DELAY_STOP_RECORD = 1;
    private static final int MSG_START_VOICE = 2;
    private static final int MSG_STOP_VOICE = 3;
    private static final int MSG_END_VOICE = 4;
    /**
     * Milliseconds to wait, after a release or the 10-second cap, for a local result before
     * completing with null.
     */
    private static final int STOP_VOICE_DELAY = 5000;
    // A press shorter than this counts as a tap and cancels the recognition.
    private static final long CLICK_INTERVAL = 150L;
    private static final int VOICE_SKIN_WITHOUT_ABC = 2;

    /**
     * Last result delivered by the service; MSG_STOP_VOICE passes it to onVoiceCompleted.
     */
    private ParcelableObject localResult;

    private String packageName;

    private VoiceListener voiceListener;
    private PermissionChecker permissionChecker;

    /**
     * repeatCount and lastConnectTime limit how often an unexpected disconnect triggers a rebind.
     */
    private ServiceConnection voiceConnection = new ServiceConnection() {
        private int repeatCount = 0;
        private long lastConnectTime = 0L;
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger.a(TAG, "mVoiceAssistantServiceConnection onServiceConnected ComponentName= " + name + ", IBinder= " + service);
            voiceService = IVoiceAssistantService.Stub.asInterface(service);
            try {
                voiceCallback = new IVoiceAssistantCallbackImpl(VoiceView.this);
                // Registration carries the package name and a fresh stub; without it no results,
                // volume or errors arrive.
                voiceService.registerCallback(voiceCallback, packageName);
            } catch (RemoteException e) {
                Logger.b("onServiceConnected", e.toString());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger.a(TAG, "mVoiceAssistantServiceConnection onServiceDisconnected ComponentName= " + name +
                ", and repeat connect num= " + repeatCount);
            if (voiceService != null) {
                try {
                    voiceService.unregisterCallback(voiceCallback);
                    voiceCallback = null;
                } catch (RemoteException e) {
                    Logger.b("onServiceDisconnected", e.toString());
                }
            }
            voiceService = null;
            // Reconnect at most REPEAT_MAX_TIME times within REPEAT_MAX_INTERVAL.
            final int REPEAT_MAX_TIME = 3;
            // Three hours in milliseconds. Example: after three reconnects, the latest one hour
            // ago, needWaiting is two hours, so no rebind happens. A disconnect more than three
            // hours after the latest reconnect resets the count and rebinds.
            final long REPEAT_MAX_INTERVAL = 3 * 60 * 60 * 1000L;
            long repeatInterval = SystemClock.elapsedRealtime() - lastConnectTime;
            Logger.a(TAG, "repeatInterval= " + repeatInterval);
            long needWaiting = REPEAT_MAX_INTERVAL - repeatInterval;
            if (needWaiting <= 0) {
                repeatCount = 0;
            }
            if (repeatCount < REPEAT_MAX_TIME) {
                bindVoiceService();
                repeatCount++;
                lastConnectTime = SystemClock.elapsedRealtime();
            } else {
                Logger.a(TAG, "repeat connect voice service need waiting: " + needWaiting);
            }
        }
    };

    public void connectVoiceService() {
        bindVoiceService();
    }

    public VoiceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Default type, which makes the handler and callbacks active.
        currentType = VOICE_SKIN_WITHOUT_ABC;
        initViews();
        packageName = context.getPackageName();
    }

    /**
     * Must follow connectVoiceService, because unbindService on a connection that was never bound
     * throws IllegalArgumentException.
     */
    public void release() {
        unbindVoiceService();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * The dialog is built once and reused. Showing is skipped for a finishing or destroyed
     * activity, whose window can no longer host a dialog.
     */
    private void showAlertDialog() {
        if (alertDialog == null) {
            alertDialog = new AlertDialog.Builder(getContext(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setTitle(R.string.dialog_title)
                .setMessage(R.string.dialog_message)
                .setPositiveButton(R.string.dialog_positive_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                    }
                })
                .create();
        }
        if (getContext() instanceof Activity) {
            Activity activity = (Activity)getContext();
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
        }
        alertDialog.show();
    }

    /**
     * Static, and holds the view weakly, so the service's reference to this binder does not keep
     * the view alive. Its methods run on binder threads, so UI work goes through the view's
     * handler.
     */
    private static class IVoiceAssistantCallbackImpl extends IVoiceAssistantCallback.Stub {
        private WeakReference<VoiceView> viewRef = null;
        public IVoiceAssistantCallbackImpl (VoiceView view) {
            viewRef = new WeakReference<VoiceView>(view);
        }

        @Override
        public void onPartialResult(String partialResult) throws RemoteException {}

        @Override
        public void onResultRecived(String results, int resultType, boolean confirm) throws RemoteException {}

        @Override
        public void onLocalResult(final ParcelableObject localResult, boolean confirm)
                throws RemoteException {
            Logger.a(TAG, "--" + localResult.getMusics() + "--" + localResult.getContacts());
            final VoiceView view = viewRef.get();
            if (view == null) {
                return;
            }
            // A result is taken only while bound and not canceled. Removing before sending leaves
            // a single pending stop message.
            if (view.voiceService != null && !view.voiceCanceled && view.currentType == VOICE_SKIN_WITHOUT_ABC) {
                view.localResult = localResult;
                view.handler.removeMessages(MSG_STOP_VOICE);
                view.handler.sendEmptyMessage(MSG_STOP_VOICE);
            }
        }

        @Override
        public void onVolumeUpdate(int volume) throws RemoteException {
            Logger.a(TAG, "updateVolume volume= " + volume);
            final VoiceView view = viewRef.get();
            if (view == null) {
                return;
            }
            if (view.voiceListener != null) {
                view.voiceListener.onVolumeUpdate(volume);
            }
        }

        @Override
        public void onRecordStart() throws RemoteException {}

        @Override
        public void onBuffer(byte[] buffer) throws RemoteException {}

        @Override
        public void onError(int errorCode, final int type, final boolean isToast) throws RemoteException {
            Logger.a(TAG, "recordError type= " + type + ", isToast= " + isToast);
            final VoiceView view = viewRef.get();
            if (view == null) {
                return;
            }
            // Only errors for this type are handled. A toast error just reports a network problem
            // and leaves the session running. Any other error marks the session canceled, so no
            // later completion fires, then resets the button and shows the dialog.
            if (type == VOICE_SKIN_WITHOUT_ABC
                && view.currentType == VOICE_SKIN_WITHOUT_ABC) {
                view.handler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (isToast) {
                            ToastManager.getInstance().createToastFromResource(view.getContext(), R.string.record_network_error, Toast.LENGTH_SHORT).show();
                        } else {
                            view.voiceCanceled = true;
                            view.recordButton.getBackground().setLevel(0);
                            ViewAnimations.hideWithShrink(view.recordAnimView);
                            view.showAlertDialog();
                        }
                    }
                });
            }
        }
        @Override
        public void onRecordEnd() throws RemoteException {}
    }

    private void initViews() {
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(getContext())
                .inflate(R.layout.voice_panel, VoiceView.this, true);
        recordAnimView = viewGroup.findViewById(R.id.image_voice_record);
        recordButton = (ImageButton) viewGroup.findViewById(R.id.image_button_record);
        recordButton.setOnTouchListener(this);

        // Handler() binds to the looper of the thread constructing the view, which is where every
        // message and posted runnable runs.
        handler = new VoiceHandler(this);
        vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                if (permissionChecker != null && !permissionChecker.check(Manifest.permission.RECORD_AUDIO)) {
                    permissionChecker.request(Manifest.permission.RECORD_AUDIO);
                    return true;
                }
                hideRecordAnim();
                recordButton.getBackground().setLevel(1);
                vibrator.vibrate(50);
                touchDownTime = SystemClock.elapsedRealtime();

                handler.removeMessages(MSG_DELAY_STOP_RECORD);
                handler.sendEmptyMessageDelayed(MSG_DELAY_STOP_RECORD, 10 * 1000);

                handler.removeMessages(MSG_START_VOICE);
                handler.sendEmptyMessage(MSG_START_VOICE);

                handler.removeMessages(MSG_DELAY);
                handler.sendEmptyMessageDelayed(MSG_DELAY, CLICK_INTERVAL);

                handler.removeMessages(MSG_END_VOICE);
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:{
                recordButton.getBackground().setLevel(0);
                ViewAnimations.hideWithShrink(recordAnimView);
                // Example: a release 120 ms after the press is a tap, so the animation and cap are
                // dropped, and recognition is stopped with cancel=true. A release after 2 s stops
                // without cancel and arms MSG_END_VOICE, which completes with null if no result
                // comes within 5 s.
                if (SystemClock.elapsedRealtime() - touchDownTime <= CLICK_INTERVAL) {
                    if (voiceListener != null) {
                        voiceListener.onVoiceCancel();
                    }
                    handler.removeMessages(MSG_DELAY);
                    handler.removeMessages(MSG_START_VOICE);
                    handler.removeMessages(MSG_DELAY_STOP_RECORD);
                    recording = false;
                    stopRecord(true);
                } else {
                    handler.removeMessages(MSG_START_VOICE);
                    handler.removeMessages(MSG_DELAY_STOP_RECORD);
                    handler.removeMessages(MSG_END_VOICE);
                    handler.sendEmptyMessageDelayed(MSG_END_VOICE, STOP_VOICE_DELAY);
                    stopRecord(false);
                }
                break;
            }
        }
        return false;
    }

    /**
     * Passes the cancel flag to the service, and a RemoteException is only logged. The animation
     * is hidden only when no more than CLICK_INTERVAL has passed since releaseTime.
     */
    private void stopRecord(boolean cancel) {
        try {
            if (voiceService != null)
                voiceService.stopRecongnize(cancel);
        } catch (RemoteException e) {
            Logger.b("stopRecord", e.toString());
        } finally {
            if (SystemClock.elapsedRealtime() - releaseTime <= CLICK_INTERVAL) {
                hideRecordAnim();
            }
        }
    }

    static class VoiceHandler extends Handler {
        private WeakReference<VoiceView> viewRef;

        public VoiceHandler(VoiceView view) {
            viewRef = new WeakReference<VoiceView>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            if (viewRef == null)
                return;
            final VoiceView view = viewRef.get();
            if (view == null)
                return;
            // Any message that arrives while another type is active clears all pending messages
            // and cancels recognition instead of being handled.
            if (view.currentType != VOICE_SKIN_WITHOUT_ABC) {
                view.resetState();
                return;
            }
            switch (msg.what) {
                case MSG_DELAY: {
                    ViewAnimations.playBounce(view.recordAnimView);
                    if (view.voiceListener != null) {
                        view.voiceListener.onVoiceStart();
                    }
                    break;
                }

                // A new session clears both end flags so that the completion paths can fire again.
                case MSG_START_VOICE: {
                    view.voiceStopped = false;
                    view.voiceCanceled = false;
                    view.vibrator.vibrate(50);
                    try {
                        view.recording = true;
                        if (view.voiceService != null)
                            view.voiceService.startRecongnize(view.packageName, VOICE_SKIN_WITHOUT_ABC, null);
                    } catch (RemoteException e) {
                        Logger.b("MSG_START_VOICE", e.toString());
                    }
                    break;
                }
                // Posted from onLocalResult. It completes with the stored result and drops the
                // pending null timeout.
                case MSG_STOP_VOICE: {
                    if (view.recording && !view.voiceStopped && !view.voiceCanceled) {
                        view.voiceStopped = true;
                        view.recording = false;
                        view.handler.removeMessages(MSG_END_VOICE);
                        if (view.voiceListener != null) {
                            view.voiceListener.onVoiceCompleted(view.localResult);
                        }
                        view.recordButton.getBackground().setLevel(0);
                        ViewAnimations.hideWithShrink(view.recordAnimView);
                    }
                    break;
                }
                // Runs 10 s after the press if it is still held. It stops recognition like a
                // normal release and starts the same result wait.
                case MSG_DELAY_STOP_RECORD: {
                    if (view.recording && !view.voiceStopped && !view.voiceCanceled) {
                        view.handler.removeMessages(MSG_START_VOICE);
                        view.handler.sendEmptyMessageDelayed(MSG_END_VOICE, STOP_VOICE_DELAY);
                        view.stopRecord(false);
                    }
                    break;
                }
                // The wait ran out with no result, so the session completes with null. Recognition
                // is not stopped again here.
                case MSG_END_VOICE: {
                    if (view.recording && !view.voiceStopped && !view.voiceCanceled) {
                        view.handler.removeMessages(MSG_START_VOICE);
                        if (view.voiceListener != null) {
                            view.voiceListener.onVoiceCompleted(null);
                        }
                        view.recordButton.getBackground().setLevel(0);
                        ViewAnimations.hideWithShrink(view.recordAnimView);
                        view.recording = false;
                        view.voiceStopped = true;
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    private void hideRecordAnim() {
        if (recordAnimView != null) {
            // Both the helper's animation and any view animation are cancelled before hiding, so
            // that none keeps running on a gone view.
            ViewAnimations.cancelAnimation(recordAnimView);
            recordAnimView.clearAnimation();
            recordAnimView.setVisibility(View.GONE);
        }
    }

    private void bindVoiceService() {
        Logger.a("bindVoiceService");
        // The intent names an action plus a package, since implicit service intents are rejected.
        // BIND_AUTO_CREATE starts the service if it is not running.
        Intent intent = new Intent("android.intent.action.VoiceAssistantService");
        intent.setPackage("com.mitara.voice");
        getContext().bindService(intent, voiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Unregister failures are ignored. An explicit unbind does not call onServiceDisconnected, so
     * it triggers no rebind.
     */
    private void unbindVoiceService() {
        Logger.a("unBindVoiceService");
        if (voiceService != null) {
            try {
                voiceService.unregisterCallback(voiceCallback);
            } catch (RemoteException e) {
            }
        }
        getContext().unbindService(voiceConnection);
        voiceService = null;
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Cancels every pending message and recognition itself. The end flags are left alone because
     * the next MSG_START_VOICE clears them.
     */
    public void resetState() {
        handler.removeMessages(MSG_DELAY);
        handler.removeMessages(MSG_START_VOICE);
        handler.removeMessages(MSG_END_VOICE);
        handler.removeMessages(MSG_STOP_VOICE);
        handler.removeMessages(MSG_DELAY_STOP_RECORD);
        stopRecord(true);
        recording = false;
    }

    public void setVoiceListener(VoiceListener voiceListener) {
        this.voiceListener = voiceListener;
    }

    public void setPermissionChecker(PermissionChecker permissionChecker) {
        this.permissionChecker = permissionChecker;
    }

    /**
     * Any value other than VOICE_SKIN_WITHOUT_ABC makes the next handler message reset state and
     * makes callbacks ignore results and errors.
     */
    public void setCurrentType(int currentType) {
        this.currentType = currentType;
    }
}
