/*
 * Draws and drives a social panel with a friend list and chat, a request list, a player search, an
 * attachment picker and an image viewer, all built from JSON that AsterBridge.call returns. Layout
 * and widgets are set up in method_25426, which also bumps generation. method_25393 debounces the
 * search and starts poll every 3.5 seconds. method_25394 redraws everything and refills hits, the
 * click regions that method_25402 later tests. Commands go through async or its busy-guarded
 * wrapper action, and screenshot attachments are fetched, checked, downscaled and cached by image,
 * then released in method_25432.
 */
package dev.aster.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.function.Consumer;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_437;

import org.lwjgl.glfw.GLFW;

/**
 * Screen for friends, requests, player search and chat. Widget state lives on the client thread;
 * network calls run on AsterBridge.WORKER and their results are posted back through
 * field_22787.execute, where a stale generation drops them; an image load is dropped once its
 * entry is no longer cached.
 */
final class AsterSocialScreen extends class_437 {
    /**
     * Screen handed to field_22787.method_1507 when method_25419 runs.
     */
    private final class_437 parent;
    /**
     * Click regions, rebuilt by method_25394 on every call in drawing order, so entries from
     * overlays drawn later sit at the end.
     */
    private final List<Hit> hits = new ArrayList<>();
    /**
     * Cache keyed by message id in insertion order; image evicts from the front once it holds 12
     * entries, and a lookup does not move an entry, so the first inserted goes first.
     */
    private final LinkedHashMap<String, Image> images = new LinkedHashMap<>();
    /**
     * Replaced wholesale by poll and the other callbacks rather than merged.
     */
    private JsonArray friends = new JsonArray(), requests = new JsonArray(), messages = new JsonArray();
    /**
     * players holds search results for the Add player tab; pickerItems holds the rows of the open
     * picker.
     */
    private JsonArray players = new JsonArray(), pickerItems = new JsonArray();
    /**
     * tab holds one of the three nav labels and is compared by string; selected is the
     * friendshipId of the open chat, empty when none.
     */
    private String tab = "Friends", selected = "", account = "", error = "";
    /**
     * lastQuery detects edits to the search field; lastMessage is the id of the newest message,
     * used to decide whether to follow new messages.
     */
    private String lastQuery = "", lastMessage = "";
    private class_342 queryInput, messageInput;
    private AsterUiButton sendButton, attachmentButton;
    private final List<AsterUiButton> nav = new ArrayList<>();
    /**
     * Layout edges come from method_25426, with chatStart equal to listEnd; the scroll offsets are
     * pixels and are clamped while drawing.
     */
    private int left, top, right, bottom, sidebar, listEnd, chatStart, chatScroll, maxChat, friendScroll, listScroll,
            pickerScroll;
    /**
     * Incremented by method_25426 and method_25432; each worker callback captures it and ignores
     * its result once it has changed.
     */
    private int generation;
    /**
     * busy allows one action at a time and blocks hit actions; pollBusy and searchBusy keep at
     * most one poll and one search running.
     */
    private boolean busy, pollBusy, searchBusy;
    /**
     * When set, the next drawFriends moves chatScroll to maxChat and clears the flag.
     */
    private boolean scrollBottom = true;
    /**
     * A lastPoll of 0 forces a poll on the next method_25393; a queryChanged of 0 means no search
     * is pending.
     */
    private long lastPoll, queryChanged;
    /**
     * 0 means the picker is closed, 1 lists screenshots and 2 lists modpacks.
     */
    private int picker;
    /**
     * Key into images for the full-size viewer; null while the viewer is closed.
     */
    private String focusedImage;

    AsterSocialScreen(class_437 parent) {
        this(parent, "");
    }

    /**
     * initialMessage is written into the message field again on every method_25426 call.
     */
    AsterSocialScreen(class_437 parent, String initialMessage) {
        super(class_2561.method_43470("Aster Socials"));
        this.parent = parent;
        this.initialMessage = initialMessage;
    }

    private final String initialMessage;

