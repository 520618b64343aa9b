package com.pelreto.infinita.app.delegate;

/**
 * Told which signal the menu selector picked: live or music.
 */
public interface DelegateColor {
    void signalLive();

    void signalMusic();
}
