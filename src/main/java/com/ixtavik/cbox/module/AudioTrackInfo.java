package com.ixtavik.cbox.module;

/**
 * Audio stream parameters of a channel; MediaChannelInfo and MediaChannel carry it, and nothing
 * reads a member yet.
 */
public class AudioTrackInfo {
}
