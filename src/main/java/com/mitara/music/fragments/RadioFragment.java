/*
 * Shows recommended radio channels in a list whose header holds a banner pager with radio-button
 * page indicators, acting as the view that RadioPresenter drives. The presenter is created in
 * onCreate, attached in onViewCreated, and started 300 ms after each onStart by a runnable posted
 * on the status text; onStop stores the banner index, cancels that runnable and stops the
 * presenter. The presenter calls back into showLoadingView, showNoResult, showResult and
 * showBanner to switch between the loading area and the list, and moves the banner through
 * refreshBannerForward, refreshBannerBackWord and setPage. Touches on the pager pause and restart
 * the banner timer.
 */
package com.mitara.music.fragments;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import android.widget.Toast;
import app.music.util.TrackerReporter;
import app.music.util.ToastManager;
import app.ui.adapter.BannerAdapter;
import app.data2.CoverTransition;
import app.data2.Navigator;
import app.presenter.RadioPresenter;

import com.mitara.music.R;
import com.mitara.music.SmartisanApplication;
import com.mitara.music.adapters.RadioAdapter;
import com.mitara.music.base.AnimationFragment;
import com.mitara.music.cloudservice.Bean.BannerInterface;
import com.mitara.music.data.SyncService;
import com.mitara.music.mvp.views.RadioView;
import com.mitara.music.ui.widgets.DividerListView;

import java.util.List;

import mitara.app.SmartisanProgressDialog;
import mitara.view.ViewPager;
import mitara.widget.TitleBar;

