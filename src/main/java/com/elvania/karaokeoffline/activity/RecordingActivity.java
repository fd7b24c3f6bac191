/*
 * Shows the user's saved recordings in a vertical RecyclerView and lets them delete all of them at
 * once. onCreate loads the list through MyRecordingDetails.getCreations. initView then wires the
 * toolbar, the back and delete-all buttons, and attaches a RecordingAdapter over that same list.
 * The list is shared state: addNativeAd mixes ad rows into it (entries whose ads flag is set, each
 * holding an AdView), and the delete-all dialog walks it, removes the file and media store row of
 * each recording entry, then clears it. Each change the shown code makes to the list is followed
 * by notifyDataSetChanged on the adapter.
 */
package com.elvania.karaokeoffline.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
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
import com.elvania.karaokeoffline.adapters.RecordingAdapter;
import com.elvania.karaokeoffline.utils.MyRecordingDetails;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

public class  RecordingActivity extends AppCompatActivity {

    Toolbar toolbar;

    ImageView imageViewBack;

    ImageView image_music_delete_all;

    RecyclerView recyclerViewMyRecordings;

    public RelativeLayout relative_layout_error;

    /**
     * Null until initView builds it in its last branch; the same instance is handed to addNativeAd
     * and notified after deletions.
     */
    private RecordingAdapter recordingAdapter;

