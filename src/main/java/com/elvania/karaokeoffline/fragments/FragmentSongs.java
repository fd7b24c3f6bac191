/*
 * Loads every music track from the device media store, lists it in a RecyclerView, and shows an
 * error layout instead when no track is found. For non-premium, online users with the Facebook
 * flag set and at least two songs, it puts AdView rows into the same list that backs the adapter,
 * starting at a random position from 0 to 2. getList, getSongsFromCursor and closeCrs share the
 * cursor field: getList sets it, the cursor is read, and then the same field is closed. Lifecycle
 * hooks pause the adapter's mediaPlayer when the page is hidden or paused, and release it in
 * onDestroy.
 */
package com.elvania.karaokeoffline.fragments;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elvania.Network.AdFlags;
import com.elvania.Network.AdRequestSetting;
import com.elvania.karaokeoffline.R;
import com.elvania.karaokeoffline.activity.HomeActivity;
import com.elvania.karaokeoffline.adapters.SongsListAdapter;
import com.elvania.karaokeoffline.media.MediaControl;
import com.elvania.karaokeoffline.models.SongDetail;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Random;

public class FragmentSongs extends Fragment {

    private Toolbar toolbar;
    RecyclerView recyclerView;
    RelativeLayout relative_layout_error;
    /**
     * Reassigned on each onCreateView; addNativeAd changes this list in place, so ad rows sit next
     * to songs and are told apart by isAds_flag.
     */
    ArrayList<SongDetail> songDetailsList = new ArrayList<>();
    /**
     * Once built, this adapter is put back onto the RecyclerView on later onCreateView calls
     * rather than being made again.
     */
    private SongsListAdapter songsListAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_allsongs, container, false);
        recyclerView = view.findViewById(R.id.recycler_allSongs);
        relative_layout_error = view.findViewById(R.id.relative_layout_error);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);

        LinearLayout main_banner_container = view.findViewById(R.id.banner_container);
        AdView mainadView = view.findViewById(R.id.MainadView);
        AdRequestSetting.show_bannerAdd(getActivity(), "track_Fragment", mainadView, main_banner_container);


        toolbar = view.findViewById(R.id.toolbar);
        // The toolbar in the inflated layout is hidden for this screen.
        toolbar.setVisibility(View.GONE);

        // For the All case the id and extra arguments are not used; the query keeps rows with
        // IS_MUSIC != 0 and sorts them by TITLE_KEY.
        songDetailsList = getList(getActivity(), -1, MediaControl.SonLoadFor.All, "");

        // When the list is empty only the error layout is shown, and no adapter is set in this
        // call.
        if (songDetailsList.size() <= 0) {
            relative_layout_error.setVisibility(View.VISIBLE);
        } else {
            if (songsListAdapter != null) {
                recyclerView.setAdapter(songsListAdapter);
            } else {
                songsListAdapter = new SongsListAdapter(getActivity(), songDetailsList);
                recyclerView.setAdapter(songsListAdapter);
            }
            if (getActivity() != null) {
                // The stored purchase flag goes through toBoolean; when it is true, no native ads
                // are inserted.
                boolean check_premium = AdRequestSetting.toBoolean(AdRequestSetting.getPreferencesCustom(getActivity(),
                        AdFlags.purchaseFlag, "InApp"));
                if (!check_premium) {
                    boolean isOnline = AdRequestSetting.isOnline(getActivity());
                    if (isOnline) {
                        boolean def_valueFB = AdRequestSetting.toBoolean(
                                AdRequestSetting.getPreferencesCustom(getActivity(),
                                        AdFlags.Facebook_Flag, "Facebook_Flag"));
                        if (def_valueFB) {
                            // Together the two size checks need at least 2 songs. With exactly 2
                            // songs and n = 2, addNativeAd resets the index to 0.
                            if (songDetailsList != null && songDetailsList.size() >= 1) {
                                if (songDetailsList != null && songDetailsList.size() > 1) {
                                    Random rand = new Random();
                                    int n = rand.nextInt(3);
                                    addNativeAd(getActivity(), null, songDetailsList, n, songsListAdapter);
                                }
                            }
                        }
                    }
                }
            }
        }


        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // If no adapter was ever created, this throws and the empty catch absorbs it. A player
            // that onPause paused is released too.
            if (songsListAdapter.mediaPlayer != null) {
                if (songsListAdapter.mediaPlayer.isPlaying())
                    songsListAdapter.mediaPlayer.stop();
                songsListAdapter.mediaPlayer.release();
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, with HomeActivity.Activity_name as the argument.
        AdRequestSetting.setQueryFire(getActivity(), HomeActivity.Activity_name);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        try {
            // If the adapter was never created, the null access throws and the empty catch absorbs
            // it, so hiding the page stays quiet.
            if (!isVisibleToUser) {
                if (songsListAdapter.mediaPlayer != null && songsListAdapter.mediaPlayer.isPlaying()) {
                    songsListAdapter.mediaPlayer.pause();
                }
            }
        } catch (Exception e) {

        }

        // The ad call runs only when the fragment is attached and has just become visible, so a
        // page that is hidden never triggers it.
        if (getActivity() != null && isVisibleToUser) {
            AdRequestSetting.ShowingAd(getActivity(),
                    108,
                    false, "track_Fragment");

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Only pauses here. The player is kept so that onDestroy can stop and release it.
            if (songsListAdapter.mediaPlayer != null && songsListAdapter.mediaPlayer.isPlaying()) {
                songsListAdapter.mediaPlayer.pause();
            }
        } catch (Exception e) {

        }
    }

    /**
     * getList switches on MediaControl.SonLoadFor, not on this nested enum.
     */
    public enum SonLoadFor {All, Gener, Artis, Album}

    /**
     * getList assigns this field just before it calls getSongsFromCursor, whose closeCrs closes
     * the field rather than its parameter, so that assignment must come first.
     */
    private Cursor cursor = null;

    /**
     * The context is cast to Activity, so passing any other Context throws ClassCastException. id
     * picks the artist, album or genre; extra is never read. Whatever the query returns, a null
     * cursor or no match gives an empty list.
     */
    public ArrayList<SongDetail> getList(Context context, long id,
                                         MediaControl.SonLoadFor loadFor, String extra) {
        ArrayList<SongDetail> soListsongdetail = new ArrayList<SongDetail>();
        switch (loadFor) {
            case Artis: {
                // id is appended as a number, so no selection args are needed. Only rows with
                // IS_MUSIC = 1 match.
                String where = MediaStore.Audio.Media.ARTIST_ID + "=" + id
                        + " AND " + MediaStore.Audio.Media.IS_MUSIC + "=1";
                // Rows come back in the provider's default order for audio media.
                cursor = ((Activity) context).getContentResolver().query(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        projectionSongs,
                        where,
                        null,
                        MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
                soListsongdetail = getSongsFromCursor(cursor);
            }
            break;
            case Album: {
                String where = MediaStore.Audio.Media.ALBUM_ID + "=" + id
                        + " AND " + MediaStore.Audio.Media.IS_MUSIC + "=1";
                cursor = ((Activity) context).getContentResolver().query(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        projectionSongs,
                        where,
                        null,
                        MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
                soListsongdetail = getSongsFromCursor(cursor);
            }
            break;
            case Gener: {
                // Genre members are queried through their own URI with no selection and no sort
                // order, so the IS_MUSIC filter used by the other cases does not apply here.
                Uri contentUri = MediaStore.Audio.Genres.Members
                        .getContentUri("external", id);
                cursor = ((Activity) context).getContentResolver().query(
                        contentUri,
                        projectionSongs,
                        null,
                        null,
                        null);
                soListsongdetail = getSongsFromCursor(cursor);
            }
            break;
            case All: {
                String sortOrder = android.provider.MediaStore.Audio.Media.TITLE_KEY;
                cursor = ((Activity) context).getContentResolver().query(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        projectionSongs, MediaStore.Audio.Media.IS_MUSIC + " != 0",
                        null, sortOrder);
                soListsongdetail = getSongsFromCursor(cursor);
            }
            break;
        }
        return soListsongdetail;
    }

    /**
     * Column indexes are looked up by name in getSongsFromCursor, so the order of this array does
     * not matter. Field initializers run at construction, before getList can be called.
     */
    private final String[] projectionSongs = new String[]{
            MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.DURATION};

    private ArrayList<SongDetail> getSongsFromCursor(Cursor mCursor) {
        ArrayList<SongDetail> allsongs = new ArrayList<SongDetail>();
        try {
            // A null cursor or zero rows gives an empty list. The cursor field is still closed in
            // both cases.
            if (mCursor != null && mCursor.getCount() >= 1) {
                int idColumn = mCursor
                        .getColumnIndex(MediaStore.Audio.Media._ID);
                int artistColumn = mCursor
                        .getColumnIndex(MediaStore.Audio.Media.ARTIST);
                int albumidColumn = mCursor
                        .getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
                int titleColumn = mCursor
                        .getColumnIndex(MediaStore.Audio.Media.TITLE);
                int dataColumn = mCursor
                        .getColumnIndex(MediaStore.Audio.Media.DATA);
                int displayColumn = mCursor
                        .getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME);
                int durationColumn = mCursor
                        .getColumnIndex(MediaStore.Audio.Media.DURATION);
                while (mCursor.moveToNext()) {
                    // The id and album id are read as int, and duration is kept as the raw string.
                    // The artist is passed twice, filling two constructor parameters.
                    int thisId = mCursor.getInt(idColumn);
                    String thisArtist = mCursor.getString(artistColumn);
                    String thisTitle = mCursor.getString(titleColumn);
                    String thisName = mCursor.getString(displayColumn);
                    String dura = mCursor.getString(durationColumn);
                    String thisPath = mCursor.getString(dataColumn);

                    allsongs.add(new SongDetail(false, thisId, mCursor.getInt(albumidColumn),
                            thisArtist, thisTitle, thisPath, thisName, dura, thisArtist));
                }
            }
            // This closes the cursor field, which is the same object as mCursor when called from
            // getList. A failure part way also closes it, and keeps the rows read so far.
            closeCrs();
        } catch (Exception e) {
            closeCrs();
            e.printStackTrace();
        }
        return allsongs;
    }

    private void closeCrs() {
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception e) {
                // Errors from close are logged, not thrown, so the list is still returned.
                Log.e("tmessages", e.toString());
            }
        }
    }


    /**
     * Synchronized on the fragment instance. adsParentLayout is not used. Ad rows are removed, the
     * adapter is told, then new rows are added and the adapter is told again.
     */
    public synchronized void addNativeAd(Context context,
                                         View adsParentLayout, ArrayList<SongDetail> songDetailsList, int adsindexloop,
                                         SongsListAdapter songListAdapter) {
        int adIndex = adsindexloop;
        // Keeps the start position inside the list. With 2 songs and adsindexloop 2, adIndex
        // becomes 0.
        if (adIndex >= songDetailsList.size()) {
            adIndex = 0;
        }
        boolean facebook_multi_status = AdRequestSetting.toBoolean(
                AdRequestSetting.getPreferencesCustom(context,
                        AdFlags.Facebook_Multi_Flag, "Facebook_Multi_Flag"));

        // Drop previously inserted ad rows before adding new ones
        if (facebook_multi_status) {
            for (int i = 0; i < songDetailsList.size(); i++) {
                if (songDetailsList.get(i).isAds_flag()) {
                    songDetailsList.remove(i);
                }
            }
        } else {
            // In single-ad mode only the row at adIndex is checked and removed, so an ad left at
            // another position stays.
            if (songDetailsList.get(adIndex).isAds_flag()) {
                songDetailsList.remove(adIndex);
            }
        }
        // Notifying here lets the adapter reflect the removals before the list grows again.
        songListAdapter.notifyDataSetChanged();
        if (facebook_multi_status) {
                // One ad row every 20 entries, offset by adIndex
                for (int i = 0; i < songDetailsList.size(); i += 20) {
                    try {
                        // The bound uses the growing list size. With 45 songs and adIndex 2, ads
                        // land at 2, 22 and 42, the size reaches 48, and the loop ends at i = 60.
                        // Each insert shifts later rows, so 19 songs sit between ads.
                        if ((i + adIndex) < songDetailsList.size()) {
                            AdView adView = new AdView(getActivity());
                            // Every inserted ad is a medium rectangle, and its unit id comes from
                            // the admobId string resource.
                            adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
                            adView.setAdUnitId(getResources().getString(R.string.admobId));
                            // SongDetail(adView, true) marks the row as an ad, which is what
                            // isAds_flag checks on the next call. Any failure while building the
                            // view skips just that slot.
                            songDetailsList.add((i + adIndex), new SongDetail(adView, true));
                        }
                    } catch (Exception e) {

                    }
                }
        } else {
            // With 5 songs and adIndex 2, the ad becomes row 2 and the songs that were at rows 2
            // to 4 move to rows 3 to 5.
            if ((adIndex) < songDetailsList.size()) {
                AdView adView = new AdView(getActivity());
                adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
                adView.setAdUnitId(getResources().getString(R.string.admobId));
                songDetailsList.add((adIndex), new SongDetail(adView, true));
            }
        }
        // A single notification after all inserts redraws the list with the ad rows in place.
        songListAdapter.notifyDataSetChanged();
    }
}
