package com.valrelin.anniversaryvideomaker.music;

/**
 * One song row of the music lists: file path, display name and duration in milliseconds.
 */
public class MyAudioVideo {
    public String music_path;
    public String display_name;
    public long duration;
}