    @Override
    protected void method_25426() {
        // Bumping generation drops replies meant for the previous layout, and since those
        // callbacks will never clear their flags, the flags are reset here so new requests can
        // start.
        generation++;
        pollBusy = false;
        busy = false;
        searchBusy = false;
        // For a field_22789 of 840, left is 60 and right 780, sidebar is 60 + min(94, 144) = 154
        // and listEnd is 154 + min(125, 180) = 279.
        left = Math.max(8, field_22789 / 14);
        top = Math.max(8, field_22790 / 12);
        right = field_22789 - left;
        bottom = field_22790 - top;
        sidebar = left + Math.min(94, (right - left) / 5);
        listEnd = sidebar + Math.min(125, (right - left) / 4);
        chatStart = listEnd;
        nav.clear();
        int y = top + 37;
        // Switching tab clears the query, the list scroll, any open picker or viewer, and the old
        // search results.
        for (String label : List.of("Friends", "Requests", "Add player")) {
            AsterUiButton button = method_37063(new AsterUiButton(left + 7, y, sidebar - left - 14, 23, label, b -> {
                tab = label;
                queryInput.method_1852("");
                listScroll = 0;
                picker = 0;
                focusedImage = null;
                players = new JsonArray();
            }));
            nav.add(button);
            y += 29;
        }
        // The same field filters friend names on the Friends tab and drives the player search on
        // the Add player tab.
        queryInput = new class_342(field_22793, sidebar + 9, top + 8, Math.max(35, right - sidebar - 45), 18,
                class_2561.method_43470("Search players"));
        queryInput.method_1880(32);
        queryInput.method_1887("Search players…");
        method_37063(queryInput);
        messageInput = method_37063(new class_342(field_22793, chatStart + 32, bottom - 39, Math.max(10, right - chatStart - 73), 20,
                class_2561.method_43470("Message")));
        messageInput.method_1880(500);
        messageInput.method_1887("Message…");
        messageInput.method_1852(initialMessage);
        attachmentButton = method_37063(new AsterUiButton(chatStart + 7, bottom - 39, 20, 20, "+", b -> openPicker(1)));
        sendButton = method_37063(new AsterUiButton(right - 35, bottom - 39, 28, 20, ">", b -> sendMessage()));
        method_37063(new AsterUiButton(right - 28, top + 7, 20, 20, "X", b -> method_25419()));
        // Forces a poll on the first method_25393 after layout.
        lastPoll = 0;
    }

    /**
     * Linear scan for the friend whose friendshipId equals selected; poll treats a null result as
     * the selection having gone away.
     */
    private JsonObject friend() {
        for (var e : friends) if (AsterBridge.text(e.getAsJsonObject(), "friendshipId").equals(selected)) return e.getAsJsonObject();
        return null;
    }

    @Override
    public void method_25393() {
        queryInput.method_1865();
        messageInput.method_1865();
        long now = System.currentTimeMillis();
        String query = queryInput.method_1882();
        // Each edit restarts the debounce timer, and a query under two characters drops the
        // results straight away.
        if (!query.equals(lastQuery)) {
            lastQuery = query;
            queryChanged = now;
            if (query.length() < 2) players = new JsonArray();
        }
        // Search only after the query has been stable for a short moment.
        if (tab.equals("Add player") && query.length() >= 2 && now - queryChanged > 350 && !searchBusy && queryChanged > 0) {
            // Zeroing queryChanged makes the search fire once per edit, not on every later call.
            queryChanged = 0;
            searchBusy = true;
            async("search", AsterBridge.payload("query", query), data -> {
                // A reply is applied only if the field still holds the query it was made for, so a
                // late answer for older text is dropped; searchBusy is cleared either way.
                if (queryInput.method_1882().equals(query)) players = AsterBridge.array(data, "players");
                searchBusy = false;
            }, () -> searchBusy = false);
        }
        // Polls once 3500 ms have passed since the last start, or at once after lastPoll was
        // zeroed.
        if (now - lastPoll > 3500 && !pollBusy) poll();
    }

    private void poll() {
        lastPoll = System.currentTimeMillis();
        pollBusy = true;
        // The selection is captured so the worker fetches messages for the chat open when the poll
        // began.
        String selectedNow = selected;
        int serial = generation;
        AsterBridge.WORKER.execute(() -> {
            try {
                JsonObject snapshot = AsterBridge.call("snapshot", new JsonObject());
                JsonObject msg = selectedNow.isEmpty() ? new JsonObject()
                        : AsterBridge.call("messages", AsterBridge.payload("friendshipId", selectedNow));
                field_22787.execute(() -> {
                    if (serial != generation) return;
                    friends = AsterBridge.array(snapshot, "friends");
                    requests = AsterBridge.array(snapshot, "requests");
                    if (snapshot.has("account")) account = AsterBridge.text(snapshot.getAsJsonObject("account"), "name");
                    // When the selected friendship is gone, the first friend is picked, or none,
                    // and lastPoll is zeroed so a second poll fetches the new chat's messages at
                    // once.
                    if (friend() == null) {
                        selected = friends.isEmpty() ? "" : AsterBridge.text(friends.get(0).getAsJsonObject(), "friendshipId");
                        messages = new JsonArray();
                        lastPoll = 0;
                        scrollBottom = true;
                    }
                    // Messages are applied only if the selection is unchanged, which also skips
                    // them when the block above has just replaced it.
                    if (selectedNow.equals(selected) && !selectedNow.isEmpty()) {
                        JsonArray next = AsterBridge.array(msg, "messages");
                        String last = next.isEmpty() ? ""
                                : AsterBridge.text(next.get(next.size() - 1).getAsJsonObject(), "id");
                        // Follows new messages only when the view sits within 8 px of the bottom:
                        // with maxChat 200, a chatScroll of 195 follows, 150 stays put.
                        if (!last.equals(lastMessage) && chatScroll >= maxChat - 8) scrollBottom = true;
                        messages = next;
                        lastMessage = last;
                    }
                    error = "";
                    pollBusy = false;
                });
            } catch (Exception exception) {
                field_22787.execute(() -> {
                    if (serial == generation) {
                        // getMessage may be null, and error is later used with isEmpty, so the
                        // exception's text stands in for it.
                        error = exception.getMessage() == null ? exception.toString() : exception.getMessage();
                        pollBusy = false;
                    }
                });
            }
        });
    }

