/*
 * Static helpers that open the app's screens in three ways. Most in-app screens are created as
 * fragments, given their arguments in a Bundle and pushed with
 * FragmentController.addFragmentToStack. Other screens are reached by an Intent to MusicMain with
 * a custom action and FLAG_ACTIVITY_CLEAR_TOP, while playlists and directories go through an
 * explicit component started from the application context. The Bundle and extra keys are the
 * contract with the receiving fragment or activity, so a key renamed here must be renamed where it
 * is read.
 */
package app.data2;

import android.app.Activity;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import app.music.util.Logger;
import app.music.util.MusicUtils2;
import app.music.util.TrackerReporter;

import com.mitara.music.R;
import com.mitara.music.SmartisanApplication;
import com.mitara.music.activities.MusicMain;
import com.mitara.music.activities.SearchActivity;
import com.mitara.music.activities.WebViewActivity;
import com.mitara.music.base.AnimationFragment;
import com.mitara.music.entity.Album;
import com.mitara.music.entity.Artist;
import com.mitara.music.entity.Directory;
import com.mitara.music.entity.Playlist;
import com.mitara.music.fragments.AlbumDetailFragment;
import com.mitara.music.fragments.AlbumFragment;
import com.mitara.music.fragments.AlbumTrackFragment;
import com.mitara.music.fragments.AllTracksFragment;
import com.mitara.music.fragments.ArtistAlbumsFragment;
import com.mitara.music.fragments.ArtistDetailFragment;
import com.mitara.music.fragments.ArtistInfoFragment;
import com.mitara.music.fragments.CollectionDetailFragment;
import com.mitara.music.fragments.DirTrackFragment;
import com.mitara.music.fragments.FragmentController;
import com.mitara.music.fragments.HotSongFragment;
import com.mitara.music.fragments.MineFragment;
import com.mitara.music.fragments.SavedSongsFragment;
import com.mitara.music.fragments.TracksFragment;

public class Navigator {

  /**
   * Opens album detail with animation left on, by passing false for aAnimationDisabled.
   */
  public static void openAlbumDetail(FragmentController fc,
      long aAlbumId, long aArtistId) {
    openAlbumDetail(fc, aAlbumId, aArtistId, false);
  }


  /**
   * 在线模式的专辑歌单界面
   *
   * @param aAlbumId
   */
  public static void openCollectionDetail(FragmentController fc, long aAlbumId) {
    Bundle bundle = new Bundle();
    // The id is stored under online_collection_id, the key handed to CollectionDetailFragment.
    bundle.putLong("online_collection_id", aAlbumId);

    Fragment collectionDetail = new CollectionDetailFragment();
    collectionDetail.setArguments(bundle);
    fc.addFragmentToStack(collectionDetail);
  }

  /**
   * 在线模式的喜欢的音乐界面
   */
  public static void openSavedSongs(FragmentController fc, boolean aAnimationDisabled) {
    Logger.log("startSaveSongFragment ...");
    AnimationFragment fragment = new SavedSongsFragment();

    fragment.setAnimationDisabled(aAnimationDisabled);
    fc.addFragmentToStack(fragment);
  }

  /**
   * 在线模式的全部歌曲界面
   */
  public static void openAllTracks(FragmentController fc, boolean aAnimationDisabled) {
    Logger.log("startSongFragment ...");
    AnimationFragment fragment = new AllTracksFragment();

    fragment.setAnimationDisabled(aAnimationDisabled);
    fc.addFragmentToStack(fragment);
  }

  /**
   * 在线模式的歌单详情界面
   *
   * @param aAlbumId
   * @param aArtistId
   */
  public static void openAlbumDetail(FragmentController fc, long aAlbumId,
      long aArtistId, boolean aAnimationDisabled) {
    Bundle bundle = new Bundle();
    // Both ids go into one Bundle; online_artist_id is the same key openHotSongs, openArtistDetail
    // and openArtistInfo use for the artist id.
    bundle.putLong("online_album_id", aAlbumId);
    bundle.putLong("online_artist_id", aArtistId);

    AlbumDetailFragment albumDetail = new AlbumDetailFragment();
    albumDetail.setArguments(bundle);
    albumDetail.setAnimationDisabled(aAnimationDisabled);
    fc.addFragmentToStack(albumDetail);

  }

  /**
   * 在线模式热门歌曲界面
   *
   * @param aArtistId
   * @param aArtistName
   */
  public static void openHotSongs(FragmentController fc, long aArtistId, String aArtistName) {
    Bundle bundle = new Bundle();
    bundle.putLong("online_artist_id", aArtistId);
    // The name travels with the id under online_artist_name, the same pair of keys openArtistInfo
    // uses.
    bundle.putString("online_artist_name", aArtistName);

    Fragment fragment = new HotSongFragment();
    fragment.setArguments(bundle);
    fc.addFragmentToStack(fragment);
  }

