package com.elvania.karaokeoffline;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * The host's part, which Android plays on a device: a MediaStore for authority "media" whose audio
 * rows are served while their files exist and whose images open as files, audio and pictures made
 * with ffmpeg, and the main looper run until something has happened.
 */
public class Host extends ContentProvider {
    private SQLiteDatabase db;

    public static Host mediaStore() {
        return Robolectric.setupContentProvider(Host.class, "media");
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, title_key TEXT,"
                + " artist TEXT, artist_id INTEGER, album TEXT, album_id INTEGER, genre_id INTEGER, _data TEXT,"
                + " _display_name TEXT, duration INTEGER, is_music INTEGER DEFAULT 1, date_added INTEGER)");
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT)");
        return true;
    }

    /**
     * Adds the file as a music row of that album and returns the row's id.
     */
    public long add(File file, String title, String artist, String album, long albumId) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("title_key", title.toLowerCase());
        values.put("artist", artist);
        values.put("artist_id", artist.hashCode());
        values.put("album", album);
        values.put("album_id", albumId);
        values.put("_data", file.getAbsolutePath());
        values.put("_display_name", file.getName());
        values.put("duration", 2000);
        values.put("date_added", System.nanoTime());
        return ContentUris.parseId(insert(Uri.parse("content://media/external/audio/media"), values));
    }

    /**
     * Adds the picture as an image row and returns its content URI.
     */
    public Uri addImage(File file) {
        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, db.insert("images", null, values));
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor row = db.query("images", new String[]{"_data"}, "_id=?", new String[]{uri.getLastPathSegment()}, null, null, null)) {
            if (!uri.getPathSegments().contains("images") || !row.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            return ParcelFileDescriptor.open(new File(row.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        try (Cursor rows = db.query("audio", new String[]{"_id", "_data"}, null, null, null, null, null)) {
            while (rows.moveToNext()) {
                if (!new File(rows.getString(1)).exists()) {
                    db.delete("audio", "_id=?", new String[]{rows.getString(0)});
                }
            }
        }
        List<String> segments = uri.getPathSegments();
        if (segments.contains("images")) {
            return db.query("images", projection, "_id=?", new String[]{uri.getLastPathSegment()}, null, null, null);
        }
        if (segments.contains("genres")) {
            selection = "genre_id=?";
            selectionArgs = new String[]{segments.get(3)};
        }
        return db.query("audio", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert("audio", null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete("audio", selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update("audio", values, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * A tone of the given channels and seconds, made by ffmpeg in the external storage folder; the
     * ending of the name picks the format.
     */
    public static File audio(String relativePath, int channels, double seconds) throws Exception {
        return ffmpeg(relativePath, "sine=frequency=440:duration=" + seconds, "-ac", "" + channels);
    }

    /**
     * A red picture of the given size, made by ffmpeg in the external storage folder.
     */
    public static File picture(String relativePath, int width, int height) throws Exception {
        return ffmpeg(relativePath, "color=c=red:s=" + width + "x" + height, "-frames:v", "1");
    }

    private static File ffmpeg(String relativePath, String source, String... options) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), relativePath);
        file.getParentFile().mkdirs();
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-loglevel", "error", "-f", "lavfi", "-i", source));
        command.addAll(Arrays.asList(options));
        command.addAll(Arrays.asList("-y", file.getAbsolutePath()));
        if (new ProcessBuilder(command).inheritIO().start().waitFor() != 0) {
            fail("ffmpeg could not make " + file);
        }
        return file;
    }

    /**
     * Runs the main looper, and the clock with it, until the condition holds.
     */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 60_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }
}
