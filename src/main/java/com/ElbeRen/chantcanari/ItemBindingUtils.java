package com.ElbeRen.chantcanari;

import android.databinding.ObservableInt;
import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.ViewGroup;

/** Creates and binds the binding of a dashboard item. */
public interface ItemBindingUtils {
    /**
     * imageRatio is "width:height" and sets the item image's height.
     */
    ViewDataBinding createBinding(LayoutInflater inflater, ViewGroup parent, String imageRatio);

    /**
     * The color object is shared, so one change reaches every item.
     */
    void bind(ViewDataBinding binding, String title, ObservableInt toolbarColor);
}
