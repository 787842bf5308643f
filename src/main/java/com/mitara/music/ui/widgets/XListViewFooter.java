/*
 * Builds a load-more footer row: an inner content layout, padded by 12dp, holding a small spinner
 * and a hint text. setState chooses which of the two is visible and which hint text shows.
 * setBottomMargin, hide and show change the layout params of the inner content, not of the footer
 * itself. This works only because the constructor adds content with LinearLayout.LayoutParams, so
 * the later casts of getLayoutParams succeed.
 */
package com.mitara.music.ui.widgets;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mitara.music.R;

/**
 * Load-more footer of the lists: a hint, or a spinner while loading. Its bottom margin grows as
 * the user pulls the list up past its end.
 */
public class XListViewFooter extends LinearLayout {
    public static final int STATE_NORMAL = 0;
    public static final int STATE_READY = 1;
    public static final int STATE_LOADING = 2;
    /** Nothing shown: no data yet. */
    public static final int STATE_NONE = 3;

    public final LinearLayout content;
    public final ProgressBar progressBar;
    public final TextView hintView;
    public int state = STATE_NONE;

    public XListViewFooter(Context context) {
        super(context);
        // 12dp in pixels. With a density of 2.0 this is 24 px; the cast truncates any fraction.
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        content = new LinearLayout(context);
        content.setGravity(Gravity.CENTER);
        content.setPadding(pad, pad, pad, pad);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        hintView = new TextView(context);
        hintView.setPadding(pad, 0, pad, 0);
        content.addView(progressBar);
        content.addView(hintView);
        // These LinearLayout params give content a bottomMargin and make the casts in
        // getBottomMargin, setBottomMargin, hide and show valid.
        addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // STATE_NONE hides both the spinner and the hint, so the footer shows only its padding
        // until another state is set.
        setState(STATE_NONE);
    }

    public void setState(int state) {
        this.state = state;
        progressBar.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
        // For LOADING and NONE the hint is gone, and its text keeps whatever the last NORMAL or
        // READY call set.
        hintView.setVisibility(state == STATE_NORMAL || state == STATE_READY ? View.VISIBLE : View.GONE);
        if (state == STATE_NORMAL) {
            hintView.setText(R.string.xlistview_footer_hint_normal);
        } else if (state == STATE_READY) {
            hintView.setText(R.string.xlistview_footer_hint_ready);
        }
    }

    public int getBottomMargin() {
        return ((LayoutParams) content.getLayoutParams()).bottomMargin;
    }

    public void setBottomMargin(int height) {
        // A negative height is ignored and the margin stays as it was; 0 is accepted and clears
        // the margin.
        if (height < 0) {
            return;
        }
        LayoutParams lp = (LayoutParams) content.getLayoutParams();
        lp.bottomMargin = height;
        content.setLayoutParams(lp);
    }

    /** Collapses the footer to no height; it stays in the list. */
    public void hide() {
        LayoutParams lp = (LayoutParams) content.getLayoutParams();
        lp.height = 0;
        content.setLayoutParams(lp);
    }

    public void show() {
        LayoutParams lp = (LayoutParams) content.getLayoutParams();
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        content.setLayoutParams(lp);
    }
}
