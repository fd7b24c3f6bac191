/*
 * Builds the home screen. A toolbar is tied to a left drawer through ActionBarDrawerToggle, five
 * drawer rows go to DrawerAdapter, and FragmentSongs fills the frame container. After the views
 * exist, onCreate raises two launch counters, calls setRateInappPlan and asks AdRequestSetting for
 * the first-screen interstitial. The lifecycle callbacks then pass "onresume", "onpause" and
 * "ondestroy" to the banner handling as the activity receives them.
 */
package com.elvania.karaokeoffline.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;

import com.elvania.Network.AdFlags;
import com.elvania.Network.AdRequestSetting;
import com.elvania.karaokeoffline.R;
import com.elvania.karaokeoffline.adapters.DrawerAdapter;
import com.elvania.karaokeoffline.fragments.FragmentSongs;
import com.elvania.karaokeoffline.models.DrawerItem;

import java.util.ArrayList;

/**
 * The home screen: the songs list, with the drawer on the left whose rows DrawerAdapter acts on by
 * position. Each start counts towards the in-app and rating prompts.
 */
public class HomeActivity extends AppCompatActivity {
    /**
     * The ad names that the screens pass to AdRequestSetting. Remote ad settings are stored for
     * each of them.
     */
    public static String[] Activity_name = {"home_Activity", "track_Fragment", "pl_Activity", "search_Activity",
            "recording_Activity", "progress_Activity", "meta_Activity"};
    /**
     * Public field; onBackPressed uses it to close an open drawer before the screen is left.
     */
    public DrawerLayout drawer;
    Toolbar toolbar;
    RecyclerView recyclerViewDrawer;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.drawer_open, R.string.drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        // Row order matters because DrawerAdapter acts on rows by position, so inserting or
        // reordering entries here changes the action each row triggers.
        ArrayList<DrawerItem> drawerItems = new ArrayList<>();
        drawerItems.add(new DrawerItem(R.drawable.ic_drawer_recordings, getString(R.string.drawer_recordings), getString(R.string.drawer_recordings_sub)));
        drawerItems.add(new DrawerItem(R.drawable.ic_drawer_remove_ads, getString(R.string.drawer_remove_ads), getString(R.string.drawer_remove_ads_sub)));
        drawerItems.add(new DrawerItem(R.drawable.ic_drawer_rate, getString(R.string.drawer_rate), getString(R.string.drawer_rate_sub)));
        drawerItems.add(new DrawerItem(R.drawable.ic_drawer_share, getString(R.string.drawer_share), getString(R.string.drawer_share_sub)));
        drawerItems.add(new DrawerItem(R.drawable.ic_drawer_more_apps, getString(R.string.drawer_more_apps), getString(R.string.drawer_more_apps_sub)));
        recyclerViewDrawer = findViewById(R.id.recycler_drawer);
        recyclerViewDrawer.setLayoutManager(new LinearLayoutManager(this));
        recyclerViewDrawer.setAdapter(new DrawerAdapter(this, drawerItems));

        // Only on a fresh start: after recreation the fragment manager restores FragmentSongs
        // itself, and replacing it again would build a second instance.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, new FragmentSongs()).commit();
        }

        // These run outside the savedInstanceState check, so both counters rise on every onCreate,
        // recreation after a rotation included.
        raiseLaunchCounter(AdFlags.Inapp_counter);
        raiseLaunchCounter(AdFlags.Rating_InappCounter);
        AdRequestSetting.setRateInappPlan(this);
        // Activity_name[0] is "home_Activity", the ad name under which this screen's settings are
        // kept.
        AdRequestSetting.showFirstscreenAdd(this, 100, Activity_name[0], getString(R.string.admob_interstitial));
    }

    /**
     * Reads the stored counter under the "firstactivity" suffix, converts it with stringToint and
     * writes back one more, so a stored "3" becomes "4".
     */
    private void raiseLaunchCounter(String counter) {
        int launches = AdRequestSetting.stringToint(AdRequestSetting.getPreferencesCustom(this, counter, "firstactivity"));
        AdRequestSetting.setPreferencesCustom(this, counter, (launches + 1) + "", "firstactivity");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each banner call takes a lifecycle label and this activity; AdsTest shows that after a
        // purchase the "onresume" call hides the banner.
        AdRequestSetting.setUnsetBannerAd("onresume", HomeActivity.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AdRequestSetting.setUnsetBannerAd("onpause", HomeActivity.this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AdRequestSetting.setUnsetBannerAd("ondestroy", HomeActivity.this);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open left drawer and leaves the screen only when the drawer is
        // closed.
        if (drawer.isDrawerOpen(Gravity.LEFT)) {
            drawer.closeDrawer(Gravity.LEFT);
        } else {
            super.onBackPressed();
        }
    }
}
