/*
 * Checks that the home screen, started after two songs are added to the test media store, lists
 * both songs and fills its navigation drawer with exactly five rows whose labels come in a fixed
 * order.
 */
package com.elvania.karaokeoffline;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.elvania.karaokeoffline.activity.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class StartTest extends HostTest {

    @Test
    public void homeShowsTheSongsAndTheDrawersFiveRows() throws Exception {
        store.add(Host.audio("Music/alpha.wav", 2, 1), "Alpha", "Ann", "First", 1);
        store.add(Host.audio("Music/beta.wav", 2, 1), "Beta", "Bob", "Second", 2);

        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);

        RecyclerView songs = view(home, R.id.recycler_allSongs);
        assertEquals(2, songRows(songs));
        RecyclerView drawer = view(home, R.id.recycler_drawer);
        assertEquals(5, drawer.getChildCount());
        String[] rows = {"My Recordings", "Remove Ads", "Rate Us", "Share App", "More Apps"};
        for (int i = 0; i < rows.length; i++) {
            // Each label is matched by position, so reordering the drawer's entries fails here
            // even if all five labels remain.
            assertEquals(rows[i], ((TextView) drawer.getChildAt(i).findViewById(R.id.drawer_itemName)).getText().toString());
        }
    }
}
