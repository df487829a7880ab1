package com.jaltavan.notevault.utils;

import android.net.Uri;

/**
 * A picked image with its time, the pair that sortNoteSheetsByTimestamp orders.
 */
public class UriTimestamp extends Tupel<Uri, Long> {

    public UriTimestamp(Uri uri, long timestamp) {
        super(uri, timestamp);
    }

    public Uri getUri() {
        return getValue00();
    }

    public long getTimestamp() {
        return getValue01();
    }
}
