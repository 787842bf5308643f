/*
 * Shows a grid of nine artist categories, three regions each split into female, male and band, and
 * opens the matching artist list when one is tapped. Each tap maps to a type key and a localized
 * title. openArtistList places these in the arguments of a new NetArtistsFragment and pushes it
 * onto the parent FragmentController's stack. The title bar offers back and a search button that
 * presets the search source and content type before opening search. ArtistCache.syncing is raised
 * in onCreate; onDetach lowers it and releases the cache.
 */
package com.mitara.music.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;

import app.cloud.sync.ArtistCache;
import app.data2.Navigator;
import app.data2.SearchPreferences;
import app.util.NonNullChecks;

import com.mitara.music.R;
import com.mitara.music.base.AnimationFragment;

import mitara.widget.TitleBar;

public class NetArtistCategoryFragment extends AnimationFragment implements View.OnClickListener {

    public ImageView leftButton;
    public ImageView rightButton;

    @Override
    public void configureTitleBar(TitleBar titleBar) {
        leftButton = titleBar.addLeftImageView(33685668);
        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pressActivityBack();
            }
        });

        titleBar.setCenterText(R.string.artist_category);
        rightButton = titleBar.addRightImageView(R.drawable.online_search_bt);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Source type 1 and content type 3 are stored before navigation so the search
                // screen opens with those presets; the search_button case in onClick sets the same
                // pair.
                SearchPreferences.getInstance().setSourceType(1);
                SearchPreferences.getInstance().setContentType(3);
                Activity activity = getActivity();
                NonNullChecks.requireNonNull(activity);
                Navigator.openSearch(activity);
            }
        });
        Activity activity = getActivity();
        NonNullChecks.requireNonNull(activity);
        // In layout mode the search button is INVISIBLE rather than GONE, so it keeps its space in
        // the title bar.
        if (!isLayoutMode(activity)) {
            rightButton.setVisibility(View.VISIBLE);
        } else {
            rightButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Each category id maps to a type key and a title string; ids without a case do nothing,
        // and search_button repeats the title-bar search presets.
        switch (v.getId()) {
            case R.id.female:
                openArtistList("chinese_F", getString(R.string.female_artist));
                break;
            case R.id.male:
                openArtistList("chinese_M", getString(R.string.male_artist));
                break;
            case R.id.band:
                openArtistList("chinese_B", getString(R.string.band_artist));
                break;
            case R.id.american_female:
                openArtistList("english_F", getString(R.string.female_artist_foreign));
                break;
            case R.id.american_male:
                openArtistList("english_M", getString(R.string.male_artist_foreign));
                break;
            case R.id.american_band:
                openArtistList("english_B", getString(R.string.band_artist_foreign));
                break;
            case R.id.korean_female:
                openArtistList("japanese_kore_F", getString(R.string.female_artist_korean));
                break;
            case R.id.korean_male:
                openArtistList("japanese_kore_M", getString(R.string.male_artist_korean));
                break;
            case R.id.korean_band:
                openArtistList("japanese_kore_B", getString(R.string.band_artist_korean));
                break;
            case R.id.search_button:
                SearchPreferences.getInstance().setSourceType(1);
                SearchPreferences.getInstance().setContentType(3);
                Navigator.openSearch(getActivity());
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Raised for as long as this screen exists; onDetach lowers it.
        ArtistCache.syncing = true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        ArtistCache.syncing = false;
        // Syncing is lowered before the cache is released, and both happen on detach rather than
        // on destroy.
        ArtistCache.release();
    }

    @Override
    public void initContentView(LayoutInflater inflater, ViewGroup container) {
        View v = inflater.inflate(R.layout.artist_category, container, true);
        ScrollView artistGrid = (ScrollView) v.findViewById(R.id.artists_category);
        bindClickListeners(v);
        bindInsets(artistGrid, null);
    }

    /**
     * Registers this fragment on the nine category views; each id must exist in the inflated
     * layout, or findViewById returns null and the call throws.
     */
    public final void bindClickListeners(View parent) {
        parent.findViewById(R.id.male).setOnClickListener(this);
        parent.findViewById(R.id.female).setOnClickListener(this);
        parent.findViewById(R.id.band).setOnClickListener(this);
        parent.findViewById(R.id.american_male).setOnClickListener(this);
        parent.findViewById(R.id.american_female).setOnClickListener(this);
        parent.findViewById(R.id.american_band).setOnClickListener(this);
        parent.findViewById(R.id.korean_male).setOnClickListener(this);
        parent.findViewById(R.id.korean_female).setOnClickListener(this);
        parent.findViewById(R.id.korean_band).setOnClickListener(this);
    }

    /**
     * Builds the arguments NetArtistsFragment reads: artist_type selects the list and artist
     * becomes its title. The parent fragment must be a FragmentController, or the cast throws.
     */
    public final void openArtistList(String type, String name) {
        Bundle bundle = new Bundle();
        bundle.putString("artist_type", type);
        bundle.putString("artist", name);
        FragmentController fragmentController = (FragmentController) getParentFragment();
        Fragment netArtistsFragment = new NetArtistsFragment();
        netArtistsFragment.setArguments(bundle);
        fragmentController.addFragmentToStack(netArtistsFragment);
    }
}
