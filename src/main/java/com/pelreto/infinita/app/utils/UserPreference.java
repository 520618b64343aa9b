/*
 * Reads and writes user settings in a private SharedPreferences file named by TAG, and keeps a
 * copy of each value in a public static field. Each getter reads the file, stores the result in
 * its static field and returns it; each setter updates the static field first and then writes the
 * file. Getters fall back to defaults when a key is missing or a read fails: "-1" for strings,
 * true for the two booleans and 0 for the error count. isLive and setIsLive also copy the flag
 * into PlayerConstants.SIGNAL_LIVE.
 */
package com.pelreto.infinita.app.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class UserPreference {
    /**
     * Every method here opens this same file name, so changing it leaves previously saved values
     * behind in the old file.
     */
    public static final String TAG = "infinita";
    /**
     * These keys are not final, so reassigning one at runtime sends later reads and writes to a
     * different key.
     */
    public static String PLACEHOLDER = "placeholder";
    public static String MUSIC_PLAY = "music-player";
    public static String MUSIC_NOW = "music-now";
    public static String LIVE_PLAY = "live-player";
    public static String LIVE_NOW = "live-now";
    public static String LIVE_LAST = "live-last";
    public static String MUSIC_LAST = "music-last";
    public static String VIDEO_VIEW = "video-view";
    public static String ERROR_COUNT = "error-view";
    public static String SELECTION_SIGNAL = "selection-signal";

    /**
     * Static copies of the last value this class read or wrote in this process; until a getter or
     * setter runs they hold Java defaults (0, false, null).
     */
    public static int count_error_video;
    public static boolean video_view;

    public static String image_placeholder;
    public static boolean isLive;
    public static String music_play;
    public static String music_now;
    public static String live_play;
    public static String live_now;
    public static String live_last;
    public static String music_last;

    public static String getPlaceholder(Activity activity){
        try {
            SharedPreferences sp =  activity.getSharedPreferences(TAG, Context.MODE_PRIVATE);
            // Returns "-1" when no placeholder has been saved, the same value the catch block
            // returns, so callers cannot tell a missing key from a failure.
            image_placeholder = sp.getString(PLACEHOLDER, "-1");

            return image_placeholder;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Error", " " + e.getMessage());
            // If getString throws, the static field keeps its previous value while the method
            // still returns "-1".
            return "-1";
        }
    }

    public static void setPlaceholder(Context context, String placeholder){
        image_placeholder = placeholder;

        SharedPreferences sp = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(PLACEHOLDER, placeholder);
        // apply() commits to memory at once and writes to disk in the background, so a getter
        // called right afterwards sees the new value even if the disk write has not finished.
        editor.apply();
    }

    public static String getMusicPlay(Activity activity){
        try {
            SharedPreferences sp =  activity.getSharedPreferences(TAG, Context.MODE_PRIVATE);
            music_play = sp.getString(MUSIC_PLAY, "-1");
            return music_play;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Error", " " + e.getMessage());
            return "-1";
        }
    }

    public static void setMusicPlay(Activity activity, String play){
        music_play = play;

        SharedPreferences sp = activity.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(MUSIC_PLAY, play);
        editor.apply();
    }

    public static String getMusicNow(Activity activity){
        try {
            SharedPreferences sp =  activity.getSharedPreferences(TAG, Context.MODE_PRIVATE);
            music_now = sp.getString(MUSIC_NOW, "-1");
            return music_now;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Error", " " + e.getMessage());
            return "-1";
        }
    }

    public static void setMusicNow(Activity activity, String now){
        music_now = now;

        SharedPreferences sp = activity.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(MUSIC_NOW, now);
        editor.apply();
    }

    public static String getLivePlay(Activity activity){
        try {
            SharedPreferences sp =  activity.getSharedPreferences(TAG, Context.MODE_PRIVATE);
            live_play = sp.getString(LIVE_PLAY, "-1");
            return live_play;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Error", " " + e.getMessage());
            return "-1";
        }
    }

    /**
     * The getters need an Activity, but this setter and the other live setters accept any Context.
     */
    public static void setLivePlay(Context context, String play){
        live_play = play;

        SharedPreferences sp = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(LIVE_PLAY, play);
        editor.apply();
    }

    public static String getLiveLast(Activity activity){
        try {
            SharedPreferences sp =  activity.getSharedPreferences(TAG, Context.MODE_PRIVATE);
            live_last = sp.getString(LIVE_LAST, "-1");
            return live_last;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Error", " " + e.getMessage());
            return "-1";
        }
    }

    public static void setLiveLast(Context context, String last){
        live_last = last;

        SharedPreferences sp = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(LIVE_LAST, last);
        editor.apply();
    }

    public static String getLiveNow(Activity activity){
        try {
            SharedPreferences sp =  activity.getSharedPreferences(TAG, Context.MODE_PRIVATE);
            live_now = sp.getString(LIVE_NOW, "-1");
            return live_now;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Error", " " + e.getMessage());
            return "-1";
        }
    }

    public static void setLiveNow(Context context, String now){
        live_now = now;

        SharedPreferences sp = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(LIVE_NOW, now);
        editor.apply();
    }

    public static boolean isLive(Activity activity){
        try {
            SharedPreferences sp =  activity.getSharedPreferences(TAG, Context.MODE_PRIVATE);
            // With no saved choice, the live signal is assumed (true).
            isLive = sp.getBoolean(SELECTION_SIGNAL, true);
            // Every read also pushes the flag into PlayerConstants.SIGNAL_LIVE, so that copy is
            // refreshed on each call.
            PlayerConstants.SIGNAL_LIVE = isLive;
            return isLive;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Error", " " + e.getMessage());
            return true;
        }
    }

    public static void setIsLive(Activity activity, boolean value){
        isLive = value;
        // Both in-memory copies change before the asynchronous write starts.
        PlayerConstants.SIGNAL_LIVE = value;

        SharedPreferences sp = activity.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(SELECTION_SIGNAL, value);
        editor.apply();
    }


    public static boolean isVideo_view(Activity activity){
        try {
            SharedPreferences sp =  activity.getSharedPreferences(TAG, Context.MODE_PRIVATE);
             // Defaults to true when the key is missing.
             video_view = sp.getBoolean(VIDEO_VIEW, true);
            return video_view;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Error", " " + e.getMessage());
            return true;
        }
    }

    public static void setVideoView(Activity activity, boolean value){
        video_view = value;

        SharedPreferences sp = activity.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(VIDEO_VIEW, value);
        editor.apply();
    }

    public static int getErrorCount(Activity activity){
        try {
            SharedPreferences sp =  activity.getSharedPreferences(TAG, Context.MODE_PRIVATE);
            // If the key holds a value that is not an int, getInt throws ClassCastException, which
            // the catch below handles, so a string stored under this key reads as 0.
            count_error_video = sp.getInt(ERROR_COUNT, 0);
            return count_error_video;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Error", " " + e.getMessage());
            return 0;
        }
    }

    public static void setErrorCount(Activity activity, int count){
        count_error_video = count;

        SharedPreferences sp = activity.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // The count is stored exactly as given, with no increment or bounds check; to increment
        // it, a caller reads getErrorCount, adds one and passes the sum here.
        editor.putInt(ERROR_COUNT, count);
        editor.apply();
    }
}
