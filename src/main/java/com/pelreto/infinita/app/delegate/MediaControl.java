/*
 * Start and stop callbacks; PlayerConstants.MEDIA_CONTROL is a static field of this type.
 */
package com.pelreto.infinita.app.delegate;

public interface MediaControl {
    void start();

    void stop();
}
