/*
 * Stub server: a small in-memory replacement of the NoteVault server, which is not in this
 * repository. It serves the endpoints of the app's AuthAPI and SongSyncAPI in the JSON shapes of
 * the app's model classes; the title recognition model is the plain stand-in of TitleRecognition.
 * Start it by hand as the README says; the tests start it themselves.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.BindException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import fi.iki.elonen.NanoHTTPD;

public class NoteVaultServer extends NanoHTTPD {

    private static class User {
        String username;
        String password;
    }

    private static class StoredSong {
        String serverID;
        String title;
        String composer;
        String genre;
        int year;
        boolean deleted;
        LocalDateTime changed = LocalDateTime.now();
        final List<StoredSheet> sheets = new ArrayList<>();
    }

    private static class StoredSheet {
        StoredSong song;
        String filename;
        String serverFilename;
        String hash;
        byte[] bytes;
    }

    private static NoteVaultServer running;

    private final Gson gson = new Gson();
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, StoredSong> songs = new LinkedHashMap<>();
    private final Map<String, StoredSheet> sheets = new HashMap<>();

    public NoteVaultServer(int port) {
        super("localhost", port);
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        new NoteVaultServer(port).start(NanoHTTPD.SOCKET_READ_TIMEOUT, false);
        System.out.println("NoteVault stub server on http://localhost:" + port + "/");
        Thread.currentThread().join();
    }

    /**
     * Starts the server of this process on the port once; where the port is already taken, a
     * server started by hand answers there.
     */
    public static synchronized void startOnce(int port) throws IOException {
        if (running != null) {
            return;
        }
        running = new NoteVaultServer(port);
        try {
            running.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        } catch (BindException e) {
            System.out.println("Port " + port + " is taken; using the server that listens there");
        }
    }

    @Override
    public synchronized Response serve(IHTTPSession session) {
        try {
            Map<String, String> files = new HashMap<>();
            if (session.getMethod() == Method.POST) {
                session.parseBody(files);
            }
            Map<String, String> parms = new HashMap<>(session.getParms());
            // Retrofit gives every part a content type, so NanoHTTPD keeps the text parts in files too.
            for (String name : List.of("serverID", "fileName", "server_filename")) {
                if (files.containsKey(name)) {
                    parms.put(name, new String(Files.readAllBytes(Paths.get(files.get(name))), StandardCharsets.UTF_8));
                }
            }
            JsonObject body = files.containsKey("postData")
                    ? gson.fromJson(files.get("postData"), JsonObject.class) : new JsonObject();
            byte[] image = files.containsKey("image") ? Files.readAllBytes(Paths.get(files.get("image"))) : null;

            switch (session.getUri()) {
                case "/register/": return register(body);
                case "/login/": return login(body);
                case "/sync/songs/create": return create(body);
                case "/sync/songs/modify": return modify(body);
                case "/sync/songs/delete": return delete(body);
                case "/sync/songs/note_sheet/upload": return upload(parms.get("serverID"), parms.get("fileName"), image);
                case "/sync/songs/note_sheet/update": return update(parms.get("server_filename"), image);
                case "/sync/songs/get/notesheet/": return download(parms.get("server_filename"));
                case "/sync/songs/fetch": return fetch(parms.get("last_client_sync"));
                case "/sync/songs/get/": return song(parms.get("songID"));
                case "/ai/regognize/title": return image == null ? status(Response.Status.BAD_REQUEST, "no image")
                        : json(TitleRecognition.recognize(image));
                default: return status(Response.Status.NOT_FOUND, "no endpoint " + session.getUri());
            }
        } catch (IOException | ResponseException | RuntimeException e) {
            return status(Response.Status.BAD_REQUEST, String.valueOf(e.getMessage()));
        }
    }

    private Response register(JsonObject body) {
        String email = body.get("email").getAsString();
        if (users.containsKey(email)) {
            return status(Response.Status.CONFLICT, "email already registered");
        }
        User user = new User();
        user.username = body.get("username").getAsString();
        user.password = body.get("password").getAsString();
        users.put(email, user);
        return status(Response.Status.CREATED, "registered");
    }

    private Response login(JsonObject body) {
        User user = users.get(body.get("email").getAsString());
        if (user == null || !user.password.equals(body.get("password").getAsString())) {
            return status(Response.Status.UNAUTHORIZED, "wrong email or password");
        }
        return json(Map.of("username", user.username));
    }

    private Response create(JsonObject body) {
        List<Map<String, Object>> createResponses = new ArrayList<>();
        for (JsonElement element : body.getAsJsonArray("songs")) {
            JsonObject request = element.getAsJsonObject();
            StoredSong song = new StoredSong();
            song.serverID = UUID.randomUUID().toString();
            setFields(song, request);
            songs.put(song.serverID, song);
            createResponses.add(Map.of("localID", request.get("localID").getAsInt(), "serverID", song.serverID));
        }
        return json(Map.of("createResponses", createResponses));
    }

    private Response modify(JsonObject body) {
        List<Map<String, Object>> modified = new ArrayList<>();
        for (JsonElement element : body.getAsJsonArray("songs")) {
            JsonObject request = element.getAsJsonObject();
            StoredSong song = songs.get(text(request, "serverID"));
            if (song == null || song.deleted) {
                continue;
            }
            setFields(song, request);
            song.changed = LocalDateTime.now();
            List<String> outdated = new ArrayList<>();
            for (JsonElement sheetElement : request.getAsJsonArray("note_sheets")) {
                JsonObject sheetRequest = sheetElement.getAsJsonObject();
                StoredSheet sheet = sheets.get(text(sheetRequest, "serverFileName"));
                if (sheet != null && sheet.song == song && !sheet.hash.equals(text(sheetRequest, "clientHash"))) {
                    outdated.add(sheet.serverFilename);
                }
            }
            modified.add(Map.of("serverID", song.serverID, "outdated_note_sheets", outdated));
        }
        return json(Map.of("modifiedServerObjects", modified));
    }

    private Response delete(JsonObject body) {
        List<String> deleted = new ArrayList<>();
        for (JsonElement element : body.getAsJsonArray("serverIDs")) {
            StoredSong song = songs.get(element.getAsString());
            if (song != null && !song.deleted) {
                song.deleted = true;
                song.changed = LocalDateTime.now();
                deleted.add(song.serverID);
            }
        }
        return json(Map.of("modifiedServerObjects", deleted));
    }

    private Response upload(String serverID, String fileName, byte[] image) {
        StoredSong song = songs.get(serverID);
        if (song == null || fileName == null || image == null) {
            return status(Response.Status.NOT_FOUND, "no such song");
        }
        StoredSheet sheet = new StoredSheet();
        sheet.song = song;
        sheet.filename = fileName;
        sheet.serverFilename = UUID.randomUUID() + fileName;
        sheet.bytes = image;
        sheet.hash = sha256(image);
        song.sheets.add(sheet);
        song.changed = LocalDateTime.now();
        sheets.put(sheet.serverFilename, sheet);
        return uploadResponse(sheet);
    }

    private Response update(String serverFilename, byte[] image) {
        StoredSheet sheet = sheets.get(serverFilename);
        if (sheet == null || image == null) {
            return status(Response.Status.NOT_FOUND, "no such note sheet");
        }
        sheet.bytes = image;
        sheet.hash = sha256(image);
        sheet.song.changed = LocalDateTime.now();
        return uploadResponse(sheet);
    }

    private Response download(String serverFilename) {
        StoredSheet sheet = sheets.get(serverFilename);
        if (sheet == null) {
            return status(Response.Status.NOT_FOUND, "no such note sheet");
        }
        return newFixedLengthResponse(Response.Status.OK, "image/jpeg", new ByteArrayInputStream(sheet.bytes), sheet.bytes.length);
    }

    private Response fetch(String lastClientSync) {
        LocalDateTime since = LocalDateTime.parse(lastClientSync);
        List<String> serverIDs = new ArrayList<>();
        for (StoredSong song : songs.values()) {
            if (song.changed.isAfter(since)) {
                serverIDs.add(song.serverID);
            }
        }
        return json(Map.of("serverIDs", serverIDs));
    }

    private Response song(String serverID) {
        StoredSong song = songs.get(serverID);
        if (song == null) {
            return status(Response.Status.NOT_FOUND, "no such song");
        }
        List<Map<String, String>> noteSheets = new ArrayList<>();
        for (StoredSheet sheet : song.sheets) {
            noteSheets.add(Map.of("filename", sheet.filename, "server_filename", sheet.serverFilename, "hash", sheet.hash));
        }
        Map<String, Object> model = new HashMap<>();
        model.put("serverID", song.serverID);
        model.put("title", song.title);
        model.put("composer", song.composer);
        model.put("genre", song.genre);
        model.put("year", song.year);
        model.put("isDeleted", song.deleted);
        model.put("note_sheets", noteSheets);
        return json(model);
    }

    private static void setFields(StoredSong song, JsonObject request) {
        song.title = text(request, "title");
        song.composer = text(request, "composer");
        song.genre = text(request, "genre");
        song.year = request.has("year") ? request.get("year").getAsInt() : 0;
    }

    private static String text(JsonObject object, String name) {
        JsonElement element = object.get(name);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    private Response uploadResponse(StoredSheet sheet) {
        return json(Map.of("serverID", sheet.song.serverID, "localFile", sheet.filename, "serverFile", sheet.serverFilename));
    }

    private Response json(Object body) {
        return newFixedLengthResponse(Response.Status.OK, "application/json", gson.toJson(body));
    }

    private Response status(Response.Status status, String message) {
        String kind = status.getRequestStatus() < 400 ? "ok" : "error";
        return newFixedLengthResponse(status, "application/json", gson.toJson(Map.of("status", kind, "message", message)));
    }

    private static String sha256(byte[] bytes) {
        try {
            StringBuilder hash = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(bytes)) {
                hash.append(String.format("%02x", b));
            }
            return hash.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
