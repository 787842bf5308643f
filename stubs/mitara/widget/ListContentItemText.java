// Stand-in for the phone vendor's settings row: an icon and a title (android:text of its layout tag).
package mitara.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ListContentItemText extends LinearLayout {
    private final ImageView icon;
    private final TextView title;

    public ListContentItemText(Context context) {
        this(context, null);
    }

    public ListContentItemText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight((int) (48 * getResources().getDisplayMetrics().density));
        icon = new ImageView(context);
        icon.setVisibility(GONE);
        title = new TextView(context);
        title.setTextColor(Color.BLACK);
        title.setTextSize(16);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        title.setText(a.getText(0));
        a.recycle();
        addView(icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public void setTitle(int resId) {
        title.setText(resId);
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setIcon(int resId) {
        icon.setImageResource(resId);
        icon.setVisibility(VISIBLE);
    }

    public ImageView getIconView() {
        return icon;
    }
}
