/*
 * Shows the songs of one artist, genre or album, chosen by the "tagFor" and "id" intent extras, in
 * a vertical RecyclerView. onCreate binds the views and then runs one loader. That loader
 * registers a callback on the MediaControl singleton and asks it to load. The callback stores the
 * list, builds or reattaches SongsListAdapter, and shows the error layout when nothing came back.
 * When the purchase preference is off, the device is online and the Facebook_Flag preference is
 * on, addNativeAd splices AdMob ad rows into that same list. onStop stops any playback held by the
 * adapter's media player.
 */
package com.elvania.karaokeoffline.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elvania.Network.AdFlags;
import com.elvania.Network.AdRequestSetting;
import com.elvania.karaokeoffline.R;
import com.elvania.karaokeoffline.adapters.SongsListAdapter;
import com.elvania.karaokeoffline.media.MediaControl;
import com.elvania.karaokeoffline.models.SongDetail;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Random;

public class LoadSongActivity extends AppCompatActivity {

    RecyclerView recyclerView;
    RelativeLayout textViewError;
    Toolbar toolbar;
    ImageView imageViewBack;
    /**
     * Album, artist or genre key taken from the "id" extra; it is 0 when the extra is absent.
     */
    long id;
    /**
     * Picks the loader in onCreate: "Artist", "Genre" or "Album"; any other value starts no load,
     * though the ad call after the branch still runs.
     */
    String tagFor;

    private final String[] projectionSongs = new String[]{
            android.provider.BaseColumns._ID,
            android.provider.MediaStore.Audio.AudioColumns.ARTIST,
            android.provider.MediaStore.Audio.AudioColumns.TITLE,
            android.provider.MediaStore.Audio.AudioColumns.DATA,
            android.provider.MediaStore.Audio.AudioColumns.DISPLAY_NAME,
            android.provider.MediaStore.Audio.AudioColumns.DURATION
    };

    /**
     * Holds the last list delivered by MediaControl; ad rows are SongDetail entries built from an
     * AdView with the ads flag set, mixed in among the songs.
     */
    ArrayList<SongDetail> songDetailsList = new ArrayList<>();
    /**
     * Created by the first load callback and reused by any later one.
     */
    private SongsListAdapter songsListAdapter;
    private ImageLoader imageLoader = ImageLoader.getInstance(); // Get singleton instance
    /**
     * Built in onCreate: the default album art shows while loading, for empty URIs and on failure;
     * images are cached in memory and on disk and decoded as RGB_565, which uses 2 bytes per pixel
     * instead of 4.
     */
    private DisplayImageOptions options;

