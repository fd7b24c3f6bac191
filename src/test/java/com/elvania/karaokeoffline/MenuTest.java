/*
 * Checks the home screen's navigation drawer and its purchase prompt on Robolectric. Each drawer
 * row is pressed in turn, and the intent it starts is read off the shadow application.
 * HomeActivity is then started five times to see the purchase screen open on the fifth start.
 * render advances the looper and draws frames so the drawer's closing animation can finish before
 * the drawer state is checked.
 */
package com.elvania.karaokeoffline;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;

import com.elvania.Network.AdFlags;
import com.elvania.Network.AdRequestSetting;
import com.elvania.karaokeoffline.activity.HomeActivity;
import com.elvania.karaokeoffline.activity.RecordingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MenuTest extends HostTest {

    /**
     * Draws the frames that a device would draw for a second, which run the drawer's animation.
     */
    private static void render(View view) {
        // Needs a laid-out view, because createBitmap throws for a zero width or height.
        Bitmap frame = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // 20 steps of 50 ms give one second of looper time, each followed by a draw.
        for (int i = 0; i < 20; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            view.draw(new Canvas(frame));
        }
    }

    private Intent pressDrawerRow(HomeActivity home, int row) {
        home.drawer.openDrawer(Gravity.LEFT, false);
        assertTrue(home.drawer.isDrawerOpen(Gravity.LEFT));
        RecyclerView rows = view(home, R.id.recycler_drawer);
        // The row index is a child index, so it counts only laid-out rows.
        rows.getChildAt(row).findViewById(R.id.itemLayout).performClick();
        render(home.getWindow().getDecorView());
        assertFalse(home.drawer.isDrawerOpen(Gravity.LEFT));
        // Consumes the started intent, so each press is checked against only its own.
        return nextActivity();
    }

    @Test
    public void eachDrawerRowStartsItsIntentAndClosesTheDrawer() {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);

        assertEquals(RecordingActivity.class.getName(), pressDrawerRow(home, 0).getComponent().getClassName());
        assertEquals(InAppActivity.class.getName(), pressDrawerRow(home, 1).getComponent().getClassName());
        Intent rate = pressDrawerRow(home, 2);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(Uri.parse("market://details?id=com.elvania.karaokeoffline"), rate.getData());
        // Row 3 starts a chooser, whose EXTRA_INTENT holds the send intent with the share text.
        Intent share = pressDrawerRow(home, 3).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Sing along with Karaoke Offline: https://play.google.com/store/apps/details?id=com.elvania.karaokeoffline",
                share.getStringExtra(Intent.EXTRA_TEXT));
        Intent more = pressDrawerRow(home, 4);
        assertEquals(Uri.parse("market://search?q=pub:SampleDeveloper"), more.getData());
    }

    @Test
    public void theFifthStartOpensThePurchaseAndStartsTheCountAgain() {
        for (int start = 1; start <= 5; start++) {
            // Preferences persist across these starts within one test, so the start count builds
            // up; each instance is torn down before the next is built.
            ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
            Intent started = nextActivity();
            if (start < 5) {
                assertNull(started);
            } else {
                assertEquals(InAppActivity.class.getName(), started.getComponent().getClassName());
            }
            home.pause().stop().destroy();
        }
        // The stored counter is back to "0" after the fifth start, so the count begins again.
        assertEquals("0", AdRequestSetting.getPreferencesCustom(app, AdFlags.Inapp_counter, "firstactivity"));
    }
}
