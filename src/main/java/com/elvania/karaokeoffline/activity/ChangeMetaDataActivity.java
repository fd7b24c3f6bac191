/*
 * Lets the user edit the title, album, artist and cover image of a song, then hands the save to a
 * background service. onCreate reads the launch extras, and the "flag" extra picks the service:
 * "mix" starts AudioMixer with the volume and trim extras, and any other value starts
 * ChangeMetaData. initView fills the form, chooses a fresh output path and writes the starting
 * cover to a fixed JPEG. That JPEG's path travels to the service as "imageurl", and a gallery pick
 * handled in onActivityResult rotates the new image and overwrites the same file. A save tap
 * registers an AudioBroadcast receiver, starts the service, opens SaveFileActivity and finishes;
 * confirming a cancel deletes the karaoke and song files instead.
 */
package com.elvania.karaokeoffline.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvania.Network.AdRequestSetting;
import com.elvania.ffmpeg.AudioBroadcast;
import com.elvania.ffmpeg.AudioMixer;
import com.elvania.ffmpeg.ChangeMetaData;
import com.elvania.karaokeoffline.R;
import com.elvania.karaokeoffline.prefrences.Settings;
import com.elvania.karaokeoffline.utils.AppConstant;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Keeps the launch extras in fields so both save handlers can pass them on unchanged. Only the
 * three text fields and the cover path in selectedUri can change while the screen is open.
 */
public class ChangeMetaDataActivity extends AppCompatActivity {
    ImageView imageViewForground;
    ImageView imageSave;
    ImageView imageClose;
    private DisplayImageOptions options;
    Button cardViewSave;
    /**
     * Absolute path of the cover JPEG written by SaveImage. It stays "" when no artwork could be
     * loaded or the write failed, and that value is what the service receives as "imageurl".
     */
    String selectedUri = "";
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private String imageUri;
    private String albumName;
    private String artistName;
    private String songName;
    private String songUri;
    private EditText editTextAlbumName;
    private EditText editTextArtistName;
    private EditText editTextSongName;
    /**
     * Request code for the gallery pick; onActivityResult acts only on results that carry this
     * code.
     */
    private static int RESULT_LOAD_IMAGE = 20001;
    LinearLayout linear_select_image;
    /**
     * Set by initView to a new Record<millis>.mp3 path and copied into AppConstant.outPutPath;
     * both services receive it as "outputpath".
     */
    public static String outPutPath;
    /**
     * Data source handed to MediaMetadataRetriever to read embedded artwork; it comes from the
     * "bitmap" extra.
     */
    private String bitmapUri;
    public RequestManager mGlideRequestManager;
    Intent CamIntent;
    Intent CropIntent;
    Intent GalIntent;
    TextView tv_action_bar;
    Button cancle;
    String isMixOrMetadata;
    Uri uri;
    IntentFilter intentFilter;
    /**
     * Stays null until a save tap registers it, so it marks a save under way and tells onDestroy
     * whether there is a receiver to unregister.
     */
    AudioBroadcast audioBroadcast;
    String vocalVolume;
    String musicVolume;
    String start_time;
    String end_time;
    String totalTime;
    Uri localUri;
    String karaokeUri = "";
    String song_id = "0";
    Bitmap bitmap = null;
    private final int GALLERY_ACTIVITY_CODE = 200;
    private final int RESULT_CROP = 400;
    Settings settings;

