/*
 * Runs a karaoke session for one song: it starts ExtractAudioService on songUri, follows the
 * service's progress text file until extraction ends, and then lets the user play the extracted
 * WAV, record the microphone over it, and review or save the result. onCreate reads the song
 * extras, empties the progress file, resets the shared success flag, starts the service and
 * launches pollProgress. The background thread in pollProgress feeds readFile and progresscal into
 * the progress dialog, then either finishes the activity or calls showPlayerView. During
 * recording, mediaPlayer plays the extracted track from lastSeekPosition while an OmRecorder
 * writes mRcordFilePath. After recording, mediaPlayer plays the recording and recordedAudioPlayer
 * plays the extracted track shifted by lastSeekPosition, and Save passes both paths, the two
 * volumes and the times to ChangeMetaDataActivity.
 */
package com.elvania.karaokeoffline.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elvania.Network.AdRequestSetting;
import com.elvania.ffmpeg.AudioBroadcast;
import com.elvania.ffmpeg.ExtractAudioService;
import com.elvania.karaokeoffline.R;
import com.elvania.karaokeoffline.prefrences.Settings;
import com.elvania.karaokeoffline.utils.Utility;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Scanner;

import omrecorder.AudioChunk;
import omrecorder.AudioRecordConfig;
import omrecorder.OmRecorder;
import omrecorder.PullTransport;
import omrecorder.PullableSource;
import omrecorder.Recorder;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

/**
 * Acts as the listener for the main playback seek bar. Its own onAudioChunkPulled does nothing,
 * because resumeRecording gives the recorder a separate empty listener.
 */
