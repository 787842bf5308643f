/*
 * Shows an online album's details: the id read from the fragment arguments is handed to an
 * AlbumInfoPresenter, which reports back through the AlbumInfoView callbacks (showLoading,
 * hideLoading, showAlbumInfo, showAlbumStyleInfo, showError). The presenter is created in
 * onCreate, attached to this view in onViewCreated, asked to load in every onStart, stopped in
 * onStop and destroyed in onDestroy. The view fields are filled by initContentView and read by
 * every display callback, so those callbacks rely on it having run first.
 */
package com.mitara.music.fragments;

import android.app.DialogFragment;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import app.cloud.bean.AlbumInfo;
import app.cloud.bean.Style;
import app.cloud.bean.StyleGroup;
import app.music.util.MediaStoreHelper;
import app.music.util.MusicUtils;
import app.music.util.ViewUtils;
import app.presenter.AlbumInfoPresenter;

import com.mitara.music.R;
import com.mitara.music.base.AnimationFragment;
import com.mitara.music.mvp.views.AlbumInfoView;
import com.mitara.music.utils.ImageGetter;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mitara.widget.TitleBar;

public class AlbumInfoFragment extends AnimationFragment implements AlbumInfoView {

    public LinearLayout mStyleSection;
    public LinearLayout mDescriptionSection;
    public View mErrorViewContainer;
    public View mLoadingView;
    public TextView statusTextView;
    public TextView mAlbumNameText;
    public TextView mArtistNameText;
    public TextView mGradeText;
    public TextView mCompanyText;
    public TextView mLanguageText;
    public TextView mCategoryText;
    public TextView mPublishTimeText;
    public TextView mDescriptionText;
    public ImageView mAlbumImg;
    public LinearLayout mStyleLayout;
    public ImageView mBackView;

    public long albumId;
    public ImageLoader imageLoader;
    public DisplayImageOptions imageOptions;

