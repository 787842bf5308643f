/*
 * Turns a failed request into a toast on the application context. An IOException shows the
 * network-error string. An ErrorNoException shows its own message and logs it. Any other throwable
 * shows the generic service-error string.
 */
package app.data2;

import android.content.Context;
import android.text.TextUtils;

import app.music.util.Logger;
import app.music.util.ToastManager;

import com.mitara.music.R;
import com.mitara.music.SmartisanApplication;
import com.mitara.music.cloudservice.response.ErrorNoException;

import java.io.IOException;

public class ResponseErrorHandler {
    public static void handleError(Throwable e) {
        Context context = SmartisanApplication.getApplication();
        if (Logger.DEBUG) {
            e.printStackTrace();
        }
        String msg;
        if (e instanceof IOException) {
            msg = context.getString(R.string.net_error_tip);
        } else if (e instanceof ErrorNoException) {
            msg = e.getMessage();
            Logger.error("ResponseExceptionHandler : " + msg);
        } else {
            msg = context.getString(R.string.service_error_tip);
        }
        // Only an ErrorNoException can reach here with an empty or null message. In that case no
        // toast is shown.
        if (!TextUtils.isEmpty(msg)) {
            ToastManager.getInstance().showMessage(context, msg);
        }
    }
}
