/*
 * Shows a LyricFile's lines in a ListView, padded with four blank lines at each end, and keeps the
 * line for the current playback time highlighted and scrolled into place. setLyric builds the
 * padded list and adapter. highlightTime finds the line for a given time and calls scrollToTarget,
 * which does nothing when no line has a time tag. A touch listener tracks dragging, so automatic
 * scrolling pauses while the finger moves, and records the pressed row and character offset. The
 * empty view shows a loading or no-lyric message in place of the list, and taps on it or on the
 * list go to the LrcViewListener.
 */
package com.mitara.music.ui.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.ui.adapter.LyricAdapter;
import app.lyrics.LyricFile;
import app.lyrics.LyricLine;
import app.music.util.MusicUtils2;

import com.mitara.music.R;
import com.mitara.music.listeners.LrcViewListener;

import java.util.ArrayList;

import mitara.api.ViewSmt;

public class LrcView extends FrameLayout implements AbsListView.OnScrollListener {
    public Context context;
    public ListView listView;
    public TextView emptyView;
    public View rootView;
    public LyricFile lrcData;
    /**
     * Working copy of the lyric lines with the padding added. It is null after showNoLyric and
     * emptied by clear.
     */
    public ArrayList<LyricLine> sentences = new ArrayList<LyricLine>();
    public LyricAdapter adapter;
    public boolean scrollIdle;
    public LyricLine currentLine;
    /**
     * Position in the unpadded lyric list of the line to highlight. -1 marks lyrics without time
     * tags, and any negative value skips highlighting.
     */
    public int targetPosition;
    /**
     * Four empty lines built once in init and inserted at both ends of every lyric list, so the
     * same objects appear twice in sentences.
     */
    public final ArrayList<LyricLine> blankSentences = new ArrayList<LyricLine>();
    /**
     * Set by a move event and cleared on up or cancel. While it is set, scrollToTarget highlights
     * but does not scroll.
     */
    public boolean touching;
    public int firstVisiblePosition;
    /**
     * Adapter position of the row under the last press. touchedOffset is the character offset
     * within that row as reported by the adapter.
     */
    public int touchedIndex;
    public int touchedOffset = 0;
    /**
     * Must be set before any tap, because dispatchSingleTap and SingleTapListener call it without
     * a null check.
     */
    public LrcViewListener listener;
    public GestureDetector gestureDetector;

    public LrcView(Context context) {
        super(context);
        init(context);
    }

