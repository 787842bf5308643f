/*
 * Lets the user choose playback or download quality from a list and saves the chosen index to
 * settings. The intent's quality_picker extra, true by default, selects which setting is shown and
 * written.
 */
package com.mitara.music.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import app.music.util.SettingsUtils;
import app.ui.adapter.MenuAdapter;
import app.data2.UserSession;

import com.mitara.music.R;
import com.mitara.music.base.TitleActivity;

import mitara.widget.TitleBar;

public class QualityPickerActivity extends TitleActivity implements AdapterView.OnItemClickListener {
    private boolean isQualityPicker;
    /**
     * Holds the result of UserSession.isUnsupported(); when it is false, the last list entry
     * cannot be chosen.
     */
    private boolean premiumEnabled;
    private TitleBar titleBar;
    private ListView listView;
    private ImageView leftImage;
    private MenuAdapter adapter;

    public void finish() {
        super.finish();
        overridePendingTransition(33751042, 33751045);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quality_picker_layout);
        // premiumEnabled must be set before initList builds the adapter, and initList must run
        // before initTitleBar reads isQualityPicker.
        premiumEnabled = checkPremium();

        initList();
        initTitleBar();
    }

    private void initTitleBar() {
        titleBar = (TitleBar)findViewById(R.id.title_bar);

        leftImage = titleBar.addLeftImageView(33685668);
        leftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QualityPickerActivity.this.finish();
            }
        });

        titleBar.setCenterText(isQualityPicker ? R.string.play_quality : R.string.download_quality);
    }

    private void initList() {
        Intent intent = getIntent();
        isQualityPicker = intent.getBooleanExtra("quality_picker", true);

        listView = (ListView)findViewById(R.id.list_view);

        View headView = LayoutInflater.from(this).inflate(R.layout.transparent_list_header, null);
        // The header shifts every item position by the header count, which onItemClick subtracts.
        listView.addHeaderView(headView);

        if (isQualityPicker) {
            adapter = new MenuAdapter(this, SettingsUtils.getPlayQuality(this), premiumEnabled);
        } else {
            adapter = new MenuAdapter(this, SettingsUtils.getDownloadQuality(this), premiumEnabled);
        }
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    private boolean checkPremium() {
        return UserSession.getInstance().isUnsupported();
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int headViewsCount = listView.getHeaderViewsCount();
        // For example, with one header and four options, tapping position 4 gives index 3, the
        // last option, which is saved only when premiumEnabled is true; taps on the header are
        // ignored.
        if (position < headViewsCount) return;
        position -= headViewsCount;
        int itemsCount = listView.getCount() - headViewsCount;
        
        if (position != (itemsCount - 1) || premiumEnabled) {
            if (isQualityPicker) {
                SettingsUtils.setPlayQuality(this, position);
            } else {
                SettingsUtils.setDownloadQuality(this, position);
            }
            // Marks the new selection in the adapter, then closes the picker.
            adapter.setSelectedIndex(position);
            finish();
        }
    }
}
