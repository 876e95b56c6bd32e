/*
 * Lets data binding find the binding class for a layout id through a static map from layout id to
 * a bind method, filled once when the class loads. Only activity_dashboard is registered.
 */
package com.privalio;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.HashMap;
import java.util.Map;

/** Maps the layouts that are inflated through DataBindingUtil to their binding classes. */
public class DataBinderMapperImpl extends DataBinderMapper {

    interface Factory {
        ViewDataBinding bind(View view);
    }

    private static final Map<Integer, Factory> BINDINGS = new HashMap<>();

    static {
        // BINDINGS.put(R.layout.x, XBinding::bind);
        BINDINGS.put(R.layout.activity_dashboard, databinding.ActivityDashboardBinding::bind);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        Factory factory = BINDINGS.get(layoutId);
        // A layout that is not registered gives null instead of a binding.
        return factory == null ? null : factory.bind(view);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // Layouts with several root views are not supported and give null.
        return views.length == 1 ? getDataBinder(component, views[0], layoutId) : null;
    }

    @Override
    public int getLayoutId(String tag) {
        // Tags are not mapped; every tag gives 0.
        return 0;
    }

    @Override
    public String convertBrIdToString(int id) {
        return null;
    }
}
