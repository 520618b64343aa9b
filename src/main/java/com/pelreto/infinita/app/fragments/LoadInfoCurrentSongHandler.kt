/*
 * Handles a current-song response on behalf of a HomeFragment, writing the song into the
 * fragment's fields and views and loading its anr image through the fragment's shared target. It
 * then chains two more getInfoNow requests, the first with true and the second with false. The
 * first result is stored as songLive and the second as songMusic, after which songLive's aor and
 * ath images are loaded as the live bitmaps. The fragment's views must already be created, since
 * the title, art and ahoraSuena fields are lateinit.
 */
package com.pelreto.infinita.app.fragments

import android.util.Log

import com.pelreto.infinita.app.models.SongNow
import com.pelreto.infinita.app.services.ServiceManager
import com.pelreto.infinita.app.utils.PlayerConstants
import com.pelreto.infinita.app.utils.SystemUtils
import com.squareup.picasso.Picasso

import java.util.ArrayList

class LoadInfoCurrentSongHandler(private val fragment: HomeFragment) : ServiceManager.ServiceManagerHandler<SongNow>() {

    /**
     * Any exception, including an uninitialized view or a null field, is logged and ends the
     * handling; the requests already started keep running.
     */
    override fun loaded(data: SongNow) {
        super.loaded(data)
        try {
            fragment.songNow = data
            fragment.titleActual = data.song
            fragment.artActual = data.artist
            fragment.title.text = data.song
            fragment.art.text = data.artist
            fragment.ahoraSuena.text = "Ahora suena : " + fragment.artActual + " - " + fragment.titleActual

            Picasso.get()
                .load(fragment.songNow!!.anr)
                .into(fragment.target)

            fragment.serviceManager!!.getInfoNow(object : ServiceManager.ServiceManagerHandler<SongNow>() {
                override fun loaded(data: SongNow) {
                    super.loaded(data)
                    fragment.songLive = data

                    fragment.serviceManager!!.getInfoNow(object : ServiceManager.ServiceManagerHandler<SongNow>() {
                        override fun loaded(data: SongNow) {
                            super.loaded(data)
                            fragment.songMusic = data
                            val list = ArrayList<String>()
                            // The artwork comes from songLive, set by the outer request, not from
                            // the songMusic result just received.
                            list.add(fragment.songLive!!.aor)
                            list.add(fragment.songLive!!.ath)
                            fragment.loadImage(list, object : HomeFragment.DelegateSucess() {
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
                    }, false)
                }
            }, true)


            // The song is added to the shared list only when PlayerConstants.SONGS_LIST exists.
            if (PlayerConstants.SONGS_LIST != null) {
                PlayerConstants.addItem(SystemUtils.convertModel(fragment.songNow))
            }

        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("Error loadInfoCurrent ", "--> " + e.message)
        }

    }

    /**
     * A failed fetch leaves the fragment's song, views and artwork unchanged.
     */
    override fun error(error: String) {
        super.error(error)
    }


}
