/*
 * Base for the tablet column screens. onCreate builds the left navigation list, whose clicks go to
 * the subclass through selectTab, and styles the search bar, whose text reaches the abstract
 * onSearch. In the navigation list, releasing the space key goes to playPauseSong, and the back
 * key first goes to a weakly held listener. Between onStart and onStop the activity holds a share
 * receiver; on devices where DeviceChecks.isOdin is true it also holds a mount receiver and a
 * settings observer. Both call refreshEnv, which resets the image loader when the storage path
 * type changes.
 */
package com.mitara.music.tablet.activities;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import app.data2.ImageLoaderConfig;
import app.music.util.DeviceChecks;
import app.music.util.Logger;
import app.music.util.StorageUtils;
import app.presenter.LoginActivityPresenter;

import com.mitara.music.R;
import com.mitara.music.SmartisanApplication;
import com.mitara.music.activities.BaseActivity;
import com.mitara.music.base.BackPressedListener;
import com.mitara.music.base.IBaseActivity;
import com.mitara.music.fragments.SavedSongsFragment;
import com.mitara.music.tablet.fragments.AlbumTabletFragment;
import com.mitara.music.tablet.fragments.AllTracksTabletFragment;
import com.mitara.music.tablet.fragments.ArtistTabletFragment;
import com.mitara.music.tablet.fragments.DirectoryTabletFragment;
import com.mitara.music.tablet.fragments.GenreTabletFragment;
import com.mitara.music.tablet.fragments.PlaylistsTabletFragment;
import com.mitara.music.tablet.fragments.SearchTabletFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import mitara.tablet.SmtBaseColumnActivity;
import mitara.tablet.TabletLayout;
import mitara.tablet.navigationlist.HeaderListAdapter;
import mitara.tablet.navigationlist.HeaderViewHolder;
import mitara.tablet.navigationlist.ItemViewHolder;
import mitara.tablet.widget.SearchBar;

public abstract class BaseColumnActivity extends SmtBaseColumnActivity implements IBaseActivity {
    /**
     * Last storage path type seen by refreshEnv. It starts at 0, so the first refresh resets the
     * image loader unless StorageUtils also reports 0.
     */
    public int storageType = 0;
    /**
     * Tracks whether shareReceiver is registered, so onStart and onStop register and unregister it
     * at most once per start/stop pair.
     */
    public boolean registered = false;
    /**
     * Item background state colors for the navigation list. It must be loaded before
     * initNavigation, because every ItemViewHolder is built with this value.
     */
    public ColorStateList colorStateList;
    /**
     * Held weakly so the activity does not keep a listener alive. It is null when no listener is
     * set.
     */
    public WeakReference<BackPressedListener> backPressedListenerRef;

    /**
     * Static, so all instances share it. StorageObserver callbacks are delivered on the main
     * thread through it.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ListView navigationListView;
    /**
     * initNavigation fills this with two headers and passes it to headerAdapter.
     */
    public ArrayList<HeaderViewHolder> headerList = new ArrayList<>();
    public EditText searchEditor;
    public SearchBar searchBar;
    public TabletLayout tabletLayout;
    public HeaderListAdapter headerAdapter;

    /**
     * Eight indexes, 0 through 7, the same count as fragmentClassNames.
     */
    public static final int[] columnIndexes = {
            0, 1,
            2, 3,
            4, 5,
            6, 7
    };

    /**
     * The first seven entries follow the navigation item ids 0–6 from initNavigation: playlists,
     * artist, album, all tracks, genre, saved songs, folder. The search fragment comes last.
     */
    public static final String[] fragmentClassNames = {
        PlaylistsTabletFragment.class.getName(),
        ArtistTabletFragment.class.getName(),
        AlbumTabletFragment.class.getName(),
        AllTracksTabletFragment.class.getName(),
        GenreTabletFragment.class.getName(),
        SavedSongsFragment.class.getName(),
        DirectoryTabletFragment.class.getName(),
        SearchTabletFragment.class.getName()
    };

