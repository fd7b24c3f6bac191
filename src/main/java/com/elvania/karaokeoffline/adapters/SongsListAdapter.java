/*
 * Shows one list of SongDetail rows with two kinds of view holders: ad rows host the AdView kept
 * in their SongDetail, and song rows show title, artist and album art through ImageLoader. A song
 * row has two tap targets. The play area toggles a preview in one shared MediaPlayer, and the rest
 * of the row stops any preview and starts ProgressActivity with the song's details as extras. The
 * filter takes a full copy at the first search and writes each result back into the list the
 * adapter was given.
 */
package com.elvania.karaokeoffline.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvania.karaokeoffline.R;
import com.elvania.karaokeoffline.activity.ProgressActivity;
import com.elvania.karaokeoffline.models.SongDetail;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Songs list with ad rows. The list given is the one shown, so a screen that inserts ad rows into
 * it only has to notify. A row's play control previews the song with mediaPlayer, and tapping the
 * row opens ProgressActivity for it.
 */
public class SongsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    /**
     * The view type comes only from the row's ads_flag, so onCreateViewHolder and onBindViewHolder
     * rely on these two values agreeing.
     */
    private static final int TYPE_AD = 1;
    private static final int TYPE_SONG = 2;

    /**
     * Null until the first preview creates it; later previews reuse it after reset().
     */
    public MediaPlayer mediaPlayer;
    private final Context mContext;
    /**
     * Shared with the caller, not copied; publishResults clears and refills it in place.
     */
    private final ArrayList<SongDetail> songDetails;
    /**
     * Every row as it was before the first search, taken when the first search starts.
     */
    private ArrayList<SongDetail> allSongDetails;
    /**
     * Path of the preview last started; stopPreview clears it, and so does a failed start.
     */
    private String playingPath;
    private final ImageLoader imageLoader = ImageLoader.getInstance();
    private final DisplayImageOptions options;

    public SongsListAdapter(Context mContext, ArrayList<SongDetail> songDetails) {
        this.mContext = mContext;
        this.songDetails = songDetails;
        // One option set serves every row: the default album art shows while loading, for an empty
        // URI and on failure, and decoded images are cached in memory and on disk as RGB_565.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.bg_default_album_art)
                .showImageForEmptyUri(R.drawable.bg_default_album_art)
                .showImageOnFail(R.drawable.bg_default_album_art)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Override
    public int getItemViewType(int position) {
        // Read from the current list, which a search may have refilled, so positions always refer
        // to the rows now shown.
        return songDetails.get(position).isAds_flag() ? TYPE_AD : TYPE_SONG;
    }

    @Override
    public int getItemCount() {
        return songDetails.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Only TYPE_AD gets the ad layout; any other type gets the song layout.
        if (viewType == TYPE_AD) {
            return new AdViewHolder(inflater.inflate(R.layout.ads_item, parent, false));
        }
        return new SongViewHolder(inflater.inflate(R.layout.inflate_allsongsitem_new, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final SongDetail songDetail = songDetails.get(position);
        if (holder instanceof AdViewHolder) {
            // An AdView can have one parent only, so it is taken from its last row first.
            AdView adView = songDetail.getAdView();
            LinearLayout container = ((AdViewHolder) holder).ads_container;
            // The recycled container is emptied first, so a reused holder shows only this row's
            // ad.
            container.removeAllViews();
            if (adView.getParent() != null) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            container.addView(adView);
            // A new request is made on every bind, so a row scrolled back into view loads its ad
            // again.
            adView.loadAd(new AdRequest.Builder().build());
            return;
        }
        SongViewHolder songHolder = (SongViewHolder) holder;
        songHolder.textViewSongName.setText(songDetail.getTitle());
        songHolder.textViewArtistName.setText(songDetail.getArtist());
        // Album art is addressed by the MediaStore album id; when it cannot be loaded, the fail
        // image from options is shown.
        imageLoader.displayImage(albumArtUri(songDetail), songHolder.imageViewSongThumb, options);
        songHolder.linearLayoutPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener captures this row's SongDetail, so a recycled holder gets new
                // listeners for its new song on each bind.
                preview(songDetail.getPath());
            }
        });
        songHolder.linearLayoutItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the preview so it does not keep playing behind ProgressActivity.
                stopPreview();
                Intent intent = new Intent(mContext, ProgressActivity.class);
                intent.putExtra("songUri", songDetail.getPath());
                intent.putExtra("songname", songDetail.getTitle());
                intent.putExtra("ArtistName", songDetail.getArtist());
                intent.putExtra("AlbumName", songDetail.getAlbum());
                intent.putExtra("imageUri", albumArtUri(songDetail));
                // The id is sent as a string, not an int.
                intent.putExtra("song_id", "" + songDetail.getId());
                mContext.startActivity(intent);
            }
        });
    }

    private static String albumArtUri(SongDetail songDetail) {
        return "content://media/external/audio/albumart/" + songDetail.getAlbum_id();
    }

    /**
     * Plays the song, or stops it when it is the one playing.
     */
    private void preview(String path) {
        // Decided before stopPreview clears playingPath. Tapping song A while A plays only stops
        // it, and tapping B while A plays stops A and starts B.
        boolean same = path.equals(playingPath) && mediaPlayer != null && mediaPlayer.isPlaying();
        stopPreview();
        if (same) {
            return;
        }
        try {
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            }
            // reset() returns a reused player to the idle state, so setDataSource is allowed after
            // an earlier song.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(path);
            // prepare() is synchronous, so the click handler waits on the main thread until the
            // file is ready.
            mediaPlayer.prepare();
            mediaPlayer.start();
            playingPath = path;
        } catch (Exception e) {
            playingPath = null;
        }
    }

    private void stopPreview() {
        // stop() is called only while playing; a player that is not playing is left as it is.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        playingPath = null;
    }

    /**
     * Keeps the songs whose title holds the text, ignoring case. An empty text brings every row
     * back, ads included.
     */
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // The copy is made once, at the first search, and every later search filters that
                // copy, so rows added to the list after it never appear in results.
                ArrayList<SongDetail> all = allSongDetails;
                if (all == null) {
                    all = new ArrayList<>(songDetails);
                    allSongDetails = all;
                }
                ArrayList<SongDetail> filtered = new ArrayList<>();
                // Both sides are lower-cased with the default locale, so "ROCK" matches the title
                // "Rock On".
                String text = constraint == null ? "" : constraint.toString().toLowerCase(Locale.getDefault());
                for (SongDetail songDetail : all) {
                    // A non-empty text drops every ad row and every song whose title is null.
                    if (text.isEmpty() || (!songDetail.isAds_flag() && songDetail.getTitle() != null
                            && songDetail.getTitle().toLowerCase(Locale.getDefault()).contains(text))) {
                        filtered.add(songDetail);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = filtered;
                results.count = filtered.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Refilling the caller's list in place keeps the list shared; assigning a new list
                // would cut off screens that insert ad rows into the list they passed in.
                songDetails.clear();
                songDetails.addAll((ArrayList<SongDetail>) results.values);
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Looks up the row's views once per holder, so a bind only sets content and listeners.
     */
    static class SongViewHolder extends RecyclerView.ViewHolder {
        TextView textViewSongName;
        TextView textViewArtistName;
        ImageView imageViewSongThumb;
        LinearLayout linearLayoutPlay;
        RelativeLayout linearLayoutItem;

        SongViewHolder(View itemView) {
            super(itemView);
            textViewSongName = itemView.findViewById(R.id.inflate_allsong_textsongname);
            textViewArtistName = itemView.findViewById(R.id.inflate_allsong_textsongArtisName);
            imageViewSongThumb = itemView.findViewById(R.id.inflate_allsong_imgSongThumb);
            linearLayoutPlay = itemView.findViewById(R.id.linear_play);
            linearLayoutItem = itemView.findViewById(R.id.inflate_allsong_row);
        }
    }

    /**
     * Holds only the container that onBindViewHolder fills with the row's AdView.
     */
    static class AdViewHolder extends RecyclerView.ViewHolder {
        LinearLayout ads_container;

        AdViewHolder(View itemView) {
            super(itemView);
            ads_container = itemView.findViewById(R.id.ads_container);
        }
    }
}
