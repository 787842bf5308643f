// Stand-in for the phone vendor's progress dialog: Android's ProgressDialog, spinning with its message.
package mitara.app;

import android.app.ProgressDialog;
import android.content.Context;

public class SmartisanProgressDialog extends ProgressDialog {
    public SmartisanProgressDialog(Context context) {
        super(context);
        setIndeterminate(true);
    }

    public void setMessage(int resId) {
        setMessage(getContext().getText(resId));
    }
}
