package com.elvania.ffmpeg;

import android.app.Service;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.IBinder;

/**
 * Service that takes the vocals out of a stereo song with NativeKit: each channel less the other
 * cancels what both share, which is the centre (vocal) part. A song that is not stereo fails.
 * ffmpeg writes its progress to the "textpath" file, and the result goes to the AudioBroadcast
 * action as "vocal_success" or "fail".
 */
public class ExtractAudioService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final String inputPath = intent.getStringExtra("inputpath");
        final String outputPath = intent.getStringExtra("outputpath");
        final String textPath = intent.getStringExtra("textpath");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // channelmap fails when the input has no front left and right channels.
                boolean success = NativeKit.getInstance().process(new String[]{"-progress", textPath, "-i", inputPath,
                        "-af", "channelmap=map=FL-FL|FR-FR:channel_layout=stereo,pan=stereo|c0=c0-c1|c1=c1-c0",
                        "-y", outputPath});
                if (success) {
                    MediaScannerConnection.scanFile(ExtractAudioService.this, new String[]{outputPath}, null, null);
                }
                Intent intent = new Intent("com.elvania.ffmpeg.AudioBroadcast");
                intent.setPackage(getPackageName());
                intent.putExtra("status", success ? "vocal_success" : "fail");
                sendBroadcast(intent);
                stopSelf();
            }
        }).start();
        return START_NOT_STICKY;
    }
}
