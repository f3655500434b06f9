package com.ElbeRen.chantcanari;

import android.content.Context;
import android.databinding.ObservableInt;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

/**
 * One item per dashboard title, each bound to its title and to the shared toolbar color.
 */
public class DashboardAdapter extends RecyclerView.Adapter<ItemViewHolder> {
    // The adapter of the dashboard on screen, for refresh().
    private static WeakReference<DashboardAdapter> current = new WeakReference<>(null);

    /**
     * One color is shared by all items, so setting it updates every bound item.
     */
    public final ObservableInt toolbarColor = new ObservableInt();
    public final DataObserver dataObserver = new DataObserver();
    /**
     * Set once the constructor has registered the observer.
     */
    public boolean observerRegistered;

    private final Context context;
    private final ItemBindingUtils itemBindingUtils;
    private final ItemClickListener listener;
    private final String imageRatio;
    private String[] titles;

    public <S extends Context & ItemBindingSource> DashboardAdapter(S source, ItemClickListener listener,
                                                                    String imageRatio) {
        this.context = source;
        this.itemBindingUtils = source.getItemBindingUtils();
        this.listener = listener;
        this.imageRatio = imageRatio;
        titles = context.getResources().getStringArray(R.array.activity_000_titles);
        // onChanged runs during notifyDataSetChanged, before the next layout rebinds the items, so
        // they get the new titles.
        registerAdapterDataObserver(dataObserver.observer);
        observerRegistered = true;
        // Held weakly so a closed dashboard's adapter can still be collected. The last adapter
        // built wins.
        current = new WeakReference<>(this);
    }

    /** Reloads the items of the dashboard on screen, so they show the current titles. */
    public static void refresh() {
        // Null once that adapter is collected, or if none was ever built.
        DashboardAdapter adapter = current.get();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflater comes from the parent, so items take the RecyclerView's theme.
        return new ItemViewHolder(itemBindingUtils.createBinding(
                LayoutInflater.from(parent.getContext()), parent, imageRatio), listener);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        // The position stays below titles.length because getItemCount returns that length.
        itemBindingUtils.bind(holder.binding, titles[position], toolbarColor);
    }

    @Override
    public int getItemCount() {
        return titles.length;
    }

    public final class DataObserver {
        /** Reads the titles again whenever the data set is reported changed. */
        public final RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                // Only full changes reload the titles; range notifications leave them as they
                // were.
                titles = context.getResources().getStringArray(R.array.activity_000_titles);
            }
        };
    }
}
