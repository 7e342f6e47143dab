package com.ixtavik.dlna.mediarender;

import java.util.Locale;

/**
 * UPnP times and the kinds of media items. A UPnP time is "H:MM:SS", with an optional fraction
 * of a second ("H:MM:SS.FFF").
 */
public class MediaUtil {

    /** For example 90500 ms gives "0:01:30". */
    public static String toTimeString(int ms) {
        int seconds = ms / 1000;
        return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /**
     * Milliseconds of the time after the '=' (the whole text when there is none): for example
     * "REL_TIME=00:01:30" gives 90000 and "=00:01:30.500" gives 90500. Text that holds no number
     * throws NumberFormatException.
     */
    public static int parseTime(String text) {
        String[] parts = text.substring(text.indexOf('=') + 1).trim().split(":");
        double seconds = 0;
        for (String part : parts) {
            seconds = seconds * 60 + Double.parseDouble(part);
        }
        return (int) Math.round(seconds * 1000);
    }

    public static boolean isMusicItem(DlnaMediaItem item) {
        return item.getObjectClass().startsWith("object.item.audioItem");
    }

    public static boolean isVideoItem(DlnaMediaItem item) {
        return item.getObjectClass().startsWith("object.item.videoItem");
    }

    public static boolean isImageItem(DlnaMediaItem item) {
        return item.getObjectClass().startsWith("object.item.imageItem");
    }
}
