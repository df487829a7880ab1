/*
 * Pairs a server file name with a client hash for one note sheet modify request; both come from
 * the constructor and can later be replaced through the setters.
 */
package com.jaltavan.notevault.network.sync.models;

public class NoteSheetModifyRequest {

    private String serverFileName;

    private String clientHash;

    /**
     * Stores both arguments as given, with no null or format checks.
     */
    public NoteSheetModifyRequest(String serverFileName, String clientHash) {
        this.serverFileName = serverFileName;
        this.clientHash = clientHash;
    }

    public String getServerFileName() {
        return serverFileName;
    }

    public void setServerFileName(String serverFileName) {
        this.serverFileName = serverFileName;
    }

    public String getClientHash() {
        return clientHash;
    }

    public void setClientHash(String clientHash) {
        this.clientHash = clientHash;
    }

}
