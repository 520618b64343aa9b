/*
 * Robolectric tests that drive the radio home screen of HomeActivity through AppHost and check
 * what it shows, what it plays and what background work it leaves. Each test first calls launch(),
 * which fills the activity and home fields and waits until the signals, the current song and the
 * list adapter have all arrived. Then it clicks views and checks the screen, the service's
 * ExoPlayer and the main looper's queue. Helpers read private fields by reflection and count
 * threads running the volume loop, so tests can prove that work is neither duplicated nor left
 * behind. Feeds and playback change asynchronously, so checks go through AppHost.waitUntil rather
 * than asserting at once.
 */
package com.pelreto.infinita.app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.support.v4.media.session.MediaControllerCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.pelreto.infinita.app.AppHost;
import com.pelreto.infinita.app.R;
import com.pelreto.infinita.app.activities.HomeActivity;
import com.pelreto.infinita.app.adapters.HomeAdapter;
import com.pelreto.infinita.app.models.Song;
import com.pelreto.infinita.app.models.SongNow;
import com.pelreto.infinita.app.services.DPSRadioPlayerServiceKt;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    /**
     * Set by launch(); null in a test until launch() runs.
     */
    private HomeActivity activity;
    private HomeFragment home;

    /**
     * Runs after every test, pass or fail, so the next test's launch() starts from a closed host.
     */
    @After
    public void close() {
        AppHost.close();
    }

    /**
     * Waits on three conditions because they arrive separately; waiting on fewer could let a test
     * read a half-filled screen.
     */
    private void launch() {
        activity = AppHost.launch();
        home = (HomeFragment) activity.getSupportFragmentManager().findFragmentByTag("HomeFragment");
        ListView list = activity.findViewById(R.id.listView);
        AppHost.waitUntil("the radio home", () -> !home.getSignalList().isEmpty()
                && home.getSongNow() != null && list.getAdapter() != null);
    }

    /**
     * Throws ClassCastException if the id is not a TextView, and NullPointerException if no view
     * with that id is under parent.
     */
    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private SimpleExoPlayer player() {
        // Reads the service's private mExoPlayer field; it can be null while the service swaps
        // players, so callers check for null before comparing.
        return ReflectionHelpers.getField(AppHost.radioService.get(), "mExoPlayer");
    }

    /** Volume polling loops running now, in any thread. */
    private static long volumeLoops() {
        // Counts threads, not frames: anyMatch stops at the first matching frame, so a thread with
        // that doInBackground frame twice on its stack still counts once.
        return Thread.getAllStackTraces().values().stream().filter(trace -> Arrays.stream(trace).anyMatch(frame ->
                frame.getClassName().endsWith("HomeFragment$OnListenerVolumen") && frame.getMethodName().equals("doInBackground"))).count();
    }

    /** Messages of the main looper that will run this runnable. */
    private static int pending(Runnable runnable) {
        // Walks the MessageQueue's private linked list from mMessages through each message's next
        // field. It matches the callback by identity, so only posts of this exact Runnable count,
        // including delayed ones not yet due.
        int count = 0;
        for (Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages"); m != null; m = ReflectionHelpers.getField(m, "next")) {
            count += m.getCallback() == runnable ? 1 : 0;
        }
        return count;
    }

    @Test
    public void showsTheCurrentSongAndTheRecentSongs() {
        launch();
        ImageView image = activity.findViewById(R.id.actual_image);
        // The artwork loads asynchronously; requiring a BitmapDrawable with positive width rules
        // out any other drawable type and an empty bitmap.
        AppHost.waitUntil("the artwork", () -> image.getDrawable() instanceof BitmapDrawable);
        assertTrue(((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() > 0);

        View screen = activity.getWindow().getDecorView();
        SongNow now = home.getSongNow();
        assertEquals(now.getSong(), text(screen, R.id.tituloCancion));
        assertEquals(now.getArtist(), text(screen, R.id.autorCancion));
        assertEquals("Ahora suena : " + now.getArtist() + " - " + now.getSong(), text(screen, R.id.text_snack));

        // The last feed sends "artist| title"; each row shows them apart, with its time and album.
        ListView list = activity.findViewById(R.id.listView);
        // The stub feed is expected to give ten recent songs.
        assertEquals(10, list.getCount());
        Song song = (Song) list.getItemAtPosition(0);
        // A null convertView makes the adapter inflate a fresh row.
        View row = list.getAdapter().getView(0, null, list);
        String artist = text(row, R.id.artist);
        assertFalse(artist.isEmpty() || artist.contains("|"));
        // Worked example: a song "A| B" shows "A" as artist and "B" as title, and "A" + "| " + "B"
        // rebuilds the original string. The split therefore drops exactly the separator and
        // nothing more.
        assertEquals(song.getSong(), artist + "| " + text(row, R.id.title));
        assertEquals(song.getTi(), text(row, R.id.duration));
        assertEquals(song.getAlbum(), text(row, R.id.album));

        // A title without "| " shows no artist, also on a row that showed one.
        Song plain = new Song();
        plain.setSong("Solo titulo");
        // Passing row 0's view as convertView forces the adapter to clear the artist it set for
        // the first song.
        new HomeAdapter(activity, List.of(song, plain)).getView(1, row, list);
        assertEquals("Solo titulo", text(row, R.id.title));
        assertEquals("", text(row, R.id.artist));

        // Each reload of the recent songs keeps one runnableb chain.
        for (int i = 0; i < 2; i++) {
            ListAdapter shown = list.getAdapter();
            home.loadListLastSong();
            AppHost.waitUntil("the reload", () -> list.getAdapter() != shown);
        }
        // After two reloads exactly one runnableb is queued, so reloads replace the periodic post
        // instead of adding another.
        assertEquals(1, pending(ReflectionHelpers.getField(home, "runnableb")));
    }

    @Test
    public void failingFeedsShowNoContentAndTheStationName() {
        launch();
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        // Saved so the same network can be restored later; a null active network makes the app see
        // no connection.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // A new song from the service refetches both feeds, which now fail with "no internet".
        EventBus.getDefault().post(new SongNow());
        View screen = activity.getWindow().getDecorView();
        // The list must be INVISIBLE, not GONE. The station name takes the title's place and the
        // artist is empty.
        AppHost.waitUntil("no content", () -> screen.findViewById(R.id.wrapper_no_content).getVisibility() == View.VISIBLE
                && screen.findViewById(R.id.listView).getVisibility() == View.INVISIBLE
                && text(screen, R.id.tituloCancion).equals("Radio Ejemplo") && text(screen, R.id.autorCancion).isEmpty());

        // Back online, the next song shows the list again.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        EventBus.getDefault().post(new SongNow());
        // After recovery the no-content view is GONE rather than INVISIBLE.
        AppHost.waitUntil("the list again", () -> screen.findViewById(R.id.wrapper_no_content).getVisibility() == View.GONE
                && screen.findViewById(R.id.listView).getVisibility() == View.VISIBLE);
    }

    @Test
    public void leavingTheScreenLeavesNoWorkBehind() {
        launch();
        // Taken before close so the same Runnable can be looked for in the queue afterwards.
        Runnable chain = ReflectionHelpers.getField(home, "runnableb");
        AppHost.close();
        // The volume thread may still be finishing after close, so the test waits for it. Then no
        // runnableb post may remain queued on the main looper.
        AppHost.waitUntil("the volume loop to end", () -> volumeLoops() == 0);
        assertEquals(0, pending(chain));
    }

    /**
     * Opens the signal dialog, checks which row was preselected, taps row which and confirms with
     * the positive button. It waits for the row's view holder because the RecyclerView lays out
     * its rows after the dialog shows. The dialog is returned so callers can check its items.
     */
    private MaterialDialog pickSignal(int expectedSelected, int which) {
        activity.findViewById(R.id.wrapper_signal).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(expectedSelected, dialog.getSelectedIndex());
        AppHost.waitUntil("the signal rows", () -> dialog.getRecyclerView().findViewHolderForAdapterPosition(which) != null);
        dialog.getRecyclerView().findViewHolderForAdapterPosition(which).itemView.performClick();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        return dialog;
    }

    @Test
    public void pickingAnotherSignalRestartsPlaybackOnItsStream() {
        launch();
        TextView state = activity.findViewById(R.id.ahora);
        AppHost.waitUntil("playing", () -> state.getText().toString().equals("En vivo"));
        // Kept to prove by identity that the switch built a new player.
        SimpleExoPlayer santiago = player();

        // The mounts without VIDEO and the dropped names; the flagged Santiago is preselected.
        MaterialDialog dialog = pickSignal(0, 1);
        // The dialog lists exactly these three names, in this order.
        assertEquals(List.of("Santiago", "Concepcion", "Valparaiso"), dialog.getItems().stream().map(Object::toString).toList());
        String url = "http://vivo.infinita.cl/stream/concepcion";
        // Picking row 1 writes its URL both into the app config's live audio and into the selected
        // signal.
        assertEquals(url, DPSRadioPlayerServiceKt.getAPP_CONFIG().getLiveAudio());
        assertEquals(url, DPSRadioPlayerServiceKt.getSELECTED_SIGNAL().getUrl());
        assertEquals("Concepcion", ((TextView) activity.findViewById(R.id.button_signal)).getText().toString());
        // The player must be a new instance, not null, and the state text must read "En vivo"
        // again.
        AppHost.waitUntil("playing the new stream", () -> player() != null && player() != santiago
                && state.getText().toString().equals("En vivo"));
        assertEquals(Uri.parse(url), player().getCurrentMediaItem().playbackProperties.uri);
        // After the restart exactly one volume loop runs, so switching signals starts no second
        // loop.
        AppHost.waitUntil("one volume loop", () -> volumeLoops() == 1);

        // Picking the current signal again changes nothing.
        SimpleExoPlayer concepcion = player();
        // The dialog now preselects row 1, the signal picked above.
        pickSignal(1, 1);
        // Runs any work the click posted before the checks below.
        shadowOf(Looper.getMainLooper()).idle();
        // Same instance: picking the signal already playing did not restart playback.
        assertSame(concepcion, player());
        assertTrue(concepcion.getPlayWhenReady());
        assertEquals("En vivo", state.getText().toString());
        assertEquals(url, DPSRadioPlayerServiceKt.getAPP_CONFIG().getLiveAudio());
    }

    @Test
    public void playAndStopReachTheServiceAndTheStateFollows() {
        launch();
        TextView state = activity.findViewById(R.id.ahora);
        View play = activity.findViewById(R.id.button_play);
        View stop = activity.findViewById(R.id.button_stop);
        AppHost.waitUntil("auto-play", () -> state.getText().toString().equals("En vivo"));

        // Without a connected browser there is no controller: the buttons do nothing.
        MediaControllerCompat controller = MediaControllerCompat.getMediaController(activity);
        // With the controller removed, both clicks must do nothing and must not throw; the
        // controller is restored before the visibility check.
        MediaControllerCompat.setMediaController(activity, null);
        play.performClick();
        stop.performClick();
        MediaControllerCompat.setMediaController(activity, controller);
        assertTrue(stop.getVisibility() == View.VISIBLE && play.getVisibility() == View.GONE);

        stop.performClick();
        AppHost.waitUntil("paused", () -> state.getText().toString().equals("Pausado"));
        assertTrue(play.getVisibility() == View.VISIBLE && stop.getVisibility() == View.GONE);
        assertFalse(player().getPlayWhenReady());

        // Records every text set on the state view from here on, so the brief "Cargando" can be
        // checked even though waitUntil sees only the final "En vivo".
        List<String> states = new ArrayList<>();
        state.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            public void afterTextChanged(Editable s) {
                states.add(s.toString());
            }
        });
        play.performClick();
        AppHost.waitUntil("playing again", () -> state.getText().toString().equals("En vivo"));
        assertEquals("Cargando", states.get(0));
        assertTrue(stop.getVisibility() == View.VISIBLE && play.getVisibility() == View.GONE);
        assertTrue(player().getPlayWhenReady());
    }

    @Test
    public void theVolumeBarShowsSetsAndFollowsTheMusicVolume() {
        launch();
        AudioManager audio = activity.getSystemService(AudioManager.class);
        SeekBar bar = activity.findViewById(R.id.volumebar);
        // The bar's range matches the music stream's range.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), bar.getMax());
        int before = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        assertEquals(before, bar.getProgress());

        // The user raises the bar: the music stream follows.
        bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        int raised = bar.getProgress();
        assertTrue(raised > before);
        assertEquals(raised, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // The hardware keys raise it further: the bar follows.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, raised + 1, 0);
        AppHost.waitUntil("the bar to follow", () -> bar.getProgress() == raised + 1);
    }

    /**
     * Builds a minimal ResolveInfo naming an activity in packageName, enough for the shadow
     * package manager to resolve ACTION_SEND to it.
     */
    private static ResolveInfo app(String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Share";
        return info;
    }

    @Test
    public void shareOffersOnlyTheListedApps() {
        launch();
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        View share = activity.findViewById(R.id.button_float);

        // Only an app the fragment does not list: nothing is offered.
        packages.addResolveInfoForIntent(send, app("com.example.notes"));
        share.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());

        // With both apps now resolving ACTION_SEND, the chooser must target only
        // com.twitter.android and offer no extra initial intents.
        packages.addResolveInfoForIntent(send, app("com.twitter.android"));
        share.performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(0, chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS).length);
        Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.twitter.android", target.getPackage());
        assertEquals("radio.example/player/fcb.php?r=212324", target.getStringExtra(Intent.EXTRA_TEXT));
        View screen = activity.getWindow().getDecorView();
        // The subject is built from the shown title and artist, and ends with the station name and
        // a trailing space.
        assertEquals("Estoy escuchando " + text(screen, R.id.tituloCancion) + " de " + text(screen, R.id.autorCancion)
                + " en Radio Ejemplo - 100.1FM ", target.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