    /**
     * Mixed list of recording and ad entries, held by reference in the adapter, so edits here show
     * up once the adapter is notified.
     */
    ArrayList<MyRecordingDetails> myRecordingDetailsArrayList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_recordings);

        AdRequestSetting.ShowingAd(RecordingActivity.this, 112, true, "recording_Activity");


        // The list must be loaded before initView, which reads its size to decide whether to show
        // the delete button and to build the adapter.
        myRecordingDetailsArrayList = new MyRecordingDetails().getCreations(this);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {
        AdRequestSetting.setQueryFire(RecordingActivity.this, HomeActivity.Activity_name);
        super.onStart();

    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    private void initView() {

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because setSupportActionBar was just called with
        // the toolbar.
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        imageViewBack = findViewById(R.id.img_back);
        image_music_delete_all = findViewById(R.id.image_music_delete_all);
        relative_layout_error = findViewById(R.id.relative_layout_error);

        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });



        image_music_delete_all.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is only offered when the list has at least one entry; with an
                        // empty list a tap does nothing.
                        if(myRecordingDetailsArrayList.size()>=1) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(RecordingActivity.this);
                            builder.setTitle( RecordingActivity.this.getString(R.string.dialog_title_delete));
                            builder.setMessage( "Are you sure you want to delete all files?");
                            builder.setCancelable(true);
                            builder.setPositiveButton( RecordingActivity.this.getString(R.string.dialog_action_yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    // Any exception thrown while deleting is swallowed so the
                                    // dialog still closes; if it is thrown before clear(), the
                                    // list and the view keep their entries.
                                    try {
                                        if (recordingAdapter != null) {
                                            if(myRecordingDetailsArrayList.size()>0) {
                                                for(int i=0;i<myRecordingDetailsArrayList.size();i++) {
                                                    // Ad entries are skipped, so only recording entries
                                                    // reach deleteMediaFile.
                                                    if(!myRecordingDetailsArrayList.get(i).isAds_flag()) {
                                                        deleteMediaFile(myRecordingDetailsArrayList.get(i).getSongPath());
                                                    }
                                                }
                                                // Clearing the shared list, rather than replacing
                                                // it, keeps the adapter pointing at the same object,
                                                // so notifyDataSetChanged empties the view.
                                                myRecordingDetailsArrayList.clear();
                                                recordingAdapter.notifyDataSetChanged();
                                            }
                                        }
                                    } catch (Exception e) {
                                    }

                                    dialog.cancel();
                                }
                            });
                            builder.setNegativeButton( RecordingActivity.this.getString(R.string.dialog_action_no), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    dialog.cancel();
                                }
                            });
                            builder.create().show();
                        }

                    }

                }
        );

        recyclerViewMyRecordings = findViewById(R.id.recycler_allSongs);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerViewMyRecordings.setLayoutManager(mLayoutManager);




        // With no entries no adapter is attached, and the delete button is made invisible, which
        // keeps its space in the layout.
        if(myRecordingDetailsArrayList.size()<=0) {
            image_music_delete_all.setVisibility(View.INVISIBLE);
        }
        else if (recordingAdapter != null) {
            recyclerViewMyRecordings.setAdapter(recordingAdapter);

            // Ads are added only when the stored purchase preference is false, the device is
            // online and the Facebook flag preference is true.
            if (!AdRequestSetting.toBoolean(AdRequestSetting.getPreferencesCustom(RecordingActivity.this,AdFlags.purchaseFlag,"InApp")) && AdRequestSetting.isOnline(RecordingActivity.this)) {

                if(AdRequestSetting.toBoolean(AdRequestSetting.getPreferencesCustom(RecordingActivity.this,AdFlags.Facebook_Flag,"Facebook_Flag"))) {

                    int randomIndexOneValue = 3;
                    // nextInt(3) gives a start index of 0, 1 or 2; addNativeAd resets it to 0 when
                    // it lies past the end of the list.
                    int indexInt = new Random().nextInt(randomIndexOneValue);
                    addNativeAd(RecordingActivity.this, myRecordingDetailsArrayList, indexInt, recordingAdapter);
                }

            }
        } else {

            // The adapter wraps the same list object, so the later inserts by addNativeAd and the
            // clear in the delete dialog reach it.
            recordingAdapter = new RecordingAdapter(RecordingActivity.this, myRecordingDetailsArrayList);
            recyclerViewMyRecordings.setAdapter(recordingAdapter);

            if (!AdRequestSetting.toBoolean(AdRequestSetting.getPreferencesCustom(RecordingActivity.this, AdFlags.purchaseFlag, "InApp"))&& AdRequestSetting.isOnline(RecordingActivity.this) ) {
                if(AdRequestSetting.toBoolean(AdRequestSetting.getPreferencesCustom(RecordingActivity.this,AdFlags.Facebook_Flag,"Facebook_Flag"))) {
                    int randomIndexOneValue = 3;
                    int indexInt = new Random().nextInt(randomIndexOneValue);
                    addNativeAd(RecordingActivity.this, myRecordingDetailsArrayList, indexInt, recordingAdapter);
                }
            }
        }

    }


    /**
     * Deletes every entry in the parent directory of path, not just path itself. It also removes
     * each entry's row from the audio media store by matching its DATA column. A failure on one
     * child is ignored and the loop moves on.
     */
    public void deleteAllDirFile(Context context, String path) {
        File file = new File(path);
        File dir = new File(file.getParent());
        if (dir.isDirectory())
        {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++)
            {
                try {
                    File f = new File(dir, children[i]);
                    f.delete();
                    ContentResolver contentResolver = context.getContentResolver();
                    contentResolver.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,  MediaStore.Audio.Media.DATA + "=?", new String[] {f.toString()});

                }
                catch (Exception e) {

                }
            }
        }

    }

    /************************************************
     *
     * Deletes a single file and removes it from the media store
     *
     * @param path this is the path of the file from which we have to remove the file
     *             *************************************************/
    public void deleteMediaFile(String path) {
        // The file is deleted first. A scan broadcast for the same path and a media store delete
        // where DATA equals path then clear it from the media index. The result of delete() is not
        // checked.
        File f = new File(path);
        f.delete();
        RecordingActivity.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
        ContentResolver contentResolver = RecordingActivity.this.getContentResolver();
        contentResolver.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media.DATA + "=?", new String[]{path});

    }

    /************************************************
     *
     * Checking the support of the Secondary Storage
     * then after checking saving the file to respective
     * path into the directory
     *             *************************************************/

    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public String getAudioOutDir() {
        // Every branch ends with the primary external storage path plus /karaokeoffline. Before
        // KitKat the SECONDARY_STORAGE variable and its free space are read, but both outcomes
        // assign that same path.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/karaokeoffline";
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            String sdcard = System.getenv("SECONDARY_STORAGE");
            if (sdcard != null) {
                path = System.getenv("SECONDARY_STORAGE") + "/karaokeoffline";
                if (new File(System.getenv("SECONDARY_STORAGE")).getFreeSpace() < 150000000) {
                    path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/karaokeoffline";
                } else {
                    path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/karaokeoffline";
                }
            } else {
                path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/karaokeoffline";
            }
        } else {
            path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/karaokeoffline";
        }
        return path;
    }

    /**
     * Removes existing ad entries, then inserts new ones at firstAdIndex. Both callers pass a
     * non-empty list. If the list were empty, list.get(firstAdIndex) would throw after the reset
     * to 0.
     */
    public synchronized void addNativeAd(Context context, ArrayList<MyRecordingDetails> list, int firstAdIndex, RecordingAdapter adapter) {

        // An out-of-range start index falls back to the first row. For example, with size 2 and
        // firstAdIndex 2, ads go in at 0.
        if (firstAdIndex >= list.size()) {
            firstAdIndex = 0;
        }

        // The multi flag preference chooses between medium rectangle ads spread through the list
        // and a single banner at firstAdIndex.
        boolean Facebook_Multi_Flag = AdRequestSetting.toBoolean(AdRequestSetting.getPreferencesCustom(context,AdFlags.Facebook_Multi_Flag,"Facebook_Multi_Flag"));

        if (Facebook_Multi_Flag) {

            // Earlier ad entries are removed first so repeated calls do not stack ads; in single
            // mode only the entry at firstAdIndex is checked.
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).isAds_flag()) {
                    list.remove(i);
                }
            }
        } else {
            if (list.get(firstAdIndex).isAds_flag()) {
                list.remove(firstAdIndex);
            }
        }
        // The adapter is notified after the removal as well as after the insertion below.
        adapter.notifyDataSetChanged();

        if (Facebook_Multi_Flag) {
            // one medium rectangle ad every 20 items
            for (int i = 0; i < list.size(); i += 20) {
                // Each insert grows the list, so later slots shift. With size 45 and firstAdIndex
                // 1, ads go in at 1, 21 and 41, the size grows to 48, and 19 recordings lie
                // between ads.
                int adIndex = i + firstAdIndex;
                try {
                    // The bound check uses the current, already grown size, so a slot past the end
                    // is skipped instead of throwing. Any failure while building the AdView is
                    // ignored.
                    if (adIndex < list.size()) {

                        AdView adView = new AdView(RecordingActivity.this);
                        adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
                        // The ad unit id comes from the admobId string resource.
                        adView.setAdUnitId(getResources().getString(R.string.admobId));
                        list.add(adIndex, new MyRecordingDetails(adView, true));
                    }
                } catch (Exception ex) {
                }
            }
        } else {
            // The removal above can shorten the list, so the banner goes in only when an entry
            // still exists at firstAdIndex.
            if (list.size() > firstAdIndex) {
                AdView adView = new AdView(RecordingActivity.this);
                adView.setAdSize(AdSize.BANNER);
                adView.setAdUnitId("");
                list.add(firstAdIndex, new MyRecordingDetails(adView, true));
            }
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Fetches the entry at index and requires it to be an AdView. It then attaches a listener that
     * only logs load failures and requests an ad with a default AdRequest.
     */
    private void loadBannerAd(int index) {
        // We've reached the end of the list of ad items.
        if (index >= myRecordingDetailsArrayList.size()) {
            return;
        }

        Object item = myRecordingDetailsArrayList.get( index);
        // Any other type stops here with a ClassCastException that names the index.
        if (!(item instanceof AdView)) {
            throw new ClassCastException("Expected item at index " + index + " to be a banner ad ad.");
        }

        final AdView adView = (AdView) item;

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.e("MainActivity", "The previous banner ad failed to load. Attempting to load the next banner ad in the items list.");
            }
        });
        // Load the banner ad.
        adView.loadAd(new AdRequest.Builder().build());

    }

}
