/*
 * Seek bar that paints the elapsed time in its left padding and the remaining time, with a leading
 * minus, in its right padding, both centred in a grey text paint. One width, read from the left
 * padding in the constructor, sizes both text boxes. It can also cancel a press in progress. To do
 * so, it clears the parent's touch target through reflection and sends itself a synthetic
 * ACTION_CANCEL.
 */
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

public class PlaybackSeekBar extends SeekBar {
    /**
     * A single rectangle, rewritten for the left label and then the right label on each draw.
     */
    public Rect textRect = new Rect();
    public final Rect textBounds = new Rect();
    public Paint textPaint;
    /**
     * Width of each time label box; the right box uses the same width, measured in from the right
     * edge.
     */
    public int sidePadding;

    public PlaybackSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources resources = getResources();
        float textsize = resources.getDimension(R.dimen.text_medium);
        this.textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.textPaint.setColor(Color.parseColor("#737272"));
        this.textPaint.setTextAlign(Paint.Align.CENTER);
        // With COMPLEX_UNIT_PX, applyDimension returns the value unchanged, and getDimension has
        // already converted the resource to pixels.
        float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, textsize, resources.getDisplayMetrics());
        this.textPaint.setTextSize(size);
        this.sidePadding = getPaddingLeft();
    }

    /**
     * Horizontal centring comes from the paint's CENTER alignment. Vertical centring moves the
     * baseline down by minus the text bounds' centre: for rect centreY 20 and bounds from -12 to
     * 0, exactCenterY is -6, so the baseline is 26. The clip keeps a long label from spilling onto
     * the track.
     */
    public final void drawTimeText(Canvas canvas, Rect rect, String text) {
        canvas.save();
        canvas.clipRect(rect);
        canvas.translate(0.0F, 0.0F);
        this.textPaint.getTextBounds(text, 0, text.length(), this.textBounds);
        canvas.drawText(text, rect.centerX(), rect.centerY()
                - this.textBounds.exactCenterY(), this.textPaint);
        canvas.restore();
    }

    /**
     * After the framework applies the new state, a disabled bar gets its progress drawable reset
     * to full opacity.
     */
    public void drawableStateChanged() {
        super.drawableStateChanged();
        Drawable drawable = getProgressDrawable();
        if (!isEnabled() && drawable != null) {
            drawable.setAlpha(255);
        }
    }

    /**
     * Example: max 180 and progress 60 give formatDuration(60) on the left and "-" plus
     * formatDuration(120) on the right. At progress 0 the left label stays "00:00", and at the end
     * the right label is "00:00" with no minus.
     */
    public synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        long progress = getProgress();
        long removed = getMax() - progress;
        String progressText = "00:00";
        if (progress > 0) {
            progressText = MusicUtils2.formatDuration(progress);
        }
        this.textRect.top = 0;
        this.textRect.left = 0;
        this.textRect.right = this.sidePadding;
        this.textRect.bottom = getHeight();
        drawTimeText(canvas, this.textRect, progressText);
        progressText = "00:00";
        if (removed > 0) {
            progressText = "-" + MusicUtils2.formatDuration(removed);
        }
        int width = getWidth();
        this.textRect.top = 0;
        this.textRect.left = (width - this.sidePadding);
        this.textRect.right = width;
        this.textRect.bottom = getHeight();
        drawTimeText(canvas, this.textRect, progressText);
    }

    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
    }

    /**
     * Does nothing unless the bar is pressed; the parent is cast to ViewGroup.
     */
    public void cancelPress() {
        if (isPressed()) {
            sendCancelTouch((ViewGroup) getParent(), this);
        }
    }

    /**
     * First drops the parent's record of its current touch target, then delivers an ACTION_CANCEL
     * at (0, 0) straight to the view, recycling the event after dispatch.
     */
    public final void sendCancelTouch(ViewGroup viewGroup, View view) {
        clearTouchTarget(viewGroup);
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now,
                MotionEvent.ACTION_CANCEL, 0, 0, 0);
        event.setSource(4098);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Sets the framework's private mFirstTouchTarget field on the group to null. Any failure, such
     * as a missing or inaccessible field, is printed and ignored, and the touch target is left as
     * it was.
     */
    public final void clearTouchTarget(ViewGroup viewGroup) {
        try {
            Class cls = Class.forName("android.view.ViewGroup");
            Field field = cls.getDeclaredField("mFirstTouchTarget");
            field.setAccessible(true);
            field.set(viewGroup, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
