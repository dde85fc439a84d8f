package android.databinding;

import android.view.View;

/**
 * Stand-in for the data-binding runtime (not served): a binding over an inflated layout's root.
 */
public abstract class ViewDataBinding {
    protected final View mRoot;

    protected ViewDataBinding(DataBindingComponent bindingComponent, View root) {
        mRoot = root;
    }
}
