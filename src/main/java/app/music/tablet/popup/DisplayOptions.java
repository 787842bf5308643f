package app.music.tablet.popup;

public class DisplayOptions {
    public final int itemId;
    public final boolean compact;
    public final int iconRes;
    public final int titleRes;

    public DisplayOptions(boolean compact, int itemId, int iconRes, int titleRes) {
        this.compact = compact;
        this.itemId = itemId;
        this.iconRes = iconRes;
        this.titleRes = titleRes;
    }

    /**
     * Shorthand for a non-compact layout; the other constructor takes compact first, then itemId,
     * iconRes and titleRes.
     */
    public DisplayOptions(int itemId, int iconRes, int titleRes) {
        this(false, itemId, iconRes, titleRes);
    }
}
