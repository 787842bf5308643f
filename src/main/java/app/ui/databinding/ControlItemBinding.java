/*
 * Binds the playback control row layout to its views and loads the row's button and divider
 * drawables. The constructors map the inflated root into a 12-slot array, hand fixed slots to
 * ControlItemBindingBase, clear six views' tags and call invalidateAll. mDirtyFlags is guarded by
 * this object's lock: invalidateAll sets bit 0, e() reports whether any bit is set, and a() takes
 * and clears the flags, then loads the drawables when bit 0 was set. No observable fields feed the
 * binding.
 */
package app.ui.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.mitara.music.R;
import com.mitara.music.ui.widgets.AlphaImageView;

import app.music.util.DrawableLoader;

public class ControlItemBinding extends ControlItemBindingBase {

    public static final ViewDataBinding.IncludedLayouts INCLUDES = null;

    /**
     * Assigns these view ids to slots 6 to 11 of the 12 that mapBindings fills; the constructor
     * reads slots by the same numbers.
     */
    public static final SparseIntArray VIEW_IDS = new SparseIntArray();

    /**
     * Starts with every bit set; invalidateAll in the constructor then narrows it to bit 0, the
     * only bit a() checks.
     */
    public long mDirtyFlags = -1L;

    static {
        VIEW_IDS.put(R.id.infoExt, 6);
        VIEW_IDS.put(R.id.info, 7);
        VIEW_IDS.put(R.id.menuText, 8);
        VIEW_IDS.put(R.id.topDivider, 9);
        VIEW_IDS.put(R.id.title, 10);
        VIEW_IDS.put(R.id.leftPanel, 11);
    }


    public ControlItemBinding(final DataBindingComponent bindingComponent, final View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 12, INCLUDES, VIEW_IDS));
    }

    public ControlItemBinding(final DataBindingComponent bindingComponent, final View root, final Object[] bindings) {
        // Slots are passed by position, so the base constructor's parameter order decides which
        // field gets which view; slot 11, from R.id.leftPanel, goes to the parameter the base
        // calls sidePanel, and slot 0 goes to leftPanel.
        super(bindingComponent, root, 0, (AlphaImageView) bindings[7], (TextView) bindings[10], (LinearLayout) bindings[11], (ImageButton) bindings[2], (ImageButton) bindings[5], (ImageButton) bindings[4], (LinearLayout) bindings[0], (LinearLayout) bindings[6], (View) bindings[1], (ImageButton) bindings[3], (LinearLayout) bindings[8], (TextView) bindings[9]);
        this.prevButton.setTag(null);
        this.playButton.setTag(null);
        this.nextButton.setTag(null);
        this.leftPanel.setTag(null);
        this.divider.setTag(null);
        this.menuButton.setTag(null);
        a(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        f();
    }

    @Override
    public boolean e() {
        synchronized(this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void a() {
        long dirtyFlags;
        synchronized(this) {
            // Copying and clearing in one locked block means an invalidateAll racing with this
            // call is either consumed now or left pending for the next pass, never lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Bit 0 is the only flag, so each pass reloads all five drawables or none.
        if ((dirtyFlags & 0x1L) != 0) {

            DrawableLoader.setAsyncResDrawable(this.prevButton, R.drawable.ic_control_btn_prev_border);
            DrawableLoader.setAsyncResDrawable(this.playButton, R.drawable.ic_control_btn_play_border);
            DrawableLoader.setAsyncResDrawable(this.nextButton, R.drawable.ic_control_btn_next_border);
            DrawableLoader.setAsyncResDrawable(this.divider, R.drawable.playlist_divider_horizontal_border);
            DrawableLoader.setAsyncResDrawable(this.menuButton, R.drawable.ic_control_btn_menu_border);
        }
    }

}
