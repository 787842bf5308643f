/*
 * Places a RadioButton-like control whose choices live in a separate ViewChangger panel, inflated
 * once and floated over the activity's decor view. Each size change re-adds that panel with every
 * child sized to the button, and each layout pass moves it so it stacks upward from the button.
 * The other public methods hand open, close, selection, adapter and listener calls straight to
 * that panel.
 */
package com.mitara.music.ui.widgets;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.mitara.music.R;

public class RadioChangger extends RadioButton {

    private final ViewGroup decorView;
    private final ViewChangger view;
    private int height;

    public RadioChangger(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The cast needs an Activity context; any other context throws ClassCastException here.
        Activity act = (Activity) context;
        decorView = (ViewGroup) act.getWindow().getDecorView();
        view = (ViewChangger) LayoutInflater.from(context).inflate(R.layout.radio_chagger, null);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int width = w;
        height = h;
        // Removing first keeps repeated size changes from adding the panel to the decor view more
        // than once.
        decorView.removeView(view);
        int childCount = view.getChild_Count();
        for (int i = 0; i < childCount; i++) {
            ViewGroup.LayoutParams layoutParams = view.getChildAt(i).getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = height;
        }
        // With a 48 px button and 3 children the panel is 48 wide and 144 tall.
        decorView.addView(view, width, height * childCount);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int[] location=new int[2];
        getLocationInWindow(location);
        view.setX(location[0]);
        // Shifting up by height times (children minus one) lines the panel's bottom row up with
        // the button: for 48 px and 3 children it starts 96 px above the button.
        view.setY(location[1]-height*(view.getChildCount()-1));
    }

    public void setOncheckedListener(ViewChangger.ChecedListener listener) {
        this.view.setOncheckedListener(listener);
    }

    public boolean isOpen() {
        return view.isOpen();
    }

    public void close() {
       view.close();
    }

    public boolean needClose(MotionEvent ev) {
        return view.needClose(ev);
    }

    public void select(int i) {
        view.select(i);
    }

    public void setAdapter(ViewChangger.RadioChanggerAdapter adapter) {
        view.setAdapter(adapter);
    }

    public void clearChecked() {
        view.clearChecked();
    }

    public void setSelectLastOne() {
        view.setSelectLastOne();
    }
}
