/*
 * Loads and shapes album cover images for Universal Image Loader. Covers are keyed by strings of
 * the form artist%album%albumId%trackId, built by buildAlbumArtKey. getSmallAlbumOption hands the
 * static uriProcessor to the downloader, and that processor turns a key into a network image URL,
 * a cover URI, or a row in the media store's album-art table. The options factories all go through
 * buildOptions or build their own DisplayImageOptions, adding post-processors that centre-crop or
 * frame detected faces with cropToFace. resolveAlbumArtUri prefers a path recorded by
 * AlbumCoverHelper over the media store album-art URI.
 */
package com.mitara.music.utils;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.FaceDetector;
import android.net.Uri;
import android.provider.MediaStore.Audio.AudioColumns;
import android.provider.MediaStore.MediaColumns;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import app.music.util.Logger;
import app.music.util.TrackUtils;
import app.music.util.CursorUtils;
import app.cloud.bean.AlbumInfo;
import app.account.CloudServiceProvider;

import com.nostra13.universalimageloader.URIUtils.BusinessLogicProcesser;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.mitara.music.R;
import com.mitara.music.SmartisanApplication;
import com.mitara.music.cloudservice.response.AlbumsResponse;
import com.mitara.music.cloudservice.response.BaseCloudResponse;
import com.mitara.music.entity.Album;
import com.mitara.music.entity.Track;

public class ImageGetter {
    public interface DisplayConfig {
        DisplayImageOptions.Builder config(DisplayImageOptions.Builder builder);
    }

    /**
     * Only the album id column is requested, because hasAlbumArt checks just whether a row exists.
     */
    public static final String[] albumIdProjection = new String[] { AudioColumns.ALBUM_ID };

    /**
     * Both URIs parse the same string: saveAlbumArt and hasAlbumArt use albumArtUri, and
     * resolveAlbumArtUri and buildAlbumArtUri build their per-album URIs from one or the other.
     */
    public static final Uri albumArtUri = Uri.parse("content://media/external/audio/albumart");
    public static final Uri defaultAlbumArtUri = Uri.parse("content://media/external/audio/albumart");

    /**
     * Assigned once in the static initializer below; getSmallAlbumOption passes it to the loader
     * through extraForDownloader.
     */
    public static BusinessLogicProcesser uriProcessor = null;
    public static Uri getAlbumArtUri() {
        return albumArtUri;
    }
    public static String[] getAlbumIdProjection() {
        return albumIdProjection;
    }

    static {
        uriProcessor = new BusinessLogicProcesser() {
            @Override
            public String processUri(String uri) {
                if (uri != null) {
                    // The key comes from buildAlbumArtKey, so "Artist%Album%12%0" splits into
                    // artist at index 0, album at 1 and album id 12 at 2, and these three go to
                    // the cloud search.
                    String[] items = uri.split("%");
                    if (items.length >= 2) {
                        long albumId = Long.parseLong(items[2].trim());
                        return fetchAlbumLargeImage(items[0], items[1], albumId);
                    }
                }
                return null;
            }

            @Override
            public void savePathToDb(String uri, String path) {
                if (uri != null && path != null) {
                    String[] items = uri.split("%");
                    long albumId = -1;
                    if (items.length >= 4)
                        albumId = Long.parseLong(items[2].trim());
                    saveAlbumArt(path, albumId);
                }
            }

            @Override
            public Uri getArtCoverUri(String uri) {
                if (uri != null) {
                    String[] items = uri.split("%");
                    if (items.length >= 4) {
                        long albumId = Long.parseLong(items[2].trim());
                        long trackId = -1;
                        return resolveAlbumArtUri(albumId, trackId);
                    }
                }
                return null;
            }

            // Album ids of 0 or below are ignored. An existing album-art row for the id gets its
            // data path updated; otherwise a new row is inserted with the id and path. After
            // either write, AlbumCoverHelper's record for the id is deleted.
            public final void saveAlbumArt(String path, long albumId) {
                if (albumId > 0) {
                    Context context = SmartisanApplication.getApplication();
                    if (hasAlbumArt(albumId)) {
                        Uri uri = ContentUris.withAppendedId(getAlbumArtUri(), albumId);
                        ContentValues values = new ContentValues();
                        values.put(MediaColumns.DATA, path);
                        context.getContentResolver().update(uri, values, null, null);
                    } else {
                        ContentValues values = new ContentValues();
                        values.put(AudioColumns.ALBUM_ID, albumId);
                        values.put(MediaColumns.DATA, path);
                        context.getContentResolver().insert(getAlbumArtUri(), values);
                    }
                    AlbumCoverHelper.getInstance().deleteAlbumArtRecord(albumId);
                }
            }

            // True only when the query on albumart/<albumId> returns a cursor with at least one
            // row; the cursor is closed before returning in both cases.
            public final boolean hasAlbumArt(long albumId) {
                Uri uri = ContentUris.withAppendedId(getAlbumArtUri(), albumId);
                Context context = SmartisanApplication.getApplication();
                Cursor cursor = context.getContentResolver().query(uri, getAlbumIdProjection(), null, null, null);
                boolean result = ((cursor != null) && cursor.moveToFirst());
                CursorUtils.closeQuietly(cursor);
                return result;
            }
        };
    }

