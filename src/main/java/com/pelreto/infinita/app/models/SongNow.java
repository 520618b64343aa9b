package com.pelreto.infinita.app.models;

import android.graphics.Bitmap;

import com.google.gson.annotations.Expose;

public class SongNow {

    /**
     * Numbers are boxed Integer, so a key absent from the JSON leaves null. Unboxing the result of
     * getId, getDuration, getVotes, getSumvotes or getSerial into an int then throws
     * NullPointerException.
     */
    @Expose private Integer id;
    @Expose private String ath;
    @Expose private String artist;
    @Expose private String anr;
    @Expose private String aor;
    @Expose private String song;
    @Expose private Integer duration;
    @Expose private String album;
    @Expose private String sth;
    @Expose private String snr;
    @Expose private String sor;
    @Expose private String lyric;
    @Expose private Integer votes;
    @Expose private Integer sumvotes;
    @Expose private Integer serial;
    private Bitmap currentBitmapBlockScreen;
    private Bitmap currentBitmapNotification;

    /**
     * 
     * @return
     *     The id
     */
    public Integer getId() {
        return id;
    }

    /**
     * 
     * @param id
     *     The id
     */
    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * 
     * @return
     *     The artist
     */
    public String getArtist() {
        return artist;
    }

    /**
     * 
     * @param artist
     *     The artist
     */
    public void setArtist(String artist) {
        this.artist = artist;
    }

    /**
     * 
     * @return
     *     The ath
     */
    public String getAth() {
        return ath;
    }

    /**
     * 
     * @param ath
     *     The ath
     */
    public void setAth(String ath) {
        this.ath = ath;
    }

    /**
     * 
     * @return
     *     The anr
     */
    public String getAnr() {
        return anr;
    }

    /**
     * 
     * @param anr
     *     The anr
     */
    public void setAnr(String anr) {
        this.anr = anr;
    }

    /**
     * 
     * @return
     *     The aor
     */
    public String getAor() {
        return aor;
    }

    /**
     * 
     * @param aor
     *     The aor
     */
    public void setAor(String aor) {
        this.aor = aor;
    }

    /**
     * 
     * @return
     *     The song
     */
    public String getSong() {
        return song;
    }

    /**
     * 
     * @param song
     *     The song
     */
    public void setSong(String song) {
        this.song = song;
    }

    /**
     * 
     * @return
     *     The duration
     */
    public Integer getDuration() {
        return duration;
    }

    /**
     * 
     * @param duration
     *     The duration
     */
    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    /**
     * 
     * @return
     *     The album
     */
    public String getAlbum() {
        return album;
    }

    /**
     * 
     * @param album
     *     The album
     */
    public void setAlbum(String album) {
        this.album = album;
    }

    /**
     * 
     * @return
     *     The sth
     */
    public String getSth() {
        return sth;
    }

    /**
     * 
     * @param sth
     *     The sth
     */
    public void setSth(String sth) {
        this.sth = sth;
    }

    /**
     * 
     * @return
     *     The snr
     */
    public String getSnr() {
        return snr;
    }

    /**
     * 
     * @param snr
     *     The snr
     */
    public void setSnr(String snr) {
        this.snr = snr;
    }

    /**
     * 
     * @return
     *     The sor
     */
    public String getSor() {
        return sor;
    }

    /**
     * 
     * @param sor
     *     The sor
     */
    public void setSor(String sor) {
        this.sor = sor;
    }

    /**
     * 
     * @return
     *     The lyric
     */
    public String getLyric() {
        return lyric;
    }

    /**
     * 
     * @param lyric
     *     The lyric
     */
    public void setLyric(String lyric) {
        this.lyric = lyric;
    }

    /**
     * 
     * @return
     *     The votes
     */
    public Integer getVotes() {
        return votes;
    }

    /**
     * 
     * @param votes
     *     The votes
     */
    public void setVotes(Integer votes) {
        this.votes = votes;
    }

    /**
     * 
     * @return
     *     The sumvotes
     */
    public Integer getSumvotes() {
        return sumvotes;
    }

    /**
     * 
     * @param sumvotes
     *     The sumvotes
     */
    public void setSumvotes(Integer sumvotes) {
        this.sumvotes = sumvotes;
    }

    /**
     *
     * @return
     *     The serial
     */
    public Integer getSerial() {
        return serial;
    }

    /**
     *
     * @param serial
     *     The serial
     */
    public void setSerial(Integer serial) {
        this.serial = serial;
    }

    /**
     * Returns null until setCurrentBitmapBlockScreen has been called on this instance.
     */
    public Bitmap getCurrentBitmapBlockScreen() {
        return currentBitmapBlockScreen;
    }

    public void setCurrentBitmapBlockScreen(Bitmap currentBitmapBlockScreen) {
        this.currentBitmapBlockScreen = currentBitmapBlockScreen;
    }

    /**
     * Returns null until setCurrentBitmapNotification has been called on this instance.
     */
    public Bitmap getCurrentBitmapNotification() {
        return currentBitmapNotification;
    }

    public void setCurrentBitmapNotification(Bitmap currentBitmapNotification) {
        this.currentBitmapNotification = currentBitmapNotification;
    }
}
