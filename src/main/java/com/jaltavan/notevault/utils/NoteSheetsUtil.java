/*
 * Helpers for note sheet image files: ordering picked image URIs by capture time, copying an image
 * from a content URI or a server response into app storage while hashing it, and deleting a stored
 * file. Both save methods return a Tupel with the stored absolute path first and the lowercase hex
 * SHA-256 hash second.
 */
package com.jaltavan.notevault.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import okhttp3.ResponseBody;

public class NoteSheetsUtil {

    /**
     * Uses the EXIF DateTime tag, parsed in the "yyyy:MM:dd HH:mm:ss" form, as milliseconds since
     * the epoch. Without the tag it falls back to the last-modified time of a file at the URI's
     * path, which java.io.File reports as 0 when no such file exists. Read or parse errors are
     * rethrown unchecked.
     */
    private static long getImageTimestamp(Context context, Uri imageUri) {
        try (InputStream inputStream = context.getContentResolver().openInputStream(imageUri)) {
            ExifInterface exif = new ExifInterface(inputStream);
            String timestamp = exif.getAttribute(ExifInterface.TAG_DATETIME);

            if (timestamp != null) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.getDefault());
                Date date = sdf.parse(timestamp);
                return date != null ? date.getTime() : 0;
            } else {
                File imageFile = new File(imageUri.getPath());
                return imageFile.lastModified();
            }
        } catch (IOException | ParseException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Sorts the array in place by timestamp, oldest first. Collections.sort is stable, so equal
     * timestamps keep their input order; timestamps 300, 100 and 200 give the order second, third,
     * first.
     */
    public static void sortNoteSheetsByTimestamp(Context context, Uri[] uris) {
        ArrayList<UriTimestamp> uriTimestamps = new ArrayList<>();

        for (Uri uri : uris) {
            long timestamp = getImageTimestamp(context, uri);
            uriTimestamps.add(new UriTimestamp(uri, timestamp));
        }

        Collections.sort(uriTimestamps, Comparator.comparingLong(UriTimestamp::getTimestamp));

        for (int i = 0; i < uriTimestamps.size(); i++) {
            uris[i] = uriTimestamps.get(i).getUri();
        }
    }

    public static Tupel<String, String> saveImageInternally(ContentResolver cr, Uri uri, File filesDir) {
        try (InputStream inputStream = cr.openInputStream(uri)) {
            // A random part keeps the names of sheets saved in the same millisecond apart.
            File file = new File(filesDir, "saved_image_" + UUID.randomUUID() + ".jpg");

            try (OutputStream outputStream = Files.newOutputStream(file.toPath())) {
                // The digest is fed exactly the bytes written to the file, so the hash matches the
                // stored content.
                MessageDigest digest = MessageDigest.getInstance("SHA-256");
                byte[] buffer = new byte[4096];
                int bytesRead;

                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, bytesRead);
                    digest.update(buffer, 0, bytesRead);
                }

                byte[] hashBytes = digest.digest();
                StringBuilder hashString = new StringBuilder();
                for (byte b : hashBytes) {
                    // Each byte becomes two lowercase hex digits, so (byte) -1 gives "ff" and 10
                    // gives "0a", 64 characters in all.
                    hashString.append(String.format("%02x", b));
                }

                // Gib den absoluten Pfad und den Hash zurück
                return new Tupel<>(file.getAbsolutePath(), hashString.toString());
            }
        } catch (IOException e) {
            // On a read or write failure the trace is printed and null is returned instead of a
            // Tupel.
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
        return null;
    }

    /**
     * Works like saveImageInternally but for a downloaded body, and any I/O failure is rethrown
     * unchecked rather than returning null.
     */
    public static Tupel<String, String> saveImageFromServer(ResponseBody responseBody, File filesDir) {
        File file = new File(filesDir, "saved_image_" + UUID.randomUUID() + ".jpg");

        // Hole den InputStream vom ResponseBody
        try (InputStream inputStream = responseBody.byteStream();
             FileOutputStream outputStream = new FileOutputStream(file)) {

            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] buffer = new byte[4096];
            int bytesRead;

            // Lese die Bilddaten vom Server und schreibe sie in die Datei
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
                digest.update(buffer, 0, bytesRead);
            }

            // Gewinne den Hash
            byte[] hashBytes = digest.digest();
            StringBuilder hashString = new StringBuilder();
            for (byte b : hashBytes) {
                hashString.append(String.format("%02x", b));
            }

            // Rückgabe des absoluten Pfads und des Hashs
            return new Tupel<>(file.getAbsolutePath(), hashString.toString());

        } catch (IOException | NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Files.delete throws NoSuchFileException when the file is already gone, unlike File.delete,
     * which only returns false.
     */
    public static void deleteNoteSheet(String absolutePath) throws IOException {
        File file = new File(absolutePath);
        Files.delete(file.toPath());
    }

}
