package com.jaltavan.notevault.network.sync.models;

import com.jaltavan.notevault.data.entities.Song;

/**
 * A new song as the server receives it; the server answers its localID with a server ID.
 */
public class SongCreateRequest {
    private final int localID;
    private final String title;
    private final String composer;
    private final String genre;
    private final int year;

    public SongCreateRequest(Song song) {
        this.localID = song.getLocalID();
        this.title = song.getTitle();
        this.composer = song.getComposer();
        this.genre = song.getGenre();
        this.year = song.getYear();
    }
}
