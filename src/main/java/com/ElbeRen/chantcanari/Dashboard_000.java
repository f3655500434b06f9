/*
 * Shows a vertical list of dashboard cards and opens the screen whose class name sits at the
 * tapped card's position in the activity_000_classes array. onCreate wires a RecyclerView to a
 * DashboardAdapter, with this activity serving as both the click listener and the binding source.
 * When shared elements are enabled, a tap pairs the card's image and title, the system bar
 * backgrounds and the toolbar with transition names chosen from the target screen's app bar
 * layout; otherwise the launch has no shared elements. Toolbar colors are pushed into the
 * adapter's observable color, and on return the enter transition waits for the list's next draw.
 */
package com.ElbeRen.chantcanari;

import android.content.Context;
import android.content.Intent;
import android.databinding.ObservableInt;
import android.databinding.ViewDataBinding;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.ElbeRen.chantcanari.databinding.DashboardItemBinding;

import java.util.ArrayList;
import java.util.List;

public class Dashboard_000 extends DashboardActivity implements ItemClickListener, ItemBindingSource {
    /**
     * Being true, this makes isRootDashboard return true, so isParentReachable always returns
     * false.
     */
    private static final boolean rootDashboard = true;
    /**
     * Static, so one checker is shared by every instance of this activity.
     */
    private static AndromoActivity.MaterialChecker materialChecker = new AndromoActivity.MaterialChecker();
    private DashboardAdapter adapter;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Static and created on the first getItemBindingUtils call, then reused by all later
     * instances.
     */
    private static ItemBindingHelper itemBindingUtils;
    private boolean transitionEnabled = true;
    private boolean postponeEnabled = true;

    /**
     * FLAG_ACTIVITY_CLEAR_TOP makes an instance already in the task come forward, finishing the
     * activities above it, instead of stacking a new copy.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, Dashboard_000.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    @Override
    public void onBackPressed() {
        // Halts any fling still in progress before the activity goes away.
        if (recyclerView != null) {
            recyclerView.stopScroll();
        }
        super.onBackPressed();
    }

    @Override
    protected void onToolbarColorsReady(final int primaryColor, int secondaryColor) {
        if (adapter != null) {
            ObservableInt toolbarColor = adapter.toolbarColor;
            // Only a changed color is set, and set() notifies the bound item views, which then
            // re-run their bindings.
            if (primaryColor != toolbarColor.get()) {
                toolbarColor.set(primaryColor);
            }
        }
    }

    @Override
    public void onItemClick(View view, ItemViewHolder viewHolder) {
        // The adapter position is -1 when the holder is not bound to a position; the bounds check
        // below ignores it.
        onItemClick(view, viewHolder.getAdapterPosition(), viewHolder.getItemId(), viewHolder.binding);
    }

    public void onItemClick(View view, int position, long id, final ViewDataBinding binding) {
        final String[] classes = getResources().getStringArray(R.array.activity_000_classes);
        // Positions outside the class list are ignored, so a titles array longer than the classes
        // array gives items that do nothing when tapped.
        if (position >= 0 && position < classes.length) {
            if (sharedElementsEnabled) {
                // Reads the app_bar_layout theme attribute of the target activity, so the shared
                // elements can be matched to the app bar that screen will show.
                int appBarLayout = ActivityUtils.resolveAppBarLayout(
                        ActivityUtils.buildIntent(this, classes[position]), R.attr.app_bar_layout);
                // A layout matching no case keeps these defaults: an image and no collapsing
                // toolbar. standard_app_bar_with_image_inside sets only hasImage, so
                // hasCollapsingToolbar stays false.
                boolean hasImage = true;
                boolean hasCollapsingToolbar = false;
                switch (appBarLayout) {
                    case R.layout.collapsing_app_bar_no_image:
                        hasCollapsingToolbar = true;
                        hasImage = false;
                        break;
                    case R.layout.collapsing_app_bar_with_image:
                        hasCollapsingToolbar = true;
                        hasImage = true;
                        break;
                    case R.layout.standard_app_bar_no_image:
                        hasCollapsingToolbar = false;
                        hasImage = false;
                        break;
                    case R.layout.standard_app_bar_with_image_inside:
                        hasImage = true;
                        break;
                    case R.layout.standard_app_bar_with_image_outside:
                        hasImage = true;
                        break;
                }
                // Casts the generic binding and throws ClassCastException if it is not a
                // DashboardItemBinding.
                final DashboardItemBinding itemBinding = getBinding(binding);
                if (itemBinding.cardView != null) {
                    // Appending the item id keeps each card's transition names distinct, so only
                    // the tapped card's views match the names in this window.
                    ViewCompat.setTransitionName(itemBinding.cardView, "item_root_" + id);
                }
                if (itemBinding.imageView != null) {
                    ViewCompat.setTransitionName(itemBinding.imageView, "item_image_" + id);
                }
                View statusBar = findViewById(android.R.id.statusBarBackground);
                View navigationBar = findViewById(android.R.id.navigationBarBackground);
                final List<Pair<View, String>> pairs = new ArrayList<>(8);
                if (itemBinding.imageView != null) {
                    // A plain color drawable, or a target without an image, sends the card image
                    // into the target's app bar. A picture drawable going to a screen with an
                    // image lands on activity_image instead.
                    if (itemBinding.imageView.getDrawable() instanceof ColorDrawable || !hasImage) {
                        pairs.add(Pair.create(itemBinding.imageView, "app_bar_layout"));
                    } else {
                        pairs.add(Pair.create(itemBinding.imageView, "activity_image"));
                    }
                }
                if (itemBinding.titleView != null) {
                    ViewCompat.setTransitionName(itemBinding.titleView, "item_title_" + id);
                    // The title flies into the collapsing toolbar when the target has one, and
                    // into the standard toolbar otherwise.
                    if (hasCollapsingToolbar) {
                        pairs.add(Pair.create(itemBinding.titleView, "collapsing_toolbar"));
                    } else {
                        pairs.add(Pair.create(itemBinding.titleView, "toolbar"));
                    }
                }
                // A bar the window does not draw has no view, and a null shared element is refused.
                if (statusBar != null) {
                    pairs.add(Pair.create(statusBar, "android:status:background"));
                }
                if (navigationBar != null) {
                    pairs.add(Pair.create(navigationBar, "android:navigation:background"));
                }
                pairs.add(Pair.create(toolbar, "toolbar"));
                final String className = classes[position];
                // makeSceneTransitionAnimation takes an array of pairs, so the list is copied into
                // a raw Pair array of the same size.
                Pair[] pairArr = new Pair[pairs.size()];
                pairs.toArray(pairArr);
                ActivityCompat.startActivity(this, ActivityUtils.buildIntent(this, className),
                        ActivityOptionsCompat.makeSceneTransitionAnimation(this, pairArr).toBundle());
            } else {
                ActivityLauncher.launch(this, classes[position]);
            }
            // Runs after either launch path, but only for taps that are within range.
            TransitionState.active = false;
            TransitionState.position = 0;
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Dashboard_000_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Dashboard";
    }

    @Override
    protected boolean isShareActionEnabled() {
        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return true;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.material_dashboard_vertical_main);
    }

    @Override
    protected void onResume() {
        super.onResume();
        DashboardAdapter.refresh();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Dashboard_000_activity_title);
        recyclerView = findViewById(R.id.recycler);
        // Declares that adapter changes do not resize the RecyclerView itself, so it can skip
        // relaying out its own bounds.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter receives this activity twice, once as its click listener and once as its
        // binding source, along with the string "16:9".
        adapter = new DashboardAdapter(this, this, "16:9");
        recyclerView.setAdapter(adapter);
        // Without automatic background color, or when theme colors are in use, the toolbar colors
        // are taken from the theme right away.
        if (!isAutomaticBackgroundColorEnabled(this) || usingToolbarColorsFromTheme()) {
            onToolbarColorsFromTheme();
        }
    }

    /**
     * Walks the tree depth first, detaching each background drawable's callback and then emptying
     * every group once its children have been visited.
     */
    private void unbindDrawables(View view) {
        if (view != null) {
            if (view.getBackground() != null) {
                // Clearing the callback stops the drawable from holding a reference back to the
                // view.
                view.getBackground().setCallback(null);
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    unbindDrawables(((ViewGroup) view).getChildAt(i));
                }
                ((ViewGroup) view).removeAllViews();
            }
        }
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isHiddenActivity() {
        return false;
    }

