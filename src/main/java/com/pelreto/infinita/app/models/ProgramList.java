/*
 * Gson model of one program entry: id, title and image. The id is an Integer, so a missing key
 * gives null, not 0.
 */
package com.pelreto.infinita.app.models;

import com.google.gson.annotations.Expose;

public class ProgramList {

    @Expose private Integer id;
    @Expose private String title;
    @Expose private String image;

    public Integer getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }
}
