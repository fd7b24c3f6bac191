/*
 * Tests the recordings screen and the tag editing it leads to. Setup puts two recordings in
 * karaokeoffline, a song in Music and a work file in karaokeoffline/.tmp into the test media
 * store, and the screen must list only the two recordings. openMenu() opens a row's menu dialog,
 * and confirm() accepts an alert. The tests cover playing, sharing and deleting with an ad row in
 * the list, tag edits that pass through ChangeMetaDataActivity, SaveFileActivity and the
 * ChangeMetaData service, an edit of a file that is not audio, a cover that cannot be read, and
 * two edits run at once on one service.
 */
package com.elvania.karaokeoffline.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.elvania.Network.AdFlags;
import com.elvania.Network.AdRequestSetting;
import com.elvania.ffmpeg.ChangeMetaData;
import com.elvania.karaokeoffline.Host;
import com.elvania.karaokeoffline.HostTest;
import com.elvania.karaokeoffline.R;
import com.elvania.karaokeoffline.adapters.RecordingAdapter;
import com.elvania.karaokeoffline.utils.AppConstant;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

public class RecordingsTest extends HostTest {
    private File first;
    private File second;

    @Before
    public void twoRecordingsASongAndAWorkFile() throws Exception {
        first = Host.audio("karaokeoffline/Record1.mp3", 2, 1);
        second = Host.audio("karaokeoffline/Record2.mp3", 2, 1);
        store.add(first, "First Take", "Me", "Live", 1);
        store.add(second, "Second Take", "Me", "Live", 1);
        // The song outside karaokeoffline and the work file in .tmp must not be listed, which is
        // why the list counts 2.
        store.add(Host.audio("Music/alpha.wav", 2, 1), "Alpha", "Ann", "First", 2);
        store.add(Host.audio("karaokeoffline/.tmp/vocal1.wav", 2, 1), "vocal1", "Ann", "First", 2);
    }

    /**
     * Finds the row by its title text and clicks its share area, which opens a menu dialog. The
     * dialog's decor view is returned so callers can find the share, delete and tag entries in it.
     */
    private View openMenu(RecordingActivity activity, String title) {
        RecyclerView list = view(activity, R.id.recycler_allSongs);
        row(list, R.id.inflate_allsong_textsongname, title).findViewById(R.id.linear_share).performClick();
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /**
     * Accepts the latest alert, then idles the main looper so any work posted by the confirm runs
     * before the assertions.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void listsTheRecordingsThatPlayShareAndDelete() {
        RecordingActivity activity = Robolectric.setupActivity(RecordingActivity.class);
        RecyclerView list = view(activity, R.id.recycler_allSongs);
        assertEquals(2, songRows(list));

        row(list, R.id.inflate_allsong_textsongname, "First Take").findViewById(R.id.inflate_allsong_row).performClick();
        Intent play = nextActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(Uri.parse("content://com.elvania.karaokeoffline.provider/recordings/Record1.mp3"), play.getData());

        openMenu(activity, "Second Take").findViewById(R.id.linear_share).performClick();
        // Sharing goes through a chooser, so the ACTION_SEND intent is read from the chooser's
        // EXTRA_INTENT extra.
        Intent share = nextActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.parse("content://com.elvania.karaokeoffline.provider/recordings/Record2.mp3"),
                share.getParcelableExtra(Intent.EXTRA_STREAM));

        // The ad row goes right below the top recording, which is then deleted.
        AdRequestSetting.setPreferencesCustom(activity, AdFlags.Facebook_Multi_Flag, "true", "Facebook_Multi_Flag");
        // Index 1 places the ad row directly below the first recording in the list.
        activity.addNativeAd(activity, activity.myRecordingDetailsArrayList, 1, (RecordingAdapter) list.getAdapter());
        assertEquals("Second Take", activity.myRecordingDetailsArrayList.get(0).getSongTitle());
        assertTrue(activity.myRecordingDetailsArrayList.get(1).isAds_flag());
        openMenu(activity, "Second Take").findViewById(R.id.linear_delete).performClick();
        confirm();
        // The remaining recording must still be listed after the other one is deleted.
        row(list, R.id.inflate_allsong_textsongname, "First Take");
        assertFalse(second.exists());
        assertEquals(1, songRows(list));
        // Of the four entries added in setup, three remain, so the delete also removes the
        // recording's media store row.
        assertEquals(3, store.query(Uri.parse("content://media/external/audio/media"), null, null, null, null).getCount());

        view(activity, R.id.image_music_delete_all).performClick();
        confirm();
        assertFalse(first.exists());
        // After delete-all the adapter has no items at all, so the ad row is gone as well.
        assertEquals(0, list.getAdapter().getItemCount());
        RecordingActivity again = Robolectric.setupActivity(RecordingActivity.class);
        // A fresh screen with no recordings hides the delete-all button.
        assertEquals(View.INVISIBLE, view(again, R.id.image_music_delete_all).getVisibility());
    }

    /**
     * Edits the first take's title and artist, picks a cover whose EXIF tag turns it a quarter,
     * and saves, with the service run as the host would.
     */
    private void editFirstTake() throws Exception {
        RecordingActivity activity = Robolectric.setupActivity(RecordingActivity.class);
        openMenu(activity, "First Take").findViewById(R.id.linear_meta).performClick();
        Intent tags = nextActivity();
        // The flag "meta" marks a tag edit of an existing recording rather than a new mix.
        assertEquals("meta", tags.getStringExtra("flag"));
        ChangeMetaDataActivity meta = Robolectric.buildActivity(ChangeMetaDataActivity.class, tags).setup().get();
        // The title field opens filled with the recording's current title.
        assertEquals("First Take", ((EditText) view(meta, R.id.edit_song_name)).getText().toString());
        ((EditText) view(meta, R.id.edit_song_name)).setText("Better Take");
        ((EditText) view(meta, R.id.edit_artist_name)).setText("The Singer");
        // The picture's 40 and 20 come back swapped, as width 20 and height 40, once the rotation
        // tag is applied.
        File photo = Host.picture("DCIM/photo.jpg", 40, 20);
        ExifInterface exif = new ExifInterface(photo.getAbsolutePath());
        // Concatenating with "" gives the string form that setAttribute takes.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_ROTATE_90);
        exif.saveAttributes();
        view(meta, R.id.linear_select_image).performClick();
        Intent pick = nextActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picked picture is delivered as a media store URI, as a real picker would return it.
        shadowOf(meta).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(store.addImage(photo)));
        view(meta, R.id.image_done).performClick();
        Intent service = nextService();
        // The saving screen is built before the service runs, so the wait can end when it
        // finishes.
        SaveFileActivity saving = Robolectric.buildActivity(SaveFileActivity.class, nextActivity()).setup().get();
        Robolectric.buildService(ChangeMetaData.class, service).create().startCommand(0, 1);
        Host.waitFor("the new tags", saving::isFinishing);
    }

