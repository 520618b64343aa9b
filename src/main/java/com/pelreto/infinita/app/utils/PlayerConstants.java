package com.pelreto.infinita.app.utils;

import android.graphics.Bitmap;
import android.os.Handler;

import com.pelreto.infinita.app.activities.HomeActivity;
import com.pelreto.infinita.app.delegate.MediaControl;
import com.pelreto.infinita.app.media.MediaItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Player state shared between screens. Every field starts null, false or 0 until a screen sets it.
 */
public class PlayerConstants {
    public static HomeActivity HOME_ACTIVITY;
    public static Handler SONG_CHANGE_HANDLER;
    public static Handler PLAY_PAUSE_HANDLER;
    public static MediaControl MEDIA_CONTROL;
    public static boolean SIGNAL_LIVE;
    public static List<MediaItem> SONGS_LIST;
    public static boolean SONG_PAUSED;
    public static int SONG_NUMBER;
    public static Bitmap CURRENT_BITMAP_LIVE;
    public static Bitmap NOTIFICATION_BITMAP_LIVE;
    public static Bitmap CURRENT_BITMAP_MUSIC;
    public static Bitmap NOTIFICATION_BITMAP_MUSIC;

    /**
     * Appends to SONGS_LIST, creating the list on the first call.
     */
    public static void addItem(MediaItem item) {
        if (SONGS_LIST == null) {
            SONGS_LIST = new ArrayList<>();
        }
        SONGS_LIST.add(item);
    }
}
