package com.mitara.music.ui.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.util.SparseBooleanArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Reorder and remove rules of DragSortListView as a playlist's track list uses them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DragSortListViewTest {
    List<String> tracks;
    ArrayAdapter<String> adapter;
    DragSortListView list;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        tracks = new ArrayList<>(Arrays.asList("a", "b", "c", "d", "e"));
        adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, tracks);
        list = new DragSortListView(activity, null);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(adapter);
        // As the playlist does: the drop moves the check states and the track.
        list.setDropListener(new DragSortListView.DropListener() {
            @Override
            public void drop(int from, int to) {
                list.moveCheckState(from, to, list.getCheckedItemPositions());
                tracks.add(to, tracks.remove(from));
                adapter.notifyDataSetChanged();
            }
        });
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
    }

    int centreOf(int position) {
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        return (row.getTop() + row.getBottom()) / 2;
    }

    @Test
    public void dragMovesTrackAndItsCheckMark() {
        list.setItemChecked(1, true);
        list.setItemChecked(4, true);
        list.setDragEnabled(true);
        assertTrue(list.startDrag(1));
        list.dropAt(centreOf(3));
        assertEquals(Arrays.asList("a", "c", "d", "b", "e"), tracks);
        SparseBooleanArray checked = list.getCheckedItemPositions();
        assertFalse(checked.get(1));
        assertFalse(checked.get(2));
        assertTrue(checked.get(3));
        assertTrue(checked.get(4));
        assertFalse(list.isDragging());
    }

    static class Remover implements DragSortListView.SlideActionListener, DragSortListView.OnReadyToRemoveListener {
        final List<String> tracks;
        boolean allow;
        final List<String> calls = new ArrayList<>();

        Remover(List<String> tracks) {
            this.tracks = tracks;
        }

        @Override
        public boolean canRemoved(int position) {
            return allow;
        }

        @Override
        public boolean remove(int position) {
            calls.add("remove " + tracks.remove(position));
            return true;
        }

        @Override
        public boolean removeWithTitle(int position) {
            return false;
        }

        @Override
        public boolean removeFromSameItemView() {
            return false;
        }

        @Override
        public void onStartRemove() {
            calls.add("start");
        }

        @Override
        public void onFinish() {
            calls.add("finish");
        }
    }

    @Test
    public void refusedRemovalKeepsTheRow() {
        Remover remover = new Remover(tracks);
        list.setSlideActionListener(remover);
        list.setReadyToRemoveListener(remover);
        list.setRemoveEnabled(true);
        list.removeRow(2);
        assertTrue(remover.calls.isEmpty());
        assertEquals(5, tracks.size());
        assertFalse(list.isRemoving());
    }

    void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent ev = MotionEvent.obtain(now, now, action, x, y, 0);
        list.dispatchTouchEvent(ev);
        ev.recycle();
    }

    @Test
    public void slidingARowOpenAndConfirmingDeleteRemovesIt() {
        Remover remover = new Remover(tracks);
        remover.allow = true;
        list.setSlideActionListener(remover);
        list.setReadyToRemoveListener(remover);
        list.setRemoveEnabled(true);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        list.requestLayout();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        int y = centreOf(2);
        touch(MotionEvent.ACTION_DOWN, 20, y);
        for (int x = 40; x <= 400; x += 40) {
            touch(MotionEvent.ACTION_MOVE, x, y);
        }
        touch(MotionEvent.ACTION_UP, 400, y);
        assertTrue(list.isSliding());
        DragSortItemView row = (DragSortItemView) list.getChildAt(2);
        assertTrue(row.getDeleteView().isClickable());
        // What the delete button's confirmation ends in.
        DragSortListView.deleteItem(list, row);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(Arrays.asList("start", "remove c", "finish"), remover.calls);
        assertEquals(Arrays.asList("a", "b", "d", "e"), tracks);
    }
}
