package com.ixtavik.dlna.mediarender;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;

/**
 * Reads the DIDL-Lite metadata that a controller sends with SetAVTransportURI.
 */
public class MediaItemParser {

    /**
     * The first value of each field (dc:title, upnp:artist or else dc:creator, upnp:album,
     * upnp:albumArtURI, upnp:class, res), matched by their local names. Returns null when the text
     * does not parse (a controller may send "NOT_IMPLEMENTED").
     */
    public static DlnaMediaItem parse(String didl) {
        DlnaMediaItem item = new DlnaMediaItem();
        String creator = "";
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(didl));
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                if (name.equals("title") && item.getTitle().isEmpty()) {
                    item.setTitle(parser.nextText());
                } else if (name.equals("artist") && item.getArtist().isEmpty()) {
                    item.setArtist(parser.nextText());
                } else if (name.equals("creator") && creator.isEmpty()) {
                    creator = parser.nextText();
                } else if (name.equals("album") && item.getAlbum().isEmpty()) {
                    item.setAlbum(parser.nextText());
                } else if (name.equals("albumArtURI") && item.getAlbumIconUri().isEmpty()) {
                    item.setAlbumIconUri(parser.nextText());
                } else if (name.equals("class") && item.getObjectClass().isEmpty()) {
                    item.setObjectClass(parser.nextText());
                } else if (name.equals("res") && item.getUri().isEmpty()) {
                    item.setUri(parser.nextText());
                }
            }
        } catch (XmlPullParserException e) {
            return null;
        } catch (IOException e) {
            return null;
        }
        if (item.getArtist().isEmpty()) {
            item.setArtist(creator);
        }
        return item;
    }
}
