/*
 * Runs the app's main screen: a slide-in drawer menu, a home fragment area and a bottom control
 * bar that slides in and out. On create it asks ServiceManager for menu categories and, once they
 * arrive, builds the drawer rows and routes clicks to changeContentByMenu. That method opens the
 * live-video activity, returns to the home fragment, shows the about screen, or loads a
 * NewsFragment for a category slug. current_position, old_position, currentFragment and
 * oldFragment are shared state that the menu, back handling and lifecycle methods read and update
 * together. The lifecycle methods stop the MediaPlayer field when the screen pauses, goes back or
 * is destroyed.
 */
package com.pelreto.infinita.app.activities;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.legacy.app.ActionBarDrawerToggle;

import com.talmetec.AnalyticsManager;
import com.pelreto.infinita.app.R;
import com.pelreto.infinita.app.adapters.MenuSlideAdapter;
import com.pelreto.infinita.app.delegate.DelegateColor;
import com.pelreto.infinita.app.delegate.LiveDelegate;
import com.pelreto.infinita.app.delegate.NewsDelegate;
import com.pelreto.infinita.app.fragments.AcercadeFragment;
import com.pelreto.infinita.app.fragments.DetailFragments;
import com.pelreto.infinita.app.fragments.DetailsEntrevistaFragment;
import com.pelreto.infinita.app.fragments.HomeFragment;
import com.pelreto.infinita.app.fragments.LiveFragment;
import com.pelreto.infinita.app.fragments.NewsFragment;
import com.pelreto.infinita.app.fragments.PodcastFragment;
import com.pelreto.infinita.app.models.Media;
import com.pelreto.infinita.app.models.MenuCategoria;
import com.pelreto.infinita.app.models.MenuSlideItem;
import com.pelreto.infinita.app.models.NewsModel;
import com.pelreto.infinita.app.services.ServiceManager;
import com.pelreto.infinita.app.utils.PlayerConstants;
import com.pelreto.infinita.app.utils.SystemUtils;
import com.pelreto.infinita.app.views.TextViewCustom;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragments go into two containers: the home fragment into wrapper_home, and news and about
 * fragments into wrapper. wrapperHome is hidden while the latter are shown and made visible again
 * when home returns.
 */
public class HomeActivity extends FragmentActivity {

    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;

    private ListView left_drawer;

    /**
     * Drawer rows in display order; an index in this list is the position handed to
     * changeContentByMenu, so this list and the adapter's rows must stay in step.
     */
    private List<MenuSlideItem> itemList = new ArrayList<>();

    public MenuSlideAdapter adapter;

    public MediaPlayer mediaPlayer = new MediaPlayer();
    public TextViewCustom ahoraSuena;

    /**
     * height and width cache the last measured size of wrapperHome for the bar animations.
     * current_position is the drawer index last acted on and starts at 0 even though home is row
     * 2; old_position keeps the value it had before.
     */
    public int height, width, current_position = 0, old_position = 0;
    private RelativeLayout wrapperMenu, wrapperHome, wrapperPublish;
    public LinearLayout wrapperControl;
    public ImageView margin, margin_back_up;
    public boolean isShowWrapperControl = true;

    //Pantallas
    private HomeFragment homeFragment;
    /**
     * oldFragment holds what was shown before the last switch, and onBackPressed restores it for
     * DetailFragments, DetailsEntrevistaFragment and PodcastFragment.
     */
    public Fragment oldFragment, currentFragment;

    private boolean mAdIsLoading;
    private boolean show_live = false;

    //Delegate
    private LiveDelegate delegate = new LiveDelegate() {
        @Override
        public void live() {
        }
    };

    private DelegateColor colorDelegate = new DelegateColor() {
        @Override
        public void signalLive() {
        }

        @Override
        public void signalMusic() {
        }
    };


