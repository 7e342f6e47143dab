package com.ixtavik.dlna.mediarender;

/* PLACEHOLDER: compiles only; its issue replaces it. */
public class MediaUtil {
    public static String toTimeString(int ms) { throw new UnsupportedOperationException(); }
    public static int parseTime(String text) { throw new UnsupportedOperationException(); }
    public static boolean isMusicItem(DlnaMediaItem item) { throw new UnsupportedOperationException(); }
    public static boolean isVideoItem(DlnaMediaItem item) { throw new UnsupportedOperationException(); }
    public static boolean isImageItem(DlnaMediaItem item) { throw new UnsupportedOperationException(); }
}
