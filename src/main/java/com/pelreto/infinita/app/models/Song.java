package com.pelreto.infinita.app.models;

import com.google.gson.annotations.Expose;

public class Song {

    @Expose private String ti;
    @Expose private String song;
    @Expose private String imgsong;
    @Expose private String album;

    /**
     * 
     * @return
     *     The ti
     */
    public String getTi() {
        return ti;
    }

    /**
     * 
     * @param ti
     *     The ti
     */
    public void setTi(String ti) {
        this.ti = ti;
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
     *     The imgsong
     */
    public String getImgsong() {
        return imgsong;
    }

    /**
     * 
     * @param imgsong
     *     The imgsong
     */
    public void setImgsong(String imgsong) {
        this.imgsong = imgsong;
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

}