    /**
     * Pairs with the registerReceiver call in the save handlers. Both handlers call finish() right
     * after starting the service, so the receiver lives only as long as this activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (audioBroadcast != null)
            unregisterReceiver(audioBroadcast);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on for as long as this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_meta_data_editor_new);
        // Cleared before initView chooses the new path, so AppConstant does not hold a path from
        // an earlier visit while this screen sets up.
        AppConstant.outPutPath = "";
        mGlideRequestManager = Glide.with(this);
        // equals is called on this value here and in both save handlers, so the launching intent
        // must carry a "flag" extra. "mix" selects the AudioMixer path and any other value selects
        // the metadata-only path.
        isMixOrMetadata = getIntent().getStringExtra("flag");

        settings = Settings.getSettings(this);

        AdRequestSetting.ShowingAd(ChangeMetaDataActivity.this, 114, false, "meta_Activity");


        // The volume and trim extras are read only in mix mode. In metadata mode they stay null
        // and karaokeUri keeps its initial "".
        if (isMixOrMetadata.equals("mix")) {

            vocalVolume = getIntent().getStringExtra("secondsongvolume");

            musicVolume = getIntent().getStringExtra("firstsongvolume");

            karaokeUri = getIntent().getStringExtra("karaokeUri");

            start_time = getIntent().getStringExtra("start_time");

            end_time = getIntent().getStringExtra("end_time");


        }
        imageUri = getIntent().getStringExtra("imageUri");

        albumName = getIntent().getStringExtra("AlbumName");

        artistName = getIntent().getStringExtra("ArtistName");

        songUri = getIntent().getStringExtra("songUri");

        bitmapUri = getIntent().getStringExtra("bitmap");

        songName = getIntent().getStringExtra("songname");

        // Overwrites the "0" default, and a missing extra leaves null.
        song_id = getIntent().getStringExtra("song_id");

        // Runs last because initView fills the form and loads the cover from songName, albumName,
        // artistName, bitmapUri and imageUri, which must already be read.
        initView();
    }

    @Override
    protected void onStart() {
        AdRequestSetting.setQueryFire(ChangeMetaDataActivity.this, HomeActivity.Activity_name);
        super.onStart();
    }


    private void initView() {
        // Loading, an empty URI and a failed load all show the default album art, so the cover
        // view has an image in each of those cases. RGB_565 stores two bytes per pixel, which
        // halves the memory of ARGB_8888.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.bg_default_album_art)
                .showImageForEmptyUri(R.drawable.bg_default_album_art)
                .showImageOnFail(R.drawable.bg_default_album_art)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(android.graphics.Bitmap.Config.RGB_565)
                .build();
        imageClose = findViewById(R.id.img_close);
        imageSave = findViewById(R.id.image_done);
        tv_action_bar = findViewById(R.id.tv_action_bar);
        tv_action_bar.setText(songName);
        imageViewForground = findViewById(R.id.image_forground);
        cardViewSave = findViewById(R.id.card_save);
        editTextAlbumName = findViewById(R.id.edit_album_name);
        editTextArtistName = findViewById(R.id.edit_artist_name);
        editTextSongName = findViewById(R.id.edit_song_name);
        linear_select_image = findViewById(R.id.linear_select_image);
        cancle = findViewById(R.id.cancle);
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog();
            }
        });

        // Opens the system picker for images in external media, and the result comes back through
        // onActivityResult under RESULT_LOAD_IMAGE. If no activity can handle the pick, the
        // exception is only logged and the cover stays as it is.
        linear_select_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(galleryIntent, RESULT_LOAD_IMAGE);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        editTextAlbumName.setText(albumName);
        editTextSongName.setText(songName);
        editTextArtistName.setText(artistName);

        // The timestamp gives each visit a new file name; for example "Record123" becomes
        // <storage>/karaokeoffline/Record123.mp3.
        outPutPath = getAudioOutPutPath("Record" + System.currentTimeMillis());
        AppConstant.outPutPath = outPutPath;
        // Prefer the artwork embedded in the audio file, fall back to the image URI
        Bitmap artwork = null;
        try {
            // A null or unreadable bitmapUri throws in setDataSource. A file without embedded art
            // returns null from getEmbeddedPicture, so albumArt.length throws. Both cases reach
            // the catch, which loads imageUri instead.
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();

            mediaMetadataRetriever.setDataSource(bitmapUri);

            byte[] albumArt = mediaMetadataRetriever.getEmbeddedPicture();
            mediaMetadataRetriever.release();

            artwork = BitmapFactory.decodeByteArray(albumArt, 0, albumArt.length);
        } catch (Exception ex) {

            imageLoader.displayImage(imageUri, imageViewForground,
                    options);
            // loadImageSync decodes on the calling thread, here the main thread. If it returns
            // null, no cover file is written and selectedUri keeps its earlier value.
            bitmap = new BitmapDrawable(getResources(), imageLoader.loadImageSync(imageUri)).getBitmap();
            if (bitmap != null) {
                // Every cover goes through SaveImage, so the services always receive a file path,
                // never a URI or a bitmap.
                selectedUri = SaveImage(bitmap, 1);
                // Requests a media scan of the written file four times; each request is separate
                // and the completion callback ignores the result.
                for (int k = 0; k < 4; k++) {
                    scanMediaCard(selectedUri);
                }
            }
        }
        // artwork is still null when the try threw or decodeByteArray returned null, and in that
        // case the else branch loads imageUri.
        if (artwork != null) {
            imageViewForground.setImageBitmap(artwork);
            bitmap = artwork;
            if (bitmap != null) {
                selectedUri = SaveImage(bitmap, 1);
                for (int k = 0; k < 4; k++) {
                    scanMediaCard(selectedUri);
                }
            }
        } else {

            imageLoader.displayImage(imageUri, imageViewForground,
                    options);
            bitmap = new BitmapDrawable(getResources(), imageLoader.loadImageSync(imageUri)).getBitmap();
            if (bitmap != null) {
                selectedUri = SaveImage(bitmap, 1);
                for (int k = 0; k < 4; k++) {
                    scanMediaCard(selectedUri);
                }
            }
        }
        imageSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A save under way has its receiver registered and its service started.
                if (audioBroadcast != null)
                    return;

                settings.setSuccessFlag(200);
                if (isMixOrMetadata.equals("mix")) {
                    // Registers the receiver for the action string below and resets the static
                    // AudioBroadcast.only_once to 0 before the service is launched.
                    audioBroadcast = new AudioBroadcast();
                    intentFilter = new IntentFilter("com.elvania.ffmpeg.AudioBroadcast");
                    registerReceiver(audioBroadcast, intentFilter);
                    AudioBroadcast.only_once = 0;
                    Intent serviceIntent = new Intent(ChangeMetaDataActivity.this, AudioMixer.class);
                    serviceIntent.putExtra("songname", songName);
                    // The volumes go out under the same keys they arrived with. Appending "" turns
                    // a null volume into the text "null".
                    serviceIntent.putExtra("firstsongvolume", musicVolume + "");
                    serviceIntent.putExtra("secondsongvolume", vocalVolume + "");
                    serviceIntent.putExtra("title", editTextSongName.getText().toString());
                    serviceIntent.putExtra("albumname", editTextAlbumName.getText().toString());
                    serviceIntent.putExtra("artistname", editTextArtistName.getText().toString());
                    serviceIntent.putExtra("outputpath", outPutPath);
                    // The text path is always karaokeoffline/vocal.txt, so every save passes the
                    // same file.
                    serviceIntent.putExtra("textpath", getAudioTextPath());
                    serviceIntent.putExtra("imageurl", selectedUri);
                    serviceIntent.putExtra("kSongUri", karaokeUri);
                    serviceIntent.putExtra("rSonUri", songUri);
                    serviceIntent.putExtra("start_time", start_time);
                    serviceIntent.putExtra("end_time", end_time);
                        // On Android O and later, startForegroundService requires AudioMixer to
                        // call startForeground soon after it starts; earlier versions use a plain
                        // startService.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            startForegroundService(serviceIntent);
                        } else {
                            startService(serviceIntent);
                        }


                    // SaveFileActivity gets the song name, the cover path and both song paths.
                    // finish() then closes this screen, and its onDestroy unregisters the receiver
                    // registered above.
                    Intent intent = new Intent(ChangeMetaDataActivity.this, SaveFileActivity.class);
                    intent.putExtra("songname", songName);
                    intent.putExtra("imageUri", selectedUri);
                    intent.putExtra("kSongUri", karaokeUri);
                    intent.putExtra("rSonUri", songUri);
                    startActivity(intent);
                    finish();
                } else {


                    audioBroadcast = new AudioBroadcast();
                    intentFilter = new IntentFilter("com.elvania.ffmpeg.AudioBroadcast");
                    registerReceiver(audioBroadcast, intentFilter);
                    AudioBroadcast.only_once = 0;
                    // Metadata mode sends only the source audio path, the edited tags and the
                    // three paths. It uses startService on every API level.
                    Intent serviceIntent = new Intent(ChangeMetaDataActivity.this, ChangeMetaData.class);
                    serviceIntent.putExtra("audiopath", songUri);
                    serviceIntent.putExtra("title", editTextSongName.getText().toString());
                    serviceIntent.putExtra("albumname", editTextAlbumName.getText().toString());
                    serviceIntent.putExtra("artistname", editTextArtistName.getText().toString());
                    serviceIntent.putExtra("outputpath", outPutPath);
                    serviceIntent.putExtra("textpath", getAudioTextPath());
                    serviceIntent.putExtra("imageurl", selectedUri);
                    startService(serviceIntent);


                    Intent intent = new Intent(ChangeMetaDataActivity.this, SaveFileActivity.class);
                    intent.putExtra("songname", songName);
                    intent.putExtra("imageUri", selectedUri);
                    intent.putExtra("kSongUri", karaokeUri);
                    intent.putExtra("rSonUri", songUri);
                    startActivity(intent);
                    finish();

                }
            }
        });

        // Repeats the done icon's handler step by step, guard included, so both controls start the
        // same save.
        cardViewSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (audioBroadcast != null)
                    return;
                settings.setSuccessFlag(200);
                if (isMixOrMetadata.equals("mix")) {
                    audioBroadcast = new AudioBroadcast();
                    intentFilter = new IntentFilter("com.elvania.ffmpeg.AudioBroadcast");
                    registerReceiver(audioBroadcast, intentFilter);
                    AudioBroadcast.only_once = 0;
                    Intent serviceIntent = new Intent(ChangeMetaDataActivity.this, AudioMixer.class);
                    serviceIntent.putExtra("songname", songName);
                    serviceIntent.putExtra("firstsongvolume", musicVolume + "");
                    serviceIntent.putExtra("secondsongvolume", vocalVolume + "");
                    serviceIntent.putExtra("title", editTextSongName.getText().toString());
                    serviceIntent.putExtra("albumname", editTextAlbumName.getText().toString());
                    serviceIntent.putExtra("artistname", editTextArtistName.getText().toString());
                    serviceIntent.putExtra("outputpath", outPutPath);
                    serviceIntent.putExtra("textpath", getAudioTextPath());
                    serviceIntent.putExtra("imageurl", selectedUri);
                    serviceIntent.putExtra("kSongUri", karaokeUri);
                    serviceIntent.putExtra("rSonUri", songUri);
                    serviceIntent.putExtra("start_time", start_time);
                    serviceIntent.putExtra("end_time", end_time);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        startForegroundService(serviceIntent);
                    } else {
                        startService(serviceIntent);
                    }
                    Intent intent = new Intent(ChangeMetaDataActivity.this, SaveFileActivity.class);
                    intent.putExtra("songname", songName);
                    intent.putExtra("imageUri", selectedUri);
                    intent.putExtra("kSongUri", karaokeUri);
                    intent.putExtra("rSonUri", songUri);
                    startActivity(intent);
                    finish();
                } else {
                    audioBroadcast = new AudioBroadcast();
                    intentFilter = new IntentFilter("com.elvania.ffmpeg.AudioBroadcast");
                    registerReceiver(audioBroadcast, intentFilter);
                    AudioBroadcast.only_once = 0;
                    Intent serviceIntent = new Intent(ChangeMetaDataActivity.this, ChangeMetaData.class);
                    serviceIntent.putExtra("audiopath", songUri);
                    serviceIntent.putExtra("title", editTextSongName.getText().toString());
                    serviceIntent.putExtra("albumname", editTextAlbumName.getText().toString());
                    serviceIntent.putExtra("artistname", editTextArtistName.getText().toString());
                    serviceIntent.putExtra("outputpath", outPutPath);
                    serviceIntent.putExtra("textpath", getAudioTextPath());
                    serviceIntent.putExtra("imageurl", selectedUri);
                    startService(serviceIntent);
                    Intent intent = new Intent(ChangeMetaDataActivity.this, SaveFileActivity.class);
                    intent.putExtra("songname", songName);
                    intent.putExtra("imageUri", selectedUri);
                    intent.putExtra("kSongUri", karaokeUri);
                    intent.putExtra("rSonUri", songUri);
                    startActivity(intent);
                    finish();

                }

            }

        });

        imageClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog();
            }

        });
    }

    /**
     * Back opens the same confirmation as the close and cancel controls instead of leaving at
     * once.
     */
    @Override
    public void onBackPressed() {
        exitDialog();
    }

