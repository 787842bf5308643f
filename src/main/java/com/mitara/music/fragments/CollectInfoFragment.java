/*
 * Shows the header details of one online collection: logo, name, owner, creation time, tags and
 * description, with a loading/error status panel. The collection id and name come from the
 * fragment arguments. onCreate builds the presenter and image options, onViewCreated attaches this
 * view, and onStart asks the presenter for the collection. The presenter answers through
 * showLoading, showCollectInfo, showError or hideLoading. A tap on the error panel repeats the
 * request once, and a tap on the logo opens a larger image in a dialog.
 */
package com.mitara.music.fragments;

import android.app.DialogFragment;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.cloud.bean.MusicCollection;
import app.presenter.CollectDetailPresenter;
import app.music.util.MediaStoreHelper;
import app.music.util.MusicUtils;
import app.music.util.ViewUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import com.mitara.music.R;
import com.mitara.music.base.AnimationFragment;
import com.mitara.music.mvp.views.CollectDetailView;
import com.mitara.music.utils.ImageGetter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mitara.widget.TitleBar;

public class CollectInfoFragment extends AnimationFragment implements CollectDetailView {

    /**
     * Defaults to -1 when the argument is missing and is passed unchanged to the presenter on each
     * request.
     */
    public long collectionId;
    /**
     * Defaults to an empty string and is used only as the title bar text, not replaced by the
     * loaded collection's name.
     */
    public String collectionName;
    public LinearLayout descriptionContainer;
    public LinearLayout tagContainer;
    public ImageView logoView;
    public TextView timeView;
    public TextView descriptionView;
    public TextView nameView;
    public TextView userNameView;
    public TextView tagsView;
    public CollectDetailPresenter presenter;
    public ImageLoader imageLoader;
    public DisplayImageOptions displayOptions;
    public View progressView;
    public View statusView;
    public TextView statusText;

    @Override
    public void enableFavoriteBtn() { }

    @Override
    public void onCollected(boolean success) { }

    @Override
    public void hideLoading() {
        // Only the status panel is hidden; progressView keeps its state until the next showLoading
        // sets it visible again.
        statusView.setVisibility(View.GONE);
    }

    public final void bindPresenter() {
        // Runs from onViewCreated, after initContentView has filled the view fields and before
        // onStart sends the first request.
        presenter.attachView(this);
    }

    public final void initImageOptions() {
        imageLoader = ImageLoader.getInstance();
        // getDimension returns pixels as a float and the cast truncates toward zero, so a 6.6 px
        // dimension gives a radius of 6.
        int radius = (int)getResources().getDimension(R.dimen.music_collect_border_radius);
        displayOptions = ImageGetter.buildSquareOptions(R.drawable.album_square_default,
                                                        R.drawable.music_default_cataloglogo_bg,
                                                        radius);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // getArguments() must not return null, so the fragment has to be created with an arguments
        // bundle.
        collectionId = bundle.getLong("online_collection_id", -1);
        collectionName = bundle.getString("online_collection_name", "");
        presenter = new CollectDetailPresenter();
        presenter.onCreate();
        initImageOptions();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The request is sent on every onStart, so returning to the fragment fetches the
        // collection again.
        presenter.showCollection(collectionId);
    }

    @Override
    public void onStop() {
        super.onStop();
        presenter.onUnbind();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindPresenter();
    }

