/*
 * Declares callbacks for a list of rank categories, with loading and error states and opening a
 * chosen Chart's detail screen.
 */
package com.mitara.music.mvp.views;

import app.cloud.bean.Chart;
import app.cloud.bean.RankCategory;

import java.util.List;

public interface RankListDetailView extends View {

    void showRankList(List<RankCategory> rankCategories);

    void startRankDetailFragment(Chart chart);

    void showLoading();

    void hideLoading();

    void showError();
}
