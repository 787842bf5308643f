/*
 * Extends the drag-sort controller of a DragSortListView with mouse, gesture and voice input.
 * onTouch feeds each event to a gesture detector, remembers the last down point and registers this
 * controller as the voice recognizer callback, so later voice commands act on the row last
 * touched. Mouse press and release events over rows are forwarded to the detector only while no
 * drag is active. The detector's secondary-button click opens a context menu through the mouse
 * listener. isRightButtonClick is raised on a secondary button and cleared by a handler message
 * 100 ms after the menu request. Long-press context menus are routed to the same listener.
 */
package app.ui.touch;

import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import app.music.adapter.DragSortController;
import app.music.util.Logger;

import com.mitara.music.tablet.base.OnMouseButtonClickListener;
import com.mitara.music.tablet.base.OnVoiceCommandListener;
import com.mitara.music.tablet.base.TabletGestureDetector;
import com.mitara.music.tablet.voice.VoiceRecognizer;
import com.mitara.music.ui.widgets.DragSortListView;

import mitara.api.ViewSmt;

public class TabletDragSortController extends DragSortController implements VoiceRecognizer.CallBack, View.OnGenericMotionListener, TabletGestureDetector.GestureListener, ViewSmt.OnShowContextMenuListener {

    public DragSortListView listView;
    public TabletGestureDetector gestureDetector;
    public Point lastTouchPoint = null;
    public OnVoiceCommandListener voiceCommandListener;
    public OnMouseButtonClickListener mouseButtonClickListener;
    public boolean isRightButtonClick = false;
    /**
     * The no-argument Handler binds to the looper of the constructing thread, so the controller
     * must be built on a thread with a Looper. Message 1 clears the right-button flag, and other
     * message codes are ignored.
     */
    public Handler handler = new Handler() {
       @Override
       public void handleMessage(Message msg) {
           switch (msg.what) {
           case 1:
               isRightButtonClick = false;
               break;
           default:
               break;
           }
       }
    };

    public TabletDragSortController(DragSortListView listView, int dragInitMode, int removeMode, int dragHandleId, int clickRemoveId, int sortEnabledId, int swipeMode) {
        super(listView, dragInitMode, removeMode, dragHandleId, clickRemoveId, sortEnabledId, swipeMode);
        this.listView = listView;
        listView.getContext();
        // The detector reports its gestures back to this controller.
        gestureDetector = new TabletGestureDetector();
        gestureDetector.setGestureListener(this);
    }

    @Override
    public void onDragStart(int initPos) {
    }

    public void onDragEnd() {
    }

    @Override
    public void onTwoPointerDown(MotionEvent event) {
        Logger.log("TabletDragSortController onTwoPointerDown ... ");
        onTwoPointerDownAt((int)event.getX(), (int)event.getY());
    }

    public final void onTwoPointerDownAt(int x, int y) {
    }

    public void setOnMouseButtonClickListener(OnMouseButtonClickListener listener) {
        mouseButtonClickListener = listener;
    }

    public void setOnVoiceCommandListener(OnVoiceCommandListener voiceCmdListener) {
        voiceCommandListener = voiceCmdListener;
    }

    @Override
    public boolean OnShowContextMenu(View view, float x, float y) {
        Logger.log("TabletDragSortController OnShowContextMenu for long press.");
        if (null != mouseButtonClickListener) {
            mouseButtonClickListener.showContextMenu(view, x, y);
        }
        return true;
    }

    public final int getHitPosition(int x, int y) {
        int hitPos = listView.pointToPosition(x, y);
        int numHeaders = listView.getHeaderViewsCount();
        int numFooters = listView.getFooterViewsCount();
        int count = listView.getCount();
        Logger.log("getHitPos hitPos:" + hitPos + " numHeaders:" + numHeaders +
                " numFooters:" + numFooters + " count:" + count);
        // Uses the same header and footer exclusion as the list listeners. For example, with 2
        // headers, 0 footers and count 10, raw position 5 maps to 3 and raw position 1 maps to -1.
        if (hitPos < numHeaders || hitPos >= count - numFooters) {
            return -1;
        }
        return hitPos - numHeaders;
    }

