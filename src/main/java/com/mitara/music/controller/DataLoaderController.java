/*
 * Relays a DragSortListView's idle-or-not state to one listener, passing on only real changes. The
 * constructor registers this object on the list. onStateChanged filters out repeated states
 * through shouldNotify. detach unregisters the object, forces the idle state and tells the
 * listener true one last time before dropping it.
 */
package com.mitara.music.controller;

import app.music.util.Logger;

import com.mitara.music.ui.widgets.DragSortListView;

public class DataLoaderController implements DragSortListView.OnStateChangedListener{
    public static interface OnStateChangedListener {
        void onStateChanged(boolean idle);
    }

    public DragSortListView listView;
    public OnStateChangedListener listener;
    /**
     * Starts true, so a first report of idle is swallowed as a repeat.
     */
    public boolean idle = true;

    public DataLoaderController(DragSortListView listView, OnStateChangedListener listener) {
        this.listView = listView;
        this.listener = listener;
        listView.setOnStateChangeListener(this);
    }

    public void detach() {
        listView.setOnStateChangeListener(null);
        idle = true;
        if (listener != null) {
            listener.onStateChanged(true);
        }
        listener = null;

    }

    @Override
    public void onStateChanged(boolean isIdle) {
        Logger.d("DataLoaderController", "onStateChanged isIdle ==" + isIdle + ",mIsIdle ==" + idle);
        if (listener == null) {
            return;
        }

        if (shouldNotify(isIdle)) {
            idle = isIdle;
            listener.onStateChanged(isIdle);
        }
    }

    /**
     * True exactly when the two states differ: true/false and false/true notify, while true/true
     * and false/false do not.
     */
    public final boolean shouldNotify(boolean isIdle) {
        if (idle && isIdle) {
            return false;
        }
        if (idle || isIdle)
            return true;

        return false;
    }
}
