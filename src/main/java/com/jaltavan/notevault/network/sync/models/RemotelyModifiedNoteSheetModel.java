/*
 * Plain holder for three strings, filename, server_filename and hash, describing one note sheet;
 * no constructor is declared, so each field starts null until its setter runs.
 */
package com.jaltavan.notevault.network.sync.models;

public class RemotelyModifiedNoteSheetModel {

    private String filename;
    private String server_filename;
    private String hash;

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getServer_filename() {
        return server_filename;
    }

    public void setServer_filename(String server_filename) {
        this.server_filename = server_filename;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }
}
