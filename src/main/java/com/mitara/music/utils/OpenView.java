/*
 * Draws a cover bitmap and a back bitmap tilted about the X axis through a Camera, adding a shadow
 * once the tilt passes -10 degrees. animateOpen drives the rotation with a ValueAnimator and
 * redraws on each frame. init loads the default bitmaps and paint and builds the camera and
 * matrix, all of which onDraw uses.
 */
package com.mitara.music.utils;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.mitara.music.R;

public class OpenView extends ImageView {

    /**
     * setBitmap replaces upperBitmap, but the shadow's width stays the one taken from the default
     * cover in init.
     */
    public Bitmap upperBitmap;
    public Bitmap lowerBitmap;
    public Bitmap shadowBitmap;
    public Matrix matrix;
    public Camera camera;
    public float rotation;
    public Paint paint;
    /**
     * offset is a horizontal shift of the whole drawing. lowerOffset is both the downward shift of
     * the bitmaps and the shadow's height.
     */
    public int offset;
    public int lowerOffset;
    public ValueAnimator animator;

    /**
     * The Context-only and attribute-set constructors call init. With this one, the bitmaps,
     * camera and matrix stay null until init runs.
     */
    public OpenView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public OpenView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public OpenView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Only stores the angle; a redraw is still needed to show it.
     */
    public static float applyRotation(OpenView open, float rotation) {
        open.rotation = rotation;
        return open.rotation;
    }

    public ValueAnimator getAnimator() {
        return animator;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The pivot is on the bottom edge. With width 400 and offset 50, centerX is 150, and the
        // canvas translation by offset below puts it at x = 200.
        float centerX = getWidth() / 2 - offset;
        float centerY = getHeight();
        Camera c = camera;
        Matrix m = matrix;
        // The matrix built here is applied by the drawBitmap calls below.
        c.save();
        // Positive and negative angles tilt in opposite directions about the X axis; the shadow is
        // drawn only below -10.
        c.rotateX(rotation);
        c.getMatrix(m);
        c.restore();
        // Moving the pivot to the origin before the rotation and back after it makes the tilt turn
        // about (centerX, centerY).
        m.preTranslate(-centerX, -centerY);
        m.postTranslate(centerX, centerY);
        canvas.save();
        canvas.translate(offset, (float)0);
        // The shadow is drawn before the lowerOffset shift, so it sits above the two bitmaps.
        if(rotation < -10)
            canvas.drawBitmap(shadowBitmap, m, paint);
        canvas.translate(0, lowerOffset);
        canvas.drawBitmap(upperBitmap, m, paint);
        canvas.drawBitmap(lowerBitmap, m, paint);
        canvas.setMatrix(m);
        canvas.restore();
    }

    public void setBitmap(Bitmap bitmap){
        upperBitmap = bitmap;
    }

    public void setOffSet(int offSet){
        offset = offSet;
    }

    public final void init(Context context) {
        camera = new Camera();
        matrix = new Matrix();
        upperBitmap = BitmapFactory.decodeResource(context.getResources(),
            R.drawable.ic_cover_009);
        lowerBitmap = BitmapFactory.decodeResource(context.getResources(),
            R.drawable.guide_3d_back);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        paint.setColor(Color.RED);

        Resources res = context.getResources();
        Bitmap shadow = BitmapFactory.decodeResource(res, R.drawable.guide_3d_shadow);
        lowerOffset = (int)res.getDimension(R.dimen.light_album_lower_offset);
        // The shadow is stretched to the cover's width and lowerOffset high, without filtering.
        shadowBitmap = Bitmap.createScaledBitmap(shadow, upperBitmap.getWidth(), lowerOffset, false);

    }


    public void animateOpen(float from, float to, long duration){
        // from and to are rotation angles in degrees, and each call stores a new animator in the
        // field.
        animator = ValueAnimator.ofFloat(from,to);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Object object = animation.getAnimatedValue();
                if(object != null)
                    applyRotation(OpenView.this, (Float)object);
                // The view is invalidated on every frame, even when no value was read.
                invalidate();
            }
        });
        animator.setDuration(duration);
        animator.start();
    }
}