    /**
     * Failures are caught and give null. cropToFace treats null as no detection and falls back
     * to a centre crop.
     */
    public static FaceDetector createFaceDetector(int width, int height) {
        FaceDetector faceDetector = null;
        try {
            // The limit of 5 faces matches the 5-slot array that cropToFace passes to findFaces.
            faceDetector = new FaceDetector(width, height, 5);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return faceDetector;
    }

    /**
     * Scales by the larger of the two ratios so the source covers the whole target, centres it and
     * clips the overflow. For example, a 200x100 source into 100x100 gets scale max(0.5, 1) = 1,
     * left = -50 and top = 0, so the middle 100 columns show. The result is always a new ARGB_8888
     * bitmap, and src is left as it is.
     */
    public static Bitmap centerCropBitmap(Bitmap src, int targetWidth, int targetHeight) {
        float w = src.getWidth();
        float h = src.getHeight();
        float scale = Math.max(targetWidth / w, targetHeight / h);
        float width = scale * w;
        float height = scale * h;
        float left = (targetWidth - width) / 2;
        float top = (targetHeight - height) / 2;
        RectF target = new RectF(left, top, left + width, top + height);
        Bitmap bitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Turns on anti-aliasing and bitmap filtering for the scaled drawBitmap, because a null
        // Paint is used there.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        canvas.drawBitmap(src, null, target, null);
        return bitmap;
    }

    /**
     * Memory-only caching with exact scaling; RGB_565 uses 2 bytes per pixel and has no alpha.
     */
    public static DisplayImageOptions buildDefaultOptions() {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheOnDisk(false);
        builder.imageScaleType(ImageScaleType.EXACTLY);
        builder.resetViewBeforeLoading(true);
        builder.cacheInMemory(true);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        return builder.build();
    }

    /**
     * ImageScaleType.NONE keeps the decoded bitmap at full size so the face detector sees every
     * pixel; cropToFace then runs on it as the post-processor after decoding.
     */
    public static DisplayImageOptions buildFaceCropOptions(final int cropWidth, final int cropHeight) {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheOnDisk(false);
        builder.imageScaleType(ImageScaleType.NONE);
        builder.resetViewBeforeLoading(true);
        builder.cacheInMemory(true);
        builder.bitmapConfig(Bitmap.Config.ARGB_8888);
        builder.postProcessor(new BitmapProcessor() {
            @Override
            public Bitmap process(Bitmap bitmap) {
                return cropToFace(bitmap, cropWidth, cropHeight);
            }
        });
        return builder.build();
    }

    /**
     * Builds a square with side eyesDistance centred on the point between the eyes: a midpoint of
     * (100, 80) with eyes 40 apart gives (80, 60)-(120, 100). A null face gives null.
     */
    public static Rect getFaceRect(FaceDetector.Face face) {
        if (face != null) {
            PointF point = new PointF();
            face.getMidPoint(point);
            Rect rect = new Rect();
            rect.left = (int) (point.x - face.eyesDistance() / 2);
            rect.right = (int) (point.x + face.eyesDistance() / 2);
            rect.top = (int) (point.y - face.eyesDistance() / 2);
            rect.bottom = (int) (point.y + face.eyesDistance() / 2);
            return rect;
        }
        return null;
    }

    public static synchronized Bitmap cropToFace(Bitmap src, int targetWidth, int targetHeight) {
        // With a source under 2 px wide or over 5000 px on either side, a plain centre crop is used.
        if (src.getWidth() < 2 || src.getWidth() > 5000 || src.getHeight() > 5000)
            return centerCropBitmap(src, targetWidth, targetHeight);
        // The detector reads only RGB_565 bitmaps of even width.
        Bitmap faceSrc = Bitmap.createBitmap(src.getWidth() & ~1, src.getHeight(), Bitmap.Config.RGB_565);
        // Drawing at the origin into the narrower copy drops the last column of an odd-width
        // source, so 301 px becomes 300.
        new Canvas(faceSrc).drawBitmap(src, 0, 0, null);
        // Failures here fall back to a centre crop, and the RGB_565 copy is recycled first so it
        // is not kept.
        FaceDetector faceDetector = createFaceDetector(faceSrc.getWidth(), faceSrc.getHeight());
        if (faceDetector == null) {
            faceSrc.recycle();
            return centerCropBitmap(src, targetWidth, targetHeight);
        }
        FaceDetector.Face[] faces = new FaceDetector.Face[5];
        // findFaces fills only the first count slots, so the loop below reads faces[0] through
        // faces[count - 1].
        int count = faceDetector.findFaces(faceSrc, faces);
        faceSrc.recycle();
        if (count <= 0)
            return centerCropBitmap(src, targetWidth, targetHeight);
        // The union of all face squares is the region that gets centred vertically.
        Rect rect = getFaceRect(faces[0]);
        for (int i = 1; i < count; i++) {
            rect.union(getFaceRect(faces[i]));
        }

        // Scale fits the source width exactly to the target width, so nothing is shifted
        // horizontally; a 500x800 source into 250x250 gives scale 0.5 and a scaled height of 400.
        float scale = targetWidth * 1.0f / src.getWidth();
        int h = (int) (rect.height() * scale);
        // 根据缩放后人脸区域高度与目标高度之差，计算纵向位移
        int height = h > targetHeight ? -((h - targetHeight) / 2) : (targetHeight - h) / 2;
        // top is the vertical shift that centres the scaled face region. With rect.top 400 and
        // height 100 at scale 0.5, h = 50, height = (250 - 50) / 2 = 100 and top = 100 - 200 =
        // -100.
        int top = (int) (height - rect.top * scale);
        // 位移后填充高度不足
        if (top < 0 && src.getHeight() * scale + top < targetHeight) {
            // Moves the bottom of the scaled source onto the target's bottom edge. With top = -200
            // and a scaled height of 400, only 200 of 250 rows would be filled, so top becomes 250
            // - 400 = -150.
            top = (int) (targetHeight - src.getHeight() * scale);
        }

        // The output keeps the source's bitmap config where it has one.
        Bitmap.Config config = getBitmapConfig(src);
        Bitmap bitmap = Bitmap.createBitmap(targetWidth, targetHeight, config);
        Canvas canvas = new Canvas(bitmap);
        Matrix matrix = new Matrix();
        // Scaling happens first and the vertical shift after it, so top is in target pixels.
        matrix.setScale(scale, scale);
        matrix.postTranslate(0, top);
        canvas.setMatrix(matrix);
        canvas.drawBitmap(src, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG));
        return bitmap;
    }

