/*
 * Shows a list of genres from a cursor loader and opens a genre's tracks on tap. GenreQuery serves
 * both as the loader source and as the converter from cursor rows to Genre objects.
 * onActivityCreated wires the list and starts loader 0, and onLoadFinished swaps the cursor into
 * the adapter, updates a count footer and restores any saved scroll position. While the fragment
 * is started, BucketHelper change notifications restart the loader, and a tap pushes a
 * GenreTrackFragment onto the parent FragmentController.
 */
package com.mitara.music.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import app.util.NonNullChecks;
import app.ui.adapter.GenreAdapter;
import app.library.query.GenreQuery;
import app.data2.Navigator;

import com.mitara.music.ActivityState;
import com.mitara.music.R;
import com.mitara.music.base.AnimationFragment;
import com.mitara.music.converter.IConverter;
import com.mitara.music.entity.Genre;
import com.mitara.music.ui.widgets.DividerListView;
import com.mitara.music.ui.widgets.ListViewFooter;
import com.mitara.music.utils.BucketHelper;

import mitara.widget.TitleBar;

public class GenreFragment extends AnimationFragment implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener, BucketHelper.BucketListener {
    private GenreAdapter adapter;
    private ActivityState activityState;
    private ImageView backButton;
    private Cursor cursor;
    private View emptyView;
    private ListViewFooter footer;
    /**
     * Set from is_tab_from_more; only when it is true does the title bar get a back button.
     */
    private boolean isFromMore;
    private DividerListView listView;
    private ImageView menuButton;
    private IConverter<Genre> converter;
    /**
     * Scroll state saved in onPause and applied once, on the next load result.
     */
    private Parcelable listState = null;

    @Override // android.app.Fragment
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.footer = new ListViewFooter(getActivity());
        this.listView.addFooterView(this.footer, null, false);
        this.listView.setOnItemClickListener(this);
        this.listView.setAdapter(this.adapter);
        // restartLoader, not initLoader, so a fresh query runs each time the activity is created
        // instead of reusing an earlier result.
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override // com.mitara.music.utils.BucketHelper.BucketListener
    public void onChanged() {
        // Any change reported by BucketHelper reloads the whole list under the same loader id.
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override // android.app.Fragment
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.isFromMore = getArguments().getBoolean("is_tab_from_more", false);
        this.converter = new GenreQuery();
        Bundle arguments = getArguments();
        if (arguments != null) {
            // The activity_state from the arguments is needed later by initContentView and by the
            // search button.
            this.activityState = (ActivityState) arguments.getParcelable("activity_state");
        }
    }

    @Override // android.app.LoaderManager.LoaderCallbacks
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Activity activity = getActivity();
        NonNullChecks.requireNonNull(activity);
        return this.converter.getLoader(activity);
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public void onItemClick(AdapterView<?> adapterView, View convertView, int position, long id) {
        // The tapped position is mapped to a cursor row through the converter; a null result ends
        // the click without navigating.
        Genre g = this.converter.getEntity(this.cursor, position);
        if (g == null) {
            return;
        }
        Bundle args = new Bundle();
        args.putString("mimetype", "vnd.android.cursor.dir/genre");
        args.putParcelable("genre_entity_key", g);
        args.putString("genres", g.getGenreName());
        // The parent must be a FragmentController; it pushes the track list onto its stack, or
        // parks it if it is not resumed.
        FragmentController parentFragment = (FragmentController) getParentFragment();
        Fragment nextFragment = new GenreTrackFragment();
        nextFragment.setArguments(args);
        parentFragment.addFragmentToStack(nextFragment);
    }

    @Override // android.app.LoaderManager.LoaderCallbacks
    public void onLoaderReset(Loader<Cursor> loader) {
        this.adapter.swapCursor(null);
    }

    @Override // android.app.Fragment
    public void onPause() {
        super.onPause();
        if (this.listView != null) {
            // Saved on pause so that, when the list comes back, its scroll position is restored
            // once the loader delivers again.
            this.listState = this.listView.onSaveInstanceState();
        }
    }

