/*
 * Wraps a list of SongCreateRequest items as one batch; the constructor stores the given list as
 * is, and setSongs can swap it for another.
 */
package com.jaltavan.notevault.network.sync.models;

import java.util.List;

public class SongCreateBatchRequest {
    private List<SongCreateRequest> songs;

    public SongCreateBatchRequest(List<SongCreateRequest> songs) {
        this.songs = songs;
    }

    public List<SongCreateRequest> getSongs() {
        return songs;
    }

    public void setSongs(List<SongCreateRequest> songs) {
        this.songs = songs;
    }
}