public class RadioFragment extends AnimationFragment
        implements RadioView, View.OnClickListener, RadioAdapter.OnRadioItemClickListener{
    public DividerListView radioListView;
    public RadioAdapter adapter;
    public ImageView leftButton;
    public View loadingView;
    public TextView statusText;
    public ProgressBar progressBar;
    public RadioPresenter presenter;

    public ViewPager viewPager;
    public RadioGroup indicatorGroup;
    public ImageView emptyImage;
    public BannerAdapter bannerAdapter;
    public SmartisanProgressDialog progressDialog;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenter is attached only once the fragment's view exists, since its callbacks
        // touch these views.
        presenter.attachView(this);
    }

    @Override
    public void initContentView(LayoutInflater inflater, ViewGroup fragmentContainer) {
        ViewGroup container = (ViewGroup) fragmentContainer.findViewById(R.id.fl_content_container);
        // With attachToRoot true, inflate returns the container itself, so later lookups search
        // the container.
        ViewGroup contentView = (ViewGroup) inflater.inflate(R.layout.layout_recommend_radio, container, true);
        radioListView = (DividerListView) contentView.findViewById(R.id.list_view);

        // header view
        View headerView = inflater.inflate(R.layout.layout_list_header, radioListView, false);

        // footer view
        View footerView = inflater.inflate(R.layout.layout_recommend_radio_foot, radioListView, false);

        headerView.setBackgroundColor(Color.WHITE);
        // The header's bottom padding uses the page bottom margin, which separates the banner from
        // the first list row.
        headerView.setPadding(0, 0, 0, (int) getResources().getDimension(R.dimen.smartisan_page_margin_bottom));

        // The list stays hidden until showResult makes it visible.
        radioListView.setVisibility(View.GONE);
        radioListView.addHeaderView(headerView);
        radioListView.addFooterView(footerView);
        radioListView.setDrawLineEnable(false);
        radioListView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Every scroll change lets the presenter re-check the visible banner.
                presenter.cacheVisibleBanner();
            }
        });
        adapter = new RadioAdapter(getActivity(), this);
        radioListView.setAdapter(adapter);

        loadingView = contentView.findViewById(R.id.loadingView);
        statusText = (TextView) loadingView.findViewById(R.id.status_text);
        progressBar = (ProgressBar) loadingView.findViewById(R.id.progress_bar);

        bindInsets(radioListView, null);

        viewPager = (ViewPager) headerView.findViewById(R.id.view_pager);
        indicatorGroup = (RadioGroup) headerView.findViewById(R.id.radio_group);
        emptyImage = (ImageView) headerView.findViewById(R.id.gray_image);
        // This call must follow the header lookups above, because it uses viewPager.
        initBanner();
    }

    public final void initBanner() {
        viewPager.setOnTouchListener(new BannerTouchListener());
        viewPager.setOnPageChangeListener(new BannerPageListener());
        bannerAdapter = new BannerAdapter(getActivity(), getFragmentController());
        viewPager.setAdapter(bannerAdapter);

        presenter.setBannerPager(viewPager);
    }

    @Override
    public void configureTitleBar(TitleBar titleBar) {
        // The numeric argument is passed through to the title bar unchanged.
        leftButton = titleBar.addLeftImageView(33685668);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (attachedActivity != null) {
                    attachedActivity.onBackPressed();
                }
            }
        });
        // The back button is hidden whenever the inherited needsRefresh flag is set.
        if (needsRefresh) {
            leftButton.setVisibility(View.GONE);
        } else {
            leftButton.setVisibility(View.VISIBLE);
        }

        titleBar.setCenterText(R.string.recommend_radio);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new RadioPresenter();
        presenter.onCreate();
    }

    @Override
    public void onStart() {
        super.onStart();
        // A user-data sync is requested on every start.
        SyncService.startWithAction(SmartisanApplication.getApplication(),
                "com.mitara.music.SYNC_USER_DATA");
        // The status text serves only as a handler host; the presenter starts 300 ms later.
        statusText.postDelayed(bannerRunnable, 300L);
    }

    @Override
    public void onStop() {
        super.onStop();
        // The current banner index goes to the presenter before it stops, so the index is kept for
        // the next start.
        presenter.setBannerIndexValue(viewPager.getCurrentItem());
        // Stopping within the 300 ms window cancels the pending start, so presenter.onStart cannot
        // run after onStop.
        statusText.removeCallbacks(bannerRunnable);
        presenter.onStop();
        adapter.release();

        CoverTransition.getInstance().reset();
        bannerAdapter.refresh();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Any progress dialog the banner adapter opened is dismissed together with the view.
        bannerAdapter.dismissProgressDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }

    @Override
    public void showBanner(List<BannerInterface> banners, int bannerPos) {
        // A null or empty list shows the placeholder image in place of the pager.
        if (banners != null && banners.size() > 0) {
            emptyImage.setVisibility(View.GONE);
            viewPager.setVisibility(View.VISIBLE);
            int count = banners.size();
            bannerAdapter.setBanners(banners);
            // Indicators are built before the page is set, so the page listener finds a button for
            // the selected position.
            createIndicators(count, bannerPos);
            viewPager.setCurrentItem(bannerPos);
        } else {
            emptyImage.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.GONE);
        }
    }

    @Override
    public void refreshBannerForward() {
        // Wraps to the first page. For example, with 4 banners, page 3 moves to (3 + 1) % 4 = 0.
        int nextPosition = (viewPager.getCurrentItem() + 1) % bannerAdapter.getCount();
        viewPager.setCurrentItem(nextPosition);
    }

    @Override
    public void refreshBannerBackWord() {
        // Adding the count before the modulo keeps the index non-negative. For example, page 0 of
        // 4 gives (0 - 1 + 4) % 4 = 3.
        int nextPosition = (viewPager.getCurrentItem() - 1 + bannerAdapter.getCount()) % bannerAdapter.getCount();
        viewPager.setCurrentItem(nextPosition);
    }

    @Override
    public void setPage(int bannerPosition) {
        viewPager.setCurrentItem(bannerPosition);
    }

    @Override
    public boolean getTopBannerLocalVisibleRect() {
        // Reports whether the banner pager is at least partly visible on screen; the result is
        // false before the pager exists.
        if (viewPager != null) {
            Rect rect = new Rect(0, 0, viewPager.getWidth(), viewPager.getHeight() / 2);
            return viewPager.getLocalVisibleRect(rect);
        } else {
            return false;
        }
    }

    /**
     * Deferred presenter start, posted in onStart and cancelled in onStop.
     */
    public final Runnable bannerRunnable = new Runnable() {
        @Override
        public void run() {
            presenter.onStart();
        }
    };

    @Override
    public void playGuessRadio() {
        presenter.loadRadioSongs();
        TrackerReporter.getInstance().logEvent("A020026");
    }

    @Override
    public void playPrivateRadio() {
        presenter.delayedLoad();
        TrackerReporter.getInstance().logEvent("A020027");
    }

    @Override
    public void playRadio(long channelId, boolean isOnline) {
        presenter.playRadio(getActivity(), channelId, isOnline);
    }

    @Override
    public void showProgressDialog() {
        if (progressDialog != null) {
            progressDialog = null;
        }
        progressDialog = new SmartisanProgressDialog(getActivity());
        progressDialog.setCanceledOnTouchOutside(true);
        // Cancelling the dialog, by back or by a touch outside it, stops the presenter's work.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                presenter.onStop();
            }
        });
        progressDialog.show();
    }

    @Override
    public void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Rebuilds one indicator button per banner from scratch. An out-of-range position falls back
     * to the first one; for example, count 3 with position 5 checks index 0.
     */
    public final void createIndicators(int count, int currentItem) {
        indicatorGroup.removeAllViews();
        for (int i = 0; i < count; i++) {
            RadioButton btn = new RadioButton(getActivity());
            btn.setButtonDrawable(R.drawable.banner_indicator);
            // Indicators cannot be tapped or focused, so they only reflect the pager's position.
            btn.setClickable(false);
            btn.setFocusable(false);
            indicatorGroup.addView(btn);
        }

        if (currentItem >= 0 && currentItem < count) {
            checkIndicator(indicatorGroup, currentItem);
        } else {
            checkIndicator(indicatorGroup, 0);
        }
    }

    public final void checkIndicator(RadioGroup group, int current) {
        // A missing child gives id 0 instead of throwing. RadioGroup assigns generated ids to
        // added buttons that have none, which is why checking by child id works.
        View button = group.getChildAt(current);
        int id = button == null ? 0 : button.getId();
        indicatorGroup.check(id);
    }

    @Override
    public void hideLoading() {
        // Resets the adapter's playback state.
        adapter.resetPlayback();
    }

    @Override
    public void showResult(List<RadioPresenter.RadioSection> radio, List<BannerInterface> banners) {
        loadingView.setVisibility(View.GONE);
        radioListView.setVisibility(View.VISIBLE);

        adapter.setBanners(banners);
        adapter.updateGroups(radio);
    }

    @Override
    public void showLoadingView() {
        radioListView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        statusText.setText(R.string.recommend_radio_loading);
        // The loading text is set but kept hidden, so only the progress bar shows.
        statusText.setVisibility(View.GONE);
    }

    @Override
    public void showNoResult() {
        radioListView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        statusText.setVisibility(View.VISIBLE);
        statusText.setText(getString(R.string.recommend_radio_loading_failed) + ", "
                + getString(R.string.click_retry));
        // Tapping the failure text retries by reloading the banners; each failure installs a fresh
        // listener.
        statusText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.loadBanners();
            }
        });
        ToastManager.getInstance().createToast(getActivity(),
                getString(R.string.recommend_radio_loading_failed), Toast.LENGTH_SHORT)
                .show();
    }

    @Override
    public BannerAdapter getBannerAdapter() {
        return bannerAdapter;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the title bar container is handled, and it opens search.
        if (id == R.id.rl_title_bar_container) {
            Navigator.openSearch(getActivity());
        }
    }

    public class BannerPageListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Keeps the indicator and the presenter's banner position in step with the page.
            checkIndicator(indicatorGroup, position);
            presenter.setBannerPosition(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    public class BannerTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // A touch down pauses auto-advance, and lifting or cancelling the touch restarts the
            // timer. Returning false leaves the event to the pager, so swiping still works.
            switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                presenter.pauseBanner();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                presenter.startBannerTimer();
                break;
            default:
                break;
            }
            return false;
        }
    }
}
