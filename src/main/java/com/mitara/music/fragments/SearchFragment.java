/*
 * Drives the search screen: a search bar, a history page of keyword chips, a result page, and
 * bottom panels that switch between input modes. The result page holds a sectioned list for mixed
 * results and a paged list for one content type, which share one loading container that also shows
 * the no-result message. SearchPresenter handles the mixed results and the history, and
 * SearchMorePresenter handles the paged results. The fragment calls into both, and they call back
 * the view methods that toggle which pages and lists are visible. onCreate must run before
 * inflateLayout, because the presenters it creates are attached there and used by every listener.
 */
package com.mitara.music.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.NonNullChecks;
import app.music.util.TrackerReporter;
import app.music.util.PrefUtils;
import app.music.util.ToastManager;
import app.music.util.AppSettings;
import app.music.util.ViewUtils;
import app.music.util.MusicUtils;
import app.music.util.SmartisanCompat;
import app.music.util.MusicUtils2;
import app.music.util.DialogUtils;
import app.ui.adapter.MixedMediaAdapter;
import app.cloud.bean.SongInfo;
import app.cloud.bean.AlbumInfo;
import app.cloud.bean.Artist2;
import app.cloud.bean.MusicCollection;
import app.data2.Navigator;
import app.data2.SearchPreferences;
import app.data2.ValueHolder;
import app.data2.SearchResult2;
import app.data2.ShareHelper2;
import app.presenter.SearchMorePresenter;
import app.presenter.BottomPanelPresenter;
import app.presenter.SearchPresenter;

import com.mitara.music.R;
import com.mitara.music.SmartisanApplication;
import com.mitara.music.adapters.SearchResultAdapter;
import com.mitara.music.base.AnimationFragment;
import com.mitara.music.entity.Album;
import com.mitara.music.entity.Artist;
import com.mitara.music.entity.Track;
import com.mitara.music.mvp.views.SearchMoreView;
import com.mitara.music.mvp.views.SearchView;
import com.mitara.music.tablet.activities.MiniMusicMain;
import com.mitara.music.tablet.activities.TabSearchActivity;
import com.mitara.music.ui.widgets.PinnedHeaderListView;
import com.mitara.music.ui.widgets.SearchFlowLayout;
import com.mitara.music.ui.widgets.XListView;
import com.mitara.music.ui.widgets.panels.widget.BottomPanelsView;
import com.mitara.music.ui.widgets.panels.widget.VoiceView;
import com.mitara.music.utils.ViewHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import mitara.widget.ButtonGroup;
import mitara.widget.SearchBar;
import mitara.widget.ShadowButton;

/**
 * Acts as the view for both presenters, the click and long-click target for both lists, and the
 * listener and permission checker for the bottom panels.
 */
