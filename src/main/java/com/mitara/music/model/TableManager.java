/*
 * Keeps the order of the music library tabs: eight tabs split into five main-bar slots and three
 * "more" slots, each tab having a fixed location number. tabIndexes maps slot to location; it is
 * read from SharedPreferences on construction and written back by updateTabList, which then
 * notifies registered listeners. The constructor runs initPreferences, loadTabIndexes and init in
 * that order, because loading needs the preferences and building the lists needs the indexes. When
 * either TabConfig flag is off, fixed lists without the like tab are used instead of the saved
 * order.
 */
package com.mitara.music.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseArray;
import android.util.SparseIntArray;

import app.music.TabItem;
import app.music.util.Logger;
import app.music.util.PrefUtils;

import com.mitara.music.R;
import com.mitara.music.SmartisanApplication;
import com.mitara.music.fragments.AlbumFragment;
import com.mitara.music.fragments.AllTracksFragment;
import com.mitara.music.fragments.ArtistFragment;
import com.mitara.music.fragments.DirectoryFragment;
import com.mitara.music.fragments.GenreFragment;
import com.mitara.music.fragments.MoreFragment;
import com.mitara.music.fragments.NetMusicFragment;
import com.mitara.music.fragments.PlaylistsFragment;
import com.mitara.music.fragments.SavedSongsFragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import mitara.widget.tabswitcher.model.ITabManager;
import mitara.widget.tabswitcher.model.Tab;

public class TableManager implements ITabManager<TabItem> {
    /**
     * Looked up through getTabByType; CLOUD's tab is never placed in tabsByLocation, so it has no
     * location or slot.
     */
    public enum TabType {
        CLOUD,
        SONG,
        ALBUM,
        ARTIST,
        MORE,
        PLAYLISTS,
        GENRE,
        DIRECTORY,
        LIKE
    }

    /**
     * update runs after updateTabList has saved a new order; replace receives the locations of two
     * tabs passed to replaceTabList.
     */
    public static interface ITabManagerListener {
        public void update();
        public void replace(int index, int other);
    }

    public static final String TAG = "MusicMainTableManager";

    /**
     * Slots 0 to 4 form the main bar; slots 5 up to TAB_SIZE - 1 form the more list.
     */
    public static final int TAB_MAIN_DEFAULT_SIZE = 5;

    /**
     * Each location belongs to one tab no matter where it is shown, and these numbers are the
     * values stored per slot.
     */
    public static final int TAB_LOCATION_PLAYLIST = 0;
    public static final int TAB_LOCATION_ARTIST = 1;
    public static final int TAB_LOCATION_ALBUM = 2;
    public static final int TAB_LOCATION_SONG = 3;
    public static final int TAB_LOCATION_MORE = 4;
    public static final int TAB_LOCATION_GENRE = 5;
    public static final int TAB_LOCATION_LIKE = 6;
    public static final int TAB_LOCATION_DIRECTORY = 7;

    // Without the like tab, the directory tab takes its location.
    private static final int TAB_LOCATION_DIRECTORY_WITHOUT_LIKE = 6;


    /**
     * Eight slots, one for each location 0 to 7.
     */
    private static final int TAB_SIZE = TAB_LOCATION_DIRECTORY + 1;


    /**
     * Per-slot key prefix: getLocationKey(3) gives "tab_location_3". The bare slot number, such as
     * "3", is still read as a legacy key.
     */
    private static final String KEY_TABLE_LOCATION = "tab_location_";

    public static final TabItem playlistsTab;

    public static final TabItem artistTab;

    public static final TabItem albumTab;

    public static final TabItem songTab;

    public static final TabItem cloudTab;

    public static final TabItem moreTab;

    public static final TabItem genreTab;

    public static final TabItem likeTab;

    public static final TabItem directoryTab;

