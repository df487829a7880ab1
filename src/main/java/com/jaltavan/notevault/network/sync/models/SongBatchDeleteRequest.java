package com.jaltavan.notevault.network.sync.models;

import java.util.List;

/**
 * The server IDs of the songs to delete on the server.
 */
public class SongBatchDeleteRequest {
    private final List<String> serverIDs;

    public SongBatchDeleteRequest(List<String> serverIDs) {
        this.serverIDs = serverIDs;
    }
}