    private String url_image_placeholder = "http://player.example/player/radio/img/c90d3ecb800870f0ef4f8e46561215f615132013.png";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        wrapperHome = HomeActivity.this.findViewById(R.id.wrapper_home);
        mDrawerLayout = findViewById(R.id.drawer_layout);
        left_drawer = findViewById(R.id.left_drawer);
        final String[] optionMenu = this.getResources().getStringArray(R.array.option_menu);

        wrapperMenu = findViewById(R.id.wrapper_icon_menu);
        wrapperControl = findViewById(R.id.wrapper_control);

        wrapperPublish = findViewById(R.id.wrapper_publish);

        ahoraSuena = findViewById(R.id.text_snack);

        // Until the menu handler below runs, the drawer has no adapter and the adapter field stays
        // null, which onResume checks for.
        ServiceManager manager = new ServiceManager(HomeActivity.this);
        manager.getMedia(new ServiceManager.ServiceManagerHandler<Media>() {
            public void loaded(Media _item) {
                super.loaded(_item);

            }

            @Override
            public void error(String message) {
                super.error(message);
            }
        });
        manager.getMenuCategoria(new ServiceManager.ServiceManagerHandler<MenuCategoria>() {
            public void loaded(List<MenuCategoria> _list) {
                super.loaded(_list);

                show_live = true;

                // The menu layout is fixed by position: 0 and 1 are live entries, 2 is the radio
                // home, 3 is an untitled separator, 4 onward are the loaded categories, and the
                // last row is optionMenu[7]. changeContentByMenu branches on these indexes, so
                // inserting a row here shifts every branch.
                itemList.add(new MenuSlideItem("", optionMenu[7], MenuSlideItem.ITEM_USER_PROFILE, R.drawable.ic_wifi_tethering_white_48dp, colorDelegate));

                //VIDEO EN VIVO
                itemList.add(new MenuSlideItem("", "VIDEO EN VIVO", MenuSlideItem.ITEM_ROW_SIMPLE, R.drawable.ic_wifi_tethering_white_48dp, ""));

                itemList.add(new MenuSlideItem("", optionMenu[0], MenuSlideItem.ITEM_ROW_SIMPLE, R.drawable.ic_volume_up_white_48dp));

                itemList.add(new MenuSlideItem("", "", MenuSlideItem.ITEM_SEPARATED));

                // With n categories the list ends with n + 5 rows; for n = 3 the categories take
                // indexes 4 to 6 and the last row is index 7.
                for (int i = 0; i < _list.size(); i++) {
                    itemList.add(new MenuSlideItem("", _list.get(i).getTitle(), MenuSlideItem.ITEM_ROW_SIMPLE, 0, _list.get(i).getSlug()));
                }

                itemList.add(new MenuSlideItem("", optionMenu[7], MenuSlideItem.ITEM_ROW_SIMPLE, R.drawable.ic_volume_up_white_48dp, ""));

                // Row 2 starts highlighted because the home fragment is what onCreate shows.
                itemList.get(2).setIs_selected(true);

                adapter = new MenuSlideAdapter(HomeActivity.this, itemList);
                left_drawer.setAdapter(adapter);
                left_drawer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        // Every highlight is cleared first so only one row is marked after the
                        // click.
                        for (int i = 0; i < itemList.size(); i++) {
                            itemList.get(i).setIs_selected(false);
                        }

                        // Row 1 opens a separate activity, so the highlight and currentFragment go
                        // back to home at row 2 instead of staying on the live row.
                        if (position != 1) {
                            itemList.get(position).setIs_selected(true);

                        } else {
                            itemList.get(2).setIs_selected(true);
                            currentFragment = homeFragment;
                        }


                        changeContentByMenu((MenuSlideItem) parent.getItemAtPosition(position), position);
                        // Redraws the rows after changeContentByMenu so the new highlight appears.
                        adapter.notifyDataSetChanged();
                    }
                });

            }

            public void error(String message) {
                super.error(message);
            }
        });

        // This runs before the menu data arrives; it only wires the menu button and a layout
        // listener, not the rows.
        createSlidemenu();

        homeFragment = new HomeFragment();
        homeFragment.setDelegate(delegate);

        currentFragment = homeFragment;
        // The home fragment goes into wrapper_home under the tag HomeFragment, while other screens
        // use the wrapper container.
        SystemUtils.replaceFragment(HomeActivity.this, R.id.wrapper_home, "HomeFragment", true, null, currentFragment);

        // Static reference through which other code reaches this activity; onDestroy clears it.
        PlayerConstants.HOME_ACTIVITY = this;

        publish();

        AnalyticsManager.shared.setCurrent("Radio");
    }

    public void publish() {
    }

    /**
     * Shows the margin view found inside the given view. If a previous margin view is visible it
     * is hidden first, and the lookup runs again after the branch, so margin always ends up as the
     * one inside view and only that one is shown.
     */
    public void updateMargin(View view) {

        if (margin == null) {
            margin = view.findViewById(R.id.margin);
        } else {
            if (margin.getVisibility() == View.VISIBLE) {
                margin.setVisibility(View.GONE);
            }
        }

        margin = view.findViewById(R.id.margin);
        margin.setVisibility(View.VISIBLE);
    }


    /**
     * Dispatches by drawer index, checked in order: 1, 2, the last row, then everything else. Each
     * special branch returns early, so the last-row check only sees other indexes; with an empty
     * category list the last row is index 4.
     */
    public void changeContentByMenu(MenuSlideItem menuSlideItem, int position) {

        // Live video: hides the control bar, stops the local player, pauses the session player
        // through MediaControllerCompat, then starts LiveWebviewActitivity with a fade.
        if (position == 1) {

            hideWrapperControl();

            old_position = current_position;
            current_position = position;

            mDrawerLayout.closeDrawer(left_drawer);
            checkLiveFragmentAndMediaPlayer();

            wrapperHome.setVisibility(View.VISIBLE);

            // getMediaController returns null when no controller is attached to the activity; the
            // catch then absorbs the NullPointerException.
            try {
                MediaControllerCompat.getMediaController(HomeActivity.this).getTransportControls().pause();
            } catch (Exception e) {
                e.printStackTrace();
            }

            startActivity(new Intent(HomeActivity.this, LiveWebviewActitivity.class));
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            return;

        }

        // Home row: the fragment already sits in wrapper_home, so it is only made visible again,
        // with no fragment transaction.
        if (position == 2) {

            old_position = current_position;
            current_position = position;

            ahoraSuena.setVisibility(View.GONE);

            // The hide starts at once and showWrapperControl waits 800 ms, so the bar drops out
            // and then slides back up.
            hideWrapperControl();

            showWrapperControl();

            AnalyticsManager.shared.setCurrent("EN VIVO");

            mDrawerLayout.closeDrawer(left_drawer);
            checkLiveFragmentAndMediaPlayer();

            wrapperHome.setVisibility(View.VISIBLE);

            oldFragment = currentFragment;

            currentFragment = homeFragment;

            return;

        }

        // About row: skipped when AcercadeFragment is already current, so repeated taps add no
        // further fragment.
        if (position == itemList.size() - 1) {

            hideWrapperControl();

            old_position = current_position;
            current_position = position;
            mDrawerLayout.closeDrawer(left_drawer);

            wrapperHome.setVisibility(View.GONE);

            if (!(currentFragment instanceof AcercadeFragment)) {

                AnalyticsManager.shared.setCurrent("ACERCA DE");

                oldFragment = currentFragment;

                currentFragment = new AcercadeFragment();
                SystemUtils.replaceFragment(HomeActivity.this, R.id.wrapper, "AcercaFragment", true, null, currentFragment);

            }
            return;
        }

        // A repeat tap on the current row does nothing, and row 0 only closes the drawer. Any
        // other index, including the separator at 3, builds a NewsFragment from that row's slug
        // and value.
        mDrawerLayout.closeDrawer(left_drawer);
        if (current_position != position) {
            if (position != 0) {

                old_position = current_position;
                current_position = position;

                oldFragment = currentFragment;
                currentFragment = NewsFragment.newInstance(menuSlideItem.getSlug(), menuSlideItem.getValueItem());

                wrapperHome.setVisibility(View.GONE);
                ((NewsFragment) currentFragment).setDelegate(new NewsDelegate() {
                    @Override
                    public void showNews(NewsModel mNews) {

                        AnalyticsManager.shared.setCurrent("DETALLE NOTICIA - " + mNews.getTitle());

                        Intent in = new Intent(HomeActivity.this, DetalleNoticiaActivity.class);
                        in.putExtra("title", mNews.getTitle());
                        in.putExtra("date", mNews.getDate());
                        // Falls back to url_image_placeholder when the item has no full image set.
                        in.putExtra("url_image", (mNews.getThumbnailImages() != null && mNews.getThumbnailImages().getFull() != null ? mNews.getThumbnailImages().getFull().getUrl() : url_image_placeholder));
                        // Backslashes are stripped from the content before it is sent.
                        in.putExtra("content", mNews.getContent().replace("\\", "").replace("\\", "").replace("\\", ""));
                        in.putExtra("url", mNews.getUrl());
                        // id is sent as a String, so the receiver must read it with
                        // getStringExtra.
                        in.putExtra("id", "" + mNews.getId());

                        // The rudo extra is present only when the item has a key.
                        if (mNews.getRudo_key() != null) {
                            in.putExtra("rudo", "" + mNews.getRudo_key());
                        }

                        startActivity(in);

                        overridePendingTransition(R.anim.slide_left, R.anim.fade_out);

                    }
                });
                SystemUtils.replaceFragment(HomeActivity.this, R.id.wrapper, "NewsFragment", true, null, currentFragment);
            }

        }


    }

    /**
     * Same target position as showWrapperControl, but it runs in 20 ms with no delay and also
     * starts the home fragment's signal.
     */
    public void showWrapperControlPodcast() {
        homeFragment.startSignal();

        height = wrapperHome.getMeasuredHeight();
        width = wrapperHome.getMeasuredWidth();

        // The target y puts the bar's bottom on wrapperHome's bottom: for a height of 1600 and a
        // bar of 150 the bar moves to y = 1450.
        ObjectAnimator anim = ObjectAnimator.ofFloat(wrapperControl, "y", height - wrapperControl.getMeasuredHeight());
        anim.setDuration(20);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());

        AnimatorSet set = new AnimatorSet();
        set.playTogether(anim);
        set.start();
    }

    public void hideWrapperControlPodcast() {
        // Same as hideWrapperControl's target, in 20 ms, and it also stops the home fragment's
        // signal.
        homeFragment.stopSignal();

        height = wrapperHome.getMeasuredHeight();
        width = wrapperHome.getMeasuredWidth();

        // height + 100 places the bar's top 100 px below wrapperHome, out of view; with a height
        // of 1600 it goes to y = 1700.
        ObjectAnimator anim = ObjectAnimator.ofFloat(wrapperControl, "y", height + 100);
        anim.setDuration(20);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());

        AnimatorSet set = new AnimatorSet();
        set.playTogether(anim);
        set.start();
    }

    public void showWrapperControl() {

        // Before the first layout pass the measured sizes are 0, so the target then becomes minus
        // the bar's height.
        height = wrapperHome.getMeasuredHeight();
        width = wrapperHome.getMeasuredWidth();

        ObjectAnimator anim = ObjectAnimator.ofFloat(wrapperControl, "y", height - wrapperControl.getMeasuredHeight());
        anim.setDuration(700);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());

        AnimatorSet set = new AnimatorSet();
        set.playTogether(anim);
        // The delay must be set before start, so the bar comes back after a hide has run.
        set.setStartDelay(800);
        set.start();

    }

    public void hideWrapperControl() {

        height = wrapperHome.getMeasuredHeight();
        width = wrapperHome.getMeasuredWidth();

        // Slides the bar below wrapperHome over 700 ms, to the same target as
        // hideWrapperControlPodcast.
        ObjectAnimator anim = ObjectAnimator.ofFloat(wrapperControl, "y", height + 100);
        anim.setDuration(700);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());

        AnimatorSet set = new AnimatorSet();
        set.playTogether(anim);
        set.start();
        set.setStartDelay(800);
    }


    public void createSlidemenu() {

        ViewTreeObserver vto = left_drawer.getViewTreeObserver();
        if (vto.isAlive()) {
            // The listener removes itself on the first layout and does nothing else. The SDK check
            // picks removeOnGlobalLayoutListener, which exists from API 16, over the older
            // removeGlobalOnLayoutListener.
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                        left_drawer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    else
                        left_drawer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            });
        }

        // The menu icon toggles the drawer open or closed.
        wrapperMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mDrawerLayout.isDrawerOpen(left_drawer)) {
                    mDrawerLayout.closeDrawer(left_drawer);
                } else {
                    mDrawerLayout.openDrawer(left_drawer);
                }
            }
        });

        mDrawerLayout.setDrawerListener(mDrawerToggle);


    }


    @Override
    protected void onResume() {
        super.onResume();

        try {
            if (adapter != null) {
                // The adapter's hideMargin gets index 1, the live row, each time the activity
                // resumes, such as after coming back from the live-video activity.
                adapter.hideMargin(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the local MediaPlayer only while it is playing; any exception from the player is
     * logged and swallowed.
     */
    public void checkLiveFragmentAndMediaPlayer() {

        try {

            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Cast class exception 8", "-> " + e.getMessage());
        }
    }

    /**
     * An open drawer consumes the back press. For DetailFragments, DetailsEntrevistaFragment and
     * PodcastFragment, currentFragment reverts to oldFragment and the default handling runs. Every
     * other case resets to home, stops the local player, shows wrapperHome and hides ahoraSuena.
     */
    @Override
    public void onBackPressed() {
        try {
            // A null currentFragment is treated as home.
            if (currentFragment == null)
                currentFragment = homeFragment;

            if (mDrawerLayout != null)
                if (mDrawerLayout.isDrawerOpen(left_drawer)) {
                    mDrawerLayout.closeDrawer(left_drawer);
                    return;
                }

            if (currentFragment instanceof HomeFragment) {
                finish();
            }
            if (currentFragment instanceof DetailFragments || currentFragment instanceof DetailsEntrevistaFragment || currentFragment instanceof PodcastFragment) {

                currentFragment = oldFragment;
                super.onBackPressed();
            } else {
                if (currentFragment instanceof AcercadeFragment) {
                    currentFragment = homeFragment;
                } else {
                    currentFragment = homeFragment;
                }
                // Home is row 2 again, so the row that was shown before opens once more.
                current_position = 2;
                adapter.hideMargin(1);
                // The catch repeats the view updates, so wrapperHome is shown and ahoraSuena
                // hidden even when the player throws.
                try {
                    if (mediaPlayer != null) {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.stop();
                        }
                    }
                    wrapperHome.setVisibility(View.VISIBLE);
                    ahoraSuena.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                    wrapperHome.setVisibility(View.VISIBLE);
                    ahoraSuena.setVisibility(View.GONE);
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Error en onBackPress", "--> " + e.getMessage());
        }


    }

    /**
     * The player is stopped whenever wrapperHome is visible, and a LiveFragment's video is
     * stopped; exceptions from either are logged and ignored.
     */
    @Override
    protected void onPause() {
        super.onPause();

        try {
            if (wrapperHome.getVisibility() == View.VISIBLE) {
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                }
            }

            if (currentFragment instanceof LiveFragment) {
                ((LiveFragment) currentFragment).stopVideo();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared only if it still points here, so a newer instance that has already registered
        // itself is left in place.
        if (PlayerConstants.HOME_ACTIVITY == this) {
            PlayerConstants.HOME_ACTIVITY = null;
        }
        try {
            // release frees the player's resources, so mediaPlayer cannot be used after this.
            mediaPlayer.release();
            if (currentFragment instanceof LiveFragment) {
                ((LiveFragment) currentFragment).stopVideo();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showInterstitial() {
    }
}
