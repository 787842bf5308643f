package lib.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.mitara.music.R;

/**
 * Cursor adapter for lists cut into letter sections. A subclass gives each row's section letter
 * through getSectionChar or getSectionLetter; the letter index jumps to the first row of a letter.
 */
public class LegacyCursorAdapter extends SimpleCursorAdapter {
    public Activity activity;
    public boolean letterIndexShown;
    public int sortMode;
    public int viewMode;
    public int scrollState;
    public int albumColumnIndex;

    public LegacyCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setLetterIndexShown(boolean shown) {
        letterIndexShown = shown;
    }

    public void setSortMode(int mode) {
        sortMode = mode;
    }

    public void setViewMode(int mode) {
        viewMode = mode;
    }

    public void setScrollState(int state) {
        scrollState = state;
    }

    public void setAlbumColumnIndex(int index) {
        albumColumnIndex = index;
    }

    public char getSectionLetter(int position, Cursor cursor) {
        return '#';
    }

    public char getSectionChar(int position, Cursor cursor) {
        return getSectionLetter(position, cursor);
    }

    /** The first row in the letter's section, or -1 when no row has that letter. */
    public int getPositionForLetter(char letter) {
        Cursor cursor = getCursor();
        int count = cursor == null ? 0 : cursor.getCount();
        for (int i = 0; i < count; i++) {
            if (getSectionChar(i, cursor) == letter) {
                return i;
            }
        }
        return -1;
    }

    /** -1 for a row that the cursor does not hold yet, such as any row before the first load. */
    public long getHeaderId(int position) {
        Cursor cursor = getCursor();
        if (cursor == null || position < 0 || position >= cursor.getCount()) {
            return -1;
        }
        return getSectionChar(position, cursor);
    }

    public View getHeaderView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_layout, parent, false);
        }
        ((TextView) view.findViewById(R.id.header_section_description))
                .setText(String.valueOf(getSectionChar(position, getCursor())));
        return view;
    }

    public View getHeaderView(View view) {
        return view;
    }

    public int getHeaderOffset(View child) {
        return 0;
    }

    public int getHeaderHeight() {
        return 0;
    }

    public int getHeaderPadding() {
        return 0;
    }

    public boolean isItemChecked(int position) {
        return false;
    }

    public boolean isPositionChecked(int position) {
        return isItemChecked(position);
    }
}
