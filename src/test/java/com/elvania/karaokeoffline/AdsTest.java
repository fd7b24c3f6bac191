/*
 * Robolectric tests of the ad and purchase rules, run through the app's screens and the
 * AdRequestSetting preferences those screens write. Each test seeds preferences or the remote rows
 * given to remoteDatabase, drives HomeActivity, LoadSongActivity or InAppActivity through their
 * lifecycle, then idles the main looper or polls with Host.waitFor until a stored preference or
 * view state shows the result. The helpers read preferences with the same key and suffix pairs the
 * code writes, so a key or suffix change has to be made in both.
 */
package com.elvania.karaokeoffline;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elvania.Network.AdFlags;
import com.elvania.Network.AdRequest;
import com.elvania.Network.AdRequestSetting;
import com.elvania.karaokeoffline.activity.HomeActivity;
import com.elvania.karaokeoffline.activity.LoadSongActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class AdsTest extends HostTest {

    /**
     * Values come back as strings, so counters are compared as "1", "-1" and so on.
     */
    private String preference(String key, String suffix) {
        return AdRequestSetting.getPreferencesCustom(app, key, suffix);
    }

    /**
     * Clicks the purchase button and idles the main looper so the billing result reaches
     * onPurchasesUpdated, then checks both the status text and the stored flag against one
     * expected value.
     */
    private void pressRemoveAds(String status) {
        InAppActivity inApp = Robolectric.setupActivity(InAppActivity.class);
        view(inApp, R.id.btn_purchase).performClick();
        shadowOf(getMainLooper()).idle();
        // A status of "true" expects the done text; any other value expects the not-done text.
        assertEquals(app.getString(status.equals("true") ? R.string.purchase_done : R.string.purchase_not_done),
                ((TextView) view(inApp, R.id.tv_purchase_status)).getText().toString());
        assertEquals(status, preference(AdFlags.purchaseFlag, "InApp"));
    }

    @Test
    public void anUnpaidPurchaseLeavesTheAdsOn() {
        // Without the PaidBilling shadow the test expects the not-done text and a stored flag of
        // "false".
        pressRemoveAds("false");
    }

    @Test
    @Config(shadows = PaidBilling.class, instrumentedPackages = "com.android.billingclient")
    public void aPaidPurchaseTurnsTheAdsOffAndHidesTheBannerOnResume() {
        // Turns the Facebook setting off before the home screen starts, so the MainadView banner
        // starts out visible.
        AdRequestSetting.setPreferencesCustom(app, AdFlags.Facebook_Banner_Interstitial, "false", "Facebook_Banner_Interstitial");
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        View banner = view(home.get(), R.id.MainadView);
        assertEquals(View.VISIBLE, banner.getVisibility());

        // Pause, purchase, resume: the banner is checked only after onResume runs with the flag
        // already stored.
        home.pause();
        pressRemoveAds("true");
        home.resume();
        assertEquals(View.GONE, banner.getVisibility());
    }

    private ActivityController<LoadSongActivity> visitAlbum() {
        // The tagFor and id extras select an album listing; the controller comes back unstarted so
        // each test chooses how far to drive it.
        Intent album = new Intent(app, LoadSongActivity.class).putExtra("tagFor", "Album").putExtra("id", 1L);
        return Robolectric.buildActivity(LoadSongActivity.class, album);
    }

    /**
     * Remote settings that switch full-screen ads on for LoadSongActivity, and the home screen's
     * interstitial loaded.
     */
    private void fullScreenAdsForTheAlbumScreenAfter(int visits) throws Exception {
        // One remote row for pl_Activity, the ad name these tests read after album visits, with
        // the visit count as act_Counter.
        remoteDatabase("{\"results\":[{\"act_Id\":\"100\",\"act_Name\":\"pl_Activity\",\"act_Flag\":\"true\","
                + "\"act_Counter\":\"" + visits + "\",\"act_Init\":\"0\"}]}");
        Robolectric.setupActivity(HomeActivity.class);
        // Waits for the Facebook interstitial the home screen loads, so the later visits have a
        // loaded ad.
        Host.waitFor("the interstitial", () -> AdRequestSetting.interstitialAd_facebook.isAdLoaded());
    }

    @Test
    public void fullScreenAdsShowAfterTheRemoteNumberOfVisitsAndCountAgain() throws Exception {
        fullScreenAdsForTheAlbumScreenAfter(2);

        // With a remote count of 2 the stored counter reads 0, then 1, then -1 on the visit that
        // shows the ad, then 0 as counting restarts.
        String[] counterAfterVisit = {"0", "1", "-1", "0"};
        for (String counter : counterAfterVisit) {
            visitAlbum().setup();
            // Polls with Host.waitFor instead of asserting at once.
            Host.waitFor("the visit's count " + counter, () -> counter.equals(preference(AdFlags.FullScreen_AppCounter, "pl_Activity")));
        }
    }

    @Test
    public void theThousandthVisitShowsTheAdOnlyWhenOnlyOnceAllowsIt() throws Exception {
        // A remote count of 5000 is not reached in this test, so only the thousandth-visit rule
        // can show the ad.
        fullScreenAdsForTheAlbumScreenAfter(5000);

        // With the counter at 999 the next visit is the thousandth; with OnlyOnce "false" it only
        // counts up to "1000".
        AdRequestSetting.setPreferencesCustom(app, AdFlags.FullScreen_AppCounter, "999", "pl_Activity");
        AdRequestSetting.setPreferencesCustom(app, AdFlags.FullScreen_App_OnlyOnce, "false", "pl_Activity");
        visitAlbum().setup();
        Host.waitFor("the waiting visit", () -> "1000".equals(preference(AdFlags.FullScreen_AppCounter, "pl_Activity")));

        AdRequestSetting.setPreferencesCustom(app, AdFlags.FullScreen_AppCounter, "999", "pl_Activity");
        // With OnlyOnce "true" the same visit shows the ad: the counter becomes "-1" and OnlyOnce
        // is set back to "false".
        AdRequestSetting.setPreferencesCustom(app, AdFlags.FullScreen_App_OnlyOnce, "true", "pl_Activity");
        visitAlbum().setup();
        Host.waitFor("the shown ad", () -> "-1".equals(preference(AdFlags.FullScreen_AppCounter, "pl_Activity")));
        assertEquals("false", preference(AdFlags.FullScreen_App_OnlyOnce, "pl_Activity"));
    }

    @Test
    public void withFacebookOffTheGoogleBannerIsShownAndLoaded() throws Exception {
        // A row with act_Id 4001, name "all" and flag false, which the test expects to store
        // "false" for the Facebook setting.
        remoteDatabase("{\"results\":[{\"act_Id\":\"4001\",\"act_Name\":\"all\",\"act_Flag\":\"false\","
                + "\"act_Counter\":\"0\",\"act_Init\":\"0\"}]}");
        Robolectric.setupActivity(HomeActivity.class);
        Host.waitFor("the remote settings", () -> "false".equals(preference(AdFlags.Facebook_Banner_Interstitial, "Facebook_Banner_Interstitial")));

        // Only created, so the listener is attached before start and resume load the banner.
        ActivityController<LoadSongActivity> albums = visitAlbum().create();
        AdView banner = view(albums.get(), R.id.MainadView);
        // A one-element array lets the anonymous listener set the value.
        final boolean[] loaded = {false};
        banner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                loaded[0] = true;
            }
        });
        albums.start().resume().visible();
        Host.waitFor("the banner", () -> loaded[0]);
        assertEquals(View.VISIBLE, banner.getVisibility());
    }

    @Test
    public void remoteRowsGoIntoThePreferencesAndId203StoresNothing() throws Exception {
        // This feed gives named rows in an object, with numbers and booleans instead of strings.
        // Id 102 is expected to write the full-screen flag, counter and init counter for each
        // comma-separated name, 1102 the in-app alert flag and counter, and 203 nothing.
        remoteDatabase("{\"results\":{"
                + "\"a\":{\"act_Id\":102,\"act_Name\":\"search_Activity,recording_Activity\",\"act_Flag\":true,\"act_Counter\":4,\"act_Init\":1},"
                + "\"b\":{\"act_Id\":1102,\"act_Name\":\"-\",\"act_Flag\":false,\"act_Counter\":7,\"act_Init\":0},"
                + "\"c\":{\"act_Id\":203,\"act_Name\":\"track_Fragment\",\"act_Flag\":false,\"act_Counter\":9,\"act_Init\":9}}}");
        Robolectric.setupActivity(HomeActivity.class);
        // The test takes a QueryFlag_FireTme other than "0" as the sign that the fetch finished.
        Host.waitFor("the remote settings", () -> !"0".equals(preference(AdFlags.QueryFlag_FireTme, "Query")));

        for (String screen : new String[]{"search_Activity", "recording_Activity"}) {
            assertEquals("true", preference(AdFlags.FullScreen_Flag_ON_OFF, screen));
            assertEquals("4", preference(AdFlags.FullScreen_ParseCounter, screen));
            assertEquals("1", preference(AdFlags.FullScreen_Init_ParseCounter, screen));
        }
        assertEquals("false", preference(AdFlags.InappAleart_Flag_ON_OFF, "Inapp_activity_dialog"));
        assertEquals("7", preference(AdFlags.InappAleart_ParseCounter, "Inapp_activity_dialog"));
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
        // Every key in the default preferences is checked, so the 203 row may leave no key naming
        // track_Fragment.
        for (String key : preferences.getAll().keySet()) {
            assertFalse(key, key.contains("track_Fragment"));
        }
    }

    @Test
    public void aPurchaseStopsTheInterstitialsAndTheAdRows() throws Exception {
        // The flag is stored before the home screen starts, so the test expects no interstitial
        // objects and no ad rows among the songs.
        AdRequestSetting.setPreferencesCustom(app, AdFlags.purchaseFlag, "true", "InApp");
        store.add(Host.audio("Music/alpha.wav", 2, 1), "Alpha", "Ann", "First", 1);
        store.add(Host.audio("Music/beta.wav", 2, 1), "Beta", "Bob", "Second", 2);
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);

        assertNull(AdRequestSetting.interstitialAd_facebook);
        assertNull(AdRequestSetting.interstitialAd);
        RecyclerView songs = view(home, R.id.recycler_allSongs);
        // Two stored songs give two rows; any ad row would raise the count.
        assertEquals(2, songs.getAdapter().getItemCount());
    }

    @Test
    public void remoteSettingsAreFetchedAgainOnlyAfterTheirInterval() throws Exception {
        remoteDatabase("{\"results\":[{\"act_Id\":\"102\",\"act_Name\":\"search_Activity\",\"act_Flag\":\"true\","
                + "\"act_Counter\":\"3\",\"act_Init\":\"0\"}]}");
        // Fetching is on with a 6-hour interval and the last fetch 5 hours ago, so the first start
        // is expected not to fetch.
        AdRequestSetting.setPreferencesCustom(app, AdFlags.QueryFlag_ON_OFF, "true", "Query");
        AdRequestSetting.setPreferencesCustom(app, AdFlags.QueryFlag_Time, "6", "Query");
        AdRequestSetting.setPreferencesCustom(app, AdFlags.QueryFlag_FireTme, "" + (System.currentTimeMillis() - 5 * 3_600_000L), "Query");
        Robolectric.setupActivity(HomeActivity.class);
        // Idles one second, then checks that the remote row was not applied.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("false", preference(AdFlags.FullScreen_Flag_ON_OFF, "search_Activity"));

        AdRequestSetting.activity = true;
        // Seven hours ago is past the 6-hour interval, so this start fetches and search_Activity's
        // flag becomes "true".
        AdRequestSetting.setPreferencesCustom(app, AdFlags.QueryFlag_FireTme, "" + (System.currentTimeMillis() - 7 * 3_600_000L), "Query");
        Robolectric.setupActivity(HomeActivity.class);
        Host.waitFor("the fetch", () -> "true".equals(preference(AdFlags.FullScreen_Flag_ON_OFF, "search_Activity")));
    }

    @Test
    public void theFacebookCountersCountFromZero() {
        // A first call on a fresh name is expected to store "1"; AdRequest and AdRequestSetting
        // are expected to write the same key.
        AdRequestSetting.setAppCounter(app, "x");
        AdRequestSetting.setInitAppCounter(app, "x");
        AdRequest.setAppCounter(app, "y");
        assertEquals("1", preference(AdFlags.FaceboookAppCounter, "x"));
        assertEquals("1", preference(AdFlags.FaceboookInitAppCount, "x"));
        assertEquals("1", preference(AdFlags.FaceboookAppCounter, "y"));
    }

    @Test
    public void theVersionIsRecordedAndAnUpdateMarksTheUser() {
        // With no version stored, the first call records "1.0" as both previous and new version
        // and user type "2".
        AdRequestSetting.setVersionCode(app, true);
        assertEquals("1.0", preference(AdFlags.appVersionPrev, "version"));
        assertEquals("1.0", preference(AdFlags.appVersionNew, "version"));
        assertEquals("2", preference(AdFlags.userType, "version"));

        // Seeds an earlier 0.9 install; AdRequest.setVersionCode is then expected to keep the
        // previous version, write "1.0" as new and set user type "1".
        AdRequestSetting.setPreferencesCustom(app, AdFlags.appVersionPrev, "0.9", "version");
        AdRequestSetting.setPreferencesCustom(app, AdFlags.appVersionNew, "0.9", "version");
        AdRequestSetting.setPreferencesCustom(app, AdFlags.userType, "0", "version");
        AdRequest.setVersionCode(app, true);
        assertEquals("0.9", preference(AdFlags.appVersionPrev, "version"));
        assertEquals("1.0", preference(AdFlags.appVersionNew, "version"));
        assertEquals("1", preference(AdFlags.userType, "version"));
    }
}
