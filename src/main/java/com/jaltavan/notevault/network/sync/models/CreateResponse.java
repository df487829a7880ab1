package com.jaltavan.notevault.network.sync.models;

/**
 * The server ID given to the song that the client sent under localID.
 */
public class CreateResponse {
    private int localID;
    private String serverID;

    public int getLocalID() {
        return localID;
    }

    public String getServerID() {
        return serverID;
    }
}
