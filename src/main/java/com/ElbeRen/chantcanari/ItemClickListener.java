/*
 * Callback a view holder calls when its row is tapped.
 */
package com.ElbeRen.chantcanari;

import android.view.View;

public interface ItemClickListener {
    void onItemClick(View view, ItemViewHolder viewHolder);
}
