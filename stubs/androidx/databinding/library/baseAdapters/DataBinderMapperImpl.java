// Stand-in for the data binding runtime (AAR-only): the base adapters' mapper, which knows no layouts.
package androidx.databinding.library.baseAdapters;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
    @Override
    public ViewDataBinding a(DataBindingComponent bindingComponent, View root, int layoutId) {
        return null;
    }

    @Override
    public ViewDataBinding a(DataBindingComponent bindingComponent, View[] roots, int layoutId) {
        return null;
    }

    @Override
    public List<DataBinderMapper> a() {
        return new ArrayList<>();
    }
}
