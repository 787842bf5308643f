// Stand-in for the phone vendor's dialog title bar: a left and a right image button around a title.
package mitara.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MenuDialogTitleBar extends LinearLayout {
    private final ImageView leftButton;
    private final ImageView rightButton;
    private final TextView title;

    public MenuDialogTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        setMinimumHeight(size);
        leftButton = new VendorImageView(context);
        leftButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        leftButton.setVisibility(INVISIBLE);
        rightButton = new VendorImageView(context);
        title = new TextView(context);
        title.setTextColor(Color.BLACK);
        title.setTextSize(17);
        title.setGravity(Gravity.CENTER);
        title.setSingleLine(true);
        addView(leftButton, new LayoutParams(size, size));
        addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(rightButton, new LayoutParams(size, size));
    }

    public void setTitle(int resId) {
        title.setText(resId);
    }

    public void setTitle(CharSequence text) {
        title.setText(text);
    }

    public ImageView getLeftImageView() {
        return leftButton;
    }

    public ImageView getRightImageView() {
        return rightButton;
    }

    public void setLeftButtonVisibility(int visibility) {
        leftButton.setVisibility(visibility);
    }

    public void setOnLeftButtonClickListener(View.OnClickListener listener) {
        leftButton.setOnClickListener(listener);
    }

    public void setOnRightButtonClickListener(View.OnClickListener listener) {
        rightButton.setOnClickListener(listener);
    }

    public void setTitleBarBackgroundResource(int resId) {
        setBackgroundResource(resId);
    }

    public void showTopShadow(boolean show) {
        setElevation(show ? 2 * getResources().getDisplayMetrics().density : 0);
    }
}