    /**
     * Runs command on AsterBridge.WORKER and hands the reply or failure back to the client thread;
     * both handlers run only if generation is unchanged, and success clears error first.
     */
    private void async(String command, JsonObject payload, Consumer<JsonObject> success, Runnable failure) {
        int serial = generation;
        AsterBridge.WORKER.execute(() -> {
            try {
                JsonObject data = AsterBridge.call(command, payload);
                field_22787.execute(() -> {
                    if (serial == generation) {
                        error = "";
                        success.accept(data);
                    }
                });
            } catch (Exception exception) {
                field_22787.execute(() -> {
                    if (serial == generation) {
                        error = exception.getMessage() == null ? exception.toString() : exception.getMessage();
                        failure.run();
                    }
                });
            }
        });
    }

    /**
     * Ignores calls while another action runs; on success busy is cleared before done runs, then
     * lastPoll is zeroed so the change shows on the next poll.
     */
    private void action(String command, JsonObject payload, Runnable done) {
        if (busy) return;
        busy = true;
        async(command, payload, data -> {
            busy = false;
            done.run();
            lastPoll = 0;
        }, () -> busy = false);
    }

    /**
     * The friendshipId is captured so the field is cleared only if the same chat is still open
     * when the send succeeds.
     */
    private void sendMessage() {
        String body = messageInput.method_1882().trim();
        String friendshipId = selected;
        if (body.isEmpty() || friendshipId.isEmpty()) return;
        action("send", AsterBridge.payload("friendshipId", friendshipId, "body", body), () -> {
            if (friendshipId.equals(selected)) messageInput.method_1852("");
            scrollBottom = true;
        });
    }

    /**
     * Needs an open chat; the reply is kept only while picker still equals kind, so closing or
     * switching kinds drops it.
     */
    private void openPicker(int kind) {
        if (selected.isEmpty() || busy) return;
        picker = kind;
        pickerScroll = 0;
        pickerItems = new JsonArray();
        async(kind == 1 ? "screenshots" : "modpacks", new JsonObject(), data -> {
            if (picker == kind) pickerItems = AsterBridge.array(data, kind == 1 ? "images" : "modpacks");
        }, () -> {});
    }

    private void text(class_332 g, String value, int x, int y, int color, int width) {
        g.method_51433(field_22793, field_22793.method_27523(value, Math.max(0, width)), x, y, color, false);
    }

    private void rect(class_332 g, int x, int y, int w, int h, int color) {
        g.method_25294(x, y, x + w, y + h, color);
    }

    /**
     * Four one-pixel strips lying inside the given box.
     */
    private void border(class_332 g, int x, int y, int w, int h, int color) {
        rect(g, x, y, w, 1, color);
        rect(g, x, y + h - 1, w, 1, color);
        rect(g, x, y, 1, h, color);
        rect(g, x + w - 1, y, 1, h, color);
    }

    private void hit(int x, int y, int w, int h, Runnable action) {
        hits.add(new Hit(x, y, w, h, action));
    }

    /**
     * Draws a button-like box and registers it as a hit with the same bounds.
     */
    private void flat(class_332 g, String label, int x, int y, int w, int h, Runnable action) {
        rect(g, x, y, w, h, 0xFF343440);
        border(g, x, y, w, h, 0xFF656575);
        text(g, label, x + 5, y + (h - 8) / 2, 0xFFEAEAF2, w - 10);
        hit(x, y, w, h, action);
    }

