/*
 * Holds one list row that shows either a cloud SongInfo, through bind, or a local Track, through
 * bindTrack; each bind clears the other object, so at most one of song and track is set. Both
 * paths choose the title colour by whether the path is among SmartisanApplication's registered
 * names, load a cover, and make the holder the more button's click listener. onClick picks a popup
 * from whichever object is set: a cloud song that MusicUtils2 finds on the device is swapped for
 * its Track first, and the host activity decides whether a FragmentController is passed or a
 * bottom MoreActionPopup is used. setFragmentController must be called before a tap for the
 * controller to reach those popups.
 */
package app.ui.adapter;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import app.cloud.bean.SongInfo;
import app.data2.ImageLoaderConfig;
import app.music.tablet.popup.MoreActionPopup;
import app.music.util.MusicUtils;
import app.music.util.MusicUtils2;
import app.music.util.ViewUtils;
import app.ui.holders.SizedImageViewAware;

import com.mitara.music.R;
import com.mitara.music.SmartisanApplication;
import com.mitara.music.activities.PlaybackActivity;
import com.mitara.music.entity.Track;
import com.mitara.music.fragments.FragmentController;
import com.mitara.music.fragments.LocalSongMoreFragmentPopupWindow;
import com.mitara.music.fragments.SongActionFragmentPopupWindow;
import com.mitara.music.ui.widgets.MusicDownloadView;
import com.mitara.music.ui.widgets.StretchTextView;
import com.mitara.music.utils.ImageGetter;

public class SongInfoHolder extends PlayStateHolder {

    /**
     * Normal title colours; the highlight variant below is used for registered paths and, in bind,
     * for net songs.
     */
    private ColorStateList songTitleColor;
    private ColorStateList songHighlightTitleColor;
    private Activity activity;
    private FragmentController fragmentController;
    private Track track;

    public SongInfoHolder(Activity activity, View row_view, ImageView albumView, StretchTextView titleView,
            TextView artistView, ImageButton moreButton, MusicDownloadView downloadView) {
        // Passes this row's views up to PlayStateHolder, leaving the other slots null.
        super(null, row_view, albumView, null, titleView, artistView, moreButton, downloadView, null, null);
        this.activity = activity;
        songTitleColor = this.activity.getResources().getColorStateList(R.color.song_title_color);
        songHighlightTitleColor = this.activity.getResources().getColorStateList(R.color.song_highlight_title_color);
    }

    public void setFragmentController(FragmentController fragmentController) {
        this.fragmentController = fragmentController;
    }

