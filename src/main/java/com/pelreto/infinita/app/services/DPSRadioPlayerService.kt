/*
 * Runs a live radio stream as a media browser service. A media session receives play, pause, stop
 * and custom commands, and its callback builds an ExoPlayer for the configured live audio URL.
 * Every assignment to the playback state, and each change of song title, is posted on the
 * EventBus. The song setter also starts an artwork download through Picasso, and the downloaded
 * bitmap then refreshes the notification. createNotification reads the state, song and bitmap
 * fields to build the media-style notification, and as a side effect pushes matching metadata and
 * playback state into the session. onCreate must create the session before any notification can be
 * built, and APP_CONFIG must be set elsewhere before play has a stream to open.
 */
package com.pelreto.infinita.app.services

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.ResultReceiver
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.media.MediaBrowserServiceCompat
import androidx.media.app.NotificationCompat.MediaStyle
import androidx.media.session.MediaButtonReceiver

import com.pelreto.infinita.app.Config
import com.pelreto.infinita.app.R
import com.pelreto.infinita.app.activities.HomeActivity
import com.pelreto.infinita.app.models.Media
import com.pelreto.infinita.app.models.Signal
import com.pelreto.infinita.app.models.SongNow
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.metadata.icy.IcyInfo
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

import org.greenrobot.eventbus.EventBus

private const val TAG = "DPSRadioPlayerService"
/**
 * Request code of the pending intent that opens HomeActivity from the notification.
 */
const val REQUEST_CODE = 101
/**
 * Custom session command that re-posts the current state and song on the EventBus.
 */
const val ACTION_RESTORE_STATE = "restoreState"
/**
 * Bundle key holding the timestamp string sent with ACTION_LOAD_TIMESTAMP.
 */
const val EXTRA_LOAD_TIMESTAMP = "extraTimestamp"
const val ACTION_LOAD = "reload"
/**
 * Custom session command that drops the current player and starts playback again.
 */
const val ACTION_LOAD_TIMESTAMP = "loadTimestamp"
private const val CHANNEL_ID = "com.pelreto.infinita.app.channel"
/**
 * Foreground start and every later notify use this one id, so each new build replaces the previous
 * notification.
 */
private const val NOTIFICATION_ID = 411
/**
 * Shared radio configuration read by onPlay and createNotification. While it or its liveAudio is
 * null, play sets LOADING but opens no stream.
 */
var APP_CONFIG: Media? = null
/**
 * Cleared in onDestroy so the selection does not outlive the service.
 */
var SELECTED_SIGNAL: Signal? = null

/**
 * Gives the status text used as the notification subtext, and as the content text when no artist
 * is known. The when covers all five states, so adding a state forces an entry here.
 */
fun DPSRadioPlayerState.getDescription(): String =
    when (this) {
        DPSRadioPlayerState.LOADING -> "Cargando"
        DPSRadioPlayerState.PLAYING -> "En vivo"
        DPSRadioPlayerState.PAUSED -> "Pausado"
        DPSRadioPlayerState.FAILED -> "No se pudo establecer conexión"
        DPSRadioPlayerState.NETWORK_INTERRUPTED -> "Se perdió la conexión, reconectando..."
    }

class DPSRadioPlayerService : MediaBrowserServiceCompat() {
    companion object {
        /**
         * Exposes the same top-level APP_CONFIG value through the class.
         */
        fun getAppConfig(): Media? {
            return APP_CONFIG
        }
    }

    /**
     * parentId is ignored, so every parent yields the same one-item list holding the playable live
     * entry.
     */
    override fun onLoadChildren(parentId: String, result: Result<List<MediaBrowserCompat.MediaItem>>) {
        val list = mutableListOf<MediaBrowserCompat.MediaItem>()
        list.add(mLiveMediaItem)
        result.sendResult(list)
    }

    /**
     * Every client package and uid gets a root, whose id is the app name string.
     */
    override fun onGetRoot(clientPackageName: String, clientUid: Int, rootHints: Bundle?) : BrowserRoot? {
        return BrowserRoot(getString(R.string.app_name), null)
    }

