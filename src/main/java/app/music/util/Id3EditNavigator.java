/*
 * Starts tag editing, playlist picking, add-to-playlist mode and album cover picking. On phones
 * these open as activities; on tablets they are fragments pushed onto a FragmentController. The
 * tablet helpers find that controller through findController or the direct parent fragment, and
 * they put the item in the arguments Bundle under the same keys as the phone intents. Cover
 * picking spans two calls: pickAlbumCover records the album and starts a picker, and the host
 * activity must pass the result to handleCoverResult.
 */
package app.music.util;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import app.cloud.bean.SongInfo;

import com.mitara.music.R;
import com.mitara.music.activities.AddModeActivity;
import com.mitara.music.activities.Id3EditActivity;
import com.mitara.music.activities.OnlineSearchAlbumCoverActivity;
import com.mitara.music.entity.Album;
import com.mitara.music.entity.Track;
import com.mitara.music.fragments.FragmentController;
import com.mitara.music.fragments.PlaylistPickerFragment;
import com.mitara.music.service.PlayListService;
import com.mitara.music.tablet.fragments.AllTracksTabletFragment;
import com.mitara.music.tablet.fragments.Id3EditTabletFragment;
import com.mitara.music.utils.AlbumCoverHelper;

/**
 * used for navigating id3 tag edit.
 */
public class Id3EditNavigator {

    public static void editTrackTags(Activity activity, Track track) {
        // Cached songs are refused with a message instead of opening the editor.
        if(track.isCacheSong()){
            ToastManager.getInstance().showMessageById(activity, R.string.edit_id3_tag_failed_reason_locksong);
            return;
        }
        Intent intent = new Intent(activity, Id3EditActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("edit_song_id3_tag", track);
        // The track is nested in a Bundle under "edit_id3_tag_param" rather than stored as a
        // direct extra. The album editor uses the same layout with the "edit_album_id3_tag" key.
        intent.putExtra("edit_id3_tag_param", bundle);
        int[] anim = new int[]{0, 33751041};
        intent.putExtra(SmartisanCompat.KEY_ANIM_RESOURCE_ID, anim);
        // Uses request code 2, which lies outside the 0 and 1 cover codes that isLocalPickRequest
        // recognizes.
        activity.startActivityForResult(intent, 2);
        activity.overridePendingTransition(33751040, 33751047);
    }

    public static void editAlbumTags(Fragment fragment, Album album, int requestCode) {
        if (fragment == null) {
            return;
        }

        Activity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }

        Intent intent = new Intent(fragment.getActivity(), Id3EditActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("edit_album_id3_tag", album);
        intent.putExtra("edit_id3_tag_param", bundle);
        int[] anim = new int[]{0, 33751041};
        intent.putExtra(SmartisanCompat.KEY_ANIM_RESOURCE_ID, anim);

        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(33751040, 33751047);
    }

    /**
     * Checks the fragment, then its parent, then returns the grandparent. The casts are unchecked,
     * so the fragment must be a controller or sit one or two levels below one; a fragment with no
     * parent is cast as it is.
     */
    public static FragmentController findController(Fragment fragment) {
        if (fragment instanceof FragmentController) {
            return (FragmentController) fragment;
        }

        Fragment parentFragment = fragment.getParentFragment();
        if (parentFragment == null) {
            return (FragmentController) fragment;
        }

        if (parentFragment instanceof FragmentController) {
            return (FragmentController) parentFragment;
        }

        return (FragmentController) parentFragment.getParentFragment();
    }

    public static void openTrackEditorTablet(Fragment fragment, Track track) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("edit_song_id3_tag", track);
        FragmentController controller = findController(fragment);

        Fragment fragmentEdit = new Id3EditTabletFragment();
        fragmentEdit.setArguments(bundle);
        controller.addFragmentToStack(fragmentEdit);
    }

    public static void openAlbumEditorTablet(Fragment fragment, Album album) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("edit_album_id3_tag", album);
        // Unlike openTrackEditorTablet, only the direct parent is used, so this must be called
        // from a fragment whose parent is the controller.
        FragmentController controller = (FragmentController) fragment.getParentFragment();

