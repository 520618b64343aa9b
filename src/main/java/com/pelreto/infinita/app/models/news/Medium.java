/*
 * Gson model holding a single url, read through getUrl.
 */
package com.pelreto.infinita.app.models.news;

import com.google.gson.annotations.Expose;

public class Medium {

    @Expose private String url;

    public String getUrl() {
        return url;
    }
}
