// Stands in for the game's server (the App Engine backend behind "app-engine-url"), which cannot be
// reached here: a small HTTP server on 127.0.0.1 that answers the services the game calls, using the
// project's own backendshared requests and responses, User.merge and JsonManager. It keeps what it is
// sent in memory for the length of a run and records each request it served.
package com.solvetor.backend;

import com.solvetor.backendshared.controls.drawing.DrawingReader;
import com.solvetor.backendshared.objects.users.User;
import com.solvetor.backendshared.requests.GameOverRequest;
import com.solvetor.backendshared.requests.ProcessPurchaseRequest;
import com.solvetor.backendshared.requests.SyncUserRequest;
import com.solvetor.backendshared.requests.exquisitecorpse.ImageUploadRequest;
import com.solvetor.backendshared.responses.BaseResponse;
import com.solvetor.backendshared.responses.GetFacebookPermissionsResponse;
import com.solvetor.backendshared.responses.GetLevelTweaksResponse;
import com.solvetor.backendshared.responses.SyncUserResponse;
import com.solvetor.backendshared.responses.exquisitecorpse.DrawingResponse;
import com.solvetor.gwtunsafehelper.GwtUnsafeHelper;
import com.solvetor.utils.gdxjson.JsonManager;
import com.solvetor.utils.gwt.GwtHelper;
import com.solvetor.utils.security.SecurityUtils;
import com.solvetor.utils.string.StringUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameServer {

    /** Content type of bodies XORed by SecurityUtils, as WebserviceRequest sends them (HttpConsts.OCTET_STREAM). */
    private static final String OCTET_STREAM = "octet-stream";
    private static final String JSON = "application/json; charset=utf-8";

    private final Map<String, User> users = new HashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private final List<String> served = new ArrayList<>();
    private final List<String> failNext = new ArrayList<>();
    private final Object lock = new Object();
    private HttpServer server;

    /** Starts listening on 127.0.0.1:port; 0 takes any free port (see getPort()). */
    public synchronized void start(int port) throws IOException {
        if (server != null) throw new IllegalStateException("already started");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public synchronized int getPort() {
        return server == null ? -1 : server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    /** Each request served, in order: "METHOD /path -> STATUS summary". */
    public List<String> served() {
        synchronized (served) {
            return new ArrayList<>(served);
        }
    }

    /** Answers the next request to service (e.g. "service/ec/image-upload") with a server error (503), as a
     * failing server would; for tests of the game's error paths. */
    public void failNext(String service) {
        synchronized (lock) {
            failNext.add(service);
        }
    }

    /** The outcome of one request: what to send back and a short line for served(). */
    private static final class Answer {
        final BaseResponse response;
        final int status;
        final String summary;

        Answer(BaseResponse response, String summary) {
            this.response = response;
            this.status = response.getHttpStatusCode();
            this.summary = summary;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String contentType = exchange.getRequestHeaders().getFirst("Content-type");
        boolean xor = contentType != null && contentType.toLowerCase().contains(OCTET_STREAM);
        byte[] body = exchange.getRequestBody().readAllBytes();
        Answer answer;
        try {
            synchronized (lock) {
                answer = answer(path, exchange.getRequestURI().getRawQuery(), body);
            }
        } catch (Exception e) {
            answer = new Answer(new BaseResponse(e), "error " + e);
        }
        int status = answer.response.getExceptionClass() != null ? 500 : answer.status;
        synchronized (served) {
            served.add(exchange.getRequestMethod() + " " + path + " -> " + status + " " + answer.summary);
        }
        // The answer mirrors the request's encoding: the client decrypts an "octet-stream" answer
        // and reads any other as text (WebserviceRequest.WebserviceResponseListener).
        String json = JsonManager.getString(answer.response, false);
        byte[] out = xor ? SecurityUtils.encryptDecrypt(json) : json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-type", xor ? OCTET_STREAM : JSON);
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private Answer answer(String path, String query, byte[] body) {
        if (failNext.remove(path.startsWith("/") ? path.substring(1) : path)) {
            return new Answer(new BaseResponse("Service unavailable", 503), "failed as asked");
        }
        switch (path.startsWith("/") ? path.substring(1) : path) {
            case "service/syncuser":
                return syncUser(read(body, SyncUserRequest.class));
            case "service/ec/image-upload":
                return uploadImage(read(body, ImageUploadRequest.class));
            case "service/ec/get-image":
                return getImage(query);
            case "service/purchase": {
                ProcessPurchaseRequest request = read(body, ProcessPurchaseRequest.class);
                // wasError() is true for a status other than 200; InAppPurchaseHandler then fails the purchase.
                return new Answer(new BaseResponse("Purchase refused: unpaid", 402),
                        "refused (unpaid) order " + request.orderId + " item " + request.itemId);
            }
            case "service/gameover": {
                GameOverRequest request = read(body, GameOverRequest.class);
                return new Answer(new BaseResponse(), "BaseResponse ok, game " + request.getGameId());
            }
            case "service/getleveltweaks":
                return new Answer(new GetLevelTweaksResponse(new HashMap<>()), "GetLevelTweaksResponse no tweaks");
            case "service/getfacebookpermissions":
                // getLivePermissions() loops over data, so "no permissions" is an empty array, not null.
                return new Answer(JsonManager.getObject("{\"data\":[]}", GetFacebookPermissionsResponse.class),
                        "GetFacebookPermissionsResponse no permissions");
            default:
                return new Answer(new BaseResponse("Unknown service " + path, 404), "unknown service");
        }
    }

    /** Merges the posted user into the stored one of that id (a new id is stored as is) and answers the result. */
    private Answer syncUser(SyncUserRequest request) {
        User posted = request.getUser();
        if (posted == null || StringUtils.isNullOrEmpty(posted.getId())) {
            return new Answer(new BaseResponse("No user to sync", 400), "no user");
        }
        User stored = users.get(posted.getId());
        String how;
        if (stored == null) {
            users.put(posted.getId(), posted);
            stored = posted;
            how = "stored new";
        } else {
            stored.resetUpdated(); // merge() answers this sticky flag, so clear it to learn what this merge changed
            how = stored.merge(posted) ? "merged, changed" : "merged, unchanged";
        }
        // The field is typed User, so the JSON carries the user's class tag and the client reads it back as such.
        return new Answer(new SyncUserResponse(stored, null, null),
                "SyncUserResponse user " + stored.getId() + " (" + stored.getClass().getSimpleName() + ", " + how + ")");
    }

    private Answer uploadImage(ImageUploadRequest request) {
        String id = request.getImageId();
        byte[] data = request.getImageData();
        if (StringUtils.isNullOrEmpty(id) || data == null || data.length == 0) {
            return new Answer(new BaseResponse("No image id or data", 400), "no image");
        }
        if (images.containsKey(id)) {
            return new Answer(new BaseResponse("Image already exists", 409, ImageUploadRequest.ERROR_ALREADY_EXISTS),
                    "errorCode " + ImageUploadRequest.ERROR_ALREADY_EXISTS + " (exists) image " + id);
        }
        images.put(id, data);
        return new Answer(new BaseResponse(), "BaseResponse ok, stored image " + id + " (" + data.length + " bytes)");
    }

    private Answer getImage(String query) {
        Map<String, String> params = parse(query);
        String id = params.get("id");
        byte[] data = id == null ? null : images.get(id);
        if (data == null) {
            return new Answer(new BaseResponse("Image not found", 404, ImageUploadRequest.IMAGE_NOT_FOUND),
                    "errorCode " + ImageUploadRequest.IMAGE_NOT_FOUND + " (not found) image " + id);
        }
        // Web builds ask for decompress=1 and read only uncompressed drawings; others take the stored
        // bytes as uploaded (DrawingReader reads either, by the first byte's flag).
        if ("1".equals(params.get("decompress")) && DrawingReader.isCompressed(data)) {
            if (GwtHelper.get() == null) new GwtUnsafeHelper();
            data = DrawingReader.getDecompressedData(data);
        }
        return new Answer(new DrawingResponse(data), "DrawingResponse image " + id + " (" + data.length + " bytes)");
    }

    /** Reads a body as WebserviceRequest sends it: plain JSON, or JSON XORed by SecurityUtils. */
    private static <T> T read(byte[] body, Class<T> type) {
        return body.length == 0 ? JsonManager.getObject("", type) : JsonManager.getObject(body, type);
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> params = new HashMap<>();
        if (query == null) return params;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }
}