public class ProgressActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener,
        PullTransport.OnAudioChunkPulledListener {
    /**
     * Holds a copy of the dialog progress bar's value, refreshed on each poll update.
     */
    public int mProgressStatus = 0;
    /**
     * Holds the text of the latest out_time_ms value that readFile found. While it is null,
     * progresscal fails to parse it and returns 0.
     */
    public String substring;
    /**
     * totalTime is the song length in milliseconds, taken from the file metadata, and stays 0 when
     * the metadata can't be read. The Save button converts it in place to whole seconds before
     * passing it on.
     */
    int p = 0, totalTime;
    String songName, artistName, albumName, songUri, imageUri;
    Toolbar toolbar;
    TextView tv_song_name, tv_startTime, tv_endTime;
    TextView textViewSong;
    ImageView image;
    ImageView player_image_thumb;
    ImageView imageViewThumb;
    ImageView image_music_list;
    SeekBar seekBar;
    LinearLayout linearLayoutPlayerView, linearLayoutTopPlayerView, linearLayoutRecordingView;
    Handler seekHandler;
    ImageView imageViewBack;
    ImageView imageViewVolumeSettings;
    Button btnPlayPause, btnSmallPlayPause, btnRecording, btnSave;
    ImageView btnCancel;
    ImageView image_recording_anim;
    Settings settings;
    Utility utility;
    /**
     * Before a recording exists, mediaPlayer plays the extracted track. After recording,
     * mediaPlayer plays the recording, and recordedAudioPlayer plays the extracted track
     * (preViewPath) as the backing.
     */
    MediaPlayer mediaPlayer, recordedAudioPlayer;
    Chronometer myChronometer;
    Button imageViewStopRecording, imageViewRecordPause;
    Dialog progressDialog;
    /**
     * Non-null from the first resumeRecording until stopRecording. onPause treats a non-null value
     * as an open recording session.
     */
    private Recorder recorder;
    boolean isRecordingDone = false;
    private boolean isRecording;
    private ProgressBar progressBar;
    Dialog dialog;
    private Handler handler;
    /**
     * Set by readFile on the polling thread once the progress file reports the end of extraction,
     * which ends the polling loop.
     */
    boolean flag_complete;
    private int status;
    boolean isActivityPause;
    private Handler progressHanler;
    private String song_id;
    private Bitmap bitmap;
    /**
     * Output WAV path handed to the extraction service. It is played before recording, used as the
     * backing during review, and deleted by the exit and music-list paths.
     */
    String preViewPath = "";
    String outPutPath;
    ImageView recordingPauseGIF;
    private static final int META_DATA_FINISH_CODE = 2001;
    private boolean onBackPress;
    /**
     * Set when mediaPlayer completes, so that the next play press re-seeks the backing player to
     * lastSeekPosition before starting it.
     */
    private boolean isFlag_songPlaycomplete = false;
    private DisplayImageOptions options;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    String selectedUri = "", contentURI;
    /**
     * Replaced in onCreate and again after Cancel by a timestamped path from getAudioOutPutPath.
     */
    String mRcordFilePath = Environment.getExternalStorageDirectory() + "/testwave.wav";
    /**
     * Chronometer offset in milliseconds while recording is paused. It is base minus now, so it is
     * negative or zero.
     */
    long timeWhenStopped = 0;
    /**
     * vocalVolume and musicVolume are slider values from 0 to 100 for the two players.
     * lastSeekPosition is the position in milliseconds in the extracted track where the recording
     * began.
     */
    int vocalVolume = 80, musicVolume = 100, lastSeekPosition = 0;
    /**
     * Recording start time in seconds, sent with Save.
     */
    float startTime = 0;
    AudioBroadcast audioBroadcast;
    IntentFilter intentFilter;

    /**
     * Deletes depth first, because File.delete cannot remove a directory that still holds entries.
     * Children therefore go before their parent.
     */
    static void DeleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            File[] children = fileOrDirectory.listFiles();
            for (File child : children) {
                DeleteRecursive(child);
            }
        }
        fileOrDirectory.delete();
    }

    /**
     * Returns the entries of a MergedVideos folder, or null when that folder doesn't exist, since
     * listFiles returns null for a non-directory. Only devices below KitKat with SECONDARY_STORAGE
     * set consider the secondary card.
     */
    public static File[] scanvideo() {
        File[] filenames = null;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            if (System.getenv("SECONDARY_STORAGE") != null) {
                String size = System.getenv("SECONDARY_STORAGE") + "/MergedVideos";
                File file = new File(size);
                double sd_card = new File(System.getenv("SECONDARY_STORAGE")).getFreeSpace();
                // getFreeSpace reports bytes, so the secondary card is chosen whenever it has more
                // than 10 free bytes.
                double gb = 10;
                if (sd_card > gb) {
                    filenames = file.listFiles();
                } else {
                    String external_memory_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/MergedVideos";
                    file = new File(external_memory_path);
                    filenames = file.listFiles();
                }
            } else {
                String external_memory_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/MergedVideos";
                File file = new File(external_memory_path);
                filenames = file.listFiles();
            }
        } else {
            String external_memory_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/MergedVideos";
            File file = new File(external_memory_path);
            filenames = file.listFiles();
        }

        return filenames;

    }

    /**
     * Turns the last out_time_ms value into a percentage of totalTime. For example, a value of
     * 50,000,000 with a totalTime of 200,000 ms gives 50,000,000 / 200,000 = 250, then × 100 =
     * 25,000, then / 1000 = 25. Any parse failure, including a null substring, leaves the result
     * at 0.
     */
    public double progresscal() {

        double processdata = 0;

        try {

            // Progressing ignores its argument and returns substring.
            double total = Double.parseDouble(Progressing("return"));
            total /= totalTime;
            total *= 100;
            total /= 1000;

            processdata = total;
        } catch (Exception e) {

        }

        return processdata;
    }

    /**
     * Asks for confirmation. Yes deletes the extracted WAV and the recording file and then
     * finishes, and No only closes the dialog.
     */
    public void exitDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Confirm");
        builder.setMessage("Are you sure you want to cancel current operation?");
        builder.setCancelable(true);
        builder.setPositiveButton(getString(R.string.dialog_action_yes), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {

                try {
                    // Errors from deletion are swallowed so that finish() still runs.
                    removeFiles(ProgressActivity.this, preViewPath, mRcordFilePath);
                } catch (Exception e) {
                }

                finish();

                dialog.cancel();
            }
        });

        builder.setNegativeButton(getString(R.string.dialog_action_no), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {

                dialog.cancel();
            }
        });

        AlertDialog alert11 = builder.create();
        alert11.show();

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_progress);
        toolbar = findViewById(R.id.toolbar);
        isRecordingOpen = false;
        AdRequestSetting.ShowingAd(ProgressActivity.this,132,false,"progress_Activity");

        // All six extras come from the starting intent. songUri must be a file path, because
        // MediaMetadataRetriever, ExtractAudioService and AudioFileIO all use it as one.
        imageUri = getIntent().getStringExtra("imageUri");
        albumName = getIntent().getStringExtra("AlbumName");
        artistName = getIntent().getStringExtra("ArtistName");
        songUri = getIntent().getStringExtra("songUri");
        songName = getIntent().getStringExtra("songname");
        song_id = getIntent().getStringExtra("song_id");
        // The progress file is emptied before the service starts, so text left by an earlier run
        // can't be read as this run's progress or end marker.
        freeFile();
        settings = Settings.getSettings(this);
        // Any value other than 0 or 1 keeps the polling loop in pollProgress running until the
        // extraction sets a result.
        settings.setSuccessFlag(200);
        // contentURI keeps the album-art URI for the thumbnail and for the Save extras.
        contentURI = imageUri;
        seekHandler = new Handler();
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.bg_default_album_art)
                .showImageForEmptyUri(R.drawable.bg_default_album_art)
                .showImageOnFail(R.drawable.bg_default_album_art)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        utility = new Utility();

        //    Path of the file the recording is written to
        mRcordFilePath = getAudioOutPutPath("Record" + System.currentTimeMillis());

        // imageViewThumb and player_image_thumb look up the same view id.
        imageViewThumb = findViewById(R.id.player_image_thumb);

        try {
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            mmr.setDataSource(songUri);
            byte[] data = mmr.getEmbeddedPicture();
            mmr.release();
            BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (Exception e) {

        }

        showProgressDialog();
        // Loads the art synchronously through the image loader. When the loader returns null,
        // bitmap is null and the JPEG copy is skipped.
        bitmap = new BitmapDrawable(getResources(), imageLoader.loadImageSync(contentURI)).getBitmap();
        if (bitmap != null) {
            // SaveImage writes the same Image0.jpg each time, so each session overwrites the
            // previous copy.
            selectedUri = SaveImage(bitmap, 1);
            for (int i = 0; i < 4; i++) {
                scanMediaCard(selectedUri);
            }
        }
        /**
         * Initialize All Links
         */
        linearLayoutRecordingView = findViewById(R.id.linear_recording_view);
        linearLayoutTopPlayerView = findViewById(R.id.linear_top_player_view);
        btnPlayPause = findViewById(R.id.btn_play_pause);
        btnRecording = findViewById(R.id.btn_recording);
        image_music_list = findViewById(R.id.image_music_list);
        player_image_thumb = findViewById(R.id.player_image_thumb);
        btnCancel = findViewById(R.id.btn_cancel);
        btnSave = findViewById(R.id.btn_save);
        btnSmallPlayPause = findViewById(R.id.btn_playPause);

        /**
         * Event of Cancel Button In Top
         */
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel discards the take: it deletes the recording, picks a fresh recording
                // path, shows the recording controls again, and restores full player volume and
                // the default slider values.
                removeFile(ProgressActivity.this, mRcordFilePath);
                mRcordFilePath = getAudioOutPutPath("Record" + System.currentTimeMillis());
                linearLayoutRecordingView.setVisibility(LinearLayout.VISIBLE);
                linearLayoutTopPlayerView.setVisibility(LinearLayout.GONE);
                btnCancel.setVisibility(View.GONE);
                image_music_list.setVisibility(View.VISIBLE);
                isRecordingDone = false;
                lastSeekPosition = 0;
                isRecordingOpen = false;
                // mediaPlayer is dereferenced here before the null check further down.
                mediaPlayer.setVolume(1f, 1f);
                if (recordedAudioPlayer != null) {
                    recordedAudioPlayer.setVolume(1f, 1f);
                }
                // The mix volumes go back to their starting values with the players.
                vocalVolume = 80;
                musicVolume = 100;
                imageViewVolumeSettings.setVisibility(View.INVISIBLE);
                // Stops the time updater before the players are swapped, so it doesn't read a
                // player that is being reset.
                seekHandler.removeCallbacks(mUpdateTimeTask);
                btnPlayPause.setBackgroundResource(R.drawable.play);
                if (mediaPlayer != null) {
                    try {
                        // The backing player is released, because only the extracted track is
                        // reloaded into mediaPlayer for a new take.
                        if (recordedAudioPlayer != null) {
                            recordedAudioPlayer.stop();
                            recordedAudioPlayer.release();
                            recordedAudioPlayer = null;
                        }
                        System.gc();
                        // MediaPlayer accepts setDataSource only after reset, because it is still
                        // holding the recording. start followed by pause leaves the track prepared
                        // and paused at its start.
                        mediaPlayer.reset();
                        mediaPlayer.setDataSource(preViewPath);
                        mediaPlayer.prepare();
                        mediaPlayer.start();
                        mediaPlayer.pause();
                        updateProgressBar();
                    } catch (Exception e) {
                    }
                }
            }
        });

        /**
         * Event of Save Button In Top
         */
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the recording state and pausing both players before leaving keeps audio
                // from playing while the next screen opens.
                isRecordingOpen = false;
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        btnSmallPlayPause.setBackgroundResource(R.drawable.playsmall);
                    }
                    seekHandler.removeCallbacks(mUpdateTimeTask);
                }
                if (recordedAudioPlayer != null) {
                    recordedAudioPlayer.pause();
                }
                // The mapping is crossed on purpose by the code: "songUri" carries the recording,
                // "bitmap" carries the original song path, and "karaokeUri" carries the extracted
                // track. firstsongvolume is the backing slider value and secondsongvolume is the
                // recording slider value.
                Intent intent = new Intent(ProgressActivity.this, ChangeMetaDataActivity.class);
                intent.putExtra("songUri", mRcordFilePath);
                intent.putExtra("bitmap", songUri);
                intent.putExtra("songname", songName);
                intent.putExtra("AlbumName", albumName);
                intent.putExtra("ArtistName", artistName);
                intent.putExtra("flag", "mix");
                intent.putExtra("firstsongvolume", "" + musicVolume);
                intent.putExtra("secondsongvolume", "" + vocalVolume);
                intent.putExtra("karaokeUri", preViewPath);
                intent.putExtra("imageUri", contentURI);
                intent.putExtra("song_id", song_id);
                if (lastSeekPosition != 0) {
                    // Converts milliseconds to seconds. For example, a lastSeekPosition of 12345
                    // gives 12.345.
                    startTime = lastSeekPosition / 1000.0f;
                    try {
                        // The value is formatted with the default locale. Where that locale writes
                        // a decimal comma, parseFloat throws, and the exception leaves startTime
                        // unrounded.
                        String s_time = roundOffTo3DecPlaces(startTime);
                        startTime = Float.parseFloat(s_time);
                    } catch (Exception e) {

                    }
                    intent.putExtra("start_time", "" + startTime);
                } else {
                    startTime = 0;
                    lastSeekPosition = 0;
                    intent.putExtra("start_time", "" + lastSeekPosition);
                }
                // Integer division drops the fraction, so 215678 ms becomes 215. totalTime keeps
                // this seconds value from now on.
                totalTime = totalTime / 1000;
                intent.putExtra("end_time", "" + totalTime);
                startActivity(intent);
                // The activity finishes without deleting files, because the next screen receives
                // their paths.
                finish();
            }
        });

        /**
         * Event of Small Play Pause Button In Top
         */
        btnSmallPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The small button toggles both players together and keeps the seek-bar updater in
                // step with playback.
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        seekHandler.removeCallbacks(mUpdateTimeTask);
                        btnSmallPlayPause.setBackgroundResource(R.drawable.playsmall);
                        if (recordedAudioPlayer != null) {
                            recordedAudioPlayer.pause();
                        }
                    } else {
                        mediaPlayer.start();
                        if (recordedAudioPlayer != null) {
                            // After completion, mediaPlayer.start() restarts from the beginning,
                            // so the backing player has to be put back at lastSeekPosition to stay
                            // aligned with the recording.
                            if (isFlag_songPlaycomplete) {
                                recordedAudioPlayer.seekTo(lastSeekPosition);
                                recordedAudioPlayer.start();
                                isFlag_songPlaycomplete = false;
                            } else {
                                recordedAudioPlayer.start();
                            }
                        }
                        btnSmallPlayPause.setBackgroundResource(R.drawable.pausesmall);
                        updateProgressBar();
                    }
                }
            }
        });

        /**
         * Event of Button Music List Button
         */
        image_music_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving for the music list deletes this session's extracted track and recording
                // first.
                removeFiles(ProgressActivity.this, preViewPath, mRcordFilePath);
                finish();
            }
        });

        // progressHanler is created on the main thread, so the completion step of pollProgress
        // runs UI work there.
        progressHanler = new Handler();
        /**
         * Event of Middle Play Pause Button
         */
        btnPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The large button behaves like the small one but updates the large icon.
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        seekHandler.removeCallbacks(mUpdateTimeTask);
                        btnPlayPause.setBackgroundResource(R.drawable.play);
                        if (recordedAudioPlayer != null) {
                            recordedAudioPlayer.pause();
                        }
                    } else {
                        mediaPlayer.start();
                        if (recordedAudioPlayer != null) {
                            if (isFlag_songPlaycomplete) {
                                recordedAudioPlayer.seekTo(lastSeekPosition);
                                recordedAudioPlayer.start();
                                isFlag_songPlaycomplete = false;
                            } else {
                                recordedAudioPlayer.start();
                            }
                        }
                        btnPlayPause.setBackgroundResource(R.drawable.pause);
                        updateProgressBar();

                    }
                }
            }
        });
        tv_startTime = findViewById(R.id.tv_start_time);
        tv_endTime = findViewById(R.id.tv_end_time);
        tv_song_name = findViewById(R.id.tv_song);
        tv_song_name.setSelected(true);
        seekBar = findViewById(R.id.seek_bar);
        imageViewBack = findViewById(R.id.img_back);

        /**
         * Set Listener On SeekBar
         */
        seekBar.setOnSeekBarChangeListener(this);
        // The seek bar works in percent, from 0 to 100. onStopTrackingTouch converts the percent
        // back to a time.
        seekBar.setProgress(0);
        seekBar.setMax(100);

        linearLayoutPlayerView = findViewById(R.id.linear_playerView);
        RotateAnimation anim = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(Animation.INFINITE);
        anim.setDuration(3000);

        // If the duration can't be read, totalTime stays 0, and progress arithmetic then divides
        // by zero.
        try {
            MediaMetadataRetriever retr = new MediaMetadataRetriever();
            retr.setDataSource(songUri);
            String duration = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            retr.release();
            totalTime = Integer.parseInt(duration);
        } catch (Exception e) {
        }
        // The receiver is registered for the action string the service broadcasts under and is
        // unregistered in onDestroy.
        audioBroadcast = new AudioBroadcast();
        intentFilter = new IntentFilter("com.elvania.ffmpeg.AudioBroadcast");
        ProgressActivity.this.registerReceiver(audioBroadcast, intentFilter);
        AudioBroadcast.only_once = 0;

        // The service writes the extracted audio to a timestamped WAV and its progress to the
        // fixed text path that readFile polls.
        String output_path = getAudioOutPutPath("vocal" + System.currentTimeMillis());
        Intent extractIntent = new Intent(this, ExtractAudioService.class);
        extractIntent.putExtra("inputpath", songUri);
        preViewPath = output_path;
        extractIntent.putExtra("outputpath", output_path);
        extractIntent.putExtra("textpath", getAudioTextPath());
        startService(extractIntent);
        handler = new Handler();
        // The handler must already exist, because the polling thread posts its UI updates to it.
        pollProgress();

        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back presses are ignored until showPlayerView has run, because onBackPress is
                // false until then.
                if (onBackPress == true) {
                    exitDialog();
                }
            }
        });

        btnRecording.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Recording needs RECORD_AUDIO. A grant goes straight to the headset check.
                Dexter.withActivity(ProgressActivity.this).withPermission(Manifest.permission.RECORD_AUDIO)
                        .withListener(new PermissionListener() {
                            @Override
                            public void onPermissionGranted(PermissionGrantedResponse response) {
                                recordingButtonClicked();
                            }

                            @Override
                            public void onPermissionDenied(PermissionDeniedResponse response) {
                                // On denial, the dialog can open this app's system settings page
                                // so that the user can grant the permission there.
                                new AlertDialog.Builder(ProgressActivity.this)
                                        .setTitle(R.string.permission_rationale_title)
                                        .setMessage(R.string.permission_rationale_message)
                                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface di, int i) {
                                                di.dismiss();
                                            }
                                        })
                                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface di, int i) {
                                                di.dismiss();
                                                Intent intent = new Intent();
                                                intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                                intent.setData(uri);
                                                startActivity(intent);
                                            }
                                        })
                                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface di) {
                                            }
                                        })
                                        .setCancelable(false)
                                        .show();
                            }

                            @Override
                            public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                                // The rationale dialog either continues or cancels the pending
                                // Dexter request.
                                new AlertDialog.Builder(ProgressActivity.this)
                                        .setTitle(R.string.permission_rationale_title)
                                        .setMessage(R.string.permission_rationale_message)
                                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface di, int i) {
                                                di.dismiss();
                                                token.cancelPermissionRequest();
                                            }
                                        })
                                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface di, int i) {
                                                di.dismiss();
                                                token.continuePermissionRequest();
                                            }
                                        })
                                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface di) {
                                                token.cancelPermissionRequest();
                                            }
                                        })
                                        .setCancelable(false)
                                        .show();
                            }
                        }).check();
            }
        });

        textViewSong = findViewById(R.id.tv_song_name);
        setSupportActionBar(toolbar);
        // Toolbar navigation finishes directly, without exitDialog's confirmation or file
        // deletion.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        /**
         * Initialize the Object of MediaPlayer
         */
        mediaPlayer = new MediaPlayer();

        /**
         * Event Listener for Song Complete OnCompletion State Change Listener
         */
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            // The player's completion ends playback. If the recording dialog is still open, it
            // also ends the take exactly as the stop button does.
            @Override
            public void onCompletion(MediaPlayer mp) {
                try {
                    seekHandler.removeCallbacks(mUpdateTimeTask);
                    if (mediaPlayer != null) {
                        mediaPlayer.pause();
                        btnPlayPause.setBackgroundResource(R.drawable.play);
                        if (recordedAudioPlayer != null) {
                            recordedAudioPlayer.pause();
                            btnSmallPlayPause.setBackgroundResource(R.drawable.playsmall);
                        }
                        isFlag_songPlaycomplete = true;
                    }
                    // This branch covers a take that ran until the backing track ended.
                    if (isRecordingOpen) {
                        isRecordingOpen = false;
                        myChronometer.stop();
                        dialog.dismiss();
                        for (int i = 0; i < 2; i++) {
                            scanMediaCard(mRcordFilePath);
                        }
                        linearLayoutTopPlayerView.setVisibility(LinearLayout.VISIBLE);
                        btnCancel.setVisibility(View.VISIBLE);
                        image_music_list.setVisibility(View.GONE);
                        isRecordingDone = true;
                        linearLayoutRecordingView.setVisibility(LinearLayout.GONE);
                        btnSmallPlayPause.setBackgroundResource(R.drawable.pausesmall);
                        imageViewVolumeSettings.setVisibility(View.VISIBLE);
                        // The recorder must be stopped before the recording file is loaded into
                        // mediaPlayer, so that the WAV is closed first.
                        stopRecording();
                        if (mediaPlayer != null) {
                            System.gc();
                            mediaPlayer.reset();
                            mediaPlayer.setDataSource(mRcordFilePath);
                            mediaPlayer.prepare();
                            // The backing player starts at lastSeekPosition, so recording position
                            // 0 lines up with the moment the take began.
                            recordedAudioPlayer = new MediaPlayer();
                            recordedAudioPlayer.setDataSource(preViewPath);
                            recordedAudioPlayer.prepare();
                            recordedAudioPlayer.seekTo(lastSeekPosition);
                            recordedAudioPlayer.start();
                            mediaPlayer.start();
                            updateProgressBar();
                        }
                    }
                } catch (Exception e) {
                }
            }
        });

    }

    /**
     * Recording goes ahead only with a wired headset. Otherwise a dialog explains the requirement
     * and nothing else happens.
     */
    private void recordingButtonClicked() {
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        if (audioManager.isWiredHeadsetOn()) {
            if (mediaPlayer != null) {
                mediaPlayer.pause();
                btnPlayPause.setBackgroundResource(R.drawable.play);

                showRecordingDialog();

            }
        } else {
            new AlertDialog.Builder(ProgressActivity.this)
                    .setTitle(R.string.headphone_dialog)
                    .setMessage(R.string.headphone_dialog_message)
                    .setPositiveButton("Got It", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface di, int i) {
                            di.dismiss();
                        }
                    })
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface di) {

                        }
                    })
                    .setCancelable(false)
                    .show();

        }
    }

    //    Pause the Recording
    private void pauseRecording() {
        // The recorder is kept, so the next resumeRecording appends to the same file instead of
        // starting a new one.
        isRecording = false;
        if (recorder != null) {
            recorder.pauseRecording();
        }
    }

    //    Stop the Recording
    private void stopRecording() {
        // Clearing recorder means a later resumeRecording builds a new recorder on mRcordFilePath.
        if (null != recorder) {
            try {
                recorder.stopRecording();
            } catch (IOException e) {
                e.printStackTrace();
            }
            recorder = null;
        }
    }

    /**
     * The dialog can't be cancelled, so it stays until showPlayerView dismisses it. pollProgress
     * writes to its progressBar.
     */
    public void showProgressDialog() {
        progressDialog = new Dialog(this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setCancelable(false);
        progressDialog.setContentView(R.layout.activity_progress_save);
        progressBar = progressDialog.findViewById(R.id.circularProgressbar);
        // tv_song_name points at the dialog's text here, and onCreate later repoints it at the
        // activity's song title view.
        tv_song_name = progressDialog.findViewById(R.id.tv_song_name);
        tv_song_name.setText(songName);
        progressDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        progressDialog.show();
    }


    /**
     * Progress changes need no handling, because seeking is applied when the drag ends.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Pauses everything while dragging, so the updater and the players don't fight the user's
        // finger.
        seekHandler.removeCallbacks(mUpdateTimeTask);
        btnSmallPlayPause.setBackgroundResource(R.drawable.playsmall);
        btnPlayPause.setBackgroundResource(R.drawable.play);
        mediaPlayer.pause();
        if (recordedAudioPlayer != null) {
            recordedAudioPlayer.pause();
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Converts the dropped percent into a position with utility.progressToTimer and the
        // current track's duration, then seeks and resumes.
        seekHandler.removeCallbacks(mUpdateTimeTask);
        int totalDuration = mediaPlayer.getDuration();
        int currentPosition = utility.progressToTimer(seekBar.getProgress(), totalDuration);
        btnSmallPlayPause.setBackgroundResource(R.drawable.pausesmall);
        btnPlayPause.setBackgroundResource(R.drawable.pause);
        if (recordedAudioPlayer != null) {
            // Every branch with a backing player makes the same two seeks, mediaPlayer to
            // currentPosition and the backing player to currentPosition plus lastSeekPosition, and
            // the branches differ only in call order. For example, a lastSeekPosition of 30000 and
            // a drop at 10000 put the backing player at 40000.
            if (lastSeekPosition != 0) {
                if (currentPosition >= lastSeekPosition) {
                    System.gc();
                    recordedAudioPlayer.seekTo(currentPosition + lastSeekPosition);
                    mediaPlayer.seekTo(currentPosition);
                    if (!mediaPlayer.isPlaying()) {
                        mediaPlayer.start();
                    }
                    if (!recordedAudioPlayer.isPlaying()) {
                        recordedAudioPlayer.start();
                    }
                } else {
                    System.gc();
                    mediaPlayer.seekTo(currentPosition);
                    recordedAudioPlayer.seekTo(currentPosition + lastSeekPosition);
                    if (!mediaPlayer.isPlaying()) {
                        mediaPlayer.start();
                    }
                    if (!recordedAudioPlayer.isPlaying()) {
                        recordedAudioPlayer.start();
                    }
                }
            } else {
                mediaPlayer.seekTo(currentPosition);
                recordedAudioPlayer.seekTo(currentPosition + lastSeekPosition);
                if (!mediaPlayer.isPlaying()) {
                    mediaPlayer.start();
                }
                if (!recordedAudioPlayer.isPlaying()) {
                    recordedAudioPlayer.start();
                }
            }
        } else {
            // Before any recording, only the extracted track plays, so it is the only player to
            // seek.
            Log.e("hh", "onStopTrackingTouch: ");
            mediaPlayer.seekTo(currentPosition);
            if (!mediaPlayer.isPlaying()) {
                mediaPlayer.start();
            }
        }
        updateProgressBar();
    }

    /**
     * Starts a thread that polls the progress file every 100 ms. The loop stops when readFile sees
     * the end marker or the shared success flag becomes 0 or 1. The thread then posts a final step
     * to the main thread, which finishes the activity only when the flag is 0 and otherwise shows
     * the player.
     */
    public void pollProgress() {
        if (handler != null) {
            Log.e("progressActivity", "progressshowActivity mhandler is not null");
        }

        new Thread(new Runnable() {
            @Override
            public void run() {

                while (!flag_complete) {
                    if (settings.getSuccessFlag() == 1) {
                        break;
                    } else if (settings.getSuccessFlag() == 0) {
                        break;
                    }

                    Log.e("progressActivity", "progressshowActivity thread is running");
                    try {
                        readFile(getAudioTextPath());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Progress is posted to the main thread, because the progress bar must not be
                    // touched from the polling thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {

                            double mProgress = progresscal();

                            p = (int) mProgress;

                            progressBar.setProgress(p);
                            mProgressStatus = progressBar.getProgress();
                        }
                    });

                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                try {
                    // After the loop, the remaining progress text is discarded so that the file
                    // starts empty for the next use.
                    progressHanler.post(new Runnable() {
                        @Override
                        public void run() {

                            freeFile();

                            // A flag of 0 ends the session without showing the player. Any other
                            // value, including 1 or the starting value, continues to playback.
                            if (settings.getSuccessFlag() == 0) {

                                handler.removeCallbacks(null);
                                progressHanler.removeCallbacks(null);
                                finish();
                            } else {
                                for (int i = 0; i < 2; i++) {
                                    scanMediaCard(preViewPath);
                                }
                                showPlayerView();
                            }
                        }
                    });
                } catch (Exception e) {
                }
            }
        }).start();

    }

    /**
     * Truncates the progress file to zero length. PrintWriter creates the file if it doesn't exist
     * yet.
     */
    public void freeFile() {
        try {
            PrintWriter writer;
            writer = new PrintWriter(new File(getAudioTextPath()));
            writer.print("");
            writer.close();
        } catch (Exception e) {
        }
    }

    /**
     * Returns the stored substring whatever argument it receives.
     */
    public String Progressing(String data) {
        return substring;
    }

    /**
     * Asks the media scanner to index the path. The completion callback does nothing.
     */
    private void scanMediaCard(String path) {
        try {
            MediaScannerConnection.scanFile(this, new String[]{path}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when an active network exists and reports itself connected.
     */
    private boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * Reads the progress file written by the extraction service and keeps the value of the last
     * line that contains "out_time_ms", split on "=" so index 1 is the number. If no such line is
     * present, pr stays a one-element array, pr[1] throws after the file is closed, and the
     * exception is swallowed. In that case substring keeps its old value, the file is not
     * truncated, and the end check below is skipped.
     */
    public void readFile(String path) {
        try {
            String dataRead = "";
            String[] pr = {""};
            File file = new File(path);
            Scanner scanner = new Scanner(file);

            while (scanner.hasNextLine()) {
                dataRead = scanner.nextLine();
                if (dataRead.contains("out_time_ms")) {
                    pr = dataRead.split("=");
                }
            }
            scanner.close();

            // This is the step that throws when no out_time_ms line was read.
            substring = pr[1];

            Progressing(substring);
            // Truncating after a successful read means the next poll sees only lines the service
            // writes afterward.
            freeFile();
            // dataRead holds the last line of the file, which is not necessarily the out_time_ms
            // line.
            if (dataRead.contains("progress=end")) {
                flag_complete = true;
            }

        } catch (Exception e) {
        }
    }

    /**
     * isActivityPause tells showPlayerView whether to leave the prepared track paused.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AdRequestSetting.setUnsetBannerAd("onresume",ProgressActivity.this);
        isActivityPause = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        AdRequestSetting.setUnsetBannerAd("onpause",ProgressActivity.this);
        isActivityPause = true;
        try {
            if (recorder != null) {
                // Stores elapsed time as a negative offset. For example, if the base was 1000 and
                // the time is now 6000, the offset is −5000, and resuming sets the base to now −
                // 5000 so the chronometer shows 5 s again.
                timeWhenStopped = myChronometer.getBase() - SystemClock.elapsedRealtime();
                myChronometer.stop();
                pauseRecording();
                imageViewRecordPause.setBackgroundResource(R.drawable.start_recording_new);
                image_recording_anim.setVisibility(ImageView.INVISIBLE);
            }
            // Both players are paused and the updater stopped, so nothing plays while the activity
            // is hidden.
            if (mediaPlayer != null) {
                mediaPlayer.pause();
                btnPlayPause.setBackgroundResource(R.drawable.play);
                btnSmallPlayPause.setBackgroundResource(R.drawable.playsmall);
                seekHandler.removeCallbacks(mUpdateTimeTask);
            }
            if (recordedAudioPlayer != null) {
                btnPlayPause.setBackgroundResource(R.drawable.play);
                btnSmallPlayPause.setBackgroundResource(R.drawable.playsmall);
                recordedAudioPlayer.pause();
            }

        } catch (Exception e) {

        }
    }

    @Override
    protected void onDestroy() {
        // Releases the recorder and both players and unregisters the receiver registered in
        // onCreate.
        super.onDestroy();
        AdRequestSetting.setUnsetBannerAd("ondestroy",ProgressActivity.this);
        stopRecording();
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            seekHandler.removeCallbacks(mUpdateTimeTask);
        }
        if (recordedAudioPlayer != null) {
            recordedAudioPlayer.stop();
            recordedAudioPlayer.release();
            recordedAudioPlayer = null;
        }
        if (audioBroadcast != null) {
            unregisterReceiver(audioBroadcast);
        }
    }

    /**
     * Runs on the main thread after extraction succeeds. It enables back confirmation, shows the
     * art and player, dismisses the progress dialog and prepares the extracted track.
     */
    public void showPlayerView() {
        onBackPress = true;
        imageViewVolumeSettings = findViewById(R.id.img_volume_setting);
        imageLoader.displayImage(contentURI, imageViewThumb, options);
        // The volume sheet is only useful once a recording exists, because it adjusts both
        // players.
        imageViewVolumeSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isRecordingDone) {
                    MyBottomSheetDialog myBottomSheetDialog = new MyBottomSheetDialog(ProgressActivity.this);
                    myBottomSheetDialog.show();
                } else {
                    Toast.makeText(ProgressActivity.this, "Please record an audio!", Toast.LENGTH_LONG).show();
                }

            }
        });

        // Dismiss errors, for example when the window is gone, are swallowed.
        try {
            progressDialog.dismiss();
        } catch (Exception e) {

        }

        linearLayoutPlayerView.setVisibility(LinearLayout.VISIBLE);
        tv_song_name.setText(songName);

        try {
            // When the activity went to the background during extraction, the track is prepared
            // and then paused, so it doesn't start playing unseen.
            if (isActivityPause) {
                System.gc();
                mediaPlayer.setDataSource(preViewPath);
                mediaPlayer.prepare();
                mediaPlayer.start();
                mediaPlayer.pause();
                btnPlayPause.setBackgroundResource(R.drawable.play);
                updateProgressBar();
            } else {
                System.gc();
                mediaPlayer.setDataSource(preViewPath);
                mediaPlayer.prepare();
                mediaPlayer.start();
                updateProgressBar();
            }
        } catch (Exception e) {
        }

    }

    /**
     * Deletes the first path and then hands the second to removeFile.
     */
    public void removeFiles(Context mContext, String path, String otherPath) {

        File file = new File(path);
        file.delete();
        // A scan broadcast for the deleted path asks the media scanner to update its entry.
        mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
        // Also removes any MediaStore audio row whose DATA column equals the path.
        getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.MediaColumns.DATA + "=?", new String[]{path});
        removeFile(mContext, otherPath);
    }

    public void removeFile(Context mContext, String path) {
        File file = new File(path);
        file.delete();
        mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
        getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.MediaColumns.DATA + "=?", new String[]{path});
    }

    /**
     * Builds the WAV path inside karaokeoffline/.tmp and creates the directory when it is missing.
     * For example, "vocal" plus the current millis gives
     * .../karaokeoffline/.tmp/vocal<millis>.wav.
     */
    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public String getAudioOutPutPath(String AudioName) {
        File mediaStorageDir;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            if (System.getenv("SECONDARY_STORAGE") != null) {
                String size = System.getenv("SECONDARY_STORAGE") + "/karaokeoffline/.tmp";
                mediaStorageDir = new File(size);
                double sd_card = new File(System.getenv("SECONDARY_STORAGE")).getFreeSpace();

                // Below 150000000 free bytes on the secondary card, primary external storage is
                // used instead.
                double gb = 150000000;
                if (sd_card < gb) {
                    String external_memory_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/karaokeoffline/.tmp";
                    mediaStorageDir = new File(external_memory_path);
                    if (!mediaStorageDir.exists()) {
                        mediaStorageDir.mkdirs();
                    }
                } else if (!mediaStorageDir.exists()) {
                    // If the card directory can't be created, the code falls back to primary
                    // external storage.
                    if (!mediaStorageDir.mkdirs()) {
                        String external_memory_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/karaokeoffline/.tmp";
                        mediaStorageDir = new File(external_memory_path);
                        if (!mediaStorageDir.exists()) {
                            mediaStorageDir.mkdirs();
                        }
                    }
                }
            } else {
                //Set Path To phone storage
                String external_memory_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/karaokeoffline/.tmp";
                mediaStorageDir = new File(external_memory_path);
                if (!mediaStorageDir.exists()) {
                    mediaStorageDir.mkdirs();
                }
            }
        } else {
            //Set Path To phone storage
            String external_memory_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/karaokeoffline/.tmp";
            mediaStorageDir = new File(external_memory_path);
            if (!mediaStorageDir.exists()) {
                mediaStorageDir.mkdirs();
            }
        }

        String mCurrentPhotoPath = mediaStorageDir.getAbsolutePath() + "/" + AudioName + ".wav";

        return mCurrentPhotoPath;
    }

    /**
     * Uses the same storage choice as getAudioOutPutPath but one level up. The result is fixed, so
     * the service and readFile agree on the file.
     */
    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public String getAudioTextPath() {
        File mediaStorageDir;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            if (System.getenv("SECONDARY_STORAGE") != null) {
                String size = System.getenv("SECONDARY_STORAGE") + "/karaokeoffline";
                mediaStorageDir = new File(size);
                double sd_card = new File(System.getenv("SECONDARY_STORAGE")).getFreeSpace();

                double gb = 150000000;
                if (sd_card < gb) {
                    String external_memory_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/karaokeoffline";
                    mediaStorageDir = new File(external_memory_path);
                    if (!mediaStorageDir.exists()) {
                        mediaStorageDir.mkdirs();
                    }
                } else if (!mediaStorageDir.exists()) {
                    if (!mediaStorageDir.mkdirs()) {
                        String external_memory_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/karaokeoffline";
                        mediaStorageDir = new File(external_memory_path);
                        if (!mediaStorageDir.exists()) {
                            mediaStorageDir.mkdirs();
                        }
                    }
                }
            } else {
                //Set Path To phone storage
                String external_memory_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/karaokeoffline";
                mediaStorageDir = new File(external_memory_path);
                if (!mediaStorageDir.exists()) {
                    mediaStorageDir.mkdirs();
                }
            }
        } else {
            //Set Path To phone storage
            String external_memory_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/karaokeoffline";
            mediaStorageDir = new File(external_memory_path);
            if (!mediaStorageDir.exists()) {
                mediaStorageDir.mkdirs();
            }
        }

        // Progress text file written by the extraction service
        return mediaStorageDir.getAbsolutePath() + "/vocal.txt";
    }

    /**
     * Formats with three decimals in the default locale.
     */
    String roundOffTo3DecPlaces(float val) {
        return String.format("%.3f", val);
    }

    /**
     * Update timer on seekbar
     */
    public void updateProgressBar() {
        // Schedules the first refresh 100 ms from now, and each run then reschedules itself.
        seekHandler.postDelayed(mUpdateTimeTask, 100);
    }

    /**
     * Refreshes the time labels and seekbar every 100 ms
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            // Reads whichever source mediaPlayer holds, so during review the times refer to the
            // recording.
            long totalDuration = mediaPlayer.getDuration();
            long currentDuration = mediaPlayer.getCurrentPosition();

            // Updating progress bar
            int progress = (int) (utility.getProgressPercentage(currentDuration, totalDuration));
            // Rescheduling stops once the computed percentage goes above 100.
            if (progress <= 100) {
                tv_endTime.setText("" + utility.milliSecondsToTimer(totalDuration));
                tv_startTime.setText("" + utility.milliSecondsToTimer(currentDuration));
                Log.d("Progress", "Progress" + progress);
                seekBar.setProgress(progress);
                // Running this thread after 100 milliseconds
                seekHandler.postDelayed(this, 100);
            }
        }
    };


    /**
     * True while the recording dialog is open. The completion listener uses it to end a take when
     * the track runs out.
     */
    boolean isRecordingOpen;

    /**
     * Starts playback and recording together when the player is paused, then shows the full-screen
     * recording dialog with lyrics, a chronometer, a pause/resume toggle and a stop button.
     */
    public void showRecordingDialog() {
        try {
            isRecordingOpen = true;
            if (mediaPlayer != null) {
                if (!mediaPlayer.isPlaying()) {
                    // Saves where in the backing track the recording starts. Save, seek and replay
                    // all offset the backing track by this amount. Recording begins only when the
                    // player was not already playing, and recordingButtonClicked pauses it first.
                    lastSeekPosition = mediaPlayer.getCurrentPosition();
                    mediaPlayer.start();
                    resumeRecording();
                    btnPlayPause.setBackgroundResource(R.drawable.pause);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The dialog can't be cancelled, so a take ends only through stop or track completion.
        dialog = new Dialog(this, R.style.full_screen_dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_recording_new);
        imageViewStopRecording = dialog.findViewById(R.id.image_stop_recording);
        imageViewRecordPause = dialog.findViewById(R.id.image_pause);
        image_recording_anim = dialog.findViewById(R.id.image_recording_anim);

        // Loads the animated recording indicator from raw resources into the image view.
        GlideDrawableImageViewTarget gifImage = new GlideDrawableImageViewTarget(image_recording_anim);
        Glide.with(ProgressActivity.this)
                .load(R.raw.recording_gif)
                .into(gifImage);

        //-------------for lyrics----------
        TextView tv_lyrics_text = dialog.findViewById(R.id.tv_lyrics);
        LinearLayout linear_lyrics = dialog.findViewById(R.id.linearlyrics);
        // Reads lyrics from the song's tag. Any failure, such as an unreadable file or a missing
        // tag, is swallowed, and the lyrics view is left unchanged.
        try {
            File file = new File(songUri);
            Log.e("audio", "" + file);
            AudioFile audioFile = AudioFileIO.read(file);
            Log.e("audio", "" + audioFile);
            Tag tag = audioFile.getTag();
            Log.e("audio", "" + tag);
            tag.getFirst(FieldKey.LYRICS);
            Log.e("Title", "" + tag.getFirst(FieldKey.LYRICS));
            // Empty lyrics center the lyrics area instead of filling the text.
            if (tag.getFirst(FieldKey.LYRICS).length() > 0) {
                tv_lyrics_text.setText("" + tag.getFirst(FieldKey.LYRICS));
            } else {
                linear_lyrics.setGravity(Gravity.CENTER);
            }

        } catch (Exception e) {
        }

        //---------for lyrics-------------

        myChronometer = dialog.findViewById(R.id.chronometer);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The chronometer is started without a new base, so it counts from the base it already
        // had.
        myChronometer.start();
        imageViewRecordPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle pauses or resumes the backing track, the recorder and the chronometer
                // together, so the recording stays aligned with the track.
                if (isRecording) {
                    imageViewRecordPause.setBackgroundResource(R.drawable.start_recording_new);
                    image_recording_anim.setVisibility(ImageView.INVISIBLE);
                    timeWhenStopped = myChronometer.getBase() - SystemClock.elapsedRealtime();
                    myChronometer.stop();
                    if (mediaPlayer != null) {
                        mediaPlayer.pause();
                    }
                    pauseRecording();
                } else {
                    if (mediaPlayer != null) {
                        mediaPlayer.start();
                    }
                    imageViewRecordPause.setBackgroundResource(R.drawable.pause_recording_new);
                    image_recording_anim.setVisibility(ImageView.VISIBLE);
                    imageViewRecordPause.setVisibility(ImageView.VISIBLE);
                    resumeRecording();
                    // Restores the elapsed time saved at pause by shifting the base back by the
                    // stored negative offset.
                    myChronometer.setBase(SystemClock.elapsedRealtime() + timeWhenStopped);
                    myChronometer.start();
                    timeWhenStopped = 0;
                }
            }
        });
        imageViewStopRecording.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ends the take: it switches the UI to review mode, stops the recorder, and
                // replays the recording against the backing track starting from lastSeekPosition.
                dialog.dismiss();
                isRecordingOpen = false;
                myChronometer.stop();
                for (int i = 0; i < 2; i++) {
                    scanMediaCard(mRcordFilePath);
                }
                linearLayoutTopPlayerView.setVisibility(LinearLayout.VISIBLE);
                btnCancel.setVisibility(View.VISIBLE);
                image_music_list.setVisibility(View.GONE);
                isRecordingDone = true;
                linearLayoutRecordingView.setVisibility(LinearLayout.GONE);
                btnSmallPlayPause.setBackgroundResource(R.drawable.pausesmall);
                imageViewVolumeSettings.setVisibility(View.VISIBLE);
                stopRecording();
                if (mediaPlayer != null) {
                    try {
                        System.gc();
                        mediaPlayer.reset();
                        mediaPlayer.setDataSource(mRcordFilePath);
                        mediaPlayer.prepare();
                        // A second player is needed because review plays the recording and the
                        // backing track at the same time.
                        recordedAudioPlayer = new MediaPlayer();
                        recordedAudioPlayer.setDataSource(preViewPath);
                        recordedAudioPlayer.prepare();
                        recordedAudioPlayer.seekTo(lastSeekPosition);
                        recordedAudioPlayer.start();
                        mediaPlayer.start();
                        updateProgressBar();
                    } catch (Exception e) {
                    }

                }
            }
        });
        dialog.show();
    }

    /**
     * The first call creates a WAV recorder on mRcordFilePath and starts it. Later calls only
     * resume the existing recorder.
     */
    private void resumeRecording() {
        isRecording = true;
        if (recorder == null) {

            recorder = OmRecorder.wav(
                    new PullTransport.Default(mic(), new PullTransport.OnAudioChunkPulledListener() {
                        @Override
                        public void onAudioChunkPulled(AudioChunk audioChunk) {
                        }
                    }), new File(mRcordFilePath));
            recorder.startRecording();
        } else {
            recorder.resumeRecording();
        }
    }

    /**
     * Microphone source for the recorder: 16-bit mono PCM at 44100 Hz, passed through noise
     * suppression and then automatic gain control.
     */
    private PullableSource mic() {
        return new PullableSource.AutomaticGainControl(
                new PullableSource.NoiseSuppressor(
                        new PullableSource.
                                Default(
                                new AudioRecordConfig.
                                        Default(
                                        MediaRecorder.AudioSource.MIC, AudioFormat.ENCODING_PCM_16BIT,
                                        AudioFormat.CHANNEL_IN_MONO, 44100
                                )
                        )
                )
        );
    }


    /**
     * Bottom sheet with two sliders. The vocal slider sets mediaPlayer's volume, which is the
     * recording, and the music slider sets recordedAudioPlayer's volume, which is the backing
     * track.
     */
    public class MyBottomSheetDialog extends BottomSheetDialog implements View.OnClickListener {
        private Context context;
        private SeekBar vocalSeekBar;
        private SeekBar musicSeekBar;

        public MyBottomSheetDialog(@NonNull Context context) {
            super(context);
            this.context = context;
            // The constructor builds the view itself, so the sheet is ready to show as soon as it
            // has been created.
            create();
        }

        @SuppressLint("StaticFieldLeak")
        private MyBottomSheetDialog instance;

        public MyBottomSheetDialog getInstance(@NonNull Context context) {
            return instance == null ? (new MyBottomSheetDialog(context)) : instance;
        }


        @Override
        public void create() {
            View view = getLayoutInflater().inflate(R.layout.item_volume_dialog, null);
            setContentView(view);
            BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from((View) view.getParent());
            BottomSheetBehavior.BottomSheetCallback bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(@NonNull View bottomSheet, int newState) {
                }

                @Override
                public void onSlide(@NonNull View bottomSheet, float slideOffset) {

                }
            };
            vocalSeekBar = view.findViewById(R.id.vocal_seek_bar);
            musicSeekBar = view.findViewById(R.id.music_seek_bar);
            musicSeekBar.setMax(100);
            vocalSeekBar.setMax(100);
            // The sliders are seeded before their listeners are attached, so opening the sheet
            // doesn't reapply a volume to the players.
            musicSeekBar.setProgress(musicVolume);
            vocalSeekBar.setProgress(vocalVolume);
            vocalSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    // Maps the slider onto a logarithmic gain. i = 0 gives 0; i = 50 gives 1 − ln
                    // 50 / ln 100 ≈ 0.150; i = 80 gives 1 − ln 20 / ln 100 ≈ 0.349; i = 99 gives
                    // 1.
                    float log1 = (float) (1 - (Math.log(100 - i) / Math.log(100)));
                    if (mediaPlayer != null) {
                        mediaPlayer.setVolume(log1, log1);
                        // The stored value changes only when the player exists.
                        vocalVolume = i;
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
            musicSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    // Uses the same curve for the backing player and stores musicVolume under the
                    // same condition.
                    float log1 = (float) (1 - (Math.log(100 - i) / Math.log(100)));
                    if (recordedAudioPlayer != null) {
                        recordedAudioPlayer.setVolume(log1, log1);
                        musicVolume = i;
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
        }


        @Override
        public void onClick(View v) {

        }


    }

    /**
     * Writes the bitmap as a JPEG at quality 90 to .karaokeoffline/Image0.jpg on external storage,
     * creating the folder if needed. The second argument isn't used.
     */
    private String SaveImage(Bitmap finalBitmap, long l) {
        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root + "/.karaokeoffline");
        if (!myDir.exists()) {
            myDir.mkdirs();
        }
        String fileName = "Image0.jpg";
        File file = new File(myDir, fileName);
        try {
            FileOutputStream out = new FileOutputStream(file);
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns the path even when writing failed.
        return root + "/.karaokeoffline/" + fileName;
    }

    /**
     * Reports this screen to the ad helper before the superclass start.
     */
    @Override
    protected void onStart() {

        AdRequestSetting.setQueryFire(ProgressActivity.this, HomeActivity.Activity_name);
        super.onStart();
    }

    @Override
    public void onAudioChunkPulled(AudioChunk audioChunk) {
    }

    /**
     * Before the player is shown, back does nothing. After that, it asks for confirmation through
     * exitDialog.
     */
    @Override
    public void onBackPressed() {
        if (onBackPress == true) {
            exitDialog();
        }
    }

}