    /**
     * Registered in registerReceivers for media mount and unmount broadcasts. On each one it
     * re-checks storage through the outer activity.
     */
    public class MountReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.info("BaseColumnActivity MountBroadcastReceiver action : " + intent.getAction());
            refreshEnvFor(BaseColumnActivity.this, context);
        }
    }
    public MountReceiver mountReceiver;

    /**
     * Watches the global setting storage_path_music. On a change it re-checks storage using the
     * application context rather than the activity.
     */
    public class StorageObserver extends ContentObserver {
        public StorageObserver(Handler handler) {
            super(handler);
        }
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            Logger.info("BaseColumnActivity StorageObserver onChange ");
            refreshEnvFor(BaseColumnActivity.this, SmartisanApplication.getApplication());
        }
    }

    public StorageObserver storageObserver;

    /**
     * Turns a CHOSEN_COMPONENT broadcast into a SHARE_MUSIC activity launch. It copies the title,
     * description, URL, data URL and cover bitmap across unchanged.
     */
    public class ShareReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.debug("BaseColumnActivity onReceive action:" + action);
            if (TextUtils.isEmpty(action)) return;

            if (TextUtils.equals("com.mitara.music.CHOSEN_COMPONENT", action)) {

                // A missing extra gives -1. That value, like any value other than 2, ends handling
                // without doing anything.
                int returnType = intent.getIntExtra("EXTRA_SHARE_ITEM_RETURN_TYPE", -1);
                if (returnType == 2) {
                    String musicSession = intent.getStringExtra("EXTRA_SHARE_ITEM_RETURN_TARGET");

                    String songName = intent.getStringExtra("extra_share_title");
                    String artist = intent.getStringExtra("extra_share_description");
                    String musicUrl = intent.getStringExtra("extra_share_url");
                    String musicImageUrl = intent.getStringExtra("extra_share_data_url");
                    Bitmap cover = (Bitmap) intent.getParcelableExtra("extra_share_bitmap");

                    Logger.debug("BaseColumnActivity onReceive artist:" + artist + " songName:" + songName + " url:" + musicUrl);

                    Intent intentShareMusic = new Intent("com.mitara.music.share.SHARE_MUSIC");
                    intentShareMusic.putExtra("extra_share_title", songName);
                    intentShareMusic.putExtra("extra_share_description", artist);
                    intentShareMusic.putExtra("extra_share_url", musicUrl);
                    intentShareMusic.putExtra("extra_share_data_url", musicImageUrl);
                    intentShareMusic.putExtra("extra_share_bitmap", cover);
                    // SEND_TO_SESSION maps to share type 0 and SEND_TO_TIMELINE to 1. Any other
                    // target leaves the share type extra unset.
                    if (TextUtils.equals("SEND_TO_SESSION", musicSession)) {
                        intentShareMusic.putExtra("extra_share_share_type", 0);
                    }
                    if (TextUtils.equals("SEND_TO_TIMELINE", musicSession)) {
                        intentShareMusic.putExtra("extra_share_share_type", 1);
                    }

                    // startActivity throws when nothing handles SHARE_MUSIC. The exception is
                    // caught and logged so the receiver does not crash.
                    try {
                        startActivity(intentShareMusic);
                    } catch (Exception e) {
                        Logger.error("BaseColumnActivity Can't start MusicShare. " + e.getMessage());
                    }
                }
            }
        }
    }

    public ShareReceiver shareReceiver;

    public BaseColumnActivity() {
        super();
    }

    @Override
    public boolean isAddModeState() {
        Logger.debug("BaseColumnActivity isAddModeState");
        return false;
    }

    @Override
    public boolean isEditRingMode() {
        Logger.debug("BaseColumnActivity isEditRingMode");
        return false;
    }

    /**
     * Tablet screens have no add mode, no ring-edit mode and no login presenter, so callers get
     * false, false and null.
     */
    @Override
    public LoginActivityPresenter getLoginPresent() {
        Logger.debug("BaseColumnActivity getLoginPresent");
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Requested ahead of super.onCreate, in the same way Android window features must be
        // requested before content is set.
        this.requestColumnsFeature(1);
        super.onCreate(savedInstanceState);
        // Loaded before initNavigation runs; loading it later would hand null to every navigation
        // item.
        colorStateList = getResources().getColorStateList(
                R.color.navigation_item_bg_color);
        initTabletLayout();
        initNavigation();
        requestSettingBarFeature();
        {
            setSearchBarListener(searchListener);
            searchBar = (SearchBar) getSearchBarView();
            // If the base supplies no search bar, searchEditor stays null. clearSearch and
            // setSearchText check for that, but setSearchEditorFocusable requires a non-null
            // editor.
            if (searchBar != null) {
                int padding = (int) getResources().getDimension(
                        R.dimen.search_bar_padding_smartisan);
                int righPadding = (int) getResources().getDimension(
                        R.dimen.search_edit_right_padding_smartisan);
                searchBar.setBackgroundColor(getResources().getColor(R.color.search_bar_bg_color));
                searchBar.setPadding(padding, 0, padding, 0);
                 // The editor's right padding is replaced with righPadding; its other three
                 // paddings are kept.
                 searchEditor = (EditText) searchBar.getSearchEditor();
                 searchEditor.setBackgroundResource(R.drawable.edit_text_smartisan);
                 searchEditor.setPadding(searchEditor.getPaddingLeft(),
                 searchEditor.getPaddingTop(), righPadding,
                 searchEditor.getPaddingBottom());
                // The editor becomes focusable only once it is touched.
                searchEditor.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            v.setFocusable(true);
                            v.setFocusableInTouchMode(true);
                        }
                        // Returning false lets the EditText still handle the touch itself, for
                        // example to place the cursor.
                        return false;
                    }
                });
            }
        }

        // The key listener below assumes the base returns a non-null list.
        navigationListView = getNavigationListView();
        // Only the release of the space key is consumed and sent to playPauseSong. The key-down
        // event falls through as unhandled.
        navigationListView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_SPACE) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        Logger.debug("BaseColumnActivity click space key.");
                        playPauseSong();
                        return true;
                    }
                }
                return false;
            }
        });

        // The first column and the settings bar share one background color, and the first column's
        // shadow is hidden.
        setFirstColumnBgColorResId(R.color.left_bg_color_smartisan);
        setSettingsBarBgColorResId(R.color.left_bg_color_smartisan);
        setFirstColumnShadowVisible(false);

    }

    /**
     * On back-key release the listener gets the first chance. If it returns true the event is
     * consumed; otherwise the parent handles it.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            BackPressedListener listener = backPressedListenerRef != null ? backPressedListenerRef.get() : null;
            if (listener != null && listener.onBackPressed()) {
                return true;
            }
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * Receives the id of the clicked navigation item, 0 through 6.
     */
    public abstract void selectTab(int id);

    /**
     * Called when the space key is released in the navigation list.
     */
    public abstract void playPauseSong();

    @Override
    public void onStart() {
        // registerReceivers also calls refreshEnv, so the storage type is checked again on every
        // start.
        super.onStart();
        if (DeviceChecks.isOdin()) {
            registerReceivers(this);
        }
        // The flag prevents a second registration if onStart runs again without a matching onStop.
        if (!registered) {
            registerShareReceiver();
            registered = true;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The null checks inside unregisterReceivers make this a no-op when nothing was
        // registered.
        if (DeviceChecks.isOdin()) {
            unregisterReceivers(this);
        }
        if (registered) {
            unregisterShareReceiver();
            registered = false;
        }
    }

    /**
     * Only searchText acts, passing the trimmed text on to onSearch. The other callbacks just log.
     */
    public class SearchListener extends mitara.widget.SearchBar.ListenerAdapter {
        public void exeAnimationEnd() {
            Logger.debug("BaseColumnActivity ListenerAdapter exeAnimationEnd");
        }

        public void exeAnimationStart() {
            Logger.debug("BaseColumnActivity ListenerAdapter exeAnimationStart");
        }

        public void searchText(String trimText) {
            Logger.debug("BaseColumnActivity ListenerAdapter searchText trimText:" + trimText);
            onSearch(trimText);
        }

        public void onClickSearchEdit() {
            Logger.debug("BaseColumnActivity ListenerAdapter onClickSearchEdit");
        }

        public void onClickSearchLeftIcon() {
            Logger.debug("BaseColumnActivity ListenerAdapter onClickSearchLeftIcon");
        }

        public void onClickSearchRightView() {
            Logger.debug("BaseColumnActivity ListenerAdapter onClickSearchRightView");
        }

        public void onClickCancelButton() {
            Logger.debug("BaseColumnActivity ListenerAdapter onClickCancelButton");
        }
    }

    /**
     * Field initializers run before onCreate, so the listener already exists when onCreate passes
     * it to setSearchBarListener.
     */
    public SearchListener searchListener = new SearchListener();

    /**
     * Passing null clears the reference. Otherwise the listener is wrapped; if it is
     * garbage-collected later, onKeyUp treats it as absent.
     */
    @Override
    public void setBackPressedListener(BackPressedListener listener) {
        if (listener == null) {
            if (backPressedListenerRef != null) {
                backPressedListenerRef.clear();
            }
            backPressedListenerRef = null;
        } else {
            backPressedListenerRef = new WeakReference<BackPressedListener>(
                    listener);
        }
    }

    /**
     * Gets the trimmed text from SearchListener.searchText.
     */
    public abstract void onSearch(String trimText);

    /**
     * Clears the search text and hides the soft keyboard.
     */
    public void clearSearch() {
        Logger.debug("clearSearchTextAndHideKeyboard");
        if (searchEditor != null) {
            searchEditor.setText("");
            // Dropping focus means the next touch makes the editor focusable again through the
            // touch listener set in onCreate.
            setSearchEditorFocusable(false);
        }
        if (searchBar != null) {
            searchBar.hideKeyboard();
        }
    }

    /**
     * Null or empty text is ignored. Otherwise the cursor moves to the end; for "abc" the
     * selection becomes 3.
     */
    public void setSearchText(String text) {
        if (searchEditor != null && !TextUtils.isEmpty(text)) {
            searchEditor.setText(text);
            searchEditor.setSelection(text.length());
        }
    }

    /**
     * Requires searchEditor to be non-null, which holds only when the base supplied a search bar.
     */
    public void setSearchEditorFocusable(boolean focusable) {
        searchEditor.setFocusable(focusable);
        searchEditor.setFocusableInTouchMode(focusable);
    }

    /**
     * Maps a click to its item id and passes it to selectTab; tapping the folder item gives 6.
     */
    public HeaderListAdapter.OnItemClickListener itemClickListener = new HeaderListAdapter.OnItemClickListener() {

        public void onItemClicked(View position, ItemViewHolder itemvh) {
            int id = itemvh.getId();
            Logger.debug("BaseColumnActivity onItemClicked id:" + id);
            selectTab(id);
        }
    };

    /**
     * Builds two headers: a special list with ids 0–5 and a local list holding only id 6. The
     * playlists item is marked as selected.
     */
    public final void initNavigation() {
        HeaderViewHolder headvh = new HeaderViewHolder(
                R.string.special_list_header);
        ArrayList<ItemViewHolder> vhList = new ArrayList<ItemViewHolder>();
        vhList.add(new ItemViewHolder(0, R.string.play_list_title,
                R.drawable.left_navigation_play_list_smartisan, colorStateList));
        vhList.add(new ItemViewHolder(1, R.string.artist,
                R.drawable.left_navigation_artist_smartisan, colorStateList));
        vhList.add(new ItemViewHolder(2, R.string.album,
                R.drawable.left_navigation_album_smartisan, colorStateList));
        vhList.add(new ItemViewHolder(3, R.string.list_songs,
                R.drawable.left_navigation_song_smartisan, colorStateList));
        vhList.add(new ItemViewHolder(4, R.string.genres_title,
                R.drawable.left_navigation_genre_smartisan, colorStateList));
        vhList.add(new ItemViewHolder(5, R.string.saved_songs_title,
                R.drawable.left_navigation_my_favourite_smartisan, colorStateList));
        // The playlists item is kept so it can be marked selected once the adapter exists.
        ItemViewHolder cilckVh = vhList.get(0);
        headvh.setChildren(vhList);

        headerList.add(headvh);

        headvh = new HeaderViewHolder(R.string.local_list_header);
        vhList = new ArrayList<ItemViewHolder>();
        vhList.add(new ItemViewHolder(6, R.string.folder_list_label,
                R.drawable.left_navigation_file_smartisan, colorStateList));
        headvh.setChildren(vhList);
        headerList.add(headvh);

        // The adapter must exist before setSelectedItem can be called on it.
        headerAdapter = new HeaderListAdapter(this, headerList, itemClickListener);
        setListAdapter(headerAdapter);
        headerAdapter.setSelectedItem(cilckVh);
    }

    /**
     * Static entry point used by the inner receiver and observer to reach the outer activity.
     */
    public static void refreshEnvFor(BaseColumnActivity baseActivity, Context context) {
        baseActivity.refreshEnv(context);
    }

    /**
     * Asks StorageUtils for the current path type and does nothing if it equals storageType. For
     * example, with storageType 0 and best 1, it stores 1 and resets the image loader with the
     * application context; a second call that also returns 1 exits early.
     */
    public final void refreshEnv(Context context) {
        int bestType = StorageUtils.getStoragePathType(context);
        Logger.info("BaseColumnActivity refreshEnv curStorage: " + storageType
                + " | best: " + bestType);
        if (storageType == bestType) {
            return;
        }
        storageType = bestType;
        ImageLoaderConfig.getInstance().resetImageLoader(
                context.getApplicationContext());
    }

    /**
     * Each watcher is created only while its field is null, so repeated calls do not register
     * twice. The method ends by checking storage once.
     */
    public void registerReceivers(Context context) {
        Logger.info("BaseColumnActivity register");
        if (mountReceiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
            filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
            // Media mount broadcasts carry a file URI, so without this scheme the filter would not
            // match them.
            filter.addDataScheme("file");
            mountReceiver = new MountReceiver();
            context.registerReceiver(mountReceiver, filter);
        }
        if (storageObserver == null) {
            storageObserver = new StorageObserver(mainHandler);
            // Passing true also reports changes to descendant URIs of the setting.
            context.getContentResolver().registerContentObserver(
                    Settings.Global.getUriFor("storage_path_music"),
                    true, storageObserver);
        }
        refreshEnv(context);
    }

    /**
     * Clearing the fields lets a later registerReceivers create and register fresh watchers.
     */
    public void unregisterReceivers(Context context) {
        Logger.info("BaseColumnActivity unregister");
        if (mountReceiver != null) {
            context.unregisterReceiver(mountReceiver);
            mountReceiver = null;
        }
        if (storageObserver != null) {
            ContentResolver cr = context.getContentResolver();
            cr.unregisterContentObserver(storageObserver);
            storageObserver = null;
        }
    }

    /**
     * Creates a new receiver on each call. onStart guards against double registration with the
     * registered flag, and unregisterShareReceiver undoes it.
     */
    public final void registerShareReceiver() {
        Logger.debug("BaseColumnActivity registerCustomShareReceiver");
        shareReceiver = new ShareReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.mitara.music.CHOSEN_COMPONENT");
        BaseActivity.registerAppReceiver(this, shareReceiver, filter);
    }

    public final void unregisterShareReceiver() {
        Logger.debug("BaseColumnActivity unregisterCustomShareReceiver");
        if (shareReceiver != null) {
            unregisterReceiver(shareReceiver);
            shareReceiver = null;
        }
    }

    /**
     * Stores the base class's tablet layout in tabletLayout.
     */
    public final void initTabletLayout() {
        tabletLayout = (TabletLayout) getTabletlayout();
        tabletLayout.getSecondColumnLayout();
    }
}
