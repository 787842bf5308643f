/*
 * ImageView that clips its image to the shape of a mask bitmap. onDraw draws the image into an
 * offscreen layer the size of the view, then draws the mask with DST_IN. That keeps image pixels
 * only where the mask is opaque and scales their alpha by the mask's alpha. bounds comes from
 * onSizeChanged, and the mask is drawn at the origin at its own pixel size, without scaling to the
 * view.
 */
package com.mitara.music.ui.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.mitara.music.R;

public class MaskImageView extends ImageView{
	public Paint paint;
    public PorterDuffXfermode xfermode;
    public Bitmap maskBitmap;
    public RectF bounds;
	public MaskImageView(Context context) {
		super(context);
		init(context);
	}

	public MaskImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public final void init(Context context) {
		paint = new Paint();
		paint.setTextSize(30);
		paint.setTextAlign(Paint.Align.CENTER);
		xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
		maskBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.media_info_cover_mask);
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		// With no drawable there is nothing to mask; the base class draws as usual.
		if (drawable == null) {
			super.onDraw(canvas);
			return;
		}

		// save view canvas
		canvas.saveLayerAlpha(bounds, 0xFF, Canvas.MATRIX_SAVE_FLAG
				| Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
				| Canvas.FULL_COLOR_LAYER_SAVE_FLAG
				| Canvas.CLIP_TO_LAYER_SAVE_FLAG);

		// draw ImageView bitmap
		paint.setXfermode(xfermode);
		super.onDraw(canvas);
		// draw image mask
		canvas.drawBitmap(maskBitmap, 0, 0, paint);
		// The mode is cleared once the mask is drawn. The restore below then composites the masked
		// layer onto the view.
		paint.setXfermode(null);
		// restore view canvas
		canvas.restore();
	}
	
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		bounds = new RectF(0, 0, w, h); 
	}
}
