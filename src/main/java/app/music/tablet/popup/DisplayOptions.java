package app.music.tablet.popup;

public class DisplayOptions {
    public final int columns;
    public final boolean compact;
    public final int rows;
    public final int spacing;

    public DisplayOptions(boolean compact, int columns, int rows, int spacing) {
        this.compact = compact;
        this.columns = columns;
        this.rows = rows;
        this.spacing = spacing;
    }

    /**
     * Shorthand for a non-compact layout; the other constructor takes compact first, then columns,
     * rows and spacing.
     */
    public DisplayOptions(int columns, int rows, int spacing) {
        this(false, columns, rows, spacing);
    }
}
