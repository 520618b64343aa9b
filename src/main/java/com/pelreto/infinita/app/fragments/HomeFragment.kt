/*
 * Shows the station's current song, a list of recent songs, a signal picker and play, stop and
 * volume controls, and drives playback through a media session. After the view is built, init
 * fetches the Media config into APP_CONFIG, then loadMedia fetches and filters the signals and
 * runs loadInfoCurrentSong, loadListLastSong, attachListener and startSignal in that order. Once
 * the MediaBrowserCompat connects to DPSRadioPlayerService, ConnectionCallback installs a
 * MediaControllerCompat on the activity, and the play, stop and signal controls send their
 * commands through it. Between onStart and onStop, EventBus events for player state and new songs
 * update the buttons and song info. Artwork is fetched into the shared PlayerConstants bitmaps,
 * and PlayerConstants.SONG_CHANGE_HANDLER is sent a message after each one loads.
 */
package com.pelreto.infinita.app.fragments

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.media.AudioManager
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.session.MediaControllerCompat
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.AbsListView
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.SeekBar

import androidx.fragment.app.Fragment

import com.androidquery.AQuery
import com.androidquery.callback.AjaxCallback
import com.androidquery.callback.AjaxStatus
import com.afollestad.materialdialogs.MaterialDialog
import com.pelreto.infinita.app.R
import com.pelreto.infinita.app.activities.HomeActivity
import com.pelreto.infinita.app.adapters.HomeAdapter
import com.pelreto.infinita.app.delegate.LiveDelegate
import com.pelreto.infinita.app.models.Media
import com.pelreto.infinita.app.models.Signal
import com.pelreto.infinita.app.models.Song
import com.pelreto.infinita.app.models.SongNow
import com.pelreto.infinita.app.services.ACTION_RESTORE_STATE
import com.pelreto.infinita.app.services.APP_CONFIG
import com.pelreto.infinita.app.services.DPSRadioPlayerService
import com.pelreto.infinita.app.services.DPSRadioPlayerState
import com.pelreto.infinita.app.services.SELECTED_SIGNAL
import com.pelreto.infinita.app.services.ServiceManager
import com.pelreto.infinita.app.services.getDescription
import com.pelreto.infinita.app.utils.PlayerConstants
import com.pelreto.infinita.app.utils.SystemUtils
import com.pelreto.infinita.app.utils.UserPreference
import com.pelreto.infinita.app.views.ButtonCustom
import com.pelreto.infinita.app.views.TextViewCustom
import com.google.android.exoplayer2.SimpleExoPlayer
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

import java.util.ArrayList

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Views come partly from this fragment's layout and partly from the host activity's layout, so
 * both layouts must contain the ids looked up in onCreateView.
 */
class HomeFragment : Fragment() {

    /**
     * Index into signalList of the chosen signal; it is the preselected row in the picker dialog.
     */
    internal var signal = 0
    /**
     * Index of the signal whose isStatus is true. When signal equals it, artwork uses the aor and
     * ath images and a new choice reloads the current song.
     */
    internal var signal_principal = 0


    private var aq: AQuery? = null
    private var listView: ListView? = null
    var wrapperInfo: RelativeLayout? = null
    private var wrapperNoContent: RelativeLayout? = null
    /**
     * Assigned in onCreateView. Reading them earlier throws, and LoadInfoCurrentSongHandler also
     * writes them.
     */
    lateinit var title: TextViewCustom
    lateinit var art: TextViewCustom
    /**
     * Looked up in the activity, not in fragment_home.
     */
    lateinit var buttonPlay: Button
    lateinit var buttonStop: Button
    lateinit var ahoraSuena: TextViewCustom
    lateinit var ahora: TextViewCustom
    private var wrapperSignal: LinearLayout? = null
    var button_signal: ButtonCustom? = null
    private var volumenControl: SeekBar? = null
    /**
     * Stays empty until getSignal succeeds, so attachListener builds an empty picker if it runs
     * before then.
     */
    var signalList: List<Signal> = ArrayList()
    internal var handler: Handler? = null
    internal var handlerb: Handler? = null
    var serviceManager: ServiceManager? = null
    var songNow: SongNow? = null
    var songLive: SongNow? = null
    var songMusic: SongNow? = null
    var progress: ProgressBar? = null
    private var volumenManager: AudioManager? = null
    var changeSignal = false
    internal var imageCurrentSong: ImageView? = null
    /**
     * Read when the share text is built, so sharing uses whatever song was shown last.
     */
    var titleActual = ""
    var artActual = ""
    /**
     * Last state received in onRadioStateUpdateEvent; SubscriptionCallback starts playback only
     * while it is LOADING.
     */
    private var mPlayerState: DPSRadioPlayerState? = null
    private var share: ImageView? = null

