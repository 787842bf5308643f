/*
 * Binds one music result row in the voice results list and turns its clicks into actions. bind
 * must run before any click, since the click paths and bindInfo read the stored MusicModel. Header
 * view types fill a cover, title and detail block, while item view types fill a single track row
 * chosen by the model's index. A click on the info block opens a playback, album or artist screen
 * depending on view type. Clicks on the play button or a track row go to the OnMusicClickListener,
 * if one is set.
 */
package com.mitara.music.ui.widgets.voice.viewholder;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.voice.binder.ModelBinder;
import app.voice.model.MusicModel;
import app.voice.util.MediaUtils;
import app.music.util.MusicUtils2;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.mitara.music.R;
import com.mitara.music.ui.widgets.voice.model.IModel;

import mitara.app.voiceassistant.MediaStruct;

public class ViewHolderMusic extends ModelBinder implements View.OnClickListener {
    public TextView mainText;

    public ImageView coverImage;
    public TextView titleText;
    public TextView subtitleText;
    public TextView detailText;
    public ImageView playButton;

    public ImageView playingIcon;
    public TextView rowTitle;
    public TextView rowTime;

    public View infoGroup;
    public View listGroup;

    public MusicModel model;

    /**
     * Optional; without it, clicks on the play button and on track rows do nothing.
     */
    public OnMusicClickListener clickListener;

    public ViewHolderMusic(Context context, View itemView) {
        super(context, itemView);
        mainText = (TextView) itemView.findViewById(R.id.result_entry);
        coverImage = (ImageView) itemView.findViewById(R.id.music_result_cover);
        titleText = (TextView) itemView.findViewById(R.id.music_result_title);
        subtitleText = (TextView) itemView.findViewById(R.id.music_result_subtitle);
        detailText = (TextView) itemView.findViewById(R.id.music_result_detail);
        playButton = (ImageView) itemView.findViewById(R.id.music_btn_play);

        playingIcon = (ImageView) itemView.findViewById(R.id.playing_indicator);
        infoGroup = itemView.findViewById(R.id.music_result_info);
        listGroup = itemView.findViewById(R.id.item_extra_info);
        rowTitle = (TextView) itemView.findViewById(R.id.extra_title);
        rowTime = (TextView) itemView.findViewById(R.id.extra_time);

        // The holder handles all three clickable areas itself and tells them apart by view id in
        // onClick.
        playButton.setOnClickListener(this);
        listGroup.setOnClickListener(this);
        infoGroup.setOnClickListener(this);
    }

    @Override
    public void bind(IModel model, boolean show) {
        this.model = (MusicModel)model;
        MediaStruct struct = this.model.struct;
        // The flag only toggles the result_entry text; everything else depends on viewType.
        mainText.setVisibility(show == true ? View.VISIBLE : View.GONE);
        // Number of titles in the struct; the album and artist headers use it both as the plural
        // quantity and as the first format argument, e.g. 3 titles selects the plural form for 3
        // and prints 3.
        int songCount = this.model.struct.mTitle.size();
        switch (this.model.viewType) {
            case MusicModel.TYPE_IMAGE_GROUP_HEADER:
                // The image header shows the first title, with the album as its detail line.
                String title = struct.mTitle.get(0);
                bindInfo(resources.getString(R.string.content_description_type_song), title, struct.mAlbum);
                break;
            case MusicModel.TYPE_ALBUM_GROUP_HEADER:
                bindInfo(resources.getString(R.string.action_bar_search_item_album), struct.mAlbum, resources.getQuantityString(R.plurals.xs_songs, songCount, songCount, struct.mArtist));
                break;
            case MusicModel.TYPE_ARTIST_GROUP_HEADER:
                bindInfo(resources.getString(R.string.action_bar_search_item_artist), struct.mArtist, resources.getQuantityString(R.plurals.xs_albums, songCount, songCount));
                break;
            case MusicModel.TYPE_IMAGE_GROUP_ITEM:
            case MusicModel.TYPE_ALBUM_GROUP_ITEM:
            case MusicModel.TYPE_ARTIST_GROUP_ITEM:
                infoGroup.setVisibility(View.GONE);
                listGroup.setVisibility(View.VISIBLE);
                // model.index picks which entry of the parallel title, time and id lists this row
                // shows.
                rowTitle.setText(struct.mTitle.get(this.model.index));
                rowTime.setText(MediaUtils.formatDuration(struct.mTime.get(this.model.index)));
                // The indicator appears only on the row whose id equals the model's audioId, and
                // its image follows model.playing.
                if (struct.mId.get(this.model.index).longValue() == this.model.audioId) {
                    playingIcon.setImageResource(this.model.playing ? R.drawable.smartisan_music_play_mini_pause : R.drawable.smartisan_indicator_playing);
                    playingIcon.setVisibility(View.VISIBLE);
                } else {
                    playingIcon.setVisibility(View.GONE);
                }
                break;
        }
    }

