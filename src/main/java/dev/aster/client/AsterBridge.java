package dev.aster.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Talks to the Aster Launcher, which passes its loopback port to the game as the system property
 * aster.bridge.port. Each action is a POST of the payload to /action; the reply is a JSON object.
 */
final class AsterBridge {
    /**
     * Daemon threads, so pending calls never keep the game alive.
     */
    static final ExecutorService WORKER = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "Aster bridge");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * Connecting may take up to 5 s; each request in call also gets its own 15 s limit for the
     * whole exchange.
     */
    static final HttpClient HTTP = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(5)).build();

    private AsterBridge() {}

    /**
     * Returns the reply of a 200; any other reply throws with the reply's error text.
     */
    static JsonObject call(String action, JsonObject payload) throws IOException, InterruptedException {
        // The port is read on every call, so a port set after class load is still found; without
        // it, no request is made.
        String port = System.getProperty("aster.bridge.port");
        if (port == null) throw new IOException("Aster Launcher is not connected.");
        HttpResponse<String> response = HTTP.send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + "/" + action))
                .timeout(Duration.ofSeconds(15)).header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(payload.toString())).build(), HttpResponse.BodyHandlers.ofString());
        // The body is parsed before the status is checked, so every reply, error or not, must be a
        // JSON object; anything else ends in a Gson runtime exception, not an IOException.
        JsonObject reply = JsonParser.parseString(response.body()).getAsJsonObject();
        if (response.statusCode() != 200) {
            // A missing or empty error gives the status instead, e.g. "Aster Launcher replied HTTP
            // 500".
            throw new IOException(text(reply, "error").isEmpty() ? "Aster Launcher replied HTTP " + response.statusCode() : text(reply, "error"));
        }
        return reply;
    }

    static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        // A missing key and JSON null both give "", so callers test isEmpty().
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    static boolean flag(JsonObject object, String key) {
        JsonElement value = object.get(key);
        // A missing key or JSON null reads as false.
        return value != null && !value.isJsonNull() && value.getAsBoolean();
    }

    static JsonArray array(JsonObject object, String key) {
        JsonElement value = object.get(key);
        // A missing key or a non-array value gives a new empty array; adding to it leaves the
        // object unchanged.
        return value != null && value.isJsonArray() ? value.getAsJsonArray() : new JsonArray();
    }

    /**
     * Builds an object of string fields from key, value pairs.
     */
    static JsonObject payload(String... keysAndValues) {
        JsonObject payload = new JsonObject();
        // A trailing key without a value is dropped: payload("a", "1", "b") gives {"a":"1"}.
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) payload.addProperty(keysAndValues[i], keysAndValues[i + 1]);
        return payload;
    }
}
