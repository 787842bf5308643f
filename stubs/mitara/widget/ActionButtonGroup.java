// Stand-in for the phone vendor's action bar: an image button at each end and, between them, the ShadowButton children of its layout.
package mitara.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageButton;

public class ActionButtonGroup extends ButtonGroup {
    private final ImageButton leftButton;
    private final ImageButton rightButton;

    public ActionButtonGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        leftButton = new ImageButton(context);
        rightButton = new ImageButton(context);
        FrameLayout leftBox = new FrameLayout(context);
        FrameLayout rightBox = new FrameLayout(context);
        leftBox.addView(leftButton, new FrameLayout.LayoutParams(size, size));
        rightBox.addView(rightButton, new FrameLayout.LayoutParams(size, size));
        addView(leftBox, 0, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(rightBox, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // children from the layout land after the right button: keep that one last
        android.view.View rightBox = (android.view.View) rightButton.getParent();
        removeView(rightBox);
        addView(rightBox);
    }

    public ImageButton getLeftActionButton() {
        return leftButton;
    }

    public ImageButton getRightActionButton() {
        return rightButton;
    }

    public void setButtonText(int index, int resId) {
        getButton(index).setText(resId);
    }

    public void setActionButtonGroupBackgroundColor(int color) {
        setBackgroundColor(color);
    }

    /** The shadow above the bar: a drawable resource, or none for 0. */
    public void setShadowDrawable(int resId) {
        setForeground(resId == 0 ? null : getContext().getDrawable(resId));
    }
}