    /**
     * Splitting with limit -1 keeps empty and trailing lines, so "a\n\nb" gives "a", "", "b", and
     * blank lines still take height.
     */
    private List<String> wrap(String value, int width) {
        List<String> lines = new ArrayList<>();
        for (String line : value.split("\n", -1)) {
            if (line.isEmpty()) {
                lines.add("");
                continue;
            }
            String rest = line;
            while (!rest.isEmpty()) {
                String part = field_22793.method_27523(rest, Math.max(15, width));
                // Taking one character when nothing fits keeps the loop advancing.
                if (part.isEmpty()) part = rest.substring(0, 1);
                // Prefer breaking at the last space when the line had to be cut.
                if (part.length() < rest.length() && part.lastIndexOf(' ') > 0) {
                    part = part.substring(0, part.lastIndexOf(' '));
                }
                lines.add(part);
                rest = rest.substring(part.length()).stripLeading();
            }
        }
        return lines;
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float partialTick) {
        // Only regions drawn during this call stay clickable.
        hits.clear();
        method_25420(g);
        rect(g, left, top, right - left, bottom - top, 0xEA24242B);
        border(g, left, top, right - left, bottom - top, 0xFF62626B);
        rect(g, left + 1, top + 1, right - left - 2, 30, 0xFF303039);
        rect(g, sidebar, top + 31, 1, bottom - top - 32, 0xFF454550);
        text(g, "ASTER", left + 9, top + 9, 0xFFF1F1F8, sidebar - left - 14);
        text(g, "SOCIALS", left + 9, top + 20, 0xFF98AAF7, sidebar - left - 14);
        text(g, account, left + 8, bottom - 17, 0xFF92929F, sidebar - left - 15);
        for (int i = 0; i < nav.size(); i++) nav.get(i).selected = List.of("Friends", "Requests", "Add player").get(i).equals(tab);
        // The three chat widgets get field_22764 only on the Friends tab with a chat open and no
        // overlay; field_22763 is cleared while busy, and for sendButton also while the trimmed
        // message is empty.
        boolean chat = tab.equals("Friends") && !selected.isEmpty() && picker == 0 && focusedImage == null;
        messageInput.field_22764 = chat;
        sendButton.field_22764 = chat;
        attachmentButton.field_22764 = chat;
        messageInput.field_22763 = !busy;
        sendButton.field_22763 = !busy && !messageInput.method_1882().trim().isEmpty();
        attachmentButton.field_22763 = !busy;
        if (tab.equals("Friends")) drawFriends(g, mouseX, mouseY);
        else drawPlayers(g, mouseX, mouseY);
        if (!error.isEmpty()) text(g, error, sidebar + 8, bottom - 13, 0xFFF3A2A7, right - sidebar - 16);
        else if (busy) text(g, "Sending…", sidebar + 8, bottom - 13, 0xFFAAAAAF, right - sidebar - 16);
        // Picker and viewer are drawn after the widgets, so their hits come last in hits and win
        // in method_25402.
        super.method_25394(g, mouseX, mouseY, partialTick);
        if (picker > 0) drawPicker(g, mouseX, mouseY);
        if (focusedImage != null) drawImageViewer(g);
    }