    var radioStatus: Int = 0
    var delegate: LiveDelegate? = null

    var stopPress = false

    private var uiHandler: Handler? = null
    private var isConnect: Boolean = false

    private var bufferCount: Int = 0

    private var mExoPlayer: SimpleExoPlayer? = null


    /**
     * Loop condition of OnListenerVolumen; stopSignal clears it and startSignal and volumen set it
     * again.
     */
    private var checkVolumen = true

    /**
     * The running OnListenerVolumen task: startSignal, stopSignal and onDestroy cancel it, so at
     * most one polls at a time and none outlives the fragment.
     */
    private var volumenTask: OnListenerVolumen? = null

    /**
     * Once posted, it reschedules itself on handlerb every 900 ms and does no other work. Each
     * successful loadListLastSong restarts the one chain, and onDestroy removes it.
     */
    private val runnableb: Runnable = object : Runnable {
        public override fun run() {
            handlerb!!.postDelayed(this, 900)
        }
    }

    /**
     * Gets share application.
     *
     * @return the share application
     */
    private val shareApplication: List<String>
        get() {
            // A new list is built on each read, and share compares installed package names,
            // lowercased, against these three entries.
            val ids = ArrayList<String>()
            ids.add("com.facebook.katana")
            ids.add("com.twitter.android")
            ids.add("com.google.android.gm")
            return ids
        }

    /**
     * The handlers are created on the main thread here, so work posted to them, such as setStatus
     * updates, runs on the main thread.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        handler = Handler()
        handlerb = Handler()
        uiHandler = Handler()
    }

    public override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val v = inflater.inflate(R.layout.fragment_home, container, false)

        this.aq = AQuery(v)
        this.listView = v.findViewById(R.id.listView)
        this.wrapperNoContent = v.findViewById(R.id.wrapper_no_content)
        wrapperInfo = v.findViewById(R.id.wrapper_info)
        wrapperSignal = v.findViewById(R.id.wrapper_signal)
        button_signal = v.findViewById(R.id.button_signal)
        title = v.findViewById(R.id.tituloCancion)
        art = v.findViewById(R.id.autorCancion)
        ahora = v.findViewById(R.id.ahora)

        progress = v.findViewById(R.id.progress)

        title.setType(2)

        // onCreateView runs while the fragment is attached, so activity is non-null at this point.
        volumenControl = activity!!.findViewById(R.id.volumebar)
        share = activity!!.findViewById(R.id.button_float)
        buttonPlay = activity!!.findViewById(R.id.button_play)
        buttonStop = activity!!.findViewById(R.id.button_stop)
        ahoraSuena = activity!!.findViewById(R.id.text_snack)
        imageCurrentSong = v.findViewById(R.id.actual_image)

        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.serviceManager = ServiceManager(this.activity)

        init()

    }

    override fun onResume() {
        super.onResume()


    }

    /**
     * On a non-null Media, the config is stored globally before loadMedia and the browser
     * connection start. onStart connects only once APP_CONFIG is set, so on a first start this
     * callback makes the connection. A failed fetch or a null result leaves the screen without
     * signals or song info.
     */
    fun init() {
        this.serviceManager = ServiceManager(this.activity)
        this.serviceManager!!.getMedia(object : ServiceManager.ServiceManagerHandler<Media>() {
            override fun loaded(data: Media?) {
                super.loaded(data)
                if (data != null){
                    APP_CONFIG = data
                    loadMedia()
                    try {
                        // Any throwable from connect is swallowed, so a failed connection leaves
                        // the play and stop buttons without a controller.
                        mMediaBrowser?.takeUnless { it.isConnected }?.connect()
                    } catch (e: Throwable) {

                    }
                }
            }

            override fun error(error: String) {
                super.error(error)
            }
        })
    }

