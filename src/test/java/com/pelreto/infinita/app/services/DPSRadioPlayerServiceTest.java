/*
 * Robolectric tests that drive the radio service through the launched app's media controller and
 * check what it publishes: states and songs posted on the default EventBus, the foreground
 * notification, and the player held in the service's mExoPlayer field. Setup waits until PLAYING
 * and at least one song have been posted, so every test starts from live playback. Metadata is fed
 * straight into the player's componentListener, and commands go through sendCommand, so the tests
 * depend on those private field names and command strings.
 */
package com.pelreto.infinita.app.services;

import static com.pelreto.infinita.app.services.DPSRadioPlayerState.LOADING;
import static com.pelreto.infinita.app.services.DPSRadioPlayerState.PAUSED;
import static com.pelreto.infinita.app.services.DPSRadioPlayerState.PLAYING;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.media.session.MediaControllerCompat;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.metadata.icy.IcyInfo;
import com.google.gson.Gson;
import com.pelreto.infinita.app.AppHost;
import com.pelreto.infinita.app.R;
import com.pelreto.infinita.app.models.SongNow;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class DPSRadioPlayerServiceTest {
    private static final String ART = "http://live.station.example/player/a/";

    /** What the service posts on EventBus, in order. */
    public static class Events {
        /**
         * A copy-on-write list gives each iteration a snapshot, so filtering inside a waitUntil
         * predicate does not throw ConcurrentModificationException if a post is added meanwhile.
         */
        final List<Object> posts = new CopyOnWriteArrayList<>();

        /**
         * EventBus dispatches by parameter type, so states and songs land in the one list with
         * their relative order kept.
         */
        @Subscribe
        public void onState(DPSRadioPlayerState state) {
            posts.add(state);
        }

        @Subscribe
        public void onSong(SongNow song) {
            posts.add(song);
        }

        <T> List<T> of(Class<T> type) {
            // Keeps the order of posting and returns an empty list, never null, when nothing of
            // that type was posted.
            List<T> out = new ArrayList<>();
            posts.stream().filter(type::isInstance).forEach(p -> out.add(type.cast(p)));
            return out;
        }

        <T> T last(Class<T> type) {
            List<T> all = of(type);
            // Null when no post of that type exists yet, for example right after posts has been
            // cleared.
            return all.isEmpty() ? null : all.get(all.size() - 1);
        }
    }

    /**
     * JUnit creates a new test instance for each test, so every test starts with an empty
     * collector.
     */
    private final Events events = new Events();
    private MediaControllerCompat controller;

    @Before
    public void playFromLaunch() {
        // Registering before launch is what lets the first test see the initial LOADING state.
        EventBus.getDefault().register(events);
        controller = MediaControllerCompat.getMediaController(AppHost.launch());
        // Waiting for a song too matters because several tests call getSong() on the last song and
        // would fail with a null pointer without one.
        AppHost.waitUntil("PLAYING and a song", () -> events.of(DPSRadioPlayerState.class).contains(PLAYING)
                && events.last(SongNow.class) != null);
    }

    @After
    public void close() {
        // Unregistering keeps this collector from receiving posts on the shared default bus during
        // later tests.
        EventBus.getDefault().unregister(events);
        AppHost.close();
    }

    private static SimpleExoPlayer player() {
        // Read by reflection; the field is null once stop has released the player, which the tests
        // poll for.
        return ReflectionHelpers.getField(AppHost.radioService.get(), "mExoPlayer");
    }

    private static Notification notification() {
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // Null when no notification with this id is posted, as after stop.
        return shadowOf(manager).getNotification(411);
    }

    private static String text(Notification n, String key) {
        // String.valueOf turns a missing extra into the text "null" instead of throwing, so the
        // assertion reports a mismatch.
        return String.valueOf(n.extras.getCharSequence(key));
    }

    @Test
    public void playGoesLoadingThenPlayingWithTheStreamSongInTheNotification() throws IOException {
        List<DPSRadioPlayerState> states = events.of(DPSRadioPlayerState.class);
        // Checks the state just before the first PLAYING; if PLAYING were absent, indexOf gives -1
        // and get(-2) throws.
        assertEquals(LOADING, states.get(states.indexOf(PLAYING) - 1));
        assertFalse(states.contains(PAUSED));
        assertEquals(DPSRadioPlayerServiceKt.getAPP_CONFIG().getLiveAudio(),
                player().getCurrentMediaItem().playbackProperties.uri.toString());

        // The stream's ICY title "title|artist|art.png" is the playlist song the stub's clock plays.
        AppHost.waitUntil("the song in the notification", () -> notification() != null
                && events.last(SongNow.class).getSong().equals(text(notification(), Notification.EXTRA_TITLE)));
        SongNow song = events.last(SongNow.class);
        // With the raw List.class, Gson yields maps for the objects, and findFirst().get() throws
        // if the current song's title is not in the playlist.
        List<Map<String, Object>> playlist = new Gson().fromJson(Files.readString(Path.of("stubs/data/playlist.json")), List.class);
        Map<String, Object> entry = playlist.stream().filter(s -> s.get("title").equals(song.getSong())).findFirst().get();
        assertEquals(entry.get("artist"), song.getArtist());
        // The artwork URL is the ART prefix, the entry's art value, then ".png".
        assertEquals(ART + entry.get("art") + ".png", song.getAnr());

        assertEquals(411, shadowOf(AppHost.radioService.get()).getLastForegroundNotificationId());
        Notification n = notification();
        assertEquals(song.getArtist(), text(n, Notification.EXTRA_TEXT));
        // Action order matters: index 0 toggles and shows pause while playing, index 1 stops.
        assertEquals("Toggle playback", n.actions[0].title);
        assertEquals(R.drawable.ic_stat_pause, n.actions[0].getIcon().getResId());
        assertEquals("Stop", n.actions[1].title);
        assertEquals(R.drawable.ic_stat_stop, n.actions[1].getIcon().getResId());
    }

    @Test
    public void pauseKeepsTheNotificationPlayResumesTheSamePlayerStopReleasesIt() {
        MediaControllerCompat.TransportControls controls = controller.getTransportControls();
        SimpleExoPlayer player = player();

        // Pausing keeps the notification but leaves the foreground state, swaps the toggle icon to
        // play and sets the "Pausado" subtext.
        controls.pause();
        AppHost.waitUntil("PAUSED", () -> events.last(DPSRadioPlayerState.class) == PAUSED);
        assertFalse(player.getPlayWhenReady());
        assertTrue(shadowOf(AppHost.radioService.get()).isForegroundStopped());
        assertEquals(R.drawable.ic_stat_play, notification().actions[0].getIcon().getResId());
        assertEquals("Pausado", text(notification(), Notification.EXTRA_SUB_TEXT));

        controls.play();
        AppHost.waitUntil("PLAYING", () -> events.last(DPSRadioPlayerState.class) == PLAYING);
        // The same instance proves resume reuses the player rather than building a new one.
        assertSame(player, player());
        assertTrue(player.getPlayWhenReady());
        assertFalse(shadowOf(AppHost.radioService.get()).isForegroundStopped());
        assertEquals(R.drawable.ic_stat_pause, notification().actions[0].getIcon().getResId());

        // The local player reference outlives the field being nulled, so its idle state can still
        // be checked after release.
        controls.stop();
        AppHost.waitUntil("the player released", () -> player() == null);
        assertEquals(Player.STATE_IDLE, player.getPlaybackState());
        assertEquals(PAUSED, events.last(DPSRadioPlayerState.class));
        assertNull(notification());
        assertTrue(shadowOf(AppHost.radioService.get()).isStoppedBySelf());
    }

    @Test
    public void icyTitlesBecomeSongsWithShortNumbersDroppedAndRepeatsIgnored() {
        // Feeding metadata here runs the service's handling synchronously, as if the stream had
        // sent it.
        MetadataOutput output = ReflectionHelpers.getField(player(), "componentListener");
        // In the expected rows, spaces around fields are trimmed and the short numbers 12 and 123
        // disappear, while 1234 becomes the artwork; a bare title gives null artist and artwork.
        String[][] cases = {
                // ICY title, song, artist, artwork URL
                {" Uno | Artista Uno |12|c0ffee01.png", "Uno", "Artista Uno", ART + "c0ffee01.png"},
                {"Dos|Abc|123|1234|x.png", "Dos", "Abc", ART + "1234"},
                {"Tres|Tr|1|2|3|4|5|6|x.png", "Tres", "Tr", ART + "6|x.png"},
                {"Cuatro", "Cuatro", null, null},
        };
        for (String[] c : cases) {
            // Empty raw bytes and a null URL; only the title string matters to these cases.
            output.onMetadata(new Metadata(new IcyInfo(new byte[0], c[0], null)));
            SongNow song = events.last(SongNow.class);
            assertEquals(c[0], Arrays.asList(c[1], c[2], c[3]), Arrays.asList(song.getSong(), song.getArtist(), song.getAnr()));
            // While playing, the notification follows the song; without an artist it shows the state.
            assertEquals(c[1], text(notification(), Notification.EXTRA_TITLE));
            // With a null artist, the text falls back to the state label "En vivo".
            assertEquals(c[2] == null ? "En vivo" : c[2], text(notification(), Notification.EXTRA_TEXT));
        }
        // A title whose song repeats the current "Cuatro" and a Metadata with no entries must both
        // post nothing, and the text staying "En vivo" shows the artist "Otro" was not applied.
        int posted = events.posts.size();
        output.onMetadata(new Metadata(new IcyInfo(new byte[0], "Cuatro|Otro|x.png", null)));
        output.onMetadata(new Metadata());
        assertEquals(posted, events.posts.size());
        assertEquals("En vivo", text(notification(), Notification.EXTRA_TEXT));
    }

    @Test
    public void restoreStateRepostsAndLoadTimestampRebuildsThePlayer() {
        SongNow song = events.last(SongNow.class);
        // Clearing first makes subList(0, 2) see only what restoreState posts.
        events.posts.clear();
        controller.sendCommand("restoreState", null, null);
        AppHost.waitUntil("the reposted state and song", () -> events.posts.size() >= 2);
        assertEquals(List.of(PLAYING, song), events.posts.subList(0, 2));

        SimpleExoPlayer old = player();
        events.posts.clear();
        // Without a timestamp nothing is rebuilt, so only the second command posts LOADING.
        controller.sendCommand("loadTimestamp", new Bundle(), null);
        Bundle timestamp = new Bundle();
        timestamp.putString("extraTimestamp", "1700000000");
        controller.sendCommand("loadTimestamp", timestamp, null);
        AppHost.waitUntil("PLAYING again", () -> events.of(DPSRadioPlayerState.class).contains(PLAYING));
        // The first two states since clearing are LOADING then PLAYING, which confirms the
        // empty-bundle command added no state.
        assertEquals(List.of(LOADING, PLAYING), events.of(DPSRadioPlayerState.class).subList(0, 2));
        // A rebuilt player is a new instance, and the old one is left idle.
        assertNotSame(old, player());
        assertEquals(Player.STATE_IDLE, old.getPlaybackState());
        assertTrue(player().getPlayWhenReady());
    }

    @Test
    public void headphonesUnpluggedPauseOnlyWhilePlaying() {
        MediaControllerCompat.TransportControls controls = controller.getTransportControls();
        Intent noisy = new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        // Stopping first makes the following play build a fresh player that starts in LOADING.
        controls.stop();
        AppHost.waitUntil("the player released", () -> player() == null);

        // Play after stop builds a new player and listens for noise while it is still LOADING.
        controls.play();
        // Idling runs only the queued main-thread tasks without waiting for PLAYING, so the state
        // is still LOADING here.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LOADING, events.last(DPSRadioPlayerState.class));
        // A noisy broadcast during LOADING must leave the state unchanged.
        RuntimeEnvironment.getApplication().sendBroadcast(noisy);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LOADING, events.last(DPSRadioPlayerState.class));
        AppHost.waitUntil("PLAYING", () -> events.last(DPSRadioPlayerState.class) == PLAYING);

        // The same broadcast while PLAYING pauses playback.
        RuntimeEnvironment.getApplication().sendBroadcast(noisy);
        AppHost.waitUntil("PAUSED", () -> events.last(DPSRadioPlayerState.class) == PAUSED);
        assertFalse(player().getPlayWhenReady());
    }
}
