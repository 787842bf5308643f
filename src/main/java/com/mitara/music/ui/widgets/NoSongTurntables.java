/*
 * Draws a placeholder disc for when no song is loaded: a shadow drawable shifted 1.5 pixels down
 * with the disc on top, both turned by the base class's current rotation about its center point.
 * Each draw is wrapped in save and restore so the transforms do not carry over.
 */
package com.mitara.music.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import com.mitara.music.R;

public class NoSongTurntables extends Turntables {

    public Drawable mShadowDrawable;
    public Drawable mDiscDrawable;


    public NoSongTurntables(Context context, AttributeSet attrs) {
        super(context, attrs);
        mShadowDrawable = getResources().getDrawable(R.drawable.no_song_disc_shadow);
        mDiscDrawable = getResources().getDrawable(R.drawable.no_song_disc);
    }

    @Override
    public void onDraw(Canvas canvas) {

        canvas.save();
        canvas.translate(0, 1.5f);
        canvas.rotate(getCurrentRotation(), getCenterPointX(), getCenterPointY());
        mShadowDrawable.draw(canvas);
        canvas.restore();

        canvas.save();
        canvas.translate(0, 0);
        canvas.rotate(getCurrentRotation(), getCenterPointX(), getCenterPointY());
        mDiscDrawable.draw(canvas);
        canvas.restore();

    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Bounds follow the view size; before the first size change the drawables keep their empty
        // default bounds and draw nothing.
        mShadowDrawable.setBounds(0, 0, w, h);
        mDiscDrawable.setBounds(0, 0, w, h);
    }

    @Override
    public float getEndValue() {
        return 0;
    }

}
