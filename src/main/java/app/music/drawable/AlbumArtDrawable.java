/*
 * A BitmapDrawable for album art that adds no behaviour beyond its own distinct type.
 */
package app.music.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public class AlbumArtDrawable extends BitmapDrawable {
    public AlbumArtDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }
}
