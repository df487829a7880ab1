package com.jaltavan.notevault.network.sync.models;

/**
 * The server's answer to a note sheet upload: the song, the sent file name and the server's file
 * name for it.
 */
public class UploadResponse {
    private String serverID;
    private String localFile;
    private String serverFile;

    public String getServerID() {
        return serverID;
    }

    public String getLocalFile() {
        return localFile;
    }

    public String getServerFile() {
        return serverFile;
    }
}
