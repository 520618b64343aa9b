/*
 * Gson fills the fields from one post's keys, and the getters only read them. No field is a
 * primitive, so any missing key reads as null. Callers must check before use, rudo_key above all.
 */
package com.pelreto.infinita.app.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.pelreto.infinita.app.models.news.ThumbailsImages;

/**
 * Gson model of one post of a news list. rudo_key is absent from posts without a video.
 */
public class NewsModel {

    /**
     * Integer rather than int, so a missing id reads as null instead of 0.
     */
    @Expose private Integer id;
    @Expose private String title;
    @Expose private String date;
    @Expose private String content;
    @Expose private String excerpt;
    @Expose private String url;
    @Expose private String thumbnail;
    @Expose @SerializedName("thumbnail_images") private ThumbailsImages thumbnailImages;
    /**
     * The field name matches the feed key exactly, so no SerializedName is needed, and the getter
     * keeps the underscore.
     */
    @Expose private String rudo_key;

    public Integer getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }

    public String getContent() {
        return content;
    }

    public String getExcerpt() {
        return excerpt;
    }

    public String getUrl() {
        return url;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public ThumbailsImages getThumbnailImages() {
        return thumbnailImages;
    }

    public String getRudo_key() {
        return rudo_key;
    }
}