    private void drawFriends(class_332 g, int mouseX, int mouseY) {
        rect(g, listEnd, top + 31, 1, bottom - top - 32, 0xFF454550);
        text(g, "FRIENDS", sidebar + 8, top + 39, 0xFF9A9AA8, listEnd - sidebar - 16);
        g.method_44379(sidebar + 1, top + 53, listEnd, bottom - 24);
        int y = top + 55 - friendScroll;
        String query = queryInput.method_1882().toLowerCase(Locale.ROOT);
        int count = 0;
        for (JsonElement raw : friends) {
            JsonObject friend = raw.getAsJsonObject();
            String name = AsterBridge.text(friend, "asterName");
            String id = AsterBridge.text(friend, "friendshipId");
            // Case-insensitive substring filter; an empty query matches every friend.
            if (!name.toLowerCase(Locale.ROOT).contains(query)) continue;
            // Rows outside the visible band are skipped, but y and count still advance so the
            // scroll clamp uses the full filtered count.
            if (y + 29 > top + 53 && y < bottom - 24) {
                boolean current = id.equals(selected);
                rect(g, sidebar + 3, y, listEnd - sidebar - 6, 28, current ? 0xFF3B3B47 : 0x70303038);
                if (current) rect(g, sidebar + 3, y, 2, 28, 0xFF98AAF7);
                rect(g, sidebar + 8, y + 7, 14, 14, 0xFF555562);
                // Initials are the first two characters upper-cased, or the whole name when it has
                // one character or none.
                text(g, name.length() > 1 ? name.substring(0, 2).toUpperCase(Locale.ROOT) : name, sidebar + 9, y + 10,
                        0xFFF0F0F3, 12);
                text(g, name, sidebar + 27, y + 6, 0xFFE4E4EB, listEnd - sidebar - 33);
                text(g, AsterBridge.flag(friend, "online") ? "Online" : "Offline", sidebar + 27, y + 17,
                        AsterBridge.flag(friend, "online") ? 0xFF87E7A4 : 0xFF888894, listEnd - sidebar - 33);
                // The hit is clipped to the list band; a row past the bottom edge gets a height of
                // zero or less, which method_25402 skips.
                hit(sidebar + 3, Math.max(top + 53, y), listEnd - sidebar - 6, Math.min(28, bottom - 24 - Math.max(top + 53, y)), () -> {
                    selected = id;
                    messages = new JsonArray();
                    messageInput.method_1852("");
                    lastPoll = 0;
                    scrollBottom = true;
                });
            }
            y += 31;
            count++;
        }
        // With 10 matching friends and bottom - top of 300, content is 310 px against 221 px of
        // view, so friendScroll is capped at 89.
        friendScroll = Math.max(0, Math.min(friendScroll, Math.max(0, count * 31 - (bottom - top - 79))));
        g.method_44380();

        JsonObject selectedFriend = friend();
        if (selectedFriend == null) {
            text(g, pollBusy ? "Connecting…" : "Select a friend", chatStart + 10, top + 66, 0xFFAAAAAF,
                    right - chatStart - 20);
            return;
        }
        text(g, AsterBridge.text(selectedFriend, "asterName"), chatStart + 10, top + 40, 0xFFF1F1F7, right - chatStart - 20);
        text(g, AsterBridge.flag(selectedFriend, "online") ? "Online now" : "Offline", chatStart + 10, top + 52,
                0xFF98AAF7, right - chatStart - 20);
        int chatTop = top + 68, chatBottom = bottom - 48, bubbleWidth = Math.max(40, right - chatStart - 24);
        int contentHeight = 0;
        // Each message adds its height plus a 9 px gap, matching the step the drawing loop uses.
        for (JsonElement raw : messages) contentHeight += messageHeight(raw.getAsJsonObject(), bubbleWidth) + 9;
        maxChat = Math.max(0, contentHeight - (chatBottom - chatTop));
        // Jumping after maxChat is known puts the view on the new bottom.
        if (scrollBottom) {
            chatScroll = maxChat;
            scrollBottom = false;
        }
        chatScroll = Math.max(0, Math.min(chatScroll, maxChat));
        g.method_44379(chatStart + 2, chatTop, right - 2, Math.max(chatTop, chatBottom));
        int messageY = chatTop - chatScroll;
        for (JsonElement raw : messages) {
            JsonObject message = raw.getAsJsonObject();
            int height = messageHeight(message, bubbleWidth);
            if (messageY + height > chatTop && messageY < chatBottom) {
                // With bubbleWidth 200 a bubble is 188 wide; at 60 it stays 60, since min(60, 65)
                // wins.
                int width = Math.min(bubbleWidth, Math.max(65, bubbleWidth - 12));
                int x = AsterBridge.flag(message, "mine") ? right - width - 8 : chatStart + 8;
                rect(g, x, messageY, width, height, AsterBridge.flag(message, "mine") ? 0xFF41414F : 0xFF303039);
                int textY = messageY + 6;
                for (String line : wrap(AsterBridge.text(message, "body"), width - 12)) {
                    if (!line.isEmpty()) text(g, line, x + 6, textY, 0xFFEEEEF3, width - 12);
                    textY += 10;
                }
                JsonObject attachment = message.has("attachment") && !message.get("attachment").isJsonNull()
                        ? message.getAsJsonObject("attachment") : null;
                if (attachment != null) {
                    String label = AsterBridge.text(attachment, "name");
                    if (AsterBridge.text(attachment, "kind").equals("screenshot")) {
                        String messageId = AsterBridge.text(message, "id");
                        // The first lookup for a message id starts a load; until it finishes, a
                        // placeholder or the failure text is drawn.
                        Image image = image(messageId, AsterBridge.text(attachment, "url"));
                        if (image.id != null) drawTexture(g, image, x + 6, textY, Math.min(width - 12, 150), 60);
                        else {
                            rect(g, x + 6, textY, width - 12, 60, 0xFF202027);
                            text(g, image.failed ? "Image unavailable" : "Loading image…", x + 10, textY + 25,
                                    0xFF9999A6, width - 20);
                        }
                        // Clicking the thumbnail or its placeholder opens the viewer on this
                        // message id.
                        hit(x + 6, Math.max(textY, chatTop), width - 12, Math.min(60, chatBottom - Math.max(textY, chatTop)),
                                () -> focusedImage = messageId);
                        textY += 64;
                    } else {
                        String id = selected;
                        flat(g, "Open modpack in launcher", x + 6, textY, width - 12, 20, () ->
                                action("openChat", AsterBridge.payload("friendshipId", id), () -> {}));
                        textY += 24;
                    }
                    text(g, label, x + 6, textY, 0xFFADADBA, width - 12);
                    textY += 12;
                }
                String time = "";
                // A missing or unparsable createdAt leaves the time blank instead of failing the
                // draw.
                try {
                    time = OffsetDateTime.parse(AsterBridge.text(message, "createdAt"))
                            .atZoneSameInstant(ZoneId.systemDefault()).format(DateTimeFormatter.ofPattern("HH:mm"));
                } catch (Exception ignored) {}
                text(g, time, x + 6, messageY + height - 12, 0xFF9797A3, width - 12);
            }
            messageY += height + 9;
        }
        g.method_44380();
        if (messages.isEmpty()) text(g, "Start the conversation", chatStart + 10, chatTop + 10, 0xFF9696A4, bubbleWidth);
    }

