/*
 * Checks that NoteSheetsUtil.sortNoteSheetsByTimestamp reorders an array of image URIs in place,
 * oldest first. It reads the EXIF date where an image has one and the file's last-modified time
 * where it has none.
 */
package com.jaltavan.notevault;

import static org.junit.Assert.assertArrayEquals;

import android.media.ExifInterface;
import android.net.Uri;

import com.jaltavan.notevault.utils.NoteSheetsUtil;

import org.junit.Test;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class NoteSheetsUtilTest extends AppTest {

    @Test
    public void sortsByExifTimeOldestFirstAndFallsBackToTheFileTime() throws Exception {
        Uri newest = Uri.fromFile(withExifTime("newest.jpg", "2021:06:01 10:00:00"));
        Uri oldest = Uri.fromFile(withExifTime("oldest.jpg", "2019:06:01 10:00:00"));
        File noExif = writeImage("no-exif.jpg", 0x777777);
        // The 2020 last-modified time falls between the two EXIF years, so this file lands in the
        // middle only if the sort reads the file time when EXIF is missing.
        noExif.setLastModified(new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.getDefault()).parse("2020:06:01 10:00:00").getTime());
        Uri middle = Uri.fromFile(noExif);

        Uri[] uris = {newest, middle, oldest};
        NoteSheetsUtil.sortNoteSheetsByTimestamp(context, uris);

        assertArrayEquals(new Uri[]{oldest, middle, newest}, uris);
    }

    /**
     * saveAttributes writes the DateTime tag back into the file before the sort reads it.
     */
    private File withExifTime(String name, String dateTime) throws Exception {
        File file = writeImage(name, 0x888888);
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_DATETIME, dateTime);
        exif.saveAttributes();
        return file;
    }
}
