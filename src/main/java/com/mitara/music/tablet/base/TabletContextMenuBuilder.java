/*
 * Builds the tablet context menus for songs, playlists and single-delete lists, each a new
 * ContextMenuBuilder filled in a fixed order with titled, iconed items. Each item's listener
 * either acts directly through ShareHelper2, MusicUtils2 or Id3EditNavigator, or forwards to a
 * callback interface supplied by the caller. Callback-bound listeners null-check the callback, so
 * a null callback turns those items into no-ops. The song menus share a layout: add to playlist,
 * add to current, a "smtdivider" item, a love toggle chosen by isLoved, then items specific to
 * each menu.
 */
package com.mitara.music.tablet.base;

import android.app.Fragment;
import android.content.Context;
import android.text.TextUtils;
import android.view.MenuItem;

import app.cloud.bean.SongInfo;
import app.data2.ShareHelper2;
import app.music.util.Id3EditNavigator;
import app.music.util.MusicUtils2;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.mitara.music.R;
import com.mitara.music.SmartisanApplication;
import com.mitara.music.entity.Track;
import java.util.Collections;

public class TabletContextMenuBuilder {

    /**
     * Actions of the network-song menu; each receives the SongInfo the menu was built for.
     */
    public static interface NetMusicMenuCallBack {
        void addToPlaylist(SongInfo song);
        void like(SongInfo song, boolean isLike);
        void download(SongInfo song);
        void share(SongInfo song);
        void showArtistDetail(SongInfo song);
        void showAlbumDetail(SongInfo song);
    }

    /**
     * Actions of the playback menu that take a list position. Delete is reached only through
     * PlayBackConfirmCallback after the user confirms, never directly from a menu listener.
     */
    public static interface PlayBackCallBack {
        void like(SongInfo song, boolean isLike);
        void delete(int position);
        void ring(int position);
        void sleep(int position);
        void scratch(int position);
    }

    /**
     * like comes from the love item; delete comes only from AllTracksConfirmCallback once the
     * removal is confirmed.
     */
    public static interface AllTracksMenuCallBack {
        void like(SongInfo song, boolean isLike);
        void delete(int position);
    }

    /**
     * Receives the position that was bound when buildDeleteMenu ran.
     */
    public static interface DeleteMenuCallBack {
        void deleteItem(int position);
    }

    public static interface PlaylistCallBack {
        void renameItem(int position);
        void deleteItem(int position);
    }

    public static interface AlbumMenuCallBack {
        void editItem(int position);
        void deleteItem(int position);
    }

    /**
     * Only the love toggle reports back; the playlist menus handle their add actions themselves.
     */
    public static interface PlaylistMenuCallBack {
        void like(SongInfo song, boolean isLike);
    }


