/*
 * Shows a live video stream after a media lookup through ServiceManager succeeds. onResume calls
 * loadData only while HomeActivity's currentFragment is a LiveFragment, and otherwise stops
 * playback. A successful lookup hides the no-content wrapper and runs initMedia, which attaches a
 * MediaController, sets a fixed stream path and registers the player listeners. Playback starts in
 * the prepared listener, and only if this fragment is still current. onDestroy stops playback and
 * clears videoView, so a later startVideo goes back through loadData instead of resuming.
 */
package com.pelreto.infinita.app.fragments;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;

import com.pelreto.infinita.app.R;
import com.pelreto.infinita.app.activities.HomeActivity;
import com.pelreto.infinita.app.models.Media;
import com.pelreto.infinita.app.services.ServiceManager;
import com.pelreto.infinita.app.views.TextViewCustom;

public class LiveFragment extends Fragment {

	private View rootView;
	private Activity activity;

	private VideoView videoView;
	private TextViewCustom ahora;
	private ProgressBar progressBar;
	private RelativeLayout wrapperNoContent;
	private Media media;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Later code casts this field to HomeActivity, so the host activity has to be a
        // HomeActivity; if the callback argument is null, getActivity() is used instead.
        this.activity = activity;
		if (this.activity == null) {
			this.activity = getActivity();
		}
    }

	@Override
    public View onCreateView(
			LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState
	) {
		rootView = inflater.inflate(R.layout.fragment_player, container, false);

		videoView = rootView.findViewById(R.id.player);
		ahora 		= rootView.findViewById(R.id.ahora);
		progressBar = rootView.findViewById(R.id.progress);
		wrapperNoContent = rootView.findViewById(R.id.wrapper_no_content);

        return rootView;
    }

    /**
     * On success the spinner stays visible until the player reports it is prepared; on error the
     * spinner is hidden and the no-content wrapper is shown instead.
     */
    public void loadData(){
		ServiceManager.getInstance(activity).getMedia(new ServiceManager.ServiceManagerHandler<Media>(){
			@Override
			public void loaded(Media media) {
				super.loaded(media);
				LiveFragment.this.media = media;
				LiveFragment.this.wrapperNoContent.setVisibility(View.GONE);
				LiveFragment.this.initMedia();
			}

			@Override
			public void error(String msg) {
				super.error(msg);
				LiveFragment.this.progressBar.setVisibility(View.GONE);
				LiveFragment.this.wrapperNoContent.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * The two try blocks run independently, so a failure while setting the controller or path is
	 * logged and the listeners are still registered.
	 */
	public void initMedia() {
		try {
			if (videoView == null) {
				videoView = rootView.findViewById(R.id.player);
			}
			MediaController mediaController = new MediaController(activity);
			mediaController.setAnchorView(videoView);
			videoView.setMediaController(mediaController);
			videoView.setVideoPath("http://redirector.example/tv/hls/playlist.m3u8");
		} catch (Exception e) {
			Log.e("Error Live Fragment", e.getMessage());
			e.printStackTrace();
		}

		try {
			// If the view reference was lost, inflateLayout re-reads it from rootView, which needs
			// onCreateView to have run already.
			if (videoView == null) {
				inflateLayout();
			}
			videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {

				}
			});
			videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					Log.e("Error Live Fragment 3", "lalalalalalallaal");
					return false;
				}
			});
			videoView.requestFocus();
			// Preparing can finish after the user has switched to another fragment, so the
			// currentFragment check keeps the stream from starting while it is hidden.
			videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mediaPlayer) {
					progressBar.setVisibility(View.GONE);
					if (((HomeActivity)activity).currentFragment instanceof LiveFragment) {
						videoView.start();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("Error Live Fragment 2", e.getMessage());
		}
	}

    /**
     * Any exception is caught and printed, including the NullPointerException raised when
     * videoView is still null.
     */
    public void stopVideo(){
        try {
            videoView.pause();
            videoView.resume();
            videoView.stopPlayback();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

	/**
	 * With no player view, for instance after onDestroy, loadData rebuilds playback through
	 * initMedia instead of calling start.
	 */
	public void startVideo() {
		try {
			if (videoView != null) {
				videoView.start();
			} else {
				this.loadData();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    @Override
    public void onResume() {
        super.onResume();
        if (((HomeActivity)activity).currentFragment instanceof LiveFragment)
			this.loadData();
        else
			this.stopVideo();
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			this.stopVideo();
			this.videoView = null;
		} catch (Exception e) {
			e.printStackTrace();
			this.videoView = null;
		}
	}

	/**
	 * Re-reads the four views from rootView, so it only works after onCreateView has set rootView.
	 */
	public void inflateLayout() {
		videoView = rootView.findViewById(R.id.player);
		ahora = rootView.findViewById(R.id.ahora);
		progressBar = rootView.findViewById(R.id.progress);
		wrapperNoContent = rootView.findViewById(R.id.wrapper_no_content);
	}
}
