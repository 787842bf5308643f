/*
 * Reports a fixed target size to the image loader in place of the wrapped view's own size. Each
 * getter returns its stored value when it is positive and otherwise asks the view. Passing 0
 * therefore keeps the default for that dimension: width 200 with height 0 yields 200 and the
 * view's height.
 */
package app.ui.holders;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

public class SizedImageViewAware extends ImageViewAware {
    public int width = 0;
    public int height = 0;

    public SizedImageViewAware(ImageView imageView, boolean checkActualViewSize, int width, int height) {
        super(imageView, checkActualViewSize);
        this.height = height;
        this.width = width;
    }

    @Override
    public int getHeight() {
        if (height > 0) {
            return height;
        }
        return super.getHeight();
    }

    @Override
    public int getWidth() {
        if (width > 0) {
            return width;
        }
        return super.getWidth();
    }
}
