package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.ViewDataBinding;

/**
 * Common base of the binding classes, which are written by hand the way the data-binding
 * generator writes them: views are looked up once by id, layout variables are plain fields that
 * their setters apply to the views.
 */
public abstract class BaseBinding extends ViewDataBinding {

    protected BaseBinding(View root) {
        super((Object) null, root, 0);
        // As generated bindings do: the root knows its binding (a rebind after re-attaching finds it).
        setRootTag(root);
    }

    protected static View inflate(LayoutInflater inflater, int layoutId, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(layoutId, parent, false);
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        return root;
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T find(int id) {
        View view = getRoot().findViewById(id);
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + getRoot().getResources().getResourceName(id));
        }
        return (T) view;
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        return false;
    }
}
