/*
 * Static play and pause entry points that each look up a string resource and pass it to
 * sendMessage, which posts it to a shared handler and then starts or stops a shared media control.
 */
package com.pelreto.infinita.app.utils;

import android.content.Context;
import android.util.Log;

import com.pelreto.infinita.app.R;

public class Controls {
    static String LOG_CLASS = "Controls";


    public static void playControl(Context context) {
        sendMessage(context, context.getResources().getString(R.string.play));
    }

    public static void pauseControl(Context context) {
        sendMessage(context,context.getResources().getString(R.string.pause));
    }

    public static void nextControl(Context context) {
    }

    public static void previousControl(Context context) {
    }


    private static void sendMessage(Context context, String message){

        try {
                // The message has what = 0 for both play and pause, so only the resource text in
                // obj tells them apart.
                PlayerConstants.PLAY_PAUSE_HANDLER.sendMessage(PlayerConstants.PLAY_PAUSE_HANDLER.obtainMessage(0, message));
            // The else pairs with the inner if, so stop() runs only when a media control exists
            // and the text is not the play string.
            if(PlayerConstants.MEDIA_CONTROL != null)
                if(message.equals(context.getResources().getString(R.string.play)))
                    PlayerConstants.MEDIA_CONTROL.start();
                else
                    PlayerConstants.MEDIA_CONTROL.stop();

            Log.e("Mensaje Control", "--> " + message);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Mensaje Control e", "--> " + e.getMessage());

        }
    }
}
