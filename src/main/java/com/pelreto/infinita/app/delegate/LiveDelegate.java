/*
 * Callback interface whose single method, live, takes no arguments.
 */
package com.pelreto.infinita.app.delegate;

public interface LiveDelegate {
    void live();
}
