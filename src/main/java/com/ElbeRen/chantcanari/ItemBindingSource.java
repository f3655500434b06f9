package com.ElbeRen.chantcanari;

import android.content.Context;

/** A dashboard that gives its adapter the bindings of its items. */
public interface ItemBindingSource {
    ItemBindingUtils getItemBindingUtils();

    /**
     * DashboardAdapter uses only getItemBindingUtils; it takes titles from resources.
     */
    String[] getClassNamesArray(Context context);
}
