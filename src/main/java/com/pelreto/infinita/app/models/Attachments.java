/*
 * Gson model of one attachment, exposing only its url.
 */
package com.pelreto.infinita.app.models;

import com.google.gson.annotations.Expose;

public class Attachments {

    @Expose private String url;

    public String getUrl() {
        return url;
    }
}
