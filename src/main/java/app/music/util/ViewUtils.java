/*
 * Provides static helpers that change views in place: enabling and dimming them, setting heights
 * through layout params, styling a text view inside a RelativeLayout, and swapping a play or pause
 * image. Two of the helpers block input for 500 ms and restore it from a posted runnable. They
 * restore it only if the view is still attached by then.
 */
package app.music.util;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitara.music.R;

public class ViewUtils {

    /**
     * A view detached before the 500 ms pass stays disabled, since the runnable re-enables only
     * attached views.
     */
    public static void disableBriefly(final View view) {
        view.setEnabled(false);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (view.isAttachedToWindow()) {
                    view.setEnabled(true);
                }
            }
        }, 500);
    }

    public static void setHeightZero(View anchorView) {
        ViewGroup.LayoutParams lp = anchorView.getLayoutParams();
        lp.height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY);
        anchorView.setLayoutParams(lp);
    }

    public static void setWrapContentHeight(View anchorView) {
        ViewGroup.LayoutParams lp = anchorView.getLayoutParams();
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        anchorView.setLayoutParams(lp);
    }

    /**
     * Clearing the listener first means taps in the next 500 ms are ignored; the listener is
     * restored only if the view is still attached.
     */
    public static void setItemClickListenerDelayed(final AdapterView<?> view, final AdapterView.OnItemClickListener listener) {
        view.setOnItemClickListener(null);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (view.isAttachedToWindow()) {
                    view.setOnItemClickListener(listener);
                }
            }
        }, 500);
    }

    public static void applyEnabledAlpha(View itemView, boolean enabled) {
        if (itemView != null) {
            // Disabled items are drawn at 30% opacity, but unlike setViewEnabled their enabled
            // state is left untouched.
            itemView.setAlpha(enabled ? 1 : .3f);
        }
    }

    public static void setButtonEnabled(Button button, boolean enabled) {
        if (button == null)
            return;
        button.setEnabled(enabled);
        button.setAlpha(enabled ? 1.0f : 0.3f);
    }

    public static void setViewEnabled(View view, boolean enabled) {
        if (view != null) {
            view.setEnabled(enabled);
            view.setAlpha(enabled ? 1.0f : 0.3f);
        }
    }

    /**
     * Only the enabled flag is set; no alpha is applied.
     */
    public static void setMenuItemEnabled(MenuItem item, boolean enabled) {
        if (item != null) {
            item.setEnabled(enabled);
        }
    }

    /**
     * Assumes the text view sits directly in a RelativeLayout with RelativeLayout.LayoutParams,
     * otherwise the casts throw ClassCastException. The text size and padding are raw pixels, and
     * the LEFT_OF rule is removed so the margins below decide placement.
     */
    public static void styleTextWithMargins(final TextView textView, final boolean isFirstLine, boolean isVisible) {
        final RelativeLayout textViewParent = (RelativeLayout)textView.getParent();
        textViewParent.setPadding(5, 0, 0, 0);
        textViewParent.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36.0f);
        textView.setMaxEms(11);
        Context context = textView.getContext();

        RelativeLayout.LayoutParams  layoutParams = (RelativeLayout.LayoutParams)textView.getLayoutParams();
        layoutParams.removeRule(RelativeLayout.LEFT_OF);

        // On the first line, or on the devices these checks match, the view gets 72 px margins on
        // both sides and a 130 dp maximum width. The parent's height is set to the status bar
        // height only when isVisible is true. Every other case gets a 12 dp left margin and keeps
        // its right margin.
        if (isFirstLine || DeviceChecks.isTrident() || DeviceChecks.isAtollOrSailor()) {
            if (isVisible) {
                ViewGroup.LayoutParams layoutParamsParent = textViewParent.getLayoutParams();
                layoutParamsParent.height = WindowUtils.getStatusBarHeight();
            }
            layoutParams.leftMargin = 72;
            layoutParams.rightMargin = 72;
            textView.setMaxWidth((int) DimensionUtils.dpToPx(textView.getResources(), 130.0f));
        } else {
            layoutParams.leftMargin = MusicUtils2.dpToPx(context, 12.0);
        }
    }

    /**
     * Same as styleTextWithMargins with isVisible true.
     */
    public static void styleTextView(final TextView textView, boolean isFirstLine) {
        styleTextWithMargins(textView, isFirstLine, true);
    }

    /**
     * True selects the cover_pause drawable and false selects cover_play.
     */
    public static void setToggleImage(ImageView cIndicate, boolean showPlayIndicate) {
        if (showPlayIndicate) {
            cIndicate.setImageResource(R.drawable.cover_pause);
        } else {
            cIndicate.setImageResource(R.drawable.cover_play);
        }
    }

    /**
     * Ignores a null view; the height is in pixels, and setLayoutParams requests a new layout.
     */
    public static void setHeight(View view, int animationHeight) {
        if (view == null)
            return;
        ViewGroup.LayoutParams param = view.getLayoutParams();
        param.height = animationHeight;
        view.setLayoutParams(param);
    }
}
