/*
 * Builds bottom-sheet menu item lists from menu resources and shows them in a full-screen
 * BottomMenuPopupWindow. Each build method inflates a menu through inflateMenu, keeps or picks
 * items according to its flags, then hands the list to padMenuItems so a list longer than four
 * ends on a full row of four. setupPopupAdapter wraps such a list in an adapter with at most four
 * columns, and showMenuWindow displays the window over the calling activity.
 */
package app.music.util;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.PopupMenu;

import app.cloud.bean.SongInfo;
import app.ui.adapter.BottomMenuAdapter;

import com.mitara.music.R;
import com.mitara.music.entity.Track;

import java.util.ArrayList;
import java.util.List;

import mitara.widget.BottomMenuPopupAdapter;
import mitara.widget.BottomMenuPopupWindow;

public class BottomMenuManager {

    /**
     * The column count is the item count capped at four: 3 items give 3 columns, 9 items give 4.
     * The returned adapter is the same instance already set on the popup.
     */
    public static BottomMenuAdapter setupPopupAdapter(final Context context, List<MenuItem> items, BottomMenuPopupWindow popupMenu) {
        if (items.size() < 4) {
            popupMenu.setNumColumns(items.size());
        } else {
            popupMenu.setNumColumns(4);
        }
        final BottomMenuAdapter adapter = new BottomMenuAdapter(context, items);
        popupMenu.setAdapter(adapter);
        ((BottomMenuPopupAdapter) adapter).setChildHeight(0);
        return adapter;
    }

