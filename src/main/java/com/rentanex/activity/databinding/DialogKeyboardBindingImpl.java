/*
 * Wraps the inflated dialog_keyboard root for data binding and passes the component and root
 * straight to ViewDataBinding, with nothing else to set up.
 */
package com.rentanex.activity.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;

/**
 * Binding of layout dialog_keyboard; the layout binds no views.
 */
public class DialogKeyboardBindingImpl extends ViewDataBinding {
    public DialogKeyboardBindingImpl(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}
