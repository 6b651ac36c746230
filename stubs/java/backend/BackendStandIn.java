/*
 * Stand-in for the maker's backend behind BaseConfig.HOST_VG and HttpGetProfileV3.PROFILE_URL,
 * which cannot be had here (see README): an HTTP server on this machine that answers the vehicle
 * sign-in and the profile report as their callers expect, and keeps what it was sent.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class BackendStandIn {
    public static final String SIGN_IN_PATH = "/carNet/sc/vg/signIn4Vehicle";
    public static final String PROFILE_PATH = "/carNet/sc/mg/getProfileV3";

    /** The JSON bodies received, for each path. */
    public final List<JsonObject> signIns = new CopyOnWriteArrayList<>();
    public final List<JsonObject> profiles = new CopyOnWriteArrayList<>();

    private final HttpServer server;
    private final Gson gson = new Gson();

    public BackendStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(SIGN_IN_PATH, this::signIn);
        server.createContext(PROFILE_PATH, this::profile);
    }

    public BackendStandIn start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private JsonObject read(HttpExchange exchange) throws IOException {
        try (InputStreamReader in = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            JsonObject body = gson.fromJson(in, JsonObject.class);
            return body == null ? new JsonObject() : body;
        }
    }

    /** A token for a request that names its vehicle's identificationCode; a failure otherwise. */
    private void signIn(HttpExchange exchange) throws IOException {
        JsonObject request = read(exchange);
        signIns.add(request);
        JsonObject response = new JsonObject();
        String code = request.has("identificationCode") && !request.get("identificationCode").isJsonNull()
                ? request.get("identificationCode").getAsString() : "";
        if (code.isEmpty()) {
            response.addProperty("returnSuccess", false);
            response.addProperty("returnErrCode", "VG0001");
            response.addProperty("returnErrMsg", "identificationCode is required");
        } else {
            response.addProperty("returnSuccess", true);
            response.addProperty("token", UUID.randomUUID().toString());
        }
        answer(exchange, response);
    }

    private void profile(HttpExchange exchange) throws IOException {
        profiles.add(read(exchange));
        JsonObject response = new JsonObject();
        response.addProperty("returnSuccess", true);
        answer(exchange, response);
    }

    private void answer(HttpExchange exchange, JsonObject response) throws IOException {
        byte[] body = gson.toJson(response).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
