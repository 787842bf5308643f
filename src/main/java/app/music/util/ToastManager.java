/*
 * Keeps a single current toast through a lazily created singleton. Each create call cancels the
 * previous toast before building a new one from the application context. showMessage hops to the
 * main thread through a Handler when it is called from another thread.
 */
package app.music.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.mitara.music.SmartisanApplication;

public class ToastManager {
    public Toast toast;
    public static ToastManager instance;
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Synchronized on the class, so concurrent first calls still create only one instance.
     */
    public synchronized static ToastManager getInstance() {
        if (instance == null) {
            instance = new ToastManager();
        }
        return instance;
    }

    public Toast createToast(Context context, String text, int duration) {
        if (context != null) {
            // The application context is used, so the toast holds no reference to an activity.
            Context ctx = context.getApplicationContext();
            cancelToast();
            text = nullToEmpty(text);
            duration = nonNegative(duration);
            // 2005: toast window type
            toast = SmartisanCompat.makeToast(ctx, text, duration, WindowManager.LayoutParams.TYPE_TOAST);
        }
        // Logs the message and a full stack trace on every creation. When context is null, no
        // toast is built and the field's previous value is returned.
        Log.d("ToastManager", "createToast1, message:" + text + " trace:" + Log.getStackTraceString(new Throwable()));
        return toast;
    }

    public void showMessageById(Context context, int messageId) {
        // The text is resolved from the application's resources, not from the passed context.
        showMessage(context, SmartisanApplication.getApplication().getResources().getText(messageId).toString());
    }

    public Toast createToastFromResource(Context context, int textId, int duration) {
        return createToast(context, getResourceString(context, textId), duration);
    }

    public Toast createToast(Context context, String text, int duration, int toastStatus) {
        if (context != null) {
            Context ctx = context.getApplicationContext();
            cancelToast();
            // Unlike the three-argument overload, the text is passed through unchanged and the
            // window type comes from toastStatus.
            Toast newToast = SmartisanCompat.makeToast(ctx, text, nonNegative(duration), toastStatus);
            toast = newToast;
        }
        Log.d("ToastManager", "createToast2, message:" + text + " trace:" + Log.getStackTraceString(new Throwable()));
        return toast;
    }

    public void showMessage(final Context context, final String message) {
        // Toasts are built and shown on the main thread; other threads post the work to
        // mainHandler.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    createToast(context, message, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            createToast(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    public final String getResourceString(Context context, int id) {
        // A negative id yields an empty string instead of a resource lookup.
        if (id < 0) {
            return "";
        }

        return context.getResources().getString(id);
    }

    public final void cancelToast() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }

    public final int nonNegative(int duration) {
        return duration < 0 ? 0 : duration;
    }

    public final String nullToEmpty(String str) {
        return str == null ? "" : str;
    }
}
