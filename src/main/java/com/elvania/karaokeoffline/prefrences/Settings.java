package com.elvania.karaokeoffline.prefrences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own SharedPreferences. The success flag is the result of the last ffmpeg job: 1 for
 * success, 0 for failure, and any other value while the job still runs.
 */
public class Settings {
    private static final String PREFS_NAME = "karaokeoffline_settings";
    private static final String SUCCESS_FLAG = "success_flag_video";
    private final SharedPreferences preferences;

    private Settings(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static Settings getSettings(Context context) {
        return new Settings(context);
    }

    public void setSuccessFlag(int flag) {
        // commit() so that a polling thread reads the new value at once.
        preferences.edit().putInt(SUCCESS_FLAG, flag).commit();
    }

    public int getSuccessFlag() {
        return preferences.getInt(SUCCESS_FLAG, 200);
    }
}
