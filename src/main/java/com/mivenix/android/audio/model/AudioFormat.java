package com.mivenix.android.audio.model;

/**
 * Target formats of AndroidAudioConverter; the lower-case name is the output file's extension.
 */
public enum AudioFormat {
    MP3,
    AAC
}
