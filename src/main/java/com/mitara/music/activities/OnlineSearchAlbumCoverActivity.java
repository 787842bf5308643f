/*
 * Lets the user search online for album covers and returns the chosen cover's cached image file
 * path to the caller. The album name and artist come from saved state or the launching intent.
 * onStart attaches the view to SearchAlbumCoverPresenter and, when a name is present, fills the
 * search box and searches; results come back through showAlbumList, showError and setHasMore.
 * Tapping an album finishes at once with a disk-cached file, or downloads the image through
 * ImageLoader and lets CoverLoadListener finish once the file is cached. A search block slides in
 * and out by animating its right margin.
 */
package com.mitara.music.activities;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import app.music.util.ListEmptyView;
import app.music.util.MusicUtils;
import app.music.util.MusicUtils2;
import app.cloud.bean.AlbumInfo;
import app.presenter.SearchAlbumCoverPresenter;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.mitara.music.R;
import com.mitara.music.adapters.AlbumSearchAdapter;
import com.mitara.music.base.TitleActivity;
import com.mitara.music.mvp.views.SearchAlbumCoverView;
import com.mitara.music.ui.widgets.XListView;
import com.mitara.music.utils.ImageGetter;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

import mitara.app.SmartisanProgressDialog;
import mitara.widget.TitleBar;

