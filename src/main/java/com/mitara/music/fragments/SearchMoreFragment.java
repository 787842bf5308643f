/*
 * Shows a further page of search results for one search key, source type and content type, which
 * are read from the fragment arguments; subclasses supply the content view and the list view.
 * onCreate builds and starts the presenter, initContentView finds the empty/loading layout and
 * binds a MixedMediaAdapter to the list, and onViewCreated attaches this fragment as the
 * presenter's view and asks for the first page. The presenter then calls back through showLoading,
 * showResult, showNoResult, showMoreResult and showNoMoreResult, which switch between the list and
 * the shared empty/loading layout. The presenter must exist before onViewCreated, and the adapter
 * must exist before onStart or onStop run, because both use it without a null check.
 */
package com.mitara.music.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.ui.adapter.MixedMediaAdapter;
import app.cloud.bean.MusicCollection;
import app.data2.SearchResult2;
import app.presenter.SearchMorePresenter;
import app.music.util.MusicUtils2;

import com.mitara.music.R;
import com.mitara.music.base.AnimationFragment;
import com.mitara.music.mvp.views.SearchMoreView;

import mitara.widget.TitleBar;

/**
 * Acts as its own item click and long-click listener, sending taps on list rows to the presenter
 * by row position.
 */
public abstract class SearchMoreFragment extends AnimationFragment implements AdapterView.OnItemClickListener,
        SearchMoreView, AdapterView.OnItemLongClickListener {
    public ListView resultListView;
    public MixedMediaAdapter adapter;
    public SearchMorePresenter presenter;
    public String title;
    public View rootView;
    public View loadingLayout;
    public ProgressBar loadingProgress;
    public TextView emptyText;
    public ImageView backButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Bundle.getInt returns 0 for a missing key, so an absent source or content type reaches
        // the presenter as 0.
        String searchKey = bundle.getString("key");
        int sourceType = bundle.getInt("search_source_type");
        int contentType = bundle.getInt("search_content_type");
        title = bundle.getString("leftKey");
        // The presenter is created and started before any view exists; it gets this fragment as
        // its view only later, in onViewCreated.
        presenter = new SearchMorePresenter(searchKey, sourceType, contentType);
        presenter.onStart();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View convertView, int position, long id) {
        presenter.openItem(position, false);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The presenter's result is returned as is, so the long press counts as consumed only when
        // the presenter reports it handled the menu.
        return presenter.showItemMenu(view, position);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Rebinds the visible rows when the fragment comes back to the foreground, so state that
        // changed while it was stopped shows up.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onStop() {
        super.onStop();
        // A zero-distance smooth scroll halts any fling still in progress before the adapter's
        // holders are cleared.
        resultListView.smoothScrollBy(0, 0);//stop scrolling
        adapter.clearHolders();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        presenter.attachView(this);
        presenter.loadFirstPage();
    }

    @Override
    public void showMoreResult(SearchResult2.Section section) {
        // Uses the same adapter call as showResult but leaves visibility alone, because the list
        // is already on screen when further pages arrive.
        adapter.setData(section, "", false);
    }

    @Override
    public void loadMoreError() {
    }

    @Override
    public void showNoMoreResult(String message) {
        MusicUtils2.showToast(getActivity(), message);
    }

    @Override
    public void showResult(SearchResult2.Section section) {
        loadingLayout.setVisibility(View.GONE);
        resultListView.setVisibility(View.VISIBLE);
        adapter.setData(section, "", false);
    }

    @Override
    public void showNoResult() {
        // No results reuse the loading layout as an empty state: the list and spinner are hidden
        // and only the message shows.
        resultListView.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        loadingProgress.setVisibility(View.GONE);
        emptyText.setText(R.string.search_no_result);
        emptyText.setVisibility(View.VISIBLE);
    }

    @Override
    public void showLoadingMore() {
    }

    @Override
    public void dismissLoadingMore() {
    }

    @Override
    public void showLoading(boolean show) {
        // The layout stays visible in both cases; show only decides whether the spinner appears,
        // and the text is set to the loading string but kept hidden.
        loadingLayout.setVisibility(View.VISIBLE);
        if (show) {
            loadingProgress.setVisibility(View.VISIBLE);
        } else {
            loadingProgress.setVisibility(View.GONE);
        }
        emptyText.setText(R.string.loading);
        emptyText.setVisibility(View.GONE);
    }

    @Override
    public void showError(String error) {
        // Errors look the same as an empty result; the error string is not shown to the user.
        showNoResult();
    }

    @Override
    public void hideLoading() {
    }

    @Override
    public void configureTitleBar(TitleBar titleBar) {
        backButton = titleBar.addLeftImageView(33685668);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click can arrive after the fragment has been detached, in which case it does
                // nothing.
                if (attachedActivity != null) {
                    attachedActivity.onBackPressed();
                }
            }
        });
        // The title comes from the "leftKey" argument read in onCreate.
        titleBar.setCenterText(title);
    }

    @Override
    public void initContentView(LayoutInflater inflater, ViewGroup root) {
        // The content view has to be created first, because the empty text and progress bar are
        // looked up inside its empty layout.
        rootView = createContentView(inflater, root);
        loadingLayout = rootView.findViewById(R.id.empty_layout);
        emptyText = (TextView) loadingLayout.findViewById(R.id.empty_text_view);
        loadingProgress = (ProgressBar) loadingLayout.findViewById(R.id.loading_progress);
        // Runs after createContentView, so rootView is already set when a subclass builds the
        // list.
        resultListView = createListView();
        adapter = new MixedMediaAdapter(getActivity(), getFragmentController());
        adapter.setFragment(this);
        resultListView.setAdapter(adapter);
        resultListView.setOnItemClickListener(this);
        resultListView.setOnItemLongClickListener(this);
        setupTouchListener(resultListView, null);
    }

    public void refreshSearch() {
        // Asks the presenter for the next page instead of restarting the search.
        presenter.loadMore();
    }

    public abstract ListView createListView();

    public abstract View createContentView(LayoutInflater inflater, ViewGroup root);

    @Override
    public void enterCollectDetail(MusicCollection collection) {
    }
}
