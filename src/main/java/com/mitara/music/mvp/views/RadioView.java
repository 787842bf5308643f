/*
 * Declares callbacks for a radio screen that gets its sections, typed by RadioPresenter, in the
 * same call as the banners. Banner paging, dialogs and loading states make up the rest.
 */
package com.mitara.music.mvp.views;

import app.presenter.RadioPresenter;
import app.ui.adapter.BannerAdapter;

import com.mitara.music.cloudservice.Bean.BannerInterface;

import java.util.List;

public interface RadioView extends View {

    void showResult(List<RadioPresenter.RadioSection> adapter, List<BannerInterface> list);

    void showLoadingView();

    void showNoResult();

    void showBanner(List<BannerInterface> list, int style);

    void refreshBannerForward();

    void refreshBannerBackWord();

    void dismissProgressDialog();

    void showProgressDialog();

    void setPage(int page);

    boolean getTopBannerLocalVisibleRect();

    /**
     * Unlike the other banner calls, this returns the implementer's BannerAdapter instead of
     * taking data, so the caller works with the adapter directly.
     */
    BannerAdapter getBannerAdapter();

    void hideLoading();
}
