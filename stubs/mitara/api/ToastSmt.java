// Stand-in for the phone vendor's Toast shim: a plain Android toast (the vendor's toast level has no Android twin).
package mitara.api;

import android.content.Context;
import android.widget.Toast;

public class ToastSmt {
    private static final ToastSmt INSTANCE = new ToastSmt();

    public static ToastSmt getInstance() { return INSTANCE; }

    public Toast makeText(Context context, CharSequence text, int duration, int level) {
        return Toast.makeText(context, text, duration);
    }
}
