/*
 * Carries the resources, id and flags a tab switcher reads to draw one tab, plus the content class
 * tied to it.
 */
package app.music;

import com.mitara.music.R;
import mitara.widget.tabswitcher.model.Tab;

public class TabItem implements Tab {
    public Class<?> contentClass;
    public int drawableResId;
    public int moreTabDrawableResId;
    public int textResId;
    public int id;
    public boolean switchableFlag = false;
    public boolean closable;
    public int position;

    public TabItem(Class<?> contentClass, int drawableId, int moreTabDrawableId, int titleId, int position, int id, boolean switchable, boolean closable) {
        this.contentClass = contentClass;
        this.drawableResId = drawableId;
        this.moreTabDrawableResId = moreTabDrawableId;
        this.textResId = titleId;
        this.id = id;
        this.switchableFlag = switchable;
        this.closable = closable;
    }

    public Class getContentClass() {
        return contentClass;
    }

    @Override
    public int getDrawableResId() {
        return drawableResId;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public int getMoreTabDrawableResId() {
        return moreTabDrawableResId;
    }

    @Override
    public int getTextColorResId() {
        // Every tab returns the same colour selector resource, whatever its own fields hold.
        return R.color.text_color_black_and_red_selector;
    }

    @Override
    public int getTextResId() {
        return textResId;
    }

    @Override
    public boolean switchable() {
        return switchableFlag;
    }
    /**
     * Changes the id in place and returns the same object for chaining, so anything already
     * holding this item sees the new id.
     */
    public TabItem withId(int id) {
        this.id = id;
        return this;
    }
}