    public enum SonLoadFor {
        All, Gener, Artis, Album
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_allsongs_new);
        // initView has to run before any load so that recyclerView and textViewError exist when
        // the callback fires.
        initView();

        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.bg_default_album_art)
                .showImageForEmptyUri(R.drawable.bg_default_album_art)
                .showImageOnFail(R.drawable.bg_default_album_art)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        tagFor = getIntent().getStringExtra("tagFor");
        id = getIntent().getLongExtra("id", 0);

        // Exactly one loader runs, matched on the exact spelling of tagFor.
        if (tagFor.equals("Artist")) {
            loadArtisSongs(id);
        } else if (tagFor.equals("Genre")) {
            loadGenersSongs(id);
        } else if (tagFor.equals("Album")) {
            loadAlbumSongs(id);
        }
        AdRequestSetting.ShowingAd(LoadSongActivity.this, 126, true, "pl_Activity");
    }

    /**
     * Binds the views, gives the RecyclerView a vertical, non-reversed linear layout, installs the
     * toolbar as the action bar and makes the back image finish the activity.
     */
    private void initView() {
        imageViewBack = findViewById(R.id.img_back);
        recyclerView = findViewById(R.id.recycler_allSongs);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        textViewError = findViewById(R.id.relative_layout_error);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * The callback is installed through MediaControl's static setter before loadMusicList is
     * called, so it is already registered when results arrive.
     */
    private void loadAlbumSongs(long idAlbum) {

        MediaControl mediaControl = MediaControl.getInstance();
        MediaControl.setPhonemediacontrolinterface(new MediaControl.PhoneMediaControlInterface() {

            @Override
            public void loadSongsComplete(ArrayList<SongDetail> songDetailses) {
                // Replaces the field with the delivered list; the ad insertion below edits this
                // list in place.
                songDetailsList = songDetailses;
                // On a repeat callback the existing adapter is attached again rather than rebuilt.
                if (songsListAdapter != null) {
                    recyclerView.setAdapter(songsListAdapter);
                    // An empty result shows the error layout and skips ads entirely.
                    if (songDetailsList.size() == 0) {
                        textViewError.setVisibility(View.VISIBLE);
                    } else {
                        if (LoadSongActivity.this != null)
                            if (!AdRequestSetting.toBoolean(AdRequestSetting.getPreferencesCustom(LoadSongActivity.this, AdFlags.purchaseFlag, "InApp"))) {
                                if (AdRequestSetting.isOnline(LoadSongActivity.this)) {
                                    if (AdRequestSetting.toBoolean(AdRequestSetting.getPreferencesCustom(LoadSongActivity.this, AdFlags.Facebook_Flag, "Facebook_Flag"))) {
                                        if (songDetailsList != null && songDetailsList.size() >= 1) {
                                            int range = 3;
                                            Random rand = new Random();
                                            // Min is 0, 1 or 2, the row where the first ad goes;
                                            // addNativeAd moves it to 0 when the list is shorter
                                            // than that.
                                            int Min = rand.nextInt(range);
                                            addNativeAd(LoadSongActivity.this, null,
                                                    songDetailsList, Min, songsListAdapter);
                                        }
                                    }
                                }
                            }
                    }
                } else {
                    // First callback: builds the adapter over the delivered list and attaches it.
                    songsListAdapter = new SongsListAdapter(LoadSongActivity.this, songDetailsList);
                    recyclerView.setAdapter(songsListAdapter);
                    if (songDetailsList.size() == 0) {
                        textViewError.setVisibility(View.VISIBLE);
                    } else {
                        if (LoadSongActivity.this != null)
                            if (!AdRequestSetting.toBoolean(AdRequestSetting.getPreferencesCustom(LoadSongActivity.this, AdFlags.purchaseFlag, "InApp"))) {
                                if (AdRequestSetting.isOnline(LoadSongActivity.this)) {
                                    if (AdRequestSetting.toBoolean(AdRequestSetting.getPreferencesCustom(LoadSongActivity.this, AdFlags.Facebook_Flag, "Facebook_Flag"))) {
                                        if (songDetailsList != null && songDetailsList.size() >= 1) {
                                            int range = 3;
                                            Random rand = new Random();
                                            int Min = rand.nextInt(range);
                                            addNativeAd(LoadSongActivity.this, null,
                                                    songDetailsList, Min, songsListAdapter);
                                        }
                                    }
                                }
                            }
                    }
                }
            }
        });
        // Starts the album load; results come back only through the callback registered above.
        mediaControl.loadMusicList(LoadSongActivity.this, idAlbum, MediaControl.SonLoadFor.Album, "");
    }

    /**
     * Same flow as loadAlbumSongs, keyed by an artist id with the Artis load kind.
     */
    private void loadArtisSongs(long idArtist) {
        MediaControl mediaControl = MediaControl.getInstance();
        MediaControl.setPhonemediacontrolinterface(new MediaControl.PhoneMediaControlInterface() {

            @Override
            public void loadSongsComplete(ArrayList<SongDetail> songDetailses) {
                // The delivered list becomes the shared list that addNativeAd edits.
                songDetailsList = songDetailses;
                if (songsListAdapter != null) {
                    recyclerView.setAdapter(songsListAdapter);
                    if (songDetailsList.size() == 0) {
                        textViewError.setVisibility(View.VISIBLE);
                    } else {
                        if (LoadSongActivity.this != null)
                            if (!AdRequestSetting.toBoolean(AdRequestSetting.getPreferencesCustom(LoadSongActivity.this, AdFlags.purchaseFlag, "InApp"))) {
                                if (AdRequestSetting.isOnline(LoadSongActivity.this)) {
                                    if (AdRequestSetting.toBoolean(AdRequestSetting.getPreferencesCustom(LoadSongActivity.this, AdFlags.Facebook_Flag, "Facebook_Flag"))) {
                                        // Callers guarantee at least one row here, which
                                        // addNativeAd depends on when it reads list.get(Min).
                                        if (songDetailsList != null && songDetailsList.size() >= 1) {
                                            int range = 3;
                                            Random rand = new Random();
                                            int Min = rand.nextInt(range);
                                            addNativeAd(LoadSongActivity.this, null,
                                                    songDetailsList, Min, songsListAdapter);
                                        }
                                    }
                                }
                            }
                    }
                } else {
                    songsListAdapter = new SongsListAdapter(LoadSongActivity.this, songDetailsList);
                    recyclerView.setAdapter(songsListAdapter);
                    if (songDetailsList.size() == 0) {
                        textViewError.setVisibility(View.VISIBLE);
                    } else {
                        if (LoadSongActivity.this != null)
                            if (!AdRequestSetting.toBoolean(AdRequestSetting.getPreferencesCustom(LoadSongActivity.this, AdFlags.purchaseFlag, "InApp"))) {
                                if (AdRequestSetting.isOnline(LoadSongActivity.this)) {
                                    if (AdRequestSetting.toBoolean(AdRequestSetting.getPreferencesCustom(LoadSongActivity.this, AdFlags.Facebook_Flag, "Facebook_Flag"))) {
                                        if (songDetailsList != null && songDetailsList.size() >= 1) {
                                            int range = 3;
                                            Random rand = new Random();
                                            int Min = rand.nextInt(range);
                                            addNativeAd(LoadSongActivity.this, null,
                                                    songDetailsList, Min, songsListAdapter);
                                        }
                                    }
                                }
                            }
                    }
                }
            }
        });
        // Starts the artist load; the callback above handles the result.
        mediaControl.loadMusicList(LoadSongActivity.this, idArtist, MediaControl.SonLoadFor.Artis, "");
    }

    /**
     * Same flow as loadAlbumSongs, keyed by a genre id with the Gener load kind.
     */
    private void loadGenersSongs(long idGeners) {
        MediaControl mediaControl = MediaControl.getInstance();
        MediaControl.setPhonemediacontrolinterface(new MediaControl.PhoneMediaControlInterface() {

            @Override
            public void loadSongsComplete(ArrayList<SongDetail> songDetailses) {
                // The delivered list becomes the shared list that addNativeAd edits.
                songDetailsList = songDetailses;
                if (songsListAdapter != null) {
                    recyclerView.setAdapter(songsListAdapter);
                    if (songDetailsList.size() == 0) {
                        textViewError.setVisibility(View.VISIBLE);
                    } else {
                        if (LoadSongActivity.this != null)
                            if (!AdRequestSetting.toBoolean(AdRequestSetting.getPreferencesCustom(LoadSongActivity.this, AdFlags.purchaseFlag, "InApp"))) {
                                if (AdRequestSetting.isOnline(LoadSongActivity.this)) {
                                    if (AdRequestSetting.toBoolean(AdRequestSetting.getPreferencesCustom(LoadSongActivity.this, AdFlags.Facebook_Flag, "Facebook_Flag"))) {
                                        if (songDetailsList != null && songDetailsList.size() >= 1) {
                                            int range = 3;
                                            Random rand = new Random();
                                            int Min = rand.nextInt(range);
                                            addNativeAd(LoadSongActivity.this, null,
                                                    songDetailsList, Min, songsListAdapter);
                                        }
                                    }
                                }
                            }
                    }
                } else {
                    songsListAdapter = new SongsListAdapter(LoadSongActivity.this, songDetailsList);
                    recyclerView.setAdapter(songsListAdapter);
                    if (songDetailsList.size() == 0) {
                        textViewError.setVisibility(View.VISIBLE);
                    } else {
                        if (LoadSongActivity.this != null)
                            if (!AdRequestSetting.toBoolean(AdRequestSetting.getPreferencesCustom(LoadSongActivity.this, AdFlags.purchaseFlag, "InApp"))) {
                                if (AdRequestSetting.isOnline(LoadSongActivity.this)) {
                                    if (AdRequestSetting.toBoolean(AdRequestSetting.getPreferencesCustom(LoadSongActivity.this, AdFlags.Facebook_Flag, "Facebook_Flag"))) {
                                        if (songDetailsList != null && songDetailsList.size() >= 1) {
                                            int range = 3;
                                            Random rand = new Random();
                                            int Min = rand.nextInt(range);
                                            addNativeAd(LoadSongActivity.this, null,
                                                    songDetailsList, Min, songsListAdapter);
                                        }
                                    }
                                }
                            }
                    }
                }
            }
        });
        // Starts the genre load; the callback above handles the result.
        mediaControl.loadMusicList(LoadSongActivity.this, idGeners, MediaControl.SonLoadFor.Gener, "");
    }


    /**
     * Stops preview playback in the adapter's media player when the activity leaves the screen; an
     * exception from stop is caught so it does not escape onStop.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (songsListAdapter != null) {
            try {
                if (songsListAdapter.mediaPlayer != null) {
                    songsListAdapter.mediaPlayer.stop();
                }
            } catch (Exception e) {

            }
        }

    }

    @Override
    protected void onStart() {
        AdRequestSetting.setQueryFire(LoadSongActivity.this, HomeActivity.Activity_name);
        super.onStart();
    }

    /**
     * Edits list in place: it removes earlier ad rows, inserts new AdMob medium-rectangle rows and
     * notifies the adapter after each phase. The list must be non-empty, since single mode reads
     * list.get(Min); every caller checks size >= 1 first.
     */
    public synchronized void addNativeAd(final Context ctx, View rootView, ArrayList<SongDetail> list, int Min, final SongsListAdapter songsListAdapter) {
        boolean addInterval = false;
        final ArrayList<SongDetail> songDetailses = list;
        // The size is taken before any removal and only used to clamp Min. Example: with 2 songs
        // and Min 2, Min becomes 0 and the ad goes at the top.
        int size = songDetailses.size();
        //Check if random ad position is out of bound

        if (Min >= size) {
            //If yes then just make it 0 instead
            Min = 0;
        }

        // The Facebook_Multi_Flag preference picks the mode: true repeats ads through the list,
        // false places a single ad at Min.
        addInterval = AdRequestSetting.toBoolean(AdRequestSetting.getPreferencesCustom(ctx, AdFlags.Facebook_Multi_Flag, "Facebook_Multi_Flag"));

        //Removing old ads
        if (addInterval) {
            // Multi mode drops the flagged rows it meets while scanning, so a later pass does not
            // stack ads on top of earlier ones.
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).isAds_flag()) {
                    list.remove(i);
                }
            }
        } else {
            // Single mode checks only the row at Min, where an earlier single ad would have been
            // placed.
            if (list.get(Min).isAds_flag()) {
                list.remove(Min);
            }
        }
        // This notify makes the adapter reflect the shortened list before the insertions.
        songsListAdapter.notifyDataSetChanged();
        if (addInterval) {
            // The loop bound rereads list.size(), so ads already inserted count toward the 20-row
            // step. Example: 45 songs with Min 1 get ads at 1 (size 46), 21 (size 47) and 41 (size
            // 48), and then i=60 ends the loop.
            for (int i = 0; i < list.size(); i += 20) {
                int posAds = i + Min;
                try {
                    // Insert positions stay below the current size, so an ad never goes past the
                    // last existing row.
                    if (posAds < list.size()) {
                        AdView adView = new AdView(this);
                        adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
                        adView.setAdUnitId(getResources().getString(R.string.admobId));
                        // Each ad row is a SongDetail wrapping the AdView with its ad flag true,
                        // which is what the removal passes look for.
                        list.add(posAds, new SongDetail(adView,true));
                    }
                } catch (Exception e) {

                }
            }
        } else {
            // Single mode inserts exactly one ad at the clamped Min.
            AdView adView = new AdView(this);
            adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
            adView.setAdUnitId(getResources().getString(R.string.admobId));
            list.add(Min, new SongDetail(adView,true));
        }
        // The second notify shows the inserted rows.
        songsListAdapter.notifyDataSetChanged();
    }

    /**
     * Loads an ad into the AdView expected at index in songDetailsList. An index past the end
     * returns without doing anything, and an item that is not an AdView raises ClassCastException
     * before any listener is set.
     */
    private void loadBannerAd(final int index) {
        if (index >= songDetailsList.size()) {
            return;
        }

        Object item = songDetailsList.get(index);
        if (!(item instanceof AdView)) {
            throw new ClassCastException("Expected item at index " + index + " to be a banner ad ad.");
        }
        final AdView adView = (AdView) item;
        // On success it defers to the default AdListener behaviour; no retry is started on either
        // outcome.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Only logs the failure.
                Log.e("MainActivity", "The previous banner ad failed to load. Attempting to"
                        + " load the next banner ad in the items list.");
            }
        });

        // Load the banner ad.
        adView.loadAd(new AdRequest.Builder().build());
    }

}
