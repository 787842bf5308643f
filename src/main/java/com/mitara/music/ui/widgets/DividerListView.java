/*
 * Adds a thin coloured strip just above the list's top edge while there are no header views, and
 * reports every touch event to an optional listener before the list handles it. The strip's height
 * and colour are read from resources in the constructors, and the overscroll footer is set to a
 * line drawable.
 */
package com.mitara.music.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import com.mitara.music.R;
import com.mitara.music.utils.ViewHelper.OnDispatchTouchListener;

public class DividerListView extends ListView {

    public OnDispatchTouchListener onDispatchTouchListener;

    public final int dividerHeight;
    public final int dividerColor;
    public boolean drawLineEnabled = true;

    public DividerListView(Context context) {
        super(context);
        this.dividerHeight = (int) context.getResources().getDimension(
                R.dimen.listview_dividerHeight);
        this.dividerColor = context.getResources().getColor(
                R.color.theme_color_eeeeee_414141);
        setOverscrollFooter(context.getDrawable(R.anim.driver_line));
    }

    /**
     * The defStyle argument is not forwarded; this constructor behaves like the two-argument one.
     */
    public DividerListView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs);
    }

    public DividerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.dividerHeight = (int) context.getResources().getDimension(
                R.dimen.listview_dividerHeight);
        this.dividerColor = context.getResources().getColor(
                R.color.theme_color_eeeeee_414141);
        setOverscrollFooter(context.getDrawable(R.anim.driver_line));
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (getHeaderViewsCount() == 0 && drawLineEnabled) {
            drawDivider(canvas);
        }
    }

    /**
     * The clip covers the band from -dividerHeight to 0, so drawColor fills only that strip above
     * row content and leaves the list body unchanged.
     */
    public final void drawDivider(Canvas canvas) {
        canvas.save();

        final Rect topDivBounds = new Rect();
        topDivBounds.left = 0;
        topDivBounds.right = getWidth();
        topDivBounds.bottom = 0;
        topDivBounds.top = -dividerHeight;

        canvas.clipRect(topDivBounds);
        canvas.translate(0, -dividerHeight);
        canvas.drawColor(dividerColor);

        canvas.restore();
    }

    /**
     * A status bar tap scrolls smoothly back to the first row. The stock ListView has no such
     * hook, so the method stands on its own here.
     */
    public void dispatchOnStatusBarClick() {
        this.smoothScrollToPosition(0);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The listener sees every event, including those the list later consumes, and cannot stop
        // dispatch.
        if(null != onDispatchTouchListener){
            onDispatchTouchListener.onDispatch(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setDrawLineEnable(boolean enable) {
        this.drawLineEnabled = enable;
    }

    public void setOnDispatchTouchListener(OnDispatchTouchListener listener){
        onDispatchTouchListener = listener;
    }
}