    static {
        // Each tab is one shared instance; getLocationOfTab matches by the id set with withId and
        // SparseArray.indexOfValue matches by reference, so both rely on these instances being
        // reused.
        TabItem playlists =
            new TabItem(PlaylistsFragment.class, R.drawable.tab_icon_playlists, R.drawable.tab_icon_playlists_normal,
                R.string.menu_playlists, R.color.tab_text_color, 0,
                true, true);
        playlists.withId(R.id.tab_playlist);
        playlistsTab = playlists;

        TabItem artist =
            new TabItem(ArtistFragment.class, R.drawable.tab_icon_artists, R.drawable.tab_icon_artists_normal,
                R.string.artist_menu, R.color.tab_text_color, 1,
                true, true);
        artist.withId(R.id.tab_artist);
        artistTab = artist;

        TabItem album =
            new TabItem(AlbumFragment.class, R.drawable.tab_icon_album, R.drawable.tab_icon_album_normal,
                R.string.album_menu, R.color.tab_text_color, 2,
                true, true);
        album.withId(R.id.tab_album);
        albumTab = album;

        TabItem song =
            new TabItem(AllTracksFragment.class, R.drawable.tab_icon_songs, R.drawable.tab_icon_songs_normal,
                R.string.track_menu, R.color.tab_text_color, 3,
                true, true);
        song.withId(R.id.tab_song);
        songTab = song;

        TabItem cloud =
            new TabItem(NetMusicFragment.class, R.drawable.tab_icon_cloud, R.drawable.tab_icon_cloud_normal,
                R.string.tab_cloud, R.color.tab_text_color, 4,
                true, true);
        cloud.withId(R.id.tab_cloud);
        cloudTab = cloud;

        TabItem more =
            new TabItem(MoreFragment.class, R.drawable.tab_icon_more, R.drawable.tab_icon_more,
                R.string.menu_more, R.color.tab_text_color, 5,
                false, true);
        more.withId(R.id.tab_more);
        moreTab = more;

        TabItem genre =
            new TabItem(GenreFragment.class, R.drawable.tab_icon_genre, R.drawable.tab_icon_genre_normal,
                R.string.genre_menu, R.color.tab_text_color, 6,
                true, true);
        genre.withId(R.id.tab_genre);
        genreTab = genre;

        TabItem like =
            new TabItem(SavedSongsFragment.class , R.drawable.tab_icon_like_light, R.drawable.tab_icon_like_normal,
                R.string.like_mu, R.color.tab_text_color, 7,
                true, true);
        like.withId(R.id.tab_like);
        likeTab = like;

        TabItem directory =
            new TabItem(DirectoryFragment.class , R.drawable.tab_icon_directory, R.drawable.tab_icon_directory_normal,
                R.string.folder_menu, R.color.tab_text_color, 8,
                true, true);
        directory.withId(R.id.tab_directory);
        directoryTab = directory;
    }

    /**
     * Location to tab, filled by populateTabsByLocation with eight entries in the full config and
     * seven otherwise.
     */
    public final SparseArray<TabItem> tabsByLocation;
    /**
     * Slot (0 to 7) to location; identity when nothing valid is saved.
     */
    public SparseIntArray tabIndexes;

    public TabConfig tabConfig;

    public SharedPreferences preferences;
    public List<ITabManagerListener> listeners;
    /**
     * Current visible order of the main bar and the more list; the getters hand out these live
     * lists.
     */
    public List<TabItem> mainTabList;
    public List<TabItem> moreTabList;

    /**
     * A null config means both flags are on.
     */
    public TableManager(TabConfig config) {
        tabsByLocation = new SparseArray<TabItem>();
        tabIndexes = new SparseIntArray();
        listeners = new ArrayList<ITabManagerListener>();

        mainTabList = new ArrayList<TabItem>();
        moreTabList = new ArrayList<TabItem>();
        if(config == null ) {
            config = new TabConfig(true, true);
        }
        tabConfig = config;
        initPreferences();
        loadTabIndexes();
        init();
    }

    public static TableManager create(TabConfig config) {
        return new TableManager(config);
    }

