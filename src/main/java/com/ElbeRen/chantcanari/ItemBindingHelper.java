/*
 * Creates dashboard item bindings whose image height follows a ratio to the screen width, and
 * binds each item's title and the shared toolbar color.
 */
package com.ElbeRen.chantcanari;

import android.databinding.ObservableInt;
import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.ElbeRen.chantcanari.databinding.DashboardItemBinding;

public class ItemBindingHelper implements ItemBindingUtils {

    /** The item image is as wide as the list, its height given by the "width:height" ratio. */
    @Override
    public ViewDataBinding createBinding(LayoutInflater inflater, ViewGroup parent, String imageRatio) {
        DashboardItemBinding binding = DashboardItemBinding.inflate(inflater, parent, false);
        String[] ratio = imageRatio.split(":");
        int width = parent.getResources().getDisplayMetrics().widthPixels;
        // Height is the width times the second number over the first, in integer pixels: with
        // "16:9" on a 1080 px screen, 1080*9/16 gives 607.
        binding.imageView.getLayoutParams().height =
                width * Integer.parseInt(ratio[1]) / Integer.parseInt(ratio[0]);
        return binding;
    }

    @Override
    public void bind(ViewDataBinding binding, String title, ObservableInt toolbarColor) {
        binding.setVariable(BR.title, title);
        binding.setVariable(BR.toolbarColor, toolbarColor);
        binding.executePendingBindings();
    }
}
