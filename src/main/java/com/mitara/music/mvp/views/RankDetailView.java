/*
 * Declares callbacks that show one Chart, with loading and error states.
 */
package com.mitara.music.mvp.views;

import app.cloud.bean.Chart;

public interface RankDetailView extends View {
    void showRankDetail(Chart chart);

    void showLoading();

    void hideLoading();

    void showError();
}