    @Test
    public void editingTheTagsWritesANewFileAndRemovesTheOld() throws Exception {
        editFirstTake();

        Tag tag = AudioFileIO.read(new File(AppConstant.outPutPath)).getTag();
        byte[] cover = tag.getFirstArtwork().getBinaryData();
        Bitmap turned = BitmapFactory.decodeByteArray(cover, 0, cover.length);
        assertEquals(20, turned.getWidth());
        assertEquals(40, turned.getHeight());
        assertEquals("Better Take", tag.getFirst(FieldKey.TITLE));
        assertEquals("The Singer", tag.getFirst(FieldKey.ARTIST));
        // The album was not edited, so it keeps the value it had in setup.
        assertEquals("Live", tag.getFirst(FieldKey.ALBUM));
        assertFalse(first.exists());
        // Only the edited recording is replaced; the other one is left as it was.
        assertTrue(second.exists());
        assertEquals(HomeActivity.class.getName(), nextActivity().getComponent().getClassName());
    }

    @Test
    public void aFailedTagEditKeepsTheRecordingAndStaysAway() throws Exception {
        // Overwriting the recording with text makes the file not audio, so the edit fails.
        Files.write(first.toPath(), "not audio".getBytes("US-ASCII"));
        editFirstTake();

        assertTrue(first.exists());
        assertFalse(new File(AppConstant.outPutPath).exists());
        // A failed edit queues no further screen, so it does not go home.
        assertNull(nextActivity());
    }

    @Test
    public void aCoverThatCannotBeReadIsRefusedWithAMessage() {
        RecordingActivity activity = Robolectric.setupActivity(RecordingActivity.class);
        openMenu(activity, "First Take").findViewById(R.id.linear_meta).performClick();
        ChangeMetaDataActivity meta = Robolectric.buildActivity(ChangeMetaDataActivity.class, nextActivity()).setup().get();
        view(meta, R.id.linear_select_image).performClick();
        shadowOf(meta).receiveResult(nextActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/99")));
        assertEquals("This image could not be used as the cover.", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Builds the service intent directly. The output file is placed next to the recording and
     * named after the title, and each title also gets its own text file in the cache, so two edits
     * use different files.
     */
    private Intent tagEdit(File recording, String title) {
        return new Intent(app, ChangeMetaData.class).putExtra("audiopath", recording.getAbsolutePath())
                .putExtra("title", title).putExtra("albumname", "Live").putExtra("artistname", "Me")
                .putExtra("outputpath", new File(recording.getParent(), title + ".mp3").getAbsolutePath())
                .putExtra("imageurl", "").putExtra("textpath", new File(app.getCacheDir(), title + ".txt").getAbsolutePath());
    }

    @Test
    public void twoTagEditsAtOnceEachReplaceTheirOwnRecording() throws Exception {
        // A single service instance is given two start commands, with ids 1 and 2, without waiting
        // between them.
        ChangeMetaData service = Robolectric.buildService(ChangeMetaData.class).create().get();
        service.onStartCommand(tagEdit(first, "One"), 0, 1);
        service.onStartCommand(tagEdit(second, "Two"), 0, 2);

        // Both originals must disappear, and each new file must carry the title of its own edit.
        Host.waitFor("both edits", () -> !first.exists() && !second.exists());
        for (String title : new String[]{"One", "Two"}) {
            assertEquals(title, AudioFileIO.read(new File(first.getParent(), title + ".mp3")).getTag().getFirst(FieldKey.TITLE));
        }
    }
}
