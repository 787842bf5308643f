package com.mitara.music.menu;

import java.util.HashMap;

/** The items a screen puts in its title bar, keyed by the slot's view id. */
public class TitleMenu {
    public final HashMap<Integer, TitleMenuItem> items = new HashMap<Integer, TitleMenuItem>();

    /** Adds (or replaces) the item of slot id. */
    public TitleMenuItem add(int id, int drawableRes, String text) {
        TitleMenuItem item = new TitleMenuItem(id, drawableRes, text);
        items.put(id, item);
        return item;
    }

    public HashMap<Integer, TitleMenuItem> getItem() {
        return items;
    }
}
