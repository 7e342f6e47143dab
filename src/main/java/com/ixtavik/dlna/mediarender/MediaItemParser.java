package com.ixtavik.dlna.mediarender;

/* PLACEHOLDER: compiles only; its issue replaces it. */
public class MediaItemParser {
    public static DlnaMediaItem parse(String didl) { throw new UnsupportedOperationException(); }
}
