/*
 * Playback phases posted on the EventBus and mapped to notification text.
 */
package com.pelreto.infinita.app.services

enum class DPSRadioPlayerState {
    PLAYING, PAUSED, FAILED, NETWORK_INTERRUPTED, LOADING
}
