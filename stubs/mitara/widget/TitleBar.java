// Stand-in for the phone vendor's title bar: image buttons on the left and right, a title or a view in the middle.
package mitara.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TitleBar extends LinearLayout {
    private final LinearLayout left;
    private final FrameLayout center;
    private final LinearLayout right;
    private final TextView title;
    private final int buttonSize;
    private boolean imageScale = true;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        buttonSize = (int) (48 * getResources().getDisplayMetrics().density);
        setMinimumHeight(buttonSize);
        if (getBackground() == null) {
            setBackgroundColor(0xFFF7F7F7);
        }
        left = new LinearLayout(context);
        right = new LinearLayout(context);
        left.setGravity(Gravity.CENTER_VERTICAL);
        right.setGravity(Gravity.CENTER_VERTICAL);
        center = new FrameLayout(context);
        title = new TextView(context);
        title.setTextColor(Color.BLACK);
        title.setTextSize(17);
        title.setSingleLine(true);
        title.setGravity(Gravity.CENTER);
        center.addView(title, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        addView(left, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        addView(center, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        addView(right, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        setShadowVisible(true);
    }

    private ImageView newImageView(int resId) {
        ImageView view = new VendorImageView(getContext());
        view.setImageResource(resId);
        view.setScaleType(ImageView.ScaleType.CENTER);
        StateListDrawable bg = new StateListDrawable();
        bg.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(0xFFD0D0D0));
        view.setBackground(bg);
        view.setLayoutParams(new LayoutParams(buttonSize, LayoutParams.MATCH_PARENT));
        if (imageScale) {
            view.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, android.view.MotionEvent event) {
                    float s = event.getActionMasked() == android.view.MotionEvent.ACTION_DOWN ? 0.9f : 1f;
                    v.setScaleX(s);
                    v.setScaleY(s);
                    return false;
                }
            });
        }
        return view;
    }

    public ImageView addLeftImageView(int resId) {
        ImageView view = newImageView(resId);
        left.addView(view);
        return view;
    }

    public ImageView addRightImageView(int resId) {
        ImageView view = newImageView(resId);
        right.addView(view);
        return view;
    }

    public ImageView addRightImageView(int resId, int index) {
        ImageView view = newImageView(resId);
        right.addView(view, Math.min(index, right.getChildCount()));
        return view;
    }

    public SmartisanButton addRightButton(int index, int textRes) {
        SmartisanButton button = new SmartisanButton(getContext());
        button.setText(textRes);
        right.addView(button, Math.min(index, right.getChildCount()),
                new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return button;
    }

    public void addRightView(View view) {
        right.addView(view);
    }

    public void setCenterText(int resId) {
        setCenterText(getResources().getString(resId));
    }

    public void setCenterText(String text) {
        title.setText(text);
    }

    public void setCenterView(View view) {
        center.removeAllViews();
        center.addView(view, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /** Whether image buttons added later shrink a little while pressed. */
    public void setImageScaleEnable(boolean enable) {
        imageScale = enable;
    }

    public void setShadowVisible(boolean visible) {
        setElevation(visible ? 4 * getResources().getDisplayMetrics().density : 0);
    }
}
