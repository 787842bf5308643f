/*
 * Builds the service's playback notification, a four-action layout with favorite in slot 0,
 * previous in 1, play/pause in 2 and next in 3. buildFullNotification creates or refreshes the
 * whole layout and fills the shared NotificationInfo with the cover icon, track title and artist
 * text. updateFirstAction, updateThirdAction and applyArtwork each copy an earlier notification's
 * actions, replace one slot or the icon, and rebuild. Every path runs createBuilder, adds the
 * actions in slot order, then calls applyContent, which reads from info. Partial updates therefore
 * reuse whatever the last full build stored there.
 */
package app.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.text.TextUtils;

import android.view.KeyEvent;
import app.music.util.MusicUtils2;

import com.mitara.music.R;
import com.mitara.music.service.SmartisanMusicService;

import mitara.api.NotificationSmt;

public class PlaybackNotificationHelper {
    /**
     * Channel id and name that createBuilder uses for every notification; changing the id
     * registers a separate channel.
     */
    public String channel_id = "1000";
    public String channel_name = "music";
    /**
     * Edge length in pixels that applyArtwork scales cover art to, read from a dimension resource
     * and truncated to int.
     */
    public final int iconSize;
    /**
     * Carries the title, text and icon between calls; each value stays until a later call
     * overwrites it.
     */
    public NotificationInfo info;
    public final SmartisanMusicService service;


    public static class NotificationInfo {
        public String title;
        public String text;
        public Icon icon;

        public String getText() {
            return this.text;
        }

        public String getTitle() {
            return this.title;
        }

        public Icon getIcon() {
            return this.icon;
        }

        public void setText(String mText) {
            this.text = mText;
        }

        public void setTitle(String mTitle) {
            this.title = mTitle;
        }

        public void setIcon(Icon mIcon) {
            this.icon = mIcon;
        }
    }

    public PlaybackNotificationHelper(SmartisanMusicService service) {
        this.service = service;
        this.info = new NotificationInfo();
        this.iconSize = (int) service.getResources().getDimension(R.dimen.osborn_notication_album_size);
    }

