package com.ixderex.music.manager;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixderex.music.Re;
import com.ixderex.utils.ImageUtil;
import com.ixderex.utils.LogUtil;
import com.ixderex.utils.TextUtil;

/**
 * This class is used to handle the bitmap, such as rendering, revising,
 * destroying, and keeping the reference.
 */
public class Image implements Parcelable {
	public static final String TAG = "ImageClass";

	/**
	 * Reads fields in the order writeToParcel writes them: digest, count, recycled flag, bitmap.
	 * Returns null when the bitmap is null or recycled.
	 */
	public static final Parcelable.Creator<Image> CREATOR = new Parcelable.Creator<Image>() {

		@Override
		public Image createFromParcel(Parcel source) {
			String digest = source.readString();
			int reference = source.readInt();
			int y = source.readInt();
			boolean recycled = (y == 1) ? true : false;
			Bitmap b = (Bitmap) source.readParcelable(Image.class.getClassLoader());
			Image i = Image.create(
					b
					, digest
					);
			if (i != null) {
				// Restores the count and flag, which create leaves at 0 and false.
				i.mReferenceCount = reference;
				i.mRecycled = recycled;
			}
			return i;
		}

		@Override
		public Image[] newArray(int size) {
			return new Image[size];
		}
	};

	public static Image create(Bitmap b) {
		if (null != b && !b.isRecycled())
			return new Image(b);
		else
			return null;
	}

	public static Image create(Bitmap b, String digest) {
		if (null != b && !b.isRecycled())
			return new Image(b, digest);
		else
			return null;
	}