    @Override
    protected int getBackgroundImageDrawableId() {
        return 0;
    }

    @Override
    protected boolean getBackgroundImageEnabled() {
        return false;
    }

    @Override
    protected boolean isRootDashboard() {
        return rootDashboard;
    }

    @Override
    protected boolean getShowAdsOnDashboard() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        // Short-circuits to false while rootDashboard is true, so the material checker is never
        // consulted here.
        return !isRootDashboard() && materialChecker.isEnabledFor(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public String[] getClassNamesArray(Context context) {
        // Returns the same array as getParentClassNamesArray, but resolved through the given
        // context rather than this activity.
        return context.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    public ItemBindingUtils getItemBindingUtils() {
        if (itemBindingUtils == null) {
            itemBindingUtils = new ItemBindingHelper();
        }
        return itemBindingUtils;
    }

    public Class<DashboardItemBinding> getItemBindingClass() {
        return DashboardItemBinding.class;
    }

    public DashboardItemBinding getBinding(ViewDataBinding binding) {
        return DashboardItemBinding.class.cast(binding);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        super.onActivityReenter(resultCode, data);
        if (sharedElementsEnabled) {
            // Holds the returning transition until the list is ready to draw, so the shared
            // elements can find their views in the recycled cards.
            supportPostponeEnterTransition();
            recyclerView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Removing the listener first makes it fire only once; returning true lets
                    // that frame draw.
                    recyclerView.getViewTreeObserver().removeOnPreDrawListener(this);
                    supportStartPostponedEnterTransition();
                    return true;
                }
            });
        }
    }

    private void setPalette(android.support.v7.graphics.Palette palette) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters only an observer the adapter reports as registered. The
        // IllegalStateException that RecyclerView.Adapter throws for an unknown observer is
        // swallowed, so teardown continues.
        if (adapter.observerRegistered && adapter.dataObserver != null) {
            try {
                adapter.unregisterAdapterDataObserver(adapter.dataObserver.observer);
            } catch (IllegalStateException e) {
            }
        }
    }
}
