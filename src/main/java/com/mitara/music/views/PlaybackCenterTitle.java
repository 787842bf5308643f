/*
 * Centred, vertical pair of single-line text views for the now-playing title and artist. The
 * constructor builds both through line, and the setters change only their text and the subtitle's
 * visibility.
 */
package com.mitara.music.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Centre of the now-playing title bar: the song title above its artist, one line each. */
public class PlaybackCenterTitle extends LinearLayout {
    public final TextView titleView;
    public final TextView subTitleView;

    public PlaybackCenterTitle(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        titleView = line(context, 16);
        subTitleView = line(context, 12);
        addView(titleView);
        addView(subTitleView);
    }

    /**
     * Builds one centred line that cuts overlong text with an ellipsis at its end; the size is in
     * scaled pixels, so it follows the user's font scale.
     */
    public static TextView line(Context context, int sp) {
        TextView view = new TextView(context);
        view.setSingleLine(true);
        view.setEllipsize(TextUtils.TruncateAt.END);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        return view;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /** An empty subtitle takes no room. */
    public void setSubTitle(String subTitle) {
        subTitleView.setText(subTitle);
        // GONE rather than INVISIBLE, so the title alone is centred vertically; a null subtitle
        // counts as empty too.
        subTitleView.setVisibility(TextUtils.isEmpty(subTitle) ? GONE : VISIBLE);
    }
}