    public LrcView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public final void init(Context context) {
        this.context = context;
        // Inflating with this view as parent attaches the layout directly, so rootView is this
        // view itself.
        rootView = LayoutInflater.from(context).inflate(R.layout.lrc_view, this);
        for (int i = 0; i < 4; i++) {
            blankSentences.add(new LyricLine(""));
        }
        listView = (ListView) rootView.findViewById(R.id.list);
        gestureDetector = new GestureDetector(getContext(), new SingleTapListener(),
                new Handler(Looper.getMainLooper()));
        // Long press is disabled, so holding a finger and then lifting it still counts as a single
        // tap.
        gestureDetector.setIsLongpressEnabled(false);
        listView.setOnTouchListener(new TouchListener());
        emptyView = (TextView) rootView.findViewById(R.id.emptyView);
        emptyView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchSingleTap();
            }
        });

    }


    public final void dispatchSingleTap() {
        listener.onLyricViewSingleTap();
    }

    public final void showEmpty() {
        emptyView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }

    public final void showList() {
        emptyView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }

    public final void showNoLyric() {
        emptyView.setText(context.getResources().getString(R.string.no_lyric_text));
        showEmpty();
        // With lrcData cleared, isAllUntimed returns false and highlightTime returns immediately.
        lrcData = null;
        sentences = null;
        currentLine = null;
    }

    /**
     * True only when there is at least one line and every line's start time is -1. With no data or
     * no lines it is false.
     */
    public final boolean isAllUntimed() {
        if (lrcData == null) {
            return false;
        }
        if (lrcData.getLines() == null || lrcData.getLines().size() == 0) {
            return false;
        }

        return getNoTimeSentenceSize() == lrcData.getLines().size();
    }

    private int getNoTimeSentenceSize() {
        int size = 0;
        for (int i = 0; i < lrcData.getLines().size(); i++) {
            if (lrcData.getLines().get(i).getFromTime() == -1) {
                size++;
            }
        }
        return size;
    }

    public void setLyric(LyricFile data) {
        if (data == null) {
            showNoLyric();
            return;
        }

        // A copy is taken so that the padding added below does not change the list held by data.
        sentences = data.getLines() == null ? null : new ArrayList<LyricLine>(data.getLines());

        if (sentences == null || sentences.size() == 0) {
            showNoLyric();
            return;
        }

        showList();
        targetPosition = 0;
        lrcData = data;
        // The padding is added into a copy of the list that getLines() returned. For example, 10 lyric lines
        // become 18 entries, and lyric i sits at adapter index i + 4.
        sentences.addAll(0, blankSentences);
        sentences.addAll(sentences.size(), blankSentences);
        adapter = new LyricAdapter(context, sentences);
        listView.setAdapter(adapter);
        getSentencesContent();
        scrollToTarget();
        // This check runs after scrollToTarget, which already skipped untimed lyrics. Setting -1
        // keeps later highlighting off. The toast shows only when the view is visible; otherwise
        // setVisibility shows it later.
        if (isAllUntimed()) {
            targetPosition = -1;
            if (getVisibility() == VISIBLE) {
                MusicUtils2.showToast(context, context.getString(R.string.no_timing_lyric));
            }
        }
    }

    private String getSentencesContent() {
        StringBuilder sb = new StringBuilder();
        if (sentences != null) {
            for (LyricLine line : sentences) {
                sb.append(line.getContent());
                sb.append("\n");
            }
        }
        return sb.toString();
    }

    public void reset() {
        lrcData = null;
        emptyView.setText(context.getResources().getString(R.string.loading_lyric_text));
        showEmpty();
        targetPosition = 0;
        firstVisiblePosition = 0;
    }

    public void clear() {
        if (sentences != null) {
            lrcData = null;
            sentences.clear();
            currentLine = null;
        }
    }

    /**
     * Handles only the press that starts a gesture. It converts the touch to list coordinates,
     * finds the child row whose hit rectangle contains it, and turns the child index into an
     * adapter position by adding the first visible position. The resulting text offset is passed
     * on, and any exception from that call is swallowed.
     */
    public final void handleTouch(View v, MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_DOWN || !(v instanceof ListView)) {
            return;
        }
        ListView view = (ListView) v;
        Rect rect = new Rect();
        int childCount = view.getChildCount();
        int[] listViewCoords = new int[2];
        view.getLocationOnScreen(listViewCoords);
        // Raw screen coordinates minus the list's screen location give list-relative positions,
        // matching the child hit rectangles. For example, raw y 900 with the list's top at 300
        // gives y 600.
        int x = (int) event.getRawX() - listViewCoords[0];
        int y = (int) event.getRawY() - listViewCoords[1];
        //Find the item.
        for (int i = 0; i < childCount; i++) {
            View child = view.getChildAt(i);
            if (child != null) {
                child.getHitRect(rect);
                if (rect.contains(x, y)) {
                    touchedIndex = i + listView.getFirstVisiblePosition();
                    if (adapter != null) {
                        touchedOffset = adapter.getOffsetForPoint(child, event.getX(), event.getY());
                    }
                    break;
                }
            }
        }
        try {
            ViewSmt.getInstance().setFindTextIndex(this, getTextOffset());
        } catch (Exception e) {
            e.toString();
        }
    }

    /**
     * Gives the character offset of the pressed point in the text formed by joining every entry of
     * sentences, padding included, with a newline. For example, with rows "", "" and "ab" before
     * touchedIndex 3 and a touchedOffset of 2, the sum is 1 + 1 + 3 + 2 = 7. Positions past the
     * end of sentences add nothing.
     */
    public final int getTextOffset() {
        int off = 0;
        for (int i = 0; i <= touchedIndex; i++) {
            if (i < sentences.size()) {
                if (i < touchedIndex) {
                    off += (sentences.get(i).getContent() + "\n").length();
                } else {
                    off += touchedOffset;
                }
            }
        }
        return off;
    }

    public final void scrollToTarget() {
        // Lyrics without any time tag are not followed
        if (isAllUntimed()) {
            return;
        }
        //index = 0, set first item highlight
        if (targetPosition >= 0) {
            // Example: targetPosition 0 highlights adapter row 4, the first real lyric line.
            adapter.setHighlightedIndex(targetPosition + 4);
            // 4 blank lines are put before the lyrics in setLyric
            if (!touching) {
                // Scrolling the row at targetPosition to the top over 600 ms places the
                // highlighted row four rows below the top.
                listView.smoothScrollToPositionFromTop(targetPosition, 0, 600);
            }
        }
    }

    /**
     * Returns early when there are no lyrics, the lyrics are empty, or scrollIdle is set. A newly
     * found line becomes current, and targetPosition becomes its index minus one, so a line with
     * index 1 maps to target 0.
     */
    public void highlightTime(long time) {
        if (lrcData == null || lrcData.isEmpty() || scrollIdle) {
            return;
        }

        LyricLine line = lrcData.findLine(time);
        // The eight padding entries are subtracted, so maxLine is the number of real lines. With
        // 10 lyrics, maxLine is 10 and the entry at 10 + 4 - 1 = 13 is the last real line, since
        // the lyrics fill adapter rows 4 to 13.
        int maxLine = sentences.size() - 8;
        int visiableLine = 4;
        if (line != null && !line.equals(currentLine)) {
            currentLine = line;
            targetPosition = line.getIndex() - 1;
            scrollToTarget();
        } else if (line != null) {
            LyricLine lastLineInScreen = sentences.get(maxLine + visiableLine - 1);
            // When the current line is the final lyric, the target is pinned at maxLine - 1, which
            // is 9 for 10 lyrics, so row 13 stays highlighted.
            if (currentLine.equals(lastLineInScreen)) {
                targetPosition = maxLine - 1;
            } else {
                targetPosition = line.getIndex() - 1;
            }
            scrollToTarget();
        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * Fling and finger scrolling clear scrollIdle and the idle state sets it. highlightTime reads
     * this flag to decide whether to skip.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                scrollIdle = false;
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                scrollIdle = true;
                break;
            default:
                break;
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        // For untimed lyrics, becoming visible scrolls back to the position saved at the end of
        // the last touch and shows the no-timing toast again.
        if (visibility == VISIBLE && isAllUntimed()) {
            listView.smoothScrollToPositionFromTop(firstVisiblePosition, 0, 600);
            MusicUtils2.showToast(context, context.getString(R.string.no_timing_lyric));
        }

        if (listener != null) {
            listener.onVisibleChangeListener(visibility == VISIBLE);
        }
    }

    public void setVisibleChangeListener(LrcViewListener listener) {
        this.listener = listener;
    }

    public class SingleTapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            listener.onLyricViewSingleTap();
            return super.onSingleTapUp(e);
        }
    }

    public class TouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            // handleTouch runs before the gesture detector, so the pressed row and offset are
            // recorded even when the touch turns out to be a tap.
            handleTouch(v, event);
            gestureDetector.onTouchEvent(event);
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_MOVE:
                    touching = true;
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    touching = false;
                    if (isAllUntimed()) {
                        // For untimed lyrics the first visible row is saved on release, so
                        // setVisibility can return to it.
                        firstVisiblePosition = listView.getFirstVisiblePosition();
                    }
                    break;
                default:
                    break;
            }
            // Returning false lets the ListView handle the event as well, so scrolling keeps
            // working.
            return false;
        }
    }

}