    public Notification buildFullNotification(Notification baseNotification, boolean isFavorite) {
        Notification.Action[] actions;
        // Releases the service's current subscription before asking it to subscribe to favorite
        // changes again.
        this.service.releaseSubscription();
        this.service.subscribeFavoriteChanges();
        String favoriteTitle;
        PendingIntent favoriteIntent;
        int favoriteIconRes;
        // The favorite slot's label, icon and intent depend on the passed state. A favorite track
        // gets the liked icon with the cancel label; any other track gets the plain icon with the
        // collect label.
        if (isFavorite) {
            favoriteTitle = this.service.getString(R.string.saved_cancle);
            favoriteIntent = this.service.createPendingIntent(11, 4, -285);
            favoriteIconRes = R.drawable.notify_liked;
        } else {
            favoriteTitle = this.service.getString(R.string.action_collect_song);
            favoriteIntent = this.service.createPendingIntent(12, 4, -285);
            favoriteIconRes = R.drawable.notify_like;
        }
        Notification.Action favoriteAction = new Notification.Action(favoriteIconRes, favoriteTitle, favoriteIntent);

        // Here play/pause follows the service's isSupposedToBePlaying flag, whereas
        // updateThirdAction takes the state as a parameter.
        String playPauseTitle = this.service.getString(this.service.isSupposedToBePlaying ? R.string.pause : R.string.play);
        int playPauseIcon = this.service.isSupposedToBePlaying ? R.drawable.notify_pause : R.drawable.notify_play;

        // With no base notification, or one without actions, all four actions are created fresh in
        // slot order.
        if (baseNotification == null || baseNotification.actions == null) {
            PendingIntent prevIntent = this.service.createPendingIntent(3, 3, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
            PendingIntent nextIntent = this.service.createPendingIntent(2, 2, KeyEvent.KEYCODE_MEDIA_NEXT);
            PendingIntent playPauseIntent = this.service.createPendingIntent(1, 1, -286);
            actions = new Notification.Action[]{favoriteAction, new Notification.Action(R.drawable.notify_prev, this.service.getString(R.string.previous_song), prevIntent), new Notification.Action(playPauseIcon, playPauseTitle, playPauseIntent), new Notification.Action(R.drawable.notify_next, this.service.getString(R.string.next_song), nextIntent)};
        } else {
            // Reuse the existing actions and refresh the favorite slot, for the current track, and
            // the play/pause slot.
            actions = baseNotification.actions;
            // This writes into the base notification's own actions array, so that notification
            // changes too. Slots 1 and 3 and the slot-2 intent are kept as they were.
            actions[0] = favoriteAction;
            actions[2] = new Notification.Action(playPauseIcon, playPauseTitle, actions[2].actionIntent);
        }

        Notification.Builder builder = createBuilder();
        for (Notification.Action action : actions) {
            builder.addAction(action);
        }

        // Here the cover is used at its own size; only applyArtwork scales it. A null or recycled
        // bitmap falls back to the default music icon.
        Bitmap coverArt = this.service.getAlbumArt();
        if (coverArt == null || coverArt.isRecycled()) {
            this.info.setIcon(Icon.createWithResource(this.service, R.drawable.stat_notify_music));
        } else {
            this.info.setIcon(Icon.createWithBitmap(coverArt));
        }

        // With artist "A" and album "B" the text becomes "A - B". With an empty artist and an
        // empty album it is just the unknown-artist string.
        String artist = MusicUtils2.getDisplayArtist(this.service.getArtistName());
        if (TextUtils.isEmpty(artist)) {
            artist = this.service.getString(R.string.unknown_artist);
        }
        String album = MusicUtils2.stripLeadingDots(this.service.getAlbumName());
        if (!TextUtils.isEmpty(album)) {
            artist = artist + " - " + album;
        }
        this.info.setTitle(this.service.getTrackName());
        this.info.setText(artist);

        return applyContent(builder);
    }

    /**
     * Replaces only slot 0 and rebuilds. baseNotification and its actions are read without a
     * check, so both must be non-null. Title, text and icon come from info as last set.
     */
    public Notification updateFirstAction(Notification baseNotification, boolean isFavorite) {
        String favoriteTitle;
        int favoriteIconRes;
        int favoriteCommand;
        if (isFavorite) {
            favoriteTitle = this.service.getString(R.string.saved_cancle);
            favoriteIconRes = R.drawable.notify_liked;
            favoriteCommand = 11;
        } else {
            favoriteTitle = this.service.getString(R.string.action_collect_song);
            favoriteIconRes = R.drawable.notify_like;
            favoriteCommand = 12;
        }

        Notification.Action[] actions = baseNotification.actions;
        PendingIntent favoriteIntent = this.service.createPendingIntent(favoriteCommand, 5, -285);
        actions[0] = new Notification.Action(favoriteIconRes, favoriteTitle, favoriteIntent);

        Notification.Builder builder = createBuilder();
        for (Notification.Action action : actions) {
            builder.addAction(action);
        }

        return applyContent(builder);
    }

    /**
     * Replaces slot 2 with a freshly built play/pause action, so the base needs an actions array
     * of at least three entries, as a full build provides.
     */
    public Notification updateThirdAction(Notification baseNotification, boolean isPlaying) {
        int playPauseIcon = isPlaying ? R.drawable.notify_pause : R.drawable.notify_play;
        String playPauseTitle = this.service.getString(isPlaying ? R.string.pause : R.string.play);
        Notification.Action[] actions = baseNotification.actions;
        PendingIntent playPauseIntent = this.service.createPendingIntent(1, 1, -286);
        actions[2] = new Notification.Action(playPauseIcon, playPauseTitle, playPauseIntent);

        Notification.Builder builder = createBuilder();
        for (Notification.Action action : actions) {
            builder.addAction(action);
        }

        return applyContent(builder);
    }

    public Notification applyArtwork(Notification baseNotification, Bitmap artwork) {
        Icon icon;
        // Scaling to iconSize by iconSize ignores the source aspect ratio, so non-square art is
        // stretched, and filtering is off.
        if (artwork == null || artwork.isRecycled()) {
            icon = Icon.createWithResource(this.service, R.drawable.stat_notify_music);
        } else {
            int size = this.iconSize;
            icon = Icon.createWithBitmap(Bitmap.createScaledBitmap(artwork, size, size, false));
        }

        Notification.Builder builder = createBuilder();
        Notification.Action[] actions = baseNotification.actions;
        for (Notification.Action action : actions) {
            builder.addAction(action);
        }

        // Storing the icon in info keeps it for later partial updates.
        this.info.setIcon(icon);
        return applyContent(builder);
    }

    /**
     * Each call makes a new builder and registers the channel again with minimum importance, no
     * lights, no badge and secret lock-screen visibility. The content intent opens the viewer
     * activity in a new task.
     */
    public final Notification.Builder createBuilder() {
        Intent intent = new Intent("com.mitara.music.PLAYBACK_VIEWER").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Notification.Builder builder = new Notification.Builder(this.service);
        builder.setContentIntent(PendingIntent.getActivity(this.service, 0, intent, PendingIntent.FLAG_IMMUTABLE)).setStyle(NotificationSmt.new_SmartisanMediaStyle()).setShowWhen(false);
        NotificationChannel mChannel = new NotificationChannel(this.channel_id, this.channel_name, NotificationManager.IMPORTANCE_MIN);
        mChannel.enableLights(false);
        mChannel.setShowBadge(false);
        mChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
        ((NotificationManager) this.service.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(mChannel);
        builder.setChannelId(this.channel_id);
        return builder;
    }

    /**
     * Shared last step: copies the stored title, text and icon onto the builder and builds the
     * notification.
     */
    public final Notification applyContent(Notification.Builder builder) {
        builder.setContentTitle(this.info.getTitle());
        builder.setContentText(this.info.getText());
        builder.setSmallIcon(this.info.getIcon());
        return builder.build();
    }
}
