/*
 * Maps two known layout resources to their binding classes and checks the root view's tag before
 * building one. Layouts outside the table give null. a() lists one further mapper from the base
 * adapters library.
 */
package app.music;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.mitara.music.R;

import app.ui.databinding.ControlItemBinding;
import app.ui.databinding.TrackItemBinding;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

    /**
     * Maps each layout id to an internal code. SparseIntArray.get returns 0 for an absent id, so
     * the codes start at 1 and 0 means an unknown layout.
     */
    private static final SparseIntArray LAYOUT_CODES = new SparseIntArray(2);

    static {
        LAYOUT_CODES.put(R.layout.album_track_header, 0x01);
        LAYOUT_CODES.put(R.layout.playback_bar, 0x02);
    }

    @Override
    public ViewDataBinding a(DataBindingComponent bindingComponent, View root, int layoutId) {
        // For example, an id not in the table gives 0, skips the switch and returns null.
        int code = LAYOUT_CODES.get(layoutId);
        if (code > 0) {
            Object tag = root.getTag();
            if (tag == null)
                throw new RuntimeException("view must have a tag");
            switch (code) {
                case 0x01:
                    // The tag must equal the expected string exactly. A root with any other
                    // non-null tag throws instead of being bound.
                    if ("layout/album_track_header_0".equals(tag))
                        return new TrackItemBinding(bindingComponent, root);
                    throw new IllegalArgumentException("The tag for album_track_header is invalid. Received: " + tag);
                case 0x02:
                    if ("layout/playback_bar_0".equals(tag))
                        return new ControlItemBinding(bindingComponent, root);
                    throw new IllegalArgumentException("The tag for playback_bar is invalid. Received: " + tag);
            }
        }
        return null;
    }

    @Override
    public ViewDataBinding a(DataBindingComponent bindingComponent, View[] roots, int layoutId) {
        // The multi-root form only checks the first root's tag for a known layout and otherwise
        // returns null. No binding is built here.
        if (roots == null || roots.length == 0)
            return null;

        int code = LAYOUT_CODES.get(layoutId);
        if (code > 0 && roots[0].getTag() == null) {
            throw new RuntimeException("view must have a tag");
        }
        return null;
    }

    @Override
    public List<DataBinderMapper> a() {
        ArrayList<DataBinderMapper> result = new ArrayList<>(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }
}