    public final void showErrorState() {
        progressView.setVisibility(View.GONE);
        // The spinner is hidden and the loading text is replaced by a failure message plus a
        // reload hint; statusView itself is left as it is.
        statusText.setText(getString(R.string.loading_failed) + ", " +
                getString(R.string.click_reload));
        // The listener removes itself after one tap so repeated taps send only one request; the
        // next failure installs a fresh one.
        statusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.showCollection(collectionId);
                statusView.setOnClickListener(null);
            }
        });
    }

    @Override
    public void showCollectInfo(final MusicCollection collection) {
        // The 400 thumbnail is used inline, while the 720 one is fetched only when the logo is
        // tapped.
        String logoUrl = MusicUtils.getThumbUrl400(collection.getCollectionLogo());
        imageLoader.displayImage(logoUrl, new ImageViewAware(logoView, true), displayOptions);
        // The logo becomes clickable only once data has arrived; initContentView clears any
        // earlier listener.
        logoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = MusicUtils.getThumbUrl720(collection.getCollectionLogo());
                DialogFragment newFragment = new LoadPicDialog();
                Bundle bundle = new Bundle();
                bundle.putString("image_url", url);
                newFragment.setArguments(bundle);
                newFragment.show(getFragmentManager(), "showCollectInfo Dialog");
                ViewUtils.disableBriefly(view);
            }
        });
        nameView.setText(collection.getCollectionName());
        userNameView.setText(collection.getUserName());
        String createTime = MediaStoreHelper.formatDate(collection.getCreateTime());
        timeView.setText(getResources().getString(R.string.music_collect_update_time,
                createTime));
        bindTags(collection);
        bindDescription(collection);
    }

    @Override
    public void showError() {
        showErrorState();
    }

    @Override
    public void showLoading() {
        statusView.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.VISIBLE);
        statusText.setText(R.string.loading_data);
    }

    @Override
    public void configureTitleBar(TitleBar bar) {
        TitleBar titleBar = bar;
        // Back icon from the system framework resources
        titleBar.addLeftImageView(33685668);
        titleBar.setCenterText(collectionName);
    }

    public final void bindTags(MusicCollection musicCollection) {
        String[] tags = musicCollection.getTagArray();
        // getTagArray must not return null. An empty array hides both the container and the text.
        if (tags.length == 0) {
            tagContainer.setVisibility(View.GONE);
            tagsView.setVisibility(View.GONE);
        } else {
            tagContainer.setVisibility(View.VISIBLE);
            tagsView.setVisibility(View.VISIBLE);
            // Tags are joined with single spaces, so {"Pop", "Rock"} shows as "Pop Rock".
            tagsView.setText(TextUtils.join(" ", tags));
        }
    }

    @Override
    public void initContentView(LayoutInflater inflater, ViewGroup container) {
        View contentView = inflater.inflate(R.layout.collection_poplist_detail_fragment,
                                            container, true);
        tagContainer = (LinearLayout) contentView.findViewById(R.id.tag_layout);
        descriptionContainer = (LinearLayout) contentView.findViewById(R.id.description_layout);
        statusView = contentView.findViewById(R.id.empty_view);
        progressView = contentView.findViewById(R.id.progress_bar_view);
        logoView = (ImageView) contentView.findViewById(R.id.icon_logo);
        statusText = (TextView) contentView.findViewById(R.id.empty_text);
        nameView = (TextView) contentView.findViewById(R.id.icon_name);
        // Selecting the TextView is what lets a marquee ellipsize scroll, and it takes effect only
        // if the layout sets marquee.
        nameView.setSelected(true);
        userNameView = (TextView) contentView.findViewById(R.id.user_name);
        timeView = (TextView) contentView.findViewById(R.id.icon_time);
        tagsView = (TextView) contentView.findViewById(R.id.catalog_scene);
        descriptionView = (TextView) contentView.findViewById(R.id.intro);
        logoView.setOnClickListener(null);

        ScrollView scrollLayout = (ScrollView) contentView.findViewById(R.id.scroll_layout);
        bindInsets(scrollLayout, null);
    }

    public final void bindDescription(MusicCollection collection) {
        String description = collection.getDescription();
        // getDescription must not return null. A description of only whitespace counts as
        // non-empty and is shown.
        if (description.isEmpty()) {
            descriptionContainer.setVisibility(View.GONE);
            descriptionView.setVisibility(View.GONE);
        } else {
            descriptionContainer.setVisibility(View.VISIBLE);
            descriptionView.setVisibility(View.VISIBLE);
            // Turn line breaks into HTML breaks before rendering
            Pattern pattern = Pattern.compile("(\r\n|\r|\n|\n\r)");
            Matcher matcher = pattern.matcher(description);
            // replaceAll resets the matcher first, so the earlier find only skips the replacement
            // when no break exists.
            if (matcher.find()) {
                description = matcher.replaceAll("<br>");
            }
            // fromHtml treats the text as HTML, where raw newlines collapse into spaces, which is
            // why breaks were turned into <br>; any other markup in the description is interpreted
            // too.
            descriptionView.setText(Html.fromHtml(description));
        }
    }
}
