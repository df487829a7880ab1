/*
 * Wraps a list of server ID strings, null until setServerIDs stores one and returned as that same
 * reference.
 */
package com.jaltavan.notevault.network.sync.models;

import java.util.List;

public class FetchResponse {

    private List<String> serverIDs;

    public List<String> getServerIDs() {
        return serverIDs;
    }

    public void setServerIDs(List<String> serverIDs) {
        this.serverIDs = serverIDs;
    }
}