    /**
     * Keeps the state menu minus clear, ringtone, delete, add-to and share. If the song state is
     * nonzero and the file is missing, add-to-queue and add-to-playlist stay listed but are
     * disabled.
     */
    public static List<MenuItem> buildSongStateMenu(Context context, SongInfo songInfo) {
        Menu menu = inflateMenu(context, R.menu.bottom_item_menu_state);
        menu.removeItem(R.id.menu_item_clear);
        menu.removeItem(R.id.menu_item_state_set_as_ringtone);
        menu.removeItem(R.id.menu_item_delete);
        menu.removeItem(R.id.menu_item_state_add_to);
        menu.removeItem(R.id.menu_item_state_share);

        // findItem is called without a null check, so the menu resource must contain both items.
        if (songInfo.getSongState() != 0 && !songInfo.isFileExist()) {
            menu.findItem(R.id.menu_delete).setEnabled(false);
            menu.findItem(R.id.menu_download).setEnabled(false);
        }
        // Items are copied in resource order after the removals, so the list holds only what is
        // left in the menu.
        int count = menu.size();
        List<MenuItem> menuList = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            menuList.add(menu.getItem(i));
        }
        padMenuItems(context, menuList);
        return menuList;
    }


    public static List<MenuItem> buildListMenu(Context context, boolean showToTop) {
        Menu menu = inflateMenu(context, R.menu.music_bottom_item_menu_list);
        // Sticky and add are removed together; with showToTop true the whole resource menu is
        // kept.
        if (!showToTop) {
            menu.removeItem(R.id.bottom_item_menu_sticky);
            menu.removeItem(R.id.bottom_item_menu_add);
        }
        int count = menu.size();
        List<MenuItem> menuList = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            menuList.add(menu.getItem(i));
        }
        padMenuItems(context, menuList);
        return menuList;
    }

    /**
     * The order comes from the add calls, not from the resource. Example: notShowToTop false,
     * matchDevice false, supportsFeatureFour false, track with a local file gives play now, play
     * next, add to, share, delete, ringtone, add: seven items, padded to eight. findItemById
     * returns null for an id the resource lacks, and that null would go into the list.
     */
    public static List<MenuItem> buildTrackMenu(Context context, Track track, boolean notShowToTop, boolean matchDevice) {
        Menu menu = inflateMenu(context, R.menu.bottom_item_menu);
        int count = menu.size();
        List<MenuItem> originMenuList = new ArrayList<>();
        List<MenuItem> menuList = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            originMenuList.add(menu.getItem(i));
        }
        menuList.add(findItemById(R.id.menu_item_play_now, originMenuList));
        // Play next and add to are left out only when notShowToTop and matchDevice are both true.
        if (notShowToTop) {
            if (!matchDevice) {
                menuList.add(findItemById(R.id.menu_item_play_next, originMenuList));
                menuList.add(findItemById(R.id.menu_item_add_to, originMenuList));
            }
        } else {
            menuList.add(findItemById(R.id.menu_item_play_next, originMenuList));
            menuList.add(findItemById(R.id.menu_item_add_to, originMenuList));
        }
        if (!matchDevice) {
            menuList.add(findItemById(R.id.menu_item_share, originMenuList));
        }
        menuList.add(findItemById(R.id.menu_item_delete_from_device, originMenuList));
        if (!DeviceChecks.supportsFeatureFour()) {
            menuList.add(findItemById(R.id.menu_item_set_as_ringtone, originMenuList));
        }
        // Clear cache needs all three conditions: no local file, notShowToTop false, and the track
        // not flagged as a cache song.
        if (!MusicUtils.hasLocalFile(track) && !notShowToTop && !track.isCacheSong()) {
            menuList.add(findItemById(R.id.menu_item_clear_cache, originMenuList));
        }
        if (!notShowToTop) {
            menuList.add(findItemById(R.id.bottom_item_menu_add, originMenuList));
        }
        padMenuItems(context, menuList);
        return menuList;
    }

    /**
     * Each failed check logs and returns without showing anything, so the caller gets no signal
     * that the popup did not open.
     */
    public static void showMenuWindow(Context context, BottomMenuPopupWindow window) {
        if (context == null) {
            Logger.log("BottomMenuManager context is null...");
            return;
        }
        if (!(context instanceof Activity)) {
            Logger.log("BottomMenuManager context is not activity instance ...");
            return;
        }
        Window contextWindow = ((Activity) context).getWindow();
        if (contextWindow == null) {
            Logger.log("BottomMenuManager activity window is null ...");
            return;
        }
        View decoView = contextWindow.getDecorView();
        if (decoView == null) {
            Logger.log("BottomMenuManager activity window decorView is null ...");
            return;
        }
        // MATCH_PARENT in both directions, shown at offset 0,0 on the decor view, makes the popup
        // cover the whole activity window.
        window.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        window.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        window.showAtLocation(decoView, Gravity.NO_GRAVITY, 0, 0);
    }

    public static Menu inflateMenu(Context context, int menuId) {
        // The PopupMenu is never shown here; it only inflates the resource into a Menu, so no
        // anchor view is passed.
        PopupMenu pmenu = new PopupMenu(context, null);
        pmenu.inflate(menuId);
        Menu menu = pmenu.getMenu();
        // The shared group is forced enabled and visible whatever the resource declares; later
        // changes are made per item.
        menu.setGroupEnabled(R.id.music_bottom_menu_group, true);
        menu.setGroupVisible(R.id.music_bottom_menu_group, true);
        return menu;
    }

    /**
     * Linear scan that returns the first item whose id matches, or null when none does.
     */
    public static MenuItem findItemById(int id, List<MenuItem> list) {
        for (MenuItem item : list) {
            if (id == item.getItemId()) {
                return item;
            }
        }
        return null;
    }

    // Fills the last row of a multi-row menu with disabled placeholder items.
    public static void padMenuItems(Context context, List<MenuItem> items) {
        // Example: 6 items leave remaining 2, so 2 placeholders make 8; 5 items get 3; 4 or 8 get
        // none; 3 items stay 3 because a single row is not padded.
        int remaining = items.size() % 4;
        if (remaining > 0) {
            if (4 - remaining > 0 && items.size() > 4) {
                int index = 4 - remaining;
                Menu menuPlaceHolder = inflateMenu(context, R.menu.music_bottom_menu_place_holder);
                // One placeholder instance, the first item of its own inflated menu, fills every
                // padding slot.
                MenuItem placeHolder = menuPlaceHolder.getItem(0);
                placeHolder.setEnabled(false);
                placeHolder.setCheckable(false);
                for (int i = 0; i < index; i++) {
                    items.add(placeHolder);
                }
            }
        }
    }
}
