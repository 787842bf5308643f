/*
 * Hosts the parent's music-browsing screen in ring-tone selection mode. onCreate sets the mode
 * flags and the ringtone_type extra before the parent builds its UI, then inflates a title bar
 * stub and sets the container's top padding. The title bar shows a fixed title with a hint
 * subtitle, and later tab switches replace the centre text with the selected tab's label through
 * the overridden setTitle.
 */
package com.mitara.music.activities;

import android.app.SmtPCUtils;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import app.music.TabItem;
import app.music.util.DeviceChecks;
import app.music.util.Logger;
import app.music.util.MusicUtils2;
import app.music.util.ViewUtils;

import com.mitara.music.R;
import com.mitara.ui_widget.TabHelper;

import java.util.List;

import mitara.widget.TitleBar;

public class RingToneChoicerActivity extends MusicMain {
    public TitleBar titleBar;
    public ImageView backButton;

    /**
     * Called from onCreate right after the title_bar_sub stub is inflated; it also assigns
     * titleBar, which setTitle needs before it can show anything.
     */
    public final void initTitleBar() {
        this.titleBar = (TitleBar) findViewById(R.id.main_title_bar);
        this.titleBar.setVisibility(View.VISIBLE);
        this.backButton = this.titleBar.addLeftImageView(33685668);
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                RingToneChoicerActivity.this.onBackPressed();
            }
        });
        setTitle(R.string.title_set_system_ring);
        TextView subTiltle = (TextView) findViewById(R.id.subtitle_text);
        subTiltle.setText(R.string.hint_to_set_ring);
        // Subtitle margins are restyled only under this DeviceChecks condition and never in an
        // external-display activity.
        if (DeviceChecks.isTridentOrDelta() && !MusicUtils2.isExtDisplayActivity(this)) {
            ViewUtils.styleTextWithMargins(subTiltle, DeviceChecks.isDelta(), true);
        }
    }

    @Override
    public void onCreate(Bundle icicle) {
        boolean failed = false;
        Logger.log("RingToneChoicerActivity is onCreate");
        // Both mode flags and savedState are assigned before super.onCreate, so they already hold
        // when the parent's onCreate runs.
        this.mRingMode = true;
        this.mAddMode = false;
        try {
            // Without the extra, savedState is -1. If reading the intent throws, finish() is
            // requested but onCreate still runs to the end.
            this.savedState = getIntent().getIntExtra("ringtone_type", -1);
        } catch (RuntimeException e) {
            failed = true;
        } finally {
            if (failed) {
                finish();
            }
        }
        super.onCreate(icicle);
        ((ViewStub) findViewById(R.id.title_bar_sub)).inflate();
        initTitleBar();
        // A fixed top padding is used only on this device type when not on an external display
        int paddingTop = 0;
        if (DeviceChecks.isDelta() && !SmtPCUtils.isValidExtDisplayId(this)) {
            paddingTop = 1;
        }
        if (paddingTop != 0) {
            paddingTop = 108;
        } else {
            paddingTop = (int) getResources().getDimension(R.dimen.main_container_padding_top);
        }
        findViewById(R.id.dragView_container).setPadding(0, paddingTop, 0, 0);
        // Do not restore this picker after the process was recreated
        if (icicle != null) {
            finish();
            overridePendingTransition(R.anim.sliding_out_to_left, R.anim.sliding_out_to_left);
        }
    }

    /**
     * newTab indexes the main tabs first and then continues into the more tabs. With 4 main and 3
     * more tabs, 5 selects moreTabs[1], and 7 matches neither range, so the title stays unchanged.
     */
    @Override
    public void onTabChanged(TabHelper.TabInfo oldTab, int newTab) {
        TabItem tab = null;
        List<TabItem> tabList = getTableManager().getTabs();
        List<TabItem> moreTabList = getTableManager().getMoreTabs();
        int count = tabList.size();
        int moreTabCount = moreTabList.size();
        if (newTab >= 0 && newTab < count) {
            tab = tabList.get(newTab);
        } else if (newTab >= count && newTab < moreTabCount + count) {
            tab = moreTabList.get(newTab - count);
        }
        if (tab != null) {
            setTitle(tab.getTextResId());
        }
    }

    /**
     * Routes every title change to the title bar's centre text. Calls made before initTitleBar
     * assigns titleBar are dropped.
     */
    @Override
    public void setTitle(int textId) {
        if (this.titleBar != null) {
            this.titleBar.setCenterText(textId);
        }
    }
}