	private ImageView getImageViewByTag(ViewGroup listView, Object tag) {
		ImageView iv = null;
		if (listView != null && tag != null) {
			try {
				iv = (ImageView) listView.findViewWithTag(tag);
			} catch (ClassCastException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return iv;
	}

	/**
	 * Returns null when the tag is absent or is not an Image.
	 */
	private Image getTagImage(ImageView iv, int tag) {
		if (iv == null)
			return null;
		Object tagObj = iv.getTag(tag);
		if (tagObj == null)
			return null;

		Image rendered = null;

		try {
			rendered = (Image) tagObj;
		} catch (ClassCastException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return rendered;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Clears the bitmap when the image is collected by the gc and
	 * marks the image as recycled.
	 */
	@Override
	public void finalize() throws Throwable {
		ImageUtil.clear(mBitmap);
		// A count of -1 makes renderTo refuse this image.
		mReferenceCount = -1; // release the reference.
		mRecycled = true;

		super.finalize();
	}

	public Bitmap getBitmap() {
		return mBitmap;
	}

	public String getDigest() {
		return mDigest;
	}

	public int getHeight() {
		return mBitmap != null && !mBitmap.isRecycled() ? mBitmap.getHeight() : 0;
	}

	public int getWidth() {
		return mBitmap != null && !mBitmap.isRecycled() ? mBitmap.getWidth() : 0;
	}

	public boolean isRecycled() {
		return mRecycled;
	}

	/**
	 * Marks the image for recycling; the bitmap is cleared once no
	 * view references it anymore.
	 */
	synchronized public void recycle() {
		mNeedRecycle = true;
		if (mReferenceCount <= 0 && mBitmap != null) {
			ImageUtil.clear(mBitmap);
			mRecycled = true;
		}
		LogUtil.d(TAG, " recycle mReferenceCount = "
				+ mReferenceCount + " " + mBitmap);
	}

	/**
	 * Decreases the reference count and recycles the image if that was
	 * requested before.
	 */
	synchronized public void release() {
		// release never lowers the count below 0.
		if (mReferenceCount > 0) {
			 --mReferenceCount;
		}
		if (mNeedRecycle) {
			recycle();
		}
		
		LogUtil.d(TAG, "release mReferenceCount = "
				+ mReferenceCount + " " + mBitmap);
	}

	/**
	 * Use Re.id.img_tag as a default tag for iv. 
	 */
	synchronized public void renderTo(ImageView iv) {
		renderTo(iv, Re.id.img_tag);
	}

	/**
	 * Render the bitmap to an image view. If the image view already holds
	 * this image under the given tag, only the bitmap is set again.
	 * Otherwise the previously tagged image is released, this.mBitmap is
	 * set as the image view's bitmap, this is saved as the image view's
	 * tag and the reference count is increased.
	 */
	synchronized public void renderTo(ImageView iv, int tag) {
		LogUtil.d(TAG, " iv == null : " + (iv == null));
		LogUtil.d(TAG, " mReferenceCount < 0 : " + (mReferenceCount < 0));
		LogUtil.d(TAG, " mRecycled : " + mRecycled);
		
		if (iv == null || mReferenceCount < 0 || mRecycled) {
			return;
		}

		Image rendered = getTagImage(iv, tag);

		LogUtil.d(TAG, mBitmap + " renderTo : " + iv);
		// Re-rendering the same image does not raise the count, so a view holds at most one
		// reference per tag. Example: two views render it (count 2), then one switches images and
		// releases it (count 1).
		if (rendered == this) {
			LogUtil.d(TAG, "already rendered : " + rendered);
			iv.setImageBitmap(mBitmap);
		} else {
			if (rendered != null) {
				rendered.release();
			}
			iv.setImageBitmap(mBitmap);
			iv.setTag(tag, this);
			++mReferenceCount;

			LogUtil.d(TAG, "render mReferenceCount = "
					+ mReferenceCount + " " + mBitmap);
		}
	}

	/**
	 * Use Re.id.img_tag as a default tag for iv. 
	 */	
	synchronized public void renderToListView(ViewGroup listView, Object tag) {
		if (listView != null && tag != null) {
			int imgTag = Re.id.img_tag;
			ImageView iv = getImageViewByTag(listView, tag);
			renderTo(iv, imgTag);
		}
	}

	synchronized public void renderToListView(ViewGroup listView, Object tag, int imgTag) {
		if (listView != null && tag != null) {
			ImageView iv = getImageViewByTag(listView, tag);
			renderTo(iv, imgTag);
		}
	}

	public Image revise(int w, int h, int cropMode, boolean rotate,
			boolean keepRatio, boolean forceToRgb) {
		LogUtil.d(TAG, "revise (mBitmap == null) : " + (mBitmap == null));
		if (mBitmap != null) {
			LogUtil.d(TAG, "revise mBitmap.isRecycled() : " + mBitmap.isRecycled());
		}
		if (mBitmap == null || mBitmap.isRecycled())
			return null;

		LogUtil.d(TAG, "revise to width : " + w + " height : " + h);
		Bitmap bitmap = ImageUtil.revise(mBitmap, w, h, cropMode,
				rotate, keepRatio, forceToRgb);

		// When revise returns the same bitmap, it is copied so clearing one Image's bitmap cannot
		// clear the other's.
		return create(bitmap == mBitmap ? ImageUtil.copy(mBitmap)
				: bitmap);
	}

	/**
	 * Nothing is written when the bitmap is missing or recycled, or the path is empty.
	 */
	public void save(String path) {
		if (mBitmap != null && !mBitmap.isRecycled()
				&& TextUtil.isEmpty(path) == false) {
			ImageUtil.writeToFile(mBitmap, path, 80, false);
		}
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mDigest);
		dest.writeInt(mReferenceCount);
		dest.writeInt(mRecycled ? 1 : 0);
		dest.writeParcelable(mBitmap, flags);
	}

	public Bitmap mBitmap;

	public String mDigest;

	/**
	 * Number of view tags holding this image. It is -1 after finalize.
	 */
	public int mReferenceCount;

	public boolean mRecycled;

	public boolean mNeedRecycle;

	public Image(Bitmap b) {
		mBitmap = b;
	}

	public Image(Bitmap b, String digest) {
		mBitmap = b;
		mDigest = digest;
	}

}
