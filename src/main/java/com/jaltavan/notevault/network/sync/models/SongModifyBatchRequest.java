/*
 * Wraps a list of SongModifyRequest items as one batch; the constructor keeps the given list
 * reference, and setSongs can replace it later.
 */
package com.jaltavan.notevault.network.sync.models;

import java.util.List;

public class SongModifyBatchRequest {

    private List<SongModifyRequest> songs;

    public SongModifyBatchRequest(List<SongModifyRequest> songs) {
        this.songs = songs;
    }

    public List<SongModifyRequest> getSongs() {
        return songs;
    }

    public void setSongs(List<SongModifyRequest> songs) {
        this.songs = songs;
    }

}