public class SearchFragment extends AnimationFragment
        implements SearchView, View.OnClickListener, SearchResultAdapter.OnMoreClickListener,
        AdapterView.OnItemLongClickListener, SearchMoreView, BottomPanelsView.PanelsListener,
        BottomPanelsView.LayoutPaddingListener, VoiceView.PermissionChecker {

    /**
     * Sectioned list for mixed results; flat positions are mapped to a section and a child by
     * mResultAdapter.
     */
    public PinnedHeaderListView mList;
    /**
     * Paged list for one content type, with mHeaderView as a non-selectable first row, so adapter
     * positions here are one higher than item indexes.
     */
    public XListView mMoreList;
    public SearchResultAdapter mResultAdapter;
    public MixedMediaAdapter mMoreAdapter;
    public View mResultPage;
    public View mHistoryPage;
    /**
     * Container shared by the loading state and the no-result state; its visibility alone tells
     * the editor action to run the search again.
     */
    public View mLoadingView;
    public TextView mLoadingText;
    public ProgressBar mLoadingProgress;
    public RelativeLayout mBottomPadding;
    public SearchFlowLayout mHistoryFlowLayout;
    public ImageView mHistoryDeleteIcon;
    public View mHistoryHeader;
    public InputMethodManager mInputMethodManager;
    public Context mContext;
    /**
     * Cached animation for the keyboard-mode icon, loaded on first use by updateSearchIcon.
     */
    public Drawable searchIconDrawable;
    /**
     * Cached animation for the non-keyboard icon, loaded on first use by updateSearchIcon.
     */
    public Drawable searchIconAnimation;
    public BottomPanelsView mBottomPanels;
    public SearchBar mSearchBar;
    public EditText mSearchText;
    public BottomPanelPresenter mBottomPanelSession;
    /**
     * True from onCreate until the first onPause, and passed to the bottom panels when they are
     * set up.
     */
    public boolean isFirst = false;
    public AppSettings mAppSetting;
    // tab相关参数
    public String[] mContentTypeNames;
    /**
     * Index of the active content-type tab; 0 is the mixed view, and any other value goes to
     * SearchMorePresenter.
     */
    public int mCurrTabIndex = 0;
    public ButtonGroup mSearchTabs;

    /**
     * Inflated once and reused when the view is recreated, so the view fields stay valid across
     * inflateLayout calls.
     */
    public View mRootView;
    /**
     * Header inflated before initViews, because initResultViews adds it to mMoreList.
     */
    public View mHeaderView;
    public TextView mSearchContentType;

    public SearchPresenter mSearchPresenter;
    public SearchMorePresenter mSearchMorePresenter;

    /**
     * Order matters: initResultViews needs mHeaderView, and initBottomPanels passes mSearchText,
     * which only initSearchBar assigns.
     */
    public final void initViews(View container) {
        initResultViews(container);
        initSearchBar(container);
        initHistoryView(container);
        initBottomPanels(container);
    }

    /**
     * Keeps a handle to the content-type label, which showResult and onContentTypeChanged update,
     * and hides the header's top spacer.
     */
    public final void initHeaderView(View header) {
        mSearchContentType = (TextView) header.findViewById(R.id.search_content_type);
        header.findViewById(R.id.search_result_header_top_space).setVisibility(View.GONE);
    }

    /**
     * Needs mSearchText and mAppSetting to be set already; the AppSettings flag decides whether
     * the panels show the playing panel.
     */
    public final void initBottomPanels(View container) {
        mBottomPanels = (BottomPanelsView) container.findViewById(R.id.bottom_panel);
        mBottomPanels.setBottonPanelsViewListener(this);
        mBottomPanels.setBottomPaddingListener(this);

        boolean showPlay = mAppSetting.getEnabled();
        mBottomPanels.setup(
                getActivity(),
                mSearchText,
                getFragmentController(),
                isFirst,
                mBottomPanelSession,
                showPlay);
        mBottomPanels.setPermissionChecker(this);
    }

    /**
     * The delete icon routes through onClick, which asks SearchPresenter to clear the stored
     * history.
     */
    public final void initHistoryView(View container) {
        mHistoryPage = container.findViewById(R.id.search_history_page);
        mHistoryFlowLayout = (SearchFlowLayout) mHistoryPage.findViewById(R.id.history_flow_layout);
        mHistoryDeleteIcon = (ImageView) mHistoryPage.findViewById(R.id.search_history_delete);
        mHistoryDeleteIcon.setOnClickListener(this);
        mHistoryHeader = mHistoryPage.findViewById(R.id.search_history_tip);
    }

    /**
     * Wires the search bar: the clear button, the editor action, and a SearchListener for typing,
     * cancel and edit clicks.
     */
    public void initSearchBar(View container) {
        mSearchBar = (SearchBar) container.findViewById(R.id.tablet_search_bar);
        mSearchText = (EditText) mSearchBar.getSearchEditor();
        mSearchBar.setListener(new SearchListener());
        mSearchBar.getClearView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text and returning to the history page together resets the screen
                // to its start state.
                mSearchText.setText(null);
                backToDefaultPage();
                mBottomPanels.hideVoicePanel();
            }
        });
        mSearchBar.getSearchLeftIcon().setBackground(null);
        // Always returns true, so the IME action is consumed in every branch.
        mSearchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Text made only of spaces counts as empty, so "   " shows the toast and no search
                // runs.
                if (TextUtils.isEmpty(v.getText().toString().trim())) {
                    showToastMessage(mContext.getString(R.string.key_null_toast));
                } else if (mLoadingView.getVisibility() == View.VISIBLE) {
                    final String searchKeyWord = getInputText();
                    int selSourceType = SearchPreferences.getInstance().getContentType();
                    // Content type 0 sends the query to the mixed search; any other type goes to
                    // the paged search.
                    if (selSourceType == 0) {
                        mSearchPresenter.startSearch(searchKeyWord);
                    } else {
                        mSearchMorePresenter.searchKeyword(searchKeyWord);
                    }
                } else {
                    // When results are already shown, the action only dismisses the keyboard.
                    mSearchBar.hideKeyboard();
                }
                return true;
            }
        });
    }

    /**
     * Sets up both result lists and their adapters; the pinned list has header configuration off
     * and uses section-aware click callbacks.
     */
    public final void initResultViews(View container) {
        mBottomPadding = (RelativeLayout) container.findViewById(R.id.bottom_padding_layout);
        mResultPage = container.findViewById(R.id.search_result_page);

        mList = (PinnedHeaderListView) mResultPage.findViewById(R.id.search_result_list);
        mMoreList = (XListView) mResultPage.findViewById(R.id.search_more_list);
        mLoadingView = mResultPage.findViewById(R.id.search_result_loading_container);
        mLoadingText = (TextView) mLoadingView.findViewById(R.id.search_result_loading_text);
        mLoadingProgress = (ProgressBar) mLoadingView.findViewById(R.id.search_result_loading_progress);
        // pinned listview 处理
        mResultAdapter = new SearchResultAdapter(getActivity(), getFragmentController(), this);
        mResultAdapter.setFragment(this);
        mList.setAdapter(mResultAdapter);
        mList.setNeedConfigureHeader(false);
        mList.setOnItemClickListener(pinnedItemClickListener);
        mList.setOnItemLongClickListener(this);
        // A touch-down on the mixed list hides the keyboard after 50 ms, letting the touch
        // dispatch finish first.
        mList.setOnDispatchTouchListener(new ViewHelper.OnDispatchTouchListener() {
            @Override
            public void onDispatch(MotionEvent ev) {
                if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                    if (SearchFragment.this.mList != null) {
                        SearchFragment.this.mList.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                resetSoftInputModeNow();
                            }
                        }, 50);
                    }
                }
            }
        });
        // 更多界面
        mMoreAdapter = new MixedMediaAdapter(getActivity(), getFragmentController());
        mMoreAdapter.setFragment(this);
        mMoreList.setAdapter(mMoreAdapter);
        mMoreList.setOnItemClickListener(itemClickListener);
        mMoreList.setOnItemLongClickListener(itemLongClickListener);
        // Passing false makes the header non-selectable, so the click listeners below subtract the
        // header count from positions.
        mMoreList.addHeaderView(mHeaderView, null, false);
        // Paging policy: a manual load needs any network and shows a toast without one, while
        // automatic loading happens only on Wi-Fi.
        mMoreList.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onLoadMore() {
                loadMoreResults();
            }

            @Override
            public boolean allowToLoadMore(Context context) {
                if (!MusicUtils.isNetworkAvailable(context)) {
                    MusicUtils2.showToast(context, context.getString(R.string.no_net_state));
                    return false;
                }
                return true;
            }

            @Override
            public boolean allowToLoadMoreAutomatical(Context context) {
                return MusicUtils.isOnWifi(context);
            }
        });

        // Unlike the mixed list, the paged list resets the input mode right away on touch-down.
        mMoreList.setOnDispatchTouchListener(new ViewHelper.OnDispatchTouchListener() {
            @Override
            public void onDispatch(MotionEvent ev) {
                if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                    resetSoftInputModeNow();
                }
            }
        });
    }

    /**
     * SearchMorePresenter fetches the next page and reports back through showMoreResult,
     * showNoMoreResult or loadMoreError.
     */
    public final void loadMoreResults() {
        mSearchMorePresenter.loadMore();
    }

    /**
     * The string array must have at least as many entries as the group has buttons, or the loop
     * throws ArrayIndexOutOfBoundsException.
     */
    public final void initTabButtons(View container) {
        mSearchTabs = (ButtonGroup) container.findViewById(R.id.search_type_tabs);
        mSearchTabs.setButtonGroupBackgroundColor(Color.WHITE);
        mContentTypeNames = getActivity().getResources().getStringArray(R.array.search_content_types);
        for (int i = 0; i < mSearchTabs.getButtonCount(); i++) {
            mSearchTabs.setButtonText(i, mContentTypeNames[i]);
            final ShadowButton button = mSearchTabs.getButton(i);
            // The tag stores the button index, so the single listener logic below can tell which
            // tab was tapped.
            button.setTag(i);
            SmartisanCompat.setMaxTextSize(button, getResources().getDimension(R.dimen.bottom_nav_text_size_2));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SearchFragment.this.mCurrTabIndex = (int) v.getTag();
                    SearchFragment.this.mSearchTabs.setButtonActivated(mCurrTabIndex);

                    // Both presenters get the current keyword before the type changes, so the new
                    // tab searches the same text.
                    String keyword = getInputText();
                    mSearchPresenter.setKeyword(keyword);
                    mSearchMorePresenter.setKeyword(keyword);
                    // Tab 0 clears the paged adapter's holders and uses the mixed search; other
                    // tabs release the mixed adapter's holders and hand the type to the paged
                    // presenter.
                    if (mCurrTabIndex == 0) {
                        mMoreAdapter.clearHolders();
                        SearchFragment.this.mSearchPresenter.switchSearchType(mCurrTabIndex);
                    } else {
                        mResultAdapter.releaseHolders();
                        SearchFragment.this.mSearchMorePresenter.setSearchType(mCurrTabIndex);
                    }
                }
            });
        }
    }

    /**
     * Attaches both presenters on every call, but builds the views only on the first; later calls
     * re-register the item listeners on the cached lists.
     */
    @Override
    public View inflateLayout(LayoutInflater inflater, ViewGroup container) {
        mSearchPresenter.attachView(this);
        mSearchMorePresenter.attachView(this);

        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.activity_search, container, false);
            mHeaderView = inflater.inflate(R.layout.search_result_header, null);
            initHeaderView(mHeaderView);
            initViews(mRootView);
            initTabButtons(mRootView);
        } else {
            mList.setOnItemClickListener(pinnedItemClickListener);
            mList.setOnItemLongClickListener(this);
            mMoreList.setOnItemClickListener(itemClickListener);
            mMoreList.setOnItemLongClickListener(itemLongClickListener);
        }

        return mRootView;
    }

    /**
     * Delay in milliseconds before acting on a click while the keyboard or panels may still be
     * moving.
     */
    private static final int ANIM_DURATION = 500;

    /**
     * Hides the keyboard first, then forwards the section and child to SearchPresenter, waiting
     * for the layout to settle when needed.
     */
    public final PinnedHeaderListView.SectionItemClickListener pinnedItemClickListener =
            new PinnedHeaderListView.SectionItemClickListener() {

        @Override
        public void onSectionItemClick(AdapterView<?> adapterView, View view, final int section, final int position, long id) {
            hideSoftInput();
            ViewUtils.setItemClickListenerDelayed(adapterView, this);
            // 底部面板不在屏幕底部时，延后处理点击，等布局变化完成
            int[] location = new int[2];
            mBottomPanels.getLocationOnScreen(location);
            // Bottom edge of the panels on screen; for example, with a top at 1800 and a height of
            // 120 on a 1920-pixel-tall display, the sum is 1920, so the click runs with no delay.
            final int panelsLocation = location[1] + mBottomPanels.getHeight();
            mList.postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            mSearchPresenter.onResultClick(section, position);
                        }
                    },
                    (getResources().getDisplayMetrics().heightPixels == panelsLocation)
                            ? 0 : ANIM_DURATION);
        }

        // Taps on section headers are ignored.
        @Override
        public void onHeaderItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        }
    };

    /**
     * Opens the tapped paged item and, when the current section's type is 1, logs an event with
     * type 0 and the panel mode.
     */
    public final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            ViewUtils.setItemClickListenerDelayed(adapterView, this);
            // With one header row, tapping adapter position 3 opens item 2.
            if (SearchFragment.this.mMoreList.getHeaderViewsCount() != 0) {
                position -= mMoreList.getHeaderViewsCount();
            }
            mSearchMorePresenter.openItem(position, true);

            SearchResult2.Section currSection = mSearchMorePresenter.getCurrentResult();
            if (currSection != null) {
                if (currSection.type == 1) {
                    JSONObject tags = new JSONObject();
                    try {
                        tags.put("mode", mBottomPanels.getCurrTabIndex());
                        tags.put("type", 0);
                        TrackerReporter.getInstance().logEventWithExtra("A020011", tags.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * Shows the item menu for paged results; the header row maps to -1 and returns false, so the
     * long press is not consumed.
     */
    public final AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            if (SearchFragment.this.mMoreList.getHeaderViewsCount() != 0) {
                position -= SearchFragment.this.mMoreList.getHeaderViewsCount();
            }
            if (position == -1) {
                return false;
            }
            return SearchFragment.this.mSearchMorePresenter.showItemMenu(view, position);
        }
    };

    /**
     * The filter works out the length after an edit as the old length plus the inserted length
     * minus the replaced span: 14 chars plus 2 inserted, with nothing replaced, gives 16, which is
     * over 15, so it shows a toast and returns "". An edit that inserts nothing but replaces at
     * least one char also returns "".
     */
    public SearchFragment() {
        // 限制输入长度为15字符的Filter，创建后没有设置给输入框
        new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                boolean isLimit = false;
                int destLen = dest.length() ;
                int sourceLen = source.length();
                int rep = dend - dstart;

                int result = destLen + sourceLen;
                result = result - rep;

                boolean withoutSpace = sourceLen < 1 && rep >=1;

                if (result > 15) {
                    isLimit = true;
                }

                if ( isLimit ) {
                    showToastMessage(mContext.getString(R.string.net_key_toast));
                    return "";
                }

                if (withoutSpace) {
                    return "";
                }

                return source;
            }
        };
    }

    /**
     * Only the history delete icon is registered with this listener.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.search_history_delete:
                mSearchPresenter.clearSearchHistory();
                break;
        }
    }

    /**
     * Runs after inflateLayout, so mSearchTabs exists; it marks the tab that matches the
     * presenter's stored search type.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final int searchType = mSearchPresenter.getSearchType();
        mCurrTabIndex = searchType;
        mSearchTabs.setButtonActivated(searchType);
    }

    /**
     * When non-empty, onStart hides the keyboard panel instead of scheduling the voice-panel hide.
     */
    public String lastKeyword;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = SmartisanApplication.getApplication();
        Activity activity = getActivity();
        NonNullChecks.requireNonNull(activity);
        this.mInputMethodManager = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        this.mSearchPresenter = new SearchPresenter();
        mSearchPresenter.onStart();

        this.mSearchMorePresenter = new SearchMorePresenter();
        mSearchMorePresenter.onStart();

        this.mBottomPanelSession = new BottomPanelPresenter();
        this.mBottomPanelSession.onStart();

        isFirst = true;
        mAppSetting = AppSettings.getInstance();
    }

    @Override
    public void onPause() {
        super.onPause();
        this.isFirst = false;
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        mBottomPanels.saveTabState();
    }

    @Override
    public void onStart() {
        super.onStart();
        mBottomPanels.refreshState();
        mSearchPresenter.onBind();
        mSearchMorePresenter.onBind();
        // In panel 1, a visible result page or a saved keyword hides the keyboard panel; otherwise
        // the voice panel is hidden after 300 ms.
        if (mBottomPanels.getCurrTabIndex() == 1) {
            if (mResultPage.getVisibility() != View.GONE || !TextUtils.isEmpty(lastKeyword)) {
                mBottomPanels.hideKeyboardPanel();
            } else {
                mSearchBar.postDelayed(hidePanelsRunnable, 300);
            }
        }
        mResultAdapter.notifyDataSetChanged();
        mMoreAdapter.notifyDataSetChanged();
        // Always passes true, but setPadding chooses the height from the playing panel's state.
        setPadding(true);
    }

    /**
     * Kept in a field so onStop can cancel it if it has not run yet.
     */
    public final Runnable hidePanelsRunnable = new Runnable() {
        @Override
        public void run() {
            mBottomPanels.hideVoicePanel();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        mSearchPresenter.onResume();
        mSearchMorePresenter.onResume();
        if (!TextUtils.isEmpty(getInputText())) {
            mSearchPresenter.clearPendingSearch();
            mSearchPresenter.startSearch(getInputText());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mBottomPanels != null) {
            mBottomPanels.stopRecognition();
        }

        // stop smooth scroller
        mList.smoothScrollBy(0, 0);
        mMoreList.smoothScrollBy(0, 0);
        mResultAdapter.releaseHolders();
        mMoreAdapter.clearHolders();
        mSearchPresenter.onUnbind();
        mSearchMorePresenter.onUnbind();
        mSearchBar.removeCallbacks(hidePanelsRunnable);
        hideSoftInput();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mSearchPresenter.onDestroy();
        mSearchMorePresenter.onDestroy();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        int group = this.mResultAdapter.getSectionForPosition(position);
        int child = this.mResultAdapter.getPositionInSection(position);
        if (child == -1) {
            return false;
        }
        return this.mSearchPresenter.showResultMenu(view, group, child);
    }

    @Override
    public void onMoreClicked(final int contentType) {
        boolean acceptingText = mInputMethodManager.isAcceptingText();
        final String keyword = getInputText();
        hideSoftInput();
        // 键盘还在显示时，等隐藏动画结束再打开更多结果
        mList.postDelayed(new Runnable() {
            @Override
            public void run() {
                mSearchPresenter.openSearchMore(contentType, keyword);
            }
        }, acceptingText ? ANIM_DURATION : 0);
    }

    @Override
    public void showLoadingMore() {
    }

    @Override
    public void dismissLoadingMore() {
    }

    /**
     * show toast message
     */
    public final void showToastMessage(String message) {
        ToastManager.getInstance().showMessage(mContext, message);
    }

    /**
     * 展示正在加载的界面
     */
    @Override
    public void showLoading(boolean isIndetermine) {
        mResultAdapter.clearGroups();
        mLoadingView.setVisibility(View.VISIBLE);
        if (isIndetermine) {
            mLoadingProgress.setVisibility(View.VISIBLE);
        } else {
            mLoadingProgress.setVisibility(View.GONE);
        }
        mHistoryPage.setVisibility(View.GONE);
        mResultPage.setVisibility(View.VISIBLE);
        mList.setVisibility(View.GONE); // loading的时候把结果隐藏掉
        mLoadingText.setText(R.string.search_loading);
        mLoadingText.setVisibility(View.GONE);
    }

    @Override
    public void hideLoading() {
    }

    /**
     * 展示历史记录详情
     * @param historyList
     */
    @Override
    public void displaySearchHistory(List<String> historyList) {
        ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mHistoryFlowLayout.removeAllViews();
        if (historyList.isEmpty()) {
            mHistoryHeader.setVisibility(View.GONE);
        } else {
            mHistoryHeader.setVisibility(View.VISIBLE);
            for (final String lable : historyList) {
                if (getActivity() != null) {
                    TextView historyText = new TextView(getActivity());
                    historyText.setSingleLine(true);
                    historyText.setEllipsize(TextUtils.TruncateAt.END);
                    historyText.setText(lable);
                    historyText.setTextColor(0x66000000);
                    historyText.setGravity(Gravity.CENTER);
                    historyText.setTextSize(13.5f);
                    historyText.setBackgroundResource(R.drawable.tag_background);
                    // A chip tap copies its own text into the search box through applyKeyword.
                    historyText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (v instanceof TextView) {
                                String keyword = ((TextView) v).getText().toString();
                                applyKeyword(keyword);
                            }
                        }
                    });
                    mHistoryFlowLayout.addView(historyText, marginParams);
                }
            }
        }
    }

    /**
     * Places the cursor after the last char, saves the keyword to history and hides the keyboard.
     */
    public final void applyKeyword(String keyword) {
        mSearchText.setText(keyword);
        mSearchText.setSelection(keyword.length());
        mSearchPresenter.saveSearchHistory(keyword);
        hideSoftInput();
    }

    @Override
    public void showSearchResult(List<SearchResult2.Section> pinnedList) {
        mMoreList.setVisibility(View.GONE);
        mResultPage.setVisibility(View.VISIBLE);
        mHistoryPage.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.GONE);
        mList.setVisibility(View.VISIBLE);
        final String keyWord = getInputText();
        mResultAdapter.setGroups(pinnedList, keyWord);
    }

    /**
     * 显示更多结果(聚合展示的时候)
     * 只需要对adapter进行更新数据即可
     * @param data
     */
    @Override
    public void showMoreResult(SearchResult2.Section data) {
        final String keyWord = getInputText();
        mMoreAdapter.setData(data, keyWord, true);
    }

    @Override
    public void setPullLoadEnable(boolean enable) {
        mMoreList.setPullLoadEnable(enable);
    }

    @Override
    public void showNoMoreResult(String toast) {
        MusicUtils2.showToast(getActivity(), toast);
        mMoreList.setPullLoadEnable(false);
    }
    
    @Override
    public void loadMoreError() {
        mMoreList.setPullLoadEnable(false);
    }
    
    /**
     * 更多结果界面
     * 先把pinned 的 listview 隐藏掉，
     * 显示更多列表，然后更新内容
     * @param data
     */
    @Override
    public void showResult(SearchResult2.Section data) {
        // 展示更多的数据了
        mList.setVisibility(View.GONE);
        mMoreList.setVisibility(View.VISIBLE);
        mResultPage.setVisibility(View.VISIBLE);
        mHistoryPage.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.GONE);
        mSearchContentType.setText(mContentTypeNames[this.mSearchPresenter.getSearchType()]);
        final String keyWord = getInputText();
        mMoreAdapter.setData(data, keyWord, true);
    }

    @Override
    public void showNoResult() {
        mResultPage.setVisibility(View.VISIBLE);
        mHistoryPage.setVisibility(View.GONE);
        mResultAdapter.clearGroups();
        mList.setVisibility(View.GONE);
        mMoreList.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingProgress.setVisibility(View.GONE);
        mLoadingText.setText(R.string.no_result);
        mLoadingText.setVisibility(View.VISIBLE);
        JSONObject CSObject = new JSONObject();
        try {
            CSObject.put("mode", mBottomPanels.getCurrTabIndex());
            TrackerReporter.getInstance().logEventWithExtra("A020010", CSObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showError(String errorMsg) {
        showNoResult();
    }

    @Override
    public void clickPanels(int index) {
        if (index == 1) {
            mBottomPanels.hideVoicePanel();
        }
    }

    @Override
    public void switchPanels(int index,int oldTabIndex) {
        configureInputForPanel(index,oldTabIndex);

        final int softinputFlag;
        if (index == 1) {
            mBottomPanels.hideVoicePanel();
            softinputFlag =  WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
            mSearchBar.setEnabled(true);
        } else {
            softinputFlag =  WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING;
            mSearchBar.setEnabled(false);
            mSearchBar.getCancelView().setEnabled(true);
        }

        // Moving to a different panel clears the text, while tapping the same panel keeps it.
        if (oldTabIndex != index) {
            mSearchText.setText("");
        }

        // The soft-input mode is applied 100 ms later and skipped if the fragment has lost its
        // activity by then.
        mSearchBar.postDelayed(new Runnable() {
            @Override
            public void run() {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.getWindow().setSoftInputMode(softinputFlag);
                }
            }
        }, 100);
    }

    /**
     * Receives search-bar events: edit clicks hide the voice panel, text changes start a search,
     * and cancel leaves the screen.
     */
    public class SearchListener extends SearchBar.ListenerAdapter {
        @Override
        public void onClickSearchEdit() {
            mBottomPanels.hideVoicePanel();
        }

        @Override
        public void searchText(String text) {
            if (isTabletMode(getActivity())
                && !PrefUtils.isNetFlowAllowed(getActivity())) {
                return;
            }
            
            // Sends the text to the mixed or paged search by content type, then stores it as the
            // keyword in both presenters so a later tab switch searches the same text.
            int selSourceType = SearchPreferences.getInstance().getContentType();
            if (selSourceType == 0) {
                mSearchPresenter.onQueryChanged(text);
            } else {
                mSearchMorePresenter.search(text);
            }

            mSearchPresenter.setKeyword(text);
            mSearchMorePresenter.setKeyword(text);
        }

        @Override
        public void onClickCancelButton() {
            if (getActivity() instanceof TabSearchActivity) {
                Intent intent = new Intent(getActivity(), MiniMusicMain.class);
                startActivity(intent);
            } else {
                getActivity().finish();
            }
        }
    }


    /**
     * Only panel 1 allows typing and the soft keyboard; panels 0 and 2 set TYPE_NULL. The icon
     * animates only when crossing into or out of panel 1: from 1 to 0 it plays the non-keyboard
     * animation, from 0 to 2 it shows the static gramophone icon, and from 0 to 1 it plays the
     * keyboard-mode animation.
     */
    public final void configureInputForPanel(int index, int oldTabIndex) {
        switch (index) {
            case 0:
                mSearchText.setHint(null);
                mSearchText.setShowSoftInputOnFocus(false);
                mSearchText.setInputType(InputType.TYPE_NULL);
                updateSearchIcon(oldTabIndex == 1, true);
                break;
            case 1:
                mSearchText.setShowSoftInputOnFocus(true);
                mSearchText.setHint(null);
                mSearchText.setInputType(InputType.TYPE_CLASS_TEXT);
                updateSearchIcon(oldTabIndex != 1, false);
                break;
            case 2:
                mSearchText.setShowSoftInputOnFocus(false);
                mSearchText.setHint(null);
                mSearchText.setInputType(InputType.TYPE_NULL);
                updateSearchIcon(oldTabIndex == 1, true);
                break;
            default:
                break;
        }
    }

    /**
     * Animated icons are loaded once and cached, and stop() before start() restarts them from the
     * first frame; static icons are loaded fresh each call. The cached resources must be
     * AnimationDrawables, or the casts throw.
     */
    public final void updateSearchIcon(boolean doAnim, boolean isGramophone) {
        TextView v = mSearchBar.getSearchLeftIcon();
        if (isGramophone) {
            if (doAnim) {
                if (searchIconAnimation == null) {
                    searchIconAnimation = loadDrawable(R.drawable.search_icon_tablet_bg);
                }
                searchIconAnimation.setBounds(0, 0, searchIconAnimation.getIntrinsicWidth(), searchIconAnimation.getIntrinsicHeight());
                v.setCompoundDrawables(searchIconAnimation, null, null, null);
                ((AnimationDrawable) searchIconAnimation).stop();
                ((AnimationDrawable) searchIconAnimation).start();
            } else {
                v.setCompoundDrawables(loadDrawable(R.drawable.search_icon_gramophone), null, null, null);
            }
        } else {
            if (doAnim) {
                if (searchIconDrawable == null) {
                    searchIconDrawable = loadDrawable(R.drawable.listening);
                }
                searchIconDrawable.setBounds(0, 0, searchIconDrawable.getIntrinsicWidth(), searchIconDrawable.getIntrinsicHeight());
                v.setCompoundDrawables(searchIconDrawable, null, null, null);
                ((AnimationDrawable) searchIconDrawable).stop();
                ((AnimationDrawable) searchIconDrawable).start();
            } else {
                v.setCompoundDrawables(loadDrawable(R.drawable.search_icon_keyboard), null, null, null);
            }
        }
    }

    /**
     * setCompoundDrawables uses the drawable's own bounds, so they are set to the intrinsic size
     * here.
     */
    public final Drawable loadDrawable(int resId) {
        Drawable drawable = getResources().getDrawable(resId);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        return drawable;
    }

    /**
     * 隐藏键盘
     */
    public final void resetSoftInputModeNow() {
        hideSoftInput();
        if (getActivity() != null) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    /**
     * 隐藏键盘
     */
    public final void hideSoftInput() {
        Activity activity = this.attachedActivity;
        if (activity == null) {
            return;
        }
        View v = activity.getCurrentFocus();
        if (v != null) {
            mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        } else {
            mInputMethodManager.hideSoftInputFromWindow(mSearchText.getWindowToken(), 0);
        }
    }

    /**
     * Returns the box text without leading or trailing spaces, so " abc " gives "abc".
     */
    public final String getInputText() {
        return mSearchText.getText().toString().trim();
    }

    @Override
    public boolean onBackPressed() {
        mBottomPanels.hideVoiceSearchResult();
        if (super.onBackPressed()) {
            return true;
        }

        return false;
    }

    @Override
    public boolean check(String permission) {
        Activity activity = this.attachedActivity;
        if (activity == null) {
            return false;
        }
        return activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void request(String permission) {
        Activity activity = this.attachedActivity;
        if (activity == null) {
            return;
        }
        if (!activity.shouldShowRequestPermissionRationale(permission)
                && !MusicUtils.shouldRequestPermission(this.attachedActivity)) {
            String message = getString(R.string.audio_permission_desc);
            DialogUtils.showPackageDetailDialog(this.attachedActivity, message, 0, false).show();
        } else {
            requestPermissions(new String[]{permission}, 0);
            MusicUtils.setPermissionRequestState(this.attachedActivity, 0);
        }
    }

    @Override
    public void setBottomPadding(boolean bottomPlayingShow) {
        setPadding(bottomPlayingShow);
    }

    @Override
    public void setPadding(boolean bottomPlayingShow) {
        if (!isAdded() || this.isDetached() || getActivity() instanceof TabSearchActivity) {
            return;
        }
        int bottomPading = (int) ((mBottomPanels != null && mBottomPanels.isPlayingPanelVisible() && mAppSetting.getEnabled()) ? this
                .getResources().getDimension(R.dimen.with_bottom_navigation_bar_height) :
                getResources().getDimension(R.dimen.bottom_navigation_bar_height));
        mBottomPadding.setPadding(0, 0, 0, bottomPading);
    }

    @Override
    public void onSourceTypeChanged(int sourceType) {
    }

    @Override
    public void onContentTypeChanged(int contentType) {
        this.mSearchContentType.setText(mContentTypeNames[contentType]);
    }

    @Override
    public FragmentController getFragmentController() {
        return (FragmentController) getParentFragment();
    }

    @Override
    public void enterLocalSearchMore(int type, String title, String keyword) {
        Bundle args = new Bundle();
        args.putString("leftKey", title);
        args.putInt("search_source_type", 0);
        args.putInt("search_content_type", type);
        args.putString("key", keyword);
        FragmentController fc = (FragmentController) getParentFragment();
        LocalSearchMoreFragment f = new LocalSearchMoreFragment();
        f.setArguments(args);
        fc.addFragmentToStack(f);
    }

    @Override
    public void enterNetSearchMore(int type, String title, String keyword) {
        Bundle args = new Bundle();
        args.putString("leftKey", title);
        args.putInt("search_source_type", 1);
        args.putInt("search_content_type", type);
        args.putString("key", keyword);
        FragmentController fc = (FragmentController) getParentFragment();
        NetSearchMoreFragment f = new NetSearchMoreFragment();
        f.setArguments(args);
        fc.addFragmentToStack(f);
    }

    @Override
    public void playLocalSong(Track track) {
        ArrayList<Track> list = new ArrayList<>();
        list.add(track);
        MusicUtils2.playTracksFrom(SmartisanApplication.getApplication(), list, 0);
    }

    @Override
    public void playOnlineSong(SongInfo songInfo) {
        List<SongInfo> list = new ArrayList<>();
        list.add(songInfo);
        ShareHelper2.getInstance().playSongs(list, 0);
    }

    @Override
    public void playSong(ValueHolder data) {
        if (data.getFlag()) {
            SongInfo songInfo = (SongInfo) data.getValue();
            playOnlineSong(songInfo);
        } else {
            Track track = (Track) data.getValue();
            playLocalSong(track);
        }

        JSONObject CSObject = new JSONObject();
        try {
            CSObject.put("mode", mBottomPanels.getCurrTabIndex());
            CSObject.put("type", 0);
            TrackerReporter.getInstance().logEventWithExtra("A020011", CSObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void enterLocalArtistDetail(Artist artist) {
        if (artist.isHasMoreAlbum()) {
            enterArtistAlbums(artist);
        } else {
            openOnlyAlbum(artist);
        }
    }

    @Override
    public void enterArtistDetail(ValueHolder data) {
        if (data.getFlag()) {
            enterOnlineArtistDetail((Artist2) data.getValue());
        } else {
            enterLocalArtistDetail((Artist) data.getValue());
        }

        JSONObject CSObject = new JSONObject();
        try {
            CSObject.put("mode", mBottomPanels.getCurrTabIndex());
            CSObject.put("type", 2);
            TrackerReporter.getInstance().logEventWithExtra("A020011", CSObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void enterOnlineArtistDetail(Artist2 item) {
        Navigator.openArtistDetail(getFragmentController(), item.getArtistId());
    }

    @Override
    public void enterAlbumDetail(ValueHolder data) {
        if (data.getFlag()) {
            enterOnlineAlbumDetail((AlbumInfo) data.getValue());
        } else {
            enterLocalAlbumDetail((Album) data.getValue());
        }

        JSONObject CSObject = new JSONObject();
        try {
            CSObject.put("mode", mBottomPanels.getCurrTabIndex());
            CSObject.put("type", 1);
            TrackerReporter.getInstance().logEventWithExtra("A020011", CSObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void enterLocalAlbumDetail(Album album) {
        Bundle args = new Bundle();
        args.putString("leftKey", getString(R.string.album_tracks_title));
        args.putInt("album_track_type", 0);
        args.putParcelable("album_entity", album);
        FragmentController fc = (FragmentController) getParentFragment();
        AlbumTrackFragment f = new AlbumTrackFragment();
        f.setArguments(args);
        fc.addFragmentToStack(f);
    }

    @Override
    public void enterOnlineAlbumDetail(AlbumInfo album) {
        Navigator.openAlbumDetail(getFragmentController(), album.getAlbumId(), album.getArtistId());
    }

    @Override
    public void enterCollectDetail(MusicCollection item) {
        Navigator.openCollectionDetail(getFragmentController(), item.getCollectionId());

        JSONObject CSObject = new JSONObject();
        try {
            CSObject.put("mode", mBottomPanels.getCurrTabIndex());
            CSObject.put("type", 3);
            TrackerReporter.getInstance().logEventWithExtra("A020011", CSObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // View Interface method


    @Override
    public void backToSearchPage() {
        mHistoryPage.setVisibility(View.GONE);
        mResultPage.setVisibility(View.VISIBLE);
    }

    @Override
    public void backToDefaultPage() {
        mResultAdapter.clearGroups();
        mSearchPresenter.loadSearchHistory();
        mHistoryPage.setVisibility(View.VISIBLE);
        mResultPage.setVisibility(View.GONE);
    }

    /**
     * Passes the artist's name and entity to a new ArtistAlbumsFragment pushed on the parent's
     * stack.
     */
    public final void enterArtistAlbums(Artist artist) {
        Bundle args = new Bundle();
        args.putString("artist", artist.getArtistName());
        args.putParcelable("artist_entity", artist);
        FragmentController fc = (FragmentController) getParentFragment();
        ArtistAlbumsFragment artistAlbumFragment = new ArtistAlbumsFragment();
        artistAlbumFragment.setArguments(args);
        fc.addFragmentToStack(artistAlbumFragment);
    }

    /**
     * Uses the artist's single album as the album entity, with the songs title as the left label.
     */
    public final void openOnlyAlbum(Artist artist) {
        Album album = artist.getOnlyAlbum();
        Bundle args = new Bundle();
        args.putString("leftKey", getString(R.string.songs_title));
        args.putInt("album_track_type", 1);
        args.putParcelable("album_entity", album);
        args.putLong("artist_id", artist.getArtistId());
        args.putString("album_artist", artist.getAlbumArtist());
        FragmentController fc = (FragmentController) getParentFragment();
        AlbumTrackFragment Albumfragment = new AlbumTrackFragment();
        Albumfragment.setArguments(args);
        fc.addFragmentToStack(Albumfragment);
    }
}
