/*
 * Binds a dashboard card: a title string goes into the text view, and an observable color is
 * painted as a solid drawable on the image view. Setters record what changed as bits in
 * mDirtyFlags and ask for a rebind. executeBindings later takes and clears those bits under the
 * lock and refreshes only the views they cover. The color is also registered for change
 * notifications, so a later set on the same observable marks it dirty again.
 */
package com.ElbeRen.chantcanari.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ObservableInt;
import android.databinding.ViewDataBinding;
import android.graphics.drawable.ColorDrawable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ElbeRen.chantcanari.BR;
import com.ElbeRen.chantcanari.R;

/**
 * The binding of layout dashboard_item, written by hand as the data binding compiler would
 * generate it: the title goes into titleView, the toolbar color into imageView.
 */
public class DashboardItemBinding extends ViewDataBinding {
    /**
     * Maps each view id to its slot in the array that mapBindings fills; the constructor then
     * casts the views by index.
     */
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.card_view, 0);
        sViewsWithIds.put(R.id.image_view, 1);
        sViewsWithIds.put(R.id.title_view, 2);
    }

    public final FrameLayout cardView;
    public final ImageView imageView;
    public final TextView titleView;

    private String mTitle;
    private ObservableInt mToolbarColor;
    // flag 0 (0x1L): toolbarColor, flag 1 (0x2L): title, flag 2 (0x4L): all
    private long mDirtyFlags = -1;

    public DashboardItemBinding(DataBindingComponent bindingComponent, View root) {
        // The 1 reserves one observed-field slot, which setToolbarColor uses as local id 0.
        super(bindingComponent, root, 1);
        final Object[] bindings = mapBindings(bindingComponent, root, 3, null, sViewsWithIds);
        this.cardView = (FrameLayout) bindings[0];
        this.imageView = (ImageView) bindings[1];
        this.titleView = (TextView) bindings[2];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Setting only bit 2 is enough because executeBindings tests it in both of its masks,
            // 0x5 and 0x6.
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        switch (variableId) {
            case BR.title:
                setTitle((String) variable);
                return true;
            case BR.toolbarColor:
                setToolbarColor((ObservableInt) variable);
                return true;
        }
        return false;
    }

    public void setTitle(String title) {
        this.mTitle = title;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        super.requestRebind();
    }

    public void setToolbarColor(ObservableInt toolbarColor) {
        // Registering under id 0 routes this observable's changes to onFieldChange with
        // localFieldId 0.
        updateRegistration(0, toolbarColor);
        this.mToolbarColor = toolbarColor;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returning true tells the base binding that a rebind is needed; other changes are
        // ignored.
        if (localFieldId == 0 && fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // 0x5 covers the color bit and the all bit, so after setTitle alone the flags are 0x2 and
        // only the text is set. With no observable, the color is 0.
        if ((dirtyFlags & 0x5L) != 0) {
            int color = mToolbarColor != null ? mToolbarColor.get() : 0;
            imageView.setImageDrawable(new ColorDrawable(color));
        }
        if ((dirtyFlags & 0x6L) != 0) {
            titleView.setText(mTitle);
        }
    }

    public static DashboardItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return new DashboardItemBinding(null, inflater.inflate(R.layout.dashboard_item, root, attachToRoot));
    }
}
