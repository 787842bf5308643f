/*
 * Paints a ListView's rows on a canvas while non-header rows shrink over 200 ms, so header rows
 * slide together. PositionTracker holds the range of positions being drawn and the header
 * positions inside it. It reads the outer animator's offset and heights to grow that range
 * downward or upward until the headers fill the list. startAnimation captures the live list state,
 * tick advances progress and refills the range, and drawItems paints the range at the current
 * progress. Rows not on screen are built from the adapter and cached by position.
 */
package app.music.util;

import android.graphics.Canvas;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

import com.mitara.music.utils.ISlideView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class SlideListAnimator {

    public static final float MAX_VALUE = 1.0f;
    /**
     * headerPositions is read as non-empty and sorted ascending: both searches index into it
     * directly and compare neighbours. visiblePositions holds only the header positions of the
     * range, and getItemsHeight sums just those.
     */
    public class PositionTracker {
        public int firstPos;
        public int lastPos;
        public ArrayList<Integer> visiblePositions;
        public int totalCount;
        public List<Integer> headerPositions;

        /**
         * Search cursors kept between calls, so lookups near the previous answer need no full
         * scan. findNextHeader moves ascIndex, and findPreviousHeader moves descIndex.
         */
        public int descIndex = 0;
        public int ascIndex = 0;

        public PositionTracker(int first, int last, int total, List<Integer> positions) {
            visiblePositions = new ArrayList<>();
            totalCount = total;
            headerPositions = positions;
            setRange(first, last);
        }

        /**
         * Rebuilds the header list by testing each position in the new range; headers [0,5,9] with
         * range 3..9 give [5,9].
         */
        public void setRange(int first, int last) {
            firstPos = first;
            lastPos = last;
            visiblePositions.clear();
            int index = firstPos;
            while (index <= lastPos) {
                if (headerPositions.contains(index)) {
                    visiblePositions.add(index);
                }
                index++;
            }
        }

        /**
         * Extends the range down to the next header after lastPos. If none is left, lastPos jumps
         * to the final position, isAtEnd turns true, and fillScreen stops advancing.
         */
        public void advance() {
            int pos = findNextHeader(lastPos);

            if (pos < 0) {
                lastPos = totalCount - 1;
            } else {
                lastPos = pos;
                visiblePositions.add(pos);
            }
        }

        public int getFirstPos() {
            return firstPos;
        }

        public final void setFirstPos(int pos) {
            firstPos = pos;
        }

        public int getLastPos() {
            return lastPos;
        }

        public List<Integer> getVisiblePositions() {
            return visiblePositions;
        }

        public boolean isAtStart() {
            return firstPos == 0;
        }

        public boolean isAtEnd() {
            return lastPos == totalCount - 1;
        }

        public boolean isHeader(int pos) {
            return headerPositions.contains(pos);
        }

        /**
         * Returns the largest header below start, or -1. Take headers [0,5,9], descIndex 0 and
         * start 7: cursor value 0 is below 7, so the forward scan stops at 9 and returns 5 with
         * descIndex 1. A start past the last header returns the last header directly.
         */
        public final int findPreviousHeader(int start) {
            int ret, size;

            ret = headerPositions.get(descIndex);
            size = headerPositions.size();
            // The cursor sits on start itself, so the answer is the previous entry, or -1 at index
            // 0.
            if (ret == start) {
                descIndex--;
                if (descIndex < 0) {
                    descIndex = 0;
                    return -1;
                }
                return headerPositions.get(descIndex);
            }
            if (start > headerPositions.get(headerPositions.size() - 1)) {
                descIndex = headerPositions.size() - 1;
                return headerPositions.get(descIndex);
            }

            if (ret < start) {
                size = headerPositions.size();
                for (int i = descIndex; i < size; i++) {
                    if (headerPositions.get(i) >= start) {
                        descIndex = i - 1;
                        return headerPositions.get(descIndex);
                    }
                }
            } else {
                for (int i = descIndex; i >= 0; i--) {
                    if (headerPositions.get(i) < start) {
                        descIndex = i;
                        return headerPositions.get(i);
                    }
                }
            }
            return -1;
        }

        /**
         * Makes room at the top. A nonzero offset is settled first: the headers' bottom is pinned
         * to the list bottom when they are taller than the list, otherwise the offset goes to 0.
         * At offset 0 the range grows up to the previous header or position 0, and the offset
         * becomes minus that row's height so it starts just above the edge.
         */
        public void scrollStep() {
            if (getTopOffset() != 0) {
                if (getListHeight() < getItemsHeight()) {
                    setTopOffset(getListHeight() - getItemsHeight());
                } else {
                    setTopOffset(0);
                }
            } else if (getFirstPos() > 0) {
                int prev = findPreviousHeader(getFirstPos());
                if (prev >= 0) {
                    setFirstPos(prev);
                    visiblePositions.add(0, prev);
                } else {
                    setFirstPos(0);
                }
                setTopOffset(-getItemHeight(getFirstPos()));
            }
        }
        /**
         * Returns the smallest header above start, or -1. Take headers [0,5,9], ascIndex 0 and
         * start 5: 0 is below 5, the forward scan skips 5, and it returns 9 with ascIndex 2. When
         * the cursor lies past start, the backward scan finds the last header at or below start
         * and returns the next one.
         */
        public final int findNextHeader(int start) {
            int i, ret, size;

            ret = headerPositions.get(ascIndex);
            size = headerPositions.size();
            if (ret == start) {
                ascIndex++;
                if (ascIndex >= size) {
                    ascIndex = size - 1;
                    return -1;
                }
                return headerPositions.get(ascIndex);
            }
            if (start < headerPositions.get(0)) {
                ascIndex = 0;
                return headerPositions.get(0);
            }
            if (ret < start) {
                for (i = ascIndex; i < size; i++) {
                    ret = headerPositions.get(i);
                    if (ret > start) {
                        ascIndex = i;
                        return ret;
                    }
                }
            } else {
                for (i = ascIndex; i >= 0; i--) {
                    ret = headerPositions.get(i);
                    if (ret <= start) {
                        ascIndex = i + 1;
                        return headerPositions.get(ascIndex);
                    }
                }
            }
            return -1;
        }

    }

    /**
     * Views for positions outside the live children, kept for the animator's lifetime, so each is
     * built and measured only once.
     */
    public SparseArray<View> viewCache;
    public Interpolator interpolator;
    public Animation.AnimationListener listener;
    public long startTime;
    /**
     * Lies in 0..1 after clamping and interpolation; 0 draws rows at full height, and 1 shrinks
     * non-header rows to zero or to their slide header.
     */
    public float progress;
    public ListView listView;
    /**
     * Offset of the first drawn row from the list's content top; captureState sets it from the
     * first child's top.
     */
    public int topOffset;
    /**
     * First and last visible positions from the last captureState; drawItems draws non-header rows
     * only inside this pair.
     */
    public int firstVisible;
    public int lastVisible;

    public PositionTracker positions;
    public SlideListAnimator(ListView view, List<Integer> headerPositions,
                             Animation.AnimationListener listener) {
        listView = view;
        // Seeded from the list as it is now; captureState later resets the range.
        positions = new PositionTracker(listView.getFirstVisiblePosition(),
                listView.getLastVisiblePosition(), listView.getCount(), headerPositions);
        viewCache = new SparseArray<>();
        this.listener = listener;
    }

    public final int getTopOffset() {
        return topOffset;
    }

    public final float getProgress() {
        return progress;
    }

    public final int getListHeight() {
        return listView.getHeight()
                - listView.getPaddingTop()
                - listView.getPaddingBottom();
    }

    /**
     * Only header positions are summed, so shrinking non-header rows never count toward filling
     * the screen.
     */
    public final int getItemsHeight() {
        int height = 0;
        for (int pos : positions.getVisiblePositions()) {
            height += getItemHeight(pos);
        }
        return height;
    }

    public final void notifyAnimationEnd() {
        // Posted to the next animation frame, so the end callback runs after tick returns; the
        // listener receives a null Animation.
        listView.postOnAnimation(new Runnable() {
            @Override
            public void run() {
                if (null != listener) {
                    listener.onAnimationEnd(null);
                }
            }
        });
    }

    public final void notifyAnimationStart() {
        if (null != listener) {
            listener.onAnimationStart(null);
        }
    }

    public final boolean isAtBottom() {
        return positions.isAtEnd();
    }

    public final boolean isAtTop() {
        return positions.isAtStart() && getTopOffset() == 0;
    }

    public final void captureState() {
        int top = 0;

        firstVisible = listView.getFirstVisiblePosition();
        lastVisible = listView.getLastVisiblePosition();
        // Needs at least one child on screen.
        top = listView.getChildAt(0).getTop();
        setTopOffset(top);

        positions.setRange(firstVisible, lastVisible);
    }

    public void startAnimation() {
        // The first capture gives collapseAll a starting range. Its fill pass builds and caches
        // views and may move range and offset. The second capture resets range and offset from the
        // live list while progress stays 0.
        captureState();
        collapseAll();
        captureState();
        startTime = AnimationUtils.currentAnimationTimeMillis();
        notifyAnimationStart();
    }

    public void expandAll() {
        // 200 is clamped to MAX_VALUE without passing through the interpolator, so non-header rows
        // reach zero height.
        setProgress(100 * MAX_VALUE * 2);
        fillScreen();
    }

    public final void collapseAll() {
        setProgress(0);
        fillScreen();
    }

    public void setInterpolator(Interpolator i) {
        interpolator = i;
    }

    public final View getView(int pos) {
        View v;
        // On-screen positions use the live child; other positions come from the cache or are built
        // once.
        if (pos >= listView.getFirstVisiblePosition()
                && pos <= listView.getLastVisiblePosition()) {
            return listView.getChildAt(pos - listView.getFirstVisiblePosition());
        }
        if (viewCache.indexOfKey(pos) >= 0) {
            v = viewCache.get(pos);
        } else {
            unwrapAdapter(listView.getAdapter());
            // Built with no convertView, then measured at the list's content width with unbounded
            // height and laid out at the origin, so its heights are usable off screen.
            v = listView.getAdapter().getView(pos, null, listView);
            v.measure(View.MeasureSpec.makeMeasureSpec(listView.getWidth()
                    - listView.getPaddingLeft() - listView.getPaddingRight(),
                    View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
            viewCache.put(pos, v);
        }
        return v;
    }

    public void setProgress(float progress) {
        // Out-of-range values are clamped without the interpolator; only values in 0..1 are
        // interpolated. At 100 ms, tick passes 0.5, which a linear interpolator keeps as 0.5.
        if (progress > MAX_VALUE) {
            this.progress = MAX_VALUE;
        } else if (progress < 0) {
            this.progress = 0;
        } else if (interpolator != null) {
            this.progress = interpolator.getInterpolation(progress);
        } else {
            this.progress = progress;
        }
    }

    public final void setTopOffset(int offset) {
        topOffset = offset;
    }

    public final void unwrapAdapter(Adapter adapter) {
        if (adapter != null && adapter instanceof WrapperListAdapter) {
            unwrapAdapter(((WrapperListAdapter) adapter).getWrappedAdapter());
        }
    }

    /**
     * Headers keep their full laid-out height. Other rows scale by 1 - progress, rounded: a 120 px
     * row at progress 0.25 becomes 90 px. A slide-header row never drops below its header view, so
     * at progress 1 a 120 px row with a 48 px header stays at 48 px.
     */
    public final int getItemHeight(int pos) {
        if (!positions.isHeader(pos)) {
            View view = getView(pos);
            if (isSlideHeader(view)) {
                int height = Math.round(view.getMeasuredHeight() * (1 - getProgress()));
                int headerHeight = ((ISlideView) view).getHeaderView().getMeasuredHeight();
                return Math.max(height, headerHeight);
            } else {
                return Math.round(getView(pos).getMeasuredHeight() * (1 - getProgress()));
            }
        } else {
            return getView(pos).getHeight();
        }
    }

    public final void fillScreen() {
        // Grows the range downward first, then upward, until headers plus offset reach the list
        // height or both ends are reached.
        while (getItemsHeight() + getTopOffset() < getListHeight()) {
            if (!isAtBottom()) {
                positions.advance();
            } else if (!isAtTop()) {
                positions.scrollStep();
            } else {
                break;
            }
        }
    }

    /**
     * Progress is elapsed time over 200 ms. Each call after more than 200 ms schedules the end
     * callback and returns true.
     */
    public boolean tick() {
        long now = AnimationUtils.currentAnimationTimeMillis();
        long diff = now - startTime;
        float percent = diff / 200.0f;
        setProgress(percent);
        fillScreen();
        boolean ended = (diff > 200);
        if (ended) {
            notifyAnimationEnd();
        }
        return ended;
    }

    public void drawItems(Canvas canvas) {
        int last = positions.getLastPos();
        // save and restore keep the per-row translations out of later drawing; each drawn row
        // shifts the canvas down by its current height.
        canvas.save();
        canvas.translate(0, getTopOffset());
        for (int pos = positions.getFirstPos(); pos <= last; pos++) {
            if (pos < listView.getCount()) {
                if(positions.isHeader(pos)) {
                    getView(pos).draw(canvas);
                    canvas.translate(0, getItemHeight(pos));
                } else if(pos >= firstVisible && pos <= lastVisible){ //only draw visible positions
                    View view = getView(pos);
                    if (isSlideHeader(view)) {
                        ((ISlideView) view).getHeaderView().draw(canvas);
                    } else {
                        drawHeader(view, canvas);
                    }
                    canvas.translate(0, getItemHeight(pos));
                }
            }
        }
        canvas.restore();
    }

    public void setHeaderEnabled(boolean enabled) {
        mHeaderEnabled = enabled;
    }

    public void setHeaderTags(HashSet<String> tags) {
        mHeaderTags = tags;
    }

    /**
     * True only when headers are enabled and the view is an ISlideView with a header whose tag is
     * not in mHeaderTags; a null or empty tag set excludes nothing.
     */
    public final boolean isSlideHeader(View view) {
        if (mHeaderEnabled && view != null && view instanceof ISlideView) {
            ISlideView slideView = (ISlideView) view;
            if (slideView.hasHeader()) {
                String showTag = (String) slideView.getHeaderView().getTag();
                if (mHeaderTags == null || mHeaderTags.isEmpty() || !mHeaderTags.contains(showTag)) {
                    return true;
                }
            }
        }
        return false;
    }

    public final void drawHeader(View view, Canvas canvas) {

    }

    /**
     * Off by default, so every non-header row shrinks fully to zero until it is enabled.
     */
    public boolean mHeaderEnabled = false;
    public HashSet<String> mHeaderTags;
}