public class OnlineSearchAlbumCoverActivity extends TitleActivity implements
        AlbumSearchAdapter.OnAlbumClickListener, SearchAlbumCoverView, View.OnClickListener {
    private ImageView backButton;
    private CoverLoadListener coverListener;
    private InputMethodManager inputMethodManager;
    private View clearButton;
    /**
     * Measured width of the search block in pixels; the slide animations move its right margin
     * between 0 (shown) and minus this value (hidden).
     */
    private int slideWidth;
    /**
     * Keeps showSearchPanel from sliding the block in again on every touch of the search box.
     */
    private boolean slideShown;
    private View slideView;
    private EditText searchEdit;
    private LinearLayout listContainer;
    private LinearLayout hintLayout;
    private View hintView;
    private TitleBar titleBar;
    private DisplayImageOptions displayOptions;
    /**
     * These are the layout params of slideView, not of the list; setSlideMargin writes into them.
     */
    private RelativeLayout.LayoutParams listLayoutParams;
    private XListView listView;
    private AlbumSearchAdapter adapter;
    private ListEmptyView stateView;
    private SmartisanProgressDialog progressDialog;
    private LinearLayout emptyView;
    private TextView emptyTextView;
    private SearchAlbumCoverPresenter mPresenter;

    /**
     * Search keyword; each search overwrites it with the normalized box text, and the error retry
     * and onStart reuse it.
     */
    private String albumName;
    /**
     * Sent with every search; it is read only from the intent or from saved state.
     */
    private String albumArtist;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        coverListener = null;
        displayOptions = null;
        progressDialog = null;
        slideShown = false;
        adapter = null;

        // The presenter is created here but attached to this view only in onStart and detached in
        // onDestroy.
        mPresenter = new SearchAlbumCoverPresenter();
        mPresenter.init();

        setContentView(R.layout.online_search_cover_layout);
        initTitleBar();
        initAllViews();
        // Must follow initAllViews, because it reads slideView, which initViewRefs looks up.
        initSlidingView();

        // Saved state takes priority over the intent, so a recreated activity searches for the
        // text the user last typed rather than the original album.
        if (savedInstanceState != null) {
            albumName = savedInstanceState.getString("album_name");
            albumArtist = savedInstanceState.getString("album_artist");
        } else {
            Intent intent = getIntent();
            if (intent != null) {
                albumName = intent.getStringExtra("album_name");
                albumArtist = intent.getStringExtra("album_artist");
            }
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        // Only the two keys below are stored; a blank box saves nothing, so restore leaves
        // albumName null and onStart runs no search.
        outState.clear();
        String keyWord = searchEdit.getText().toString();
        if (!TextUtils.isEmpty(keyWord) && TextUtils.getTrimmedLength(keyWord)>0) {
            outState.putString("album_name", keyWord);
            outState.putString("album_artist", albumArtist);
        }
    }

    private void initTitleBar() {
        titleBar = (TitleBar)findViewById(R.id.title_bar);
        titleBar.setCenterText(R.string.search_album_cover_title);
        backButton = titleBar.addLeftImageView(33685668);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                OnlineSearchAlbumCoverActivity.this.onBackPressed();
            }
        });

    }

    /**
     * initEmptyViews must run before initListView, which hands emptyView to ListEmptyView and
     * setEmptyView.
     */
    private void initAllViews() {
        initSearchBox();
        initEmptyViews();
        initListView();
        initViewRefs();
    }

    private void initViewRefs() {
        listContainer = (LinearLayout)findViewById(R.id.listContainer);
        hintLayout = (LinearLayout)findViewById(R.id.hint_layout);
        slideView = findViewById(R.id.search_block);
        slideView.setOnClickListener(this);
        clearButton = findViewById(R.id.clear_button);
        clearButton.setOnClickListener(this);
        inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        coverListener = new CoverLoadListener(this);
        displayOptions = ImageGetter.buildDefaultOptions();
    }

    private void initSearchBox() {
        searchEdit = (EditText)findViewById(R.id.search_edit_text);
        searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus hides the keyboard and the cursor.
                if (!hasFocus) {
                    hideKeyboard();
                }
            }
        });

        searchEdit.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the finger-up event opens the panel; returning false lets the EditText
                // still handle the touch and place the cursor.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    showSearchPanel();
                }
                return false;
            }
        });

        searchEdit.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting on key-down only means one Enter press starts one search, not two.
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    String search = searchEdit.getText().toString();
                    // Whitespace-only text counts as empty: for "  " the trimmed length is 0, so
                    // the no-search toast shows and the current results stay.
                    if (!TextUtils.isEmpty(search) && TextUtils.getTrimmedLength(search) > 0) {
                        // Albums held by the presenter are cleared before refreshSearch empties
                        // the adapter and starts the new query.
                        mPresenter.clearAlbums();
                        refreshSearch();
                    } else {
                        MusicUtils2.showToast(OnlineSearchAlbumCoverActivity.this, getString(R.string.nosearch));
                    }
                    hideKeyboard();
                }
                // Returning false leaves the key to the EditText's default handling.
                return false;
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button shows only for text that is not blank after trimming.
                String input = searchEdit.getText().toString().trim();
                if (!TextUtils.isEmpty(input)) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }
        });
        // The focus listener reacts only to losing focus, so taking focus here does not hide
        // anything.
        searchEdit.requestFocus();
    }

    private void initEmptyViews() {
        emptyView = (LinearLayout)findViewById(R.id.empty_view);
        hintView = findViewById(R.id.emtyView_progress);
        emptyTextView = (TextView)findViewById(R.id.empty_album_text);
        hintView.setVisibility(View.GONE);
        emptyTextView.setVisibility(View.GONE);
    }

    private void initListView() {
        listView = (XListView)findViewById(R.id.list_view);
        stateView = new ListEmptyView(listView, emptyView, this);
        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public boolean allowToLoadMore(Context context) {
                // Manual load-more is refused with a toast while offline.
                if (!MusicUtils.isNetworkAvailable(context)) {
                    MusicUtils2.showToast(context, context.getString(R.string.net_error));
                    return false;
                }
                return true;
            }

            @Override
            public boolean allowToLoadMoreAutomatical(Context context) {
                // Load-more starts automatically at the end of the list only on Wi-Fi.
                return MusicUtils.isOnWifi(context);
            }

            @Override
            public void onLoadMore() {
                mPresenter.loadNextPage();
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any change of scroll state closes the keyboard.
                inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        listView.setDrawLineEnable(false);
        listView.setEmptyView(emptyView);
        adapter = new AlbumSearchAdapter(this);
        // The adapter reports taps through onAlbumClicked.
        adapter.setListener(this);
        listView.setAdapter(adapter);
    }


    private void initSlidingView() {
        // Captured once; setSlideMargin and the slide animators all change this same params
        // object.
        listLayoutParams = ((RelativeLayout.LayoutParams)slideView.getLayoutParams());
        if (slideWidth == 0) {
            // Unspecified specs are used because onCreate runs before the first layout pass, when
            // getWidth would still be 0; the block reports its natural width instead.
            int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            slideView.measure(widthSpec, heightSpec);
            slideWidth = slideView.getMeasuredWidth();
        }
        // The block starts at the hidden end of its range; for a 240-pixel block the right margin
        // becomes -240, and requestLayout applies it.
        setSlideMargin(true);
        slideView.getParent().requestLayout();
    }

    @Override
    public void loadMore(int page) {
        // Redraws the current rows, then asks the presenter for the next page.
        adapter.notifyDataSetChanged();
        mPresenter.loadNextPage();
    }

    @Override
    public void onBackPressed() {
        // Back always returns RESULT_CANCELED with no data.
        finishWithResult(null);
    }

    @Override
    public void onAlbumClicked(AlbumInfo album) {
        // Covers are requested at the 400 thumbnail size; an album with no usable URL is ignored.
        String url = MusicUtils.getThumbUrl400(album.getAlbumLogo());
        if (TextUtils.isEmpty(url)) return;

        // A cover already in ImageLoader's disk cache finishes immediately without network access;
        // otherwise it has to be downloaded, which needs a connection.
        String localPath = getLocalPath(url);
        if (localPath != null) {
            Intent intent = new Intent();
            intent.setData(Uri.parse(localPath));
            finishWithResult(intent);
        } else if (!MusicUtils.isNetworkAvailable(this)) {
            MusicUtils2.showToast(this, getString(R.string.download_album_cover_failed));
        } else {
            // pendingUrl marks the latest request, so an earlier download that completes later
            // cannot finish with the wrong cover.
            coverListener.setPendingUrl(url);
            ImageLoader.getInstance().loadImage(url, displayOptions, coverListener);
        }
    }

    /**
     * Receives ImageLoader callbacks for cover downloads: it shows the progress dialog while
     * loading and, when the most recently requested URL completes, finishes the activity with its
     * disk-cached path. It holds the activity through a WeakReference, so a running download does
     * not keep the activity alive, and each callback skips the activity work once the activity has
     * been collected.
     */
    private static class CoverLoadListener implements ImageLoadingListener {
        private String pendingUrl = null;
        private WeakReference<OnlineSearchAlbumCoverActivity> activityRef = null;

        CoverLoadListener(OnlineSearchAlbumCoverActivity activity) {
            activityRef = new WeakReference<OnlineSearchAlbumCoverActivity> (
                    activity);
        }

        public void onLoadingStarted(String url, View view) {
            if (activityRef != null && activityRef.get() != null) {
                showProgress(activityRef.get());
            }
        }

        public void onLoadingFailed(String url, View view, FailReason reason) {
            if (activityRef != null && activityRef.get() != null) {
                dismissProgress(activityRef.get());
                showToastById(activityRef.get(), R.string.download_album_cover_failed);
            }
        }

        public void onLoadingComplete(String url, View view, Bitmap bitmap) {
            if (activityRef != null && activityRef.get() != null) {
                dismissProgress(activityRef.get());
            }
            // Progress is dismissed for every completion, but only a URL equal to pendingUrl
            // (ignoring case) goes on; after tapping album A and then B, the completion for A
            // stops here.
            if (pendingUrl == null || url == null) return;
            if (!pendingUrl.equalsIgnoreCase(url)) return;

            if (activityRef != null && activityRef.get() != null) {
                // The path is read back from the disk cache instead of being taken from the
                // bitmap; if no cached file is found, the failure toast is shown.
                String localPath = getLocalPathFor(activityRef.get(), url);
                if (localPath != null) {
                    Intent intent = new Intent();
                    intent.setData(Uri.parse(localPath));
                    finishWithIntentFor(activityRef.get(), intent);
                } else {
                    showToastById(activityRef.get(), R.string.download_album_cover_failed);
                }
            }
        }

        public void onLoadingCancelled(String url, View view) {
        }

        public void setPendingUrl(String url) {
            pendingUrl = url;
        }
    }

    /**
     * Static forwarders that CoverLoadListener calls with the activity it gets from its weak
     * reference.
     */
    private static void showProgress(OnlineSearchAlbumCoverActivity activity) {
        activity.showProgressDialog();
    }

    private static void dismissProgress(OnlineSearchAlbumCoverActivity activity) {
        activity.dismissProgressDialog();
    }

    private static void showToastById(OnlineSearchAlbumCoverActivity activity, int toastId) {
        activity.showToast(toastId);
    }

    private static String getLocalPathFor(OnlineSearchAlbumCoverActivity activity, String url) {
        return activity.getLocalPath(url);
    }

    private static void finishWithIntentFor(OnlineSearchAlbumCoverActivity activity, Intent intent) {
        activity.finishWithResult(intent);
    }

    /**
     * A null intent means the user backed out and gives RESULT_CANCELED; otherwise the result is
     * RESULT_OK with the cover file path as the intent data.
     */
    private void finishWithResult(Intent intent) {
        if (intent == null) {
            setResult(Activity.RESULT_CANCELED);
        } else {
            setResult(Activity.RESULT_OK, intent);
        }
        finish();
        overridePendingTransition(R.anim.fade_out, 33751041);
    }

    private String getLocalPath(String url) {
        // Returns the absolute path of the cached file for url, or null when the cache has no
        // entry or the file no longer exists.
        File file = ImageLoader.getInstance().getDiskCache().get(url);
        if (file != null && file.exists()) {
            return file.getAbsolutePath();
        }
        return null;
    }

    public void onStop() {
        super.onStop();
        // Dismisses any download dialog and stops the presenter; albumName is kept, so the next
        // onStart repeats the search.
        dismissProgressDialog();
        onSearchDismissed();
        mPresenter.stop();
    }

    private void searchAlbums() {
        albumName = searchEdit.getText().toString();
        // The normalized text becomes albumName, which the error retry and onStart later reuse.
        albumName = MusicUtils2.normalizeNumeral(albumName);
        mPresenter.search(albumName, albumArtist);
    }

    private void showProgressDialog() {
        // A finishing activity cannot show a dialog, so requests that arrive during finish are
        // dropped.
        if (!isFinishing()) {
            getProgressDialog().show();
        }
    }

    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private Dialog getProgressDialog() {
        // Created lazily on first use and reused afterwards.
        if (progressDialog == null) {
            progressDialog = new SmartisanProgressDialog(this);
            progressDialog.setMessage(getString(R.string.downloading_album_cover_tip));
        }
        return progressDialog;
    }

    private void hideKeyboard() {
        // Cursor visibility also marks whether the user is editing; onResume reads it to decide
        // whether to reopen the keyboard.
        searchEdit.setCursorVisible(false);
        inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
    }

    private void showSearchPanel() {
        searchEdit.setCursorVisible(true);
        // animateSlide resets slideShown to false, so the flag is set to true only after the call.
        if (!slideShown) {
            animateSlide(true);
            slideShown = true;
        }
    }

    private void onSearchDismissed() {
    }

    private void animateSlide(final boolean shouldShow){
        // The animator start is posted for later, while setSlideMargin below moves the margin at
        // once to that animation's starting value, so the first frame does not jump.
        slideView.post(new Runnable() {
            @Override
            public void run() {
                createSlideSet(shouldShow).start();
            }
        });
        setSlideMargin(shouldShow);
        slideShown = false;
    }

    private Animator createSlideAnimator(final View view, boolean shouldShow) {
        // The previous animator is kept in the view's tag and cancelled, so a show and a hide
        // started close together do not both write the margin.
        ValueAnimator valueAnimator = (ValueAnimator)view.getTag(R.id.animator);
        if (valueAnimator != null) {
             valueAnimator.cancel();
        }

        if (shouldShow) {
            // Show animates the right margin from -slideWidth to 0 and hide does the reverse; with
            // slideWidth 240, a show runs from -240 to 0.
            valueAnimator = ValueAnimator.ofInt(-slideWidth, 0);
        } else {
            valueAnimator = ValueAnimator.ofInt(0, -slideWidth);
        }
        view.setTag(R.id.animator, valueAnimator);
        // Sets the global animation frame delay to 16 ms.
        ValueAnimator.setFrameDelay(16);
        final RelativeLayout.LayoutParams layoutParams = ((RelativeLayout.LayoutParams)view
                .getLayoutParams());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer val = (Integer)animation.getAnimatedValue();
                // A null animated value falls back to a margin of 0.
                if (val == null) {
                    layoutParams.rightMargin = 0;
                } else {
                    layoutParams.rightMargin = val.intValue();
                }
                // The new margin takes effect only when the parent lays out again.
                view.getParent().requestLayout();
            }
        });
        return valueAnimator;
    }

    private AnimatorSet createSlideSet(boolean shouldShow) {
        AnimatorSet animatorSet = new AnimatorSet();
        Animator animator = null;
        if(shouldShow) {
            animator = createSlideAnimator(slideView, true);
        } else {
            animator = createSlideAnimator(slideView, false);
        }
        animatorSet.play(animator);
        return animatorSet;
    }

    private void setSlideMargin(boolean slideHidden) {
        // true sets the margin to -slideWidth and false sets it to 0; animateSlide passes its
        // shouldShow here, which matches each animation's first frame.
        if (slideHidden) {
            listLayoutParams.rightMargin = (-slideWidth);
        } else {
            listLayoutParams.rightMargin = 0;
        }
    }

    private void refreshAdapter() {
        adapter.clearAlbums();
        adapter.notifyDataSetChanged();
    }

    private void showToast(int strId) {
        MusicUtils2.showToast(this, getString(strId));
    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Releasing the back key while the download dialog is showing dismisses it;
        // getProgressDialog creates the dialog if it does not exist yet, so this check can build
        // one that is never shown.
        if (keyCode == KeyEvent.KEYCODE_BACK && !isFinishing() && getProgressDialog().isShowing()) {
            dismissProgressDialog();
            onSearchDismissed();
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void showAlbumList(List<AlbumInfo> albumlist) {
        // A non-empty page shows the results; an empty first result shows the no-results text; an
        // empty later page, with rows already listed, changes nothing.
        if (albumlist.size() > 0) {
            showListResult();
            adapter.setAlbums(albumlist);
        } else if (adapter.getAlbumList().isEmpty()) {
            MusicUtils2.showToast(this, getString(R.string.no_album));
            hintView.setVisibility(View.GONE);
            emptyTextView.setText(R.string.search_no_result);
            emptyTextView.setClickable(false);
        }
    }

    @Override
    public void showLoading() {
        stateView.showLoading();
    }

    @Override
    public void hideLoading() {
    }

    @Override
    public void showError() {
        stateView.showError(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry repeats the last query with the stored album name and artist.
                mPresenter.search(albumName, albumArtist);
            }
        });
    }

    @Override
    public void setHasMore(boolean hasMore) {
        // When more pages exist, the divider is on and loading-more is off; on the last page the
        // reverse.
        adapter.setHasDivider(hasMore);
        adapter.setLoadingMore(!hasMore);
    }

    private void refreshSearch() {
        // The old rows are cleared before the new search starts, so they do not stay visible while
        // new results load.
        showListResult();
        refreshAdapter();
        searchAlbums();
    }
    private void showListResult() {
        // Hides listContainer and shows hintLayout; showHintLayout does the opposite.
        listContainer.setVisibility(View.GONE);
        hintLayout.setVisibility(View.VISIBLE);
    }

    private void showHintLayout() {
        listContainer.setVisibility(View.VISIBLE);
        hintLayout.setVisibility(View.GONE);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The keyboard reopens after 100 ms only if the user was editing before the pause.
        if (searchEdit.isCursorVisible()) {
            searchEdit.postDelayed(new Runnable() {

                @Override
                public void run() {
                    inputMethodManager.showSoftInput(searchEdit, InputMethodManager.SHOW_IMPLICIT);
                }
            }, 100);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_edit_text:
                showSearchPanel();
                break;
            // Dismisses search: switches the layouts, empties the box (which hides the clear
            // button), closes the keyboard and slides the block out.
            case R.id.search_block:
                showHintLayout();
                searchEdit.setText("");
                hideKeyboard();
                animateSlide(false);
                break;
            case R.id.clear_button:
                searchEdit.setText("");
                break;
            default:
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is detached only here, though it is attached on every start.
        mPresenter.detach();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The view is attached before searching so that results reach it; because this runs on
        // every start, coming back to the activity repeats the last search.
        mPresenter.attachView(this);

        if (!TextUtils.isEmpty(albumName)) {
            showSearchPanel();
            // Setting the text fires afterTextChanged, which shows the clear button.
            searchEdit.setText(albumName);
            hideKeyboard();
            refreshSearch();
        }
    }

}
