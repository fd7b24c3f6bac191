/*
 * Holds one row of the recordings list and also lists recordings. getCreations runs one MediaStore
 * audio query limited to one folder and fills a new instance for each cursor row through the
 * no-argument constructor. The ad constructor sets only the AdView and the flag, leaving the song
 * fields null or 0.
 */
package com.elvania.karaokeoffline.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.elvania.karaokeoffline.activity.ChangeMetaDataActivity;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;

/**
 * One row of the recordings list: a saved recording, or an ad when ads_flag is set.
 */
public class MyRecordingDetails {
    private int songId;
    private String songTitle;
    private String songAlbum;
    private String songArtist;
    private String songPath;
    private AdView ad_View;
    private boolean ads_flag;

    public MyRecordingDetails() {
    }

    public MyRecordingDetails(AdView ad_View, boolean ads_flag) {
        this.ad_View = ad_View;
        this.ads_flag = ads_flag;
    }

    /**
     * The MediaStore audio rows whose file lies directly in the folder that
     * ChangeMetaDataActivity saves to, newest first. Files in its .tmp folder are work in progress
     * and are left out.
     */
    public ArrayList<MyRecordingDetails> getCreations(Context context) {
        // The folder is the parent of the path that getAudioOutPutPath returns, so the list
        // follows wherever that method places saved files.
        String folder = new File(ChangeMetaDataActivity.getAudioOutPutPath("")).getParent();
        ArrayList<MyRecordingDetails> recordings = new ArrayList<>();
        String[] projection = new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DATA};
        // The first LIKE keeps paths under the folder and the second drops any with a further
        // slash, so with folder /x/K the file /x/K/a.mp3 is kept and /x/K/.tmp/a.mp3 is not.
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                MediaStore.Audio.Media.DATA + " LIKE ? AND " + MediaStore.Audio.Media.DATA + " NOT LIKE ?",
                new String[]{folder + "/%", folder + "/%/%"}, MediaStore.Audio.Media.DATE_ADDED + " DESC");
        // A null cursor gives an empty list.
        if (cursor == null) {
            return recordings;
        }
        try {
            while (cursor.moveToNext()) {
                MyRecordingDetails recording = new MyRecordingDetails();
                // Column indexes follow the projection order: id, title, album, artist, file path.
                recording.songId = cursor.getInt(0);
                recording.songTitle = cursor.getString(1);
                recording.songAlbum = cursor.getString(2);
                recording.songArtist = cursor.getString(3);
                recording.songPath = cursor.getString(4);
                recordings.add(recording);
            }
        } finally {
            // Closed in finally so a failure while reading a row still releases the cursor.
            cursor.close();
        }
        return recordings;
    }

    public boolean isAds_flag() {
        return ads_flag;
    }

    public int getSongId() {
        return songId;
    }

    public String getSongTitle() {
        return songTitle;
    }

    public String getSongAlbum() {
        return songAlbum;
    }

    public String getSongArtist() {
        return songArtist;
    }

    public String getSongPath() {
        return songPath;
    }

    public AdView getAd_View() {
        return ad_View;
    }
}
