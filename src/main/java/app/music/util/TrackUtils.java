/*
 * Static helpers for a music library: sort-key normalisation, soft and hard deletion of tracks and
 * albums, preference-backed flags, network checks, bitmap masking, and lookups in the CUA table.
 * Deletion has two stages. markDeletedBatch sets deleted=1 through the app's provider and
 * remembers the batch in pendingSet and pendingType, so restoreDeletedTracks can set it back to 0.
 * purgeDeletedFiles later queries every row flagged deleted and hands them to deleteTracks, which
 * either only records file URIs in deleteUris when deferDelete is set, or removes the tracks from
 * the backup collection, the MediaStore and disk. Async variants queue this sequence on one
 * single-thread executor, and most preference helpers share one named file while the net prompt,
 * tab index and album state use a file named after the package.
 */
package app.music.util;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;

import app.account.CloudServiceProvider;
import app.data2.CollectionBackupManager;
import app.database.audio.AudioColumns;
import app.database.audio.AudioQuery;
import app.database.locale.LanguageConstants;
import app.database.locale.SortKey;

import com.mitara.music.R;
import com.mitara.music.SmartisanApplication;
import com.mitara.music.data.base.BaseContentProvider;
import com.mitara.music.entity.Album;
import com.mitara.music.entity.Track;
import com.mitara.music.service.PlayListService;
import com.mitara.music.utils.IRemoveTrackCallback;
import com.mitara.music.utils.ImageGetter;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TrackUtils {
    /**
     * Base audio URI; markDeletedBatch and restoreDeletedTracks wrap it with
     * BaseContentProvider.buildUri(..., false) before updating rows.
     */
    public static final Uri mediaUri = AudioColumns.CONTENT_URI;

    /**
     * Last set passed to markDeletedBatch, kept so restoreDeletedTracks can undo it; the async
     * delete paths null it once a deletion is final, after which restore returns without work.
     */
    public static HashSet<?> pendingSet;
    /**
     * Element kind of pendingSet: 0 Track, 1 Album, 2 Long track id, the same codes
     * markDeletedBatch takes.
     */
    public static int pendingType;
    /**
     * File URIs of tracks that deleteTracks left in place because deferDelete was set; each such
     * call clears the list first, so it holds only the latest batch.
     */
    public static ArrayList<Uri> deleteUris = new ArrayList<Uri>();
    /**
     * When true, deleteTracks only collects URIs, and the async delete paths keep pendingSet and
     * the image caches so the batch can still be restored.
     */
    public static boolean deferDelete = false;
    /**
     * Single worker thread: queued deletions run one at a time in submission order, so one job's
     * mark step and purge never interleave with another job's.
     */
    public static ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Columns read by hasTrackRecord, queryTrackId and queryStartPosition from the CUA table.
     */
    public static String[] projection = new String[] {
            SmartisanCompat.KEY_ORIG_AUDIO_ID,
            SmartisanCompat.KEY_AUDIO_ID,
            SmartisanCompat.KEY_START_POSITION,
    };

    /**
     * Null or empty input is returned unchanged, so SortKey.toSortKey only ever sees non-empty
     * text.
     */
    public static String toSortKey(String sortString) {
        return !TextUtils.isEmpty(sortString) ? SortKey.toSortKey(sortString) : sortString;
    }

    /**
     * Grouping pipeline: normalise the title, convert it to a sort key, then map its first usable
     * character to a letter index.
     */
    public static int getSortIndex(String string) {
        return getSortLetterIndex(toSortKey(normaliseGroupKey(string)));
    }

    /**
     * Lowercases and trims, drops one leading English article, then strips punctuation and symbol
     * characters. Example: "  The Beatles!" becomes "the beatles!", then "beatles!", then
     * "beatles". Null or empty input yields "".
     */
    public static String normaliseGroupKey(String s) {
        String result = s;
        if (!TextUtils.isEmpty(result)) {
            result = result.trim().toLowerCase();
            // Only the first matching article is removed and it needs a trailing space, so "the"
            // alone or "theory" stay intact.
            if (result.startsWith("the ")) {
                result = result.substring(4);
            } else if (result.startsWith("an ")) {
                result = result.substring(3);
            } else if (result.startsWith("a ")) {
                result = result.substring(2);
            }
        }

        // remove punctuation and symbol characters
        if (TextUtils.isEmpty(result)) {
            // Replaces null so the regex call below cannot throw a NullPointerException.
            result = "";
        }
        // The class matches punctuation and Unicode symbol characters; the second trim removes
        // spaces left where a symbol stood, e.g. "- live" becomes " live" and then "live".
        result = result.replaceAll("[\\p{Punct}||[\\p{S}]]", "").trim();
        return result;
    }

    public static int getSortLetterIndex(String name) {
        int letterIndex;
        if (!TextUtils.isEmpty(name) && name.trim().length() > 0) {
            int st = 0;
            String trimName = name.trim();
            // skip leading '\uFFFF' characters
            while (trimName.charAt(st) == '\uFFFF') {
                st++;
            }

            String firstChar = trimName.substring(st, st + 1);
            letterIndex = LanguageConstants.getInstance().getLetterIndex(firstChar);
        } else {
            letterIndex = LanguageConstants.getInstance().getLetterIndex(name);
        }
        return letterIndex;
    }

    /**
     * The three thumbnail helpers differ only in the width passed to the cloud service's URL
     * transform.
     */
    public static String getThumbUrl720(String url) {
        return CloudServiceProvider.getCloudService().transferImgUrl(url, 720);
    }

    public static String getThumbUrl400(String url) {
        return CloudServiceProvider.getCloudService().transferImgUrl(url, 400);
    }

    public static String getThumbUrl220(String url) {
        return CloudServiceProvider.getCloudService().transferImgUrl(url, 220);
    }

    /**
     * Soft delete: sets deleted=1 on matching rows through the app's provider in one batch, and
     * records set and type for restoreDeletedTracks. Type 0 expects Track elements, 1 Album
     * elements matched by album_id so every row of that album is flagged, 2 Long track ids; an
     * element of the wrong class throws ClassCastException inside the loop.
     */
    public static void markDeletedBatch(Context context, HashSet<?> set, int type) {
        // Stored before the batch runs, so pendingSet holds the set even if applyBatch later
        // fails.
        TrackUtils.pendingSet = set;
        TrackUtils.pendingType = type;
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        Uri audioUri = BaseContentProvider.buildUri(mediaUri, false);

        for (Object obj : set) {
            String whereClause = null;
            String[] whereArgs = null;
            switch (type) {
                case 0:
                    Track track = (Track) obj;
                    whereClause = "_id = ?";
                    whereArgs = new String[]{String.valueOf(track.getTrackId())};
                    break;
                case 1:
                    Album album = (Album) obj;
                    whereClause = "album_id = ?";
                    whereArgs = new String[]{String.valueOf(album.getAlbumId())};
                    break;
                case 2:
                    long trackId = ((Long) obj).longValue();
                    whereClause = "_id = ?";
                    whereArgs = new String[]{String.valueOf(trackId)};
                    break;
            }
            // One update per element; the whole list goes through a single applyBatch call below.
            operations.add(ContentProviderOperation.newUpdate(audioUri)
                    .withSelection(whereClause, whereArgs)
                    .withValue("deleted", "1")
                    .build());
        }
        // Failures are only logged; callers get no signal and pendingSet still holds the set.
        try {
            ContentResolver resolver = context.getContentResolver();
            resolver.applyBatch("com.mitara.music.data.provider", operations);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Undo for the last markDeletedBatch: rewrites deleted=0 for every element of pendingSet using
     * the stored type, then empties the set. Returns at once after an async delete has nulled
     * pendingSet.
     */
    public static void restoreDeletedTracks(Context context) {
        if (pendingSet == null) {
            return;
        }
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        Uri audioUri = BaseContentProvider.buildUri(mediaUri, false);

        for (Object obj : pendingSet) {
            String whereClause = null;
            String[] whereArgs = null;
            switch (pendingType) {
                case 0:
                    Track track = (Track) obj;
                    whereClause = "_id = ?";
                    whereArgs = new String[]{String.valueOf(track.getTrackId())};
                    break;
                case 1:
                    Album album = (Album) obj;
                    whereClause = "album_id = ?";
                    whereArgs = new String[]{String.valueOf(album.getAlbumId())};
                    break;
                case 2:
                    long trackId = ((Long) obj).longValue();
                    whereClause = "_id = ?";
                    whereArgs = new String[]{String.valueOf(trackId)};
                    break;
            }
            operations.add(ContentProviderOperation.newUpdate(audioUri)
                    .withSelection(whereClause, whereArgs)
                    .withValue("deleted", "0")
                    .build());
        }
        try {
            ContentResolver resolver = context.getContentResolver();
            resolver.applyBatch("com.mitara.music.data.provider", operations);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
        // pendingSet is the very set the caller passed in, so the caller's set is emptied too, and
        // a second restore applies an empty batch.
        pendingSet.clear();
    }

    /**
     * Delegates to markDeletedBatch, accepting a raw HashSet.
     */
    public static void markDeleted(Context context, HashSet set, int type) {
        markDeletedBatch(context, set, type);
    }

    /**
     * Queues mark, purge and cache cleanup on the executor and returns at once. purgeAllDeleted
     * removes every row flagged deleted, not only the rows of this set.
     */
    public static void markDeletedAsync(final Context context, final HashSet<?> set, final int type) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                markDeleted(context, set, type);
                purgeAllDeleted(context);
                // With deferDelete set, caches and pendingSet are kept so the batch can still be
                // restored.
                if (!deferDelete) {
                    clearImageCacheFor(set, type);
                    pendingSet = null; // deleted for good: a later cancel has nothing to restore
                }
            }
        });
    }

    /**
     * Delegates to clearImageCache with the same arguments.
     */
    public static void clearImageCacheFor(final HashSet set, final int type) {
        clearImageCache(set, type);
    }

    /**
     * Evicts cached artwork per element: type 0 by the track's album key, type 1 by the album's
     * key; type 2 elements match no case and are skipped.
     */
    public static void clearImageCache(final HashSet<?> set, final int type) {
        for (Object obj : set) {
            switch (type) {
                case 0:
                    Track track = (Track) obj;
                    ImageGetter.removeCachedImages(ImageGetter.getTrackAlbumKey(track));
                    break;
                case 1:
                    Album album = (Album) obj;
                    ImageGetter.removeCachedImages(ImageGetter.getAlbumKey(album));
                    break;
            }
        }
    }

    /**
     * Same as purgeDeletedFiles.
     */
    public static void purgeAllDeleted(Context context) {
        purgeDeletedFiles(context);
    }

    /**
     * True only when all four checks pass: the voice assistant setting, the media setting, the
     * locale check and the domestic-feature flag.
     */
    public static boolean isSyncAllowed() {
        boolean isVoiceAssistantEnabled = SettingsUtils.isVoiceAssistantEnabled();
        boolean isSettingEnabled = MediaSettings.isSettingEnabled();
        Configuration configuration = SmartisanApplication.getApplication().getResources().getConfiguration();
        boolean languageMatches = configuration.locale.getLanguage().endsWith("");
        boolean isFeatureDomestic = SettingsUtils.isFeatureDomestic(SmartisanApplication.getApplication());
        return isVoiceAssistantEnabled && isSettingEnabled && languageMatches && isFeatureDomestic;
    }

    /**
     * Negation of SettingsUtils.isOnlineMode.
     */
    public static boolean isOfflineMode(Context context) {
        return !SettingsUtils.isOnlineMode(context);
    }

    /**
     * True when a disconnect time was recorded less than a minute ago. Example: recorded at T and
     * checked at T+30000 ms gives 30000 < 60000, so true; with no record the default -1 makes the
     * difference far larger than a minute, so false.
     */
    public static boolean isHeadsetRecentlyDisconnected(Context context) {
        final String PREFERENCE_NAME = "smartisan_music_preferences";
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        String headsetDisconnectTimeKey = "headset_disconnect_time";
        long defaultValue = -1;
        long DISCONNECT_TIME = sharedPreferences.getLong(headsetDisconnectTimeKey, defaultValue);
        long intervalTime = 60 * 1000;
        if ((System.currentTimeMillis() - DISCONNECT_TIME) < intervalTime) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Stores the current wall-clock time read by isHeadsetRecentlyDisconnected; apply() writes to
     * disk asynchronously, but later reads in the process see the value at once.
     */
    public static void recordHeadsetDisconnect(Context context) {
        final String PREFERENCE_NAME = "smartisan_music_preferences";
        SharedPreferences.Editor  editor = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
        String headsetDisconnectTimeKey = "headset_disconnect_time";
        editor.putLong(headsetDisconnectTimeKey, System.currentTimeMillis());
        editor.apply();
    }

    /**
     * Moves the cursor to the given row as a side effect and compares its mime_type with one exact
     * type string; negative positions, unreachable rows and null types give false. Throws if the
     * cursor has no mime_type column.
     */
    public static boolean isCuaMimeAt(Cursor cursor, int suggestPosition) {
        if (suggestPosition < 0) {
            return false;
        }
        if (cursor.moveToPosition(suggestPosition)) {
            String mimeType = cursor.getString(cursor.getColumnIndexOrThrow("mime_type"));
            if (mimeType == null) {
                return false;
            }
            if (mimeType.equals("audio/x-mitara-cua")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Looks only at the active network's type, so false when there is no active network or no
     * ConnectivityManager.
     */
    public static boolean isOnMobileData(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // type 0 is mobile
            if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same check as isOnMobileData, for the Wi-Fi type.
     */
    public static boolean isOnWifi(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // type 1 is wifi
            if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return true;
            }
        }
        return false;
    }

    /**
     * The three lookups run in turn and each non-null result overwrites the flag, so the active
     * network's state decides whenever one exists.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isNetworkAvailable = false;
        NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (networkInfo != null) {
            isNetworkAvailable = networkInfo.isConnectedOrConnecting();
        }
        networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (networkInfo != null) {
            isNetworkAvailable = networkInfo.isConnectedOrConnecting();
        }
        networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo != null) {
            isNetworkAvailable = networkInfo.isConnectedOrConnecting();
        }
        return isNetworkAvailable;
    }

    /**
     * False only when the traffic time is today and the prompt has already been shown; if either
     * is missing the prompt should show.
     */
    public static boolean shouldShowNetPrompt(Context context) {
        return !isTrafficTimeToday(context) || !isNetPromptShown(context);
    }

    /**
     * A missing key reads as -1, which becomes a Date one millisecond before the 1970 epoch before
     * DateUtils.isToday sees it.
     */
    public static boolean isTrafficTimeToday(Context context) {
        final String PREFERENCE_NAME = "smartisan_music_preferences";
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        String trafficTimeKey = "state_traffic_time";
        long defaultValue = -1;
        long trafficTimeLong = sharedPreferences.getLong(trafficTimeKey, defaultValue);
        Date trafficTime = new Date(trafficTimeLong);

        return DateUtils.isToday(trafficTime);
    }

    /**
     * Milliseconds as given by the caller; isTrafficTimeToday reads the same key.
     */
    public static void setTrafficTime(Context context, long time) {
        final String PREFERENCE_NAME = "smartisan_music_preferences";
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
        String trafficTimeKey = "state_traffic_time";
        editor.putLong(trafficTimeKey, time);
        editor.apply();
    }

    /**
     * Key in the package-named preferences file, not in the shared music preferences file used for
     * the traffic time.
     */
    public static String netPromptKey = "net_prompt";
    public static void setNetPromptShown(Context context, boolean shown) {
        SharedPreferences.Editor editor = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
        editor.putBoolean(netPromptKey, shown);
        editor.apply();
    }

    /**
     * False when the flag was never written.
     */
    public static boolean isNetPromptShown(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean(netPromptKey, false);
    }

    /**
     * An unset first_request counts as a first launch because the default is 1; setFirstRequest
     * with any other value ends that state.
     */
    public static boolean isFirstLaunch(Context context) {
        return context.getSharedPreferences("smartisan_music_preferences", Context.MODE_PRIVATE).getInt("first_request", 1) == 1;
    }

    /**
     * Needs an array of at least eight values; a shorter one throws ArrayIndexOutOfBoundsException
     * before apply(), so nothing is saved. Index order must match getPlaybackState.
     */
    public static void savePlaybackState(Context context, long[] state) {
        final String PREFERENCE_NAME = "smartisan_music_preferences";
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
        String loginKey = "state_login";
        editor.putLong(loginKey, state[0]);
        String localNumKey = "state_local_num";
        editor.putLong(localNumKey, state[1]);
        String scratchKey = "state_scratch";
        editor.putLong(scratchKey, state[2]);
        String discboomKey = "state_discboom";
        editor.putLong(discboomKey, state[3]);
        String albumStyleKey = "state_album_style";
        editor.putLong(albumStyleKey, state[4]);
        String netKey = "state_net";
        editor.putLong(netKey, state[5]);
        String onlineMusicQualityKey = "ol_music_quality";
        editor.putLong(onlineMusicQualityKey, state[6]);
        String downloadMusicQualityKey = "dl_music_quality";
        editor.putLong(downloadMusicQualityKey, state[7]);
        editor.apply();
    }

    /**
     * Mirror of savePlaybackState: each index reads the same key, and any key never saved comes
     * back as -1.
     */
    public static long[] getPlaybackState(Context context) {
        final String PREFERENCE_NAME = "smartisan_music_preferences";
        long[] state = new long[8];
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        state[0] = sharedPreferences.getLong("state_login", -1);
        state[1] = sharedPreferences.getLong("state_local_num", -1);
        state[2] = sharedPreferences.getLong("state_scratch", -1);
        state[3] = sharedPreferences.getLong("state_discboom", -1);
        state[4] = sharedPreferences.getLong("state_album_style", -1);
        state[5] = sharedPreferences.getLong("state_net", -1);
        state[6] = sharedPreferences.getLong("ol_music_quality", -1);
        state[7] = sharedPreferences.getLong("dl_music_quality", -1);
        return state;
    }

    /**
     * Stored as an int; isFirstLaunch compares it with 1.
     */
    public static void setFirstRequest(Context context, int state) {
        final String PREFERENCE_NAME = "smartisan_music_preferences";
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
        String firstRequestKey = "first_request";
        editor.putInt(firstRequestKey, state);
        editor.apply();
    }

    /**
     * Builds a player badge: the artwork clipped to a circle about 37.4% of the badge width,
     * optionally with a hole, centred on the scaled background bitmap. Example: a width of 200 px
     * gives a 75 px circle with radius 37; with isSmall the hole is (int)(75*0.1535+0.5)=12 px
     * wide, radius 6.
     */
    public static Bitmap makeCircleBitmap(Context context, Bitmap bm, boolean isSmall) {
        Resources resources = context.getResources();
        /** play it Width*/
        final float PLAY_IT_WIDTH = resources.getDimension(R.dimen.play_it_width);
        /** play it Height*/
        final float PLAY_IT_HEIGHT = resources.getDimension(R.dimen.play_it_height);

        // Adding 0.5 before the int cast rounds to the nearest pixel instead of truncating.
        int smallScaleWidth = (int)(0.374f * PLAY_IT_WIDTH + 0.5);
        int circleDiameter = smallScaleWidth;
        int circleRadius = circleDiameter / 2;

        Path circlePath = new Path();
        circlePath.addCircle(circleRadius, circleRadius, circleRadius, Path.Direction.CW);

        if (isSmall) {
            // cut a hole in the middle of the circle
            final float ratio = 0.1535f;
            int smallRingDiameter = (int) (circleDiameter * ratio + 0.5);
            int smallRingRadius = smallRingDiameter / 2;
            Path smallRingPath = new Path();
            smallRingPath.addCircle(circleRadius, circleRadius, smallRingRadius, Path.Direction.CW);
            // DIFFERENCE subtracts the inner circle, leaving a ring.
            circlePath.op(smallRingPath, Path.Op.DIFFERENCE);
        }

        Bitmap circleBm = Bitmap.createBitmap(smallScaleWidth, smallScaleWidth, Bitmap.Config.ARGB_8888);
        Canvas cicleCanvas = new Canvas(circleBm);
        Paint circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        // The path is drawn first so its coverage acts as the mask for the SRC_IN draw below.
        cicleCanvas.drawPath(circlePath, circlePaint);

        // SRC_IN keeps artwork pixels only where the path was drawn; the artwork is stretched to
        // the circle's square whatever its aspect ratio.
        circlePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        cicleCanvas.drawBitmap(bm, new Rect(0, 0, bm.getWidth(), bm.getHeight()), new Rect(0, 0, circleDiameter, circleDiameter), circlePaint);

        /** play it background drawable*/
        final Drawable PLAY_IT_BG = resources.getDrawable(R.drawable.smartisan_play_it_bg3);
        final Bitmap playItBg = ((BitmapDrawable)PLAY_IT_BG).getBitmap();
        // Scaled to the dimensions truncated to ints; the circle is drawn onto this bitmap, which
        // is what the method returns.
        final Bitmap PLAY_IT_BG_SCALED = Bitmap.createScaledBitmap(playItBg, (int)PLAY_IT_WIDTH, (int)PLAY_IT_HEIGHT, false);
        // Centres the circle; e.g. a 200 px wide background and a 75 px circle give a 62.5 px
        // offset.
        final float PADDING_LEFT = ((PLAY_IT_BG_SCALED.getWidth() - circleBm.getWidth()) / 2.0f);
        final float PADDING_TOP = ((PLAY_IT_BG_SCALED.getHeight() - circleBm.getHeight()) / 2.0f);
        Canvas bitmapBgCanvas = new Canvas(PLAY_IT_BG_SCALED);
        bitmapBgCanvas.drawBitmap(circleBm, PADDING_LEFT, PADDING_TOP, new Paint());
        return PLAY_IT_BG_SCALED;
    }

    /**
     * After ImageGetter.centerCropBitmap, crops the centred square of the shorter side and paints
     * it through a clamped shader as an antialiased circle, leaving the corners transparent.
     * Example: 120x100 gives min 100, crop offset (10, 0), radius 50.
     */
    public static Bitmap makeRoundBitmap(Bitmap bitmap, int size) {
        Bitmap scaled = ImageGetter.centerCropBitmap(bitmap, size, size);
        int min = Math.min(scaled.getWidth(), scaled.getHeight());
        // crop the centered square
        Bitmap square = Bitmap.createBitmap(scaled, (scaled.getWidth() - min) / 2, (scaled.getHeight() - min) / 2,
                min, min);
        Bitmap result = Bitmap.createBitmap(min, min, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(square, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        float radius = min / 2.0f;
        canvas.drawCircle(radius, radius, radius, paint);
        return result;
    }

    /**
     * Output takes the mask's size; the mask is drawn first, then src is stretched onto it with
     * SRC_IN, so src survives only where the mask has alpha.
     */
    public static Bitmap maskBitmap(Context context, Bitmap src, Bitmap mask) {
        Bitmap result = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas resultCanvas = new Canvas(result);
        Paint paint = new Paint();
        resultCanvas.drawBitmap(mask, 0, 0, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        resultCanvas.drawBitmap(src, new Rect(0, 0, src.getWidth(), src.getHeight()), new Rect(0, 0, mask.getWidth(), mask.getHeight()), paint);
        return result;
    }

    /**
     * Works like maskBitmap but decodes the mask from a resource id; the decoded bitmap is copied
     * as mutable ARGB_8888 because a Canvas can only draw into a mutable bitmap.
     */
    public static Bitmap drawMaskedResource(Context context, Bitmap src, int resId) {
        Bitmap mask = BitmapFactory.decodeResource(context.getResources(), resId);
        Bitmap result = mask.copy(Bitmap.Config.ARGB_8888, true);
        Canvas resultCanvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        resultCanvas.drawBitmap(src, new Rect(0, 0, src.getWidth(), src.getHeight()),
                new Rect(0, 0, result.getWidth(), result.getHeight()), paint);
        return result;
    }

    /**
     * Returns -1 when no tab index was saved; kept in the package-named preferences file.
     */
    public static int getTabIndex(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getInt("tabhost_tab_index", -1);
    }

    public static void setTabIndex(Context context, int index) {
        SharedPreferences.Editor editor = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
        editor.putInt("tabhost_tab_index", index);
        editor.apply();
    }

    /**
     * Read back by getAlbumState, which defaults to false.
     */
    public static void setAlbumState(Context context, boolean show) {
        SharedPreferences.Editor editor = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
        editor.putBoolean("album_state", show);
        editor.apply();
    }

    public static boolean getAlbumState(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean("album_state", false);
    }

    /**
     * Maps each file path to a Track carrying only id and path; when two rows share a path the
     * later row wins. Exceptions are logged and the map built so far is returned.
     */
    public static HashMap<String, Track> loadTrackMapByPath(Context context) {
        HashMap<String, Track> map = new HashMap<>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(AudioColumns.CONTENT_URI,
                    new String[] { "_id", "play_flag", "_data" }, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Track track = new Track();
                    track.setTrackId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
                    track.setPath(cursor.getString(cursor.getColumnIndexOrThrow("_data")));
                    map.put(track.getPath(), track);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return map;
    }


    /**
     * Collects id and path for rows whose play flag is 1, querying through the application
     * context; returns an empty or partial set on failure.
     */
    public static HashSet<Track> queryAllTracks() {
        HashSet<Track> set = new HashSet<>();
        AudioQuery audioQuery = new AudioQuery();
        CursorWrapper cursor = null;
        try {
            // This local projection shadows the class-level one.
            String[] projection = new String[]{"_id", "_data"};
            audioQuery.wherePlayFlag(new Integer[] {1});
            cursor = audioQuery.query(SmartisanApplication.getApplication(), projection);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Track track = new Track();
                    track.setTrackId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
                    track.setPath(cursor.getString(cursor.getColumnIndexOrThrow("_data")));
                    set.add(track);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The isClosed check and the inner catch keep a failing close from escaping the
            // finally block.
            if (cursor != null && !cursor.isClosed()) {
               try {
                   cursor.close();
               } catch (Exception e) {
                   e.printStackTrace();
               }
            }
        }
        return set;
    }

    /**
     * Hard-delete stage: every row flagged deleted=1, whoever flagged it, is passed to
     * deleteTracks.
     */
    public static void purgeDeletedFiles(Context context) {
        ArrayList<Track> tracks = queryDeletedTracks(context);
        HashSet<Track> deleted = new HashSet<>(tracks);
        deleteTracks(context, deleted);
    }

    /**
     * Returns id and path of rows flagged deleted=1 in AudioColumns.CONTENT_URI; empty when none
     * match or the query fails.
     */
    public static ArrayList<Track> queryDeletedTracks(Context context) {
        ArrayList<Track> set = new ArrayList<>();
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            String[] projection = new String[] {
                    "_id",
                    "_data",
            };
            cursor = resolver.query(AudioColumns.CONTENT_URI, projection, "deleted=?",
                    new String[] { "1" }, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Track track = new Track();
                    long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                    track.setTrackId(id);
                    String data = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                    track.setPath(data);
                    set.add(track);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return set;
    }

    /**
     * With deferDelete, only replaces deleteUris with file URIs for these tracks and touches
     * neither rows nor files. Otherwise removes the tracks from the backup collection, then their
     * MediaStore rows, then the files on disk, in that order.
     */
    public static void deleteTracks(Context context, HashSet<Track> tracks) {
        if (deferDelete) {
            Logger.logTagged("SmartisanMusicUtils", "add delete uris sisCheckIdeaPills: " + deferDelete);
            deleteUris.clear();
            for (Track track : tracks) {
                deleteUris.add(Uri.fromFile(new File(track.getPath())));
            }
        } else {
            Logger.logTagged("SmartisanMusicUtils", "deleteFileTable ");
            CollectionBackupManager.getInstance().removeTrackSet(true, tracks);
            deleteMediaRows(context, tracks);
            deleteLocalFiles(tracks);
        }
    }

    /**
     * Deletes each track's file in turn through deleteLocalFile.
     */
    public static void deleteLocalFiles(HashSet<Track> tracks) {
        for (Track track : tracks) {
            deleteLocalFile(track);
        }
    }

    /**
     * Null tracks are ignored; a path with no existing file is skipped without error.
     */
    public static void deleteLocalFile(Track track) {
        if (track == null) {
            return;
        }

        File file = new File(track.getPath());
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Deletes one MediaStore Files row per track, addressed by appending the track id to the
     * external files URI; an empty set skips the batch call.
     */
    public static void deleteMediaRows(Context context, HashSet<Track> tracks) {
        Uri uri = MediaStore.Files.getContentUri("external");

        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        for (Track track : tracks) {
            operations.add(ContentProviderOperation.newDelete(
                    ContentUris.withAppendedId(uri, track.getTrackId())).build());
        }

        try {
            if (operations.size() > 0) {
                ContentResolver resolver = context.getContentResolver();
                // "media" is the MediaStore authority; errors are logged and swallowed.
                resolver.applyBatch("media", operations);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null track or an empty path gives false.
     */
    public static boolean hasLocalFile(Track track) {
        if (track == null) {
            return false;
        }
        String path = track.getPath();
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        if (path.endsWith("")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Passes no callback, so markDeletedFirst ends up true.
     */
    public static Boolean deleteTrack(Context context, Track track) {
        return deleteTrackWithCallback(context, track, null);
    }

    /**
     * Always requests the mark-then-purge path.
     */
    public static Boolean deleteTrackWithCallback(Context context, Track track, IRemoveTrackCallback callback) {
        return deleteTrackAsync(context, track, true, callback);
    }

    /**
     * Returns false only for a null context or track; otherwise true as soon as the job is queued,
     * before any deletion happens. With markDeletedFirst the track is flagged and then every
     * flagged row is purged; without it deleteTracks runs directly on this one track. The callback
     * runs on the executor thread.
     */
    public static boolean deleteTrackAsync(final Context context, final Track track, final boolean markDeletedFirst, final IRemoveTrackCallback callback) {
        if (context == null || track == null) {
            return false;
        }
        Logger.log("deleteAudioFile " + track.getTrackName() + " , " + markDeletedFirst);
        final HashSet<Track> tracks = new HashSet<>();
        tracks.add(track);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!markDeletedFirst) {
                    deleteTracks(context, tracks);
                } else {
                    // Type 0 because the set holds Track objects; this also makes the one-track
                    // set the restorable pendingSet.
                    markDeleted(context, tracks, 0);
                    purgeAllDeleted(context);
                }
                if (callback != null) {
                    callback.onRemoveCompleted();
                }
                // Same deferDelete rule as in markDeletedAsync.
                if (!deferDelete) {
                    ImageGetter.removeCachedImages(ImageGetter.getTrackAlbumKey(track));
                    pendingSet = null; // deleted for good: a later cancel has nothing to restore
                }
            }
        });
        return true;
    }

    /**
     * deleteData is passed through as markDeletedFirst.
     */
    public static boolean deleteTrackKeepFile(Context context, Track track, boolean deleteData) {
        return deleteTrackAsync(context, track, deleteData, null);
    }

    /**
     * Queues soft and hard deletion of every track of the album, since type 1 matches on album_id;
     * returns true without waiting.
     */
    public static boolean deleteAlbum(Album album) {
        HashSet albums = new HashSet();
        albums.add(album);
        markDeletedAsync(SmartisanApplication.getApplication(), albums, 1);
        return true;
    }

    public static boolean isExcluded(String path) {
        return false;
    }

    /**
     * Checks whether PlayListService's current track ids contain this id.
     */
    public static boolean isInPlaylist(long id, long playlistId) {
        return PlayListService.getInstance().getTrackIds().contains(Long.valueOf(id));
    }

    /**
     * Same normalisation as getSortIndex, stopping at the sort key.
     */
    public static String toIndexKey(String str) {
        return toSortKey(normaliseGroupKey(str));
    }

    /**
     * Falls back to 1 when the system setting is absent.
     */
    public static float getFontScale() {
        return Settings.System.getFloat(SmartisanApplication.getApplication().getContentResolver(), Settings.System.FONT_SCALE, 1f);
    }

    public static boolean isLargeScreen() {
        return SmartisanApplication.getApplication().getResources().getBoolean(R.bool.large_screen);
    }

    /**
     * -1 when no playlist id was saved.
     */
    public static long getPlaylistId(Context context) {
        return context.getSharedPreferences("smartisan_music_preferences", Context.MODE_PRIVATE).getLong("playlist_id", -1);
    }

    public static void setPlaylistId(Context context, long playlistId) {
        SharedPreferences.Editor editor = context.getSharedPreferences("smartisan_music_preferences", Context.MODE_PRIVATE).edit();
        editor.putLong("playlist_id", playlistId);
        editor.apply();
    }

    /**
     * Year of a millisecond timestamp, read in the device's default time zone and calendar.
     */
    public static int getYear(long date) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(date);
        return c.get(Calendar.YEAR);
    }

    /**
     * True when at least one CUA row has this audio_id; a failed query gives false.
     */
    public static boolean hasTrackRecord(Context context, String onlineId) {
        Cursor cursor = null;
        boolean hasRecord = false;
        try {
            cursor = context.getContentResolver().query(SmartisanCompat.CUA_EXTERNAL_CONTENT_URI, projection,
                    "audio_id=?", new String[] { onlineId }, null);
            if (cursor != null && cursor.moveToFirst()) {
                hasRecord = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CursorUtils.closeQuietly(cursor);
        }
        return hasRecord;
    }

    /**
     * Reads the original audio id column of the first matching row; -1 when no row matches or the
     * read fails.
     */
    public static long queryTrackId(Context context, String onlineId) {
        long trackId = -1;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(SmartisanCompat.CUA_EXTERNAL_CONTENT_URI, projection,
                    "audio_id=?", new String[] { onlineId }, null);
            if (cursor != null && cursor.moveToFirst()) {
                trackId = cursor.getLong(cursor.getColumnIndex(SmartisanCompat.KEY_ORIG_AUDIO_ID));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return trackId;
    }

    /**
     * Start position from the first matching row; 0 when none matches or the read fails.
     */
    public static long queryStartPosition(Context context, String onlineId) {
        long startPosition = 0;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(SmartisanCompat.CUA_EXTERNAL_CONTENT_URI, projection,
                    "audio_id=?", new String[] { onlineId }, null);
            if (cursor != null && cursor.moveToFirst()) {
                startPosition = cursor.getLong(cursor.getColumnIndex(SmartisanCompat.KEY_START_POSITION));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CursorUtils.closeQuietly(cursor);
        }
        return startPosition;
    }

}
