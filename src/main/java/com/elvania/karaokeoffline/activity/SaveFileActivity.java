/*
 * Shows a full-screen progress dialog while audio is being saved, then returns to HomeActivity.
 * onCreate resets the shared success flag in Settings, truncates the vocal.txt progress file, and
 * measures total playing time from the recording and, if given, the karaoke track. pollProgress
 * then runs a background thread that every 100 ms reads the last out_time_ms value from vocal.txt,
 * truncates the file, and posts a progress update to the UI thread. The loop ends when the file
 * reports progress=end or the Settings flag becomes 1 or 0. A flag of 0 just closes the screen;
 * any other value scans the output path and opens HomeActivity. Back presses are ignored until
 * then.
 */
package com.elvania.karaokeoffline.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.RotateAnimation;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elvania.karaokeoffline.R;
import com.elvania.karaokeoffline.prefrences.Settings;
import com.elvania.karaokeoffline.utils.AppConstant;

import java.io.File;
import java.io.PrintWriter;
import java.util.Scanner;

public class SaveFileActivity extends AppCompatActivity {

    RotateAnimation anim;
    private ProgressBar progressBar;
    private TextView textViewSong;
    private Handler handler;
    private Handler progressHanler;
    private int mProgressStatus;
    int totalTime;
    /**
     * Set true by readFile when the last line of the progress file contains progress=end, which
     * ends the polling loop.
     */
    boolean flag_complete;
    int p =0;
    /**
     * Last out_time_ms value read from the progress file, kept as text; progresscal parses it.
     */
    private String substring = "00";
    /**
     * Stays false until the save finishes, so onBackPressed ignores back until then.
     */
    private boolean onBackPress = false;

    /**
     * Karaoke and recording sources come from the kSongUri and rSonUri extras; an empty kUri means
     * only the recording is timed.
     */
    private  String kUri="";
    private String rUri="";

    Settings settings;
    String songName = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_progress_save);
        // Touching outside the dialog-sized window does not close it; the lines below stretch the
        // window to full width and wrap its height.
        this.setFinishOnTouchOutside(false);

        WindowManager.LayoutParams param = getWindow().getAttributes();
        param.height = WindowManager.LayoutParams.WRAP_CONTENT;
        param.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(param);
        flag_complete = false;
        // Truncating before polling starts keeps old lines from an earlier save from being read as
        // this save's progress.
        freeFile();
        settings = Settings.getSettings(this);
        // 200 is neither 0 nor 1, so the polling loop keeps running until something sets the flag
        // to one of those.
        settings.setSuccessFlag(200);

        kUri = getIntent().getStringExtra("kSongUri");
        rUri = getIntent().getStringExtra("rSonUri");
        songName = getIntent().getStringExtra("songname");
        progressBar = findViewById(R.id.circularProgressbar);
        textViewSong = findViewById(R.id.tv_song_name);
        textViewSong.setText(songName);
        textViewSong.setSelected(true);

