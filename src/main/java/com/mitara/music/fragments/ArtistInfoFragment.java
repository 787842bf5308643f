/*
 * Shows an artist's area, description and style list, plus a status panel that switches between
 * loading and retry, filled in by a presenter that calls back through the view methods. onCreate
 * reads the artist id and name from the fragment arguments and creates the presenter.
 * initContentView binds the views, onViewCreated attaches this fragment to the presenter, and
 * onStart asks it to reload by id. So the show methods can touch the view fields once the
 * presenter delivers results. onStop and onDestroy pass the fragment's lifecycle on to the
 * presenter.
 */
package com.mitara.music.fragments;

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

import app.cloud.bean.Artist2;
import app.cloud.bean.Style;
import app.cloud.bean.StyleGroup;
import app.presenter.ArtistInfoPresenter;

import com.mitara.music.R;
import com.mitara.music.base.AnimationFragment;
import com.mitara.music.mvp.views.ArtistInfoView;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mitara.widget.TitleBar;

public class ArtistInfoFragment extends AnimationFragment implements ArtistInfoView {
    /**
     * Read from the "online_artist_id" argument; Bundle.getLong gives 0 when the key is absent.
     * Used by both the start-up reload and the retry tap.
     */
    public long artistId;
    public String artistName;
    public ArtistInfoPresenter presenter;

    public View retryView;
    public View progressView;
    public TextView statusView;
    public LinearLayout styleLayout;
    public LinearLayout styleContainer;
    public LinearLayout descriptionLayout;
    public TextView descriptionView;
    public TextView areaView;

    public ImageView backButton;

    @Override
    public void configureTitleBar(final TitleBar titleBar) {
        titleBar.setCenterText(artistName);
        // Puts the back image in the left slot of the title bar; the numeric argument is used as
        // it stands.
        backButton = titleBar.addLeftImageView(33685668);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
    }

    @Override
    public void showArtistStyle(StyleGroup styles) {
        showStyles(styles);
    }

    @Override
    public void showArtistInfo(Artist2 info) {
        showArea(info);
        showDescription(info);
    }

    @Override
    public void showError() {
        showRetryState();
    }

    @Override
    public void hideLoading() {
        // Hiding retryView removes the whole status panel, spinner and text included.
        retryView.setVisibility(View.GONE);
    }

    @Override
    public void showLoading() {
        // The spinner is made visible again because showRetryState hides it while leaving the
        // panel up.
        retryView.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.VISIBLE);
        statusView.setText(R.string.loading);
    }

    /**
     * Leaves the panel visible but swaps the spinner for an error text, two strings joined with ",
     * ", and makes the panel itself the retry button.
     */
    public final void showRetryState() {
        progressView.setVisibility(View.GONE);
        statusView.setText(getString(R.string.load_flase) + ", "
                + getString(R.string.agenload));
        retryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.reload(artistId);
                // Clearing the listener makes each retry a single tap, so further taps do nothing
                // until the next error installs a new listener.
                retryView.setOnClickListener(null);
            }
        });
    }

    public final void showArea(Artist2 info) {
        String area = info.getArea();
        // Both a null and an empty area fall back to the placeholder string.
        if (TextUtils.isEmpty(area)) {
            area = getString(R.string.null_info);
        }
        areaView.setText(area);
    }

    public final void showDescription(Artist2 info) {
        String description = info.getDescription();

        // An empty description hides its layout and text together, so no blank section is left on
        // screen.
        if (TextUtils.isEmpty(description)) {
            descriptionLayout.setVisibility(View.GONE);
            descriptionView.setVisibility(View.GONE);
            return;
        }

        descriptionLayout.setVisibility(View.VISIBLE);
        descriptionView.setVisibility(View.VISIBLE);

        // Line breaks become <br> so Html.fromHtml keeps them
        Pattern pattern = Pattern.compile("(\r\n|\r|\n|\n\r)");
        // Because \r\n comes first in the alternation, a Windows line break becomes one <br>
        // rather than two; "a\r\nb" turns into "a<br>b".
        Matcher matcher = pattern.matcher(description);
        // Text with no line break skips replaceAll and goes to fromHtml unchanged.
        if (matcher.find()) {
            description = matcher.replaceAll("<br>");
        }
        // fromHtml also interprets any tags already in the description, not just the inserted
        // <br>.
        descriptionView.setText(Html.fromHtml(description));
    }

    /**
     * A missing or empty style list hides both style views. Each call replaces the TextViews in
     * styleContainer with new ones.
     */
    public final void showStyles(StyleGroup group) {

        // A null group, a null list and an empty list are all handled the same way, by hiding the
        // section.
        if (group == null || group.getStyleList() == null || group.getStyleList().size() == 0) {
            styleLayout.setVisibility(View.GONE);
            styleContainer.setVisibility(View.GONE);
            return;
        } else {
            List<Style> styles = group.getStyleList();
            styleLayout.setVisibility(View.VISIBLE);
            styleContainer.setVisibility(View.VISIBLE);
            // Without an attached activity there is no context for new TextViews, so the section
            // stays visible but its old children are kept.
            if (attachedActivity == null) {
                return;
            }
            styleContainer.removeAllViews();
            for (Style style : styles) {
                TextView view = new TextView(attachedActivity);
                // Each row shows the local name, a space, then the English name; a style named "A"
                // with English name "B" reads "A B".
                view.setText(style.getStyleName() + " " + style.getStyleNameEng());
                view.setTextSize(15);
                view.setTextColor(getResources().getColor(R.color.artist_info_detail_color));
                styleContainer.addView(view);
            }
        }
    }

    public final void attachPresenter() {
        // Called from onViewCreated, so the presenter only reaches this view after initContentView
        // has bound every field.
        presenter.attachView(this);
    }

    @Override
    public void initContentView(LayoutInflater inflater, ViewGroup content){
        // With attachToRoot true, inflate returns content itself, so the lookups below search the
        // whole content group.
        View root = inflater.inflate(R.layout.f_artist_info,content,true);
        styleLayout =  root.findViewById(R.id.style_layout);
        descriptionLayout =  root.findViewById(R.id.artist_info_layout);
        retryView = root.findViewById(R.id.retry_view);
        progressView = root.findViewById(R.id.progress_view);
        statusView = root.findViewById(R.id.status_view);
        areaView = root.findViewById(R.id.artist_info_area);
        styleContainer = root.findViewById(R.id.style_container);
        descriptionView = root.findViewById(R.id.artist_info_content);
        ScrollView scrollLayout = root.findViewById(R.id.artist_info_parent_layout);
        bindInsets(scrollLayout, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // getArguments must not be null here; the id and name come from the caller's bundle, and
        // the name defaults to "".
        artistId = args.getLong("online_artist_id");
        artistName = args.getString("online_artist_name","");
        presenter = new ArtistInfoPresenter();
        presenter.create();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.detach();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloading on every start refreshes the data each time the fragment becomes visible
        // again.
        presenter.reload(artistId);
    }

    @Override
    public void onStop() {
        super.onStop();
        presenter.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        attachPresenter();
    }
}
