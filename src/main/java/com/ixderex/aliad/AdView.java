package com.ixderex.aliad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.Keep;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Shows a big picture as a still image, or a small picture as a vertical strip of frames played as
 * a looping animation.
 */
@Keep
public class AdView extends ImageView {
	public static final String TAG = AdView.class.getSimpleName();
	public int SMALL_HEIGHT = 100;
	public int SMALL_DURATION = 500;
	private int mSmallFrameHeight = SMALL_HEIGHT;

	public AdView(Context context) {
		super(context);
	}

	public AdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// 大图
	public void setBigPicPath(String picPath, int viewWidth, int viewHeight) {
		Bitmap bitmap = decodeSampledBitmapFromDescriptor(picPath, viewWidth,
				viewHeight);

		// On any decode failure the view keeps its current image.
		if (bitmap == null) {
			return;
		}
		
		setScaleType(ScaleType.FIT_CENTER);
		setImageBitmap(bitmap);
	}

	// 小图
	public void setSmallPicPath(String path, int viewWidth, int viewHeight) {

		Bitmap bitmap = decodeSampledBitmapFromDescriptor(path, viewWidth,
				viewHeight);

		if (bitmap == null) {
			return;
		}
		
		setScaleType(ScaleType.FIT_CENTER);

		AnimationDrawable mAnimation = new AnimationDrawable();
		mAnimation.setOneShot(false);
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// Leftover rows below the last full frame are dropped, and a strip shorter than one frame
		// yields no frames. Example: height 450, SMALL_HEIGHT 100 gives 4 frames; the last 50 rows
		// are ignored.
		int count = height / mSmallFrameHeight;

		for (int i = 0; i < count; i++) {
			Bitmap frame = Bitmap.createBitmap(bitmap, 0, i * mSmallFrameHeight,
					width, mSmallFrameHeight, null, false);

			BitmapDrawable frameDrawable = new BitmapDrawable(frame);
			// Each frame shows for 500 ms; setOneShot(false) makes it loop.
			mAnimation.addFrame(frameDrawable, SMALL_DURATION);
		}

		setImageDrawable(mAnimation);
		mAnimation.start();
	}

	/**
	 * 计算图片的采样率
	 * 
	 * @param options
	 * @param reqWidth
	 * @param reqHeight
	 * @return int
	 */
	private int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// Both zero means no target size, so the image decodes at full size.
		if (reqWidth == 0 && reqHeight == 0) {
			return 1;
		}

		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {

			// Calculate ratios of height and width to requested height and
			// width
			final int heightRatio = Math.round(height / reqHeight);
			final int widthRatio = Math.round(width / reqWidth);

			// Choose the smallest ratio as inSampleSize value
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;

			// This offers some additional logic in case the image has a strange
			// aspect ratio. For example, a panorama may have a much larger
			// width than height. In these cases the total pixels might still
			// end up being too large to fit into memory. So we should be more
			// aggressive with sample down the image (=larger inSampleSize).
			final float totalPixels = width * height;

			// Anything more than 2x the requested pixels we'll sample down
			// further.
			final float totalReqPixelsCap = reqWidth * reqHeight * 2;

			while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
				inSampleSize++;
			}
		}

		return inSampleSize;
	}

	private Bitmap decodeSampledBitmapFromDescriptor(String pathName,
			int reqWidth, int reqHeight) {

		File file = new File(pathName);

		// Returns null if the file is missing or its stream or descriptor cannot be obtained.
		if (!file.exists()) {
			return null;
		}

		FileInputStream fis = null;

		try {
			fis = new FileInputStream(file);
		} catch (FileNotFoundException e) {
		}

		if (fis == null) {
			return null;
		}
		
		FileDescriptor fd = null;
		try {
			fd = fis.getFD();
		} catch (IOException e) {
			
		}
		
		if(fd == null){
			try {
				fis.close();
			} catch (IOException e) {
			}
			return null;
		}
		
		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// This pass fills only outWidth and outHeight and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFileDescriptor(fd, null, options);
		
		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, reqWidth,
				reqHeight);
		mSmallFrameHeight = Math.max(1, SMALL_HEIGHT / options.inSampleSize);
		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;

		// decodeFileDescriptor leaves the descriptor position unchanged, so the same descriptor is
		// decoded a second time.
		Bitmap bitmap = BitmapFactory.decodeFileDescriptor(fd, null, options);
		try {
			fis.close();
		} catch (IOException e) {
		}
		return bitmap;
	}
}
