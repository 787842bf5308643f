/*
 * Lets the user choose either playback quality or download quality from one list, chosen by the
 * "quality_picker" argument. pickerMode, set in onCreate, drives the title, which stored setting
 * seeds the adapter, and which setting a tap writes. A tap saves the row index through
 * SettingsUtils, marks it selected and leaves through onBackPressed.
 */
package com.mitara.music.tablet.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import app.music.util.SettingsUtils;
import app.ui.adapter.MenuAdapter;
import app.data2.UserSession;

import com.mitara.music.R;
import com.mitara.music.tablet.base.TitleTabletFragment;

/**
 * Allows to choose playback/download quality
 */
public class QualityPickerTabletFragment extends TitleTabletFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    public MenuAdapter qualityAdapter;
    public ListView qualityList;
    /**
     * Read from UserSession in onCreate; when false, the last list row cannot be chosen.
     */
    public boolean hasQualityAccess;
    public boolean pickerMode;

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        hasQualityAccess = UserSession.getInstance().isUnsupported();
        final Bundle args = getArguments();
        if (args != null) {
            // Without arguments pickerMode keeps its default of false and the download setting is
            // used; with arguments but no key, it defaults to true.
            pickerMode = args.getBoolean("quality_picker", true);
        }
    }

    @Override
    public void initTitleBar() {
        super.initTitleBar();
        if (pickerMode) {
            setTitle(getString(R.string.smartisan_playback_quality));
        } else {
            setTitle(getString(R.string.cloud_sync_download_title));
        }
        setLeftImageVisible(true);
        setRightImageVisible(false);
        setLeftImageResource(33685668);
    }

    @Override
    public void initContentView(LayoutInflater inflater, ViewGroup container) {
        // Inflated with attachToRoot true, so the layout is added straight into the container.
        final View view = inflater.inflate(R.layout.quality_picker_fragment_tablet, container, true);
        initListView(view);
    }

    public final void initListView(View view) {
        qualityList = (ListView) view.findViewById(R.id.quality_list);
        View footer = LayoutInflater.from(getActivity()).inflate(R.layout.view_text_item, null);
        // Exactly one header row is added, which shifts the click positions handled in
        // onItemClick.
        qualityList.addHeaderView(footer);
        if (pickerMode) {
            qualityAdapter = new MenuAdapter(getActivity(), SettingsUtils.getPlayQuality(getActivity()), hasQualityAccess);
        } else {
            qualityAdapter = new MenuAdapter(getActivity(), SettingsUtils.getDownloadQuality(getActivity()), hasQualityAccess);
        }
        qualityList.setAdapter(qualityAdapter);
        qualityList.setOnItemClickListener(this);
    }

    /**
     * Any click routed here goes back, the same as the system back action.
     */
    @Override
    public void onClick(View view) {
        this.getActivity().onBackPressed();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Example: one header and four quality rows give getCount 5. Position 0 is the header and
        // is ignored. Position 4 becomes index 3, which equals 5 - 1 - 1, so it is the last row
        // and is blocked without quality access.
        int headerCount = qualityList.getHeaderViewsCount();
        if (position < headerCount) {
            return;
        }
        position -= headerCount;
        if (position == qualityList.getCount() - 1 - headerCount
                && !hasQualityAccess) {
            return;
        }
        if (pickerMode) {
            SettingsUtils.setPlayQuality(getActivity(), position);
        } else {
            SettingsUtils.setDownloadQuality(getActivity(), position);
        }
        // The selection is updated before leaving, so the adapter shows the saved index.
        qualityAdapter.setSelectedIndex(position);
        this.getActivity().onBackPressed();
    }
}
