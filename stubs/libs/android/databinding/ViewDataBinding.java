package android.databinding;

import android.view.View;

/**
 * Stand-in for the data-binding runtime (not served): a binding over an inflated layout's root.
 */
public abstract class ViewDataBinding {
    /**
     * Both arguments are ignored here, unlike the library, which keeps the root for getRoot().
     */
    protected ViewDataBinding(DataBindingComponent bindingComponent, View root) {
    }
}
