/*
 * Drives HomeActivity through AppHost: the drawer's rows and the radio home after launch, each
 * row's screen, and the order of back presses. Every test launches, and the After method closes.
 * Drawer positions follow the launch row list: 1 is live video, 2 radio, 4 NOTICIAS, and the last
 * is ACERCA DE.
 */
package com.pelreto.infinita.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.media.session.MediaControllerCompat;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.pelreto.infinita.app.AppHost;
import com.pelreto.infinita.app.R;
import com.pelreto.infinita.app.fragments.AcercadeFragment;
import com.pelreto.infinita.app.fragments.HomeFragment;
import com.pelreto.infinita.app.fragments.NewsFragment;
import com.pelreto.infinita.app.models.MenuSlideItem;
import com.pelreto.infinita.app.utils.SystemUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * Each test calls AppHost.launch, so every one needs closing to leave the activity and service
     * destroyed.
     */
    @After
    public void close() {
        AppHost.close();
    }

    @Test
    public void launchFillsTheDrawerAndShowsTheRadioHome() {
        HomeActivity activity = AppHost.launch();
        ListView drawer = activity.findViewById(R.id.left_drawer);
        AppHost.waitUntil("the drawer", () -> drawer.getAdapter() != null);

        HomeFragment home = (HomeFragment) activity.getSupportFragmentManager().findFragmentByTag("HomeFragment");
        // The radio home fragment lives in wrapper_home, apart from the wrapper used by other
        // screens.
        assertEquals(R.id.wrapper_home, ((android.view.View) home.getView().getParent()).getId());
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < drawer.getCount(); i++) {
            MenuSlideItem item = (MenuSlideItem) drawer.getItemAtPosition(i);
            // Each row reads as its type, the value for type 1 only, and " *" if selected: a
            // selected type 1 RADIO EN VIVO gives "1 RADIO EN VIVO *".
            rows.add(item.getType() + (item.getType() == 1 ? " " + item.getValueItem() : "")
                    + (item.isIs_selected() ? " *" : ""));
        }
        // The categories come from the stub's categories feed.
        assertEquals(List.of("0", "1 VIDEO EN VIVO", "1 RADIO EN VIVO *", "3", "1 NOTICIAS", "1 ESPECTACULOS",
                "1 CONCURSOS", "1 ACERCA DE"), rows);
        // A FirebaseAnalytics log with the message Radio shows the radio home was reported at
        // launch.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(log -> log.msg.equals("Radio")));
    }

    @Test
    public void drawerRowsOpenTheirScreens() {
        HomeActivity activity = AppHost.launch();
        ListView drawer = activity.findViewById(R.id.left_drawer);
        DrawerLayout layout = activity.findViewById(R.id.drawer_layout);
        // The media controller must exist too, since the live row pauses the radio through it.
        AppHost.waitUntil("the drawer and the radio", () -> drawer.getAdapter() != null
                && MediaControllerCompat.getMediaController(activity) != null);

        View menu = activity.findViewById(R.id.wrapper_icon_menu);
        // The menu icon toggles the drawer: the first click opens it, the second closes it.
        menu.performClick();
        AppHost.waitUntil("the drawer open", () -> layout.isDrawerOpen(drawer));
        menu.performClick();
        AppHost.waitUntil("the drawer closed", () -> !layout.isDrawerOpen(drawer));

        // Live video: the radio pauses and the live screen opens over it.
        drawer.performItemClick(null, 1, 1);
        Intent live = shadowOf(activity).getNextStartedActivity();
        assertEquals(LiveWebviewActitivity.class.getName(), live.getComponent().getClassName());
        TextView state = activity.findViewById(R.id.ahora);
        // The state text changes to Pausado once the pause reaches the player.
        AppHost.waitUntil("the radio paused", () -> "Pausado".contentEquals(state.getText()));
        // The recorded intent is not run by Robolectric, so the live screen is built from it here.
        LiveWebviewActitivity video = Robolectric.buildActivity(LiveWebviewActitivity.class, live).setup().get();
        assertEquals("VIDEO EN VIVO", ((TextView) video.findViewById(R.id.title)).getText().toString());
        // The page is exactly SystemUtils.html, loaded unchanged.
        assertEquals(SystemUtils.html, shadowOf((WebView) video.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data);
        video.findViewById(R.id.ic_back).performClick();
        assertTrue(video.isFinishing());
        // Back finishes the live screen with the move_left_in_activity enter animation.
        assertEquals(R.anim.move_left_in_activity, shadowOf(video).getPendingTransitionEnterAnimationResourceId());

        // A category row shows its news, and tapping it again keeps them.
        drawer.performItemClick(null, 4, 4);
        Fragment news = activity.currentFragment;
        // The slug comes from the stub's categories feed.
        assertEquals("noticias", news.getArguments().getString("slug"));
        drawer.performItemClick(null, 4, 4);
        // The same fragment instance remains, so a second tap does not reload the category.
        assertSame(news, activity.currentFragment);

        // The last row shows About in the wrapper, once however often it is tapped.
        int about = drawer.getCount() - 1;
        drawer.performItemClick(null, about, about);
        drawer.performItemClick(null, about, about);
        // Idling lets the fragment transactions commit before the fragments are counted.
        shadowOf(Looper.getMainLooper()).idle();
        List<Fragment> shown = activity.getSupportFragmentManager().getFragments();
        // Two taps still leave exactly one AcercadeFragment.
        assertEquals(1, shown.stream().filter(f -> f instanceof AcercadeFragment).count());
        assertEquals(R.id.wrapper, ((View) activity.currentFragment.getView().getParent()).getId());
        assertEquals("ACERCA DE", ((TextView) activity.currentFragment.getView().findViewById(R.id.title)).getText().toString());
        // wrapper_home hides while another screen shows in wrapper.
        assertEquals(View.GONE, activity.findViewById(R.id.wrapper_home).getVisibility());

        // Row 2 brings the radio home back.
        drawer.performItemClick(null, 2, 2);
        assertTrue(activity.currentFragment instanceof HomeFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.wrapper_home).getVisibility());
    }

    @Test
    public void backClosesTheDrawerThenReturnsHomeThenFinishes() {
        HomeActivity activity = AppHost.launch();
        ListView drawer = activity.findViewById(R.id.left_drawer);
        DrawerLayout layout = activity.findViewById(R.id.drawer_layout);
        AppHost.waitUntil("the drawer", () -> drawer.getAdapter() != null);

        // The drawer is opened before the tap, and again after it, so that the first back press
        // finds it open.
        layout.openDrawer(drawer);
        AppHost.waitUntil("the drawer open", () -> layout.isDrawerOpen(drawer));
        drawer.performItemClick(null, 4, 4);
        layout.openDrawer(drawer);
        AppHost.waitUntil("the drawer open", () -> layout.isDrawerOpen(drawer));

        // With the drawer open, back only closes it and keeps the category.
        activity.onBackPressed();
        AppHost.waitUntil("the drawer closed", () -> !layout.isDrawerOpen(drawer));
        assertTrue(activity.currentFragment instanceof NewsFragment);

        // From a category, back returns to the radio home without finishing.
        activity.onBackPressed();
        assertTrue(activity.currentFragment instanceof HomeFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.wrapper_home).getVisibility());
        assertFalse(activity.isFinishing());

        // From home, the category left by back opens again.
        drawer.performItemClick(null, 4, 4);
        assertTrue(activity.currentFragment instanceof NewsFragment);
        assertEquals(View.GONE, activity.findViewById(R.id.wrapper_home).getVisibility());
        // Back from the category returns home again.
        activity.onBackPressed();

        // From the radio home, back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
