// Stand-in for the phone vendor's empty-list view: a picture, a hint (android:text of its layout tag) and a second hint line.
package mitara.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SmartisanBlankView extends LinearLayout {
    private final ImageView image;
    private final TextView secondaryHint;

    public SmartisanBlankView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        image = new ImageView(context);
        TextView hint = new TextView(context);
        secondaryHint = new TextView(context);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text, android.R.attr.hint});
        hint.setText(a.getText(0));
        secondaryHint.setText(a.getText(1));
        a.recycle();
        hint.setTextColor(Color.DKGRAY);
        secondaryHint.setTextColor(Color.GRAY);
        addView(image);
        addView(hint);
        addView(secondaryHint);
    }

    public ImageView getImageView() {
        return image;
    }

    public TextView getSecondaryHintView() {
        return secondaryHint;
    }
}
