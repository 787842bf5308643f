/*
 * Hosts the online-music section: a title bar with search and account-or-back buttons, and a
 * content area whose tabs are child fragments swapped by switchTab. On a fresh start it shows the
 * RecommendFragment tab, and each onActivityCreated starts ArtistSyncService. Tab fragments are
 * cached in tabFragments by class name, so a switch detaches the current tab and attaches the
 * target, creating it only the first time. The left button's role depends on the is_tab_from_more
 * argument read in onCreate.
 */
package com.mitara.music.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.data2.Navigator;
import app.util.NonNullChecks;

import com.mitara.music.R;
import com.mitara.music.activities.AccountSettingActivity;
import com.mitara.music.base.AnimationFragment;
import com.mitara.music.base.ChildFragment;
import com.mitara.music.service.ArtistSyncService;

import java.util.HashMap;

import mitara.widget.TitleBar;

public class NetMusicFragment extends AnimationFragment {

    public ImageView leftButton;
    public ImageView rightButton;
    /**
     * Keyed by the class-name tag; each entry is added once and reused for the fragment's
     * lifetime.
     */
    public HashMap<String, Fragment> tabFragments = new HashMap<>();
    /**
     * Tag of the attached tab; it is null before the first switch.
     */
    public String currentTabTag;
    public boolean fromMoreTab;

    public static boolean isFromMoreTab(NetMusicFragment netMusicFragment) {
        return netMusicFragment.fromMoreTab;
    }

    public static void openAccountSettingsFrom(NetMusicFragment netMusicFragment, Activity activity) {
        netMusicFragment.openAccountSettings(activity);
    }

    public static void refreshSearch(NetMusicFragment netMusicFragment) {
        netMusicFragment.openSearchPage();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // After a restore the child fragment manager brings back its own fragments, so the first
        // tab is added only on a fresh start.
        if (savedInstanceState == null) {
            switchTab(RecommendFragment.class.getName());
        }

        // start service
        Activity activity = getActivity();
        NonNullChecks.requireNonNull(activity);
        Context context = getActivity();
        NonNullChecks.requireNonNull(context);
        Intent parentIntent = new Intent(context, ArtistSyncService.class);
        activity.startService(parentIntent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fromMoreTab = getArguments().getBoolean("is_tab_from_more", false);
    }

    @Override
    public void configureTitleBar(TitleBar titleBar) {
        titleBar.setCenterText(R.string.net_mode_type);

        leftButton = titleBar.addLeftImageView(33685668);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When opened from the More tab the button goes back; otherwise it opens account
                // settings.
                if (isFromMoreTab(NetMusicFragment.this)) {
                    pressActivityBack();
                } else {
                    Activity activity = getActivity();
                    NonNullChecks.requireNonNull(activity);
                    openAccountSettingsFrom(NetMusicFragment.this, activity);
                }
            }
        });
        rightButton = titleBar.addRightImageView(R.drawable.online_search_bt);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshSearch(NetMusicFragment.this);
            }
        });
        // needsRefresh hides both buttons; otherwise both show, and outside the More tab the left
        // one gets a different icon.
        if (needsRefresh) {
            leftButton.setVisibility(View.GONE);
            rightButton.setVisibility(View.GONE);
        } else {
            if (fromMoreTab) {
                leftButton.setVisibility(View.VISIBLE);
            } else {
                leftButton.setVisibility(View.VISIBLE);
                leftButton.setImageResource(33685676);
            }
            rightButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initContentView(LayoutInflater inflater, ViewGroup container) {
    }

    public final void openAccountSettings(Activity activity) {
        if (activity == null) {
            return;
        }

        Intent intent = new Intent(activity, AccountSettingActivity.class);
        activity.startActivity(intent);
        // The transition is applied right after startActivity, which is when
        // overridePendingTransition takes effect.
        activity.overridePendingTransition(33751040, 33751047);
    }

    public final void openSearchPage() {
        Activity activity = getActivity();
        if (activity != null) {
            Navigator.openSearch(activity);
        }
    }

    /**
     * Does nothing for an empty tag or for the tag already shown; the transaction is begun either
     * way but committed only when a switch happens.
     */
    public final void switchTab(String tag) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (!TextUtils.isEmpty(tag) && !tag.equals(currentTabTag)) {
            if (!TextUtils.isEmpty(currentTabTag)) {
                Fragment fragment = tabFragments.get(currentTabTag);
                // The outgoing tab is told to skip its exit animation before it is detached.
                if (fragment instanceof ChildFragment) {
                    ((ChildFragment) fragment).markSkipExitAnimation();
                }
                transaction.detach(fragment);
            }
            currentTabTag = tag;
            Fragment newFragment = tabFragments.get(tag);
            if (newFragment == null) {
                // Fragment.instantiate builds the tab from its class name, so the tag must be a
                // full Fragment class name with a public no-argument constructor.
                newFragment = Fragment.instantiate(getActivity(), tag);
                transaction.add(R.id.main_content_fragment, newFragment, tag);
                tabFragments.put(tag, newFragment);
            }
            transaction.attach(newFragment);
            transaction.commit();
        }
    }
}