    /**
     * Confirming deletes karaokeUri and songUri and closes the screen; declining only dismisses
     * the dialog. setCancelable(true) also lets a tap outside the dialog or Back dismiss it.
     */
    public void exitDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("Confirm");
        alertDialog.setMessage("Are you sure you want to cancel current operation?");
        alertDialog.setCancelable(true);
        alertDialog.setPositiveButton(getString(R.string.dialog_action_yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // A null karaokeUri makes new File throw before songUri is touched.
                            // The empty catch swallows this, so the screen still closes.
                            removeFiles(ChangeMetaDataActivity.this, karaokeUri, songUri);
                        } catch (Exception ex) {
                        }
                        finish();
                        dialog.cancel();
                    }
                });
        alertDialog.setNegativeButton(getString(R.string.dialog_action_no),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = alertDialog.create();
        alert.show();
    }

    /**
     * Picks the karaokeoffline folder and creates it if needed. Below KitKat, a SECONDARY_STORAGE
     * volume is used unless it has less than 150,000,000 bytes free or its folder cannot be
     * created, and then primary external storage is used. From KitKat on, primary storage is
     * always used. The mkdirs results on the fallback paths are not checked.
     */
    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static String getAudioOutPutPath(String fileName) {
        File file = null;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            if (System.getenv("SECONDARY_STORAGE") != null) {
                file = new File(System.getenv("SECONDARY_STORAGE") + "/karaokeoffline");
                // getFreeSpace counts bytes, so the cut-off is about 150 MB, measured on the
                // secondary volume root.
                if (new File(System.getenv("SECONDARY_STORAGE")).getFreeSpace() < 150000000L) {
                    file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/karaokeoffline");
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                } else {
                    if (!file.exists()) {
                        // If mkdirs returns false, the secondary folder is not used and the
                        // primary folder replaces it.
                        if (file.mkdirs()) {
                        } else {
                            file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/karaokeoffline");
                            if (!file.exists()) {
                                file.mkdirs();
                            }
                        }
                    }
                }
            } else {

                file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                        + "/karaokeoffline");
                if (!file.exists()) {
                    file.mkdirs();
                }
            }
        } else {
            file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/karaokeoffline");
            if (!file.exists()) {
                file.mkdirs();
            }
        }
        // Example: on KitKat or later, "Record123" yields <external
        // storage>/karaokeoffline/Record123.mp3.
        return file.getAbsolutePath() + "/" + fileName + ".mp3";
    }

    /**
     * Chooses the folder the same way as getAudioOutPutPath but with a fixed file name, so every
     * call returns the same vocal.txt path.
     */
    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public String getAudioTextPath() {
        File file = null;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            if (System.getenv("SECONDARY_STORAGE") != null) {
                file = new File(System.getenv("SECONDARY_STORAGE") + "/karaokeoffline");
                if (new File(System.getenv("SECONDARY_STORAGE")).getFreeSpace() < 150000000L) {
                    file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/karaokeoffline");
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                } else {
                    if (!file.exists()) {
                        if (file.mkdirs()) {
                        } else {
                            file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/karaokeoffline");
                            if (!file.exists()) {
                                file.mkdirs();
                            }
                        }
                    }
                }
            } else {

                file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/karaokeoffline");
                if (!file.exists()) {
                    file.mkdirs();
                }
            }
        } else {
            file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/karaokeoffline");
            if (!file.exists()) {
                file.mkdirs();
            }
        }
        return file.getAbsolutePath() + "/vocal.txt";
    }

    /**
     * Deletes filepath, then otherFilepath, then broadcasts a scan of the first path. Each scan is
     * sent after its delete so the media store sees the file gone.
     */
    public static void removeFiles(Context context, String filepath, String otherFilepath) {

        File file = new File(filepath);
        file.delete();
        removeFile(context, otherFilepath);
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));

    }

    /**
     * File.delete reports failure by returning false, which is ignored here. The scan broadcast is
     * sent either way so the media store can drop a removed entry.
     */
    public static void removeFile(Context context, String filepath) {

        File file = new File(filepath);
        file.delete();

        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));

    }

    /**
     * Writes the bitmap as a JPEG at quality 50 to one fixed file, so every call replaces the
     * previous artwork. A failed write returns "", so the services save without a cover.
     */
    private String SaveImage(Bitmap finalBitmap, long UserID) {
        String state = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(state + "/.karaoke");

        // File.delete removes a directory only when it is empty. An existing Image0.jpg therefore
        // keeps the folder in place, and the stream below overwrites the file.
        if (myDir.exists()) {
            myDir.delete();
        }
        myDir.mkdirs();
        String fname = "Image0.jpg";
        File file = new File(myDir, fname);
        try {
            FileOutputStream out = new FileOutputStream(file);
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        // Built from the same storage root as myDir, so it names the file that was just written.
        return state + "/.karaoke/Image0.jpg";
    }

    /**
     * The scan runs asynchronously, the callback does nothing with its path or URI, and any
     * exception from the request is dropped.
     */
    private void scanMediaCard(String filePath) {
        try {
            MediaScannerConnection.scanFile(ChangeMetaDataActivity.this, new String[]{filePath}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });
        } catch (Exception ex) {
        }
    }

    /**
     * Acts only on a successful gallery pick that returns data. A cancel, or a result with another
     * request code, changes nothing and leaves the earlier cover in place.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        //When an Image is picked
        if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK
                && null != data) {
            Uri selectedImageUri = data.getData();
            // The DATA column gives a filesystem path, which getExifOrientation needs because it
            // opens ExifInterface by path, not by content URI.
            String[] filePathColumn = {MediaStore.Images.Media.DATA};

            Cursor cursor = getContentResolver().query(selectedImageUri, filePathColumn, null,
                    null, null);
            // Move to first row
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
            }

            try {

                // A null cursor or a missing column throws here, and the catch closes the cursor
                // and tells the user that the pick was not used.
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                String imagePath = cursor.getString(columnIndex);
                cursor.close();
                // The view and the bitmap load from the content URI, while the EXIF orientation
                // comes from the file path.
                imageLoader.displayImage(selectedImageUri.toString(), imageViewForground,
                        options);
                bitmap = new BitmapDrawable(getResources(), imageLoader.loadImageSync(selectedImageUri.toString())).getBitmap();

                // Rotate the picked image according to its EXIF orientation
                Matrix matrix = new Matrix();
                // Example: a 4000x3000 photo tagged ROTATE_90 gets postRotate(90) and becomes a
                // 3000x4000 bitmap, while degree 0 keeps the size. The final true turns on
                // filtering, and a null bitmap throws at getWidth and reaches the catch.
                matrix.postRotate(getExifOrientation(imagePath));
                Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                if (bitmap != null) {
                    // Overwrites the same Image0.jpg, so the picked image replaces the starting
                    // cover for any save that follows.
                    selectedUri = SaveImage(rotatedBitmap, 1);
                    for (int k = 0; k < 4; k++) {
                        scanMediaCard(selectedUri);
                    }
                }
            } catch (Exception e) {
                if (cursor != null)
                    cursor.close();
                Toast.makeText(ChangeMetaDataActivity.this, "This image could not be used as the cover.", Toast.LENGTH_LONG).show();
            }
        }
    }


    /**
     * Converts the EXIF orientation tag into degrees for Matrix.postRotate. An unreadable file, a
     * missing tag (-1) and any value without a case here, such as the mirrored orientations, all
     * return 0. Example: ORIENTATION_ROTATE_270 returns 270.
     */
    public static int getExifOrientation(String filepath) {
        int degree = 0;
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(filepath);
        } catch (IOException ex) {
        }
        if (exif != null) {
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            if (orientation != -1) {
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        degree = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        degree = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        degree = 270;
                        break;
                    case ExifInterface.ORIENTATION_NORMAL:
                    	degree = 0;
                        break;
                }
            }
        }
        return degree;
    }

}
