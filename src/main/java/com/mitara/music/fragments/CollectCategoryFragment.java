/*
 * Shows a list of music collections filtered by a tag key and sorted by a type, with the fragment
 * acting as the view of a presenter. key and type start from the fragment arguments ("all" and
 * "hot" by default). Each user action (radio switch, tag pick, the "all" entry, an error retry)
 * rewrites one of them and calls presenter.refresh(key, type) with both. The presenter is created
 * in onCreate, attached in onViewCreated, asked to load in onStart and unbound in onStop. List
 * clicks and long clicks go to the presenter by position, and it answers through
 * showCollectionList, showLoading, showError and setPullEnabled.
 */
package com.mitara.music.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import app.ui.adapter.CollectionAdapter;
import app.cloud.bean.MusicCollection;
import app.presenter.CollectCategoryPresenter;
import app.data2.Navigator;
import app.music.util.ListEmptyView;
import app.music.util.MusicUtils;
import app.music.util.MusicUtils2;

import com.mitara.music.R;
import com.mitara.music.base.AnimationFragment;
import com.mitara.music.base.OnCollectTagClickListener;
import com.mitara.music.cloudservice.Bean.CollectTag;
import com.mitara.music.mvp.views.CollectCategoryView;
import com.mitara.music.ui.widgets.XListView;

import java.util.List;

import mitara.widget.TitleBar;

public class CollectCategoryFragment extends AnimationFragment
        implements CollectCategoryView, RadioGroup.OnCheckedChangeListener, AdapterView.OnItemClickListener,
        OnCollectTagClickListener, AdapterView.OnItemLongClickListener {

    public CollectCategoryPresenter presenter;
    public XListView listView;
    public RadioGroup radioGroup;
    public LinearLayout tagContainer;
    public LinearLayout emptyView;
    public TitleBar titleBar;
    public ImageView leftImage;
    public CollectionAdapter adapter;
    public CollectTagFragment tagFragment;
    public ListEmptyView listEmptyView;
    /**
     * key holds a tag name or "all" and type holds "hot" or "new", unless the arguments supply
     * other strings; both are always sent together to the presenter.
     */
    public String key, type;

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // Any checked id other than radio_hot maps to "new", so an added third button would also
        // sort as new.
        if (checkedId == R.id.radio_hot) {
            type = "hot";
        } else {
            type = "new";
        }
        // key is left untouched, so switching the sort order stays inside the currently chosen
        // tag.
        presenter.refresh(key, type);
    }

    @Override
    public void onCollectTagClick(CollectTag collectTag) {
        // The tag panel is closed first, and type is kept, so a picked tag keeps the current
        // hot/new order.
        tagFragment.dismissTags();
        key = collectTag.getName();
        presenter.refresh(key, type);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // getArguments() must not return null here, so the fragment has to be created with an
        // arguments bundle; the defaults apply only when a key is absent from it.
        key = bundle.getString("key", "all");
        type = bundle.getString("type", "hot");
        presenter = new CollectCategoryPresenter();
        presenter.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the "all" listener drops the anonymous listener that captures this fragment, so
        // the tag fragment can no longer call into a destroyed view.
        tagFragment.setOnClickTagAll(null);
        tagFragment.dismissTags();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        presenter.openCollection(position);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The presenter's boolean is returned as the listener's consumed flag.
        return presenter.showCollectionMenu(view, position);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The load runs on every onStart, so coming back to the fragment reloads with the current
        // key and type, pairing with onUnbind in onStop.
        presenter.startLoad(key, type);
    }

    @Override
    public void onStop() {
        super.onStop();
        presenter.onUnbind();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onViewCreated runs after inflateLayout and before onStart, so the presenter is attached
        // with all view fields set before startLoad can call back.
        presenter.attachView(this);
        // A new tag fragment is made for each view; its listeners must be set before it inflates,
        // because CollectTagFragment hands tagClickListener to its tags view inside inflateLayout.
        tagFragment = new CollectTagFragment();
        tagFragment.setTagClickListener(this);
        tagFragment.setOnClickTagAll(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets only the filter to "all" and hides tagContainer; type is kept.
                key = "all";
                tagFragment.dismissTags();
                tagContainer.setVisibility(View.GONE);
                presenter.refresh(key, type);
            }
        });
    }

    @Override
    public void setPullEnabled(boolean isEnable) {
        listView.setPullLoadEnable(isEnable);
    }

    @Override
    public void showCollectionList(List<MusicCollection> list) {
        adapter.setData(list);
    }

    @Override
    public void showError() {
        listEmptyView.showError(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.refresh(key, type);
            }
        });
    }

    @Override
    public void showLoading() {
        listEmptyView.showLoading();
    }

    @Override
    public void startCollectDetailFragment(int position) {
        Navigator.openCollectionDetail(getFragmentController(), position);
    }

    @Override
    public View inflateLayout(LayoutInflater inflater, ViewGroup container) {
        // attachToRoot is false, so the inflated view is returned unattached for the caller to
        // place.
        View contentView = inflater.inflate(R.layout.collection_poplist_content_fragment, container, false);
        ViewGroup contentContainer = (ViewGroup) contentView.findViewById(R.id.content_container);
        titleBar = (TitleBar) contentView.findViewById(R.id.title_bar);
        // configureTitleBar reads the titleBar field rather than its parameter, so the field must
        // be assigned on the line above first.
        configureTitleBar(titleBar);
        initContentView(inflater, contentContainer);
        return contentView;
    }

    @Override
    public void configureTitleBar(TitleBar bar) {
        // Back icon from the system framework resources
        leftImage = titleBar.addLeftImageView(33685668);
        leftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        titleBar.setCenterText(R.string.collect);
    }

    @Override
    public void initContentView(LayoutInflater inflater, ViewGroup container) {
        // attachToRoot is true, so the layout is added into contentContainer and the returned view
        // is that container; findViewById still finds the children beneath it.
        View contentView = inflater.inflate(R.layout.collect_category_list_content, container, true);
        tagContainer = (LinearLayout) contentView.findViewById(R.id.tags_view_container);
        tagContainer.setVisibility(View.GONE);
        radioGroup = (RadioGroup) contentView.findViewById(R.id.radio_bar);
        listView = (XListView) contentView.findViewById(R.id.list);
        emptyView = (LinearLayout) contentView.findViewById(R.id.empty_view);
        listView.setEmptyView(emptyView);
        listView.setDividerHeight(0);
        // ListEmptyView wraps the list and its empty view so showLoading and showError can drive
        // the empty area.
        listEmptyView = new ListEmptyView(listView, emptyView, getActivity());

        radioGroup.setOnCheckedChangeListener(this);
        adapter = new CollectionAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public boolean allowToLoadMore(Context context) {
                // A manual load-more is refused offline with a toast, while an automatic load-more
                // is allowed only on Wi-Fi.
                boolean result = true;
                if (!MusicUtils.isNetworkAvailable(context)) {
                    MusicUtils2.showToast(context, context.getString(R.string.local_no_net_work));
                    result = false;
                }
                return result;
            }

            @Override
            public boolean allowToLoadMoreAutomatical(Context context) {
                return MusicUtils.isOnWifi(context);
            }

            @Override
            public void onLoadMore() {
                // No key or type is passed, so load-more continues from the presenter's own state
                // left by the last startLoad or refresh.
                presenter.loadCategory();

            }
        });
        bindInsets(listView, null);
    }

    @Override
    public void hideLoading() { }
}
