// Stand-in for the data binding runtime (AAR-only): maps a layout id to its binding class.
package androidx.databinding;

import android.view.View;

import java.util.List;

public abstract class DataBinderMapper {
    public abstract ViewDataBinding a(DataBindingComponent bindingComponent, View root, int layoutId);

    public abstract ViewDataBinding a(DataBindingComponent bindingComponent, View[] roots, int layoutId);

    public abstract List<DataBinderMapper> a();
}
