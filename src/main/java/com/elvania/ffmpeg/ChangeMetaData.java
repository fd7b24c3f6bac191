/*
 * Runs a metadata rewrite on a worker thread for each start request and reports the outcome.
 * onStartCommand stores the instance in running, captures the pid of a service process whose name
 * contains "metadatachange", reads the job's extras and calls ChangeMetadata; the worker runs
 * NativeKit and passes the outcome to sendBroadCast. Only songName, progress, process_id and
 * running are shared statics. stopservice_self depends on running having been set by an earlier
 * start.
 */
package com.elvania.ffmpeg;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.IBinder;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.util.List;

/**
 * Service that rewrites title, artist, album and an optional cover. "-c:a copy" keeps the audio
 * stream unchanged. The result goes to the AudioBroadcast action. Each job hands its own paths
 * to sendBroadCast, so a job started meanwhile does not change them.
 */
public class ChangeMetaData extends Service {
    Notification myNotification;
    NotificationManager notificationManager;

    static String songName;
    private static int process_id;
    /**
     * Holds the last instance that handled onStartCommand; it is null until then, so
     * stopservice_self must not be called earlier.
     */
    private static ChangeMetaData running;
    static String progress;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        running = this;
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

        // Scans up to 1000 running services; the last process name containing "metadatachange"
        // wins, and otherwise process_id keeps its old value.
        List<ActivityManager.RunningServiceInfo> runningServices = am.getRunningServices(1000);
        for (int i = 0; i < runningServices.size(); i++) {
            Log.e("running process",runningServices.get(i).process + "====and pid=" + runningServices.get(i).pid);
            if(runningServices.get(i).process.contains("metadatachange")){
                process_id=runningServices.get(i).pid;
            }
        }
        // Any extra may be null. audiourl and outputpath are passed on as given, and imageurl must
        // be "" rather than absent to get the no-cover command, since the worker calls equals on
        // it.
        String abmname = intent.getStringExtra("albumname");
        String songname = intent.getStringExtra("title");
        String artistname = intent.getStringExtra("artistname");
        String audiourl = intent.getStringExtra("audiopath");
        String outputpath = intent.getStringExtra("outputpath");
        String imageurl = intent.getStringExtra("imageurl");

        songName = songname;
        progress=intent.getStringExtra("textpath");

        Log.e("title", "metadata ="+songname);
        Log.e("albumname", "metadata ="+abmname);
        Log.e("artistname", "metadata ="+artistname);
        Log.e("outputpath", "metadata ="+outputpath);
        Log.e("imageurl", "metadata ="+imageurl);
        Log.e("progress", "metadata ="+progress);
        // Arguments follow the method's order: audio, image, title, artist, album, output.
        ChangeMetadata(audiourl,imageurl,songname,artistname,abmname,outputpath,this);

        return START_NOT_STICKY;
    }

    public static void ChangeMetadata(final String audiourl, final String imageurl, final String title, final String artist, final String album, final String output, final Context context) {
        // Each job keeps its own progress path, since a later job overwrites the static one.
        final String progress = ChangeMetaData.progress;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Without art, only stream 0:0 of the audio is mapped; with art, the image is
                // input 1 and its first stream 1:0 is mapped as the cover. Both commands copy the
                // audio without re-encoding, write ID3v2.3 tags and overwrite output via -y.
                if(imageurl.equals("")){ //without art
                    if(NativeKit.getInstance().process(new String[]{"-progress" , progress ,"-i",audiourl,"-c:a","copy","-map","0:0","-id3v2_version","3","-metadata","title=" + title,"-metadata","artist=" + artist,"-metadata","album=" + album,"-metadata:s:v","comment=Cover (Front)","-y",output})){
                        sendBroadCast(process_id,"com.elvania.ffmpeg.AudioBroadcast","vocal_success",context,audiourl,output);
                    }else{
                        sendBroadCast(process_id,"com.elvania.ffmpeg.AudioBroadcast","fail",context,audiourl,output);
                    }
                }
                else
                {
                    if(NativeKit.getInstance().process(new String[]{"-progress" , progress ,"-i",audiourl,"-i",imageurl,"-c:a","copy","-map","0:0","-map","1:0","-id3v2_version","3","-metadata","title=" + title,"-metadata","artist=" + artist,"-metadata","album=" + album,"-metadata:s:v","comment=Cover (Front)","-y",output})){
                        sendBroadCast(process_id,"com.elvania.ffmpeg.AudioBroadcast","vocal_success",context,audiourl,output);
                    }else{
                        sendBroadCast(process_id,"com.elvania.ffmpeg.AudioBroadcast","fail",context,audiourl,output);
                    }
                }


            }
        }).start();

    }
    /**
     * Calls stop on the instance recorded in running, which is the one that handled the latest
     * start request.
     */
    public static void stopservice_self(){
        running.stop();
    }

    public void stop() {
        stopSelf();
    }
    /**
     * The source audio is deleted only on success, so on "fail" the original file stays. audioUrl
     * and outputPath are the job's own paths. The status is broadcast before killProcess so that
     * it is sent even if process_id is this process.
     */
    public static void sendBroadCast(int process_id, String receiverAction, String result, Context context, String audioUrl, String outputPath) {
        // On success the source is removed the same way remove does, then outputPath gets two scan
        // requests.
        if(result.equals("vocal_success")) {
            new File(audioUrl).delete();
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(audioUrl))));
            context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{audioUrl});

            for (int j = 0; j < 2; j++) {
                scanMediaCard(outputPath, context);
            }
        }
        // The intent is limited to this app's package, so only this app's receivers for the action
        // get the status.
        Intent intent = new Intent();
        intent.setAction(receiverAction);
        intent.setPackage(context.getPackageName());
        intent.putExtra("status", result);
        context.sendBroadcast(intent);
        android.os.Process.killProcess(process_id);
        context.stopService(new Intent(context, ExtractAudioService.class));
    }

    /**
     * Instance version of remove that uses the service's own context: it deletes the file,
     * notifies the scanner and drops matching MediaStore audio rows.
     */
    public void deleteMediaFile(String path) {

        new File(path).delete();
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
        getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{path});
    }

    public static void remove(Context context,String path) {
        new File(path).delete();
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
        context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{path});
    }
    /**
     * Works the same as in AudioMixer: it asks the scanner to index path, ignores the callback and
     * prints any exception.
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
}
