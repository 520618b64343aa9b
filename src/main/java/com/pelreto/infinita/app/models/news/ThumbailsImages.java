/*
 * Gson data model for the image renditions of a news item in a JSON payload, with one field per
 * rendition type. Gson fills the fields by reflection during deserialization, and callers read
 * them through the getters, while the setters let code build or change an instance by hand. A
 * rendition key missing from the JSON leaves its field null, so every getter here may return null.
 */
package com.pelreto.infinita.app.models.news;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ThumbailsImages {

    /**
     * SerializedName maps the hyphenated JSON key onto the camel-case field, since a hyphen is not
     * legal in a Java identifier; the next five fields work the same way.
     */
    @SerializedName("content-slide-thumbnail")
    @Expose
    private ContentSlideThumbnail contentSlideThumbnail;
    /**
     * Expose only has an effect when the Gson instance is built with
     * excludeFieldsWithoutExposeAnnotation; otherwise Gson handles every field whether or not it
     * is annotated.
     */
    @SerializedName("blog-one")
    @Expose
    private BlogOne blogOne;
    @SerializedName("small-square")
    @Expose
    private SmallSquare smallSquare;
    @SerializedName("half-landscape")
    @Expose
    private HalfLandscape halfLandscape;
    @SerializedName("featured-image")
    @Expose
    private FeaturedImage featuredImage;
    @SerializedName("gallery-links")
    @Expose
    private GalleryLinks galleryLinks;
    /**
     * With no SerializedName, Gson matches these last three fields by their own names, so the JSON
     * keys must be exactly thumbnail, medium and full.
     */
    @Expose
    private Thumbnail thumbnail;
    @Expose
    private Medium medium;
    @Expose
    private Full full;


    public Full getFull() {
        return full;
    }

    public void setFull(Full full) {
        this.full = full;
    }

    public Thumbnail getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(Thumbnail thumbnail) {
        this.thumbnail = thumbnail;
    }

    public Medium getMedium() {
        return medium;
    }

    public void setMedium(Medium medium) {
        this.medium = medium;
    }

    /**
     * @return The contentSlideThumbnail
     */
    public ContentSlideThumbnail getContentSlideThumbnail() {
        return contentSlideThumbnail;
    }

    /**
     * @param contentSlideThumbnail The content-slide-thumbnail
     */
    public void setContentSlideThumbnail(ContentSlideThumbnail contentSlideThumbnail) {
        this.contentSlideThumbnail = contentSlideThumbnail;
    }

    /**
     * @return The blogOne
     */
    public BlogOne getBlogOne() {
        return blogOne;
    }

    /**
     * @param blogOne The blog-one
     */
    public void setBlogOne(BlogOne blogOne) {
        this.blogOne = blogOne;
    }

    /**
     * @return The smallSquare
     */
    public SmallSquare getSmallSquare() {
        return smallSquare;
    }

    /**
     * @param smallSquare The small-square
     */
    public void setSmallSquare(SmallSquare smallSquare) {
        this.smallSquare = smallSquare;
    }

    /**
     * @return The halfLandscape
     */
    public HalfLandscape getHalfLandscape() {
        return halfLandscape;
    }

    /**
     * @param halfLandscape The half-landscape
     */
    public void setHalfLandscape(HalfLandscape halfLandscape) {
        this.halfLandscape = halfLandscape;
    }

    /**
     * @return The featuredImage
     */
    public FeaturedImage getFeaturedImage() {
        return featuredImage;
    }

    /**
     * @param featuredImage The featured-image
     */
    public void setFeaturedImage(FeaturedImage featuredImage) {
        this.featuredImage = featuredImage;
    }

    /**
     * @return The galleryLinks
     */
    public GalleryLinks getGalleryLinks() {
        return galleryLinks;
    }

    /**
     * @param galleryLinks The gallery-links
     */
    public void setGalleryLinks(GalleryLinks galleryLinks) {
        this.galleryLinks = galleryLinks;
    }

}
