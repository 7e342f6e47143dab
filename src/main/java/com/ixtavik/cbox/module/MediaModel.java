package com.ixtavik.cbox.module;

/** What is known of the media that a channel plays: its URL, title, artist, album and cover. */
public class MediaModel {
    private String url;
    private String title;
    private String artist;
    private String album;
    private String albumUri;

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setAlbumUri(String albumUri) {
        this.albumUri = albumUri;
    }
}
