/*
 * Fills the Host store from the top level of a folder of audio files, taking title, artist and
 * album from each file's tags where present and from its name and folder otherwise. It then starts
 * HomeActivity and prints the visible text of the screen and of the opened drawer.
 */
package com.elvania.karaokeoffline;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvania.karaokeoffline.activity.HomeActivity;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Starts the app as Android would, on Robolectric, and prints what the home screen shows. The
 * audio files of the folder that the property "songs" names are the MediaStore's music rows:
 * mvn -B -q test -Dtest=Launcher -Dsongs=/path/to/music
 */
public class Launcher extends HostTest {

    @Test
    public void start() {
        Logger.getLogger("org.jaudiotagger").setLevel(Level.WARNING);
        String folder = System.getProperty("songs");
        // With no property, or a path for which listFiles returns null, no songs are served and
        // the store stays empty.
        File[] files = folder == null ? new File[0] : new File(folder).listFiles();
        for (File file : files == null ? new File[0] : files) {
            // The extension match ignores case, so "Song.MP3" is served, but "notes.txt" and
            // subfolders without such an ending are not.
            if (file.getName().matches("(?i).+\\.(mp3|wav|m4a|ogg|flac)")) {
                serve(file);
            }
        }
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        System.out.println("== " + home.getTitle() + " ==");
        print(home.getWindow().getDecorView());
        home.drawer.openDrawer(Gravity.LEFT, false);
        System.out.println("== drawer ==");
        print(home.findViewById(R.id.recycler_drawer));
    }

    private void serve(File file) {
        // Strips only the last extension: "live.set.mp3" becomes "live.set".
        String title = file.getName().replaceFirst("\\.[^.]+$", "");
        String artist = "<unknown>";
        String album = file.getParentFile().getName();
        try {
            Tag tag = AudioFileIO.read(file).getTag();
            title = tag.getFirst(FieldKey.TITLE).isEmpty() ? title : tag.getFirst(FieldKey.TITLE);
            artist = tag.getFirst(FieldKey.ARTIST).isEmpty() ? artist : tag.getFirst(FieldKey.ARTIST);
            album = tag.getFirst(FieldKey.ALBUM).isEmpty() ? album : tag.getFirst(FieldKey.ALBUM);
        } catch (Exception e) {
            // An unreadable or untagged file keeps the name-based values set above instead of
            // failing the run.
            System.out.println(file + ": no tags, served by its name");
        }
        // The album id is the album name's hash, so files whose tags or folders give the same
        // album name share one id.
        store.add(file, title, artist, album, album.hashCode());
    }

    private static void print(View view) {
        // An invisible or gone view hides its whole subtree, so its descendants are skipped too.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
