package com.mitara.music.menu;

/** One slot of the title bar (left button, title, right button), with its text, icon and action. */
public class TitleMenuItem {

    public interface OnTitleMenuItemClickListener {
        boolean onMenuItemClick(TitleMenuItem item);
    }

    public final int id;
    public final int drawableRes;
    public final String text;
    public OnTitleMenuItemClickListener listener;

    public TitleMenuItem(int id, int drawableRes, String text) {
        this.id = id;
        this.drawableRes = drawableRes;
        this.text = text;
    }

    public int getId() {
        return id;
    }

    public int getDrawableRes() {
        return drawableRes;
    }

    public String getTextString() {
        return text;
    }

    public TitleMenuItem setOnTitleMenuItemClickListener(OnTitleMenuItemClickListener listener) {
        this.listener = listener;
        return this;
    }

    /** Hands the click to the listener; false when there is none. */
    public boolean onMenuItemClick() {
        return listener != null && listener.onMenuItemClick(this);
    }
}
