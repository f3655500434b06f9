/*
 * Launches the app's launcher activity under Robolectric and lays out its recycler so that the
 * first card exists. It then checks the card's title and color, what tapping it starts, the share
 * chooser, and a live color change.
 */
package com.ElbeRen.chantcanari;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    private Dashboard_000 dashboard;
    private View card;

    @Before
    public void startLauncherEntry() {
        Context context = RuntimeEnvironment.getApplication();
        // Resolving the launch intent checks that the manifest's launcher entry is Dashboard_000.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(Dashboard_000.class.getName(), launch.getComponent().getClassName());
        dashboard = Robolectric.buildActivity(Dashboard_000.class, launch).setup().get();
        RecyclerView recycler = dashboard.findViewById(R.id.recycler);
        // Measuring and laying out at 1080 by 1920 makes the recycler create and bind its first
        // row, which card holds.
        recycler.measure(0, 0);
        recycler.layout(0, 0, 1080, 1920);
        card = recycler.getLayoutManager().findViewByPosition(0);
    }

    private int cardColor() {
        // The binding paints the color as a ColorDrawable, so its color can be read back directly.
        return ((ColorDrawable) ((ImageView) card.findViewById(R.id.image_view)).getDrawable()).getColor();
    }

    @Test
    public void listsTitlesAndOpensTheTappedScreen() {
        assertEquals("Chant Canari", dashboard.getSupportActionBar().getTitle().toString());
        assertEquals("Gallery", ((TextView) card.findViewById(R.id.title_view)).getText().toString());
        // Before any toolbar colors arrive, the card shows the theme's primary color.
        assertEquals(ThemeHelper.getThemeColor(dashboard), cardColor());
        card.performClick();
        Intent started = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Gallery118035.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void sharesTheAppNameThroughAChooser() {
        // The menu item is handled directly, without inflating a menu.
        dashboard.onOptionsItemSelected(new RoboMenuItem(R.id.action_share));
        Intent chooser = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share using", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Chant Canari", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void positionOutsideTheClassListStartsNothing() {
        // A position past the end of the list of screens, and a holder that was created but never
        // bound, must both start no activity.
        dashboard.onItemClick(card, 1, 1, null);
        RecyclerView recycler = dashboard.findViewById(R.id.recycler);
        ItemViewHolder unbound = (ItemViewHolder) recycler.getAdapter().createViewHolder(recycler, 0);
        unbound.itemView.performClick();
        assertNull(shadowOf(dashboard).getNextStartedActivity());
    }

    @Test
    public void newToolbarColorReachesTheBoundItem() {
        // The new color reaches the already bound card once the main looper runs the rebind.
        dashboard.onToolbarColorsReady(Color.RED, Color.BLACK);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Color.RED, cardColor());
    }
}
