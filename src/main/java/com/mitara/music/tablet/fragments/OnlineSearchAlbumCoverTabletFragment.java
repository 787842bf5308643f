/*
 * Tablet screen for searching album covers online by album name and artist, showing the results in
 * a paged list and applying the cover the user picks. The starting query comes from saved state or
 * the fragment arguments, and onStart puts it in the search box and runs it. The presenter sends
 * results back through the view callbacks showAlbumList, setHasMore, showError and showLoading.
 * While the user edits the query, a panel slides in from the right, and tapping it cancels the
 * edit. Picking a result uses the image from ImageLoader's disk cache or downloads it first, then
 * hands the file path to AlbumCoverHelper and goes back.
 */
package com.mitara.music.tablet.fragments;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.music.util.ListEmptyView;
import app.music.util.Logger;
import app.music.util.MusicUtils;
import music.core.app.util.TextHelper;
import app.cloud.bean.AlbumInfo;
import app.presenter.SearchAlbumCoverPresenter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.mitara.music.R;
import com.mitara.music.adapters.AlbumSearchAdapter;
import com.mitara.music.mvp.views.SearchAlbumCoverView;
import com.mitara.music.tablet.base.TitleTabletFragment;
import com.mitara.music.ui.widgets.XListView;
import com.mitara.music.utils.AlbumCoverHelper;
import com.mitara.music.utils.ImageGetter;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

import mitara.app.SmartisanProgressDialog;

/**
 * Implements the presenter's view and the adapter's album click listener, so search results and
 * taps on albums both reach this class through the overridden callbacks below.
 */
