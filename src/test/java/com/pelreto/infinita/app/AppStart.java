/*
 * Launches the app through AppHost and waits until the drawer and song list have adapters and the
 * state reads En vivo. It then walks the views into one printed text. rows renders every adapter
 * row as a fresh view, and texts collects the visible TextView texts depth-first.
 */
package com.pelreto.infinita.app;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pelreto.infinita.app.activities.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as its host would (README: "Start the app") and prints what the screen shows:
 * the drawer's rows, the current song, the recent songs and the state text. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        HomeActivity activity = AppHost.launch();
        ListView drawer = activity.findViewById(R.id.left_drawer);
        ListView songs = activity.findViewById(R.id.listView);
        TextView state = activity.findViewById(R.id.ahora);
        // All three conditions are needed: the adapters arrive from feeds and the state text
        // changes only once playback begins.
        AppHost.waitUntil("the radio home", () -> drawer.getAdapter() != null && songs.getAdapter() != null
                && "En vivo".contentEquals(state.getText()));

        StringBuilder screen = new StringBuilder("Menu:");
        rows(drawer, screen);
        screen.append("\nNow playing:");
        texts(activity.findViewById(R.id.wrapper_info), screen);
        screen.append("\nRecent songs:");
        rows(songs, screen);
        screen.append("\nState: ").append(state.getText());
        System.out.println(screen);
    }

    private static void rows(ListView list, StringBuilder out) {
        for (int i = 0; i < list.getCount(); i++) {
            out.append("\n ");
            // A null convertView makes the adapter build each row anew, so rows scrolled off
            // screen are printed too, not only the laid-out children.
            texts(list.getAdapter().getView(i, null, list), out);
        }
    }

    private static void texts(View view, StringBuilder out) {
        // Hidden texts are skipped, and leaf views that are not TextViews add nothing; Buttons,
        // being TextViews, are printed.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.append(' ').append(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
