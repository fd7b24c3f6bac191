package com.elvania.ffmpeg;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs the ffmpeg program with the arguments of one job, as ffmpeg's command line takes them.
 */
public class NativeKit {
    private static final String TAG = "NativeKit";
    private static NativeKit instance;

    public static synchronized NativeKit getInstance() {
        if (instance == null) {
            instance = new NativeKit();
        }
        return instance;
    }

    /**
     * Blocks until ffmpeg ends, and is true when it exits with 0. Its output goes to the log.
     */
    public boolean process(String[] args) {
        List<String> command = new ArrayList<>();
        command.add("ffmpeg");
        command.addAll(Arrays.asList(args));
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            process.getOutputStream().close();
            BufferedReader output = new BufferedReader(new InputStreamReader(process.getInputStream()));
            for (String line = output.readLine(); line != null; line = output.readLine()) {
                Log.d(TAG, line);
            }
            return process.waitFor() == 0;
        } catch (Exception e) {
            Log.e(TAG, "ffmpeg could not run", e);
            return false;
        }
    }
}