public class OnlineSearchAlbumCoverTabletFragment extends TitleTabletFragment implements
        View.OnClickListener, AlbumSearchAdapter.OnAlbumClickListener,
        SearchAlbumCoverView {
    public XListView albumList = null;

    public View clearTextButton;
    public EditText searchInput;
    public InputMethodManager mgr;

    public LinearLayout hintLayout;
    public LinearLayout resultLayout = null;

    public LinearLayout mEmptyView = null;
    public View emptyHint;
    public TextView emptyText;

    public ListEmptyView stateView;

    public View panel;
    /**
     * Holds the panel's own layout params object, so changing rightMargin here moves the panel on
     * the next layout pass.
     */
    public RelativeLayout.LayoutParams panelParams;
    /**
     * Measured once in initPanel and used as the distance the panel slides. A value of 0 means it
     * has not been measured yet.
     */
    public int panelWidth;

    /**
     * Starts as the passed-in query. After each search it holds the normalized text that was last
     * searched, and the error retry sends this value again.
     */
    public String albumName;
    public String albumArtist;

    public AlbumCoverLoadListener imageListener = null;
    public DisplayImageOptions displayOptions = null;
    public SmartisanProgressDialog progressDialog = null;

    public AlbumSearchAdapter adapter = null;
    /**
     * Keeps enableSearchInput from starting the open animation a second time. setPanelVisible sets
     * it back to false on every call.
     */
    public boolean panelVisible = false;

    public SearchAlbumCoverPresenter presenter;

    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new SearchAlbumCoverPresenter();
        presenter.init();
        // Saved state takes precedence over the arguments, so a recreated screen reopens with the
        // text the user last typed rather than the original album name.
        if (savedInstanceState != null) {
            albumName = savedInstanceState.getString("album_name");
            albumArtist = savedInstanceState.getString("album_artist");
        } else {
            Bundle arguments = getArguments();
            if (arguments != null) {
                albumName = arguments.getString("album_name");
                albumArtist = arguments.getString("album_artist");
            }
        }
        Logger.log("OnlineSearchAlbumCoverTabletFragment mAlbumName:" + albumName + " mAlbumArtist:" + albumArtist);
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with attachView in onStart and onDestroy in onStop, so the presenter stops
        // reporting to this view once the fragment is gone.
        presenter.detach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cursor is visible only while the user is editing. The keyboard is reopened 100 ms
        // after resume only in that case.
        if (searchInput.isCursorVisible()) {
            searchInput.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mgr.showSoftInput(searchInput, InputMethodManager.SHOW_IMPLICIT);
                }
            }, 100);

        }
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // After this clear the bundle holds at most the two keys below. With blank or
        // whitespace-only text it holds neither, so onCreate falls back to the arguments.
        outState.clear();
        String text = searchInput.getText().toString();
        if (!TextUtils.isEmpty(text) && TextUtils.getTrimmedLength(text) > 0) {
            outState.putString("album_name", text);
            outState.putString("album_artist", albumArtist);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.clear_text:
                searchInput.setText("");
                break;

            case R.id.search_input:
                enableSearchInput();
                break;

            // Tapping the panel cancels editing: it shows the hint again, empties the box, hides
            // the keyboard and slides the panel closed.
            case R.id.panel:
                showHintLayout();
                searchInput.setText("");
                disableSearchInput();
                setPanelVisible(false);
                break;
        }
    }

    public void onStart() {
        super.onStart();
        // Attached before the search below, so the first results can be delivered to this view.
        presenter.attachView(this);
        if (!TextUtils.isEmpty(albumName)) {
            // The cursor is turned on and off around setText so the text is filled in without
            // leaving the box in editing mode and without the keyboard showing. enableSearchInput
            // still starts the panel open animation.
            enableSearchInput();
            searchInput.setText(albumName);
            disableSearchInput();
            resetAndSearch();
        }
    }

    public void onStop() {
        super.onStop();
        dismissProgress();
        // The presenter is shut down on every stop and recreated only in onCreate.
        presenter.onDestroy();
    }

    @Override
    public void initTitleBar() {
        super.initTitleBar();
        setTitle(getString(R.string.online_album_cover_title));
        setLeftImageVisible(true);
        setRightImageVisible(false);
        // drawable from the platform resource package
        setLeftImageResource(33685668);
    }

    public final void clearAdapter() {
        adapter.clearAlbums();
        adapter.notifyDataSetChanged();
    }

    public final void dismissProgress() {
        // Safe to call when no dialog was ever created, as onStop and the load listener both do.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void hideLoading() {
    }

    public final void showResultLayout() {
        hintLayout.setVisibility(View.GONE);
        resultLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void setHasMore(boolean flag) {
        // More pages: the divider is drawn and loading-more is false. No more pages: the reverse.
        adapter.setHasDivider(flag);
        adapter.setLoadingMore(!flag);
    }

    @Override
    public void showAlbumList(List<AlbumInfo> albums) {
        // A non-empty page replaces the adapter contents and reveals the results.
        if (albums.size() > 0) {
            showResultLayout();
            adapter.setAlbums(albums);
        } else if (adapter.getAlbumList().isEmpty()) {
            showToast2(R.string.result_empty_hint);
            emptyHint.setVisibility(View.GONE);
            emptyText.setText(R.string.result_empty);
            emptyText.setClickable(false);
        }
    }

    @Override
    public void showError() {
        stateView.showError(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries with the stored name and artist, not the current text of the box.
                presenter.search(albumName, albumArtist);
            }
        });
    }

    @Override
    public void showLoading() {
        stateView.showLoading();
    }

    public final void showHintLayout() {
        hintLayout.setVisibility(View.VISIBLE);
        resultLayout.setVisibility(View.GONE);
    }

    public final Dialog getProgressDialog() {
        // Created lazily once and reused for every later image load.
        if (progressDialog == null) {
            progressDialog = new SmartisanProgressDialog(getActivity());
            progressDialog.setMessage(getString(R.string.loading_hint));
        }
        return progressDialog;
    }

    public final void disableSearchInput() {
        searchInput.setCursorVisible(false);
        // Besides hiding the cursor, also closes the soft keyboard for this input's window.
        mgr.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
    }

    public final void resetAndSearch() {
        // Old results are cleared before the new query is sent, so pages from the previous search
        // are not mixed with the new ones.
        showResultLayout();
        clearAdapter();
        performSearch();
    }

    public final void performSearch() {
        // Reads the box at call time and stores the normalized form, which both the presenter and
        // the error retry then use.
        albumName = searchInput.getText().toString();
        albumName = TextHelper.normalize(albumName);
        presenter.search(albumName, albumArtist);
    }

    public final void showProgress() {
        // The dialog is shown only while the host activity is alive and not finishing.
        if (attachedActivity != null && !attachedActivity.isFinishing()) {
            getProgressDialog().show();
        }
    }

    public final void enableSearchInput() {
        searchInput.setCursorVisible(true);
        // Only the first call after the panel was closed starts the slide-in. The flag is set
        // after setPanelVisible because that method resets it to false.
        if (!panelVisible) {
            setPanelVisible(true);
            panelVisible = true;
        }
    }

    public final void setPanelVisible(final boolean open) {
        // The animation is posted to the panel's queue, while the margin below is set at once to
        // the animator's starting value. For an open with panelWidth 120, the margin jumps to -120
        // now and then animates to 0.
        panel.post(new Runnable() {

            @Override
            public void run() {
                createPanelAnimatorSet(open).start();
            }
        });
        setPanelMargin(open);
        panelVisible = false;
    }

    public final AnimatorSet createPanelAnimatorSet(final boolean open) {
        AnimatorSet animatorSet = new AnimatorSet();
        // The set holds one margin animator, and the direction follows open.
        animatorSet.play(open ? animatePanelMargin(panel, true) : animatePanelMargin(panel, false));
        return animatorSet;
    }

    public final void setPanelMargin(boolean open) {
        // A negative right margin equal to the panel width pushes the panel fully past the right
        // edge, so open uses this as the start of the slide-in.
        if (open) {
            panelParams.rightMargin = -panelWidth;
        } else {
            panelParams.rightMargin = 0;
        }
    }

    public final void initPanel() {
        panelParams = (RelativeLayout.LayoutParams) panel.getLayoutParams();
        // Measuring with UNSPECIFIED specs yields the panel's natural width without a parent
        // constraint. This runs only while panelWidth is still 0.
        if (panelWidth == 0) {
            int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            panel.measure(width, height);
            panelWidth = panel.getMeasuredWidth();
        }
        // The panel starts hidden off the right edge. requestLayout on the parent applies the
        // margin.
        setPanelMargin(true);
        panel.getParent().requestLayout();
    }

    public final void initAlbumList(View v) {
        albumList = (XListView) v.findViewById(R.id.album_list);
        // Needs mEmptyView, so initEmptyViews has to run before this method. initViews keeps that
        // order.
        stateView = new ListEmptyView(albumList, mEmptyView, getActivity());
        albumList.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public boolean allowToLoadMore(Context context) {
                // Blocks a manual load-more with a toast when there is no network.
                if (!MusicUtils.isNetworkAvailable(context)) {
                    showToast2(R.string.network_fail_hint);
                    return false;
                }
                return true;
            }

            @Override
            public boolean allowToLoadMoreAutomatical(Context context) {
                // Pages load automatically on scroll only over Wi-Fi. On other networks loading
                // more depends on allowToLoadMore.
                return MusicUtils.isOnWifi(context);
            }

            @Override
            public void onLoadMore() {
                presenter.loadNextPage();
            }
        });

        albumList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any scroll state change closes the keyboard so it does not cover the results.
                mgr.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
            }
        });
        albumList.setDrawLineEnable(false);
        albumList.setEmptyView(mEmptyView);
        adapter = new AlbumSearchAdapter(getActivity());
        adapter.setListener(this);
        albumList.setAdapter(adapter);
    }

    public final void initButtons(View v) {
        hintLayout = (LinearLayout) v.findViewById(R.id.hint_layout);
        resultLayout = (LinearLayout) v.findViewById(R.id.result_layout);
        panel = v.findViewById(R.id.panel);
        panel.setOnClickListener(this);
        clearTextButton = v.findViewById(R.id.clear_text);
        clearTextButton.setOnClickListener(this);
        mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imageListener = new AlbumCoverLoadListener(this);
        displayOptions = ImageGetter.buildDefaultOptions();
    }

    public final void initEmptyViews(View v) {
        mEmptyView = (LinearLayout) v.findViewById(R.id.empty_view);
        emptyHint = v.findViewById(R.id.empty_hint);
        emptyText = (TextView) v.findViewById(R.id.empty_text);
        emptyHint.setVisibility(View.GONE);
        emptyText.setVisibility(View.GONE);
    }

    @Override
    public void initContentView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate( R.layout.search_album_cover_tablet_layout, container, true);
        initViews(view);
    }

    public final void initViews(View view) {
        // The order matters: the empty views come before the list that uses them, and initButtons
        // creates the panel and mgr that initPanel and the listeners rely on.
        initSearchInput(view);
        initEmptyViews(view);
        initAlbumList(view);
        initButtons(view);
        initPanel();
    }

    public final void initSearchInput(View view) {
        searchInput = (EditText) view.findViewById(R.id.search_input);
        searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus ends editing and hides the keyboard, but the panel stays where it
                // is.
                if (!hasFocus) {
                    disableSearchInput();
                }
            }
        });

        searchInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the EditText still handle the touch normally, including
                // cursor placement.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    enableSearchInput();
                }
                return false;
            }
        });

        searchInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down half of Enter triggers the search, so one press does not
                // search twice.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    String text = searchInput.getText().toString();
                    if (!TextUtils.isEmpty(text) && TextUtils.getTrimmedLength(text) > 0) {
                        // The presenter's album list is cleared as well as the adapter, so a new
                        // Enter search starts from the first page.
                        presenter.clearAlbums();
                        resetAndSearch();
                    } else {
                        showToast2(R.string.search_invalid_hint);
                    }
                    disableSearchInput();
                }
                // The key event is not consumed, so the EditText still receives Enter.
                return false;
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button appears only when the trimmed text is non-empty. Whitespace
                // alone hides it.
                String trackName = searchInput.getText().toString().trim();
                if (!TextUtils.isEmpty(trackName))
                    clearTextButton.setVisibility(View.VISIBLE);
                else
                    clearTextButton.setVisibility(View.GONE);

            }
        });
        searchInput.requestFocus();
    }

    @Override
    public void loadMore(int index) {
        // Refreshes the adapter before asking the presenter for the next page.
        adapter.notifyDataSetChanged();
        presenter.loadNextPage();
    }

    @Override
    public void onAlbumClicked(AlbumInfo album) {
        String description = album.getAlbumLogo();
        // The cover is chosen from the album's logo turned into a 400-pixel thumbnail URL. An
        // empty URL makes the tap do nothing.
        String url = MusicUtils.getThumbUrl400(description);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // An image already in the disk cache is applied right away, with no network access or
        // progress dialog.
        String path = getCachedPath(url);
        if (path != null) {
            exitWithCover(path);
        } else {
            // With no attached activity the network check is skipped and the load is attempted
            // anyway.
            if (attachedActivity != null && !MusicUtils.isNetworkAvailable(attachedActivity)) {
                showToast2(R.string.no_network_source);
            } else {
                // Records which URL the user asked for, so the listener acts only on the most
                // recent tap.
                imageListener.setPendingUrl(url);
                ImageLoader.getInstance().loadImage(url, displayOptions, imageListener);
            }
        }
    }

    public final Animator animatePanelMargin(final View view, boolean open) {
        // Any earlier animator kept in the view tag is cancelled first, so an open and a close
        // never both write the margin.
        ValueAnimator animator = (ValueAnimator) view.getTag(R.id.album_background_animator_tag);
        if (animator != null) {
            animator.cancel();
        }
        if (open) {
            animator = ValueAnimator.ofInt(-panelWidth, 0);
        } else {
            animator = ValueAnimator.ofInt(0, -panelWidth);
        }
        view.setTag(R.id.album_background_animator_tag, animator);
        // This is a static setting, so the 16 ms frame delay applies to all value animators in the
        // process, not just this one.
        ValueAnimator.setFrameDelay(16);
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view
                .getLayoutParams();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                Integer marginRight = (Integer) animation.getAnimatedValue();
                // Each frame writes the animated value into rightMargin, for example -120 to 0
                // when opening, and asks the parent to lay out again.
                params.rightMargin = (marginRight == null) ? 0 : marginRight;
                view.getParent().requestLayout();
            }
        });
        return animator;
    }

    public final void exitWithCover(String path) {
        Logger.log("exit albumCoverPath:" + path);
        // An empty path clears the current album's cover instead of applying one.
        if (TextUtils.isEmpty(path)) {
            AlbumCoverHelper.getInstance().clearCurrentAlbum();
        } else {
            AlbumCoverHelper.getInstance().applyAlbumCover(path);
        }
        // Going back closes this screen once the cover has been set or cleared.
        if (attachedActivity != null) {
            attachedActivity.onBackPressed();
        }
    }

    public final String getCachedPath(String uri) {
        ImageLoader instance = ImageLoader.getInstance();
        // Looks the URI up in ImageLoader's disk cache. It returns null when the entry is missing
        // or its file no longer exists.
        File file = instance.getDiskCache().get(uri);
        if (file != null && file.exists()) {
            return file.getAbsolutePath();
        }
        return null;
    }

    /**
     * Holds the fragment through a WeakReference, so a download that finishes after the fragment
     * is gone does nothing and the fragment is not kept alive.
     */
    public static class AlbumCoverLoadListener implements ImageLoadingListener {

        /**
         * Set from onAlbumClicked just before each load. Only a completed load whose URI matches
         * it leads to exiting.
         */
        public String pendingUrl = null;
        public WeakReference<OnlineSearchAlbumCoverTabletFragment> fragmentRef = null;

        public AlbumCoverLoadListener(OnlineSearchAlbumCoverTabletFragment fragment) {
            fragmentRef = new WeakReference<OnlineSearchAlbumCoverTabletFragment>(fragment);
        }

        public void setPendingUrl(String url) {
            pendingUrl = url;
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {
            // The progress dialog covers the time spent downloading.
            if (fragmentRef != null && fragmentRef.get() != null) {
                fragmentRef.get().showProgress();
            }
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            if (fragmentRef != null && fragmentRef.get() != null) {
                fragmentRef.get().dismissProgress();
                fragmentRef.get().showToast2(R.string.no_network_source);
            }
        }

        @Override
        public void onLoadingComplete(String imageUri, View view,
                Bitmap loadedImage) {
            if (fragmentRef != null && fragmentRef.get() != null) {
                fragmentRef.get().dismissProgress();
            }
            // The dialog is dismissed for every completed load, but a load with no pending or null
            // URI stops here.
            if (pendingUrl == null || imageUri == null) {
                return;
            }
            // The match ignores case. A finished download for an earlier tap that no longer
            // matches pendingUrl is ignored.
            if (pendingUrl.equalsIgnoreCase(imageUri) && fragmentRef != null
                    && fragmentRef.get() != null) {
                // The file is read back from the disk cache rather than from the bitmap. If it is
                // not there, the same toast as for no network is shown.
                String path = fragmentRef.get().getCachedPath(imageUri);
                if (path != null) {
                    fragmentRef.get().exitWithCover(path);
                } else {
                    fragmentRef.get().showToast2(R.string.no_network_source);
                }
            }
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
        }
    }
}