    /**
     * Heights must match the drawing: 18 px of padding, 10 per wrapped line, plus 76 for a
     * screenshot (64 + 12 label) or 36 for another attachment (24 + 12); two lines with a
     * screenshot give 114.
     */
    private int messageHeight(JsonObject message, int maxWidth) {
        int height = 18 + wrap(AsterBridge.text(message, "body"), Math.max(30, maxWidth - 24)).size() * 10;
        if (message.has("attachment") && !message.get("attachment").isJsonNull()) {
            height += AsterBridge.text(message.getAsJsonObject("attachment"), "kind").equals("screenshot") ? 76 : 36;
        }
        return height;
    }

    /**
     * On Add player each row is a player object; on Requests each row wraps one under "player" and
     * carries id and direction.
     */
    private void drawPlayers(class_332 g, int mouseX, int mouseY) {
        boolean add = tab.equals("Add player");
        JsonArray data = add ? players : requests;
        text(g, add ? "ADD PLAYER" : "FRIEND REQUESTS", sidebar + 10, top + 42, 0xFFA8A8B8, right - sidebar - 20);
        g.method_44379(sidebar + 2, top + 58, right - 2, bottom - 23);
        int y = top + 60 - listScroll;
        for (JsonElement raw : data) {
            JsonObject object = raw.getAsJsonObject();
            JsonObject player = add ? object : object.getAsJsonObject("player");
            String name = AsterBridge.text(player, "asterName");
            String id = AsterBridge.text(object, "id");
            if (y + 39 > top + 58 && y < bottom - 23) {
                rect(g, sidebar + 8, y, right - sidebar - 16, 36, 0xA033333D);
                text(g, name, sidebar + 16, y + 7, 0xFFEAEAF1, Math.max(30, right - sidebar - 135));
                text(g, add ? (AsterBridge.flag(player, "online") ? "Online" : "Offline") : AsterBridge.text(object, "direction"),
                        sidebar + 16, y + 21, 0xFF9B9BAB, right - sidebar - 120);
                if (add) {
                    // A result counts as known when its userId matches any friend or any request,
                    // so no Add button is offered.
                    boolean known = false;
                    for (var e : friends) if (AsterBridge.text(e.getAsJsonObject(), "userId").equals(AsterBridge.text(player, "userId"))) known = true;
                    for (var e : requests) if (AsterBridge.text(e.getAsJsonObject().getAsJsonObject("player"), "userId").equals(AsterBridge.text(player, "userId"))) known = true;
                    if (known) text(g, "Added", right - 64, y + 13, 0xFF9B9BAB, 55);
                    else flat(g, "Add", right - 66, y + 8, 48, 20, () -> action("request", AsterBridge.payload("name", name),
                            () -> lastPoll = 0));
                } else if (AsterBridge.text(object, "direction").equals("incoming")) {
                    flat(g, "Accept", right - 112, y + 8, 48, 20, () -> {
                        JsonObject payload = AsterBridge.payload("requestId", id);
                        payload.addProperty("accept", true);
                        action("respond", payload, () -> lastPoll = 0);
                    });
                    flat(g, "Decline", right - 60, y + 8, 48, 20, () -> {
                        JsonObject payload = AsterBridge.payload("requestId", id);
                        payload.addProperty("accept", false);
                        action("respond", payload, () -> lastPoll = 0);
                    });
                } else {
                    flat(g, "Cancel", right - 66, y + 8, 48, 20, () ->
                            action("cancel", AsterBridge.payload("requestId", id), () -> lastPoll = 0));
                }
            }
            y += 41;
        }
        g.method_44380();
        // Each row takes 41 px; the cap keeps the last row reachable.
        listScroll = Math.max(0, Math.min(listScroll, Math.max(0, data.size() * 41 - (bottom - top - 84))));
        if (data.isEmpty()) text(g, add ? searchBusy ? "Searching…" : "Search by Aster name" : pollBusy ? "Loading…" : "No pending requests",
                sidebar + 10, top + 70, 0xFF9797A5, right - sidebar - 20);
    }

