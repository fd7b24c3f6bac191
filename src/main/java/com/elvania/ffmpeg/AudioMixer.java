/*
 * Foreground service that mixes a recorded vocal track with a trimmed karaoke track into one MP3
 * through NativeKit, optionally embedding a cover image. onStartCommand shows the ongoing
 * notification, captures a pid, converts the two volume extras and copies the job's paths into
 * static fields, then calls MixAudio, which runs the command on a new thread. The outcome flows
 * into sendBroadCast, which deletes both inputs, scans the output on success, broadcasts the
 * status to AudioBroadcast's action, kills the captured pid and stops the service. Because the
 * paths, times, progress file and pid are static, a second start before the first job finishes
 * replaces the values the running job reads.
 */
package com.elvania.ffmpeg;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.elvania.karaokeoffline.R;
import com.elvania.karaokeoffline.activity.SaveFileActivity;

import java.io.File;
import java.util.List;
import java.util.Locale;


public class AudioMixer extends Service {
    NotificationManager notificationManager;
    Notification myNotification;
    String imageUrl;
    Notification notification;
    /**
     * Mix gains as produced by roundFormate, e.g. 0.75; both default to 0.5 when either extra is
     * missing or not a number.
     */
    float firstsongvolume,secondsongvolume;
    private static int process_id;
    /**
     * Written by onStartCommand and read later on the worker thread and in sendBroadCast, so they
     * always hold the latest job's values.
     */
    private static String karaokeSongUri,recorededSongUri;
    private static String start_time,end_time;
    private static MediaMetadataRetriever mediaRetriever1;
    static String songName;
    static long TotalTime;
   static String outputpath;
    static String progress;
    private static final String CHANNEL_ID = "com_elvania_karaokeoffline_01";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    @Override
    public void onCreate() {
        super.onCreate();
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // From Android O on, a notification must name an existing channel, so the channel is
        // created before building it; older releases take the else branch without a channel id.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
        {
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, getResources().getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);
            Intent notificationIntent = new Intent(this, SaveFileActivity.class);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
            myNotification = new NotificationCompat.Builder(this)
                    .setContentTitle("KaraokeOffline")
                    .setContentText("Karaoke in Progress...")
                    .setTicker("Notification!")
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(pendingIntent)
                    .setOngoing(true).setAutoCancel(true)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setChannelId(CHANNEL_ID)
                    .build();
            // Both branches go foreground with the same id 2000, tying the service to the ongoing
            // notification that opens SaveFileActivity when tapped.
            startForeground(2000, myNotification);
        }
        else
        {
            Intent notificationIntent = new Intent(this, SaveFileActivity.class);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
            myNotification = new NotificationCompat.Builder(this)
                    .setContentTitle("KaraokeOffline")
                    .setContentText("Karaoke in Progress...")
                    .setTicker("Notification!")
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(pendingIntent)
                    .setOngoing(true).setAutoCancel(true)
                    .setSmallIcon(R.mipmap.ic_launcher).build();
            startForeground(2000, myNotification);
        }
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

        // Scans up to 1000 running services; the last one whose process name contains
        // "mixaudiovolume" sets process_id, and if none matches, the previous static value
        // (initially 0) stays.
        List<ActivityManager.RunningServiceInfo> runningServices = am.getRunningServices(1000);
        for (int i = 0; i < runningServices.size(); i++) {
            Log.e("running process",runningServices.get(i).process + "====and pid=" + runningServices.get(i).pid);
            if(runningServices.get(i).process.contains("mixaudiovolume")){
                process_id=runningServices.get(i).pid;
            }
        }
        String fsv=intent.getStringExtra("firstsongvolume");
        String ssv=intent.getStringExtra("secondsongvolume");
        try{
            // Percent strings become fractions rounded to two places, e.g. "75" gives 0.75 and
            // "33.333" gives 0.33; a null or non-numeric extra throws, and then both volumes fall
            // back to 0.5 even if only one was bad.
            firstsongvolume = Float.parseFloat(fsv);
            secondsongvolume = Float.parseFloat(ssv);
            firstsongvolume = roundFormate(firstsongvolume/100);
            secondsongvolume = roundFormate(secondsongvolume/100);

        }catch (Exception e){
            firstsongvolume=0.5f;
            secondsongvolume=0.5f;
        }
        String abmname=intent.getStringExtra("albumname");
        songName=intent.getStringExtra("title");
        karaokeSongUri=intent.getStringExtra("kSongUri");
        recorededSongUri=intent.getStringExtra("rSonUri");
        String artistname=intent.getStringExtra("artistname");
        imageUrl=intent.getStringExtra("imageurl");
        progress=intent.getStringExtra("textpath");
        outputpath=intent.getStringExtra("outputpath");
        start_time=intent.getStringExtra("start_time");
        end_time=intent.getStringExtra("end_time");

