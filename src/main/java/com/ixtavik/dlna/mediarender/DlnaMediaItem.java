/*
 * Holds one media item's URI, title, artist, album, album icon URI and object class. Every field
 * starts as "" and each setter turns null into "", so the getters never return null.
 */
package com.ixtavik.dlna.mediarender;

public class DlnaMediaItem {
    private String uri = "";
    private String title = "";
    private String artist = "";
    private String album = "";
    private String albumIconUri = "";
    /**
     * MediaUtil checks this to decide between music, video and image. When no metadata is parsed,
     * setAvTransportUri sets it to "object.item.imageItem" or "object.item.videoItem".
     */
    private String objectClass = "";

    public DlnaMediaItem() {

    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        // Mapping null to "" here, as in every setter, lets callers call equals or concatenate on
        // getter results without null checks.
        if (title == null) {
            this.title = "";
        } else {
            this.title = title;
        }
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        if (artist == null) {
            this.artist = "";
        } else {
            this.artist = artist;
        }
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        if (album == null) {
            this.album = "";
        } else {
            this.album = album;
        }
    }

    public String getObjectClass() {
        return objectClass;
    }

    public void setObjectClass(String objectClass) {
        if (objectClass == null) {
            this.objectClass = "";
        } else {
            this.objectClass = objectClass;
        }
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        if (uri == null) {
            this.uri = "";
        } else {
            this.uri = uri;
        }
    }

    public String getAlbumIconUri() {
        return albumIconUri;
    }

    public void setAlbumIconUri(String albumIconUri) {
        if (albumIconUri == null) {
            this.albumIconUri = "";
        } else {
            this.albumIconUri = albumIconUri;
        }
    }

    @Override
    public String toString() {
        return "DlnaMediaModel{" +
                "uri='" + uri + '\'' +
                ", title='" + title + '\'' +
                ", artist='" + artist + '\'' +
                ", album='" + album + '\'' +
                ", albumiconuri='" + albumIconUri + '\'' +
                ", objectclass='" + objectClass + '\'' +
                '}';
    }
}
