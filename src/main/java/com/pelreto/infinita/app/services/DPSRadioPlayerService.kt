package com.pelreto.infinita.app.services

import com.pelreto.infinita.app.models.Media
import com.pelreto.infinita.app.models.Signal

private const val TAG = "DPSRadioPlayerService"
const val REQUEST_CODE = 101
const val ACTION_RESTORE_STATE = "restoreState"
const val EXTRA_LOAD_TIMESTAMP = "extraTimestamp"
const val ACTION_LOAD = "reload"
const val ACTION_LOAD_TIMESTAMP = "loadTimestamp"
private const val CHANNEL_ID = "com.pelreto.infinita.app.channel"
private const val NOTIFICATION_ID = 411
/**
 * Both stay null until assigned, so readers must handle null.
 */
var APP_CONFIG: Media? = null
var SELECTED_SIGNAL: Signal? = null

/**
 * The when has no else branch, so a new state will not compile until it gets a label here.
 */
val DPSRadioPlayerState.description: String
    get() = when (this) {
        DPSRadioPlayerState.LOADING -> "Cargando"
        DPSRadioPlayerState.PLAYING -> "En vivo"
        DPSRadioPlayerState.PAUSED -> "Pausado"
        DPSRadioPlayerState.FAILED -> "No se pudo establecer conexión"
        DPSRadioPlayerState.NETWORK_INTERRUPTED -> "Se perdió la conexión, reconectando..."
    }