    private void drawPicker(class_332 g, int mouseX, int mouseY) {
        rect(g, left + 1, top + 31, right - left - 2, bottom - top - 32, 0xEB1B1B22);
        int w = Math.min(300, right - left - 20), h = Math.min(200, bottom - top - 42);
        int px = (left + right - w) / 2, py = (top + bottom - h) / 2;
        rect(g, px, py, w, h, 0xFF292931);
        border(g, px, py, w, h, 0xFF707080);
        flat(g, "Images", px + 8, py + 8, 68, 20, () -> openPicker(1));
        flat(g, "Modpacks", px + 81, py + 8, 76, 20, () -> openPicker(2));
        flat(g, "X", px + w - 28, py + 8, 20, 20, () -> picker = 0);
        g.method_44379(px + 1, py + 34, px + w - 1, py + h - 5);
        int y = py + 36 - pickerScroll;
        for (JsonElement raw : pickerItems) {
            JsonObject item = raw.getAsJsonObject();
            String value = AsterBridge.text(item, "name");
            String friendshipId = selected;
            if (y + 29 > py + 34 && y < py + h - 5) {
                rect(g, px + 7, y, w - 14, 27, 0xFF353540);
                text(g, value, px + 13, y + 5, 0xFFE8E8F1, w - 52);
                text(g, picker == 1 ? "Screenshot"
                        : AsterBridge.text(item, "version") + " · " + AsterBridge.text(item, "loader"), px + 13, y + 17,
                        0xFF9999AA, w - 52);
                // Picker kind, item id, name and friendshipId are captured so the click acts on
                // what this draw showed.
                int selectedPicker = picker;
                String pickerId = AsterBridge.text(item, "id");
                hit(px + 7, Math.max(y, py + 34), w - 14, Math.min(27, py + h - 5 - Math.max(y, py + 34)), () -> {
                    picker = 0;
                    action(selectedPicker == 1 ? "screenshot" : "sendModpack",
                            selectedPicker == 1 ? AsterBridge.payload("friendshipId", friendshipId, "fileName", value)
                                    : AsterBridge.payload("friendshipId", friendshipId, "modpackId", pickerId),
                            () -> scrollBottom = true);
                });
                text(g, ">", px + w - 25, y + 10, 0xFF98AAF7, 15);
            }
            y += 31;
        }
        g.method_44380();
        pickerScroll = Math.max(0, Math.min(pickerScroll,
                Math.max(0, pickerItems.size() * 31 - (h - 40))));
        if (pickerItems.isEmpty()) text(g, picker == 1 ? "Take screenshots with F2 in game." : "No modpacks available.",
                px + 10, py + 45, 0xFFAAAAAF, w - 20);
    }

    /**
     * Returns the cached entry or a new empty one at once; the load fills it in later on the
     * client thread.
     */
    private Image image(String key, String url) {
        Image cached = images.get(key);
        if (cached != null) return cached;
        // Evicted textures are released through method_4615 so they are not left registered.
        while (images.size() >= 12) {
            String oldest = images.keySet().iterator().next();
            Image old = images.remove(oldest);
            if (old.id != null) field_22787.method_1531().method_4615(old.id);
        }
        Image image = new Image();
        images.put(key, image);
        AsterBridge.WORKER.execute(() -> {
            try {
                URI uri = URI.create(url);
                // Only https URLs whose host ends with the fixed suffix are fetched; anything else
                // fails the entry.
                if (!"https".equals(uri.getScheme()) || uri.getHost() == null || !uri.getHost().endsWith(".supabase.co")) {
                    throw new IOException("Invalid media host");
                }
                HttpResponse<InputStream> response = AsterBridge.HTTP.send(HttpRequest.newBuilder(uri)
                        .timeout(Duration.ofSeconds(15)).GET().build(), HttpResponse.BodyHandlers.ofInputStream());
                byte[] bytes;
                try (var input = response.body()) {
                    if (response.statusCode() != 200) throw new IOException();
                    // Reading at most 12 MiB plus one byte is enough to detect an oversized body
                    // without reading all of it.
                    bytes = input.readNBytes(12 * 1024 * 1024 + 1);
                }
                if (bytes.length > 12 * 1024 * 1024) throw new IOException();
                // Check the dimensions before decoding the full image.
                try (ImageInputStream probe = ImageIO.createImageInputStream(new ByteArrayInputStream(bytes))) {
                    Iterator<ImageReader> readers = ImageIO.getImageReaders(probe);
                    if (!readers.hasNext()) throw new IOException();
                    ImageReader reader = readers.next();
                    try {
                        reader.setInput(probe);
                        // Width and height are read from the header, so an image over 4096 px on
                        // either side is rejected before method_49277 decodes it.
                        if (reader.getWidth(0) > 4096 || reader.getHeight(0) > 4096) throw new IOException();
                    } finally {
                        reader.dispose();
                    }
                }
                class_1011 source = class_1011.method_49277(bytes);
                int width = source.method_4307(), height = source.method_4323();
                // Downscale so the longer side is at most 512 pixels.
                double ratio = Math.min(1, 512d / Math.max(width, height));
                int outputWidth = Math.max(1, (int) (width * ratio)), outputHeight = Math.max(1, (int) (height * ratio));
                class_1011 output = new class_1011(outputWidth, outputHeight, true);
                for (int yy = 0; yy < outputHeight; yy++) for (int xx = 0; xx < outputWidth; xx++) {
                    output.method_4305(xx, yy, source.method_4315(Math.min(width - 1, (int) (xx / ratio)),
                            Math.min(height - 1, (int) (yy / ratio))));
                }
                source.close();
                field_22787.execute(() -> {
                    // The texture is registered only if this entry is still cached: not evicted and
                    // the screen not closed meanwhile, while a re-layout keeps it. Otherwise the
                    // decoded image is closed so it does not leak.
                    if (images.get(key) == image) {
                        image.width = outputWidth;
                        image.height = outputHeight;
                        // A random suffix gives every load its own texture id, so entries never
                        // share one.
                        image.id = new class_2960("aster_client", "social_" + UUID.randomUUID().toString().replace("-", ""));
                        field_22787.method_1531().method_4616(image.id, new class_1043(output));
                        return;
                    }
                    output.close();
                });
            } catch (Exception ignored) {
                // A failure marks the entry only if it is still cached, so the viewer and bubble
                // show the failure text.
                field_22787.execute(() -> {
                    if (images.get(key) == image) {
                        image.failed = true;
                    }
                });
            }
        });
        return image;
    }

