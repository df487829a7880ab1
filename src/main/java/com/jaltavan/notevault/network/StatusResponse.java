package com.jaltavan.notevault.network;

/**
 * The server's plain answer to a registration: a status and a message.
 */
public class StatusResponse {
    private String status;
    private String message;
}
