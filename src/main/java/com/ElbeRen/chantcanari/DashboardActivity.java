package com.ElbeRen.chantcanari;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Base of the dashboards: the toolbar colors handed to the items, and the Share action.
 */
public abstract class DashboardActivity extends AndromoActivity {
    /**
     * Shared element transitions need Lollipop, API 21.
     */
    protected final boolean sharedElementsEnabled = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

    protected abstract void onToolbarColorsReady(int primaryColor, int secondaryColor);

    protected abstract boolean isShareActionEnabled();

    protected abstract boolean isHiddenActivity();

    protected abstract int getBackgroundImageDrawableId();

    protected abstract boolean getBackgroundImageEnabled();

    protected abstract boolean isRootDashboard();

    protected abstract boolean getShowAdsOnDashboard();

    /** Automatic colors would be taken from the background image, so they need one. */
    protected boolean isAutomaticBackgroundColorEnabled(Context context) {
        // An enabled background with drawable id 0 gives no automatic colors.
        return getBackgroundImageEnabled() && getBackgroundImageDrawableId() != 0;
    }

    /** No palette is taken from a background image here, so the theme gives the toolbar colors. */
    protected boolean usingToolbarColorsFromTheme() {
        return true;
    }

    protected void onToolbarColorsFromTheme() {
        // The second color is the theme's colorPrimaryDark.
        onToolbarColorsReady(ThemeHelper.getThemeColor(this),
                ThemeHelper.getThemeColor(this, R.attr.colorPrimaryDark));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Without this menu there is no share item, so the share branch below never runs.
        if (isShareActionEnabled()) {
            getMenuInflater().inflate(R.menu.dashboard_menu, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_share) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name));
            // The chooser is shown every time, even if the user has set a default app.
            startActivity(Intent.createChooser(shareIntent, getString(R.string.share_using)));
            return true;
        }
        // Other items, Up among them, go on to AndromoActivity's handler.
        return super.onOptionsItemSelected(item);
    }
}
