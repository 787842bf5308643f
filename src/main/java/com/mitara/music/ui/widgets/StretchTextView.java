/*
 * Text view that draws an up or down arrow after its text, chosen by a checked flag and styled
 * through the view's drawable state. The constructor loads both StateListDrawables on a background
 * thread, so currentDrawable stays null until onPostExecute, and drawing or refreshing does
 * nothing before then. setChecked and setCheckedState pick the arrow, and refreshDrawable pushes
 * state into it. setShowingPlayImage sizes the right padding so the arrow fits beside the text.
 */
package com.mitara.music.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.widget.TextView;

import app.music.util.MusicUtils;
import app.music.util.MusicUtils2;
import app.music.util.PathUtils;
import com.mitara.music.R;

public class StretchTextView extends TextView {

    public boolean showingPlayImage;

    public boolean pressed;

    public StateListDrawable checkedDrawable = null;

    public StateListDrawable uncheckedDrawable = null;

    public StateListDrawable currentDrawable = null;

    /**
     * When setChecked runs before loading finishes, refreshDrawable records nothing, so
     * stateChecked lags behind; onPostExecute compares the two flags to apply the missed state.
     */
    public boolean checked = false;

    // the checked state the current drawable was last refreshed for
    public boolean stateChecked = false;

    public int imageWidth;
    public int imageHeight;

    // true if want extra padding
    public boolean extraPaddingEnabled = false;
    public int extraPadding;

    public StretchTextView(final Context context, AttributeSet attrs){
        super(context, attrs);

        new AsyncTask<Void, Void, StateListDrawable[]>() {

            @Override
            public StateListDrawable[] doInBackground(Void... params) {
                return new StateListDrawable[] {
                    (StateListDrawable) context.getResources().getDrawable(R.drawable.stretch_arrow_up),
                    (StateListDrawable) context.getResources().getDrawable(R.drawable.stretch_arrow_down),
                };
            }

            @Override
            public void onPostExecute(StateListDrawable[] stateListDrawableArray) {
                checkedDrawable = stateListDrawableArray[0];
                uncheckedDrawable = stateListDrawableArray[1];

                // Both arrows get the checked arrow's intrinsic size, so either one draws in the
                // same box.
                int width = checkedDrawable.getIntrinsicWidth();
                int height = checkedDrawable.getIntrinsicHeight();
                checkedDrawable.setBounds(0, 0, width, height);
                uncheckedDrawable.setBounds(0, 0, width, height);
                currentDrawable = uncheckedDrawable;

                imageWidth = width;
                imageHeight = height;
                setPadding(0, 0, imageWidth + extraPadding, 0);
                setTextSize(16);
                if (stateChecked != checked) {
                    setCheckedState(checked);
                } else {
                    invalidate();
                }
            }
        }.execute();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showingPlayImage && null != currentDrawable) {
            canvas.save();
            String text = getText().toString();
            float showingWidth = MusicUtils2.measureTextWidth(text, this);
            float viewWidth = getWidth();

            int endpadding = 0;
            // Text ending in a character that PathUtils.isSpecialChar accepts gets a 30 pixel gap
            // before the arrow.
            if (text.length() > 0 && PathUtils.isSpecialChar(text.charAt(text.length() - 1))) {
                endpadding = 30;
            }
            float fontScale = MusicUtils.getFontScale();
            float height = getHeight();
            // The arrow follows the text, after the gap and half its scaled width, when that fits;
            // otherwise it is pinned to the right edge. With text 100, arrow 20, scale 1, no gap
            // and view 200: 130 < 200, so x is 110.
            if (showingWidth + imageWidth + endpadding + imageWidth * fontScale / 2 < viewWidth){
                canvas.translate(showingWidth + endpadding + imageWidth * fontScale / 2, (height - imageHeight) / 2);
            } else {
                canvas.translate(getWidth() - imageWidth, (height - imageHeight) / 2);
            }
            currentDrawable.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        // Refreshing only on a change keeps the arrow's pressed look in step without redrawing on
        // repeated calls.
        if (this.pressed != pressed) {
            this.pressed = pressed;
            refreshDrawable();
        }
    }

    public void setShowingPlayImage(boolean needShow) {
        showingPlayImage = needShow;
        String text = getText().toString();
        float endPaddingForScrollText = 10.0f;
        final float showingWidth = MusicUtils2.measureTextWidth(text, this) + endPaddingForScrollText;
        float viewWidth = getWidth();
        float fontScale = MusicUtils.getFontScale();
        if (needShow) {
            // Right padding is the space left after the text and the scaled arrow, capped at half
            // the scaled arrow. For example, view 200, text 100 and arrow 20 leave 80, which is
            // capped to 10. Before layout getWidth is 0, so the full scaled arrow width is used.
            if (showingWidth + imageWidth * fontScale < viewWidth) {
                int rightPadding = (int) (viewWidth - showingWidth - imageWidth * fontScale);
                if (rightPadding <= imageWidth * fontScale / 2) {
                    setPadding(0, 0, rightPadding, 0);
                } else {
                    setPadding(0, 0, (int) (imageWidth * fontScale / 2), 0);
                }
            } else {
                setPadding(0, 0, (int) (imageWidth * fontScale), 0);
            }
        } else {
            setPadding(0, 0, 0, 0);
        }
        invalidate();
    }

    public void setChecked(boolean isChecked) {
        if (checked != isChecked) {
            checked = isChecked;
            if (checked) {
                currentDrawable = checkedDrawable;
            } else {
                currentDrawable = uncheckedDrawable;
            }
            refreshDrawable();
        }
        // Runs on every call, so checking also turns the arrow on, even when the state is
        // unchanged.
        setShowingPlayImage(true);
    }

    public final void refreshDrawable() {
        if (null != currentDrawable) {
            stateChecked = checked;
            // Copies the view's drawable state, such as pressed, into the arrow so its
            // StateListDrawable shows the matching image.
            currentDrawable.setState(getDrawableState());
            currentDrawable.invalidateSelf();
            invalidate();
        }
    }

    public void setExtraPaddingEnabled(boolean enabled) {
        extraPaddingEnabled = enabled;
        if (extraPaddingEnabled) {
            setPadding(0, 0, imageWidth + extraPadding, 0);
        } else {
            setPadding(0, 0, imageWidth, 0);
        }
        invalidate();
    }

    /**
     * Unlike setChecked, swaps the arrow without comparing or updating checked; onPostExecute uses
     * it to apply a state set before loading finished.
     */
    public void setCheckedState(boolean isChecked) {
        if (isChecked) {
            currentDrawable = checkedDrawable;
        } else {
            currentDrawable = uncheckedDrawable;
        }
        refreshDrawable();
        setShowingPlayImage(true);
    }
}
