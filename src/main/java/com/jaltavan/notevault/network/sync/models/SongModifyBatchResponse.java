/*
 * Holds SongModifyResponse entries under modifiedServerObjects; unlike BatchModifyResponse the
 * entries are objects rather than strings, and the list is null until set.
 */
package com.jaltavan.notevault.network.sync.models;

import java.util.List;

public class SongModifyBatchResponse {

    private List<SongModifyResponse> modifiedServerObjects;

    public List<SongModifyResponse> getModifiedServerObjects() {
        return modifiedServerObjects;
    }

    public void setModifiedServerObjects(List<SongModifyResponse> modifiedServerObjects) {
        this.modifiedServerObjects = modifiedServerObjects;
    }

}
