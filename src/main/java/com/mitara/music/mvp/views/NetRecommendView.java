/*
 * Declares callbacks for a recommendation screen built from independent sections: top and middle
 * banners, hot songs, promoted albums, recommended collections and daily songs. Each section is
 * delivered by its own call. Paging and scroll hooks, dialogs, navigation and two
 * banner-visibility queries complete the contract.
 */
package com.mitara.music.mvp.views;

import app.cloud.bean.AlbumInfo;
import app.cloud.bean.MusicCollection;
import app.cloud.bean.SongInfo;

import com.mitara.music.cloudservice.Bean.BannerInterface;

import java.util.List;

public interface NetRecommendView extends View {

    void setPage(int page);

    /**
     * The style value is an int passed through as is; RadioView declares the same banner
     * signature.
     */
    void showBanner(List<BannerInterface> list, int style);

    void refreshBannerForward();

    void refreshBannerBackWord();

    void showHotSongs(List<SongInfo> songInfoList);

    void showPromotionAlbum(List<AlbumInfo> Albums);

    void showRecommendCollection(List<MusicCollection> collections);

    void startRankListDetailFragment();

    void showLoading();

    void hideLoading();

    void showError();

    void showDailyRecommendSong(List<SongInfo> songInfos);

    void meRadioPlay();

    void showMiddleAdBanner(List<BannerInterface> list);

    void dismissProgressDialog();

    void showProgressDialog();

    void startAlbumDetailFragment(long albumId, long artistId);

    void startCollectDetailFragment(long collectId, long userId);

    void scrollTo(float scrollPercent);

    /**
     * These two boolean getters are the only methods here that return a value to the caller.
     */
    boolean getTopBannerLocalVisibleRect();

    boolean getMiddleBannerLocalVisibleRect();
}