    public static TabItem getTabByType(TabType type) {
        switch (type) {

            case CLOUD:
                return cloudTab;
            case SONG:
                return songTab;
            case ALBUM:
                return albumTab;
            case ARTIST:
                return artistTab;
            case MORE:
                return moreTab;
            case PLAYLISTS:
                return playlistsTab;
            case GENRE:
                return genreTab;
            case DIRECTORY:
                return directoryTab;
            case LIKE:
                return likeTab;
        }
        return null;
    }

    /**
     * Maps the view ids set with withId back to their tab; any other id gives null.
     */
    public static TabItem getTabByResId(int resId) {
        switch (resId) {
            case R.id.tab_like:
                return likeTab;
            case R.id.tab_directory:
                return directoryTab;
            case R.id.tab_playlist:
                return playlistsTab;
            case R.id.tab_cloud:
                return cloudTab;
            case R.id.tab_song:
                return songTab;
            case R.id.tab_artist:
                return artistTab;
            case R.id.tab_genre:
                return genreTab;
            case R.id.tab_more:
                return moreTab;
            case R.id.tab_album:
                return albumTab;
        }
        return null;
    }

    public void removeListener(ITabManagerListener listener) {
        listeners.remove(listener);
    }

    /**
     * Slots missing from the saved array fall back to their own number, so after a reset, which
     * returns an empty array, slot i holds location i.
     */
    public final void loadTabIndexes() {
        tabIndexes.clear();
        SparseIntArray indexes = readSavedTabIndexes();
        for (int i = 0; i < TAB_SIZE; i++) {
            int index = indexes.get(i, i);
            tabIndexes.put(i, index);
        }
    }

    /**
     * Must run before loadTabIndexes, which reads this file through readSavedTabIndexes.
     */
    public final void initPreferences() {
        Context context = SmartisanApplication.getApplication();
        preferences = context.getSharedPreferences("com.mitara.music.tab_list" ,Context.MODE_PRIVATE);
    }

    /**
     * Positions run through the main list and then the more list: with 5 and 3 entries, position 6
     * is moreTabList.get(1). Out of range gives 0.
     */
    public int getTabId (int position) {
        int mainItemSize = mainTabList.size();
        int moreItemSize = moreTabList.size();

        int id = 0;
        if (position >= 0 && position < mainItemSize) {
            id = mainTabList.get(position).getId();
        } else if (position >= mainItemSize && position < mainItemSize + moreItemSize) {
            id = moreTabList.get(position - mainItemSize).getId();
        }
        return id;
    }

    /**
     * True only when a main-bar tab has this location; tabs in the more list count as absent.
     */
    public boolean containsTabId(int location) {
        for (TabItem tabItem : mainTabList) {
            if (getLocationOfTab(tabItem) == location) {
                return true;
            }
        }
        return false;
    }

    public List<TabItem> getMoreTabs() {
        return moreTabList;
    }

    public List<TabItem> getTabs() {
        return mainTabList;
    }

    /**
     * The location map is filled before the two lists are built, since they look tabs up in it;
     * the resulting order is logged.
     */
    public void init() {
        StringBuilder sb = new StringBuilder("init location: ");
        populateTabsByLocation();
        fillMainTabs(sb);
        fillMoreTabs(sb);
        Logger.log(TAG, sb.toString());
    }

    /**
     * Converts both tabs to locations and passes them to each listener; the lists and the saved
     * order are not changed here.
     */
    public void replaceTabList(Tab tab, Tab another) {
        Iterator ite = listeners.iterator();
        while (ite.hasNext()) {
            ITabManagerListener listener = (ITabManagerListener) ite.next();
            listener.replace (getLocationOfTab((TabItem)tab), getLocationOfTab((TabItem)another));
        }
        Logger.log(TAG, "replaceTabList() called with: tab = [" + getLocationOfTab((TabItem)tab)
                + "], another = [" + getLocationOfTab((TabItem)another) + "]");
    }

