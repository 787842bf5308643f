// Stand-in for the phone vendor's title spinner: a picked text over a smaller sub text.
package mitara.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SmartisanSpinnerView extends LinearLayout {
    private final TextView pickText;
    private final TextView subText;

    public SmartisanSpinnerView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        pickText = new TextView(context);
        subText = new TextView(context);
        pickText.setTextColor(Color.BLACK);
        subText.setTextColor(Color.DKGRAY);
        pickText.setSingleLine(true);
        subText.setSingleLine(true);
        addView(pickText);
        addView(subText);
    }

    /** The vendor's spinner styles have no Android twin; the view keeps one look. */
    public void setSpinnerStyle(int style) {
    }

    /** Shows the label before the picked text when there is one. */
    public void setSpinnerPickText(CharSequence label, String text) {
        pickText.setText(label == null ? text : label + " " + text);
    }

    public void setSubContentText(String text) {
        subText.setText(text);
    }
}
