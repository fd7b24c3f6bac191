/*
 * Resets process-wide state around each Robolectric test. Before it, a new Host serves the "media"
 * authority and the static ad and broadcast fields get fixed values; after it, the image loader
 * singleton is destroyed and the remote-database property is removed. Subclasses fill store, point
 * the app at JSON with remoteDatabase, and check results with the intent and row helpers.
 */
package com.elvania.karaokeoffline;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elvania.Network.AdRequestSetting;
import com.elvania.ffmpeg.AudioBroadcast;
import com.google.firebase.database.FirebaseDatabase;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test starts with the host's MediaStore and none of the app's static state from an earlier
 * test, as a new process would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTest {
    protected Host store;
    protected Application app;

    @Before
    public void startProcess() {
        app = RuntimeEnvironment.getApplication();
        store = Host.mediaStore();
        // Static fields outlive a test under Robolectric, so they are set here rather than left as
        // the previous test changed them.
        AdRequestSetting.activity = true;
        AdRequestSetting.adflag = true;
        AdRequestSetting.adList.clear();
        AdRequestSetting.interstitialAd = null;
        AdRequestSetting.interstitialAd_facebook = null;
        AudioBroadcast.only_once = 0;
    }

    @After
    public void endProcess() {
        ImageLoader.getInstance().destroy();
        System.clearProperty(FirebaseDatabase.FILE_PROPERTY);
    }

    /**
     * Serves this JSON as the remote database.
     */
    protected void remoteDatabase(String json) throws Exception {
        // The temp file lasts until the JVM exits; only the property is cleared in endProcess.
        File file = File.createTempFile("firebase", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), json.getBytes("UTF-8"));
        System.setProperty(FirebaseDatabase.FILE_PROPERTY, file.getAbsolutePath());
    }

    /**
     * Takes the next intent off the shadow application's queue, so a second call returns the one
     * after it, or null when none is left.
     */
    protected Intent nextActivity() {
        return shadowOf(app).getNextStartedActivity();
    }

    protected Intent nextService() {
        return shadowOf(app).getNextStartedService();
    }

    /**
     * The shown row of the list whose text view holds that text.
     */
    protected static View row(RecyclerView list, int textId, String text) {
        // Runs due main-looper work so the list lays out its latest data; only attached children
        // are searched, so a row off the screen is not found.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView textView = list.getChildAt(i).findViewById(textId);
            if (textView != null && text.equals(textView.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /**
     * Counts adapter items of view type 2 rather than laid-out children, so rows off the screen
     * count too.
     */
    protected static int songRows(RecyclerView list) {
        int songs = 0;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            songs += list.getAdapter().getItemViewType(i) == 2 ? 1 : 0;
        }
        return songs;
    }

    protected static <T extends View> T view(Activity activity, int id) {
        return activity.findViewById(id);
    }
}
