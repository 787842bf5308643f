/*
 * Tablet variant of SearchFragment that can start with a keyword taken from its arguments.
 * onResume fills the search box with that keyword and applies it once. Content type 0 runs the
 * main search, any other type runs the "more" search, and the keyword is then cleared so later
 * resumes do not repeat it. When the keyword is still set at destroy, the host activity is
 * finished.
 */
package com.mitara.music.tablet.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import app.music.util.Logger;
import app.music.util.MusicUtils2;
import app.data2.SearchPreferences;

import com.mitara.music.fragments.SearchFragment;

public class TabSearchFragment extends SearchFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // lastKeyword is read before super.onCreate so the parent already sees it.
        Bundle bundle = getArguments();
        if (bundle != null) {
            lastKeyword = bundle.getString("search_key");
            Logger.log("onCreate mSearchKey:" + lastKeyword);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // lastKeyword is still non-empty only if applySearchKey never ran.
        if (!TextUtils.isEmpty(lastKeyword)) {
            lastKeyword = null;
            if (attachedActivity != null) {
                attachedActivity.finish();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mBottomPanels != null) {
            mBottomPanels.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(lastKeyword)) {
            mSearchText.setText(lastKeyword);
            // The cursor is placed after the last character of the prefilled keyword.
            mSearchText.setSelection(lastKeyword.length());
        }
        applySearchKey();
    }

    public final void applySearchKey() {

        if (!TextUtils.isEmpty(lastKeyword)) {
            if (SearchPreferences.getInstance().getContentType() == 0) {
                mSearchPresenter.onQueryChanged(lastKeyword);
            } else {
                mSearchMorePresenter.search(lastKeyword);
            }
            mSearchPresenter.setKeyword(lastKeyword);
            mSearchMorePresenter.setKeyword(lastKeyword);
            if (attachedActivity != null) {
                attachedActivity.getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
                                | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
        }
        // Cleared even when empty, so the keyword is applied at most once.
        lastKeyword = null;
    }

    @Override
    public void startMusicTabletMain(Intent intent) {
        super.startMusicTabletMain(intent);
        if (canHandleIntent(intent)) {
            Logger.log("TabSearchFragment startMusicTabletMain...");
            // The task id is taken before the new activity starts, so the old task is the one
            // removed.
            int tableTaskId = getActivity().getTaskId();
            String keyword = mSearchText != null ? mSearchText.getText().toString() : "";
            Intent tableIntent = MusicUtils2.createMusicTabletIntent(getActivity());
            tableIntent.putExtra("extra_page_type", 0);
            tableIntent.putExtra("extra_search_key", keyword);
            getActivity().startActivity(tableIntent);
            MusicUtils2.removeTask(getActivity(), tableTaskId);
        }
    }
}
