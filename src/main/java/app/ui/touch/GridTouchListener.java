/*
 * Resolves the point recorded at touch-down on a GridView into an adapter position, or -1 when the
 * touch hit no valid item.
 */
package app.ui.touch;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.mitara.music.tablet.base.BaseTouchListener;

public class GridTouchListener extends BaseTouchListener {
    public GridView gridView;

    public GridTouchListener(Context context, int playingEqID,
                             GridView gridView, BaseAdapter adapter) {
        this(context, playingEqID, gridView);
    }

    public GridTouchListener(Context context, int playingEqID, GridView gridView) {
        super(context, playingEqID, gridView);
        this.gridView = gridView;
    }

    @Override
    public void onTwoPointerAt(int x, int y) {

    }

    @Override
    public int getPosition() {

        // No down point recorded yet means there is no position.
        if (downPoint == null) {
            return -1;
        }
        int hitPos = gridView.pointToPosition(downPoint.x, downPoint.y);
        int count = gridView.getCount();
        // pointToPosition returns -1 when the point is not on an item. Positions at or past the
        // count are also rejected.
        if (hitPos < 0 || hitPos >= count) {
            return -1;
        }
        return hitPos;
    }
}
