/*
 * Drives the karaoke flow on Robolectric, from backing-track extraction through recording to
 * saving a mixed MP3. Setup gives a song file with a 2000 ms duration, a media player that reports
 * 60 seconds for any source, and a microphone that fills every read with the byte 7. extract()
 * starts ProgressActivity and then runs the service intent it queued by hand; pressRecord() and
 * startTake() pass through the permission screen and wait for the take file to grow. The tests
 * then check the backing track's samples, the take's WAV header and samples, pause, resume and
 * cancel, the no-headset dialog, and the save chain through ChangeMetaDataActivity,
 * SaveFileActivity and AudioMixer. Queued activities and services only run when a test takes them
 * with nextActivity() or nextService() and builds them, so the order of those calls follows the
 * app's own order.
 */
package com.elvania.karaokeoffline.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elvania.ffmpeg.AudioMixer;
import com.elvania.ffmpeg.ExtractAudioService;
import com.elvania.karaokeoffline.Host;
import com.elvania.karaokeoffline.HostTest;
import com.elvania.karaokeoffline.R;
import com.elvania.karaokeoffline.utils.AppConstant;
import com.karumi.dexter.DexterActivity;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

public class KaraokeTest extends HostTest {
    private File song;
    /**
     * Kept so tests can later pause, stop or destroy the screen that extract() started.
     */
    private ActivityController<ProgressActivity> progress;

