/*
 * Describes one modified song result: a serverID plus a list of outdated_note_sheets strings. Both
 * fields start null and are filled only through their setters.
 */
package com.jaltavan.notevault.network.sync.models;

import java.util.List;

public class SongModifyResponse {

    private List<String> outdated_note_sheets;

    private String serverID;

    public List<String> getOutdated_note_sheets() {
        return outdated_note_sheets;
    }

    public void setOutdated_note_sheets(List<String> outdated_note_sheets) {
        this.outdated_note_sheets = outdated_note_sheets;
    }

    public String getServerID() {
        return serverID;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

}