    /**
     * Clears song so the more button takes the local-track path in onClick.
     */
    public void bindTrack(Track track) {
        this.track = track;
        song = null;
        titleView.setText(track.getTrackName());
        // A track whose path is among the registered names gets the highlight colour, and flag 1
        // is added to the Track itself.
        if(SmartisanApplication.getRegisteredNames().contains(track.getPath())) {
            titleView.setTextColor(songHighlightTitleColor);
            this.track.addFlag(1);
        } else {
            titleView.setTextColor(songTitleColor);
        }
        artistView.setText(track.getAlbumName());
        // A local track always shows the download view at a full 360-degree sweep with the
        // download icon.
        downloadView.setVisibility(View.VISIBLE);
        downloadView.setSweepAngleNow(360.0F);
        downloadView.setImageResource(R.drawable.cloud_config_download);

        String album_logo_url = track.getAlbumLogo();
        String image_key;
        // The track's own album logo URL is used when it is non-empty; otherwise a key is derived
        // from the track through ImageGetter.
        if (TextUtils.isEmpty(album_logo_url)) {
            image_key = ImageGetter.getTrackAlbumKey(track);
        } else {
            image_key = album_logo_url;
        }
        int baseSize = ImageLoaderConfig.getInstance().getBaseSize();
        int cellSize = ImageLoaderConfig.getInstance().getCellSize();
        TrackItemHolder.imageLoader.displayImage(image_key,
                new SizedImageViewAware(albumCover, true, baseSize, cellSize), TrackItemHolder.generatedCoverOptions);
        itemView.setBackgroundResource(R.drawable.ripple_drawable_white_selector);
        moreButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == moreButton) {

            ViewUtils.disableBriefly(v);
            // Cloud songs go through the id lookup below; a holder bound with bindTrack, or one
            // whose song was already swapped for a Track, takes the track branch.
            if (null != song) {
                long id = MusicUtils2.findTrackId(song.getSongId(), song.getAlbumName(),
                        song.getSongName());
                // A positive id means the cloud song already exists locally. The holder switches
                // to that Track and drops song, so later taps use the local-track branch.
                if (id > 0) { // downloaded
                    // Takes the first Track returned for the id; the lookup is expected to return
                    // at least one.
                    track = MusicUtils2.getTrackById(id).get(0);
                    if(SmartisanApplication.getRegisteredNames().contains(track.getPath())) {
                        track.addFlag(1);
                    }
                    song = null;
                    LocalSongMoreFragmentPopupWindow songTrackMoreFragment = new LocalSongMoreFragmentPopupWindow();

                    // Only an external-display activity other than PlaybackActivity hands the
                    // controller to this popup; it is shown through the activity's fragment
                    // manager either way.
                    if(MusicUtils2.isExtDisplayActivity(activity) && !(activity instanceof PlaybackActivity)) {
                        songTrackMoreFragment.setController(fragmentController);
                    }

                    Bundle args = new Bundle();
                    args.putParcelable("song", track);
                    args.putInt("position", 0);
                    songTrackMoreFragment.setArguments(args);
                    songTrackMoreFragment.setShowFirstItem(false);
                    songTrackMoreFragment.showPopup(activity.getFragmentManager(),
                            track.getTrackName());
                } else {

                    // The song was not found on the device, so the cloud action popup is shown
                    // with the SongInfo itself.
                    SongActionFragmentPopupWindow songActionFragmentPopupWindow = new SongActionFragmentPopupWindow();
                    Bundle args = new Bundle();
                    args.putSerializable("song", song);
                    songActionFragmentPopupWindow.setArguments(args);
                    // In the same external-display case the popup gets the controller; otherwise
                    // it gets the host activity.
                    if(MusicUtils2.isExtDisplayActivity(activity) && !(activity instanceof PlaybackActivity)) {
                        songActionFragmentPopupWindow.setFragmentController(fragmentController);
                    } else {
                        songActionFragmentPopupWindow.setHostActivity(activity);
                    }
                    // Unlike the local popups, this one is shown through the child fragment
                    // manager of the holder's fragment.
                    songActionFragmentPopupWindow.showPopup(fragment.getChildFragmentManager(), song.getSongName());
                }
            } else if (null != track) {
                Bundle args = new Bundle();
                args.putParcelable("song", track);
                args.putInt("position", 0);
                // In the external-display case the actions appear in a MoreActionPopup below the
                // row; elsewhere the local-song popup is shown, here always with the controller.
                if(MusicUtils2.isExtDisplayActivity(activity) && !(activity instanceof PlaybackActivity)) {
                    showSongActions(track, getItemView());
                } else {
                    LocalSongMoreFragmentPopupWindow songTrackMoreFragment = new LocalSongMoreFragmentPopupWindow();
                    songTrackMoreFragment.setController(fragmentController);
                    songTrackMoreFragment.setArguments(args);
                    songTrackMoreFragment.setShowFirstItem(false);
                    songTrackMoreFragment.showPopup(activity.getFragmentManager(), track.getTrackName());
                }
            }
        }
    }

    @Override
    public void bind(SongInfo info) {
        // Stops any running download animation and unbinds the previous song before the new one is
        // stored, then clears track so onClick takes the cloud branch.
        downloadView.cancelAnimation();
        unbind();
        this.song = info;
        track = null;
        String image_key;
        // The cover is optional in this holder; when present it loads the 220 thumbnail URL built
        // from the album logo.
        if (null != albumCover) {
            image_key = MusicUtils.getThumbUrl220(song.getAlbumLogo());
            TrackItemHolder.imageLoader.displayImage(image_key,
                    new com.nostra13.universalimageloader.core.imageaware.ImageViewAware(albumCover, true), TrackItemHolder.albumLogoOptions);
        }
        titleView.setText(song.getSongName());
        // Net songs are highlighted as well as registered paths.
        if(SmartisanApplication.getRegisteredNames().contains(song.getPath()) || song.isNetSong()) {
            titleView.setTextColor(songHighlightTitleColor);
        } else {
            titleView.setTextColor(songTitleColor);
        }
        String artist = MusicUtils2.getDisplayArtist(song.getSingers());
        artistView.setText(artist);
        moreButton.setOnClickListener(this);
        itemView.setBackgroundResource(R.drawable.ripple_drawable_white_selector);
        // Starts observing the song's state last, after every view has been filled for it.
        observeSongState(song);
    }

    /**
     * Shows the local track's actions in a popup anchored below the given row view, with position
     * fixed at 0.
     */
    private void showSongActions(Track track, View row_view) {

        Bundle args = new Bundle();
        args.putParcelable("song", track);
        args.putInt("position", 0);
        MoreActionPopup morePopup = MoreActionPopup.create(activity, fragmentController, args,
                row_view, null);
        morePopup.showOnBottom();
    }
}
