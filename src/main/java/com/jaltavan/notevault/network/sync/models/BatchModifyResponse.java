/*
 * Holds a list of modifiedServerObjects strings; the getter returns the very list the setter
 * stored, or null before any set.
 */
package com.jaltavan.notevault.network.sync.models;

import java.util.List;

public class BatchModifyResponse {

    private List<String> modifiedServerObjects;

    public List<String> getModifiedServerObjects() {
        return modifiedServerObjects;
    }

    public void setModifiedServerObjects(List<String> modifiedServerObjects) {
        this.modifiedServerObjects = modifiedServerObjects;
    }
}