  /**
   * 在线模式的歌手详情界面
   *
   * @param aArtistId
   */
  public static void openArtistDetail(FragmentController fc, long aArtistId) {
    // Opens artist detail with animation left on.
    openArtistDetail(fc, aArtistId, false);
  }

  public static void openArtistDetail(FragmentController fc, long aArtistId,
      boolean aAnimationDisabled) {
    Bundle bundle = new Bundle();
    bundle.putLong("online_artist_id", aArtistId);

    ArtistDetailFragment artistFragment = new ArtistDetailFragment();
    artistFragment.setArguments(bundle);
    artistFragment.setAnimationDisabled(aAnimationDisabled);
    fc.addFragmentToStack(artistFragment);

  }

  /**
   * 本地模式的歌手所属专辑列表界面
   */
  public static void openArtistAlbums(FragmentController fc, long aArtistId, String aArtistName,
      String aArtistAlbumArtist) {
    Bundle bundle = new Bundle();
    // The Activity is needed only to resolve the R.string.album label; with no Activity attached
    // the method returns and nothing is pushed.
    Activity activity = fc.getActivity();
    if (activity == null) {
      return;
    }
    bundle.putString("leftKey", activity.getString(R.string.album));
    bundle.putString("artist", aArtistName);

    Artist artist = new Artist();
    artist.setArtistName(aArtistName);
    artist.setArtistId(aArtistId);
    // TextUtils.isEmpty covers both null and the empty string, so openArtistAlbums(fc, 5, "X",
    // null) stores album artist "X", while a non-empty last argument is used as given.
    artist.setAlbumArtist(!TextUtils.isEmpty(aArtistAlbumArtist)
        ? aArtistAlbumArtist
        : aArtistName);

    // The artist name is sent twice: as a plain string under "artist" and inside this Artist
    // entity.
    bundle.putParcelable("artist_entity", artist);

    Fragment artistAlbumsFragment = new ArtistAlbumsFragment();
    artistAlbumsFragment.setArguments(bundle);
    fc.addFragmentToStack(artistAlbumsFragment);
  }


  /**
   * 在线模式的歌手信息界面
   */
  public static void openArtistInfo(FragmentController fc, long aArtistId, String aArtistName) {
    Bundle bundle = new Bundle();
    bundle.putLong("online_artist_id", aArtistId);
    bundle.putString("online_artist_name", aArtistName);


    Fragment fragment = new ArtistInfoFragment();
    fragment.setArguments(bundle);
    fc.addFragmentToStack(fragment);
  }

  /**
   * 跳到搜索界面
   */
  public static void openSearch(Activity activity) {
    // A null Activity makes this a no-op, with no transition and no tracking event.
    if (activity != null) {
      Intent intent = new Intent(activity, SearchActivity.class);
      // CLEAR_TOP finishes any activities above an existing SearchActivity in the task instead of
      // stacking a second one.
      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      activity.startActivity(intent);
      // Must follow startActivity to take effect; the two numbers are passed as the enter and exit
      // animation resources.
      activity.overridePendingTransition(33751040, 33751047);
      // Only a MusicMain caller has its firstResume flag cleared; other activities are left
      // untouched.
      if (activity instanceof MusicMain) {
        ((MusicMain) activity).firstResume = false;
      }
      TrackerReporter.getInstance().logEvent("A020009");
    }
  }

  /**
   * 在线模式歌手界面
   */
  public static void openNetArtist(Activity activity, long aArtistId) {
    // activity must be non-null, as it is both the Intent's context and the caller of
    // startActivity. The artist id goes in as a direct extra, unlike the local screens below that
    // nest their values in a "param" Bundle.
    Intent intent = new Intent(activity, MusicMain.class);
    intent.setAction("com.smartisan.music.BROWSER_NET_ARTIST");
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    intent.putExtra("artist_id", aArtistId);
    MusicUtils2.setLaunchTypePhone(intent);
    activity.startActivity(intent);
  }

  /**
   * 打开网页
   */
  public static void openWebPage(Activity activity, String url, String title) {

    // The url and title are passed through unchecked as the ad_url and ad_title extras.
    Intent intent = new Intent(activity, WebViewActivity.class);
    intent.putExtra("ad_url", url);
    intent.putExtra("ad_title", title);
    activity.startActivity(intent);
    activity.overridePendingTransition(33751040, 33751047);
  }

  /**
   * 本地模式歌手所属专辑界面
   */
  public static void openLocalArtistAlbums(Activity activity, long aArtistId, String aArtistName,
      String aArtistAlbumArtist) {
    Intent intent = new Intent(activity, MusicMain.class);
    intent.setAction("com.smartisan.music.BROWSER_ARTIST_ALBUM");
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

    Bundle bundle = new Bundle();
    bundle.putLong("artist_id", aArtistId);
    // aArtistAlbumArtist is stored as given, with no fallback to the artist name as in
    // openArtistAlbums.
    bundle.putString("album_artist", aArtistAlbumArtist);
    bundle.putString("artist", aArtistName);

    // All three values ride inside one Bundle under the "param" extra, so the receiver must read
    // that Bundle rather than the top-level extras.
    intent.putExtra("param", bundle);
    MusicUtils2.setLaunchTypePhone(intent);
    activity.startActivity(intent);
  }

