/*
 * Holds a songs-list row in one of two shapes. The AdView constructor sets only the ad and the
 * flag, leaving every track field null or 0. The track constructors fill the MediaStore fields and
 * leave adView null, so readers check isAds_flag before using either set.
 */
package com.elvania.karaokeoffline.models;

import com.google.android.gms.ads.AdView;

/**
 * One row of a songs list: a MediaStore track, or an ad when ads_flag is set.
 */
public class SongDetail {
    private int id;
    private int album_id;
    private String artist;
    private String title;
    private String path;
    private String display_name;
    /**
     * Kept as the string MediaStore returned, not parsed into a number.
     */
    private String duration;
    private String album;
    private boolean ads_flag;
    private AdView adView;

    /**
     * Track fields stay null or 0 here, so code that reads titles skips ad rows, as the adapter's
     * filter does.
     */
    public SongDetail(AdView adView, boolean ads_flag) {
        this.adView = adView;
        this.ads_flag = ads_flag;
    }

    public SongDetail(int id, int album_id, String artist, String title, String path, String display_name, String duration, String album) {
        // Delegates with ads_flag false; MediaControl builds every track row through this
        // constructor.
        this(false, id, album_id, artist, title, path, display_name, duration, album);
    }

    public SongDetail(boolean ads_flag, int id, int album_id, String artist, String title, String path, String display_name, String duration, String album) {
        this.ads_flag = ads_flag;
        this.id = id;
        this.album_id = album_id;
        this.artist = artist;
        this.title = title;
        this.path = path;
        this.display_name = display_name;
        this.duration = duration;
        this.album = album;
    }

    public boolean isAds_flag() {
        return ads_flag;
    }

    public AdView getAdView() {
        return adView;
    }

    public int getId() {
        return id;
    }

    public int getAlbum_id() {
        return album_id;
    }

    public String getArtist() {
        return artist;
    }

    public String getTitle() {
        return title;
    }

    public String getPath() {
        return path;
    }

    public String getAlbum() {
        return album;
    }
}
