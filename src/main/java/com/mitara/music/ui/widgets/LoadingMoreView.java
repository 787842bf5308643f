/*
 * Load-more footer that shows either a progress indicator or a failure message. init inflates the
 * layout and looks up both child views. Each setState call hides both views, then reveals at most
 * one of them.
 */
package com.mitara.music.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitara.music.R;

public class LoadingMoreView extends LinearLayout {
    public View progressView;
    public TextView messageView;
    public Context context;

    public LoadingMoreView(Context context) {
        super(context);
        init(context);
    }

    public LoadingMoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public final void init(Context context) {
        this.context = context;
        LinearLayout layout = (LinearLayout) LayoutInflater.from(this.context).inflate(R.layout.list_view_footer_loading_more, null);
        addView(layout);
        // Inflated without a parent, the layout gets explicit full-width, wrap-content params
        // here.
        layout.setLayoutParams(new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        progressView = layout.findViewById(R.id.progressBar);
        messageView = (TextView) layout.findViewById(R.id.textView);

    }

    public void setState(int state) {
        // Both views are hidden first, so any state other than 1 or 0 leaves the footer blank.
        messageView.setVisibility(GONE);
        progressView.setVisibility(GONE);
        // 1 shows the progress, 0 shows the failure message
        if (state == 1) {
            progressView.setVisibility(VISIBLE);
        } else if (state == 0) {
            messageView.setVisibility(VISIBLE);
            messageView.setText(R.string.loaded_more_data_failed);
        }
    }
}
