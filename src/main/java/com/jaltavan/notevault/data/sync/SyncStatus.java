package com.jaltavan.notevault.data.sync;

/**
 * Where a song or note sheet stands against the server.
 */
public enum SyncStatus {
    CREATED,
    MODIFIED,
    DELETED,
    SYNCED,
    REMOTE_MODIFIED
}
