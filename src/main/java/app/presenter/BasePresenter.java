package app.presenter;

import com.mitara.music.mvp.views.View;

/**
 * Base of the presenters: holds the view a screen attaches, and the lifecycle hooks the screens
 * call. The hooks do nothing here; presenters override the ones they need.
 */
public class BasePresenter<V extends View> {
    private V view;

    public void attachView(V view) {
        this.view = view;
    }

    public void detachView() {
        view = null;
    }

    public V getView() {
        return view;
    }

    public boolean isViewAttached() {
        return view != null;
    }

    public void detach() {
        detachView();
    }

    /** Ends the presenter: onDestroy, then the view is let go. */
    public void destroy() {
        onDestroy();
        detachView();
    }

    public void init() {
    }

    public void initialize() {
    }

    public void create() {
    }

    public void start() {
    }

    public void stop() {
    }

    public void release() {
    }

    public void onCreate() {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onBind() {
    }

    public void onUnbind() {
    }

    public void onDetach() {
    }

    public void onRefresh() {
    }

    public void clearCache() {
    }

    public void clearSubscriptions() {
    }

    public void resetSubject() {
    }

    public void clearData() {
    }

    public void showLoadingState() {
    }

    public void displayLoading() {
    }

    public void showLoading() {
    }

    /** Begins the load: runs startLoading, which presenters with something to load override. */
    public void onShowLoading() {
        startLoading();
    }

    public void startLoading() {
    }
}