    public AlbumInfoPresenter mAlbumInfoPresenter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Falls back to -1 when the key is absent, and that value is still passed to loadAlbumInfo
        // in onStart.
        albumId = bundle.getLong("online_album_id", -1L);
        mAlbumInfoPresenter = new AlbumInfoPresenter();
        // The presenter is initialised here but only receives this view later, in onViewCreated.
        mAlbumInfoPresenter.init();
        initImageLoader();
    }

    /**
     * Runs from onViewCreated, so the presenter is given this view only after the lifecycle has
     * reached view creation.
     */
    public final void attachPresenter() {
        mAlbumInfoPresenter.attachView(this);
    }

    public final void initImageLoader() {
        imageLoader = ImageLoader.getInstance();
        // The default cover is shown while loading and the fail cover on error; the dimension is
        // cast to int, so a fractional pixel size is truncated.
        imageOptions = ImageGetter.buildSquareOptions(
                R.drawable.album_square_default,
                R.drawable.album_square_default_fail,
                (int)getResources().getDimension(R.dimen.promotion_album_cover_width));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mAlbumInfoPresenter.destroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Loading is started on every onStart, so returning to the fragment fetches the album
        // again; onStop pairs with it.
        mAlbumInfoPresenter.loadAlbumInfo(albumId);
    }

    @Override
    public void onStop() {
        super.onStop();
        mAlbumInfoPresenter.stop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        attachPresenter();
    }

    /**
     * The status container is left as showLoading made it visible; only the spinner is hidden, and
     * the text becomes the two strings joined by a comma.
     */
    public final void showErrorView() {
        mLoadingView.setVisibility(View.GONE);
        statusTextView.setText(getString(R.string.load_flase) + ", " + getString(R.string.agenload));
        // Tapping the error view retries loading once
        mErrorViewContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAlbumInfoPresenter.loadAlbumInfo(albumId);
                // The listener clears itself, so further taps do nothing until showErrorView runs
                // again and installs a new one.
                mErrorViewContainer.setOnClickListener(null);
            }
        });
    }

    @Override
    public void showAlbumInfo(final AlbumInfo albumInfo) {
        // The inline cover uses the 400 thumbnail, while a tap opens LoadPicDialog with the larger
        // 720 thumbnail of the same logo.
        String thumbUrl400 = MusicUtils.getThumbUrl400(albumInfo.getAlbumLogo());
        imageLoader.displayImage(thumbUrl400, new ImageViewAware(mAlbumImg, true), imageOptions);
        mAlbumImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String albumLogo = MusicUtils.getThumbUrl720(albumInfo.getAlbumLogo());
                DialogFragment fragmentDialog = new LoadPicDialog();
                Bundle bundle = new Bundle();
                bundle.putString("image_url", albumLogo);
                fragmentDialog.setArguments(bundle);
                fragmentDialog.show(getFragmentManager(), "showAlbumInfo Dialog");
                ViewUtils.disableBriefly(view);
            }
        });
        mAlbumNameText.setText(albumInfo.getAlbumName());
        mArtistNameText.setText(albumInfo.getArtistName());
        mGradeText.setText(getResources().getString(R.string.grade, albumInfo.getGrade()));
        mCompanyText.setText(getResources().getString(R.string.company, albumInfo.getCompany()));
        mLanguageText.setText(getResources().getString(R.string.language, albumInfo.getLanguage()));
        mCategoryText.setText(getResources().getString(R.string.category, albumInfo.getAlbumCategory()));
        // The publish time is scaled by 1000 as a long before formatting, so 1,500,000,000 becomes
        // 1,500,000,000,000 with no int overflow.
        String timeStr = MediaStoreHelper.formatDate(albumInfo.getPublishTime() * 1000L);
        mPublishTimeText.setText(getResources().getString(R.string.collect_create_time, timeStr));
        // The description is rendered last, after all the header fields have been set.
        showDescription(albumInfo);
    }

    @Override
    public void showAlbumStyleInfo(StyleGroup styles) {
        showStyles(styles);
    }

    @Override
    public void showError() {
        showErrorView();
    }

    @Override
    public void showLoading() {
        // Makes the whole status container visible again, which is needed after hideLoading has
        // hidden it.
        mErrorViewContainer.setVisibility(View.VISIBLE);
        mLoadingView.setVisibility(View.VISIBLE);
        statusTextView.setText(R.string.loading);
    }

    @Override
    public void hideLoading() {
        // Hiding the container removes both the spinner and any error text together.
        mErrorViewContainer.setVisibility(View.GONE);
    }

    @Override
    public void configureTitleBar(TitleBar titleBar) {
        mBackView = titleBar.addLeftImageView(33685668);
        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pressActivityBack();
            }
        });

        // The back image view sends taps to pressActivityBack, and the title comes from
        // R.string.title_album.
        titleBar.setCenterText(R.string.title_album);
    }

    @Override
    public void initContentView(LayoutInflater inflater, ViewGroup container) {
        // With attachToRoot true, inflate returns the container itself, so each lookup below
        // searches the whole container.
        View view = inflater.inflate(R.layout.f_album_info, container, true);

        mStyleSection = (LinearLayout) view.findViewById(R.id.album_style_section);
        mDescriptionSection = (LinearLayout) view.findViewById(R.id.album_description_section);
        mErrorViewContainer = view.findViewById(R.id.page_status_layout);
        mLoadingView = view.findViewById(R.id.main_loading);
        mAlbumImg = (ImageView) view.findViewById(R.id.album_img);
        statusTextView = (TextView) view.findViewById(R.id.status_text);
        mAlbumNameText = (TextView) view.findViewById(R.id.album_name_text);
        mArtistNameText = (TextView) view.findViewById(R.id.artist_name_text);
        mGradeText = (TextView) view.findViewById(R.id.album_grade_text);
        mCompanyText = (TextView) view.findViewById(R.id.album_company_text);
        mLanguageText = (TextView) view.findViewById(R.id.album_language_text);
        mCategoryText = (TextView) view.findViewById(R.id.album_category_text);
        mPublishTimeText = (TextView) view.findViewById(R.id.publish_time_text);
        mStyleLayout = (LinearLayout) view.findViewById(R.id.album_style_container);
        mDescriptionText = (TextView) view.findViewById(R.id.album_description_text);
        bindInsets((ScrollView) view.findViewById(R.id.album_container), null);
    }

    public final void showDescription(AlbumInfo albumInfo){
        String descriptionText = albumInfo.getDescription();
        // An empty description hides both the section and its text view, so no empty heading is
        // shown.
        if(descriptionText.isEmpty()) {
            mDescriptionSection.setVisibility(View.GONE);
            mDescriptionText.setVisibility(View.GONE);
        }else {
            mDescriptionSection.setVisibility(View.VISIBLE);
            mDescriptionText.setVisibility(View.VISIBLE);
            // Turn line breaks into HTML breaks before rendering
            Pattern p = Pattern.compile("(\r\n|\r|\n|\n\r)");
            Matcher m = p.matcher(descriptionText);
            if (m.find()) {
                descriptionText = m.replaceAll("<br>");
            }
            // Html.fromHtml then also interprets any other markup already present in the
            // description text.
            mDescriptionText.setText(Html.fromHtml(descriptionText));
        }
    }

    public final void showStyles(StyleGroup styleGroup){
        // Old rows are cleared first, so repeated callbacks never stack duplicate style entries.
        mStyleLayout.removeAllViews();
        // A null group, a null list and an empty list all hide the style section the same way.
        if(styleGroup == null || styleGroup.getStyleList() == null || styleGroup.getStyleList().size() == 0){
            mStyleSection.setVisibility(View.GONE);
            mStyleLayout.setVisibility(View.GONE);
        }else {
            mStyleSection.setVisibility(View.VISIBLE);
            mStyleLayout.setVisibility(View.VISIBLE);
            List<Style> styles = styleGroup.getStyleList();
            // Without an attached activity the section is shown but left with no rows, because the
            // TextViews need a context.
            if(attachedActivity == null){
                return;
            }
            for(final Style style : styles){
                TextView textView = new TextView(attachedActivity);
                // Each row joins the style name and its English name with one space, so names "X"
                // and "Y" read "X Y".
                textView.setText(style.getStyleName() + " " + style.getStyleNameEng());
                textView.setTextSize(15.0f);
                textView.setTextColor(getResources().getColor(R.color.artist_info_detail_color));
                mStyleLayout.addView(textView);
            }
        }
    }
}