    @Before
    public void aStereoSongAndAMicrophone() throws Exception {
        song = Host.audio("Music/alpha.wav", 2, 2);
        // The shadow retriever answers with this duration only for this exact path; the other
        // files made in the tests get no duration entry here.
        ShadowMediaMetadataRetriever.addMetadata(song.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        // Every player source reports 60,000 ms, which is why the end-time label is expected to
        // read 1:00.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                // Each sample is two bytes of 7, so every 16-bit little-endian sample in a take
                // reads 0x0707, which the headset test checks.
                Arrays.fill(audioData, offsetInBytes, offsetInBytes + sizeInBytes, (byte) 7);
                try {
                    // The short sleep paces the reads, so the take file grows over time and the
                    // pause test can watch it stop and start again.
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so the thread running the recording can still
                    // see that it was interrupted.
                    Thread.currentThread().interrupt();
                }
                // Returning the full size reports every read as complete.
                return sizeInBytes;
            }
        });
    }

    /**
     * The intent carries the song's path and tags; setup() runs the screen through resume, then
     * the extraction service it queued is built and started by hand with start id 1. Waiting for
     * either the visible player or a finishing screen lets the mono test use the same helper, and
     * the activity is returned in both cases.
     */
    private ProgressActivity extract(File file) throws Exception {
        Intent intent = new Intent(app, ProgressActivity.class).putExtra("songUri", file.getAbsolutePath())
                .putExtra("songname", "Alpha").putExtra("ArtistName", "Ann").putExtra("AlbumName", "First")
                .putExtra("imageUri", "content://media/external/audio/albumart/1").putExtra("song_id", "1");
        progress = Robolectric.buildActivity(ProgressActivity.class, intent).setup();
        ProgressActivity activity = progress.get();
        Robolectric.buildService(ExtractAudioService.class, nextService()).create().startCommand(0, 1);
        Host.waitFor("the backing track", () -> activity.linearLayoutPlayerView.getVisibility() == View.VISIBLE
                || activity.isFinishing());
        return activity;
    }

    /**
     * Clicks record, then idles the main looper so the permission request has queued the Dexter
     * screen. RECORD_AUDIO is granted before that screen is built so its check passes, and the
     * looper is idled again so the answer reaches ProgressActivity.
     */
    private void pressRecord(ProgressActivity activity) {
        view(activity, R.id.btn_recording).performClick();
        shadowOf(getMainLooper()).idle();
        Intent dexter = nextActivity();
        assertEquals(DexterActivity.class.getName(), dexter.getComponent().getClassName());
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Robolectric.buildActivity(DexterActivity.class, dexter).setup();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Records through the headset until the WAV holds some sound.
     */
    private File startTake(ProgressActivity activity) throws Exception {
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(true);
        // The headset is turned on before the press; the no-headset test shows that without it a
        // dialog appears and no take file is created.
        pressRecord(activity);
        File take = new File(activity.mRcordFilePath);
        // 20,000 bytes is far past a 44-byte header, so the file surely holds samples when this
        // returns.
        Host.waitFor("the recording", () -> take.length() > 20_000);
        return take;
    }

    /**
     * Starts a take and ends it with the stop button in the recording dialog that startTake()
     * leaves open.
     */
    private void recordTake(ProgressActivity activity) throws Exception {
        startTake(activity);
        ShadowDialog.getLatestDialog().findViewById(R.id.image_stop_recording).performClick();
    }

    /**
     * Decoding as ISO-8859-1 maps each byte to one char, so the index of "data" is also a byte
     * offset. Adding 8 skips the tag and its 4-byte size; with a 44-byte header the tag is at 36
     * and samples start at 44. An odd trailing byte is dropped by the halving.
     */
    private static short[] samples(File wav) throws Exception {
        byte[] bytes = Files.readAllBytes(wav.toPath());
        int data = new String(bytes, "ISO-8859-1").indexOf("data") + 8;
        short[] samples = new short[(bytes.length - data) / 2];
        ByteBuffer.wrap(bytes, data, bytes.length - data).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(samples);
        return samples;
    }

    @Test
    public void aStereoSongGivesABackingTrackWithoutItsCentreThatPlays() throws Exception {
        ProgressActivity activity = extract(song);

        // The backing track must be written inside a folder named .tmp.
        File track = new File(activity.preViewPath);
        assertEquals(".tmp", track.getParentFile().getName());
        short[] samples = samples(track);
        // More than 40,000 samples means real audio was written, not just a header.
        assertTrue(samples.length > 40_000);
        for (short sample : samples) {
            // Both channels carry the same tone, so removing what they share should leave near
            // silence; the bound of 4 allows for small rounding.
            assertTrue("the tone both channels share is taken out", Math.abs(sample) < 4);
        }
        assertTrue(activity.mediaPlayer.isPlaying());
        // The label is polled because the timer updates it asynchronously; 1:00 comes from the
        // 60,000 ms that the player shadow reports.
        Host.waitFor("the timer", () -> "1:00".equals(activity.tv_endTime.getText().toString()));
    }

    @Test
    public void aMonoSongShowsTheToastAndClosesTheScreen() throws Exception {
        ProgressActivity activity = extract(Host.audio("Music/mono.wav", 1, 1));

        // The screen closes instead of showing the player, which is one of the two outcomes
        // extract() waits for.
        assertTrue(activity.isFinishing());
        assertEquals("There appears to be some issue with this audio.\n Please try with another song.",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recordingWithAHeadsetShowsTheLyricsWritesTheMicrophoneAndPlaysItWithTheTrack() throws Exception {
        File sung = Host.audio("Music/sung.mp3", 2, 2);
        AudioFile tagged = AudioFileIO.read(sung);
        // The LYRICS tag is written before extraction so the recording dialog has text to show.
        tagged.getTagOrCreateAndSetDefault().setField(FieldKey.LYRICS, "La la la");
        tagged.commit();
        ProgressActivity activity = extract(sung);
        startTake(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("La la la", ((TextView) dialog.findViewById(R.id.tv_lyrics)).getText().toString());
        dialog.findViewById(R.id.image_stop_recording).performClick();

        byte[] wav = Files.readAllBytes(new File(activity.mRcordFilePath).toPath());
        ByteBuffer header = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(wav, 0, 4, "US-ASCII"));
        // The RIFF size field at offset 4 counts every byte after the first 8.
        assertEquals(wav.length - 8, header.getInt(4));
        // Offset 22 holds the channel count, so the take is mono.
        assertEquals(1, header.getShort(22));
        assertEquals(44100, header.getInt(24));
        // Offset 40 holds the data size; length minus 44 means a plain 44-byte header, so a
        // 20,044-byte file holds 20,000 data bytes.
        assertEquals(wav.length - 44, header.getInt(40));
        for (short sample : samples(new File(activity.mRcordFilePath))) {
            assertEquals(0x0707, sample);
        }
        // After stopping, the backing track and the take play together.
        assertTrue(activity.mediaPlayer.isPlaying());
        assertTrue(activity.recordedAudioPlayer.isPlaying());

        MediaPlayer take = activity.mediaPlayer;
        MediaPlayer track = activity.recordedAudioPlayer;
        // Pausing, stopping and destroying the screen must release both players; END is the shadow
        // player's state after release.
        progress.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(take).getState());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(track).getState());
    }

    @Test
    public void pausingStopsTheWritingResumingGoesOnAndCancelDiscardsTheTake() throws Exception {
        ProgressActivity activity = extract(song);
        File take = startTake(activity);
        View pause = ShadowDialog.getLatestDialog().findViewById(R.id.image_pause);

        pause.performClick();
        // The 200 ms lets any write already in flight finish before the size is read.
        Thread.sleep(200);
        long paused = take.length();
        Thread.sleep(300);
        // The size is unchanged after another 300 ms, so no writing happens while paused.
        assertEquals(paused, take.length());
        assertFalse(activity.mediaPlayer.isPlaying());
        // The same button resumes the take, and the file must then grow by another 20,000 bytes.
        pause.performClick();
        Host.waitFor("the resumed recording", () -> take.length() > paused + 20_000);
        ShadowDialog.getLatestDialog().findViewById(R.id.image_stop_recording).performClick();

        view(activity, R.id.btn_cancel).performClick();
        // Cancel deletes the take and shows the recording controls again.
        assertFalse(take.exists());
        assertEquals(View.VISIBLE, view(activity, R.id.linear_recording_view).getVisibility());
    }

    @Test
    public void recordingWithoutAHeadsetAsksForOneAndRecordsNothing() throws Exception {
        ProgressActivity activity = extract(song);
        // No headset is turned on here, so pressRecord() ends in the headset dialog rather than a
        // take.
        pressRecord(activity);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.headphone_dialog_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertFalse(new File(activity.mRcordFilePath).exists());
    }

    @Test
    public void savingMixesTheTakeIntoATaggedMp3AndReturnsHome() throws Exception {
        ProgressActivity activity = extract(song);
        recordTake(activity);
        String take = activity.mRcordFilePath;
        String track = activity.preViewPath;
        view(activity, R.id.img_volume_setting).performClick();
        ((SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.music_seek_bar)).setProgress(50);

        view(activity, R.id.btn_save).performClick();
        Intent tags = nextActivity();
        // The tag screen learns from the flag "mix" that it is saving a new mix; the recordings
        // tests use "meta" for a plain tag edit.
        assertEquals("mix", tags.getStringExtra("flag"));
        assertEquals("50", tags.getStringExtra("firstsongvolume"));
        ChangeMetaDataActivity meta = Robolectric.buildActivity(ChangeMetaDataActivity.class, tags).setup().get();
        ((EditText) view(meta, R.id.edit_song_name)).setText("My Take");
        ((EditText) view(meta, R.id.edit_album_name)).setText("Live");
        ((EditText) view(meta, R.id.edit_artist_name)).setText("Me");
        view(meta, R.id.card_save).performClick();
        Intent mixer = nextService();
        // The saving screen is built before the mixer runs, so it exists to be finished when the
        // mix ends.
        SaveFileActivity saving = Robolectric.buildActivity(SaveFileActivity.class, nextActivity()).setup().get();
        Robolectric.buildService(AudioMixer.class, mixer).create().startCommand(0, 1);
        Host.waitFor("the mix", saving::isFinishing);

        File mp3 = new File(AppConstant.outPutPath);
        // The output is named Record followed by digits and is placed in a folder named
        // karaokeoffline.
        assertTrue(mp3.getName().matches("Record\\d+\\.mp3"));
        assertEquals("karaokeoffline", mp3.getParentFile().getName());
        Tag tag = AudioFileIO.read(mp3).getTag();
        assertEquals("My Take", tag.getFirst(FieldKey.TITLE));
        assertEquals("Live", tag.getFirst(FieldKey.ALBUM));
        assertEquals("Me", tag.getFirst(FieldKey.ARTIST));
        // A successful save removes both the take and the backing track.
        assertFalse(new File(take).exists());
        assertFalse(new File(track).exists());
        assertEquals(HomeActivity.class.getName(), nextActivity().getComponent().getClassName());
        assertEquals("Audio File Saved Successfully!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedMixEndsTheSavingScreenWithoutGoingHome() throws Exception {
        ProgressActivity activity = extract(song);
        recordTake(activity);
        view(activity, R.id.btn_save).performClick();
        // The progress screen and the tag screen are destroyed before the mixer runs, so only the
        // saving screen is left when the mix fails.
        progress.destroy();
        ActivityController<ChangeMetaDataActivity> meta = Robolectric.buildActivity(ChangeMetaDataActivity.class, nextActivity()).setup();
        view(meta.get(), R.id.card_save).performClick();
        meta.destroy();
        Intent mixer = nextService();
        SaveFileActivity saving = Robolectric.buildActivity(SaveFileActivity.class, nextActivity()).setup().get();
        // Deleting the backing track before the mixer starts makes the mix fail.
        new File(activity.preViewPath).delete();
        Robolectric.buildService(AudioMixer.class, mixer).create().startCommand(0, 1);

        Host.waitFor("the failed mix", saving::isFinishing);
        // No further screen is queued, so a failed mix does not go home.
        assertNull(nextActivity());
        assertEquals("There appears to be some issue with this audio.\n Please try with another song.",
                ShadowToast.getTextOfLatestToast());
    }
}