//         Getting total Time
        try {
            // MediaPlayer.getDuration gives milliseconds; with both sources totalTime is their
            // sum. Any failure, including a null kUri, leaves totalTime at 0.
            if(kUri.equals("")) {
                MediaPlayer mpForRecording = new MediaPlayer();
                mpForRecording.setDataSource(rUri);
                mpForRecording.prepare();
                mpForRecording.setVolume(0, 0);
                mpForRecording.start();
                totalTime = mpForRecording.getDuration();
                mpForRecording.stop();
                mpForRecording.release();
            }
            else {
                MediaPlayer mpForRecording = new MediaPlayer();
                mpForRecording.setDataSource(rUri);
                mpForRecording.prepare();
                mpForRecording.setVolume(0, 0);
                mpForRecording.start();
                totalTime = mpForRecording.getDuration();
                mpForRecording.stop();
                mpForRecording.release();

                MediaPlayer mpForKaraoke = new MediaPlayer();
                mpForKaraoke.setDataSource(kUri);
                mpForKaraoke.prepare();
                mpForKaraoke.setVolume(0, 0);
                mpForKaraoke.start();
                totalTime = totalTime + mpForKaraoke.getDuration();
                mpForKaraoke.stop();
                mpForKaraoke.release();

            }

        }
        catch (Exception e) {

        }

        handler = new Handler();
        progressHanler = new Handler();
        pollProgress();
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
        super.onStart();
    }


    public void pollProgress() {
        // Copies the handler field into a final local so the background thread can post UI updates
        // to it.
        final Handler handler = this.handler;

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The flag is read on each pass: 1 ends the loop through this condition and 0
                // through the break below.
                while (flag_complete != true && settings.getSuccessFlag() != 1) {
                    if (settings.getSuccessFlag() == 0) {
                        break;
                    }
                    try {
                        readFile(getAudioTextPath());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Progress bar changes must run on the UI thread, so they are posted to the
                    // handler created on that thread in onCreate.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            p = (int) progresscal();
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

                    // The outcome is also posted to the UI thread because it starts an activity,
                    // shows a toast and finishes.
                    progressHanler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (settings.getSuccessFlag() == 0) {
                                freeFile();
                                handler.removeCallbacksAndMessages(null);
                                progressHanler.removeCallbacksAndMessages(null);
                                finish();
                                onBackPress = true;

                            } else {

                                for (int i = 0; i < 4; i++) {
                                    scanMediaCard(AppConstant.outPutPath);
                                }

                                Intent home = new Intent(SaveFileActivity.this, HomeActivity.class);
                                // NEW_TASK with CLEAR_TASK drops the existing task, so
                                // HomeActivity becomes the only activity in it.
                                home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(home);

                                Toast.makeText(SaveFileActivity.this, "Audio File Saved Successfully!", Toast.LENGTH_LONG).show();
                                freeFile();
                                handler.removeCallbacksAndMessages(null);
                                progressHanler.removeCallbacksAndMessages(null);
                                finish();
                                onBackPress = true;
                            }


                        }
                    });
                }
                catch (Exception e){

                }
            }
        }).start();
    }

    public void freeFile()
    {
        try
        {
            // Opening a PrintWriter on the file truncates it to zero length; any failure is
            // ignored.
            PrintWriter pw = new PrintWriter(new File(getAudioTextPath()));
            pw.print("");
            pw.close();
        }
        catch (Exception e)
        {

        }

    }

    /************************************************
     *
     * Checking the support of the Secondary Storage
     * then after checking saving the file to respective
     * path into the directory
     *             *************************************************/
    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public String getAudioTextPath() {
        File dir;
        // Chooses a karaokeoffline directory, creates it if it is missing, and returns vocal.txt
        // inside it. Secondary storage is used only before KitKat, with SECONDARY_STORAGE set, at
        // least 150000000 free bytes there, and the directory present or creatable. Every other
        // case uses primary external storage.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/karaokeoffline";
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            String sdcard = System.getenv("SECONDARY_STORAGE");
            if (sdcard != null) {
                path = System.getenv("SECONDARY_STORAGE") + "/karaokeoffline";

                dir = new File(path);
                if (new File(System.getenv("SECONDARY_STORAGE")).getFreeSpace() < 150000000) {
                    path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/karaokeoffline";
                    dir = new File(path);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                } else {
                    if (!dir.exists()) {
                        boolean result = dir.mkdirs();
                        if (!result) {
                            path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/karaokeoffline";
                            dir = new File(path);
                            if (!dir.exists()) {
                                dir.mkdirs();
                            }
                        }
                    }
                }
            } else {
                path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/karaokeoffline";
                dir = new File(path);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
            }
        } else {
            path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/karaokeoffline";
            dir = new File(path);
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }
        return dir.getAbsolutePath() + "/vocal.txt";
    }






    private Uri getUriFromFile(File file) {
        // Above Marshmallow a content URI from the FileProvider authority is returned; on older
        // versions a plain file URI.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M)
            return FileProvider.getUriForFile(this, "com.elvania.karaokeoffline.provider", file);
        else
            return Uri.fromFile(file);
    }
    /************************************************
     *
     * Scans the saved file so that it is added
     * to the android media store.
     *             * @param path
     *************************************************/
    private void scanMediaCard(final String path) {

        try {

            // The completion callback is empty, so nothing waits for or uses the scan result.
            MediaScannerConnection.scanFile(SaveFileActivity.this, new String[]{path}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {

                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void readFile(String filePath)
    {
        try {
            String s = "";
            String[] arr = {""};

            File file = new File(filePath); // Creates a new instance of file
            Scanner in = new Scanner(file); // Creates a scanner to scan the file
            // Each match overwrites arr, so only the last out_time_ms line counts. s ends as the
            // file's last line, which is the one tested for progress=end.
            while (in.hasNextLine()) {

                s = in.nextLine();
                if(s.contains("out_time_ms")){
                    arr = s.split("=");
                }
            }
            in.close(); // Closes the scanner
            // For the line out_time_ms=1500000, arr[1] is 1500000. With no such line arr has one
            // element, so arr[1] throws; the catch then skips truncation and the completion check,
            // and substring keeps its old value.
            substring = arr[1];
            Progressing(substring);

            // Truncating after each read means the next pass sees only lines written since this
            // one.
            freeFile();

            if(s.contains("progress=end")){
                flag_complete = true;
            }
        } catch (Exception a) {

        }
    }

    public  String Progressing(String ss)
    {
        // Returns the stored substring; the argument is not used.
        return substring;
    }

    public double progresscal()
    {
        double progress = 0;
        try {
            double outTime = Double.parseDouble(Progressing("return"));

            // Worked example: totalTime 60000 and out_time_ms 30000000 give 30000000 / 60000 =
            // 500, times 100 is 50000, divided by 1000 is 50. A value that fails to parse leaves
            // progress at 0.
            progress = ((outTime / totalTime) * 100) / 1000;

        }
        catch (Exception e)
        {

        }

        return progress;
    }


    @Override
    public void onBackPressed() {
        // Back works only after the posted outcome in pollProgress has set onBackPress, that is,
        // once the screen is already finishing.
        if (onBackPress) {
            super.onBackPressed();
        }
    }
}
