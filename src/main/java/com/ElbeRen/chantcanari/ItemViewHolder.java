/*
 * Holds a row's data binding and forwards taps on the row's root view to the ItemClickListener,
 * passing itself so the listener can reach the binding and the position.
 */
package com.ElbeRen.chantcanari;

import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public final ViewDataBinding binding;
    private final ItemClickListener listener;

    public ItemViewHolder(ViewDataBinding binding, ItemClickListener listener) {
        super(binding.getRoot());
        this.binding = binding;
        this.listener = listener;
        binding.getRoot().setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        listener.onItemClick(view, this);
    }
}
