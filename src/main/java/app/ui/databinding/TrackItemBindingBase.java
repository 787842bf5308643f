/*
 * Holds the track row's views as final fields for TrackItemBinding. The subclass passes fourteen
 * views by position, and the constructor stores ten of them.
 */
package app.ui.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class TrackItemBindingBase extends ViewDataBinding {

    public final ImageView coverImage;
    public final TextView countText;
    public final TextView durationText;
    public final View divider;
    public final TextView artistText;
    public final ImageButton moreButton;
    public final ImageView thumbnail;
    public final ImageButton playButton;
    public final TextView subtitleText;
    public final TextView titleText;
    /**
     * The cover, more, artistsLayout and playerView arguments are accepted but not stored, so only
     * the ten fields above hold views; rootLayout is kept in TrackItemBinding instead.
     */
    public TrackItemBindingBase(Object _bindingComponent, View _root, int _localFieldCount, TextView titleText,
                                   TextView artistText, ImageView coverImage, RelativeLayout cover,
                                   TextView durationText, ImageButton playButton, final ImageButton moreButton,
                                   ImageView thumbnail, FrameLayout more, TextView subtitleText, TextView countText,
                                   final View divider, LinearLayout artistsLayout, View playerView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.artistText = artistText;
        this.coverImage = coverImage;
        this.durationText = durationText;
        this.playButton = playButton;
        this.moreButton = moreButton;
        this.thumbnail = thumbnail;
        this.subtitleText = subtitleText;
        this.countText = countText;
        this.divider = divider;
        this.titleText = titleText;
    }
}