  /**
   * 在线模式的专辑界面
   */
  public static void openNetAlbum(Activity activity, long aAlbumId) {
    Intent intent = new Intent(activity, MusicMain.class);
    intent.setAction("com.smartisan.music.BROWSER_NET_ALBUM");
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    intent.putExtra("album_id", aAlbumId);
    MusicUtils2.setLaunchTypePhone(intent);
    activity.startActivity(intent);
  }

  /**
   * 本地模式的专辑详情界面
   */
  public static void openLocalAlbum(Activity activity, long aAlbumId, String aAlbumName,
      String aArtistName) {
    Intent intent = new Intent(activity, MusicMain.class);
    intent.setAction("com.smartisan.music.BROWSER_ALBUM");
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

    Bundle bundle = new Bundle();
    bundle.putLong("album_id", aAlbumId);
    bundle.putString("album_name", aAlbumName);
    bundle.putString("artist", aArtistName);

    intent.putExtra("param", bundle);
    MusicUtils2.setLaunchTypePhone(intent);
    activity.startActivity(intent);
  }


  /**
   * 本地模式的专辑歌单界面
   */
  public static void openAlbumTracks(FragmentController fc, long aAlbumId, String aAlbumName,
      String aArtistName) {
    Bundle bundle = new Bundle();
    Activity activity = fc.getActivity();
    if (activity == null) {
      return;
    }
    bundle.putString("leftKey", activity.getString(R.string.album));
    bundle.putInt("album_track_type", 0);
    // Only the id, artist name and album name are filled in; the other Album fields keep their
    // defaults.
    Album album = new Album();
    album.setAlbumId(aAlbumId);
    album.setArtistName(aArtistName);
    album.setAlbumName(aAlbumName);
    bundle.putParcelable("album_entity", album);
    Fragment albumFragment = new AlbumTrackFragment();
    albumFragment.setArguments(bundle);
    fc.addFragmentToStack(albumFragment);
  }

  /**
   * 打开我的界面
   */
  public static void openMine(FragmentController fc, boolean aAnimationDisabled) {
    Logger.log("startMineFragment ...");
    AnimationFragment mineFragment = new MineFragment();
    mineFragment.setAnimationDisabled(aAnimationDisabled);
    fc.addFragmentToStack(mineFragment);
  }

  public static void openPlaylist(Activity activity, Playlist aPlaylist, String aComponentName) {
    // The Activity is only checked here, never used to start anything; launching goes through the
    // application context.
    if (activity == null || aPlaylist == null) {
      Logger.log("Playlist[" + aPlaylist + "] is null or Activity[" + activity
          + "] is null, cannot enter fragment");
      return;
    }

    Intent intent = new Intent();
    // aComponentName is a class name resolved inside the app's own package, so it must name an
    // activity declared there.
    intent.setComponent(
        new ComponentName(SmartisanApplication.getApplication().getPackageName(), aComponentName));
    intent.setAction("com.smartisan.music.BROWSER_EXTRA_FRAGMENT");

    Bundle bundle = new Bundle();
    bundle.putParcelable("playlist_entity_key", aPlaylist);
    // The receiver gets the playlist under playlist_entity_key and the fragment to show, as a
    // class name, under target_fragment.
    bundle.putString("target_fragment", TracksFragment.class.getName());
    intent.putExtras(bundle);
    // Needed because the Intent is started from the application context rather than an Activity,
    // which Android rejects without FLAG_ACTIVITY_NEW_TASK.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

    SmartisanApplication.getApplication().startActivity(intent);

  }

  public static void openDirectory(Activity activity, Directory aDir, String aComponentName) {
    // Same launch path as openPlaylist, with the Directory under dir_entity_key and
    // DirTrackFragment as the target.
    if (aDir == null || activity == null) {
      Logger.log("Directory[" + aDir + "] is null or Activity[" + activity
          + "] is null, cannot enter fragment");
      return;
    }

    Intent intent = new Intent();
    intent.setComponent(
        new ComponentName(SmartisanApplication.getApplication().getPackageName(), aComponentName));
    intent.setAction("com.smartisan.music.BROWSER_EXTRA_FRAGMENT");

    Bundle bundle = new Bundle();
    bundle.putParcelable("dir_entity_key", aDir);
    bundle.putString("target_fragment", DirTrackFragment.class.getName());
    intent.putExtras(bundle);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

    SmartisanApplication.getApplication().startActivity(intent);
  }


  public static void openAlbums(FragmentController fc, boolean aAnimationDisabled) {
    Logger.log("startAlbumFragment ...");
    AnimationFragment mmeAlbumFragment = new AlbumFragment();
    mmeAlbumFragment.setAnimationDisabled(aAnimationDisabled);
    fc.addFragmentToStack(mmeAlbumFragment);
  }

}
