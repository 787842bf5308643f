/*
 * Holds the views of the playback control row as final fields for ControlItemBinding to use. The
 * subclass passes twelve views in a fixed parameter order; the constructor keeps ten of them and
 * finds one more by id.
 */
package app.ui.databinding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.mitara.music.R;
import com.mitara.music.ui.widgets.AlphaImageView;

public abstract class ControlItemBindingBase extends ViewDataBinding {

    public final TextView infoText;
    public final LinearLayout leftPanel;
    public final ImageButton menuButton;
    public final View divider;
    public final ImageButton playButton;
    public final ImageButton nextButton;
    public final TextView titleText;
    public final ImageButton prevButton;
    public final LinearLayout rightPanel;
    public final AlphaImageView iconView;
    public final ImageButton favoriteButton;
    /**
     * The sidePanel and menuText arguments are accepted but not kept. favoriteButton is not passed
     * in; it is looked up under R.id.left_btn in the root after the superclass constructor runs.
     */
    public ControlItemBindingBase(final Object _bindingComponent, final View _root, final int _localFieldCount, final AlphaImageView iconView, final TextView titleText, final LinearLayout sidePanel, final ImageButton prevButton, final ImageButton playButton, final ImageButton nextButton, final LinearLayout leftPanel, final LinearLayout rightPanel, final View divider, final ImageButton menuButton, final LinearLayout menuText, final TextView infoText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.iconView = iconView;
        this.titleText = titleText;
        this.prevButton = prevButton;
        this.playButton = playButton;
        this.nextButton = nextButton;
        this.infoText = infoText;
        this.leftPanel = leftPanel;
        this.rightPanel = rightPanel;
        this.divider = divider;
        this.menuButton = menuButton;
        this.favoriteButton = (ImageButton) _root.findViewById(R.id.left_btn);
    }
}
