/*
 * Lists the music tracks in external storage in a RecyclerView and narrows them as the user types.
 * onCreate queries MediaStore once through getList, which turns the cursor into SongDetail objects
 * with getSongsFromCursor and closes it through closeCrs, and then hands the list to
 * SongsListAdapter. The text watcher passes every new query string to the adapter's filter. The
 * adapter owns a MediaPlayer, which the back button, onBackPressed and onDestroy stop or release
 * before this screen goes away. The cursor field is shared state: getList stores each query result
 * there, and closeCrs closes whatever it holds.
 */
package com.elvania.karaokeoffline.activity;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvania.Network.AdRequestSetting;
import com.elvania.karaokeoffline.R;
import com.elvania.karaokeoffline.adapters.SongsListAdapter;
import com.elvania.karaokeoffline.media.MediaControl;
import com.elvania.karaokeoffline.models.SongDetail;

import java.util.ArrayList;

public class SearchSongActivity extends AppCompatActivity {
    RecyclerView recyclerView;
    FrameLayout frameLayout;
    EditText editText;
    TextView textViewTitle;
    Button buttonClear;
    private Toolbar toolbar;
    ArrayList<SongDetail> songDetailsList = new ArrayList<SongDetail>();
    private Cursor cursor = null;
    private SongsListAdapter songsListAdapter;
    ImageView imageViewBack;
    RelativeLayout textViewError;
    /**
     * Column set for every query in getList; getSongsFromCursor looks up each of these names, so a
     * column removed here would give index -1 there.
     */
    private final String[] projectionSongs = new String[]{
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.DISPLAY_NAME,
            MediaStore.Audio.Media.DURATION
    };



    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on for as long as this window is showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.fragment_allsongs);
        recyclerView = findViewById(R.id.recycler_allSongs);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        frameLayout = findViewById(R.id.frame_search);
        editText = findViewById(R.id.search_view);
        textViewTitle = findViewById(R.id.title);
        buttonClear = findViewById(R.id.btn_clear);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setVisibility(View.VISIBLE);
        textViewError = findViewById(R.id.relative_layout_error);
        imageViewBack = findViewById(R.id.img_back);
        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The player is stopped and released before finish so the adapter's audio does not
                // keep playing after the screen closes; this happens only when the adapter holds a
                // player.
                if (songsListAdapter.mediaPlayer != null) {
                    songsListAdapter.mediaPlayer.stop();
                    songsListAdapter.mediaPlayer.release();
                }
                finish();
            }
        });
        textViewTitle.setVisibility(View.GONE);
        frameLayout.setVisibility(View.VISIBLE);
        AdRequestSetting.ShowingAd(SearchSongActivity.this, 130, true, "search_Activity");
        // The All branch of getList reads neither id nor Filter, so -1 and the empty string have
        // no effect here.
        songDetailsList = getList(this, -1, MediaControl.SonLoadFor.All, "");
        if (songsListAdapter != null) {
            recyclerView.setAdapter(songsListAdapter);
            if (songDetailsList.size() == 0)
                textViewError.setVisibility(View.VISIBLE);
        } else {
            songsListAdapter = new SongsListAdapter(this, songDetailsList);
            recyclerView.setAdapter(songsListAdapter);
            // An empty result shows the error layout; nothing in this class hides it again, even
            // when filtering later finds rows.
            if (songDetailsList.size() == 0)
                textViewError.setVisibility(View.VISIBLE);
        }
        // The button starts INVISIBLE, which keeps its space in the layout, but the listeners
        // below hide it with GONE.
        buttonClear.setVisibility(View.INVISIBLE);
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {


            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Both branches run the filter, so deleting the last character re-filters with an
                // empty string; only the clear button's visibility differs.
                if (charSequence.length() != 0) {
                    buttonClear.setVisibility(View.VISIBLE);
                    songsListAdapter.getFilter().filter(charSequence.toString());
                } else {
                    songsListAdapter.getFilter().filter(charSequence.toString());
                    buttonClear.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        buttonClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting empty text fires onTextChanged with length 0, which filters with "" and
                // already hides the button, so the next line repeats that.
                editText.setText("");
                buttonClear.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The superclass call runs first and finishes the activity, and the player is stopped
        // afterwards in the same call.
        if (songsListAdapter.mediaPlayer != null) {
            songsListAdapter.mediaPlayer.stop();
            songsListAdapter.mediaPlayer.release();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Release also stops playback, and is safe on a player that the back paths released.
        if (songsListAdapter.mediaPlayer != null) {
            songsListAdapter.mediaPlayer.release();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {
        // Calls setQueryFire with the name held in HomeActivity.Activity_name, before the
        // superclass onStart runs.
        AdRequestSetting.setQueryFire(SearchSongActivity.this, HomeActivity.Activity_name);
        super.onStart();
    }

    public enum SonLoadFor {
        All,
        Gener,
        Artis,
        Album
    }

    /**
     * Chooses the query from loadFor. All takes every row with IS_MUSIC non-zero, sorted by
     * TITLE_KEY. Gener reads the members of genre id, with no selection and no sort order. Artis
     * and Album put the id straight into the selection, so Album with id 42 gives "album_id=42 AND
     * is_music=1". context must be an Activity because of the cast. An empty list comes back when
     * the query returns null or no rows.
     */
    public ArrayList<SongDetail> getList(final Context context, final long id, MediaControl.SonLoadFor loadFor, String Filter) {
        ArrayList<SongDetail> songs = new ArrayList<>();
        Uri uri;
        switch (loadFor) {
            case All:
                cursor = ((Activity) context).getContentResolver().query(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        projectionSongs,
                        MediaStore.Audio.Media.IS_MUSIC + " != 0",
                        null,
                        MediaStore.Audio.Media.TITLE_KEY);
                songs = getSongsFromCursor(cursor);
                break;
            case Gener:
                // Builds the genre-members URI on the "external" volume for the given genre id.
                uri = MediaStore.Audio.Genres.Members.getContentUri("external", id);
                cursor = ((Activity) context).getContentResolver().query(
                        uri,
                        projectionSongs,
                        null, null, null);
                songs = getSongsFromCursor(cursor);
                break;
            case Artis:
                String selectionStatement = MediaStore.Audio.Media.ARTIST_ID + "=" + id + " AND " + MediaStore.Audio.Media.IS_MUSIC + "=1";
                cursor = ((Activity) context).getContentResolver().query(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        projectionSongs, selectionStatement,
                        null,
                        MediaStore.Audio.Media.TITLE_KEY);
                songs = getSongsFromCursor(cursor);
                break;
            case Album:
                selectionStatement = MediaStore.Audio.Media.ALBUM_ID + "=" + id + " AND " + MediaStore.Audio.Media.IS_MUSIC + "=1";
                cursor = ((Activity) context).getContentResolver().query(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        projectionSongs,
                        selectionStatement,
                        null,
                        MediaStore.Audio.Media.TITLE_KEY);
                songs = getSongsFromCursor(cursor);
                break;
        }
        return songs;
    }

    /**
     * Reads every row of the given cursor into a SongDetail. Duration is read as a String, and
     * ArtistName is passed as both the third and the last constructor argument. closeCrs closes
     * the cursor field, not this parameter, so this works only when the two are the same object,
     * as they are in each call from getList.
     */
    private ArrayList<SongDetail> getSongsFromCursor(Cursor cursor) {
        ArrayList<SongDetail> songDetails = new ArrayList<>();
        SongDetail songDetail;
        try {
            // A null or empty cursor skips the loop and yields an empty list.
            if (cursor != null && cursor.getCount() >= 1) {
                final int idCol = cursor.getColumnIndex(android.provider.MediaStore.Audio.Media._ID);
                final int artistNameCol = cursor.getColumnIndex(android.provider.MediaStore.Audio.Media.ARTIST);
                final int albumIDCol = cursor.getColumnIndex(android.provider.MediaStore.Audio.Media.ALBUM_ID);
                final int songNameCol = cursor.getColumnIndex(android.provider.MediaStore.Audio.Media.TITLE);
                final int songPathCol = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
                final int songDisplayNameCol = cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME);
                final int songdurationCol = cursor.getColumnIndex(android.provider.MediaStore.Audio.Media.DURATION);
                // A new cursor sits before the first row, so moveToNext visits every row, starting
                // with the first.
                while (cursor.moveToNext()) {
                    int ID = cursor.getInt(idCol);
                    String ArtistName = cursor.getString(artistNameCol);
                    String SongName = cursor.getString(songNameCol);
                    String DisplayName = cursor.getString(songDisplayNameCol);
                    String Duration = cursor.getString(songdurationCol);
                    String Path = cursor.getString(songPathCol);
                    songDetail = new SongDetail(ID, cursor.getInt(albumIDCol), ArtistName, SongName, Path, DisplayName, Duration, ArtistName);
                    songDetails.add(songDetail);
                }
            }
            closeCrs();
        } catch (Exception e) {
            // If reading fails partway through, the cursor is still closed, and the list keeps and
            // returns the rows already added.
            closeCrs();
            e.printStackTrace();
        }
        return songDetails;
    }

    /**
     * Exceptions from close are logged under the tag "tmessages" and not rethrown. The field is
     * not set to null afterwards, so a second call closes the same cursor again.
     */
    private void closeCrs() {
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception e) {
                Log.e("tmessages", e.toString());
            }
        }
    }
}