    public final void openDetails() {
        // Item view types match no case, so nothing opens here for them; their clicks arrive
        // through the track-row listener instead, because bind hides the info block for items.
        switch (this.model.viewType) {
            case MusicModel.TYPE_IMAGE_GROUP_HEADER:
                openPlaybackViewer();
                break;
            case MusicModel.TYPE_ALBUM_GROUP_HEADER:
                openAlbum(model.struct.mAlbumId, model.struct.mAlbum, model.struct.mArtist);
                break;
            case MusicModel.TYPE_ARTIST_GROUP_HEADER:
                openArtist(model.struct.mArtistId, model.struct.mArtist);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.music_result_info:
                openDetails();
                break;
            case R.id.music_btn_play:
                // The play button sends mode 1 with isPlayButton true; a track row sends mode 0
                // with false, leaving the listener to tell them apart.
                dispatchPlayOrPause(model, 1, true);
                break;
            case R.id.item_extra_info:
                dispatchPlayOrPause(model, 0, false);
                break;
        }
    }

    public void setOnMusicClickListener(OnMusicClickListener listener) {
        clickListener = listener;
    }

    public final void dispatchPlayOrPause(MusicModel model, int playMode, boolean isPlayButton) {
        if (clickListener != null) {
            clickListener.playOrPause(model, playMode, isPlayButton);
        }
    }

    public final void bindInfo(String title, String subtitle, String detail) {
        // Header layout: hides the track row and shows the info block, the reverse of the item
        // branch in bind.
        listGroup.setVisibility(View.GONE);
        infoGroup.setVisibility(View.VISIBLE);
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageOnFail(R.drawable.audio_default_background);
        // Resetting before loading clears a recycled view's old cover while the new one loads; a
        // failed load shows the default background.
        builder.resetViewBeforeLoading(true);
        builder.cacheOnDisc(true);
        DisplayImageOptions options = builder.build();
        String cacheUri = "content://media/external/audio/media/" + model.struct.mId.get(0) + "/albumart";
        ImageLoader.getInstance().displayImage(cacheUri, coverImage, options);
        titleText.setText(title);
        subtitleText.setText(subtitle);
        detailText.setText(detail);
        // While playing, the button gets the disabled drawable and the pause description;
        // otherwise it gets the enabled drawable and the play description.
        playButton.setBackgroundResource(model.playing ? R.drawable.play_button_disabled_animated : R.drawable.play_button_enabled_animated);
        playButton.setContentDescription(
                model.playing ? resources.getString(R.string.content_description_pause) : resources.getString(R.string.content_description_play));
    }

    public final void openPlaybackViewer() {
        Intent intent = new Intent("com.mitara.music.PLAYBACK_VIEWER");
        // Single top reuses the viewer if it is already on top instead of stacking another copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("launch_from_music", true);
        MusicUtils2.setLaunchTypePhone(intent);
        // Custom enter and exit animations are passed as resource ids together with the start.
        ActivityOptions anim = ActivityOptions.makeCustomAnimation(context, 33751040, 33751047);
        context.startActivity(intent, anim.toBundle());
    }

    public final void openArtist(long artistId, String artist) {
        Intent intent = new Intent("com.smartisan.music.BROWSER_ARTIST_ALBUM");
        Bundle bundle = new Bundle();
        bundle.putLong("artist_id", artistId);
        bundle.putString("artist", artist);

        // Arguments travel as a nested bundle under the key param rather than as top-level extras.
        intent.putExtra("param", bundle);
        // Clear top drops any activities above an existing instance of the target.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        MusicUtils2.setLaunchTypePhone(intent);
        context.startActivity(intent);
    }

    public final void openAlbum(long albumId, String albumName, String artist) {
        Intent intent = new Intent("com.smartisan.music.BROWSER_ALBUM");
        Bundle bundle = new Bundle();
        bundle.putLong("album_id", albumId);
        bundle.putString("album_name", albumName);
        bundle.putString("artist", artist);

        intent.putExtra("param", bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        MusicUtils2.setLaunchTypePhone(intent);
        context.startActivity(intent);
    }

    public interface OnMusicClickListener {
        public void playOrPause(MusicModel model, int playMode, boolean isPlayButton);
    }
}
