/*
 * Binds a track list row layout to its views and loads six of them with fixed drawables. The
 * constructors map the root into a 15-slot array, pass fixed slots to TrackItemBindingBase, keep
 * slot 0 as rootLayout, clear the tags on seven views and call invalidateAll. mDirtyFlags is
 * guarded by this object's lock: invalidateAll sets bit 0, e() reports whether any bit is set, and
 * a() takes and clears the flags and loads the drawables when bit 0 was set.
 */
package app.ui.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.mitara.music.R;

import app.music.util.DrawableLoader;

public class TrackItemBinding extends TrackItemBindingBase {

    /**
     * Slot 0 of the binding array, kept here because TrackItemBindingBase has no field for it.
     */
    public final LinearLayout rootLayout;

    public static final ViewDataBinding.IncludedLayouts INCLUDES = null;

    /**
     * Assigns these eight view ids to slots 7 to 14; the constructor's casts use the same numbers,
     * so changing one side means changing the other.
     */
    public static final SparseIntArray VIEW_IDS = new SparseIntArray();

    public long mDirtyFlags = -1L;

    static {
        VIEW_IDS.put(R.id.artists, 7);
        VIEW_IDS.put(R.id.artist_index, 8);
        VIEW_IDS.put(R.id.cover, 9);
        VIEW_IDS.put(R.id.descs, 10);
        VIEW_IDS.put(R.id.duration, 11);
        VIEW_IDS.put(R.id.more, 12);
        VIEW_IDS.put(R.id.order, 13);
        VIEW_IDS.put(R.id.player, 14);
    }


    public TrackItemBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 15, INCLUDES, VIEW_IDS));
    }

    public TrackItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments are positional: slot 9, mapped from R.id.cover, becomes titleText and slot 13,
        // from R.id.order, becomes coverImage, so field names follow parameter order, not view
        // ids.
        super(bindingComponent, root, 0, (TextView) bindings[9], (TextView) bindings[10]
                ,(ImageView) bindings[13]
                , (RelativeLayout) bindings[11], (TextView) bindings[8]
                ,(ImageButton) bindings[1],(ImageButton) bindings[2], (ImageView) bindings[3]
                , (FrameLayout) bindings[12], (TextView) bindings[5], (TextView) bindings[6]
                , (View) bindings[4], (LinearLayout) bindings[7]
                , (View) bindings[14]
        );
        this.playButton.setTag(null);
        this.moreButton.setTag(null);
        this.thumbnail.setTag(null);
        this.subtitleText.setTag(null);
        this.countText.setTag(null);
        this.divider.setTag(null);
        // Assigned after super because the field belongs to this class; its tag is then cleared
        // like the others.
        rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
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
            // Reading and zeroing the flags in one locked step keeps an invalidateAll that arrives
            // meanwhile for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // With bit 0 set, all six drawables are reloaded, including onto the two TextViews
        // subtitleText and countText.
        if ((dirtyFlags & 0x1L) != 0) {

            DrawableLoader.setAsyncResDrawable(this.playButton, R.drawable.ic_play_small_border);
            DrawableLoader.setAsyncResDrawable(this.moreButton, R.drawable.ic_more_small_border);
            DrawableLoader.setAsyncResDrawable(this.thumbnail, R.drawable.ic_list_new);
            DrawableLoader.setAsyncResDrawable(this.subtitleText, R.drawable.ic_list_loved);
            DrawableLoader.setAsyncResDrawable(this.countText, R.drawable.ic_list_local_music);
            DrawableLoader.setAsyncResDrawable(this.divider, R.drawable.btn_check_off_disable_smartisan);
        }
    }

}