    /**
     * Artwork of the current song. It is null until Picasso delivers, is reset on each song change
     * and on a failed download, and while null the notification decodes a drawable resource
     * instead.
     */
    internal var mAvailableBitmap: Bitmap? = null
    private var mExoPlayer: SimpleExoPlayer? = null
    private var mMediaSession: MediaSessionCompat? = null
    private var mPlayFromTimestamp: String? = null
    private val mLiveMediaItem: MediaBrowserCompat.MediaItem by lazy {
        MediaBrowserCompat.MediaItem(MediaDescriptionCompat.Builder()
            .setTitle("Radio")
            .setDescription("Radio")
            .setSubtitle("Radio")
            .setMediaId("asd213123").build(), MediaBrowserCompat.MediaItem.FLAG_PLAYABLE)
    }
    /**
     * The noisy-audio receiver is registered in onPlay and unregistered on pause, stop and task
     * removal. Those unregister calls are wrapped because unregistering a receiver that is not
     * registered throws.
     */
    private val mIntentFilter = IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY)
    private val mNoisyAudioStreamReceiver = BecomingNoisyReceiver()
    private var mNotificationTitle = ""
    /**
     * Picasso holds targets weakly, so keeping this one in a field stops it from being collected
     * before the download finishes.
     */
    private val mPicassoBitmapDownloaderTarget: Target by lazy {
        object : Target {
            override fun onBitmapFailed(
                e: java.lang.Exception?,
                errorDrawable: Drawable?
            ) {
                // Clearing the bitmap makes later builds fall back to the default large icon.
                mAvailableBitmap = null
            }

            override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
            }

            override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
                mAvailableBitmap = bitmap
                // The notification built before the artwork arrived is replaced under the same id,
                // now with the downloaded bitmap.
                createNotification()?.let {
                    mNotificationManager.notify(NOTIFICATION_ID, it)
                }
            }
        }
    }
    /**
     * The initializer bypasses the setter, so the initial LOADING is not posted. Every later
     * assignment is posted, even if the value is unchanged.
     */
    private var mState: DPSRadioPlayerState =
        DPSRadioPlayerState.LOADING
        set(value) {
            field = value
            EventBus.getDefault().post(value)
        }
    private val mNotificationManager: NotificationManager by lazy {
        getSystemService(NOTIFICATION_SERVICE) as NotificationManager
    }
    /**
     * Songs are compared only by title. If the title is the same, the setter returns before
     * posting, reloading artwork or refreshing, even when the artist differs. Two ICY updates
     * "A|B" and "A|C" therefore keep artist B.
     */
    private var mCurrentlyPlayedSong: SongNow? = null
        set(value) {
            if (field?.song == value?.song) return
            field = value
            // The old artwork is dropped before the new download, so it never appears next to the
            // new title.
            mAvailableBitmap = null
            value?.anr?.let {
                Picasso.get().load(it).into(mPicassoBitmapDownloaderTarget)
            }
            // The notification is refreshed only while PLAYING. In other states, the next state
            // handler rebuilds it.
            if (mState == DPSRadioPlayerState.PLAYING) {
                createNotification()?.let {
                    try {
                        mNotificationManager.notify(NOTIFICATION_ID, it)
                    } catch (ex: Throwable) {
                    }
                }
            }
            // The posted value may be null.
            EventBus.getDefault().post(value)
        }

    /**
     * All three transport actions are always advertised. Only PLAYING maps to STATE_PLAYING;
     * LOADING, FAILED and NETWORK_INTERRUPTED report STATE_PAUSED. The position stays 0 at speed
     * 1, since a live stream has no seek position.
     */
    private fun getMStateBuilder(): PlaybackStateCompat.Builder {
        return PlaybackStateCompat.Builder()
            .setActions (PlaybackStateCompat.ACTION_PLAY or PlaybackStateCompat.ACTION_STOP or
                    PlaybackStateCompat.ACTION_PAUSE)
                .setState(
                    if (mState == DPSRadioPlayerState.PLAYING)
                        PlaybackStateCompat.STATE_PLAYING else PlaybackStateCompat.STATE_PAUSED,
                    0L, 1.0f)
    }

    override fun onCreate() {
        super.onCreate()

        //Manage engine notification and session
        mNotificationManager.cancelAll()
        // This local shadows the field until it is stored at the end of onCreate. Browser clients
        // reach the session through sessionToken.
        val mMediaSession = MediaSessionCompat(applicationContext, TAG)
        mMediaSession.setCallback(MediaSessionCallback())
        mMediaSession.setFlags(
            MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS or
                    MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS or
                    MediaSessionCompat.FLAG_HANDLES_QUEUE_COMMANDS)
        mMediaSession.setPlaybackState(getMStateBuilder().build())
        sessionToken = mMediaSession.sessionToken
        this.mMediaSession = mMediaSession
    }

    /**
     * Returns null while LOADING or before the session exists. Otherwise it builds the
     * notification and also overwrites the session metadata and playback state, so every caller
     * updates the session too.
     */
    fun createNotification(): Notification? {
        if (mState == DPSRadioPlayerState.LOADING) return null
        mMediaSession?.let { mMediaSession ->
            val controller = mMediaSession.controller
            val mediaMetadata = controller.metadata
            val description = mediaMetadata?.description

            // On API 26 and later, the channel is created the first time a notification is built,
            // with minimum importance.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (mNotificationManager.getNotificationChannel(CHANNEL_ID) == null) {
                    val name = getString(R.string.app_name)
                    val description2 = getString(R.string.app_name)
                    val importance = NotificationManager.IMPORTANCE_MIN
                    val mChannel = NotificationChannel(CHANNEL_ID, name, importance)
                    mChannel.description = description2
                    mNotificationManager.createNotificationChannel(mChannel)
                }
            }

            val notificationBuilder: NotificationCompat.Builder =
                NotificationCompat.Builder(applicationContext, CHANNEL_ID)

            // Compact view shows action index 0, the play/pause/reload toggle. LOADING returns
            // early, so every state that reaches this point adds the toggle first.
            notificationBuilder.setStyle(
                MediaStyle()
                    .setMediaSession(mMediaSession.controller.sessionToken)
                    .setShowActionsInCompactView(0)
                    .setShowCancelButton(true)
                    .setCancelButtonIntent(
                        MediaButtonReceiver.buildMediaButtonPendingIntent(
                            this@DPSRadioPlayerService, PlaybackStateCompat.ACTION_STOP
                        )
                    )
            )

            // Title order: a non-blank song, then the session metadata title, then an empty
            // string. For example, a song of "  " falls back to the metadata title that onPlay or
            // an earlier build stored.
            mNotificationTitle = mCurrentlyPlayedSong?.song?.let {
                if (it.isNotBlank())
                    it
                else
                    null
            } ?: description?.title?.toString() ?: ""

            notificationBuilder.setContentTitle(mNotificationTitle)
            notificationBuilder.setContentText(mCurrentlyPlayedSong?.artist ?: mState.getDescription())
            notificationBuilder.setSubText(mState.getDescription())
            notificationBuilder.setContentIntent(createContentIntent())
            notificationBuilder.setDeleteIntent(
                MediaButtonReceiver.buildMediaButtonPendingIntent(
                    this@DPSRadioPlayerService, PlaybackStateCompat.ACTION_STOP))
            notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            notificationBuilder.setCategory(NotificationCompat.CATEGORY_SERVICE)
            notificationBuilder.setSmallIcon(R.drawable.ic_stat_default)

            // When no artwork has loaded, the fallback resource is decoded again on every build.
            val largeIcon = mAvailableBitmap ?: BitmapFactory.decodeResource(applicationContext.resources,
                R.drawable.infiny_notification_large_icon
            )

            notificationBuilder.setLargeIcon(largeIcon)
            notificationBuilder.setColor(Color.parseColor("#585f65"))

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                notificationBuilder.priority = NotificationManager.IMPORTANCE_HIGH

            // PLAYING offers pause, PAUSED offers play, and NETWORK_INTERRUPTED and FAILED show a
            // reload icon that also sends ACTION_PLAY.
            val valores = when(mState) {
                DPSRadioPlayerState.PLAYING -> Pair(R.drawable.ic_stat_pause,
                    PlaybackStateCompat.ACTION_PAUSE)
                DPSRadioPlayerState.PAUSED -> Pair(R.drawable.ic_stat_play,
                    PlaybackStateCompat.ACTION_PLAY)
                DPSRadioPlayerState.NETWORK_INTERRUPTED -> Pair(R.drawable.ic_stat_reload,
                    PlaybackStateCompat.ACTION_PLAY)
                DPSRadioPlayerState.FAILED -> Pair(R.drawable.ic_stat_reload,
                    PlaybackStateCompat.ACTION_PLAY)
                else -> null
            }
            valores?.let {
                val icon = it.first
                // Builds a pending intent that delivers the chosen action as a media button event.
                val intent =
                    MediaButtonReceiver.buildMediaButtonPendingIntent(
                        this@DPSRadioPlayerService, it.second)
                notificationBuilder.addAction(
                    NotificationCompat.Action(icon, "Toggle playback", intent)
                )
            }


            // Stop is always added second, after the toggle.
            when(mState) {
                DPSRadioPlayerState.PLAYING, DPSRadioPlayerState.PAUSED,
                DPSRadioPlayerState.NETWORK_INTERRUPTED,
                DPSRadioPlayerState.FAILED -> notificationBuilder.addAction(
                    NotificationCompat.Action(
                        R.drawable.ic_stat_stop, "Stop",
                        MediaButtonReceiver.buildMediaButtonPendingIntent(
                            this, PlaybackStateCompat.ACTION_STOP
                        ))
                    )
                else -> print("State not handled")
            }

            notificationBuilder.setShowWhen(false)
            // The title is the song even if blank, otherwise radioName and radioTitle joined by a
            // space (for example "A" and "B" give "A B"). The next build reads this title back as
            // its fallback, replacing the comma form set in onPlay.
            mMediaSession?.let {
                it.setMetadata(
                    MediaMetadataCompat.Builder()
                        .putString(MediaMetadataCompat.METADATA_KEY_TITLE,
                            mCurrentlyPlayedSong?.song
                                ?: ((APP_CONFIG?.radioName ?: "") + " " + (APP_CONFIG?.radioTitle ?: "")))
                        .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE,
                            mCurrentlyPlayedSong?.artist ?: "")
                        .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_DESCRIPTION,
                            "")
                        .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, mAvailableBitmap)
                        .putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, mAvailableBitmap)
                        .build()
                )
            }
            // Keeps the session state in step with mState each time a notification is built.
            mMediaSession?.setPlaybackState(getMStateBuilder().build())
            return notificationBuilder.build()
        }
        return null
    }

    /**
     * Called once the player is ready. It makes this a started service and then promotes it with
     * startForeground under the shared id. Nothing happens while LOADING, since no notification is
     * returned. Failures are only logged.
     */
    fun createNotificationAndChannel() {
        try {
            createNotification()?.let {
                ContextCompat.startForegroundService(this,
                    Intent(this, DPSRadioPlayerService::class.java))
                startForeground(NOTIFICATION_ID, it)
            }
        } catch (ex: Throwable) {
            Log.e(TAG, "Couldn't start foreground service")
        }
    }

    private fun createContentIntent(): PendingIntent {
        val openUI = Intent(this, HomeActivity::class.java)
        // SINGLE_TOP reuses HomeActivity if it is already on top instead of stacking a copy.
        // CANCEL_CURRENT replaces any earlier intent with the same request code.
        openUI.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        return PendingIntent.getActivity(
            this,
            REQUEST_CODE,
            openUI,
            PendingIntent.FLAG_CANCEL_CURRENT
        )
    }

    /**
     * Session callback driving the player. State changes go through mState, so each one reaches
     * EventBus subscribers.
     */
    inner class MediaSessionCallback : MediaSessionCompat.Callback() {
        override fun onPlay() {
            super.onPlay()
            // Setting LOADING first makes createNotification return null until the player reports
            // ready.
            mState = DPSRadioPlayerState.LOADING
            // A player is built only when none exists. After a pause, the existing player simply
            // resumes. onStop and ACTION_LOAD_TIMESTAMP null the player, so the next play
            // reconnects.
            if (mExoPlayer == null) {
                APP_CONFIG?.liveAudio?.let { url ->
                    mExoPlayer?.release()
                    mExoPlayer = null


                    // Produces DataSource instances through which media data is loaded
                    val dataSourceFactory = DefaultDataSourceFactory(this@DPSRadioPlayerService, Util.getUserAgent(this@DPSRadioPlayerService, resources.getString(R.string.app_name)))

                    // This is the MediaSource representing the media to be played
                    val mediaSource = ProgressiveMediaSource.Factory(dataSourceFactory, DefaultExtractorsFactory())
                        .createMediaSource(Uri.parse(url))

                    // SimpleExoPlayer
                    mExoPlayer = SimpleExoPlayer.Builder(this@DPSRadioPlayerService).build()

                    // Starts buffering with playWhenReady set. ExoPlayerListener switches the
                    // state to PLAYING and goes foreground once the player is ready.
                    mExoPlayer!!.prepare(mediaSource)
                    mExoPlayer!!.playWhenReady = true
                    mExoPlayer!!.addListener(ExoPlayerListener())

                    // ICY titles carry "song|artist|artwork id", short numeric parts are dropped
                    mExoPlayer!!.addMetadataOutput { metadata ->
                        try {
                            // Only the first metadata entry is read. Any exception, such as from
                            // an empty metadata list, is swallowed, and the current song is kept.
                            val metadataData = metadata[0]
                            if (metadataData is IcyInfo) {
                                metadataData.title?.let {
                                    // "Song|Artist|123|4567" splits into four parts. "123" is
                                    // dropped; "4567" has four characters, so it is kept, giving
                                    // song "Song", artist "Artist" and artwork id "4567". Empty
                                    // parts are kept, since they do not parse as numbers. At most
                                    // eight parts are produced.
                                    val valuesSplit = it.split("|", limit = 8)
                                        .filter {
                                            if (it.length < 4) {
                                                val number = it.toIntOrNull()
                                                number == null
                                            } else true
                                        }

                                    // Assignment goes through the setter, so title deduplication,
                                    // artwork loading and EventBus posting apply. Only song and
                                    // artist are trimmed.
                                    mCurrentlyPlayedSong = SongNow().apply {
                                        song = valuesSplit.getOrNull(0)?.trim()
                                        artist = valuesSplit.getOrNull(1)?.trim()
                                        anr = valuesSplit.getOrNull(2)?.let { Config.BASE_IMAGE_URL + it }
                                    }
                                }
                            }
                        } catch (ex: Throwable) {
                        }
                    }

                    val mMediaSession = this@DPSRadioPlayerService.mMediaSession

                    // Sets the initial metadata before any song arrives: radioName, a comma and
                    // the lowercased radioTitle, so "A" and "B" give "A, b". createNotification
                    // uses this as its title fallback.
                    mMediaSession?.setMetadata(
                        MediaMetadataCompat.Builder()
                            .putString(MediaMetadataCompat.METADATA_KEY_TITLE,
                                (APP_CONFIG?.radioName ?: "") + ", " +
                                        (APP_CONFIG?.radioTitle?.toLowerCase() ?: ""))
                            .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, "")
                            .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_DESCRIPTION,
                                "")
                            .build()
                    )
                }

            } else {
                // The resume path marks PLAYING at once, without waiting for the player, and goes
                // foreground with a rebuilt notification.
                mState = DPSRadioPlayerState.PLAYING
                mExoPlayer?.playWhenReady = true
                createNotification()?.let {
                    startForeground(NOTIFICATION_ID, it)
                }
            }



            // The session is activated so media buttons and controllers are routed to it.
            mMediaSession?.let {
                if (!it.isActive) it.isActive = true
            }
            // Headphone unplug events now pause playback through BecomingNoisyReceiver.
            registerReceiver(mNoisyAudioStreamReceiver, mIntentFilter)
        }

        /**
         * stopForeground(false) leaves the notification in place. It is then re-posted with a play
         * button and the paused status.
         */
        override fun onPause() {
            mState = DPSRadioPlayerState.PAUSED
            mExoPlayer?.playWhenReady = false
            stopForeground(false)
            try {
                unregisterReceiver(mNoisyAudioStreamReceiver)
            } catch (ex: Throwable) {

            }
            createNotification()?.let {
                mNotificationManager.notify(NOTIFICATION_ID, it)
            }
        }

        /**
         * Stop is reported as PAUSED. The player is released so the next play rebuilds it, the
         * notification is removed and the service stops itself.
         */
        override fun onStop() {
            mState = DPSRadioPlayerState.PAUSED
            mExoPlayer?.playWhenReady = false
            mExoPlayer?.release()
            mExoPlayer = null
            stopForeground(true)
            try {
                unregisterReceiver(mNoisyAudioStreamReceiver)
            } catch (ex: Throwable) {

            }
            stopSelf()
        }

        /**
         * ACTION_LOAD_TIMESTAMP with a timestamp drops the player and calls play, which builds a
         * new one; the timestamp, or null, is then stored. ACTION_RESTORE_STATE lets a new
         * subscriber catch up on the state and song. Other commands go to the default handler.
         */
        override fun onCommand(command: String?, extras: Bundle?, cb: ResultReceiver?) {
            when(command) {
                ACTION_LOAD_TIMESTAMP -> {
                    val timestamp = extras?.getString(EXTRA_LOAD_TIMESTAMP)
                    timestamp?.also {
                        mExoPlayer?.release()
                        mExoPlayer = null
                        mMediaSession?.controller?.transportControls?.play()
                    }
                    mPlayFromTimestamp = timestamp
                    return
                }
                ACTION_RESTORE_STATE -> {
                    EventBus.getDefault().post(mState)
                    mCurrentlyPlayedSong?.let {
                        EventBus.getDefault().post(it)
                    }
                    return
                }
            }
            super.onCommand(command, extras, cb)
        }

        inner class ExoPlayerListener: Player.EventListener {
            override fun onLoadingChanged(isLoading: Boolean) {
            }

            override fun onPositionDiscontinuity(reason: Int) {
            }

            override fun onTracksChanged(trackGroups: TrackGroupArray, trackSelections: TrackSelectionArray) {
            }

            /**
             * Only READY with playWhenReady set moves the state to PLAYING and goes foreground.
             * Buffering, idle and ended leave mState unchanged.
             */
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                if(playbackState == ExoPlayer.STATE_READY && playWhenReady) {
                    mState = DPSRadioPlayerState.PLAYING
                    createNotificationAndChannel()
                }
            }

            override fun onRepeatModeChanged(repeatMode: Int) {
            }

            override fun onPlayerError(error: ExoPlaybackException) {
            }

            override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {
            }

            override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {
            }

            override fun onTimelineChanged(timeline: Timeline, reason: Int) {
            }

            override fun onSeekProcessed() {
            }
        }
    }

    /**
     * On an audio-becoming-noisy broadcast while PLAYING, it pauses through the transport
     * controls, so the normal onPause path runs.
     */
    inner class BecomingNoisyReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == AudioManager.ACTION_AUDIO_BECOMING_NOISY &&
                mState == DPSRadioPlayerState.PLAYING) {
                mMediaSession?.controller?.transportControls?.pause()
            }
        }
    }

    /**
     * When the app task is removed, the receiver is unregistered and the service stops. The player
     * is released in onDestroy.
     */
    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)
        try {
            unregisterReceiver(mNoisyAudioStreamReceiver)
        } catch (ex: Throwable) {

        }
        stopSelf()
    }

    /**
     * Releases the player and clears the shared signal selection.
     */
    override fun onDestroy() {
        super.onDestroy()
        mExoPlayer?.playWhenReady = false
        mExoPlayer?.release()
        this.mExoPlayer = null
        SELECTED_SIGNAL = null
    }
}
