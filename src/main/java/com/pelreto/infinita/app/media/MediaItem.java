/*
 * Mutable holder for one song's path, album and title, filled through its three setters.
 */
package com.pelreto.infinita.app.media;

/**
 * One entry of the player's song list (PlayerConstants.SONGS_LIST).
 */
public class MediaItem {

    private String path;
    private String album;
    private String title;

    public void setPath(String path) {
        this.path = path;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