    /**
     * Saves the visible order: slot i gets the location of the tab now at that position, both in
     * memory and under the new key. It reads fixed counts, so it expects at least five main and
     * three more entries. Listeners are notified only after everything is written, so an update
     * callback sees the new order.
     */
    public void updateTabList() {
        StringBuilder sb = new StringBuilder("update table list:");
        tabIndexes.clear();
        int location;
        for (int i = 0; i < TAB_MAIN_DEFAULT_SIZE; i++) {
            location = getLocationOfTab(mainTabList.get(i));
            tabIndexes.put(i, location);
            PrefUtils.putInt(preferences, getLocationKey(i), location);
            sb.append("[" + location + "]");
        }

        for (int i = TAB_MAIN_DEFAULT_SIZE; i < TAB_SIZE; i++) {
            location = getLocationOfTab(moreTabList.get(i - TAB_MAIN_DEFAULT_SIZE));
            tabIndexes.put(i, location);
            PrefUtils.putInt(preferences, getLocationKey(i), location);
            sb.append("[" + location + "]");
        }
        Logger.log(TAG, sb.toString());

        Iterator ite = listeners.iterator();
        while (ite.hasNext()) {
            ITabManagerListener listener = (ITabManagerListener) ite.next();
            listener.update();
        }
    }

