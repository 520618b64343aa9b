/*
 * Shows a list of podcasts fetched by id and plays the chosen one through the MediaPlayer held by
 * HomeActivity, with a control bar, seek bar and elapsed-time display. onViewCreated requests the
 * list, keeps only podcasts that have attachments, and wires every listener once loading succeeds.
 * A row click then calls init, whose prepared callback starts playback, sizes the seek bar to the
 * track and starts the timer. The player on HomeActivity is shared state that init and onDestroy
 * release and replace, so the other methods read it through the activity each time instead of
 * keeping their own reference. isPause and isSeeking, set by the buttons and the seek bar, decide
 * whether timer ticks touch the views.
 */
package com.pelreto.infinita.app.fragments;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.talmetec.AnalyticsManager;
import com.pelreto.infinita.app.R;
import com.pelreto.infinita.app.activities.HomeActivity;
import com.pelreto.infinita.app.adapters.PodCastAdapter;
import com.pelreto.infinita.app.delegate.MediaControl;
import com.pelreto.infinita.app.delegate.NewsDelegate;
import com.pelreto.infinita.app.models.Podcast;
import com.pelreto.infinita.app.services.ServiceManager;
import com.pelreto.infinita.app.views.TextViewCustom;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PodcastFragment extends Fragment {

    /**
     * Notified in init right after preparation is requested, before audio actually starts.
     */
    private MediaControl delegate;
    private ListView listView;
    private Activity activity;
    private TextViewCustom noContent;
    private ProgressBar progressBar;

    /**
     * Holds only podcasts with at least one attachment, in load order; adapter rows and init's pos
     * index into this same list. clean() sets it to null.
     */
    private List<Podcast> podcastList = new ArrayList<>();
    /**
     * Sent with the list request in onViewCreated, so setIdPoscast has to be called before the
     * view is created.
     */
    private String idPoscast;

    private NewsDelegate delegateId;

    private RelativeLayout wrapperControl;
    private ImageView play, stop, next, prev;
    private SeekBar seekBar;
    private TextViewCustom timeCurrent, timeTotal, title, titlePlay;
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Playback position in milliseconds, in the same unit as the seek bar; reset to 0 when a new
     * track is prepared and refreshed on each timer tick or drag.
     */
    private int count = 0;
    /**
     * Set by pause() and stop(), cleared by start(); while true the timer leaves the time text and
     * seek bar alone.
     */
    private boolean isPause = false;
    private boolean isSeeking = false;
    /**
     * Index of the row last clicked.
     */
    private int currentPosition;

    /**
     * The activity is kept because later code casts it to HomeActivity to reach the shared player
     * and wrapper controls; getActivity is the fallback if the argument is null.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        if (this.activity == null) {
            this.activity = getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_list_podcast, container, false);

        listView = view.findViewById(R.id.listView);
        noContent = view.findViewById(R.id.no_content);
        progressBar = view.findViewById(R.id.progress);
        wrapperControl = view.findViewById(R.id.wrapper_control);
        play = view.findViewById(R.id.btnPlay);
        stop = view.findViewById(R.id.btnStop);
        next = view.findViewById(R.id.btnNext);
        prev = view.findViewById(R.id.btnPrevious);
        seekBar = view.findViewById(R.id.seek_bar);
        timeCurrent = view.findViewById(R.id.time_current);
        timeTotal = view.findViewById(R.id.time_total);
        titlePlay = view.findViewById(R.id.title_play);

        title = view.findViewById(R.id.title);
        title.setType(2);
        title.setText("PODCAST");

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Callbacks write straight to views. attachListener runs only on success, so rows and
        // buttons do nothing if loading fails.
        new ServiceManager(activity)
                .getDetailsPodcasts(
                        new ServiceManager.ServiceManagerHandler<Podcast>() {
                            @Override
                            public void loaded(List<Podcast> generic) {
                                super.loaded(generic);
                                progressBar.setVisibility(View.GONE);
                                // Podcasts with no attachments are dropped here, which is why init
                                // can read attachment 0 of a listed item.
                                for (Podcast podcast : generic) {
                                    if (!podcast.getAttachments().isEmpty()) {
                                        podcastList.add(podcast);
                                    }
                                }
                                // The adapter gets the filtered list, so a clicked position
                                // matches the index init reads.
                                PodCastAdapter adapter = new PodCastAdapter(podcastList, activity);
                                listView.setAdapter(adapter);
                                attachListener();
                            }

                            @Override
                            public void error(String e) {
                                super.error(e);
                                Log.e("Error", "--> " + e);
                                noContent.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                            }
                        },
                        idPoscast
                );
    }

    public void attachListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                // The spinner shows only until init has set up the player; init hides it right
                // after asynchronous preparation is requested, not when audio begins.
                progressBar.setVisibility(View.VISIBLE);
                currentPosition = pos;
                init(pos, true);
            }
        });
        play.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        start();
                                    }
                                }
        );
        stop.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        pause();
                                    }
                                }
        );
        next.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Skips 6000 ms forward from the current position, e.g.
                                        // 30000 becomes 36000; seekTo pauses, and the
                                        // seek-complete listener set in init resumes.
                                        seekTo(((HomeActivity)activity).mediaPlayer.getCurrentPosition()+6000);
                                    }
                                }
        );
        prev.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Same as next but 6000 ms back, e.g. 30000 becomes 24000.
                                        seekTo(((HomeActivity)activity).mediaPlayer.getCurrentPosition()-6000);
                                    }
                                }
        );
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
            }

            // While the thumb is dragged, the timer leaves it to the user.
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isSeeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Cleared first so timer ticks resume even if the seek below throws.
                isSeeking = false;
                Log.e("seekbar", "-> "+seekBar.getProgress());
                try {
                    // Progress is in milliseconds because init sets the seek bar's max to the
                    // track duration; dropping the thumb halfway on a 600000 ms track gives
                    // 300000, shown as "05:00".
                    int seekbarValue = seekBar.getProgress();
                    count = seekbarValue;
                    timeCurrent.setText(getFormattedTime(seekbarValue));
                    seekTo(seekbarValue);
                    Log.e("seekbar %", "-> " + seekbarValue);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("seekbar error", "-> "+e.getMessage());
                }
            }
        });
    }

    /**
     * Loads attachment 0 of the podcast at pos and plays it once it is prepared. A visible control
     * bar means an earlier track was loaded, so that player is released and replaced first.
     * Position 0 is accepted only when isFist is true, and out-of-range positions are ignored. Any
     * exception hides the controls and replaces the player with a fresh one.
     */
    public void init(int pos, boolean isFist) {
        try {
            if (wrapperControl.getVisibility() == View.VISIBLE) {
                ((HomeActivity)activity).mediaPlayer.stop();
                ((HomeActivity)activity).mediaPlayer.reset();
                ((HomeActivity)activity).mediaPlayer.release();
                ((HomeActivity)activity).mediaPlayer = new MediaPlayer();
            }
            if (pos < podcastList.size() && pos >= 0 && (pos != 0 || isFist)) {
                if (!podcastList.get(pos).getAttachments().isEmpty()) {
                    wrapperControl.setVisibility(View.VISIBLE);
                    // A null player gets a fresh one; a playing player is stopped and replaced; an
                    // existing idle or paused player is reused as is.
                    if (((HomeActivity)activity).mediaPlayer != null) {
                        if (((HomeActivity) activity).mediaPlayer.isPlaying()) {
                            ((HomeActivity) activity).mediaPlayer.stop();
                            ((HomeActivity) activity).mediaPlayer.reset();
                            ((HomeActivity) activity).mediaPlayer.release();
                            ((HomeActivity) activity).mediaPlayer = new MediaPlayer();
                        }
                    } else {
                        ((HomeActivity)activity).mediaPlayer = new MediaPlayer();
                    }
                    ((HomeActivity) activity).mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    ((HomeActivity)activity).mediaPlayer.setDataSource(podcastList.get(pos).getAttachments().get(0).getUrl());
                    ((HomeActivity)activity).mediaPlayer.prepareAsync();

                    ((HomeActivity) activity).mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // Completion goes through stop(), not pause(), so HomeActivity's
                            // wrapper is shown again.
                            stop();
                        }
                    });

                    // Playback resumes through start(), so the buttons and the timer show it too.
                    ((HomeActivity) activity).mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                        @Override
                        public void onSeekComplete(MediaPlayer mp) {
                            start();
                        }
                    });

                    ((HomeActivity)activity).mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            // Runs once the asynchronous prepare finishes, so duration is known
                            // here and not earlier.
                            try {
                                ((HomeActivity) activity).mediaPlayer.start();
                                titlePlay.setText(podcastList.get(pos).getTitle());
                                timeTotal.setText(getFormattedTime(((HomeActivity) activity).mediaPlayer.getDuration()));
                                // Seek bar units become milliseconds, matching getCurrentPosition
                                // in the timer and seekTo on drag.
                                seekBar.setMax(((HomeActivity) activity).mediaPlayer.getDuration());
                                count = 0;
                                // Replaces any timer left from the previous track.
                                timerControl();
                                start();
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.e("error", " on Prepared Listener");
                            }
                        }
                    });

                    if (delegate != null) {
                        delegate.start();
                    }
                    progressBar.setVisibility(View.GONE);
                } else {
                    Toast.makeText(activity, "Este audio no se puede reproducir", Toast.LENGTH_LONG).show();
                    wrapperControl.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            // For example a bad URL makes setDataSource throw; the controls hide and HomeActivity
            // gets a new, unprepared player.
            e.printStackTrace();
            progressBar.setVisibility(View.GONE);
            wrapperControl.setVisibility(View.GONE);
            ((HomeActivity)activity).mediaPlayer.release();
            ((HomeActivity)activity).mediaPlayer = new MediaPlayer();
        }
    }

    public void setDelegate(MediaControl delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsManager.shared.setCurrent("Podcast Detalle");
    }

    /**
     * Releases the shared player, leaves a fresh one in its place, and drops views and timer. The
     * catch also covers clean() when no track was ever prepared and no timer exists.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // If stop throws (an idle player), reset and release still follow.
            try {
                ((HomeActivity)activity).mediaPlayer.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            ((HomeActivity)activity).mediaPlayer.reset();
            ((HomeActivity)activity).mediaPlayer.release();
            ((HomeActivity)activity).mediaPlayer = new MediaPlayer();
            clean();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The buttons swap and isPause clears even if starting the player throws, since those lines
     * sit outside the try.
     */
    public void start() {
        try {
            ((HomeActivity) activity).mediaPlayer.start();
            ((HomeActivity) activity).hideWrapperControlPodcast();
        } catch (Exception e){
            e.printStackTrace();
        }
        isPause = false;
        play.setVisibility(View.GONE);
        stop.setVisibility(View.VISIBLE);
    }

    /**
     * Runs on completion. pause() keeps the completed player startable, so play starts the track
     * again from the beginning. This shows HomeActivity's wrapper and marks the fragment paused,
     * so the timer stops updating.
     */
    public void stop() {
        ((HomeActivity)activity).mediaPlayer.pause();
        ((HomeActivity) activity).showWrapperControlPodcast();
        isPause = true;
        play.setVisibility(View.VISIBLE);
        stop.setVisibility(View.GONE);
    }

    public void pause() {
        ((HomeActivity)activity).mediaPlayer.pause();
        isPause = true;
        play.setVisibility(View.VISIBLE);
        stop.setVisibility(View.GONE);
    }

    /**
     * Pauses first; the seek-complete listener set in init then calls start(), so a seek ends with
     * playback running, e.g. seekTo(120000) resumes at "02:00". This relies on init having
     * installed that listener on the current player.
     */
    public void seekTo(int value) {
        ((HomeActivity)activity).mediaPlayer.pause();
        ((HomeActivity)activity).mediaPlayer.seekTo(value);
    }

    /**
     * Ticks every 1005 ms. TimerTask runs off the main thread, so view updates are posted to the
     * UI thread. Ticks are skipped while isPause is true or the thumb is dragged. The previous
     * track's timer ends first.
     */
    public void timerControl() {

        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // Every view update is marshalled onto the UI thread before the flags are read.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isPause && !isSeeking){
                            try {
                                // Reading position from the player keeps count and the display in
                                // step with real playback rather than counting ticks.
                                count = ((HomeActivity) activity).mediaPlayer.getCurrentPosition();
                                timeCurrent.setText(getFormattedTime(count));
                                seekBar.setProgress((count));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        };
        timer.schedule(timerTask, 0, 1005); //1000 = 1seg
    }

    public String getIdPoscast() {
        return idPoscast;
    }

    public void setIdPoscast(String idPoscast) {
        this.idPoscast = idPoscast;
    }

    public NewsDelegate getDelegateId() {
        return delegateId;
    }

    public void setDelegateId(NewsDelegate delegateId) {
        this.delegateId = delegateId;
    }

    /**
     * Formats ms as mm:ss, or hh:mm:ss from one hour up. 45000 gives "00:45", 125000 gives
     * "02:05", and 3725000 (3725 s = 62 min 5 s) gives "01:02:05".
     */
    private static String getFormattedTime(int milliseconds) {
        // Integer division truncates, so 59999 ms shows as "00:59".
        int seconds = milliseconds / 1000;
        if (seconds < 60) {
            return "00:" + ((seconds < 10) ? "0" + seconds : seconds);
        }
        int minutes = seconds / 60;
        seconds = seconds - (minutes * 60);
        if (minutes < 60) {
            return "" + (minutes < 10 ? "0" : "") + minutes + ":"
                    + (seconds < 10 ? "0" : "") + seconds;
        }
        int hours = minutes / 60;
        minutes = minutes - (hours * 60);
        return "" + (hours < 10 ? "0" : "") + hours + ":"
                + (minutes < 10 ? "0" : "") + minutes + ":" + (seconds < 10 ? "0" : "")
                + seconds;
    }

    /**
     * Needs timerControl to have run first, since it dereferences timer and timerTask directly.
     * The timer is cancelled and purged before the references are dropped so no queued tick runs
     * against cleared fields.
     */
    public void clean(){
        timer.cancel();
        timer.purge();
        timerTask.cancel();
        timeTotal = null;
        title = null;
        timeCurrent = null;
        timer = null;
        timerTask = null;
        podcastList = null;
    }
}
