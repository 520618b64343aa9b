/*
 * Shows one podcast interview. It requests the item's details by idNews through ServiceManager,
 * fills the title, date and HTML content, and loads a header image with Picasso. It then plays the
 * first audio attachment in the MediaPlayer held by HomeActivity. The play, pause, skip and seek
 * bar controls all act on that shared player, and a Timer polls its position about once a second
 * to move the seek bar and the time label. The host must be a HomeActivity, because every player
 * access casts to it. setIdNews has to be called before the view is created, and onDestroy stops
 * and replaces the player and cancels the timer.
 */
package com.pelreto.infinita.app.fragments;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.androidquery.AQuery;
import com.pelreto.infinita.app.R;
import com.pelreto.infinita.app.activities.HomeActivity;
import com.pelreto.infinita.app.delegate.MediaControl;
import com.pelreto.infinita.app.models.NewDetailsModel;
import com.pelreto.infinita.app.services.ServiceManager;
import com.pelreto.infinita.app.views.TextViewCustom;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DetailsEntrevistaFragment extends Fragment {

    private AQuery aq;
    private ImageView image, stop, play, prev, next, logo;
    private ImageView margin;
    private ProgressBar progress, progressBar;
    private TextViewCustom noContent, date, title, text, text2, timeCurrent, timeTotal;
    private ScrollView scrollView;
    private RelativeLayout wrapperControl;
    private TimerTask timerTask;
    private Timer timer;
    private int currentPosition;
    private ImageView buttonShare;
    /**
     * Sent as the request key in onViewCreated; it stays empty unless setIdNews runs before that.
     */
    private String idNews = "";
    /**
     * Null until the details request succeeds; share, initMP3 and start read it.
     */
    private NewDetailsModel value;
    /**
     * URL chosen for the header image, kept so onBitmapFailed can try the same address again
     * through AQuery.
     */
    private String image_backup;
    /**
     * Last known playback position in milliseconds, written by each timer tick and by a seek bar
     * release.
     */
    private int count = 0;
    /**
     * Set by pause and stop and cleared by start; while it is true the timer tick leaves the
     * labels and seek bar untouched.
     */
    private boolean isPause = false;
    private SeekBar seekBar;
    /**
     * True while the user drags the seek bar thumb.
     */
    private boolean isSeeking = false;

    private MediaControl delegate;

    private Activity activity;

    /**
     * Keeps the attached activity, falling back to getActivity when the argument is null; every
     * later HomeActivity cast goes through this field.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        if(this.activity == null) {
            this.activity = this.getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_list_entrevista, container, false);

        title = rootView.findViewById(R.id.title);
        date = rootView.findViewById(R.id.date);
        text = rootView.findViewById(R.id.text);
        text2 = rootView.findViewById(R.id.text2);
        image = rootView.findViewById(R.id.image_2);
        margin = rootView.findViewById(R.id.margin);
        progress = rootView.findViewById(R.id.progress);
        buttonShare = rootView.findViewById(R.id.button_share);
        logo = rootView.findViewById(R.id.logo);
        scrollView = rootView.findViewById(R.id.scrollView);
        wrapperControl = rootView.findViewById(R.id.wrapper_control);

        play = rootView.findViewById(R.id.btnPlay);
        stop = rootView.findViewById(R.id.btnStop);
        next = rootView.findViewById(R.id.btnNext);
        prev = rootView.findViewById(R.id.btnPrevious);
        seekBar = rootView.findViewById(R.id.seek_bar);

        timeCurrent = rootView.findViewById(R.id.time_current);
        timeTotal = rootView.findViewById(R.id.time_total);

        // The title shows "PODCAST" only until the details arrive and replace it with the item's
        // own title.
        title.setType(2);
        title.setText("PODCAST");

        // AQuery is bound to the root view and is used only to reload the header image when
        // Picasso fails.
        aq = new AQuery(rootView);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The callbacks run after this method returns, so the spinner stays visible until the
        // image target or an error hides it.
        new ServiceManager(activity).getDetailsEntrevista(new ServiceManager.ServiceManagerHandler<NewDetailsModel>() {
            @Override
            public void loaded(NewDetailsModel object) {
                super.loaded(object);
                try {
                    // Stored first, so share and playback can use the model even if a later step
                    // in this block throws.
                    value = object;

                    // Html.fromHtml turns the HTML title and content into styled text.
                    title.setText(Html.fromHtml(object.getTitle()));
                    date.setText(object.getDate());
                    text.setText(Html.fromHtml(object.getContent()));

                    // Picks the image in the order medium, full, thumbnail. For example, with an
                    // empty medium URL and a non-empty full URL, the full one is loaded and kept
                    // as the backup.
                    if (!value.getThumbnailImages().getMedium().getUrl().isEmpty()){
                        image_backup = value.getThumbnailImages().getMedium().getUrl();
                        Picasso.get().load(value.getThumbnailImages().getMedium().getUrl()).into(target);
                    } else if (!value.getThumbnailImages().getFull().getUrl().isEmpty()){
                        Picasso.get().load(value.getThumbnailImages().getFull().getUrl()).into(target);
                        image_backup = value.getThumbnailImages().getFull().getUrl();
                    } else {
                        Picasso.get().load(value.getThumbnailImages().getThumbnail().getUrl()).into(target);
                        image_backup = value.getThumbnailImages().getThumbnail().getUrl();
                    }

                    // Runs initMP3 on the UI thread, which its own comment depends on for the
                    // prepared callback.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            initMP3();
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("Error getDetailsNews", "-> " + e.getMessage());
                    // Hides only the spinner; the image, controls and text2 stay hidden because
                    // only the Target reveals them.
                    progress.setVisibility(View.GONE);
                }
            }

            @Override
            public void error(String error) {
                super.error(error);
                // A failed request ends the loading state too.
                progress.setVisibility(View.GONE);
            }
        }, idNews);

        // Listeners are attached at once, before the request has returned.
        attachListener();
    }

    /**
     * Held in a field because Picasso keeps only a weak reference to a Target, and a local one
     * could be collected before its callback runs. onDestroy cancels its request.
     */
    private Target target = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap map, Picasso.LoadedFrom from) {

            // Reveals the parts of the layout that stay hidden until an image result arrives, and
            // ends the loading state.
            logo.setVisibility(View.VISIBLE);
            image.setVisibility(View.VISIBLE);
            margin.setVisibility(View.VISIBLE);
            text2.setVisibility(View.VISIBLE);
            wrapperControl.setVisibility(View.VISIBLE);
            progress.setVisibility(View.GONE);
            image.setImageBitmap(map);

            // Fades the image in from transparent to opaque over 800 ms, slowing down toward the
            // end.
            ObjectAnimator animation = ObjectAnimator.ofFloat(image, "alpha", 0f, 1f);

            AnimatorSet set = new AnimatorSet();
            set.setDuration(800);
            set.play(animation);
            set.setInterpolator(new DecelerateInterpolator());
            set.start();

        }

        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
            // A failure reveals the same views as a success, so the screen does not depend on the
            // image loading.
            margin.setVisibility(View.VISIBLE);
            logo.setVisibility(View.VISIBLE);
            image.setVisibility(View.VISIBLE);
            progress.setVisibility(View.GONE);
            text2.setVisibility(View.VISIBLE);
            wrapperControl.setVisibility(View.VISIBLE);

            // Tries the same chosen URL again through AQuery instead of Picasso.
            aq.id(image).image(image_backup);
        }

        // No placeholder is shown while loading.
        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }

    };

    /**
     * Builds one ACTION_SEND intent for each installed app whose package appears in
     * getShareApplication, then opens a chooser that offers only those apps.
     */
    private void share(String text) {
        try {
            final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.setType("text/plain");

            final PackageManager pm = activity.getPackageManager();
            final List<ResolveInfo> matches = pm.queryIntentActivities(emailIntent, 0);

            if (!matches.isEmpty()) {

                List<Intent> targetedShareIntents = new ArrayList<Intent>();

                for (final ResolveInfo info : matches) {
                    Intent targeted = new Intent(android.content.Intent.ACTION_SEND);
                    targeted.setType("text/plain");

                    // The package name is lowercased before it is compared with the allowed names.
                    if (getShareApplication().contains(info.activityInfo.packageName.toLowerCase())) {
                        targeted.putExtra(android.content.Intent.EXTRA_TEXT, text);

                        // When details are loaded, this put replaces the text with the item URL;
                        // the subject keeps the text passed in.
                        if (value != null)
                            targeted.putExtra(android.content.Intent.EXTRA_TEXT, value.getUrl());

                        targeted.putExtra(android.content.Intent.EXTRA_SUBJECT, text);
                        targeted.setPackage(info.activityInfo.packageName.toLowerCase());

                        targetedShareIntents.add(targeted);
                    }
                }

                // The first matched intent becomes the chooser's main target and the rest go in as
                // EXTRA_INITIAL_INTENTS, so only the matched apps are listed.
                Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Compartir mediante");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[targetedShareIntents
                        .size()]));
                startActivity(chooserIntent);

            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Package names of the apps offered for sharing; a new list is built on each call, which
     * happens once for each resolved activity.
     */
    private List<String> getShareApplication() {

        List<String> result = new ArrayList<>();

        result.add("com.facebook.katana"); //package name for facebook
        result.add("com.twitter.android"); //package name for twitter
        result.add("com.google.android.gm"); //package name for gmail

        return result;

    }

    /**
     * Must be called before onViewCreated, because that is where the id is sent with the request.
     */
    public void setIdNews(String idNews) {
        this.idNews = idNews;
    }

    public void attachListener() {
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing to share until the details have arrived.
                if (value != null)
                    share(value.getTitle());
            }
        });

        // Hides HomeActivity's wrapper control while a finger is down on the scroll view and shows
        // it again on release.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                        ((HomeActivity)activity).hideWrapperControl();
                        break;

                    case MotionEvent.ACTION_UP:
                        ((HomeActivity)activity).showWrapperControl();
                        break;
                }

                // Returning false leaves the touch to the ScrollView, so scrolling still works.
                return false;

            }
        });

        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start();
            }
        });

        stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pause();
            }
        });

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips 6000 ms (6 s) ahead; seekTo then resumes playback.
                seekTo(((HomeActivity)activity).mediaPlayer.getCurrentPosition() + 6000);
            }
        });

        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips 6000 ms back; seekTo then resumes playback.
                seekTo(((HomeActivity)activity).mediaPlayer.getCurrentPosition() - 6000);
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) { }

            // While the thumb is dragged, the timer leaves it to the user.
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { isSeeking = true; }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isSeeking = false;

                Log.e("seekbar", "-> " + seekBar.getProgress());

                try {
                    // Progress is in milliseconds because onPrepared sets the seek bar maximum to
                    // the duration.
                    int index = seekBar.getProgress();
                    count = index;
                    timeCurrent.setText(getFormattedTime(index));
                    // Jumping here also starts playback, even if the player was paused before the
                    // drag.
                    seekTo(index);

                    Log.e("seekbar %", "-> " + index);

                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("seekbar error", "-> " + e.getMessage());
                }

            }
        });
    }

    /**
     * Plays only the first attachment, in a new MediaPlayer stored on HomeActivity that replaces
     * and releases the one stored before. prepareAsync returns at once. The listeners are set after
     * it but still take effect, because this runs on the UI thread and the prepared callback is
     * delivered through that thread's looper after this method returns.
     */
    public void initMP3() {
        // Needs value to be loaded; an item without attachments creates no player.
        if (!value.getAttachments().isEmpty()) {
            try {

                ((HomeActivity)activity).mediaPlayer.release();
                ((HomeActivity)activity).mediaPlayer = new MediaPlayer();
                ((HomeActivity)activity).mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                ((HomeActivity)activity).mediaPlayer.setDataSource(value.getAttachments().get(0).getUrl());
                ((HomeActivity)activity).mediaPlayer.prepareAsync();

                ((HomeActivity)activity).mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        stop();
                    }
                });

                ((HomeActivity)activity).mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        try {
                            // The duration in milliseconds sets both the total label and the seek
                            // bar maximum, so seek bar progress and player position use the same
                            // unit.
                            timeTotal.setText(getFormattedTime(((HomeActivity)activity).mediaPlayer.getDuration()));
                            seekBar.setMax(((HomeActivity)activity).mediaPlayer.getDuration());
                            // Resets the position before the timer starts polling the new player.
                            count = 0;
                            timerControl();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e("error", " on Prepared Listener");
                        }
                    }
                });

                // The delegate is told about the start right after prepareAsync, before the
                // prepared callback arrives.
                if (delegate != null) {
                    delegate.start();
                }

                // progressBar is never bound to a view in this layout
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }

            } catch (Exception e) {
                e.printStackTrace();
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                // On failure, hides the controls and leaves a fresh, unprepared player in
                // HomeActivity so later references are not null; the failed one is released.
                wrapperControl.setVisibility(View.GONE);
                ((HomeActivity)activity).mediaPlayer.release();
                ((HomeActivity)activity).mediaPlayer = new MediaPlayer();
            }
        }
    }

    public void setDelegate(MediaControl delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a pending image load so the Target does not touch views after the fragment is
        // destroyed.
        Picasso.get().cancelRequest(target);

        try {
            // If stop throws (a player still preparing), reset and release still follow.
            try {
                ((HomeActivity)activity).mediaPlayer.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            ((HomeActivity)activity).mediaPlayer.reset();
            ((HomeActivity)activity).mediaPlayer.release();
            // The shared field gets a fresh player, so the next screen never finds a released one.
            ((HomeActivity)activity).mediaPlayer = new MediaPlayer();
            // clean runs only if reset and release succeed. Otherwise the timer keeps its state.
            clean();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void start() {
        // Shows a toast instead of playing when the item has no audio attachment.
        if (!value.getAttachments().isEmpty()) {
            try {
                ((HomeActivity)activity).mediaPlayer.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The state and buttons switch to playing even if the player's start threw, and the
            // timer tick resumes.
            isPause = false;
            play.setVisibility(View.GONE);
            stop.setVisibility(View.VISIBLE);
        } else Toast.makeText(activity, "No se puede reproducir este archivo", Toast.LENGTH_SHORT).show();
    }

    /**
     * Called on completion. pause() keeps the completed player startable, so start() plays the
     * track again from the beginning.
     */
    public void stop() {
        ((HomeActivity)activity).mediaPlayer.pause();
        // Stops the timer tick from updating the position while playback is halted.
        isPause = true;
        play.setVisibility(View.VISIBLE);
        stop.setVisibility(View.GONE);
    }

    public void pause() {
        ((HomeActivity)activity).mediaPlayer.pause();
        // Shows the play button again and halts the timer tick's updates.
        isPause = true;
        play.setVisibility(View.VISIBLE);
        stop.setVisibility(View.GONE);
    }

    /**
     * Playback resumes after the seek through start(), which also shows it as playing. A player
     * that is not ready to seek yet, or an item without details, leaves things as they are.
     */
    public void seekTo(int time) {
        try {
            ((HomeActivity)activity).mediaPlayer.pause();
            ((HomeActivity)activity).mediaPlayer.seekTo(time);
            // start is what resumes playback and switches the buttons back to playing.
            start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Schedules a tick right away and then about every 1005 ms, each new tick starting after the
     * previous one runs. The TimerTask runs on the Timer's own thread, so it posts its work to the
     * UI thread before touching views.
     */
    public void timerControl() {
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Skips the update while paused or while the thumb is dragged, so the
                        // thumb is not pulled back under the user's finger.
                        if (!isPause && !isSeeking) {
                            try {
                                // The same position in milliseconds feeds both the label and the
                                // seek bar.
                                count = ((HomeActivity)activity).mediaPlayer.getCurrentPosition();
                                timeCurrent.setText(getFormattedTime(count));
                                seekBar.setProgress(count);
                            } catch (Exception e) { e.printStackTrace(); }
                        }
                    }
                });
            }
        };
        timer.schedule(timerTask, 0, 1005);
    }

    /**
     * Formats milliseconds as mm:ss, or hh:mm:ss from one hour up. For example, 59000 gives
     * "00:59", 125000 gives "02:05" and 3725000 gives "01:02:05".
     */
    private static String getFormattedTime(int milliseconds) {
        String appTimerString = "";
        // Integer division drops partial seconds, so 59999 ms gives 59 seconds and "00:59".
        int seconds = milliseconds / 1000;
        int minutes = seconds / 60;
        if (seconds < 60) {

            if (seconds < 10) {
                appTimerString = "00:0" + seconds;
            } else {
                appTimerString = "00:" + seconds;
            }

        }
        else if (minutes < 60 && minutes > 0) {
            seconds = seconds - (minutes * 60);

            if (minutes < 10) {
                appTimerString = "0" + minutes + ":" + (seconds < 10 ? "0" + seconds : seconds);
            } else {
                appTimerString = minutes + ":" + (seconds < 10 ? "0" + seconds : seconds);
            }
        }
        else {
            // Reached from 3600 seconds up. Hours have no upper limit, so 360000000 ms gives
            // "100:00:00".
            int hours = minutes / 60;
            minutes = minutes - (hours * 60);
            seconds = seconds - (hours * 60 * 60) - (minutes * 60);
            if (hours < 10) {
                appTimerString = appTimerString + "0" + hours + ":";
            } else {
                appTimerString = appTimerString + hours + ":";
            }
            if (minutes < 10) {
                appTimerString = appTimerString + "0" + minutes + ":";
            } else {
                appTimerString = appTimerString + minutes + ":";
            }
            if (seconds < 10) {
                appTimerString = appTimerString + "0" + seconds;
            } else {
                appTimerString = appTimerString + seconds;
            }
        }
        return appTimerString;
    }

    /**
     * Called from onDestroy once the player is released. It stops the periodic ticks and drops the
     * views they update, so timerControl has to run again before any new ticks happen.
     */
    public void clean() {
        timer.cancel();
        timer.purge();
        timerTask.cancel();
        timeTotal = null;
        title = null;
        timeCurrent = null;
        timer = null;
        timerTask = null;
    }

}
