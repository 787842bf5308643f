/*
 * Draws a grey track with a coloured segment and two round thumbs, and turns touches into a
 * selected range. The selection is held as the fractions normalizedMin and normalizedMax. toX and
 * toNormalized map between fractions and pixels, leaving thumbRadius of margin at each end, and
 * toValue maps fractions back into the generic number type. The listener hears the values only
 * when the finger lifts.
 */
package com.mitara.music.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Bar with two thumbs that pick a range between an absolute minimum and maximum; the thumb nearer
 * the touch follows the finger, and the two never cross.
 */
public class RangeSeekBar<T extends Number> extends View {

    public interface OnRangeSeekBarChangeListener<T> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
    }

    public final T absoluteMin;
    public T absoluteMax;
    /** The selected range as fractions 0..1 of the absolute range. */
    public double normalizedMin = 0d;
    public double normalizedMax = 1d;
    public OnRangeSeekBarChangeListener<T> listener;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final float thumbRadius;
    /**
     * Chosen on ACTION_DOWN and kept for the rest of the gesture.
     */
    public boolean draggingMin;

    public RangeSeekBar(T absoluteMin, T absoluteMax, Context context) {
        super(context);
        this.absoluteMin = absoluteMin;
        this.absoluteMax = absoluteMax;
        // Converts 12 dp to pixels; the minimum height is then three radii.
        thumbRadius = 12 * context.getResources().getDisplayMetrics().density;
        setMinimumHeight((int) (thumbRadius * 3));
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    /** A new maximum keeps the selected fractions of the range. */
    public void setAbsoluteMaxValue(T value) {
        absoluteMax = value;
        invalidate();
    }

    public T getSelectedMinValue() {
        return toValue(normalizedMin);
    }

    public T getSelectedMaxValue() {
        return toValue(normalizedMax);
    }

    @SuppressWarnings("unchecked")
    public final T toValue(double normalized) {
        double min = absoluteMin.doubleValue();
        // Linear interpolation, rounded for Integer and Long. For example, min 0, max 300 and
        // fraction 0.5 give 150. Types other than Integer, Long and Float come back as Double.
        double v = min + normalized * (absoluteMax.doubleValue() - min);
        if (absoluteMin instanceof Integer) {
            return (T) Integer.valueOf((int) Math.round(v));
        } else if (absoluteMin instanceof Long) {
            return (T) Long.valueOf(Math.round(v));
        } else if (absoluteMin instanceof Float) {
            return (T) Float.valueOf((float) v);
        }
        return (T) Double.valueOf(v);
    }

    public final float toX(double normalized) {
        // For example, width 400 and radius 24 give 24 + 0.5 × 352 = 200 for the middle.
        return (float) (thumbRadius + normalized * (getWidth() - 2 * thumbRadius));
    }

    public final double toNormalized(float x) {
        double width = getWidth() - 2 * thumbRadius;
        // Clamped to 0..1, so touches past either end pin the thumb there. A view too narrow for
        // two radii maps every touch to 0.
        return width <= 0 ? 0 : Math.min(1, Math.max(0, (x - thumbRadius) / width));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (thumbRadius * 3), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f;
        paint.setStrokeWidth(thumbRadius / 3);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(thumbRadius, cy, getWidth() - thumbRadius, cy, paint);
        paint.setColor(Color.rgb(0x50, 0x79, 0xD9));
        canvas.drawLine(toX(normalizedMin), cy, toX(normalizedMax), cy, paint);
        canvas.drawCircle(toX(normalizedMin), cy, thumbRadius, paint);
        canvas.drawCircle(toX(normalizedMax), cy, thumbRadius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        double value = toNormalized(event.getX());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The min thumb is taken when the touch is left of it, or when it is strictly
                // nearer, with ties going to max. It is also taken when both thumbs sit at 1,
                // since the max thumb could not move there and the pair would stay stuck.
                draggingMin = value < normalizedMin || normalizedMin >= 1
                        || Math.abs(value - normalizedMin) < Math.abs(value - normalizedMax);
                // Keeps a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                // fall through: the touched thumb jumps to the finger
            case MotionEvent.ACTION_MOVE:
                if (draggingMin) {
                    // Clamping each thumb to the other keeps them from crossing.
                    normalizedMin = Math.min(value, normalizedMax);
                } else {
                    normalizedMax = Math.max(value, normalizedMin);
                }
                invalidate();
                return true;
            // Only the lift reports values; moves only redraw. Cancel falls to default and reports
            // nothing.
            case MotionEvent.ACTION_UP:
                if (listener != null) {
                    listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
                }
                return true;
            default:
                return true;
        }
    }
}
