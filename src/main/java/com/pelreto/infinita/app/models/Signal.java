/*
 * Gson model holding a stream's name and url, read through getters.
 */
package com.pelreto.infinita.app.models;

import com.google.gson.annotations.Expose;

/**
 * One stream mount. status flags the principal signal.
 */
public class Signal {

    @Expose private String name;
    @Expose private String url;
    /**
     * A primitive, so an absent key leaves it false.
     */
    @Expose private boolean status;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public boolean isStatus() {
        return status;
    }
}