        Fragment fragmentEdit = new Id3EditTabletFragment();
        fragmentEdit.setArguments(bundle);
        controller.addFragmentToStack(fragmentEdit);
    }

    public static void addPlaylistPicker(Fragment fragment, long trackId, boolean showBtn) {
        addPlaylistPicker(findController(fragment), trackId, showBtn);
    }

    public static void addPlaylistPicker(FragmentController controller, long id, boolean showBtn) {
        addPlaylistPicker(controller, null, id, showBtn);
    }

    /**
     * The picker gets the audio id, an optional serialized SongInfo under "song", and add_audio
     * set to true; showBtn passes through as "show_btn".
     */
    public static void addPlaylistPicker(FragmentController controller, SongInfo songInfo, long id, boolean showBtn) {
        Bundle bundle = new Bundle();
        bundle.putLong("audio_id", id);
        if(songInfo != null) {
            bundle.putSerializable("song", songInfo);
        }
        bundle.putBoolean("add_audio", true);
        bundle.putBoolean("show_btn", showBtn);

        Fragment fragment = new PlaylistPickerFragment();
        fragment.setArguments(bundle);
        controller.addFragmentToStack(fragment);

    }

    public static void openAddModeTablet(Fragment fragment, long playlistId, String playlistName) {
        // The shared PlayListService is reset, cleared and bound to the playlist before the track
        // list opens, so the browser starts from that state.
        PlayListService.getInstance().reset();
        PlayListService.getInstance().clear();
        PlayListService.getInstance().setPlaylistId(playlistId);

        Bundle bundle = new Bundle();
        bundle.putBoolean("add_mode", true);
        bundle.putLong("playlist_id", playlistId);
        bundle.putString("playlist_name", playlistName);
        FragmentController controller = findController(fragment);

        Fragment musicFragment = new AllTracksTabletFragment();
        musicFragment.setArguments(bundle);
        controller.addFragmentToStack(musicFragment);
    }

    public static void openAddMode(Activity activity, long playlistId, String playlistName) {
        // Only reset is called here, whereas the tablet path also clears the service and sets the
        // playlist id.
        PlayListService.getInstance().reset();

        Intent intent = new Intent(activity, AddModeActivity.class);
        intent.putExtra("add_mode", true);
        intent.putExtra("playlist_id", playlistId);
        intent.putExtra("playlist_name", playlistName);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.trackbrowser_activity_open_enter,
                33751047);
    }

    /**
     * The album is stored in AlbumCoverHelper before launching, because handleCoverResult reads it
     * back through getCurrentAlbumId(). Request codes 0 (gallery) and 1 (online search) must match the
     * cases there.
     */
    public static void pickAlbumCover(Activity activity, boolean isOnline, Album album) {
        AlbumCoverHelper.getInstance().setCurrentAlbum(album);
        if (!isOnline) {
            activity.startActivityForResult(createCoverPickIntent(), 0);
        } else {
            Intent intent = new Intent(activity, OnlineSearchAlbumCoverActivity.class);
            intent.putExtra("album_name", album.getAlbumName());
            intent.putExtra("album_artist", album.getAlbumArtist());
            activity.startActivityForResult(intent, 1);
        }

        activity.overridePendingTransition(33751040, 33751047);
    }

    public static Intent createCoverPickIntent() {
        // Asks for an image restricted to one gallery package, cropped square to 520 by 520
        // pixels. return-data is set so the bitmap comes back inline in the "data" extra, which
        // handleCoverResult reads for request code 0.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
        intent.setPackage("com.android.gallery3d");
        intent.setType("image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 520);
        intent.putExtra("outputY", 520);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("return-data", true);
        intent.putExtra("noFaceDetection", true);
        MusicUtils2.setLaunchTypePhone(intent);
        int[] anim = new int[]{0, 33751041};
        intent.putExtra(SmartisanCompat.KEY_ANIM_RESOURCE_ID, anim);
        return intent;
    }

    public static void handleCoverResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Any cancelled or failed result drops the album stored by pickAlbumCover; on success the
        // album is left in place.
        if (resultCode != Activity.RESULT_OK) {
            AlbumCoverHelper.getInstance().clearCurrentAlbum();
            return;
        }

        // Request codes other than 0 and 1 are ignored.
        switch (requestCode) {
            // picked from the gallery
            case 0:
                if (data != null) {
                    // The bitmap is saved for the album that pickAlbumCover recorded.
                    Bitmap image = data.<Bitmap>getParcelableExtra("data");
                    if (image != null) {
                        AlbumCoverHelper.getInstance().updateLocalAlbumCover(AlbumCoverHelper.getInstance().getCurrentAlbumId(), image, "0");
                    }
                }
                break;
            // picked from the online search
            case 1:
                if (data != null) {
                    // The online search activity returns the chosen image's location as the result
                    // URI, which is then saved through saveCoverFromUri.
                    String path = data.getData().toString();
                    AlbumCoverHelper.getInstance().saveCoverFromUri(path);
                }
                break;
        }
    }

    public static boolean isOnlineSearchResult(int requestCode) {
        return requestCode == 100;
    }

    public static boolean isLocalPickRequest(int requestCode) {
        // True for both codes that pickAlbumCover starts: 0 for the gallery and 1 for the online
        // search.
        return requestCode == 0
                || requestCode == 1;
    }
}
