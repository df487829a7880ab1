/*
 * Holds a list of CreateResponse entries for a batch create; the field stays null until
 * setCreateResponses stores a list.
 */
package com.jaltavan.notevault.network.sync.models;

import java.util.List;

public class BatchCreateResponse {

    private List<CreateResponse> createResponses;

    public List<CreateResponse> getCreateResponses() {
        return createResponses;
    }

    public void setCreateResponses(List<CreateResponse> createResponses) {
        this.createResponses = createResponses;
    }
}
