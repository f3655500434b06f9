package com.ElbeRen.chantcanari;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import java.util.Arrays;

/**
 * Base of the app's screens: sets the screen's layout, makes its toolbar the action bar and, when
 * the parent is reachable, shows the up arrow that leads back to the dashboard.
 */
public abstract class AndromoActivity extends AppCompatActivity {
    /**
     * Stays null when isToolbarEnabled is false.
     */
    protected Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The subclass sets its layout first, because findViewById returns null before a layout is
        // set.
        setContentView();
        if (isToolbarEnabled()) {
            toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            if (isParentReachable()) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        }
    }

    protected void setToolbarTitle(int titleId) {
        setTitle(titleId);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up opens the dashboard directly rather than going back through the stack, and only where
        // the up arrow was shown.
        if (item.getItemId() == android.R.id.home && isParentReachable()) {
            startActivity(Dashboard_000.createIntent(this));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract boolean getHandleCustomWindowColor();

    public abstract String[] getParentClassNamesArray();

    protected abstract boolean isDetailActivity();

    protected abstract boolean isParentReachable();

    protected abstract boolean isToolbarEnabled();

    protected abstract void setContentView();

    public static class MaterialChecker {
        /** Material design, and with it the up navigation, comes with Lollipop. */
        public boolean isEnabledFor(Context context, String design) {
            // Lollipop is API 21. Any design other than "material" is never enabled.
            return "material".equals(design) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        }
    }

    public static class NavigationHelper {
        /** A screen's parent is reachable when the screen is among the classes its parent lists. */
        public boolean isParentReachable(AndromoActivity activity, String design) {
            // The names are compared in full, package included, so parents must list full class
            // names.
            return new MaterialChecker().isEnabledFor(activity, design)
                    && Arrays.asList(activity.getParentClassNamesArray()).contains(activity.getClass().getName());
        }
    }
}
