package com.mitara.music.ui.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The load-more rule: a load starts once, only when the listener allows it, and ends on stopLoadMore. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class XListViewLoadMoreTest {

    static class Listener implements XListView.IXListViewListener {
        boolean allowed;
        boolean automatic;
        int loads;

        @Override
        public void onLoadMore() {
            loads++;
        }

        @Override
        public boolean allowToLoadMore(Context context) {
            return allowed;
        }

        @Override
        public boolean allowToLoadMoreAutomatical(Context context) {
            return automatic;
        }
    }

    static XListView shortList(Listener listener) {
        Context context = RuntimeEnvironment.getApplication();
        XListView list = new XListView(context);
        list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new String[] {"a", "b"}));
        list.setXListViewListener(listener);
        list.setPullLoadEnable(true);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list;
    }

    @Test
    public void refusedLoadLeavesFooterReady() {
        Listener listener = new Listener();
        XListView list = shortList(listener);
        list.footer.performClick();
        assertEquals(0, listener.loads);
        assertFalse(list.loading);
        assertEquals(XListViewFooter.STATE_NORMAL, list.footer.state);
    }

    @Test
    public void allowedLoadRunsOnceUntilStopped() {
        Listener listener = new Listener();
        listener.allowed = true;
        XListView list = shortList(listener);
        list.footer.performClick();
        list.footer.performClick();
        assertEquals(1, listener.loads);
        assertEquals(XListViewFooter.STATE_LOADING, list.footer.state);
        list.stopLoadMore();
        assertFalse(list.loading);
        assertEquals(XListViewFooter.STATE_NORMAL, list.footer.state);
    }

    @Test
    public void reachingTheEndLoadsOnlyWhenAutomaticIsAllowed() {
        Listener listener = new Listener();
        listener.allowed = true;
        XListView list = shortList(listener);
        list.refresh();
        assertEquals(0, listener.loads);
        listener.automatic = true;
        list.refresh();
        assertEquals(1, listener.loads);
        assertTrue(list.loading);
    }
}
