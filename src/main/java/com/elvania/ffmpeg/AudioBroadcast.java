/*
 * Receives the status broadcast sent by the audio services and records it in Settings: 1 for
 * "vocal_success", and 0 otherwise along with a long toast.
 */
package com.elvania.ffmpeg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.elvania.karaokeoffline.prefrences.Settings;

public class AudioBroadcast extends BroadcastReceiver {
   public static  int only_once=0;
   Settings settings;
    @Override
    public void onReceive(Context context, Intent intent) {
        settings = Settings.getSettings(context);

        // Only a broadcast arriving while the static only_once is 0 is handled; it is raised to 1
        // here, so later results are ignored until other code sets it back to 0.
        if (only_once == 0) {
            only_once = only_once + 1;
            if (intent.getStringExtra("status").equals("vocal_success")) {
                try {
                    settings.setSuccessFlag(1);
                } catch (Exception e) {
                }
            } else {
                settings.setSuccessFlag(0);
                Toast.makeText(context, "There appears to be some issue with this audio.\n Please try with another song.", Toast.LENGTH_LONG).show();
            }
        }
    }
}
