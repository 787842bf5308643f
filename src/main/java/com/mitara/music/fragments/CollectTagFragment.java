/*
 * Shows a closable panel of collection tags with icons, a title, an "all" entry and a
 * loading/error status area. The owning fragment passes a tag-click listener and an "all" listener
 * through the setters. inflateLayout wires them into the views and attaches the presenter, and
 * onStart asks the presenter to load. showCollectTagsList gives each tag an icon by looking up its
 * title in a map of localized catalog names built in onCreate. dismissTags removes the fragment
 * from its manager, and both the close button and a back press call it.
 */
package com.mitara.music.fragments;

import android.app.FragmentTransaction;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.presenter.CollectTagPresenter;

import com.mitara.music.R;
import com.mitara.music.base.AnimationFragment;
import com.mitara.music.base.OnCollectTagClickListener;
import com.mitara.music.cloudservice.Bean.CollectTags;
import com.mitara.music.mvp.views.CollectTagView;
import com.mitara.music.ui.widgets.NavigationRightView;

import java.util.HashMap;
import java.util.List;

public class CollectTagFragment extends AnimationFragment implements CollectTagView {

    public NavigationRightView tagsView;
    public CollectTagPresenter presenter;
    public View statusView;
    public View progressView;
    public TextView messageView;
    public OnCollectTagClickListener tagClickListener;
    public View.OnClickListener clickTagAll;
    public TextView titleView;
    public Button closeButton;
    public LinearLayout allContainer;
    /**
     * Keys are localized resource strings, so a tag gets an icon only when its title equals one of
     * them exactly.
     */
    public HashMap<String, Integer> iconResIds;

    @Override
    public boolean onBackPressed() {
        dismissTags();
        // A back press always dismisses the panel and returns true.
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new CollectTagPresenter();
        presenter.onCreate();
        initIconResIds();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Tags are requested on every onStart.
        presenter.startLoading();
    }

    @Override
    public void showCollectTagsList(List<CollectTags> collectTagsList) {
        // Icons are set on the tags before the list reaches the view, so the view receives them
        // already filled.
        setTagIcons(collectTagsList);
        tagsView.setCollectTagsList(collectTagsList);
    }

    @Override
    public void showError() {
        progressView.setVisibility(View.GONE);
        messageView.setText(getString(R.string.loading_failed) + ", " +
                getString(R.string.click_reload));
        statusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.startLoading();
                statusView.setOnClickListener(null);
            }
        });
    }

    @Override
    public void showLoading() {
        statusView.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.VISIBLE);
        messageView.setText(R.string.loading_data);
    }

    @Override
    public void hideLoading() {
        statusView.setVisibility(View.GONE);
    }

    @Override
    public View inflateLayout(LayoutInflater inflater, ViewGroup container) {
        // With a null parent, the root element's layout_ attributes in the XML are not applied.
        View contentView = inflater.inflate(R.layout.collect_tag_content, null);
        ScrollView scrollLayout = (ScrollView) contentView.findViewById(R.id.scroll_layout);
        allContainer = (LinearLayout) contentView.findViewById(R.id.all_tag_container);
        statusView = contentView.findViewById(R.id.empty_view);
        progressView = contentView.findViewById(R.id.progress_bar_view);
        messageView = (TextView) contentView.findViewById(R.id.empty_text);
        tagsView = (NavigationRightView) contentView.findViewById(R.id.tags_view);
        titleView = (TextView) contentView.findViewById(R.id.title);
        closeButton = (Button) contentView.findViewById(R.id.btn);

        titleView.setText(R.string.title_collect);
        closeButton.setText(R.string.close);
        closeButton.setBackgroundResource(R.drawable.music_op_btn_red_selector);

        // Only the listener present at inflation is passed on; a later setTagClickListener call
        // does not reach tagsView.
        tagsView.setOnCollectTagClickListener(tagClickListener);
        allContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // clickTagAll is read at click time, so it can be set or cleared at any moment;
                // after the owner clears it, taps do nothing.
                if (clickTagAll != null) {
                    clickTagAll.onClick(view);
                }
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissTags();
            }
        });
        // The presenter is attached here, before onStart triggers startLoading.
        presenter.attachView(this);
        bindInsets(scrollLayout, null);
        return contentView;
    }

    public void dismissTags() {
        // Makes repeated calls, or calls before the panel was added, do nothing; the owner calls
        // this on tag clicks and when its own view is destroyed.
        if (!isAdded() || isDetached()) {
            return;
        }
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
        ft.remove(this);
        // commitAllowingStateLoss does not throw when the activity state is already saved, for
        // example during the owner's onDestroyView, at the cost that the removal may not survive a
        // restore.
        ft.commitAllowingStateLoss();
    }

    public void setOnClickTagAll(View.OnClickListener clickTagAll) {
        this.clickTagAll = clickTagAll;
    }

    public void setTagClickListener(OnCollectTagClickListener tagClickListener) {
        this.tagClickListener = tagClickListener;
    }

    public final void setTagIcons(List<CollectTags> collectTagsList) {
        for (CollectTags tag : collectTagsList) {
            // Titles with no matching icon get -1.
            tag.setIconDrawable(getIconResId(tag.getTitle()));
        }
    }

    // Returns -1 when the title has no matching icon
    public int getIconResId(String title) {
        // The containsKey guard is needed because get would return null for a missing title, and
        // unboxing null into int would throw NullPointerException.
        if (!iconResIds.containsKey(title)) {
            return -1;
        }
        return iconResIds.get(title);
    }

    public final void initIconResIds() {
        // If two resource strings are equal, the later put overwrites the earlier one, so both
        // titles map to the last icon.
        Resources resources = getResources();
        iconResIds = new HashMap<>();
        iconResIds.put(resources.getString(R.string.catalog_cute_style),
                R.drawable.music_icon_czssjfl);
        iconResIds.put(resources.getString(R.string.catalog_artist),
                R.drawable.music_icon_ysjfl);
        iconResIds.put(resources.getString(R.string.catalog_movie),
                R.drawable.music_icon_dyjfl);
        iconResIds.put(resources.getString(R.string.catalog_anime),
                R.drawable.music_icon_dmjfl);
        iconResIds.put(resources.getString(R.string.catalog_style),
                R.drawable.music_icon_ylfljfl);
        iconResIds.put(resources.getString(R.string.catalog_game),
                R.drawable.music_icon_yjfl);
    }

}