    /**
     * Fetches the signal list, drops four fixed names, and then starts everything that depends on
     * signalList.
     */
    fun loadMedia() {
        this.serviceManager!!.getSignal(object : ServiceManager.ServiceManagerHandler<Signal>() {
            override fun loaded(data: List<Signal>) {
                super.loaded(data)
                // Example: for names A, Talca and B, signalList becomes A and B, and the indices
                // used by the picker count only the kept entries.
                signalList = data.filterNot { sig ->
                    when (sig.name) {
                        "Antofagasta", "Iquique", "Talca", "Curico" -> true
                        else -> false
                    }
                }

                // Copied to a local because SELECTED_SIGNAL is a mutable global that Kotlin cannot
                // smart-cast to non-null.
                val signalFind = SELECTED_SIGNAL
                if (signalFind != null) {

                    button_signal?.setText(signalFind.name)
                    // indexOf is -1 when the stored signal is not in the filtered list.
                    signal = signalList.indexOf(signalFind)
                }
                loadInfoCurrentSong()
                loadListLastSong()
                // attachListener runs after the index above is set and may assign signal again.
                attachListener()

                startSignal()

            }

            override fun error(error: String) {
                super.error(error)
                Log.e("Error al cargar la data", "")
            }
        })
    }

    /**
     * Each success replaces the adapter with a new HomeAdapter over the fetched songs. Any
     * exception while binding falls back to noContent, as an error response does.
     */
    fun loadListLastSong(){
        this.serviceManager!!.getInfoLast(object : ServiceManager.ServiceManagerHandler<Song>() {
            override fun loaded(data: List<Song>) {
                super.loaded(data)
                // An empty result shows the no-content view and sets no adapter; a later list
                // shows again in its place.
                if (data.size > 0) {
                    try {
                        val adapterList = HomeAdapter(activity, data)
                        listView!!.adapter = adapterList
                        listView!!.visibility = View.VISIBLE
                        wrapperNoContent!!.visibility = View.GONE
                        // Removing before posting keeps a single runnableb chain, however often
                        // the list reloads.
                        handlerb!!.removeCallbacks(runnableb)
                        handlerb!!.postDelayed(runnableb, 1200)
                    }
                    catch (e: Exception) {
                        e.printStackTrace()
                        noContent()
                    }

                } else {
                    noContent()
                }
            }

            override fun error(error: String) {
                super.error(error)
                Log.e("Error en getInfoNow", "--> " + error)
                noContent()
            }
        })

    }
    /**
     * A non-null availableSongNow takes priority over the fetched song, but the fetch still runs,
     * and its anr is the artwork used when songNow has none. After the views update, a second
     * fetch picks the images for the live bitmaps.
     */
    fun updateInfo(availableSongNow: SongNow?) {

        this.serviceManager!!.getInfoNow(object : ServiceManager.ServiceManagerHandler<SongNow>() {
            override fun loaded(data: SongNow) {
                super.loaded(data)
                songNow = availableSongNow ?: data
                // The song is added to the shared PlayerConstants list before the views change.
                PlayerConstants.addItem(SystemUtils.convertModel(songNow))
                // A fetch that lands after the fragment left its activity updates no views.
                activity?.runOnUiThread {

                    ahora.visibility = View.VISIBLE
                    wrapperInfo?.visibility = View.VISIBLE
                    titleActual = songNow?.song ?: ""
                    artActual = songNow?.artist ?: ""
                    title.text = songNow?.song ?: ""
                    art.text = songNow?.artist ?: ""
                    // Built from the two fields set just above, so the snack text always matches
                    // title and art.
                    ahoraSuena.text = "Ahora suena : $artActual - $titleActual"

                    if (activity != null) {
                        imageCurrentSong?.let {
                            Picasso.get()
                                .load(songNow?.anr ?: data.anr)
                                .into(it)
                        }
                    }

                    // The recent-songs list is refreshed after each now-playing update.
                    loadListLastSong()
                }


                serviceManager!!.getInfoNow(object : ServiceManager.ServiceManagerHandler<SongNow>() {
                    override fun loaded(data: SongNow) {
                        super.loaded(data)
                        // songMusic is replaced on every update, whichever signal is selected.
                        songMusic = data
                        val list = ArrayList<String>()
                        val defaultNewImage = data.anr

                        // Example: with signal 0 and signal_principal 0, the list holds aor then
                        // ath. With signal 2 and signal_principal 0, it holds anr twice. loadImage
                        // stores the first in CURRENT_BITMAP_LIVE and the second in
                        // NOTIFICATION_BITMAP_LIVE.
                        if (signal == signal_principal) {
                            list.add(songMusic!!.aor)
                            list.add(songMusic!!.ath)
                        } else {
                            list.add(defaultNewImage)
                            list.add(defaultNewImage)
                        }

                        // Both images load on their own, so done can run twice and the song-change
                        // handler gets one message per loaded bitmap.
                        loadImage(list, object : DelegateSucess() {
                            override fun done() {
                                if (PlayerConstants.SONG_CHANGE_HANDLER != null) {
                                    Log.e("Bitmap", "Load! UPDATE! ")
                                    PlayerConstants.SONG_CHANGE_HANDLER!!.sendMessage(
                                        PlayerConstants.SONG_CHANGE_HANDLER!!.obtainMessage()
                                    )
                                }
                            }

                            override fun error() {

                            }
                        })
                    }
                })
            }

            // On failure the screen shows the fixed station title with an empty artist, and the
            // recent list is still reloaded.
            override fun error(error: String) {
                super.error(error)
                activity?.runOnUiThread {
                    titleActual = "Radio Ejemplo"
                    artActual = ""
                    title.text = "Radio Ejemplo"
                    art.text = ""
                    loadListLastSong()
                }
            }


        })

    }

