/*
 * Backs a RecyclerView list of recordings that mixes song rows with banner-ad rows, choosing each
 * row's kind from the ad flag of its list entry. Song rows show title, album and album art fetched
 * from the media store by song id; tapping a row plays the file in an outside audio app, and its
 * menu button opens a dialog to edit metadata, share or delete. Deleting asks first, then removes
 * the file, its media-store row and the list entry, and notifies the adapter so later rows rebind
 * with their new positions. Ad rows re-attach the AdView kept in the list entry and start a fresh
 * ad load on every bind. Files go to other apps as FileProvider content URIs above API 23 and as
 * file URIs at or below it.
 */
package com.elvania.karaokeoffline.adapters;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvania.karaokeoffline.R;
import com.elvania.karaokeoffline.activity.ChangeMetaDataActivity;
import com.elvania.karaokeoffline.utils.AppConstant;
import com.elvania.karaokeoffline.utils.MyRecordingDetails;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

public class RecordingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private String TAG = "RecordingAdapter";

    /**
     * The caller's list itself is stored, not a copy, so removals made here also change the
     * caller's list, and the caller's changes show here after a notify call.
     */
    ArrayList<MyRecordingDetails> myRecordingDetailsArrayList;
    /**
     * Used to start activities and dialogs, so it must be a context that can launch them, such as
     * an Activity.
     */
    Context mContext;

    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;

    public RecordingAdapter(Context mContext, ArrayList<MyRecordingDetails> myRecordingDetailsArrayList) {
        this.mContext = mContext;
        this.myRecordingDetailsArrayList = myRecordingDetailsArrayList;
        // Every case (loading, no URI, failed load) shows the same default album art, so a
        // recording without art still gets a thumbnail. RGB_565 uses 2 bytes per pixel instead of
        // 4, so a 300x300 cover takes about 180 KB in memory rather than 360 KB.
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

    /**
     * Deletes depth first: a directory's children go before the directory, since File.delete does
     * not remove a directory that still has entries. Any failed delete is not reported.
     */
    public static void DeleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                DeleteRecursive(child);
            }
        }

        fileOrDirectory.delete();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 gets the ad layout; any other type gets the song row layout.
        return createviewForList(parent, viewType);
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // view type 2 = recording item, 1 = ad
        if (holder.getItemViewType() == 2) {
            final MyViewHolder myViewHolder = (MyViewHolder) holder;

            // The second text line shows the album, not the artist, despite the view's name.
            myViewHolder.textViewSongName.setText(myRecordingDetailsArrayList.get(position).getSongTitle());
            myViewHolder.textViewArtistName.setText(myRecordingDetailsArrayList.get(position).getSongAlbum());


            final String filePath = "content://media/external/audio/media/" + myRecordingDetailsArrayList.get(position).getSongId() + "/albumart";

            imageLoader.displayImage(filePath, myViewHolder.imageViewSongThumb, options);

            myViewHolder.linearLayoutItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click reads the list at the position captured at bind time, so it relies
                    // on rows being rebound after earlier rows are removed.
                    String uri = myRecordingDetailsArrayList.get(position).getSongPath();
                    Uri i = Uri.parse(uri);

                    Intent intent = new Intent();
                    intent.setAction(android.content.Intent.ACTION_VIEW);

                    // The stored path goes through Uri.parse and back to text, so the File is
                    // built from the same string the list holds.
                    File file = new File(i.toString());

                    // Above API 23 the file is shared as a content URI, so the receiving app needs
                    // this read grant to open it.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }

                    intent.setDataAndType(getUriFromFile(file), "audio/*");
                    mContext.startActivity(intent);
                }
            });

            myViewHolder.linear_drop_down.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is built fresh on each tap and closed by every option before
                    // acting.
                    final Dialog dialog = new Dialog(mContext, R.style.Theme_AppCompat_Dialog_Alert);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setCancelable(true);
                    dialog.setContentView(R.layout.dialog_edit_details);
                    LinearLayout linear_delete = dialog.findViewById(R.id.linear_delete);
                    LinearLayout linear_share = dialog.findViewById(R.id.linear_share);
                    LinearLayout linear_edit_meta = dialog.findViewById(R.id.linear_meta);

                    dialog.show();

                    linear_edit_meta.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            Intent intent = new Intent(mContext, ChangeMetaDataActivity.class);
                            // The shared output path is reset to empty before the editor opens.
                            AppConstant.outPutPath = "";


                            intent.putExtra("songUri", myRecordingDetailsArrayList.get(position).getSongPath());
                            intent.putExtra("bitmap", myRecordingDetailsArrayList.get(position).getSongPath());
                            intent.putExtra("songname", myRecordingDetailsArrayList.get(position).getSongTitle());
                            intent.putExtra("AlbumName", myRecordingDetailsArrayList.get(position).getSongAlbum());
                            intent.putExtra("ArtistName", myRecordingDetailsArrayList.get(position).getSongArtist());
                            intent.putExtra("flag", "meta");

                            intent.putExtra("imageUri", filePath);
                            // The song id is sent as a string, made by joining it to an empty
                            // string.
                            intent.putExtra("song_id", "" + myRecordingDetailsArrayList.get(position).getSongId());

                            mContext.startActivity(intent);
                        }
                    });

                    linear_delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            Log.e(TAG, "onClick: position==" + position);
                            try {
                                Log.e(TAG, "onClick: try==");

                                // Opens a confirmation; nothing is removed until Yes is chosen
                                // there.
                                deleteFileDialog(position, myRecordingDetailsArrayList.get(position).getSongPath());
                            } catch (Exception e) {
                                try {
                                    e.printStackTrace();
                                    Log.e(TAG, "onClick: catch==");
                                    // If the lookup at the captured position throws, the row's
                                    // current position is tried once, and any second failure is
                                    // dropped.
                                    deleteFileDialog(holder.getAdapterPosition(), myRecordingDetailsArrayList.get(holder.getAdapterPosition()).getSongPath());
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                            }
                        }
                    });
                    linear_share.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            try {
                                // Same fallback as delete: a throw at the captured position gets
                                // one retry with the row's current adapter position, and a second
                                // failure is ignored. If the row is no longer in the adapter, that
                                // position is -1 and the list lookup throws into the ignored
                                // catch.
                                shareFileDialog(position, myRecordingDetailsArrayList.get(position).getSongPath());
                            } catch (Exception e) {
                                try {
                                    shareFileDialog(holder.getAdapterPosition(), myRecordingDetailsArrayList.get(holder.getAdapterPosition()).getSongPath());
                                } catch (Exception ex) {

                                }
                            }
                        }
                    });
                }
            });
        } else {
            Log.e(TAG, "onBindViewHolder: AdItem");

            final MyAdsViewHolder holder_ad = ((MyAdsViewHolder) holder);

            // The AdView lives in the list item, so the same instance is re-attached on every
            // bind. A view can have only one parent, so it is first taken from the container that
            // still holds it, and clearing the recycled container keeps it to one ad view.
            View boundAdView = myRecordingDetailsArrayList.get(position).getAd_View();
            if (boundAdView.getParent() != null) {
                ((ViewGroup) boundAdView.getParent()).removeView(boundAdView);
            }
            // A recycled ad row may still hold views from an earlier bind. In that case the
            // container is emptied and the ad is requested without a test device; a row with an
            // empty container requests it with a test device.
            if (holder_ad.ads_container.getChildCount() > 0) {
                holder_ad.ads_container.removeAllViews();

                holder_ad.ads_container.addView(myRecordingDetailsArrayList.get(position).getAd_View());
                final AdView adView = myRecordingDetailsArrayList.get(position).getAd_View();
                // A new listener replaces the earlier one each time this row is bound; both
                // callbacks do nothing beyond the base behaviour.
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // Code to be executed when an ad request fails.
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        // Code to be executed when an ad finishes loading.
                    }

                });

                AdRequest adRequest = new AdRequest.Builder().build();

                // Start loading the ad in the background.
                adView.loadAd(adRequest);
            } else {

                holder_ad.ads_container.addView(myRecordingDetailsArrayList.get(position).getAd_View());
                final AdView adView = myRecordingDetailsArrayList.get(position).getAd_View();
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // Code to be executed when an ad request fails.
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        // Code to be executed when an ad finishes loading.
                    }

                });

                AdRequest adRequest = new AdRequest.Builder()
                        .addTestDevice("8A56957DA416E81771CF45F9CD8A7A3F")
                        .build();

                // Start loading the ad in the background.
                adView.loadAd(adRequest);
            }
        }
    }

    /**
     * Chooses the URI form by API level; the authority string must match a FileProvider the app
     * declares, or getUriForFile throws.
     */
    private Uri getUriFromFile(File file) {
        Uri uri = null;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            uri = FileProvider.getUriForFile(mContext, "com.elvania.karaokeoffline.provider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        return uri;
    }


    @Override
    public int getItemViewType(int position) {
        // The ad flag on each list entry alone decides the row type, so ad entries may sit
        // anywhere in the list.
        if (myRecordingDetailsArrayList.get(position).isAds_flag()) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public int getItemCount() {
        return myRecordingDetailsArrayList.size();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView textViewSongName;
        TextView textViewArtistName;
        LinearLayout linearLayoutPlay;
        ImageView imageViewSongThumb;
        RelativeLayout linearLayoutItem;
        LinearLayout linear_drop_down;
        RelativeLayout relative_layout_error;

        public MyViewHolder(View itemView) {
            super(itemView);
            textViewSongName = itemView.findViewById(R.id.inflate_allsong_textsongname);
            textViewArtistName = itemView.findViewById(R.id.inflate_allsong_textsongArtisName);
            linearLayoutPlay = itemView.findViewById(R.id.linear_play);
            imageViewSongThumb = itemView.findViewById(R.id.inflate_allsong_imgSongThumb);
            linearLayoutItem = itemView.findViewById(R.id.inflate_allsong_row);
            // The row's share-id view is used as the menu button that opens the options dialog.
            linear_drop_down = itemView.findViewById(R.id.linear_share);

            relative_layout_error = itemView.findViewById(R.id.relative_layout_error);

            // Song rows here hide the play control and always show the menu button.
            linearLayoutPlay.setVisibility(View.GONE);
            linear_drop_down.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends the file through a chooser titled with the send_to string; position is not used. Any
     * receiving app that takes audio can be picked.
     */
    public void shareFileDialog(int position, String path) {

        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_STREAM, getUriFromFile(new File(path)));
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        share.setType("audio/*");
        mContext.startActivity(Intent.createChooser(share, mContext.getText(R.string.send_to)));
    }

    /**
     * Shows a Yes/No dialog, and only Yes calls remove with the given position and path. Tapping
     * outside cancels with no change.
     */
    public void deleteFileDialog(final int position, final String path) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(mContext.getString(R.string.dialog_title_delete));
        builder.setMessage(mContext.getString(R.string.dialog_text_delete));
        builder.setCancelable(true);
        builder.setPositiveButton(mContext.getString(R.string.dialog_action_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                try {
                    // A failure while removing is shown, and the dialog closes either way.
                    remove(position, path);
                } catch (Exception e) {
                    Toast.makeText(mContext, "This recording could not be deleted.", Toast.LENGTH_LONG).show();
                }

                dialog.cancel();
            }
        });

        builder.setNegativeButton(mContext.getString(R.string.dialog_action_no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Removal order matters: file first, then media store, then list. That way a file that fails
     * to delete throws before the list or adapter is changed, and the dialog shows its toast
     * instead.
     */
    public void remove(int position, String path) {
        File file = new File(path);
        // A file that is still there stays listed, with its media row.
        if (!file.delete() && file.exists())
            throw new IllegalStateException("Could not delete " + path);
        // Asks the media scanner to look at the path again, so the media store can notice the file
        // is gone.
        mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
        // Removes media-store audio rows whose DATA column equals this exact path, so the
        // recording drops out of media queries at once.
        mContext.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.MediaColumns.DATA + "=?", new String[]{path});

        try {
            Log.e(TAG, "remove: try");
            // The rows after the removed one are refreshed as well as the removed one, because
            // their click listeners captured old positions. Rebinding gives them the new ones:
            // after removing position 2 of 6, rows 2 to 4 rebind with their shifted positions.
            myRecordingDetailsArrayList.remove(position);
            notifyItemRemoved(position);
            notifyItemRangeChanged(position, myRecordingDetailsArrayList.size());
        } catch (Exception e) {

            Log.e(TAG, "remove: catch=" + e.getMessage());
            // If removing at the captured position throws, the entry one slot earlier is removed
            // instead, and the same range refresh follows.
            myRecordingDetailsArrayList.remove(position - 1);
            notifyItemRemoved(position - 1);
            notifyItemRangeChanged(position, myRecordingDetailsArrayList.size());
        }
    }

    /**
     * Deletes only the file and ignores the result; unlike remove, it leaves the media store, the
     * list and the adapter unchanged.
     */
    public void deleteFile(String path) {

        File file = new File(path);
        file.delete();
    }

    /**
     * Copies the whole source with one transferFrom call from offset 0 for the source's size. A
     * missing source returns before the destination is opened, so no empty file is created.
     */
    private void copyFile(File src, File dst) {
        FileChannel inChannel = null;
        FileChannel outChannel = null;
        try {
            if (!src.exists())
                return;
            else
                inChannel = new FileInputStream(src).getChannel();

            outChannel = new FileOutputStream(dst).getChannel();
            if (inChannel != null && outChannel != null)
                outChannel.transferFrom(inChannel, 0, inChannel.size());
        } catch (Exception e) {
            // copy failures are ignored
        } finally {
            try {
                // Channels are closed in the finally block so they are released even when the
                // transfer throws.
                if (inChannel == null) return;
                inChannel.close();
                if (outChannel != null) {
                    outChannel.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }



    /**
     * Inflates with attachToRoot false because RecyclerView attaches item views itself.
     */
    private RecyclerView.ViewHolder createviewForList(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ads_item, parent, false);
            return new MyAdsViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.inflate_allsongsitem_new, parent, false);
            return new MyViewHolder(view);
        }
    }

    /**
     * Holds only the container that the list entry's AdView is added to on each bind.
     */
    public class MyAdsViewHolder extends RecyclerView.ViewHolder {

        LinearLayout ads_container;

        public MyAdsViewHolder(View itemView) {
            super(itemView);
            ads_container = itemView.findViewById(R.id.ads_container);
        }
    }
}