        // A missing image extra is mapped to "" so that the equals check in MixAudio selects the
        // no-cover command instead of throwing.
        if (imageUrl == null){
            imageUrl = "";
        }
        MixAudio(karaokeSongUri,recorededSongUri,songName,artistname,abmname,imageUrl,firstsongvolume, secondsongvolume,this,outputpath);
        // With START_NOT_STICKY, if the process is killed the system does not restart the service
        // with a null intent.
        return START_NOT_STICKY;
    }

    /**
     * On success the tagged copy in the cache folder becomes the first input of MixAudio, which
     * writes outputpath. On failure "fail" is reported and nothing is mixed.
     */
    public static void ChangeMetadata(final String uri, final String uri1, final String songname, final String artistname, final String abmname, final String imageurl, final float firstsongvolume, final float secondsongvolume, final Context context, final String outputpath) {

        // The tagged copy always goes to the same cache file and "-y" overwrites it, so concurrent
        // calls write to one shared file.
        final String tagged = new File(context.getCacheDir(), "tagged.mp3").getPath();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Input 0 is the audio and input 1 the image; the audio is copied unchanged, and
                // only the first stream of each is mapped into the tagged file.
                if(NativeKit.getInstance().process(new String[]{"-i",uri,"-i",imageurl,"-c:a","copy","-map","0:0","-map","1:0","-id3v2_version","3","-metadata","title=" + songname,"-metadata","artist=" + artistname,"-metadata","album=" + abmname,"-metadata:s:v","comment=Cover (Front)","-y",tagged})){
                    MixAudio(tagged,uri1,songname,artistname,abmname,imageurl,firstsongvolume, secondsongvolume,context,outputpath);
                }else{
                    sendBroadCast(process_id,"com.elvania.ffmpeg.AudioBroadcast","fail",context);
                }
            }
        }).start();
    }

    /**
     * Argument order matters: uri is the karaoke track and uri1 the recording, but the command
     * lists uri1 first. So [0:a] is the recording scaled by secondsongvolume, and [1:a] is the
     * karaoke, trimmed to start_time:end_time and scaled by firstsongvolume. amix with
     * duration=shortest ends the output with the shorter stream, and the result is stereo MP3 with
     * ID3v2.3 tags.
     */
    public static void MixAudio(final String uri, final String uri1, final String songname, final String artistname, final String abmname, final String imageurl, final float firstsongvolume, final float secondsongvolume, final Context context, final String outputpath) {
        Log.e("ContentValues", "MixAudio: "+imageurl);

        new Thread(new Runnable() {
            @Override
            public void run() {

                // An empty imageurl selects the two-input command; otherwise the image becomes
                // input 2 and is mapped as a second output stream carrying the cover.
                if (imageurl.equals("")) {
                    if (NativeKit.getInstance().process(new String[]{"-progress", progress, "-i", uri1, "-i", uri, "-filter_complex", "[1:a]atrim=" + start_time + ":" + end_time + "[aud1];[0:a]volume=" + secondsongvolume + "[a0];[aud1]volume=" + firstsongvolume + "[a1];[a0][a1]amix=inputs=2:duration=shortest[out]", "-map", "[out]", "-acodec", "libmp3lame", "-ac", "2", "-id3v2_version", "3", "-metadata", "title=" + songname, "-metadata", "album=" + abmname, "-metadata", "artist=" + artistname, "-metadata:s:v", "comment=Cover (Front)", "-y", outputpath}))
                    {
                        sendBroadCast(process_id, "com.elvania.ffmpeg.AudioBroadcast", "vocal_success", context);
                    }
                    else
                    {
                        sendBroadCast(process_id, "com.elvania.ffmpeg.AudioBroadcast", "fail", context);
                    }
                } else {

                    if (NativeKit.getInstance().process(new String[]{"-progress", progress, "-i", uri1, "-i", uri, "-i", imageurl, "-filter_complex", "[1:a]atrim=" + start_time + ":" + end_time + "[aud1];[0:a]volume=" + secondsongvolume + "[a0];[aud1]volume=" + firstsongvolume + "[a1];[a0][a1]amix=inputs=2:duration=shortest[out]", "-map", "[out]", "-map", "2:0", "-acodec", "libmp3lame", "-ac", "2", "-id3v2_version", "3", "-metadata", "title=" + songname, "-metadata", "album=" + abmname, "-metadata", "artist=" + artistname, "-metadata:s:v", "comment=Cover (Front)", "-y", outputpath}))
                    {
                        sendBroadCast(process_id, "com.elvania.ffmpeg.AudioBroadcast", "vocal_success", context);
                    }
                    else
                    {
                        sendBroadCast(process_id, "com.elvania.ffmpeg.AudioBroadcast", "fail", context);
                    }
                }
            }
        }).start();
    }

    /**
     * Cleanup runs for every result: both input tracks are deleted even on "fail", and only
     * success requests scans of outputpath. The broadcast is limited to this app's package and is
     * sent before killProcess, so it goes out even when process_id is this process; stopService
     * then ends AudioMixer.
     */
    public static void sendBroadCast(int process_id, String receiverAction, String result, Context context) {
        removeFiles(context,recorededSongUri,karaokeSongUri);
        if(result.equals("vocal_success")) {
            // Requests two scans of the same output path; each scanFile call returns without
            // waiting for the scan.
            for (int j = 0; j < 2; j++) {
                scanMediaCard(outputpath, context);
            }
        }
        Intent intent = new Intent();
        intent.setAction(receiverAction);
        intent.setPackage(context.getPackageName());
        intent.putExtra("status", result);
        context.sendBroadcast(intent);
        android.os.Process.killProcess(process_id);
        context.stopService(new Intent(context, AudioMixer.class));
    }

    /**
     * Asks the media scanner to index path; the completion callback does nothing and any exception
     * is only printed.
     */
    public static void scanMediaCard(String path, Context context) {
        try {
            MediaScannerConnection.scanFile(context, new String[]{path},null, new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    static float roundFormate(float x)
    {
        // Locale.US forces a dot decimal separator so that parseFloat can read the text back; with
        // a comma locale, "0,33" would not parse. Example: 0.756 formats to "0.76" and returns
        // 0.76f.
        return Float.parseFloat(String.format(Locale.US, "%.2f", x));
    }

    /**
     * Handles path here and otherPath through removeFile; for each, it deletes the file, notifies
     * the media scanner and removes MediaStore audio rows whose _data equals the path.
     */
    public static  void removeFiles(Context context, String path, String otherPath){
        new File(path).delete();
        removeFile(context,otherPath);
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
        context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{path});
    }

    public static  void removeFile(Context context, String path){
        new File(path).delete();
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
        context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{path});
    }
}
