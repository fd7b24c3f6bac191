/*
 * Checks song lists against three one-second stereo WAV files that ffmpeg makes before each test
 * and that the Host store holds in two albums. The tests cover the home list, its preview player
 * and the screen it opens for a song, the empty-store error layout, search filtering and clearing,
 * and an album's own list. Lists that fill later are awaited with Host.waitFor, which also
 * advances the main looper.
 */
package com.elvania.karaokeoffline;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.elvania.karaokeoffline.activity.HomeActivity;
import com.elvania.karaokeoffline.activity.LoadSongActivity;
import com.elvania.karaokeoffline.activity.ProgressActivity;
import com.elvania.karaokeoffline.activity.SearchSongActivity;
import com.elvania.karaokeoffline.adapters.SongsListAdapter;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SongListsTest extends HostTest {
    private File beta;

    @Before
    public void twoAlbums() throws Exception {
        // The files must exist, since every Host query first deletes audio rows whose file is
        // gone.
        beta = Host.audio("Music/beta.wav", 2, 1);
        // Beta is the only song of album id 2, while Alpha and Alpine share id 1; the album-art
        // URIs and the album list below rely on this.
        store.add(beta, "Beta", "Bob", "Second", 2);
        store.add(Host.audio("Music/alpha.wav", 2, 1), "Alpha", "Ann", "First", 1);
        store.add(Host.audio("Music/alpine.wav", 2, 1), "Alpine", "Ann", "First", 1);
        // Every data source reports a 1000 ms duration with no preparation delay, so the shadow
        // players can prepare and play these files.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @Test
    public void homeListsEverySongByTitleAndPreviewsAndOpensOne() throws Exception {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        RecyclerView songs = view(home, R.id.recycler_allSongs);
        assertEquals(3, songRows(songs));
        assertEquals(View.GONE, view(home, R.id.relative_layout_error).getVisibility());

        View row = row(songs, R.id.inflate_allsong_textsongname, "Beta");
        SongsListAdapter adapter = (SongsListAdapter) songs.getAdapter();
        // The play control toggles: the first click starts the preview, the second pauses it and
        // the third starts it again.
        row.findViewById(R.id.linear_play).performClick();
        assertTrue(adapter.mediaPlayer.isPlaying());
        row.findViewById(R.id.linear_play).performClick();
        assertFalse(adapter.mediaPlayer.isPlaying());
        row.findViewById(R.id.linear_play).performClick();
        assertTrue(adapter.mediaPlayer.isPlaying());

        row.findViewById(R.id.inflate_allsong_row).performClick();
        Intent progress = nextActivity();
        assertEquals(ProgressActivity.class.getName(), progress.getComponent().getClassName());
        // songUri carries the file path from the row's _data column, not a content URI.
        assertEquals(beta.getAbsolutePath(), progress.getStringExtra("songUri"));
        assertEquals("Beta", progress.getStringExtra("songname"));
        // The art URI ends in Beta's album id, 2.
        assertEquals("content://media/external/audio/albumart/2", progress.getStringExtra("imageUri"));
        // Opening a song stops its preview.
        assertFalse(adapter.mediaPlayer.isPlaying());
        controller.pause().stop().destroy();
        // Destroying the activity leaves the adapter's player released, in the END state.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(adapter.mediaPlayer).getState());
    }

    @Test
    public void anEmptyStoreShowsTheErrorLayout() {
        // With no selection, every audio row is deleted, so the store is empty before the activity
        // queries it.
        store.delete(null, null, null);
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        assertEquals(View.VISIBLE, view(home, R.id.relative_layout_error).getVisibility());
    }

    @Test
    public void searchNarrowsTheListAsTheUserTypesAndClearBringsItBack() throws Exception {
        ActivityController<SearchSongActivity> controller = Robolectric.buildActivity(SearchSongActivity.class).setup();
        SearchSongActivity search = controller.get();
        RecyclerView songs = view(search, R.id.recycler_allSongs);
        assertEquals(3, songs.getAdapter().getItemCount());

        ((EditText) view(search, R.id.search_view)).setText("ALP");
        // Waits, up to a minute of wall time, for the count to drop; "ALP" in capitals matches
        // both Alpha and Alpine, so the match ignores case.
        Host.waitFor("the search", () -> songs.getAdapter().getItemCount() == 2);
        row(songs, R.id.inflate_allsong_textsongname, "Alpha");
        row(songs, R.id.inflate_allsong_textsongname, "Alpine");
        assertEquals(View.VISIBLE, view(search, R.id.btn_clear).getVisibility());

        view(search, R.id.btn_clear).performClick();
        // Restoring the full list after clear also takes waiting.
        Host.waitFor("the cleared search", () -> songs.getAdapter().getItemCount() == 3);
        assertEquals("", ((EditText) view(search, R.id.search_view)).getText().toString());

        row(songs, R.id.inflate_allsong_textsongname, "Alpha").findViewById(R.id.inflate_allsong_row).performClick();
        // Alpha's art URI ends in its album id, 1.
        assertEquals("content://media/external/audio/albumart/1", nextActivity().getStringExtra("imageUri"));
        row(songs, R.id.inflate_allsong_textsongname, "Alpha").findViewById(R.id.linear_play).performClick();
        SongsListAdapter adapter = (SongsListAdapter) songs.getAdapter();
        assertTrue(adapter.mediaPlayer.isPlaying());
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(adapter.mediaPlayer).getState());
    }

    @Test
    public void anAlbumListsOnlyItsOwnSongs() throws Exception {
        // Asks for album id 1 as a long extra, so only Alpha and Alpine should be listed.
        Intent album = new Intent(app, LoadSongActivity.class).putExtra("tagFor", "Album").putExtra("id", 1L);
        LoadSongActivity activity = Robolectric.buildActivity(LoadSongActivity.class, album).setup().get();
        RecyclerView songs = view(activity, R.id.recycler_allSongs);
        // The adapter may not be set when setup returns, so the test waits for it before counting.
        Host.waitFor("the album's songs", () -> songs.getAdapter() != null);
        assertEquals(2, songRows(songs));
        row(songs, R.id.inflate_allsong_textsongname, "Alpha");
        row(songs, R.id.inflate_allsong_textsongname, "Alpine");
    }
}
