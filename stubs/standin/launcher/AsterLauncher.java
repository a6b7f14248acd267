// Stand-in for the Aster Launcher, not part of the mod: a loopback HTTP server that answers the bridge's
// actions from in-memory state, then runs the game stand-in for the same game folder in this JVM. Worlds
// come from <game folder>/saves and screenshots from <game folder>/screenshots; the account, the other
// players and the modpacks come from seed.json. The dedicated server, the tunnel service, the online
// friends service, the media upload and the launcher's window are not rebuilt. Media URLs start with the
// system property aster.media.url.
package standin.launcher;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.main.Main;

public final class AsterLauncher {
    private final Path game;
    private final HttpServer server;
    private final Map<String, JsonObject> settings = new HashMap<>();
    private final List<String> console = new ArrayList<>();
    private JsonObject status;
    private String detail = "";
    private final String account;
    private final JsonArray players, modpacks, friends = new JsonArray(), requests = new JsonArray();
    private final Map<String, JsonArray> chats = new HashMap<>();
    private int ids;

    /** Listens on a free loopback port and passes it on as aster.bridge.port. */
    public AsterLauncher(Path game) throws IOException {
        this.game = game;
        JsonObject seed;
        try (InputStream input = AsterLauncher.class.getResourceAsStream("seed.json")) {
            seed = JsonParser.parseString(new String(input.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
        account = seed.get("account").getAsString();
        players = seed.getAsJsonArray("players");
        modpacks = seed.getAsJsonArray("modpacks");
        for (JsonElement friend : seed.getAsJsonArray("friends")) befriend(friend.getAsJsonObject().get("friendshipId").getAsString(), player("userId", text(friend, "userId")));
        for (JsonElement request : seed.getAsJsonArray("requests")) request(text(request, "id"), text(request, "direction"), player("userId", text(request, "userId")));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        System.setProperty("aster.bridge.port", String.valueOf(server.getAddress().getPort()));
    }

    public static void main(String[] args) throws Exception {
        new AsterLauncher(Path.of(args[0]));
        Main.main(args);
    }

    public void stop() {
        server.stop(0);
    }

    /** One request at a time: the server has a single dispatch thread. */
    private void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        JsonObject reply;
        try {
            JsonObject payload = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            reply = answer(exchange.getRequestURI().getPath().substring(1), payload);
        } catch (IOException | RuntimeException exception) {
            code = 400;
            reply = reply("error", new JsonPrimitive(exception.getMessage() == null ? exception.toString() : exception.getMessage()));
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream output = exchange.getResponseBody()) {
            output.write(body);
        }
    }

    private JsonObject answer(String action, JsonObject payload) throws IOException {
        switch (action) {
            case "hostSnapshot": {
                JsonObject reply = reply("status", status == null ? JsonNull.INSTANCE : status);
                reply.addProperty("busy", false);
                reply.addProperty("detail", detail);
                reply.addProperty("error", "");
                JsonArray worlds = new JsonArray();
                for (String world : worlds()) worlds.add(reply("fileName", new JsonPrimitive(world)));
                reply.add("worlds", worlds);
                return reply;
            }
            case "hostSettings":
                return reply("settings", settings(required(payload, "worldName")).deepCopy());
            case "hostSave": {
                String world = required(payload, "worldName");
                settings(world);
                if (!(payload.get("settings") instanceof JsonObject given)) throw new IllegalArgumentException("Missing settings");
                settings.put(world, given.deepCopy());
                return reply("restartRequired", new JsonPrimitive(status != null && world.equals(text(status, "worldName"))));
            }
            case "hostStart": {
                String world = required(payload, "worldName");
                if (!payload.has("acceptedEula") || !payload.get("acceptedEula").getAsBoolean()) throw new IllegalArgumentException("Accept the Minecraft EULA to host.");
                int port = settings(world).get("port").getAsInt();
                if (status != null) throw new IllegalArgumentException("A world is already hosted.");
                status = reply("instanceId", new JsonPrimitive("aster-1-20-1"));
                status.addProperty("running", true);
                status.addProperty("worldName", world);
                status.addProperty("port", port);
                status.addProperty("lanAddress", lanAddress() + ":" + port);
                console.add("Server started: " + world + " on port " + port);
                return new JsonObject();
            }
            case "hostStop":
                status = null;
                console.add("Server stopped");
                return new JsonObject();
            case "hostCommand":
                console.add("> " + required(payload, "command"));
                return new JsonObject();
            case "hostConsole": {
                JsonArray lines = new JsonArray();
                for (String line : console) lines.add(reply("text", new JsonPrimitive(line)));
                return reply("lines", lines);
            }
            case "hostTunnel":
                detail = "Internet access requested.";
                return new JsonObject();
            case "snapshot": {
                JsonObject reply = reply("account", reply("name", new JsonPrimitive(account)));
                reply.add("friends", friends);
                reply.add("requests", requests);
                return reply;
            }
            case "messages":
                return reply("messages", chat(required(payload, "friendshipId")));
            case "send":
                message(required(payload, "friendshipId"), required(payload, "body"), JsonNull.INSTANCE);
                return new JsonObject();
            case "search": {
                String query = required(payload, "query").toLowerCase(Locale.ROOT);
                JsonArray found = new JsonArray();
                for (JsonElement player : players) {
                    String name = text(player, "asterName");
                    if (!name.equals(account) && name.toLowerCase(Locale.ROOT).contains(query)) found.add(player);
                }
                return reply("players", found);
            }
            case "request": {
                String name = required(payload, "name");
                if (name.equals(account)) throw new IllegalArgumentException("That is your own account.");
                JsonObject player = player("asterName", name);
                for (JsonElement known : friends) if (text(known, "userId").equals(text(player, "userId"))) throw new IllegalArgumentException("You are already friends with " + name + ".");
                for (JsonElement known : requests) if (text(known.getAsJsonObject().get("player"), "userId").equals(text(player, "userId"))) throw new IllegalArgumentException("A request with " + name + " is pending.");
                request("r" + ++ids, "outgoing", player);
                return new JsonObject();
            }
            case "respond": {
                JsonObject request = pending(required(payload, "requestId"), "incoming");
                if (payload.has("accept") && payload.get("accept").getAsBoolean()) befriend("f" + ++ids, request.getAsJsonObject("player"));
                return new JsonObject();
            }
            case "cancel":
                pending(required(payload, "requestId"), "outgoing");
                return new JsonObject();
            case "screenshots": {
                JsonArray images = new JsonArray();
                for (File file : screenshots()) images.add(reply("name", new JsonPrimitive(file.getName())));
                return reply("images", images);
            }
            case "modpacks":
                return reply("modpacks", modpacks);
            case "screenshot": {
                String friendshipId = required(payload, "friendshipId"), name = required(payload, "fileName");
                if (screenshots().stream().noneMatch(file -> file.getName().equals(name))) throw new IllegalArgumentException("No screenshot named " + name);
                JsonObject attachment = reply("kind", new JsonPrimitive("screenshot"));
                attachment.addProperty("name", name);
                attachment.addProperty("url", System.getProperty("aster.media.url", "https://aster-media.supabase.co/storage/v1/object/public/screenshots/")
                        + URLEncoder.encode(name, StandardCharsets.UTF_8).replace("+", "%20"));
                message(friendshipId, "", attachment);
                return new JsonObject();
            }
            case "sendModpack": {
                String friendshipId = required(payload, "friendshipId"), id = required(payload, "modpackId");
                for (JsonElement modpack : modpacks) {
                    if (!text(modpack, "id").equals(id)) continue;
                    JsonObject attachment = reply("kind", new JsonPrimitive("modpack"));
                    attachment.addProperty("name", text(modpack, "name"));
                    message(friendshipId, "", attachment);
                    return new JsonObject();
                }
                throw new IllegalArgumentException("No modpack " + id);
            }
            case "openChat": {
                String friendshipId = required(payload, "friendshipId");
                chat(friendshipId);
                System.out.println("Aster Launcher: opens the chat " + friendshipId + " and its modpack.");
                return new JsonObject();
            }
            default:
                throw new IllegalArgumentException("Unknown action: " + action);
        }
    }

    private static JsonObject reply(String key, JsonElement value) {
        JsonObject reply = new JsonObject();
        reply.add(key, value);
        return reply;
    }

    private static String text(JsonElement object, String key) {
        JsonElement value = object.getAsJsonObject().get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static String required(JsonObject payload, String key) {
        if (!payload.has(key) || !payload.get(key).isJsonPrimitive()) throw new IllegalArgumentException("Missing " + key);
        return payload.get(key).getAsString();
    }

    private List<String> worlds() {
        String[] names = game.resolve("saves").toFile().list((folder, name) -> new File(folder, name).isDirectory());
        List<String> worlds = names == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(names));
        worlds.sort(null);
        return worlds;
    }

    /** A world seen for the first time gets the default settings. */
    private JsonObject settings(String world) {
        if (!worlds().contains(world)) throw new IllegalArgumentException("No world named " + world);
        return settings.computeIfAbsent(world, name -> {
            JsonObject defaults = JsonParser.parseString("{\"port\":25565,\"maxPlayers\":8,\"memoryGb\":2,\"gameMode\":\"survival\","
                    + "\"difficulty\":\"normal\",\"viewDistance\":10,\"simulationDistance\":10,\"spawnProtection\":16,"
                    + "\"whitelist\":false,\"pvp\":true,\"allowFlight\":false}").getAsJsonObject();
            defaults.addProperty("motd", name);
            return defaults;
        });
    }

    private static String lanAddress() throws IOException {
        return NetworkInterface.networkInterfaces().flatMap(NetworkInterface::inetAddresses)
                .filter(address -> address instanceof Inet4Address && !address.isLoopbackAddress())
                .findFirst().orElse(InetAddress.getLoopbackAddress()).getHostAddress();
    }

    private JsonObject player(String key, String value) {
        for (JsonElement player : players) if (text(player, key).equals(value)) return player.getAsJsonObject();
        throw new IllegalArgumentException("No player named " + value);
    }

    private void befriend(String friendshipId, JsonObject player) {
        JsonObject friend = player.deepCopy();
        friend.addProperty("friendshipId", friendshipId);
        friends.add(friend);
        chats.put(friendshipId, new JsonArray());
    }

    private void request(String id, String direction, JsonObject player) {
        JsonObject request = reply("id", new JsonPrimitive(id));
        request.addProperty("direction", direction);
        request.add("player", player);
        requests.add(request);
    }

    /** Takes the pending request of that id and direction out of the list. */
    private JsonObject pending(String id, String direction) {
        for (JsonElement request : requests) {
            if (text(request, "id").equals(id) && text(request, "direction").equals(direction)) {
                requests.remove(request);
                return request.getAsJsonObject();
            }
        }
        throw new IllegalArgumentException("No " + direction + " request " + id);
    }

    private JsonArray chat(String friendshipId) {
        JsonArray chat = chats.get(friendshipId);
        if (chat == null) throw new IllegalArgumentException("No friendship " + friendshipId);
        return chat;
    }

    private void message(String friendshipId, String body, JsonElement attachment) {
        JsonObject message = reply("id", new JsonPrimitive("m" + ++ids));
        message.addProperty("body", body);
        message.addProperty("mine", true);
        message.addProperty("createdAt", OffsetDateTime.now().toString());
        message.add("attachment", attachment);
        chat(friendshipId).add(message);
    }

    /** The .png files in the screenshots folder, newest first. */
    private List<File> screenshots() {
        File[] files = game.resolve("screenshots").toFile().listFiles((folder, name) -> name.endsWith(".png"));
        List<File> screenshots = files == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(files));
        screenshots.sort(Comparator.comparingLong(File::lastModified).reversed());
        return screenshots;
    }
}
