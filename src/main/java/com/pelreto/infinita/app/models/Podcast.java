/*
 * Gson model of a podcast post. It holds the title, date, thumbnail sizes and attachments: the
 * shape of NewDetailsModel without content or url.
 */
package com.pelreto.infinita.app.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.pelreto.infinita.app.models.news.ThumbailsImages;

import java.util.List;

public class Podcast {

    @Expose private String title;
    @Expose private String date;
    @Expose @SerializedName("thumbnail_images") private ThumbailsImages thumbnailImages;
    /**
     * Null when the feed has no attachments key.
     */
    @Expose private List<Attachments> attachments;

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }

    public ThumbailsImages getThumbnailImages() {
        return thumbnailImages;
    }

    public List<Attachments> getAttachments() {
        return attachments;
    }
}