    /**
     * Must run after signalList is filled and after onCreateView, because it reads the list and
     * dereferences wrapperSignal, listView and share without null checks.
     */
    fun attachListener() {
        val signalNames = arrayOfNulls<String>(signalList.size)
        // When any entry has isStatus, signal and signal_principal both end at the last such
        // index, replacing the value loadMedia set from SELECTED_SIGNAL.
        for (i in signalList.indices) {
            signalNames[i] = signalList[i].name
            if (signalList[i].isStatus) {
                signal = i
                signal_principal = i
            }
        }

        // signalNames is built once, when attachListener runs, so the dialog lists the signals of
        // that call.
        wrapperSignal!!.setOnClickListener {
            val dialog = MaterialDialog.Builder(activity!!)
                .title("Seleccione la señal")
                .items(*signalNames)
                .itemsCallbackSingleChoice(
                    signal
                ) { dialog, itemView, which, text ->
                    try {
                        // Picking the row already selected does nothing. Otherwise the new URL is
                        // stored in APP_CONFIG before playback is stopped and restarted.
                        if (signal != which) {
                            changeSignal = true
                            signal = which
                            progress!!.visibility = View.VISIBLE
                            if (APP_CONFIG != null) {
                                APP_CONFIG!!.setLiveAudio(signalList.getOrNull(which)?.url)
                            }

                            // stopSignal cancels the running OnListenerVolumen loop. startSignal
                            // launches a new task.
                            stopSignal()
                            if (activity != null) {
                                MediaControllerCompat
                                    .getMediaController(activity!!)
                                    .transportControls
                                    ?.stop()
                            }

                            // startSignal runs between stop and play so the polling task and flags
                            // reset before playback resumes.
                            startSignal()
                            if (activity != null) {
                                MediaControllerCompat
                                    .getMediaController(activity!!)
                                    .transportControls
                                    ?.play()
                            }
                            if (button_signal != null) {
                                // getOrNull gives null instead of throwing if which is past the
                                // end of signalList.
                                button_signal!!.setText(signalList.getOrNull(which)?.name)
                            }

                            // Only a return to the main signal reloads song info; other signals
                            // keep what is shown.
                            if (signal == signal_principal) {
                                loadInfoCurrentSong()
                            }

                            // Saved globally last, so loadMedia can find the choice the next time
                            // it runs.
                            SELECTED_SIGNAL  = signalList.getOrNull(which)

                        }
                    } catch (e: Exception) {
                        // Any failure in the steps above is only logged, and the steps before it
                        // stay applied.
                        e.printStackTrace()
                        Log.e("Error ", "-> " + e.message)
                    }

                    true
                }
                .positiveText("Seleccionar").show()

        }

        // The activity must be a HomeActivity or the cast throws. A touch-drag hides its controls
        // and idle shows them, and a fling changes neither.
        listView!!.setOnScrollListener(object : AbsListView.OnScrollListener {
            public override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    (activity as HomeActivity).hideWrapperControl()
                } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    (activity as HomeActivity).showWrapperControl()
                }
            }