    @Override // android.app.Fragment
    public void onResume() {
        super.onResume();
        getActivity().setTitle(getString(R.string.genres));
    }

    @Override // android.app.Fragment
    public void onSaveInstanceState(Bundle outState) {
        Bundle args = getArguments();
        // The arguments are copied into the saved state before the superclass writes its own
        // entries; with no arguments nothing extra is saved.
        Bundle bundle = args != null ? args : new Bundle();
        outState.putAll(bundle);
        super.onSaveInstanceState(outState);
    }

    @Override // android.app.Fragment
    public void onStart() {
        super.onStart();
        // Listening only between onStart and onStop keeps reloads from running while the fragment
        // is stopped.
        BucketHelper.getInstance(getActivity()).addListener(this);
    }

    @Override // android.app.Fragment
    public void onStop() {
        super.onStop();
        BucketHelper.getInstance(getActivity()).removeListener(this);
    }

    @Override
    public void initContentView(LayoutInflater inflater, ViewGroup root) {
        View view = inflater.inflate(R.layout.genres_list_fragment, root, true);
        this.listView = (DividerListView) view.findViewById(android.R.id.list);
        this.emptyView = view.findViewById(R.id.empty_view);
        this.adapter = new GenreAdapter(getActivity(), R.layout.genre_list_item_single, (Cursor) null, new String[0], new int[0], 0, this.converter);
        // activityState must already be set from the arguments, because its idle flag decides the
        // insets.
        bindInsetsFor(this.activityState.isIdle(), this.listView, null);
    }

    @Override // android.app.LoaderManager.LoaderCallbacks
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The footer is updated first, so a null result still hides it before the method returns.
        updateFooterCount(data);
        if (data == null) {
            this.listView.setEmptyView(this.emptyView);
            return;
        }
        this.adapter.swapCursor(data);
        // The saved scroll state is applied after the new cursor is in place and then cleared, so
        // later loads do not jump back to it.
        if (this.listState != null) {
            this.listView.onRestoreInstanceState(this.listState);
            this.listState = null;
        }
        // The cursor is kept so that onItemClick can convert positions into genres.
        this.cursor = data;
        this.listView.setEmptyView(this.emptyView);
    }

    private void updateFooterCount(Cursor cursor) {
        int cnt = 0;
        // A null or closed cursor counts as zero genres.
        if (cursor != null && !cursor.isClosed()) {
            cnt = cursor.getCount();
        }
        // With 8 or more genres the footer shows genre_info_count with {count} filled in, so 15
        // genres give 15; below 8 the footer is hidden.
        if (cnt >= 8) {
            String formatText = getResources().getString(R.string.genre_info_count);
            this.footer.setText(formatText.replace("{count}", String.valueOf(cnt)));
            if (!this.footer.isVisible()) {
                this.footer.show();
                return;
            }
            return;
        }
        this.footer.hide();
    }

    @Override
    public void configureTitleBar(TitleBar titleBar) {
        titleBar.setCenterText(R.string.genres);
        if (this.isFromMore) {
            this.backButton = titleBar.addLeftImageView(33685668);
            this.backButton.setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public void onClick(View v) {
                    GenreFragment.this.pressActivityBack();
                }
            });
            this.backButton.setVisibility(View.VISIBLE);
        }
        this.menuButton = titleBar.addRightImageView(R.drawable.icon_title_bar_search_normal);
        this.menuButton.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                // Search opens only when activityState exists and reports idle.
                if (GenreFragment.this.activityState != null && GenreFragment.this.activityState.isIdle()) {
                    Activity activity = GenreFragment.this.getActivity();
                    NonNullChecks.requireNonNull(activity);
                    Navigator.openSearch(activity);
                }
            }
        });
        // The search button starts invisible and is shown unless the inherited needsRefresh flag
        // is set.
        this.menuButton.setVisibility(View.INVISIBLE);
        if (!this.needsRefresh) {
            this.menuButton.setVisibility(View.VISIBLE);
        }
    }
}
