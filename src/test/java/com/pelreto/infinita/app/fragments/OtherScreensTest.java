package com.pelreto.infinita.app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.pelreto.infinita.app.AppHost;
import com.pelreto.infinita.app.R;
import com.pelreto.infinita.app.activities.HomeActivity;
import com.pelreto.infinita.app.adapters.PodCastAdapter;
import com.pelreto.infinita.app.adapters.ProgramasAdapter;
import com.pelreto.infinita.app.models.Podcast;
import com.pelreto.infinita.app.models.ProgramList;
import com.pelreto.infinita.app.services.ServiceManager;
import com.pelreto.infinita.app.utils.SystemUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;
import org.robolectric.shadows.ShadowMediaPlayer.State;

import java.util.List;

/**
 * The screens that no drawer row opens, hosted by HomeActivity as its code would host them. Their
 * players behave as a device's: a call on a released player throws.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {
    private HomeActivity home;

    @After
    public void close() {
        AppHost.close();
    }

    private void launch() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(InvalidStateBehavior.EMULATE));
        home = AppHost.launch();
    }

    /** Shows the fragment in R.id.wrapper, as HomeActivity.changeContentByMenu does. */
    private <F extends Fragment> F show(F fragment) {
        home.oldFragment = home.currentFragment;
        home.currentFragment = fragment;
        SystemUtils.replaceFragment(home, R.id.wrapper, fragment.getClass().getSimpleName(), true, null, fragment);
        home.getSupportFragmentManager().executePendingTransactions();
        return fragment;
    }

    private static View view(Fragment fragment, int id) {
        return fragment.getView().findViewById(id);
    }

    private static long timers() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    private PodcastFragment podcasts() {
        PodcastFragment podcasts = new PodcastFragment();
        podcasts.setIdPoscast("manana-infinita");
        show(podcasts);
        ListView list = (ListView) view(podcasts, R.id.listView);
        AppHost.waitUntil("the podcasts", () -> list.getChildCount() == 3);
        return podcasts;
    }

    private void tap(PodcastFragment podcasts, int position) {
        ListView list = (ListView) view(podcasts, R.id.listView);
        list.performItemClick(list.getChildAt(position), position, position);
        AppHost.waitUntil("the podcast playing", () -> home.mediaPlayer.isPlaying());
    }

    @Test
    public void podcastsPlayPauseSkipReplayAndPlayAgainOnReturn() {
        launch();
        PodcastFragment podcasts = podcasts();
        View play = view(podcasts, R.id.btnPlay);
        View stop = view(podcasts, R.id.btnStop);
        long timers = timers();
        tap(podcasts, 0);
        assertTrue(stop.getVisibility() == View.VISIBLE && play.getVisibility() == View.GONE);

        // A skip while paused plays on, and shows it.
        stop.performClick();
        assertEquals(View.VISIBLE, play.getVisibility());
        view(podcasts, R.id.btnNext).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.mediaPlayer.isPlaying());
        assertTrue(stop.getVisibility() == View.VISIBLE && play.getVisibility() == View.GONE);

        // At the end of the track, play starts it again.
        shadowOf(home.mediaPlayer).invokeCompletionListener();
        assertEquals(View.VISIBLE, play.getVisibility());
        play.performClick();
        assertTrue(home.mediaPlayer.isPlaying());

        // Another podcast: one position timer, and a recycled row without a thumbnail shows none.
        tap(podcasts, 1);
        AppHost.waitUntil("one timer", () -> timers() == timers + 1);
        ListView list = (ListView) view(podcasts, R.id.listView);
        View row = list.getAdapter().getView(0, null, list);
        ImageView image = row.findViewById(R.id.image);
        AppHost.waitUntil("the thumbnail", () -> image.getDrawable() != null);
        Podcast noImage = new Gson().fromJson("{\"title\": \"Sin imagen\", \"thumbnail_images\": {\"thumbnail\": {\"url\": \"\"}}}", Podcast.class);
        new PodCastAdapter(List.of(noImage), home).getView(0, row, list);
        assertNull(((BitmapDrawable) image.getDrawable()).getBitmap());

        // Back, and the screen opened again plays what is tapped.
        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        tap(podcasts(), 2);
    }

    private DetailsEntrevistaFragment interview(String id) {
        DetailsEntrevistaFragment interview = new DetailsEntrevistaFragment();
        interview.setIdNews(id);
        return show(interview);
    }

    @Test
    public void interviewSharesOnceLoadedReplaysAndLeavesAUsablePlayer() {
        launch();
        // Share before the details arrive does nothing.
        DetailsEntrevistaFragment first = interview("1014");
        view(first, R.id.button_share).performClick();
        View play = view(first, R.id.btnPlay);
        AppHost.waitUntil("the player prepared", () -> shadowOf(home.mediaPlayer).getState() == State.PREPARED);
        play.performClick();
        assertTrue(home.mediaPlayer.isPlaying());

        // At the end of the track, play starts it again.
        shadowOf(home.mediaPlayer).invokeCompletionListener();
        play.performClick();
        assertTrue(home.mediaPlayer.isPlaying());

        // Back leaves a player that the next screen can use: skip on an interview without audio.
        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        DetailsEntrevistaFragment noAudio = interview("1001");
        AppHost.waitUntil("the details", () -> view(noAudio, R.id.progress).getVisibility() == View.GONE);
        view(noAudio, R.id.btnNext).performClick();
        assertFalse(home.mediaPlayer.isPlaying());

        // An interview over another releases the player it replaces.
        MediaPlayer before = home.mediaPlayer;
        interview("1015");
        AppHost.waitUntil("the new player", () -> home.mediaPlayer != before);
        assertEquals(State.END, shadowOf(before).getState());

        // A failed request ends the loading state.
        DetailsEntrevistaFragment unknown = interview("999999");
        AppHost.waitUntil("the failed request", () -> view(unknown, R.id.progress).getVisibility() == View.GONE);
    }

    @Test
    public void agendaDetailAndProgramRowsShowTheirImages() {
        launch();
        // An agenda item through AgendaDetailHandler: its image shows and the spinner goes.
        DetailFragments detail = show(new DetailFragments());
        new ServiceManager(home).getDetailsNews(new AgendaDetailHandler(detail), "1017");
        AppHost.waitUntil("the agenda image", () -> ((ImageView) view(detail, R.id.image_2)).getDrawable() != null
                && view(detail, R.id.progress).getVisibility() == View.GONE);

        // A program row that showed an image shows none for a program without one.
        Gson gson = new Gson();
        List<ProgramList> programs = List.of(gson.fromJson("{\"id\": 11, \"title\": \"Con imagen\", \"image\": \"/img/p2.png\"}", ProgramList.class),
                gson.fromJson("{\"id\": 14, \"title\": \"Sin imagen\"}", ProgramList.class));
        ProgramasAdapter adapter = new ProgramasAdapter(programs, home);
        FrameLayout parent = new FrameLayout(home);
        View row = adapter.getView(0, null, parent);
        ImageView image = row.findViewById(R.id.image);
        AppHost.waitUntil("the program image", () -> image.getDrawable() != null);
        adapter.getView(1, row, parent);
        assertNull(image.getDrawable());
    }
}