            override fun onScroll(
                view: AbsListView,
                firstVisibleItem: Int,
                visibleItemCount: Int,
                totalItemCount: Int
            ) {

            }

        })

        // The text is built at tap time from titleActual and artActual.
        share!!.setOnClickListener { share("Estoy escuchando " + titleActual + " de " + artActual + " en Radio Ejemplo - 100.1FM ") }

        // Stop sends pause rather than stop, so play can resume the session. Before the browser
        // connects there is no controller, and a tap does nothing.
        buttonStop.setOnClickListener {
            if (activity != null) {
                activity?.let { MediaControllerCompat.getMediaController(it)?.transportControls?.pause() }
            }
        }

        // Like stop, play does nothing until ConnectionCallback has installed a controller.
        buttonPlay.setOnClickListener {
            if (activity != null) {
                activity?.let { MediaControllerCompat.getMediaController(it)?.transportControls?.play() }
            }
        }

        // Volume wiring is set up last, after the controls it shares the activity with.
        volumen()

    }

    /**
     * Shows the app name and slogan with the stored placeholder banner, and loads the banner as
     * both live bitmaps so the player shows it too.
     */
    fun setPlacerHolder() {
        activity!!.runOnUiThread {
            val defaultbanner = SongNow()
            defaultbanner.artist = getString(R.string.lema)
            defaultbanner.song = getString(R.string.app_name)
            PlayerConstants.addItem(SystemUtils.convertModel(defaultbanner))

            title.text = getString(R.string.app_name)
            art.text = getString(R.string.lema)
            val list = ArrayList<String>()
            val banner = UserPreference.getPlaceholder(activity)
            Picasso.get()
                .load(banner)
                .into(target)
            list.add(banner)
            list.add(banner)

            Log.e("SONG", "-> $banner")
            loadImage(list, object : DelegateSucess() {
                override fun done() {
                    if (PlayerConstants.SONG_CHANGE_HANDLER != null) {
                        PlayerConstants.SONG_CHANGE_HANDLER!!.sendMessage(
                            PlayerConstants.SONG_CHANGE_HANDLER!!.obtainMessage()
                        )
                    }
                }

                override fun error() {

                }
            })
        }
    }

    /**
     * Maps the SeekBar onto STREAM_MUSIC, with max as the stream's maximum and progress as the
     * current level. OnListenerVolumen carries hardware volume changes back to the bar. Failures,
     * such as a missing activity, are logged and leave the bar unbound.
     */
    fun volumen() {
        try {
            volumenManager = activity!!.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            val volumenMax = volumenManager!!.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
            val volumenActual = volumenManager!!.getStreamVolume(AudioManager.STREAM_MUSIC)

            volumenControl!!.max = volumenMax
            volumenControl!!.progress = volumenActual

            volumenControl!!.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {

                override fun onProgressChanged(
                    seekBar: SeekBar,
                    progress: Int,
                    fromUser: Boolean
                ) {
                    // Only drags by the user set the stream. The setProgress calls from
                    // OnListenerVolumen report fromUser false, so they do not write the volume
                    // back.
                    if (fromUser) {
                        Log.e("onProgressChanged", "Volumen changed!!")
                        // Flags 0 sets the volume without showing the system volume panel.
                        volumenManager!!.setStreamVolume(
                            AudioManager.STREAM_MUSIC,
                            progress,
                            0
                        )
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {

                }

                override fun onStopTrackingTouch(seekBar: SeekBar) {

                }
            })

        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("Error volumen", "-> " + e.message)
        }

        checkVolumen = true

    }

    /**
     * Share.
     *
     * @param content the content
     */
    private fun share(content: String) {
        try {

            val email = ArrayList<Intent>()

            val prueba = Intent(android.content.Intent.ACTION_SEND).setType("text/plain")
            val resInfo = activity!!.packageManager.queryIntentActivities(prueba, 0)
            if (!resInfo.isEmpty()) {
                for (info in resInfo) {
                    val intent = Intent(android.content.Intent.ACTION_SEND).setType("text/plain")
                    val ids = shareApplication
                    if (ids.contains(info.activityInfo.packageName.toLowerCase())) {
                        intent.putExtra(Intent.EXTRA_TEXT, content)
                        intent.putExtra(Intent.EXTRA_TEXT, "radio.example/player/fcb.php?r=212324")
                        intent.putExtra(Intent.EXTRA_SUBJECT, content)
                        intent.`package` = info.activityInfo.packageName.toLowerCase()
                        email.add(intent)
                    }
                }
                // When no installed app matches, removeAt(0) throws, and the catch below ends the
                // call without a chooser.
                val chooser = Intent.createChooser(email.removeAt(0), "Compartir mediante")
                chooser.putExtra(
                    Intent.EXTRA_INITIAL_INTENTS,
                    email.toTypedArray()
                )
                startActivity(chooser)
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * INVISIBLE, not GONE, keeps the list's space in the layout while the no-content view shows.
     */
    fun noContent() {
        wrapperNoContent!!.visibility = View.VISIBLE
        listView!!.visibility = View.INVISIBLE
    }

    fun loadInfoCurrentSong(){
        // The response is handled by LoadInfoCurrentSongHandler, which writes back into this
        // fragment's fields and views.
        this.serviceManager!!.getInfoNow(LoadInfoCurrentSongHandler(this))
    }

    /**
     * Set status
     *
     * @param text
     * @param status
     */
    fun setStatus(text: String, status: Int) {
        uiHandler!!.post {
            try {
                ahora.text = text
                if (status == STATUS_AL_AIRE) {
                    buttonPlay.visibility = View.INVISIBLE
                    buttonStop.visibility = View.VISIBLE
                } else if (status == STATUS_DETENIDO) {
                    buttonPlay.visibility = View.VISIBLE
                    buttonStop.visibility = View.INVISIBLE
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e("Error setStatus ", " ->" + e.message)
            }
        }

    }

    fun startSignal() {
        // Marks the radio as starting and clears the pause flag and song index in PlayerConstants
        // before the new polling task starts.
        radioStatus = STATUS_INICIANDO
        isConnect = true
        checkVolumen = true
        changeSignal = false
        PlayerConstants.SONG_PAUSED = false
        PlayerConstants.SONG_NUMBER = 0

        try {
            // The OnListenerVolumen loop does not return while checkVolumen is true and it is not
            // cancelled. It runs on the thread pool because on the serial default executor it
            // would hold back every later AsyncTask. The previous loop ends first.
            volumenTask?.cancel(false)
            volumenTask = this.OnListenerVolumen()
            volumenTask!!.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)

        } catch (e: Exception) {
            e.printStackTrace()
            // If launching the task fails, the progress bar is hidden so the screen does not stay
            // in a loading state.
            progress!!.visibility = View.GONE
            Log.e("ERROR startSignal", "--> " + e.message)
        }
    }

    fun stopSignal() {
        // The polling loop ends at its next check of this flag or of its cancellation.
        checkVolumen = false
        // Cancelling with false lets the loop see isCancelled at its next check instead of
        // interrupting the thread.
        volumenTask?.cancel(false)
        try {
            if (activity != null) {
                activity?.let {
                    // Pause, not stop, is sent here too, so the session can resume on play.
                    MediaControllerCompat.getMediaController(it)?.transportControls?.pause()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    /**
     * Capitalize string.
     *
     * @param line the line
     * @return the string
     */
    private fun capitalize(line: String): String {
        // line must be non-empty, because line[0] throws on an empty string.
        return Character.toUpperCase(line[0]).toString() + line.substring(1)
    }

    /**
     * Loads up to four images into the player bitmaps.
     *
     * @param paths    the paths
     * @param handler the handler
     */
    fun loadImage(paths: List<String>, handler: DelegateSucess) {

        if (paths.size > 0) {
            aq!!.ajax(paths[0], Bitmap::class.java, object : AjaxCallback<Bitmap>() {
                override fun callback(url: String?, bitmap: Bitmap?, status: AjaxStatus?) {
                    super.callback(url, bitmap, status)
                    if (bitmap != null) {
                        try {
                            // Assigning a global bitmap is what the player reads later, so done is
                            // signalled only after the field is set.
                            PlayerConstants.CURRENT_BITMAP_LIVE = bitmap
                            Log.e("DONE!", "Bitmap load CURRENT_BITMAP_LIVE")
                            handler.done()
                        } catch (e: Exception) {
                            e.printStackTrace()
                            handler.error()
                        }

                    } else {
                        handler.error()
                    }
                }
            })
        }


        if (paths.size > 1) {
            aq!!.ajax(paths[1], Bitmap::class.java, object : AjaxCallback<Bitmap>() {
                override fun callback(url: String?, bitmap: Bitmap?, status: AjaxStatus?) {
                    super.callback(url, bitmap, status)
                    if (bitmap != null) {
                        try {
                            PlayerConstants.NOTIFICATION_BITMAP_LIVE = bitmap
                            Log.e("DONE!", "Bitmap load NOTIFICATION_BITMAP_LIVE")
                            handler.done()
                        } catch (e: Exception) {
                            e.printStackTrace()
                            handler.error()
                        }

                    } else {
                        handler.error()
                    }
                }
            })
        }


        if (paths.size > 2) {
            aq!!.ajax(paths[2], Bitmap::class.java, object : AjaxCallback<Bitmap>() {
                override fun callback(url: String?, bitmap: Bitmap?, status: AjaxStatus?) {
                    super.callback(url, bitmap, status)
                    if (bitmap != null) {
                        try {
                            PlayerConstants.CURRENT_BITMAP_MUSIC = bitmap
                            Log.e("DONE!", "Bitmap load CURRENT_BITMAP_MUSIC")
                            handler.done()
                        } catch (e: Exception) {
                            e.printStackTrace()
                            handler.error()
                        }

                    } else {
                        handler.error()
                    }
                }
            })
        }

        if (paths.size > 3) {
            aq!!.ajax(paths[3], Bitmap::class.java, object : AjaxCallback<Bitmap>() {
                override fun callback(url: String?, bitmap: Bitmap?, status: AjaxStatus?) {
                    super.callback(url, bitmap, status)
                    if (bitmap != null) {
                        try {
                            PlayerConstants.NOTIFICATION_BITMAP_MUSIC = bitmap
                            Log.e("DONE!", "Bitmap load NOTIFICATION_BITMAP_MUSIC")
                            handler.done()
                        } catch (e: Exception) {
                            e.printStackTrace()
                            handler.error()
                        }

                    } else {
                        handler.error()
                    }
                }
            })
        }
    }

    /**
     * Kept as a field because Picasso holds targets weakly. A target created inline could be
     * collected before its bitmap arrives.
     */
    val target: Target = object : Target {

        // Hides the progress bar, shows the info block, and fades the image in from transparent
        // over 800 ms with deceleration.
        override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom) {

            progress?.visibility = View.GONE
             ahora.visibility = View.VISIBLE
           wrapperInfo?.visibility = View.VISIBLE
            imageCurrentSong!!.setImageBitmap(bitmap)
            imageCurrentSong?.let {
                ObjectAnimator.ofFloat(it, "alpha",  0f, 1f).apply {
                    val animatorSet = AnimatorSet()
                    animatorSet.duration = 800
                    animatorSet.play(this);
                    animatorSet.interpolator = DecelerateInterpolator()
                    animatorSet.start()
                }
            }
        }

        // On failure the info block still appears, with the image left as it was.
        override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {
            progress?.visibility = View.GONE
            wrapperInfo?.visibility = View.VISIBLE
        }

        override fun onPrepareLoad(placeHolderDrawable: Drawable?) {}
    }

    /**
     * Result callback for loadImage, called once per requested path.
     */
    abstract class DelegateSucess {

        abstract fun done()

        abstract fun error()

    }

    /**
     * lazy caches its first result, so if context is null on first access the browser stays null
     * for the life of this fragment.
     */
    private val mMediaBrowser: MediaBrowserCompat? by lazy {
        context?.let {
            MediaBrowserCompat(
                it,
                ComponentName(it, DPSRadioPlayerService::class.java),
                ConnectionCallback(),
                null
            )
        }
    }

    /**
     * Builds a controller from the session token, asks the service to restore its state, and
     * installs the controller on the activity. Once installed, getMediaController in the button
     * handlers returns it. Subscribing to the root then triggers SubscriptionCallback.
     */
    inner class ConnectionCallback : MediaBrowserCompat.ConnectionCallback() {
        public override fun onConnected() {
            mMediaBrowser?.sessionToken?.let { token ->
                context?.let { ctx ->
                    val mediaController = MediaControllerCompat(ctx, token)
                    mediaController.sendCommand(
                        ACTION_RESTORE_STATE,
                        null,
                        null
                    )
                    activity?.let { act ->
                        MediaControllerCompat.setMediaController(act, mediaController)
                        mMediaBrowser?.apply { subscribe(root, SubscriptionCallback()) }
                    }
                }
            }
        }
    }

    /**
     * Starts playback once the children load, but only when the last reported state was LOADING
     * and the fragment is still attached.
     */
    inner class SubscriptionCallback: MediaBrowserCompat.SubscriptionCallback() {
        public override fun onChildrenLoaded(parentId: String, children: MutableList<MediaBrowserCompat.MediaItem>) {
            activity?.takeIf { mPlayerState === DPSRadioPlayerState.LOADING }
                ?.run { MediaControllerCompat.getMediaController(this).transportControls.play() }
        }
    }

    /**
     * Polls the STREAM_MUSIC volume off the main thread and moves the SeekBar when the level
     * changes outside the app, such as through the hardware keys.
     */
    inner class OnListenerVolumen: AsyncTask<Void, Int, Void>() {
        private var currentVolumen = 0

        private var inicio: Long = 0
        private var fin: Long = 0
        private var delta: Long = 0

        /**
         * Runs on the main thread before the loop and records the starting level, so the first
         * pass publishes nothing unless the volume has already moved.
         */
        override fun onPreExecute() {
            super.onPreExecute()

            inicio = System.currentTimeMillis()

            try {
                volumenManager?.let {
                    currentVolumen = it.getStreamVolume(AudioManager.STREAM_MUSIC)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        override fun doInBackground(vararg params: Void): Void? {
            // checkVolumen is read on this background thread but written on the main thread, so
            // the loop also ends once the task is cancelled.
            while (checkVolumen && !isCancelled) {
                fin = System.currentTimeMillis()
                delta = fin - inicio

                // Each pass that finds delta under 800 ms resets inicio and compares the stream
                // level with currentVolumen. Example: at level 5, a key press to 6 makes the
                // compare fail, currentVolumen becomes 6, and 6 is published.
                if (delta < 800) {
                    inicio = System.currentTimeMillis()
                    if ((volumenManager != null) && (currentVolumen == volumenManager?.getStreamVolume(
                            AudioManager.STREAM_MUSIC
                        ))) continue

                    volumenManager?.let {
                        currentVolumen = it.getStreamVolume(AudioManager.STREAM_MUSIC)

                        publishProgress(currentVolumen)
                    }
                }
            }
            return null
        }

        /**
         * Runs on the main thread, so the SeekBar can be updated directly.
         */
        override fun onProgressUpdate(vararg vol: Int?) {
            super.onProgressUpdate(*vol)
            vol[0]?.let {
                volumenControl?.setProgress(it)
            }
        }

    }

    /**
     * Delivered on the main thread only while registered, from onStart to onStop. Both buttons
     * become clickable on every event, and only the cases below change which one shows.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRadioStateUpdateEvent(newState: DPSRadioPlayerState) {
        mPlayerState = newState
        buttonStop.isClickable = true
        buttonPlay.isClickable = true
        when (newState) {
            // While loading, play stays visible and the progress bar shows.
            DPSRadioPlayerState.LOADING -> {
                buttonPlay.visibility = View.VISIBLE
                buttonStop.visibility = View.GONE
                progress?.visibility = View.VISIBLE
                ahora.text = newState.getDescription();
            }
            DPSRadioPlayerState.PLAYING -> {
                buttonPlay.visibility = View.GONE
                buttonStop.visibility = View.VISIBLE
                progress?.visibility = View.GONE
                ahora.text = newState.getDescription()
            }
            DPSRadioPlayerState.PAUSED -> {
                buttonPlay.visibility = View.VISIBLE
                buttonStop.visibility = View.GONE
                progress?.visibility = View.GONE
                ahora.text = newState.getDescription()
            }
            // Failure states change only the status text, so the buttons keep their last
            // visibility.
            DPSRadioPlayerState.FAILED, DPSRadioPlayerState.NETWORK_INTERRUPTED ->  ahora.text = newState.getDescription()
            else -> { }
        }

    }


    /**
     * An event without a song passes null, so updateInfo falls back to the fetched song. A
     * successful update reloads the recent list again, in addition to the call below.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSongAvailableEvent(event: SongNow?) {
        updateInfo(event?.takeIf { ev -> ev.song != null })
        loadListLastSong()
    }

    /**
     * Registration is paired with unregister in onStop. The browser connects only after APP_CONFIG
     * is set and if it is not already connected.
     */
    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
        try {
            mMediaBrowser?.takeUnless { it.isConnected }
                ?.takeIf { APP_CONFIG != null }
                ?.run { connect() }
        } catch (e: Throwable) {
        }
    }

    /**
     * The browser disconnects on every stop, and onStart connects it again.
     */
    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
        mMediaBrowser?.disconnect()
    }

    override fun onDestroy() {
        // The volume polling loop and the runnableb chain end with the fragment.
        volumenTask?.cancel(false)
        handlerb?.removeCallbacks(runnableb)
        super.onDestroy()
    }

    /**
     * Status codes compared by setStatus; startSignal stores STATUS_INICIANDO in radioStatus.
     */
    companion object {
        private const val AAC_BUFFER_CAPACITY_MS = 2500
        private const val AAC_DECODER_CAPACITY_MS = 700

        var STATUS_PROGRESS = -1
            private set
        val STATUS_INICIANDO = 0
        var STATUS_BUFFER = 1
            private set
        var STATUS_AL_AIRE = 2
            private set
        var STATUS_DETENIDO = 3
            private set
        var STATUS_LALA = 5
            private set

    }

}
