/*
 * Recognizes a song by id through SongRecognizer and keeps the result, so the bottom panel can
 * show it, queue it for playback or drag it to the sidebar. The result is held in recognizedSong.
 * Only the subscriber's onNext sets it, and clearRecognized clears it together with any pending
 * request; onStop also calls clearRecognized.
 */
package app.presenter;

import android.view.View;

import app.cloud.bean.SongInfo;
import app.cloud.bean.SongPlayInfo;
import app.data2.ResponseErrorHandler;
import app.data2.ShareHelper2;
import app.data2.SongRecognizer;
import app.music.util.DragHelper;
import app.music.util.RxUtils;

import com.mitara.music.mvp.views.BottomPanelsIView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.subscriptions.CompositeSubscription;

public class BottomPanelPresenter extends BasePresenter<BottomPanelsIView> {
    private CompositeSubscription subscriptions;
    private SongRecognizer recognizer;

    // recognized entry
    private SongPlayInfo recognizedSong;

    public BottomPanelPresenter() {
        recognizer = SongRecognizer.getInstance();
        subscriptions = new CompositeSubscription();
    }

    public void loadRecognizedSong(long id) {
        displayLoading();
        recognize(id);
    }

    @Override
    public void onStop() {
        super.onStop();
        clearRecognized();
    }

    @Override
    public void displayLoading() {
        super.displayLoading();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        subscriptions.clear();
    }

    public SongPlayInfo getRecognized() {
        return recognizedSong;
    }

    public void clearRecognized() {
        // Unsubscribing first stops a late onNext from setting the song again after it has been
        // cleared.
        subscriptions.clear();
        recognizedSong = null;
    }

    public void addToPlaylist() {
        if (recognizedSong != null) {
            List<SongInfo> items = new ArrayList<>();
            items.add(recognizedSong);
            // A one-item list played from index 0, which is the recognized song itself.
            ShareHelper2.getInstance().playSongs(items, 0);
        }
    }

    private void recognize(long id) {
        Observable<SongPlayInfo> recognizedObs = recognizer.recognize(id)
                .delay(300L, TimeUnit.MILLISECONDS)
                .compose(RxUtils.applySchedulers());
        subscriptions.add(recognizedObs
                .subscribe(new RecognizeSubscriber()));
    }

    private class RecognizeSubscriber extends Subscriber<SongPlayInfo> {
        @Override
        public void onCompleted() {
        }

        @Override
        public void onError(Throwable e) {
            if (isUnsubscribed()) {
                return;
            }
            ResponseErrorHandler.handleError(e);
            // A null result tells the view that recognition failed, while recognizedSong keeps its
            // previous value.
            getView().showRecognizeResult(null);
        }

        @Override
        public void onNext(SongPlayInfo song) {
            if (isUnsubscribed()) {
                return;
            }
            recognizedSong = song;
            getView().showRecognizeResult(song);
        }
    }

    public boolean showMenu(View view) {
        if (!DragHelper.getInstance().isSidebarShowing()) {
            // Returning false while the sidebar is hidden leaves the event unconsumed; once the
            // sidebar is shown, true is returned even when there is no song to drag.
            return  false;
        }
        if (recognizedSong != null) {
            DragHelper.getInstance().dragSong(view, recognizedSong);
        }

        return true;
    }
}
