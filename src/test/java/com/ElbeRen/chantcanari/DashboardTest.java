package com.ElbeRen.chantcanari;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    @Test
    public void launcherListsTitlesAndOpensTheTappedScreen() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(Dashboard_000.class.getName(), launch.getComponent().getClassName());
        Dashboard_000 dashboard = Robolectric.buildActivity(Dashboard_000.class, launch).setup().get();
        RecyclerView recycler = dashboard.findViewById(R.id.recycler);
        recycler.measure(0, 0);
        recycler.layout(0, 0, 1080, 1920);
        View card = recycler.getLayoutManager().findViewByPosition(0);
        assertEquals("Gallery", ((TextView) card.findViewById(R.id.title_view)).getText().toString());
        card.performClick();
        Intent started = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Gallery118035.class.getName(), started.getComponent().getClassName());
    }
}
