/*
 * Answers media requests on the looper it is built with and replies to a target handler.
 * handleMessage reads the request code and fetches buffer progress, album art, duration, a masked
 * album bitmap, or a file path for a URI. It then posts a reply whose code is in the 100s.
 * getFilePath and queryDataPath turn content and file URIs into paths. The target is held weakly,
 * so replies stop once it is collected.
 */
package app.music.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.mitara.music.SmartisanApplication;
import com.mitara.music.utils.ImageGetter;

import java.lang.ref.WeakReference;

public class MediaMessageHandler extends Handler {
    public WeakReference<Handler> targetHandler;

    /**
     * Bundle key for the URI read in request 5; senders must store the URI under the same key.
     */
    public final static String uriKey = null;

    public MediaMessageHandler(Handler targetHandler, Looper looper) {
        super(looper);
        this.targetHandler = new WeakReference<>(targetHandler);
    }

    /**
     * Returns null for a null URI or for a scheme other than content or file. External-storage
     * document URIs above KitKat are mapped from their document id; other content URIs are
     * resolved through queryDataPath.
     */
    public final String getFilePath(Uri uri) {
        String filePath = null;

        if (uri == null) {

            return null;
        }

        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT && isExternalStorageUri(uri)) {
                final String docId = DocumentsContract.getDocumentId(uri);
                // A document id such as primary:Music/a.mp3 gives the external storage directory
                // plus /Music/a.mp3. Any other volume name, e.g. 1234-5678:Music/a.mp3, gives the
                // media root plus 1234-5678/Music/a.mp3.
                final String[] split = docId.split(":");
                final String type = split[0];

                if ("primary".equalsIgnoreCase(type)) {
                    filePath = Environment.getExternalStorageDirectory() + "/" + split[1];
                } else {
                    filePath = StorageUtils.getMediaRwRoot() + split[0] + "/" + split[1];
                }
            } else {
                filePath = queryDataPath(uri, null);
            }

        } else if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            filePath = uri.getPath();
        }

        return filePath;
    }

    public final boolean isExternalStorageUri(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    @Override
    public void handleMessage(Message msg) {
        // The reply is built even when the target is gone but sent only when it is non-null. A
        // request code with no case still sends a reply with what 0 and an empty bundle.
        super.handleMessage(msg);
        Bundle msgData = msg.getData();
        Message message = Message.obtain();
        Handler target = targetHandler.get();
        Bundle resultData = new Bundle();

        switch (msg.what) {
            // Replies with code 100, the buffer progress in the bundle and the request's arg1
            // echoed.
            case 0:
                long bufferProgress = MusicUtils2.getBufferProgress();
                if (target != null) {
                    message.what = 100;
                    message.arg1 = msg.arg1;
                    resultData.putLong("key_buffer_progress", bufferProgress);
                }

                break;
            case 1:
                Bitmap albumArt = MusicUtils2.getAlbumBitmap();
                if (target != null) {
                    message.what = 101;
                    resultData.putParcelable("key_album_art", albumArt);
                }

                break;

            case 2:
                long duration = MusicUtils2.getDuration();
                if (target != null) {
                    message.what = 102;
                    resultData.putLong("key_duration", duration);
                }

                break;
            // Takes the bitmap from obj and the theme id from arg1, and returns the masked bitmap
            // in obj rather than in the bundle.
            case 6:
                Bitmap bitmap = (Bitmap) msg.obj;
                int themeId = msg.arg1;
                if (target != null) {
                    message.what = 106;
                    message.obj = ImageGetter.applyAlbumMask(themeId, bitmap);
                }

                break;
            case 5:
                Uri uri = msgData.getParcelable(uriKey);
                String filePath = getFilePath(uri);
                Logger.debug("handler filePath:" + filePath);
                if (target != null) {
                    message.what = 105;
                    resultData.putString("key_convert_uri", filePath);
                }

                break;
        }
        message.setData(resultData);
        if (target != null) {
            target.sendMessage(message);
        }
    }

    /**
     * Reads the DATA column of the first row. If the query throws, returns no row or yields an
     * empty value, the path is derived from the URI instead.
     */
    public final String queryDataPath(Uri uri, String selection) {
        String filePath = null;

        Context context = SmartisanApplication.getApplication();

        if (context != null) {
            Cursor cursor = null;

            try {
                cursor = context.getContentResolver().query(uri, null, selection, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
                    if (index >= 0) {
                        filePath = cursor.getString(index);
                    }
                }
            } catch (Exception ex) {
                Logger.error("getPathFromProvider ERROR. uri:" + uri + " e:" + ex.getMessage());
                ex.printStackTrace();
            } finally {
                CursorUtils.closeQuietly(cursor);
            }
        }

        if (TextUtils.isEmpty(filePath)) {
            filePath = uri.getPath().substring(1);
            int index = filePath.indexOf("/");
            if (index > 0) {
                filePath = filePath.substring(index);
            }

            if (!filePath.contains("/storage/emulated/")) {
                filePath = "/storage/emulated/0" + filePath;

                if (uri.getAuthority().toLowerCase().contains(("fileProvider").toLowerCase())) {
                    filePath = uri.toString();
                }
            }

            Logger.info("getPathFromProvider", "path:" + filePath);
        }

        return filePath;
    }

}