    /**
     * Registering the same listener twice keeps one entry, so each change notifies it once.
     */
    public void addListener(ITabManagerListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * For each slot the new key is read first, and the legacy key only if the new one is missing.
     * A value outside 0 to 7, missing under both keys, or repeating a location already read resets
     * all eight new keys to identity and returns an empty array. Example: saved 0,1,2,3,4,5,6,6
     * fails at slot 7, and the whole order falls back to 0 through 7. A first run with nothing
     * saved fails the same way at slot 0.
     */
    public final SparseIntArray readSavedTabIndexes() {
        SparseIntArray indexes = new SparseIntArray();
        boolean useLegacyKey = false;
        for (int i = 0; i < TAB_SIZE; i++) {
            int value = PrefUtils.getInt(preferences,
                    getLocationKey(i), -1);
            if (value == -1) {
                useLegacyKey = true;
                value = PrefUtils.getInt(preferences,
                        String.valueOf(i), -1);
            }
            if (value < 0 || value >= TAB_SIZE || indexes.indexOfValue(value) >= 0) {
                for (int j = 0; j < TAB_SIZE; j++) {
                    PrefUtils.putInt(preferences,
                            getLocationKey(j), j);
                }
                indexes = new SparseIntArray();
                break;
            } else {
                // A value found only under the legacy key writes the new key for that slot,
                // storing the location read.
                if (useLegacyKey) {
                    PrefUtils.putInt(preferences,
                            getLocationKey(i), value);
                    useLegacyKey = false;
                }
                indexes.put(i, value);
            }
        }
        return indexes;
    }

    /**
     * Called with a slot number, despite the parameter name.
     */
    public final String getLocationKey(int location) {
        return KEY_TABLE_LOCATION + location;
    }

    public SparseArray<TabItem> getTabsByLocation() {
        return tabsByLocation;
    }

    /**
     * In the full config, each slot's saved location picks the tab; a location with no tab is
     * skipped, so the list can hold fewer than five. Otherwise a fixed order is used.
     */
    public final void fillMainTabs(StringBuilder sb) {
        mainTabList.clear();
        if (tabConfig.isMainTabsEnabled() && tabConfig.isMoreTabsEnabled()) {
            for (int i = 0; i < TAB_MAIN_DEFAULT_SIZE; i++) {
                int index = tabIndexes.get(i);
                TabItem tabItem = tabsByLocation.get(index);
                if (null != tabItem) {
                    mainTabList.add(tabItem);
                    sb.append("[").append (getLocationOfTab(tabItem)).append ("]");
                }
            }
        } else {
            mainTabList.add(playlistsTab);
            mainTabList.add(artistTab);
            mainTabList.add(albumTab);
            mainTabList.add(songTab);
            mainTabList.add(moreTab);
        }
    }

    /**
     * Finds the slot holding this location; a location that is not present falls back to index 0
     * and so to slot 0. Slots are keys 0 to 7 with no gaps, so the array index equals the slot.
     */
    public int getTabPosition(int location) {
        int index = tabIndexes.indexOfValue(location);
        if (index < 0) {
            index = 0;
        } else if (index >= tabIndexes.size()) {
            index = tabIndexes.size() - 1;
        }
        return tabIndexes.keyAt(index);
    }

    /**
     * Same lookup for slots 5 to 7. The fixed fallback holds only genre and directory, so the like
     * tab is not offered.
     */
    public final void fillMoreTabs(StringBuilder sb) {
        moreTabList.clear();
        if (tabConfig.isMainTabsEnabled() && tabConfig.isMoreTabsEnabled()) {
            for (int i = TAB_MAIN_DEFAULT_SIZE; i < TAB_SIZE; i++) {
                int index = tabIndexes.get(i);
                TabItem tabItem = tabsByLocation.get(index);
                if (null != tabItem) {
                    moreTabList.add(tabItem);
                    sb.append("[").append (getLocationOfTab(tabItem)).append ("]");
                }
            }
        } else {
            moreTabList.add(genreTab);
            moreTabList.add(directoryTab);
        }

    }

    /**
     * Entries are only added, never removed; both branches put the same tabs at locations 0 to 5.
     */
    public final void populateTabsByLocation() {
        if(tabConfig.isMainTabsEnabled() && tabConfig.isMoreTabsEnabled()) {
            tabsByLocation.put(TAB_LOCATION_PLAYLIST, playlistsTab);
            tabsByLocation.put(TAB_LOCATION_ARTIST, artistTab);
            tabsByLocation.put(TAB_LOCATION_ALBUM, albumTab);
            tabsByLocation.put(TAB_LOCATION_SONG, songTab);
            tabsByLocation.put(TAB_LOCATION_MORE, moreTab);
            tabsByLocation.put(TAB_LOCATION_GENRE, genreTab);
            tabsByLocation.put(TAB_LOCATION_LIKE, likeTab);
            tabsByLocation.put(TAB_LOCATION_DIRECTORY, directoryTab);
        } else {
            //not show Like tab
            tabsByLocation.put(TAB_LOCATION_PLAYLIST, playlistsTab);
            tabsByLocation.put(TAB_LOCATION_ARTIST, artistTab);
            tabsByLocation.put(TAB_LOCATION_ALBUM, albumTab);
            tabsByLocation.put(TAB_LOCATION_SONG, songTab);
            tabsByLocation.put(TAB_LOCATION_MORE, moreTab);
            tabsByLocation.put(TAB_LOCATION_GENRE, genreTab);
            tabsByLocation.put(TAB_LOCATION_DIRECTORY_WITHOUT_LIKE, directoryTab);
        }

    }

    /**
     * indexOfValue returns an array index, found by reference, not a key; keys here run from 0
     * without gaps, so the index equals the location. A tab absent from the map, such as cloud,
     * gives -1.
     */
    public int getLocationOfType(TabType type) {
        TabItem target = getTabByType(type);
        return tabsByLocation.indexOfValue(target);
    }

    /**
     * Clamps to the main list: with five tabs, 9 gives 4 and -2 gives 0.
     */
    public int getInitialSelection(int position) {
        return Math.max(0, Math.min(position, mainTabList.size() - 1));
    }

    /**
     * Clamps the same way, then reads the tab id; with five tabs, position 7 reads the fifth
     * entry.
     */
    public int getMainTabIdAt (int position) {
        position = Math.max(position, 0);
        position = Math.min(position, mainTabList.size() - 1);
        return mainTabList.get(position).getId();
    }

    /**
     * In the full config the location is converted to a slot, or -1 for a type without one.
     * Otherwise the location is returned as it is, because the fixed lists put each tab at the
     * position equal to its location: directory is location 6 and the seventh entry across both
     * lists.
     */
    public int getTabPositionOfType(TabType type) {
        int location = getLocationOfType(type);
        if (tabConfig.isMainTabsEnabled() && tabConfig.isMoreTabsEnabled()) {
            if (location >= 0) {
                return getTabPosition(location);
            }

            Logger.log(TAG, "location->not contain target class: " + type);
            return -1;
        } else {
            return location;
        }
    }

    /**
     * Matches by id against the shared tabs. An unmatched tab falls back to TAB_LOCATION_PLAYLIST;
     * this covers cloud, and also like in the reduced config. Directory maps to 7 in the full
     * config and 6 otherwise.
     */
    public int getLocationOfTab(TabItem tab) {
        if (tabConfig.isMainTabsEnabled() && tabConfig.isMoreTabsEnabled()) {
            if (tab.getId() == playlistsTab.getId()) {
                return TAB_LOCATION_PLAYLIST;
            } else if (tab.getId() == artistTab.getId()) {
                return TAB_LOCATION_ARTIST;
            } else if (tab.getId() == albumTab.getId()) {
                return TAB_LOCATION_ALBUM;
            } else if (tab.getId() == songTab.getId()) {
                return TAB_LOCATION_SONG;
            } else if (tab.getId() == moreTab.getId()) {
                return TAB_LOCATION_MORE;
            } else if (tab.getId() == genreTab.getId()) {
                return TAB_LOCATION_GENRE;
            } else if (tab.getId() == likeTab.getId()) {
                return TAB_LOCATION_LIKE;
            } else if (tab.getId() == directoryTab.getId()) {
                return TAB_LOCATION_DIRECTORY;
            }
            return TAB_LOCATION_PLAYLIST;

        } else {
            if (tab.getId() == playlistsTab.getId()) {
                return TAB_LOCATION_PLAYLIST;
            } else if (tab.getId() == artistTab.getId()) {
                return TAB_LOCATION_ARTIST;
            } else if (tab.getId() == albumTab.getId()) {
                return TAB_LOCATION_ALBUM;
            } else if (tab.getId() == songTab.getId()) {
                return TAB_LOCATION_SONG;
            } else if (tab.getId() == moreTab.getId()) {
                return TAB_LOCATION_MORE;
            } else if (tab.getId() == genreTab.getId()) {
                return TAB_LOCATION_GENRE;
            } else if (tab.getId() == directoryTab.getId()) {
                return TAB_LOCATION_DIRECTORY_WITHOUT_LIKE;
            }
            return TAB_LOCATION_PLAYLIST;
        }


    }

    /**
     * Only the main list is searched; an id found only in the more list, or nowhere, gives
     * location 0.
     */
    public int getMainLocationOfId(int id) {
        if (mainTabList.size() > 0) {
            for (int i = 0; i < mainTabList.size(); i++) {
                if (id == mainTabList.get(i).getId()) {
                    return getLocationOfTab(mainTabList.get(i));
                }
            }
        }
        return TAB_LOCATION_PLAYLIST;
    }

    /**
     * Uses the fixed counts five and three rather than the list sizes, so position 5 reads
     * moreTabList.get(0). Positions outside 0 to 7 give location 0.
     */
    public int getLocationForPosition(int position) {
        int mCount = TAB_MAIN_DEFAULT_SIZE;
        int moreCount = TAB_SIZE - TAB_MAIN_DEFAULT_SIZE;
        if (position >= 0 && position < mCount) {
            return getLocationOfTab(mainTabList.get(position));
        } else if (position >= mCount && position < mCount + moreCount) {
            return getLocationOfTab(moreTabList.get(position - mCount));
        }

        return TAB_LOCATION_PLAYLIST;
    }

    /**
     * Both flags must be true for the saved, reorderable layout; turning off either one selects
     * the fixed layout.
     */
    public static class TabConfig {

        public TabConfig(boolean mainTabsEnabled, boolean moreTabsEnabled) {
            this.mainTabsEnabled = mainTabsEnabled;
            this.moreTabsEnabled = moreTabsEnabled;
        }

        public boolean mainTabsEnabled = true;
        public boolean moreTabsEnabled = true;

        public boolean isMainTabsEnabled() {
            return mainTabsEnabled;
        }

        public boolean isMoreTabsEnabled() {
            return moreTabsEnabled;
        }
    }
}
