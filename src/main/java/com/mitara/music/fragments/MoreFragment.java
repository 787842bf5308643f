/*
 * Lists the "more" tabs that the host MusicMain's TableManager supplies and opens the one tapped.
 * AccountSettingActivity is started as an activity, and any other tab class is instantiated as a
 * fragment and pushed onto the parent FragmentController; both are marked with "is_tab_from_more".
 * The fragment registers as a TableManager listener while building its content and unregisters in
 * onDestroy, and update() tells the adapter to redraw. The title bar gets an account button and a
 * search button that works only when an ActivityState from the arguments reports idle.
 */
package com.mitara.music.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import app.music.TabItem;
import app.ui.adapter.IconTextAdapter;
import app.data2.Navigator;
import app.util.NonNullChecks;

import com.mitara.music.ActivityState;
import com.mitara.music.R;
import com.mitara.music.SmartisanApplication;
import com.mitara.music.activities.AccountSettingActivity;
import com.mitara.music.activities.MusicMain;
import com.mitara.music.base.AnimationFragment;
import com.mitara.music.model.TableManager;
import com.mitara.music.ui.widgets.DividerListView;

import java.util.List;

import mitara.widget.TitleBar;

public class MoreFragment extends AnimationFragment implements AdapterView.OnItemClickListener,
        TableManager.ITabManagerListener {

    /**
     * The list returned by getMoreTabs and handed to the adapter, so notifyDataSetChanged shows
     * any change made to it.
     */
    public List<TabItem> tabs;

    public DividerListView tabListView;
    public IconTextAdapter adapter;
    public ImageView leftButton;
    public ImageView rightButton;
    public ActivityState activityState;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {

            // Stays null without arguments or that key, and then the search button does nothing.
            activityState = getArguments().getParcelable("activity_state");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((MusicMain) getActivity()).getTableManager().removeListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TabItem item = tabs.get(position);
        // Rows whose tab has no content class, or whose id is negative, do nothing.
        if ((item.contentClass == null) || id < 0) {
            return;
        }

        if (item.contentClass == AccountSettingActivity.class) {
            Intent intent = new Intent(SmartisanApplication.getApplication(), AccountSettingActivity.class);
            intent.putExtra("is_tab_from_more", true);
            startActivity(intent);
        } else {
            // Fragment.instantiate creates the class by name through its public no-argument
            // constructor, and the new fragment gets only the "is_tab_from_more" argument.
            Fragment fragment = Fragment.instantiate(getActivity(), item.contentClass.getName());
            Bundle bundle = new Bundle();
            bundle.putBoolean("is_tab_from_more", true);
            fragment.setArguments(bundle);
            ((FragmentController) getParentFragment())
                    .addFragmentToStack(fragment);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(getString(R.string.actionbar_categories_title));
    }

    @Override
    public void replace(int pos, int count) {

    }

    @Override
    public void update() {
        refreshTabs();
        adapter.notifyDataSetChanged();
    }

    public final void refreshTabs() {
    }

    @Override
    public void initContentView(LayoutInflater inflater, ViewGroup mainLayout) {
        View group = inflater.inflate(R.layout.more, mainLayout, true);
        tabListView = (DividerListView) group.findViewById(R.id.more_list);
        // The cast requires the host activity to be MusicMain; the listener is added here, so
        // onDestroy must remove it.
        TableManager tableManager = ((MusicMain) getActivity()).getTableManager();
        tableManager.addListener(this);
        tabs = tableManager.getMoreTabs();
        refreshTabs();
        adapter = new IconTextAdapter(getActivity(), tabs);
        tabListView.setAdapter(adapter);
        tabListView.setOnItemClickListener(this);
    }

    @Override
    public void configureTitleBar(TitleBar titleBar) {
        titleBar.setCenterText(R.string.actionbar_categories_title);
            leftButton = titleBar.addLeftImageView(33685673);
            leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(SmartisanApplication.getApplication(), AccountSettingActivity.class);
                    intent.putExtra("is_tab_from_more", true);
                    Activity activity = getActivity();
                    // Before starting the account screen, firstResume is cleared when the host is
                    // MusicMain.
                    if (activity instanceof MusicMain) {
                        ((MusicMain) activity).firstResume = false;
                    }

                    startActivity(intent);
                }
            });

        rightButton = titleBar.addRightImageView(R.drawable.title_icon_search);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Search opens only when the state is present and idle; requireNonNull stops the
                // call if the fragment has no activity.
                if (activityState != null && activityState.isIdle()) {
                    Activity a = getActivity();
                    NonNullChecks.requireNonNull(a);
                    Navigator.openSearch(a);
                }
            }
        });
    }
}
