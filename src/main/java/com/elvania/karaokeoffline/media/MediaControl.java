/*
 * Queries MediaStore for audio rows on a new background thread and hands the list to one listener
 * on the main thread through a Handler. The listener is a single static slot, read when
 * loadMusicList is called, so a later registration does not redirect a load already running. Each
 * cursor row becomes a SongDetail in projection column order.
 */
package com.elvania.karaokeoffline.media;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.elvania.karaokeoffline.models.SongDetail;

import java.util.ArrayList;

/**
 * Loads MediaStore songs off the main thread and hands them to the registered interface on the
 * main thread.
 */
public class MediaControl {
    private static MediaControl mediaControl;
    /**
     * Static, so it holds the registered screen until another registration replaces it.
     */
    private static PhoneMediaControlInterface phonemediacontrolinterface;

    /**
     * Gener, Artis and Album filter by the id passed to loadMusicList; All, like any other value,
     * reaches the default case and lists every music track.
     */
    public enum SonLoadFor {All, Gener, Artis, Album}

    public interface PhoneMediaControlInterface {
        void loadSongsComplete(ArrayList<SongDetail> songDetails);
    }

    public static MediaControl getInstance() {
        if (mediaControl == null) {
            mediaControl = new MediaControl();
        }
        return mediaControl;
    }

    public static void setPhonemediacontrolinterface(PhoneMediaControlInterface phonemediacontrolinterface) {
        MediaControl.phonemediacontrolinterface = phonemediacontrolinterface;
    }

    /**
     * All lists every music track by title key. Gener lists the members of genre id, Artis and
     * Album the music tracks of artist or album id. The last argument is not used by any kind.
     */
    public void loadMusicList(final Context context, final long id, final SonLoadFor loadFor, String extra) {
        // Captured at call time, so the load reports to the listener registered then; when that is
        // null the result is dropped.
        final PhoneMediaControlInterface listener = phonemediacontrolinterface;
        // Bound to the main looper so loadSongsComplete runs on the UI thread, whichever thread
        // called loadMusicList.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each call starts its own thread, so two overlapping calls each deliver their own
                // list, in whichever order they finish.
                final ArrayList<SongDetail> songs = getList(context, id, loadFor);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.loadSongsComplete(songs);
                        }
                    }
                });
            }
        }).start();
    }

    private ArrayList<SongDetail> getList(Context context, long id, SonLoadFor loadFor) {
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String selection;
        // Fills the ? of the Artis and Album selections; the Gener and default cases set it to
        // null.
        String[] selectionArgs = new String[]{String.valueOf(id)};
        String sortOrder = MediaStore.Audio.Media.TITLE_KEY;
        switch (loadFor) {
            case Gener:
                // For a genre the id is part of the URI, so no selection, arguments or sort order
                // are passed and the provider's own order applies.
                uri = MediaStore.Audio.Genres.Members.getContentUri("external", id);
                selection = null;
                selectionArgs = null;
                sortOrder = null;
                break;
            case Artis:
                selection = MediaStore.Audio.Media.ARTIST_ID + "=? AND " + MediaStore.Audio.Media.IS_MUSIC + "=1";
                break;
            case Album:
                selection = MediaStore.Audio.Media.ALBUM_ID + "=? AND " + MediaStore.Audio.Media.IS_MUSIC + "=1";
                break;
            default:
                // No placeholder here, so the arguments are cleared to match.
                selection = MediaStore.Audio.Media.IS_MUSIC + " != 0";
                selectionArgs = null;
                break;
        }
        // Column order matches the SongDetail constructor: id, album id, artist, title, path,
        // display name, duration, album.
        String[] projection = new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.ALBUM};
        ArrayList<SongDetail> songs = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
        // The resolver returns null when the query cannot run; the caller then gets an empty list.
        if (cursor == null) {
            return songs;
        }
        try {
            while (cursor.moveToNext()) {
                // Id and album id are read as ints and duration as a string, matching SongDetail's
                // field types.
                songs.add(new SongDetail(cursor.getInt(0), cursor.getInt(1), cursor.getString(2), cursor.getString(3),
                        cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7)));
            }
        } finally {
            // Closed in finally so a failure while reading rows still releases the cursor.
            cursor.close();
        }
        return songs;
    }
}