    public static Bitmap.Config getBitmapConfig(Bitmap bitmap) {
        Bitmap.Config config = bitmap.getConfig();
        // Bitmap.getConfig returns null for pixel formats that have no public config; those get
        // ARGB_8888.
        if (config == null) {
            config = Bitmap.Config.ARGB_8888;
        }
        return config;
    }

    /**
     * Builds a new mask on each call from the screen width. At 1080 px, size is 360, the bitmap is
     * 720x720 and the circle has radius 360, so it touches every edge.
     */
    public static Bitmap createCircleBitmap() {
        Resources resources = SmartisanApplication.getApplication().getResources();

        int size = resources.getDisplayMetrics().widthPixels / 3;
        Bitmap bitmap = Bitmap.createBitmap(size * 2, size * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        canvas.drawCircle(size, size, size, paint);
        return bitmap;
    }

    public static Bitmap applyAlbumMask(int type, Bitmap draw) {
        Bitmap result = null;
        // Type 0 gets the circular mask; any other value uses a drawable mask, chosen by whether
        // the app is in offline mode.
        if (type == 0) {
            result = TrackUtils.maskBitmap(SmartisanApplication.getApplication(), draw, createCircleBitmap());
        } else {
            result = TrackUtils.drawMaskedResource(SmartisanApplication.getApplication(), draw,
                    TrackUtils.isOfflineMode(SmartisanApplication.getApplication()) ? R.drawable.defalut_cutout : R.drawable.media_info_cover_mask);
        }
        return result;
    }

    /**
     * albumId和trackId同时小于0时返回null<br>
     * albumId小于0且trackId大于0时返回歌曲的封面uri<br>
     * 否则优先返回已记录的封面路径，没有记录时返回媒体库中该专辑的封面uri
     */
    public static Uri resolveAlbumArtUri(long albumId, long trackId) {
        if (albumId < 0 && trackId < 0)
            return null;
        Uri uri = null;
        if (albumId < 0 && trackId > 0) {
            uri = Uri.parse("content://media/external/audio/media/" + trackId + "/albumart");
        } else {
            String path = AlbumCoverHelper.getInstance().getAlbumArtPath(albumId);
            if (path != null) {
                uri = Uri.parse(path);
            } else {
                uri = ContentUris.withAppendedId(defaultAlbumArtUri, albumId);
            }
        }
        return uri;
    }

    /**
     * 获取专辑封面标识<br>
     * 封面标识= 歌手名 + 专辑名 + albumId + trackId
     */
    public static String buildAlbumArtKey(String albumName, String artistName, long albumId, long trackId) {
        // The artist comes first although the album name is the first parameter: ("Album",
        // "Artist", 12, 0) gives "Artist%Album%12%0", which is the field order uriProcessor
        // expects.
        return artistName + "%" + albumName + "%" + albumId + "%" + trackId;
    }

    /** 获取专辑封面标识 */
    public static String getAlbumKey(Album album) {
        String artistName = album.getArtistName();
        String albumArtist = album.getAlbumArtist();
        // The album artist wins when it is non-empty; trackId is always 0 in the key.
        String artist = (!TextUtils.isEmpty(albumArtist)) ? albumArtist : artistName;
        return buildAlbumArtKey(album.getAlbumName(), artist, album.getAlbumId(), 0);
    }

    /** 获取专辑封面标识 */
    public static String getTrackAlbumKey(Track track) {
        String artistName = track.getArtistName();
        String albumArtist = track.getAlbumArtist();
        String artist = (!TextUtils.isEmpty(albumArtist)) ? albumArtist : artistName;
        // With the same artist, album name and id, a track gives the same key as its album,
        // because trackId is 0 here as well.
        return buildAlbumArtKey(track.getAlbumName(), artist, track.getAlbumId(), 0);
    }

    /** 拼接专辑封面建标识解析存储封面的Uri */
    public static String buildAlbumArtUri(String[] items) {
        if (items != null && items.length >= 3) {
            String path = null;
            try {
                long albumId = Long.parseLong(items[2].trim());
                path = ContentUris.withAppendedId(albumArtUri, albumId).toString();
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
            }
            return path;
        }
        return null;
    }

    public static String parseAlbumArtUri(String key) {
        String path = null;
        // key must not be null; keys with fewer than four fields give null, even though
        // buildAlbumArtUri would accept three.
        String[] items = key.split("%");
        if (items != null && items.length >= 4) {
            path = buildAlbumArtUri(items);
        }
        return path;
    }

    /** 联网搜索专辑封面 */
    public static String fetchAlbumLargeImage(String artist, String album, long albumId) {
        Logger.log("getAlbumLargeImage albumName:" + album + " artistName:" + artist);

        // Albums that already have an AlbumCoverHelper record skip the network search and give
        // null.
        if (AlbumCoverHelper.getInstance().hasAlbumArtRecord(albumId)) {
            return null;
        }

        String image = null;
        try {
            // Only the first page of up to 20 results is searched. The first album whose artist
            // name equals the key's artist exactly, case included, wins, and its logo is turned
            // into a thumbnail URL by getThumbUrl400. Any exception gives null.
            BaseCloudResponse response = CloudServiceProvider.getCloudService().searchAlbumByArtist(album, artist, 1, 20);
            if (response != null) {
                AlbumsResponse.Albums resource = (AlbumsResponse.Albums) response.getData();
                for (AlbumInfo info : resource.albums) {
                    if (artist.equals(info.getArtistName())) {
                        String albumLogo = info.getAlbumLogo();
                        image = TrackUtils.getThumbUrl400(albumLogo);
                        return image;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            image = null;
        }
        return image;
    }

    public static void removeCachedImages(String imageUri) {
    	// Drops both the memory and disk cache entries for the URI from the loader singleton, so
    	// the next display loads it again.
    	com.nostra13.universalimageloader.utils.MemoryCacheUtils.removeFromCache(imageUri, com.nostra13.universalimageloader.core.ImageLoader.getInstance().getMemoryCache());
    	com.nostra13.universalimageloader.utils.DiskCacheUtils.removeFromCache(imageUri, com.nostra13.universalimageloader.core.ImageLoader.getInstance().getDiskCache());
    }

    /**
     * The post-processor centre-crops every loaded image to size x size.
     */
    public static DisplayImageOptions buildSquareOptions(int defaultResId, int loadResId, final int size) {
        return buildOptions(defaultResId, loadResId, new BitmapProcessor() {
            @Override
            public Bitmap process(Bitmap src) {
                return centerCropBitmap(src, size, size);
            }
        }, null);
    }

    /**
     * Same as the three-argument form, but config may change the builder before it is built.
     */
    public static DisplayImageOptions buildSquareOptions(int defaultResId, int loadResId, final int size, DisplayConfig config) {
        return buildOptions(defaultResId, loadResId, new BitmapProcessor() {
            @Override
            public Bitmap process(Bitmap src) {
                return centerCropBitmap(src, size, size);
            }
        }, config);
    }

    public static DisplayImageOptions buildOptions(int defaultResId, int loadResId, BitmapProcessor postProcessor) {
        return buildOptions(defaultResId, loadResId, postProcessor, null);
    }

    public static DisplayImageOptions buildOptions(int defaultResId, int loadResId, BitmapProcessor postProcessor, DisplayConfig config) {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        // Disk caching is on here, unlike buildDefaultOptions. defaultResId is shown on failure;
        // loadResId is shown while loading and for an empty URI.
        builder.cacheOnDisc(true);
        builder.imageScaleType(ImageScaleType.EXACTLY);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        builder.resetViewBeforeLoading(true);
        builder.showImageOnFail(defaultResId);
        builder.showImageForEmptyUri(loadResId);
        builder.showImageOnLoading(loadResId);
        builder.postProcessor(postProcessor);
        // config runs after the defaults above, so anything it sets overrides them.
        return (config == null) ? builder.build() : config.config(builder).build();
    }

    /** Network images, kept in memory and on disk so that the cached file can be read back. */
    public static DisplayImageOptions getDisplayOptions() {
        // No placeholder images and no post-processing.
        return buildOptions(0, 0, null);
    }

    public static DisplayImageOptions getNetImgOption() {
        // Gives exactly the same options as getDisplayOptions.
        return getDisplayOptions();
    }

    /** Album keys from buildAlbumArtKey, resolved through uriProcessor. */
    public static DisplayImageOptions getAlbumOption() {
        return getSmallAlbumOption(0, 0);
    }

    /** Like getAlbumOption; with a size above 0 the cover is centre-cropped to width x height. */
    public static DisplayImageOptions getSmallAlbumOption(final int width, final int height) {
        // A width of 0 or less turns off cropping whatever the height is. The extra passed to the
        // downloader is uriProcessor, which lets the downloader work from album keys.
        return buildOptions(0, 0, width <= 0 ? null : new BitmapProcessor() {
            @Override
            public Bitmap process(Bitmap src) {
                return centerCropBitmap(src, width, height);
            }
        }, new DisplayConfig() {
            @Override
            public DisplayImageOptions.Builder config(DisplayImageOptions.Builder builder) {
                return builder.extraForDownloader(uriProcessor);
            }
        });
    }
}