    public final int getLastTouchPosition() {
        // Before any touch-down has been recorded, there is no position.
        if (null == lastTouchPoint) {
            return -1;
        }
        return getHitPosition(lastTouchPoint.x, lastTouchPoint.y);
    }

    @Override
    public void onCommand(int cmdId) {
        // Commands are dropped when the last touch hit no row or when no listener is set. Each
        // known id calls one listener action with that row; any other id does nothing.
        int position = getLastTouchPosition();
        if (position < 0) {
            return;
        }
        if (null == voiceCommandListener) {
            return;
        }
        // voice command ids
        switch (cmdId) {
        case 107:
            voiceCommandListener.delete(position);
            break;
        case 104:
            voiceCommandListener.collect(position);
            break;
        case 103:
            voiceCommandListener.addToPlayqueue(position);
            break;
        case 102:
            voiceCommandListener.share(position);
            break;
        case 106:
            voiceCommandListener.download(position);
            break;
        case 101:
            voiceCommandListener.addToPlaylist(position);
            break;
        case 105:
            voiceCommandListener.unCollect(position);
            break;
        }
    }

    @Override
    public boolean onGenericMotion(View view, MotionEvent event) {
        // Coordinates come from the event itself, so hovering or clicking off a row, or during a
        // drag, does nothing here.
        int position = getHitPosition((int)event.getX(), (int)event.getY());
        Logger.log("TabletDragSortController onGenericMotion pos:" + position + " mDragging:" + dragging);
        if (position >= 0 && !dragging) {
            if (MotionEvent.BUTTON_SECONDARY == event.getActionButton()) {
                // Cancels any pending clear, so an earlier scheduled reset cannot lower the flag
                // raised by this new press.
                handler.removeMessages(1);
                isRightButtonClick = true;
            }
            // Only button press and release reach the detector; hover and other generic actions
            // are ignored.
            switch (event.getAction()) {
                case MotionEvent.ACTION_BUTTON_PRESS:
                case MotionEvent.ACTION_BUTTON_RELEASE:
                    gestureDetector.onGenericMotion(event);
                    break;
                default:
                    break;
            }
            Logger.log("TabletDragSortController onGenericMotion mIsRightButtonClick:" + isRightButtonClick);
        }
        // Always returns false, so the event is never consumed and the view's own handling
        // continues.
        return false;
    }

    @Override
    public void onMouseButtonClick(MotionEvent event, int button) {
        Logger.log("TabletDragSortController onMouseButtonClick ... ");
        switch (button) {
        case MotionEvent.BUTTON_SECONDARY:
            if (null != mouseButtonClickListener) {
                mouseButtonClickListener.showContextMenu(listView, event.getX(), event.getY());
            }
            // The flag stays raised briefly after the menu request and is reset 100 ms later. A
            // repeated click restarts that delay.
            handler.removeMessages(1);
            handler.sendEmptyMessageDelayed(1, 100);
            break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The detector sees every touch event before the drag-sort handling.
        gestureDetector.onTouchEvent(event);
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // Stored in view coordinates, the same space getHitPosition uses when a voice command
            // arrives.
            lastTouchPoint = new Point((int)event.getX(), (int)event.getY());
            // Registering on each down ties incoming voice commands to this controller and to the
            // row just touched.
            VoiceRecognizer.setCallBack(this);
            break;
        case MotionEvent.ACTION_UP:
            Logger.log("TabletDragSortController onTouch mIsRightButtonClick:" + isRightButtonClick);
            break;
        }
        // The base drag-sort controller still receives every event and decides the return value.
        return super.onTouch(v, event);
    }
}
