/*
 * Holds one configuration record that Gson reads from JSON. Each field is bound to a snake_case
 * key through @SerializedName, and the getters and setters only read and write the fields, with no
 * checks or conversion. Every value, including status and use_default_cover, is kept as a String,
 * so callers must parse any flag or number themselves. A key missing from the JSON leaves its
 * field null.
 */
package com.pelreto.infinita.app.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The class has no explicit constructor, so it gets Java's default one, and Gson can build an
 * instance and then fill the fields directly.
 */
public class Media {
    @Expose @SerializedName("status") private String status;
    @Expose @SerializedName("radio_name") private String radioName;
    @Expose @SerializedName("radio_title") private  String radioTitle;
    @Expose @SerializedName("now_live_feed") private  String nowLiveFeed;
    @Expose @SerializedName("last_live_feed") private  String lastLiveFeed;
    @Expose @SerializedName("menu_cat") private String menuCat;
    @Expose @SerializedName("live_video_iframe") private String liveVideoIframe;
    @Expose @SerializedName("live_audio") private String liveAudio;
    @Expose @SerializedName("placeholder") private  String placeholder;
    @Expose @SerializedName("base_api") private  String baseApi;
    @Expose @SerializedName("base_url") private  String baseUrl;
    @Expose @SerializedName("twitter_username") private  String twitterUsername;
    @Expose @SerializedName("fb_username") private String fbUsername;
    @Expose @SerializedName("whatsapp_number") private  String whatsappNumber;
    /**
     * Declared last, but its accessors come first. Field order has no effect on how Gson maps the
     * keys. Like the other fields it stays text, so any comparison against a flag value is done by
     * the caller.
     */
    @Expose @SerializedName("use_default_cover") private String useDefaultCover;

    public String getUseDefaultCover() {
        return useDefaultCover;
    }

    /**
     * No setter validates its input: null or an empty string is stored as given and returned
     * unchanged by the matching getter.
     */
    public void setUseDefaultCover(String useDefaultCover) {
        this.useDefaultCover = useDefaultCover;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getRadioName() {
        return radioName;
    }

    public void setRadioName(String radioName) {
        this.radioName = radioName;
    }

    public String getRadioTitle() {
        return radioTitle;
    }

    public void setRadioTitle(String radioTitle) {
        this.radioTitle = radioTitle;
    }

    public String getNowLiveFeed() {
        return nowLiveFeed;
    }

    public void setNowLiveFeed(String nowLiveFeed) {
        this.nowLiveFeed = nowLiveFeed;
    }

    public String getLastLiveFeed() {
        return lastLiveFeed;
    }

    public void setLastLiveFeed(String lastLiveFeed) {
        this.lastLiveFeed = lastLiveFeed;
    }

    public String getMenuCat() {
        return menuCat;
    }

    public void setMenuCat(String menuCat) {
        this.menuCat = menuCat;
    }

    public String getLiveVideoIframe() {
        return liveVideoIframe;
    }

    public void setLiveVideoIframe(String liveVideoIframe) {
        this.liveVideoIframe = liveVideoIframe;
    }

    public String getLiveAudio() {
        return liveAudio;
    }

    public void setLiveAudio(String liveAudio) {
        this.liveAudio = liveAudio;
    }

    public String getPlaceholder() {
        return placeholder;
    }

    public void setPlaceholder(String placeholder) {
        this.placeholder = placeholder;
    }

    public String getBaseApi() {
        return baseApi;
    }

    public void setBaseApi(String baseApi) {
        this.baseApi = baseApi;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getTwitterUsername() {
        return twitterUsername;
    }

    public void setTwitterUsername(String twitterUsername) {
        this.twitterUsername = twitterUsername;
    }

    public String getFbUsername() {
        return fbUsername;
    }

    public void setFbUsername(String fbUsername) {
        this.fbUsername = fbUsername;
    }

    public String getWhatsappNumber() {
        return whatsappNumber;
    }

    public void setWhatsappNumber(String whatsappNumber) {
        this.whatsappNumber = whatsappNumber;
    }
}
