package com.jaltavan.notevault.network;

/**
 * Generic callback interface for handling asynchronous API responses.
 */
public interface APICallback {

    /**
     * Called when the API call was successful.
     */
    void onSuccess();

    /**
     * Called when the API call failed.
     *
     * @param message the error message describing the failure
     */
    void onError(String message);
}
