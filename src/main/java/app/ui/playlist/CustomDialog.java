/*
 * A Dialog using the NewlyDialog style; setContentLayout passes a layout resource straight to
 * setContentView.
 */
package app.ui.playlist;

import android.app.Dialog;
import android.content.Context;

import com.mitara.music.R;

public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context, R.style.NewlyDialog);
    }

   public void setContentLayout(int layoutResID) {
       setContentView(layoutResID);
   }
}