    /**
     * Menu for a network SongInfo. Items in order are add to playlist (index 0), add to current
     * (1), divider, love toggle, download, share, divider, artist and album. All items except add
     * to current defer to callback.
     */
    public static ContextMenuBuilder buildNetMusicMenu(Context context, final NetMusicMenuCallBack callback, boolean isLoved,
            final SongInfo song){
        final ContextMenuBuilder menu = new ContextMenuBuilder(context);
        MenuItem addList = menu.add(R.string.context_menu_addtoplaylist);
        addList.setIcon(R.drawable.ic_ctrl_add_playlist_default);
        addList.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (callback != null) {
                    callback.addToPlaylist(song);
                }
                // Every listener returns true to mark the click consumed, whether or not a
                // callback ran.
                return true;
            }
        });
        // getItem(0) is addList only because it was added first. A song with an empty path, or
        // whose path is among the application's registered names, gets both add items disabled.
        if(TextUtils.isEmpty(song.getPath()) || SmartisanApplication.getRegisteredNames().contains(song.getPath())){
            menu.getItem(0).setEnabled(false);
        }

        MenuItem addCurrent = menu.add(R.string.add_to_current);
        addCurrent.setIcon(R.drawable.ic_ctrl_add_toplay_default);
        addCurrent.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Wraps the song in a one-element list for the ShareHelper2 singleton. No callback
                // is involved, so this item works even when callback is null.
                ShareHelper2.getInstance().addSongs(Collections.singletonList(song));
                return true;
            }
        });
        // Index 1 is addCurrent; adding items before it would make this check disable the wrong
        // entry.
        if(TextUtils.isEmpty(song.getPath()) || SmartisanApplication.getRegisteredNames().contains(song.getPath())){
            menu.getItem(1).setEnabled(false);
        }

        // The "smtdivider" title is added as an ordinary item, so it takes an index (2 here) like
        // any other item.
        menu.add("smtdivider");

        MenuItem heart;
        // isLoved picks the title, the icon and the flag sent. A loved song offers removal and
        // calls like(song, false); otherwise the item calls like(song, true). The choice is fixed
        // when the menu is built.
        if (isLoved) {
            heart = menu.add(R.string.context_menu_love_remove);
            heart.setIcon(R.drawable.ctx_menu_love_selected);
            heart.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if (callback != null) {
                        callback.like(song, false);
                    }
                    return true;
                }
            });
        } else {
            heart = menu.add(R.string.songkick_love);
            heart.setIcon(R.drawable.ic_plane_love_default);
            heart.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if (callback != null) {
                        callback.like(song, true);
                    }
                    return true;
                }
            });
        }

        MenuItem download = menu.add(R.string.context_menu_download);
        download.setIcon(R.drawable.ctx_menu_download_default);
        download.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (callback != null) {
                    callback.download(song);
                }
                return true;
            }
        });

        MenuItem share = menu.add(R.string.context_menu_more_share);
        share.setIcon(R.drawable.ctx_menu_share_default);
        share.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (callback != null) {
                    callback.share(song);
                }
                return true;
            }
        });

        menu.add("smtdivider");

        MenuItem artist = menu.add(R.string.context_menu_more_goto_artist);
        artist.setIcon(R.drawable.ctx_menu_artist_default);
        artist.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (callback != null) {
                    callback.showArtistDetail(song);
                }
                return true;
            }
        });

        MenuItem album = menu.add(R.string.context_menu_more_goto_album);
        album.setIcon(R.drawable.ctx_menu_album_default);
        album.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (callback != null) {
                    callback.showAlbumDetail(song);
                }
                return true;
            }
        });
        return menu;
    }

    /**
     * Playback-queue menu for a Track at a list position. The Track is converted to SongInfo once,
     * and only the love callbacks use it. The playlist and queue items use the Track itself, while
     * ring, sleep and the isMohebat item pass position.
     */
    public static ContextMenuBuilder buildPlayBackMenu(Context context, final Fragment fragment, final PlayBackCallBack callback, boolean isLoved,
            final Track track, final int position, boolean isMohebat) {
        final SongInfo song = ShareHelper2.toSongInfo(track);
        final ContextMenuBuilder menu = new ContextMenuBuilder(context);
        MenuItem addList = menu.add(R.string.context_menu_addtoplaylist);
        addList.setIcon(R.drawable.ic_plane_add_playlist_default);
        addList.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Passes the track id to Id3EditNavigator, which opens the playlist picker from
                // the given fragment.
                Id3EditNavigator.addPlaylistPicker(fragment, track.getTrackId(), true);
                return true;
            }
        });
        // Cache songs get the first two items disabled. Indexes 0 and 1 are addList and addCurrent
        // because nothing else has been added yet.
        if(track.isCacheSong()){
            menu.getItem(0).setEnabled(false);
        }

        MenuItem addCurrent = menu.add(R.string.add_to_current);
        addCurrent.setIcon(R.drawable.ic_plane_add_to_playlist_default);
        addCurrent.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Acts directly through MusicUtils2 and does not depend on callback.
                MusicUtils2.addTrack(track);
                return true;
            }
        });
        if(track.isCacheSong()){
            menu.getItem(1).setEnabled(false);
        }

        // The divider takes index 2, so the heart item lands at index 3.
        menu.add("smtdivider");

        MenuItem heart;
        // Same love toggle as the network menu, but with the plane icons.
        if (isLoved) {
            heart = menu.add(R.string.context_menu_love_remove);
            heart.setIcon(R.drawable.ic_plane_love_selected);
            heart.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if (callback != null) {
                        callback.like(song, false);
                    }
                    return true;
                }
            });
        } else {
            heart = menu.add(R.string.songkick_love);
            heart.setIcon(R.drawable.ic_plane_love_default);
            heart.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if (callback != null) {
                        callback.like(song, true);
                    }
                    return true;
                }
            });
        }

        MenuItem ring = menu.add(R.string.set_as_ringtones);
        ring.setIcon(R.drawable.ic_plane_ctx_menu_ringtone);
        ring.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (callback != null) {
                    // position is captured when the menu is built. If the list changes before the
                    // click, the callback still receives that earlier index.
                    callback.ring(position);
                }
                return true;
            }
        });

        MenuItem sleep = menu.add(R.string.smt_action_sleep_timer);
        sleep.setIcon(R.drawable.ic_plane_ctx_menu_timer);
        sleep.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (callback != null) {
                    callback.sleep(position);
                }
                return true;
            }
        });

        // isMohebat changes only the icon; the title and the scratch(position) call are the same
        // either way.
        int drawable = isMohebat ? R.drawable.ic_plane_ctx_menu_mohebat_selected : R.drawable.ic_plane_ctx_menu_bluemohebat_default;
        MenuItem scratch = menu.add(R.string.mohebat);
        scratch.setIcon(drawable);
        scratch.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (callback != null) {
                    callback.scratch(position);
                }
                return true;
            }
        });

        MenuItem delete = menu.add(R.string.delete);
        delete.setIcon(R.drawable.ic_plane_ctx_menu_delete);
        // Delete is not sent to callback here. PlayBackClickListener stores track, callback and
        // position and asks for confirmation, and PlayBackConfirmCallback calls delete(position)
        // only when the user confirms.
        delete.setOnMenuItemClickListener(new PlayBackClickListener(track, callback , position));
        return menu;
    }

    /**
     * Menu for the all-tracks list. It has the same opening items and love toggle as the playback
     * menu, followed by tag editing and a delete that goes through confirmation via
     * AllTracksClickListener.
     */
    public static ContextMenuBuilder buildAllTracksMenu(Context context, final Fragment fragment, final AllTracksMenuCallBack callback, boolean isLoved,
            final Track track, final int position) {
        final SongInfo song = ShareHelper2.toSongInfo(track);
        final ContextMenuBuilder menu = new ContextMenuBuilder(context);
        MenuItem addList = menu.add(R.string.context_menu_addtoplaylist);
        addList.setIcon(R.drawable.ic_plane_add_playlist_default);
        addList.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Id3EditNavigator.addPlaylistPicker(fragment, track.getTrackId(), true);
                return true;
            }
        });

        // Same index rule as above: 0 and 1 are the two add items, disabled for cache songs.
        if(track.isCacheSong()){
            menu.getItem(0).setEnabled(false);
        }

        MenuItem addCurrent = menu.add(R.string.add_to_current);
        addCurrent.setIcon(R.drawable.ic_plane_add_to_playlist_default);
        addCurrent.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                MusicUtils2.addTrack(track);
                return true;
            }
        });

        if(track.isCacheSong()){
            menu.getItem(1).setEnabled(false);
        }

        menu.add("smtdivider");

        MenuItem heart;
        if (isLoved) {
            heart = menu.add(R.string.context_menu_love_remove);
            heart.setIcon(R.drawable.ic_plane_love_selected);
            heart.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if (callback != null) {
                        callback.like(song, false);
                    }
                    return true;
                }
            });
        } else {
            heart = menu.add(R.string.songkick_love);
            heart.setIcon(R.drawable.ic_plane_love_default);
            heart.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if (callback != null) {
                        callback.like(song, true);
                    }
                    return true;
                }
            });
        }

        MenuItem editTag = menu.add(R.string.context_menu_edit_tags);
        editTag.setIcon(R.drawable.ic_plane_ctx_menu_edittag);
        editTag.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // On the tablet main activity, the editor opens from the fragment via
                // openTrackEditorTablet; otherwise editTrackTags receives the fragment's activity.
                if (MusicUtils2.isMusicTabletMain(fragment.getActivity())) {
                    Id3EditNavigator.openTrackEditorTablet(fragment, track);
                } else {
                    Id3EditNavigator.editTrackTags(fragment.getActivity(), track);
                }
                return true;
            }
        });

        MenuItem delete = menu.add(R.string.delete);
        delete.setIcon(R.drawable.ic_plane_ctx_menu_delete);
        // The confirmation flow mirrors the playback menu and ends in
        // AllTracksMenuCallBack.delete(position).
        delete.setOnMenuItemClickListener(new AllTracksClickListener(track, callback , position));


        return menu;
    }

   /**
    * One-item menu whose delete goes straight to deleteItem(position), with no confirmation step.
    */
   public static ContextMenuBuilder buildDeleteMenu(Context context, final DeleteMenuCallBack callback, final int position){
        final ContextMenuBuilder menu = new ContextMenuBuilder(context);
        MenuItem delete = menu.add(R.string.delete);
        delete.setIcon(R.drawable.ic_plane_ctx_menu_delete);
        delete.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if(callback != null){
                        callback.deleteItem(position);
                    }
                    return true;
                }
            });
       return menu;
   }

    /**
     * Two items, rename then delete, both reporting the build-time position to PlaylistCallBack.
     */
    public static ContextMenuBuilder buildPlaylistItemMenu(Context context, final PlaylistCallBack callback, final int position){
        final ContextMenuBuilder menu = new ContextMenuBuilder(context);
        MenuItem rename = menu.add(R.string.rename_playlist);
        rename.setIcon(R.drawable.ic_plane_ctx_menu_edittag);
        rename.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if(callback != null){
                    callback.renameItem(position);
                }
                return true;
            }
        });

        MenuItem delete = menu.add(R.string.delete);
        delete.setIcon(R.drawable.ic_plane_ctx_menu_delete);
        delete.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if(callback != null){
                        callback.deleteItem(position);
                    }
                    return true;
                }
            });

        return menu;
    }



    /**
     * Track menu inside a playlist: the two add items (disabled for cache songs), the divider and
     * the love toggle, with no delete or edit entries.
     */
    public static ContextMenuBuilder buildPlaylistTrackMenu(Context context, final Fragment fragment, final PlaylistMenuCallBack callback, boolean isLoved,
            final Track track) {
        // song is needed only by the like callbacks.
        final SongInfo song = ShareHelper2.toSongInfo(track);
        final ContextMenuBuilder menu = new ContextMenuBuilder(context);
        MenuItem addList = menu.add(R.string.context_menu_addtoplaylist);
        addList.setIcon(R.drawable.ic_plane_add_playlist_default);
        addList.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Id3EditNavigator.addPlaylistPicker(fragment, track.getTrackId(), true);
                return true;
            }
        });

        if(track.isCacheSong()){
            menu.getItem(0).setEnabled(false);
        }

        MenuItem addCurrent = menu.add(R.string.add_to_current);
        addCurrent.setIcon(R.drawable.ic_plane_add_to_playlist_default);
        addCurrent.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                MusicUtils2.addTrack(track);
                return true;
            }
        });

        if(track.isCacheSong()){
            menu.getItem(1).setEnabled(false);
        }

        menu.add("smtdivider");

        MenuItem heart;
        if (isLoved) {
            heart = menu.add(R.string.context_menu_love_remove);
            heart.setIcon(R.drawable.ic_plane_love_selected);
            heart.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if (callback != null) {
                        callback.like(song, false);
                    }
                    return true;
                }
            });
        } else {
            heart = menu.add(R.string.songkick_love);
            heart.setIcon(R.drawable.ic_plane_love_default);
            heart.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if (callback != null) {
                        callback.like(song, true);
                    }
                    return true;
                }
            });
        }
        return menu;
    }

    /**
     * Song Context menu in playlist detail
     */
    public static ContextMenuBuilder buildPlaylistSongMenu(Context context, final Fragment fragment, final PlaylistMenuCallBack callback, boolean isLoved,
            final SongInfo song) {
        // Starts from a SongInfo, so there is no cache-song or path check and both add items stay
        // enabled.
        final ContextMenuBuilder menu = new ContextMenuBuilder(context);
        MenuItem addList = menu.add(R.string.context_menu_addtoplaylist);
        addList.setIcon(R.drawable.ic_plane_add_playlist_default);
        addList.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The picker receives song.getSongId(), where the track menus pass getTrackId().
                Id3EditNavigator.addPlaylistPicker(fragment, song.getSongId(), true);
                return true;
            }
        });

        MenuItem addCurrent = menu.add(R.string.add_to_current);
        addCurrent.setIcon(R.drawable.ic_plane_add_to_playlist_default);
        addCurrent.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return true;
            }
        });

        menu.add("smtdivider");

        MenuItem heart;
        // The love toggle follows the same isLoved rule and passes the original SongInfo.
        if (isLoved) {
            heart = menu.add(R.string.context_menu_love_remove);
            heart.setIcon(R.drawable.ic_plane_love_selected);
            heart.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if (callback != null) {
                        callback.like(song, false);
                    }
                    return true;
                }
            });
        } else {
            heart = menu.add(R.string.songkick_love);
            heart.setIcon(R.drawable.ic_plane_love_default);
            heart.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if (callback != null) {
                        callback.like(song, true);
                    }
                    return true;
                }
            });
        }
        return menu;
    }
}
