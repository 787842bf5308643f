/*
 * Touch listener for a ListView that passes every event to the list, so normal scrolling still
 * works, and then to the base listener. It turns the recorded down point into an adapter position
 * that excludes header and footer views. When header touch is enabled, a touch that lands inside a
 * row's album header view is marked consumed and reports no position.
 */
package app.ui.touch;

import android.content.Context;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import app.music.util.Logger;

import com.mitara.music.R;
import com.mitara.music.tablet.base.BaseTouchListener;

public class ListTouchListener extends BaseTouchListener {
    public ListView listView;
    /**
     * Defaults to false, so the header check stays off until setHeaderTouchEnabled(true) is
     * called.
     */
    public boolean headerTouchEnabled;
    public ListTouchListener(Context context, int playingEqID,
                             ListView listView, BaseAdapter adapter) {
        this(context, playingEqID, listView);
    }

    public ListTouchListener(Context context, int playingEqID,
                             ListView listView) {
        super(context, playingEqID, listView);
        this.listView = listView;
    }

    @Override
    public void onTwoPointerAt(int x, int y) {
    }

    @Override
    public int getPosition() {
        return getHitPosition(downPoint, rawDownPoint);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The list sees the event first. The return value still comes from the base listener.
        listView.onTouchEvent(event);
        return super.onTouch(v, event);
    }

    public final int getHitPosition(Point p, Point rp) {
        // With no down point recorded, there is no position.
        if (p == null) {
            return -1;
        }
        int hitPos = listView.pointToPosition(p.x, p.y);
        int numHeaders = listView.getHeaderViewsCount();
        int numFooters = listView.getFooterViewsCount();
        int count = listView.getCount();
        Logger.log("getHitPos hitPos:" + hitPos + " numHeaders:" + numHeaders + " numFooters:" + numFooters + " count:" + count);
        // With 1 header, 1 footer and count 12, only raw positions 1 to 10 pass, giving adjusted
        // positions 0 to 9. A raw -1 (no item hit) always fails the first test.
        if (hitPos < numHeaders || hitPos >= count - numFooters) {
            return -1;
        }
        int adjustedPos = hitPos - numHeaders;
        // The adjusted position, the raw list position and the raw point are passed on. The raw
        // position is what locates the on-screen child.
        if (isTouchOnItemHeader(adjustedPos, hitPos, rp)) {
            // Flags the touch as consumed before returning -1, so the header tap is not treated as
            // a row hit.
            touchConsumed = true;
            return -1;
        }
        return adjustedPos;
    }

    public final boolean isTouchOnItemHeader(int pos, int hitPos, Point p) {
        if (!headerTouchEnabled) {
            return false;
        }
        if (p == null || pos < 0 || listView == null) {
            return false;
        }
        Logger.log("isTouchOnItemHeader pos:" + pos + " hitPos:" + hitPos);
        // getChildAt counts only visible children, so the raw position is offset by the first
        // visible one; raw 15 with first visible 12 gives child 3.
        View item = listView.getChildAt(hitPos - listView.getFirstVisiblePosition());
        if (item == null) {
            return false;
        }
        View headerView = item.findViewById(R.id.alblum_header);
        if (headerView == null) {
            return false;
        }
        // The point is compared with the header's rectangle in window coordinates. The
        // inequalities are strict, so a point exactly on an edge does not count.
        int[] location = new int[2];
        headerView.getLocationInWindow(location);
        int x = p.x;
        int y = p.y;
        int height = headerView.getHeight();
        int width = headerView.getWidth();
        String info = "(" + x + "," + y + ") " +
                "(" + location[0] + "," + location[1] + ") " +
                "(" + width + "," + height + ") ";
        Logger.log("isTouchOnItemHeader " + info);
        if (x > location[0] && y > location[1] &&
                x < (location[0] + width) &&
                y < (location[1] + height)) {
            Logger.log("isTouchOnItemHeader touch on head view.");
            return true;
        }
        return false;
    }

    public void setHeaderTouchEnabled(boolean headerTouchEnabled) {
        this.headerTouchEnabled = headerTouchEnabled;
    }

}
