/*
 * Gson model of one menu category: its display title and its slug.
 */
package com.pelreto.infinita.app.models;

import com.google.gson.annotations.Expose;

public class MenuCategoria {

    @Expose private String title;
    @Expose private String slug;

    public String getTitle() {
        return title;
    }

    public String getSlug() {
        return slug;
    }
}