    /**
     * Called only once id is set, so width and height are already filled; a 512x256 image in a
     * 150x60 box gets ratio 0.234 and draws at 120x60.
     */
    private void drawTexture(class_332 g, Image image, int x, int y, int maxWidth, int maxHeight) {
        double ratio = Math.min((double) maxWidth / image.width, (double) maxHeight / image.height);
        int w = Math.max(1, (int) (image.width * ratio)), h = Math.max(1, (int) (image.height * ratio));
        g.method_25293(image.id, x, y, w, h, 0.0F, 0.0F, image.width, image.height, image.width, image.height);
    }

    /**
     * A focused entry that is missing or still loading shows only the backdrop and the Back
     * button.
     */
    private void drawImageViewer(class_332 g) {
        rect(g, left + 1, top + 31, right - left - 2, bottom - top - 32, 0xFA141419);
        Image image = images.get(focusedImage);
        if (image != null && image.id != null) drawTexture(g, image, left + 12, top + 65, right - left - 24,
                bottom - top - 78);
        flat(g, "Back", left + 10, top + 37, 50, 20, () -> focusedImage = null);
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (button == 0) {
            // Walks hits from the end so overlay regions registered last take precedence; while
            // busy a hit still swallows the click but does nothing.
            for (int i = hits.size() - 1; i >= 0; i--) {
                Hit hit = hits.get(i);
                if (hit.h > 0 && hit.contains(mouseX, mouseY)) {
                    if (!busy) hit.action.run();
                    return true;
                }
            }
        }
        // An open overlay swallows clicks that miss its hits, so widgets underneath get none.
        if (picker > 0 || focusedImage != null) return true;
        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double scrollY) {
        // 24 px per scroll unit; upper bounds for the picker, friend list and request list are
        // applied on the next draw.
        if (picker > 0) pickerScroll = Math.max(0, pickerScroll - (int) (scrollY * 24));
        else if (tab.equals("Friends") && mouseX >= chatStart) {
            chatScroll = Math.max(0, Math.min(maxChat, chatScroll - (int) (scrollY * 24)));
            scrollBottom = false;
        } else if (tab.equals("Friends")) {
            friendScroll = Math.max(0, friendScroll - (int) (scrollY * 24));
        } else listScroll = Math.max(0, listScroll - (int) (scrollY * 24));
        return true;
    }

    @Override
    public boolean method_25404(int key, int scan, int modifiers) {
        // Escape closes an open overlay before the screen itself.
        if (key == GLFW.GLFW_KEY_ESCAPE && (picker > 0 || focusedImage != null)) {
            picker = 0;
            focusedImage = null;
            return true;
        }
        // Enter sends only while the chat widgets have field_22764 set and method_25370 is true
        // for the message field.
        if ((key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER) && messageInput.field_22764 && messageInput.method_25370()) {
            sendMessage();
            return true;
        }
        return super.method_25404(key, scan, modifiers);
    }

    @Override
    public void method_25419() {
        field_22787.method_1507(parent);
    }

    @Override
    public void method_25432() {
        generation++;
        pollBusy = false;
        searchBusy = false;
        busy = false;
        for (Image image : images.values()) if (image.id != null) field_22787.method_1531().method_4615(image.id);
        images.clear();
    }

    /**
     * Bounds are half-open, so adjacent regions never both contain a point.
     */
    private record Hit(int x, int y, int w, int h, Runnable action) {
        boolean contains(double pointX, double pointY) {
            return pointX >= x && pointX < x + w && pointY >= y && pointY < y + h;
        }
    }

    /**
     * id stays null until a load succeeds; failed is set when it does not.
     */
    private static final class Image {
        class_2960 id;
        int width;
        int height;
        boolean failed;
    }
}
