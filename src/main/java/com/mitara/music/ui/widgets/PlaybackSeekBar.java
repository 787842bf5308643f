package com.mitara.music.ui.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import app.music.util.MusicUtils2;

import com.mitara.music.R;

import java.lang.reflect.Field;

/**
 * A seek bar that prints elapsed time in its left padding and remaining time in its right padding.
 */
public class PlaybackSeekBar extends SeekBar {
    public Rect textRect = new Rect();
    public final Rect textBounds = new Rect();
    public Paint textPaint;
    public int sidePadding;

    public PlaybackSeekBar(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
        Resources resources = getResources();
        float textsize = resources.getDimension(R.dimen.text_medium);
        // Flag 1 is Paint.ANTI_ALIAS_FLAG.
        this.textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.textPaint.setColor(Color.parseColor("#737272"));
        this.textPaint.setTextAlign(Paint.Align.CENTER);
        // Unit 0 is pixels, so the dimension passes through unchanged.
        float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, textsize, resources.getDisplayMetrics());
        this.textPaint.setTextSize(size);
        // Both time areas are this wide. It is read only once here, so later padding changes do
        // not resize them.
        this.sidePadding = getPaddingLeft();
    }

    public final void drawTimeText(Canvas paramCanvas, Rect paramRect, String paramString) {
        paramCanvas.save();
        paramCanvas.clipRect(paramRect);
        paramCanvas.translate(0.0F, 0.0F);
        this.textPaint.getTextBounds(paramString, 0, paramString.length(), this.textBounds);
        // Subtracting the bounds' vertical center puts the middle of the text on the middle of the
        // rect. For a rect centered at 20 and bounds from -12 to 0, the baseline lands at 26.
        paramCanvas.drawText(paramString, paramRect.centerX(), paramRect.centerY()
                - this.textBounds.exactCenterY(), this.textPaint);
        paramCanvas.restore();
    }

    public void drawableStateChanged() {
        super.drawableStateChanged();
        Drawable drawable = getProgressDrawable();
        // Keeps the progress drawable fully opaque while disabled, overriding any alpha set by
        // super.
        if (!isEnabled() && drawable != null) {
            drawable.setAlpha(255);
        }
    }

    public synchronized void onDraw(Canvas paramCanvas) {
        super.onDraw(paramCanvas);
        long progress = getProgress();
        // For max 200 and progress 50, the left shows formatDuration(50) and the right shows "-"
        // followed by formatDuration(150). Zero on either side shows "00:00" without a sign.
        long removed = getMax() - progress;
        String progressText = "00:00";
        if (progress > 0) {
            progressText = MusicUtils2.formatDuration(progress);
        }
        this.textRect.top = 0;
        this.textRect.left = 0;
        this.textRect.right = this.sidePadding;
        this.textRect.bottom = getHeight();
        drawTimeText(paramCanvas, this.textRect, progressText);
        progressText = "00:00";
        if (removed > 0) {
            progressText = "-" + MusicUtils2.formatDuration(removed);
        }
        int i = getWidth();
        this.textRect.top = 0;
        this.textRect.left = (i - this.sidePadding);
        this.textRect.right = i;
        this.textRect.bottom = getHeight();
        drawTimeText(paramCanvas, this.textRect, progressText);
    }

    public void onSizeChanged(int paramInt1, int paramInt2, int paramInt3, int paramInt4) {
        super.onSizeChanged(paramInt1, paramInt2, paramInt3, paramInt4);
    }

    public synchronized void setProgress(int paramInt) {
        super.setProgress(paramInt);
    }

    /**
     * The parent must be a ViewGroup; otherwise the cast fails.
     */
    public void cancelPress() {
        if (isPressed()) {
            sendCancelTouch((ViewGroup) getParent(), this);
        }
    }

    public final void sendCancelTouch(ViewGroup viewGroup, View paramView) {
        // The parent's touch target is cleared first so the rest of the gesture is no longer
        // routed to this bar. The synthetic ACTION_CANCEL then ends the bar's own drag.
        clearTouchTarget(viewGroup);
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now,
                MotionEvent.ACTION_CANCEL, 0, 0, 0);
        event.setSource(4098);
        paramView.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Sets the parent ViewGroup's private mFirstTouchTarget to null by reflection. Any failure is
     * printed and ignored.
     */
    public final void clearTouchTarget(ViewGroup paramViewGroup) {
        try {
            Class cls = Class.forName("android.view.ViewGroup");
            Field field = cls.getDeclaredField("mFirstTouchTarget");
            field.setAccessible(true);
            field.set(paramViewGroup, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
