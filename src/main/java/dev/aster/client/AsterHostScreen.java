/*
 * Drives a world-hosting panel: the player picks a saved world, edits its host settings, starts or
 * stops a host through AsterBridge calls, reads its console and joins it. build() discards and
 * recreates every widget from the current fields, so any state change is followed by a rebuild.
 * The tick method polls "hostSnapshot" about every 1.8 seconds. async() runs bridge calls on
 * AsterBridge.WORKER and hands replies back through field_22787.execute. A generation counter
 * drops replies that arrive after the screen was reinitialised or removed. act() lets only one
 * user action run at a time.
 */
package dev.aster.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_412;
import net.minecraft.class_437;
import net.minecraft.class_442;
import net.minecraft.class_5218;
import net.minecraft.class_639;
import net.minecraft.class_642;

import org.lwjgl.glfw.GLFW;

final class AsterHostScreen extends class_437 {
    private class_437 parent;
    private final List<class_342> inputs = new ArrayList<>();
    private final List<AsterUiButton> controls = new ArrayList<>();
    private final List<Label> labels = new ArrayList<>();
    private record Label(String text, int x, int y) {}
    private JsonArray worlds = new JsonArray(), lines = new JsonArray();
    private JsonObject settings = new JsonObject(), status;
    /**
     * world is the selected world's file name and currentWorld the folder name of the open
     * singleplayer world; an empty string means none.
     */
    private String world = "", currentWorld = "", view = "Overview", detail = "", error = "", note = "";
    /**
     * busy mirrors the snapshot's busy flag, pollBusy stops snapshot polls from overlapping,
     * actionBusy blocks a second act() until the first replies, and joinAfterStart makes the next
     * poll that sees this host running call join().
     */
    private boolean busy, pollBusy, actionBusy, acceptedEula, joinAfterStart, advanced;
    /**
     * generation is bumped on init and on removal; async() captures it and ignores replies whose
     * token no longer matches.
     */
    private int left, top, right, bottom, generation;
    private long lastPoll;
    private class_342 command;
    AsterHostScreen(class_437 parent) {
        super(class_2561.method_43470("Aster Host")); this.parent = parent;
        class_310 client = class_310.method_1551();
        // normalize() removes any trailing "." segment, so getFileName() returns the world folder
        // name rather than ".".
        if (client.method_1576() != null) currentWorld = client.method_1576().method_27050(class_5218.field_24188).toAbsolutePath().normalize().getFileName().toString();
        world = currentWorld;
    }
    /**
     * True only when a status exists, its instanceId equals this client's fixed id and it reports
     * running; a host of another instance leaves this false.
     */
    private boolean ownHost() { return status != null && AsterBridge.text(status, "instanceId").equals("aster-1-20-1") && AsterBridge.flag(status, "running"); }
    /**
     * Bumping generation orphans in-flight replies, so their callbacks will never clear the busy
     * flags; they are reset here instead. Margins are at least 8 px (width 480 gives left 40).
     * lastPoll = 0 forces a poll on the next tick.
     */
    protected void method_25426() { generation++; pollBusy = actionBusy = false; left = Math.max(8, field_22789/12); top = Math.max(8, field_22790/14); right = field_22789 - left; bottom = field_22790 - top; build(); lastPoll = 0L; }
    private AsterUiButton button(int x, int y, int width, String label, boolean enabled, Runnable runnable) { AsterUiButton button = method_37063(new AsterUiButton(x,y,width,20,label,b -> runnable.run())); button.field_22763 = enabled; controls.add(button); return button; }
    private void build() {
        // Every child is removed, text fields included, so typed settings survive a rebuild only
        // because input()'s responder writes them into settings.
        method_37067(); inputs.clear(); controls.clear(); labels.clear(); command = null; int y = top + 36, width = Math.max(60, (right - left - 32) / 3), index = 0;
        // Tab width is a third of the inner width less gaps, minimum 60: inner width 400 gives
        // (400 - 32) / 3 = 122. Switching tabs resets lastPoll so console lines load at once.
        for (String tab : List.of("Overview", "Console", "Settings")) button(left + 10 + index++ * (width + 6), y, width, tab, !actionBusy, () -> { view = tab; build(); lastPoll = 0L; }).selected = view.equals(tab);
        button(right - 29, top + 7, 20, "X", true, this::method_25419);
        y += 23;
        if (view.equals("Overview")) {
            labels.add(new Label(ownHost() ? "WORLD / " + world : "Choose your world", left + 12, y));
            // The picker is disabled while this host runs, because the poll then pins world to the
            // host's world.
            button(left + 12, y + 16, right - left - 24, world.isEmpty() ? "No worlds found" : world, !busy && !actionBusy && !ownHost() && !worlds.isEmpty(), this::cycleWorld);
            if (ownHost()) {
                labels.add(new Label("SERVER / " + AsterBridge.text(status, "lanAddress"), left + 12, y + 42));
                int half = (right - left - 30) / 2;
                button(left + 12, y + 55, half, "Join world", !busy, this::join);
                button(left + 18 + half, y + 55, half, "Copy address", true, () -> { field_22787.field_1774.method_1455(AsterBridge.text(status, "lanAddress")); note = "Address copied (LAN)"; });
                // The reply is ignored; act() still rebuilds and any failure appears in error.
                button(left + 12, y + 79, half, "Internet access", true, () -> act("hostTunnel", new JsonObject(), r -> {}));
                button(left + 18 + half, y + 79, half, "Invite friends", true, () -> field_22787.method_1507(new AsterSocialScreen(this, "Join my Minecraft world: " + AsterBridge.text(status, "lanAddress") + " (LAN address; internet access needs a tunnel).")));
                // busy is set locally so the buttons disable at once, until the next snapshot
                // reports the real flag.
                button(left + 12, bottom - 49, right - left - 24, "Stop hosting", !busy, () -> act("hostStop", new JsonObject(), r -> { busy = true; lastPoll = 0L; build(); }));
            } else {
                button(left + 12, y + 48, right - left - 24, (acceptedEula ? "[x]" : "[ ]") + " Accept Minecraft EULA", !busy && !actionBusy, () -> { acceptedEula = !acceptedEula; build(); });
                button(left + 12, y + 73, right - left - 24, "Read EULA", true, () -> class_156.method_668().method_670("https://aka.ms/MinecraftEULA"));
                labels.add(new Label("Your PC hosts. Keep Aster Launcher open.", left + 12, y + 94));
                if (!currentWorld.isEmpty()) labels.add(new Label("Start saves & closes the singleplayer world.", left + 12, y + 106));
                // Starting needs no status at all (no host of any instance), a chosen world, the
                // EULA box ticked and settings already loaded.
                button(left + 12, bottom - 49, right - left - 24, busy ? "Preparing…" : "Host world", !busy && !actionBusy && status == null && !world.isEmpty() && acceptedEula && !settings.entrySet().isEmpty(), this::start);
            }
        } else if (view.equals("Settings")) {
            // settings is empty until loadSettings() replies, and again after each world switch.
            if (world.isEmpty() || settings.entrySet().isEmpty()) { labels.add(new Label("Select a world first.", left + 12, y)); }
            else {
                // Two columns with 12 px margins and a 12 px gap: inner width 400 gives 182 each.
                int half = (right - left - 36) / 2;
                if (!advanced) {
                    input("motd", "Server name", left + 12, y, half, false); input("port", "Port", left + 24 + half, y, half, true);
                    input("maxPlayers", "Player slots", left + 12, y + 34, half, true); input("memoryGb", "Server RAM (GB)", left + 24 + half, y + 34, half, true);
                    cycle("gameMode", "Game mode", new String[]{"survival","creative","adventure","spectator"}, left + 12, y + 68, half);
                    cycle("difficulty", "Difficulty", new String[]{"peaceful","easy","normal","hard"}, left + 24 + half, y + 68, half);
                } else {
                    input("viewDistance", "View distance", left + 12, y, half, true); input("simulationDistance", "Simulation distance", left + 24 + half, y, half, true);
                    input("spawnProtection", "Spawn protection", left + 12, y + 35, half, true); toggle("whitelist", "Whitelist", left + 24 + half, y + 49, half);
                    toggle("pvp", "PvP", left + 12, y + 79, half); toggle("allowFlight", "Allow flight", left + 24 + half, y + 79, half);
                }
                button(left + 12, bottom - 49, half, advanced ? "Basic" : "Advanced", !busy && !actionBusy, () -> { advanced = !advanced; build(); });
                button(left + 24 + half, bottom - 49, half, "Save settings", !busy && !actionBusy, () -> save(r -> note = AsterBridge.flag(r, "restartRequired") ? "Saved. Restart host to apply." : "Settings saved."));
            }
        } else {
            command = method_37063(new class_342(field_22793, left + 12, bottom - 49, right - left - 81, 20, class_2561.method_43470("Server command"))); command.method_1880(500); command.method_1887("Server command…"); inputs.add(command);
            button(right - 63, bottom - 49, 51, "Send", ownHost() && !busy, this::sendCommand);
        }
    }
    private void input(String key, String label, int x, int y, int width, boolean number) {
        // Numeric fields take at most 5 digits; the filter accepts only digits, including the
        // empty string.
        labels.add(new Label(label, x, y)); class_342 field = method_37063(new class_342(field_22793, x, y + 13, width, 19, class_2561.method_43470(label))); field.method_1880(number ? 5 : 100); if (number) field.method_1890(value -> value.matches("[0-9]*"));
        // An empty numeric field fails parsing and stores 0, so clearing a field saves 0; five
        // digits cannot overflow an int.
        field.method_1852(AsterBridge.text(settings, key)); field.method_1863(value -> { if (number) { try { settings.addProperty(key, Integer.parseInt(value)); } catch (NumberFormatException ignored) { settings.addProperty(key, 0); } } else settings.addProperty(key, value); }); field.field_22763 = !busy && !actionBusy; inputs.add(field);
    }
    private void toggle(String key, String label, int x, int y, int width) { button(x, y, width, label + ": " + (AsterBridge.flag(settings, key) ? "ON" : "OFF"), !busy && !actionBusy, () -> { settings.addProperty(key, !AsterBridge.flag(settings, key)); build(); }); }
    /**
     * An unknown or empty current value gives indexOf -1, so the next value is values[0]. "hard"
     * (index 3) wraps to (3 + 1) % 4 = 0, "peaceful".
     */
    private void cycle(String key, String label, String[] values, int x, int y, int width) { labels.add(new Label(label, x, y)); button(x, y + 13, width, AsterBridge.text(settings, key), !busy && !actionBusy, () -> { int index = Arrays.asList(values).indexOf(AsterBridge.text(settings, key)); settings.addProperty(key, values[(index + 1) % values.length]); build(); }); }
    /**
     * If world is not found, index stays -1 and the first world is chosen. The button is disabled
     * when worlds is empty, which keeps the modulo off zero. Clearing settings keeps Settings and
     * Host disabled until the new load returns.
     */
    private void cycleWorld() { int index = -1; for (int i = 0; i < worlds.size(); i++) if (AsterBridge.text(worlds.get(i).getAsJsonObject(), "fileName").equals(world)) index = i; world = AsterBridge.text(worlds.get((index + 1) % worlds.size()).getAsJsonObject(), "fileName"); settings = new JsonObject(); build(); loadSettings(); }
    /**
     * The reply is applied only if the user has not switched world meanwhile; it uses async()
     * rather than act(), so it does not block actions.
     */
    private void loadSettings() { String selected = world; if (selected.isEmpty()) return; async("hostSettings", AsterBridge.payload("worldName", selected), response -> { if (selected.equals(world)) { settings = response.getAsJsonObject("settings"); build(); } }, () -> {}); }
    /**
     * deepCopy() keeps edits made during the request out of the payload being sent.
     */
    private void save(java.util.function.Consumer<JsonObject> then) { JsonObject payload = AsterBridge.payload("worldName", world); payload.add("settings", settings.deepCopy()); act("hostSave", payload, then); }
    /**
     * act() clears actionBusy before calling its ok callback, so the hostStart act nested here is
     * not rejected. An open world is closed first, and the parent becomes a fresh title screen
     * because the old one belonged to that world. joinAfterStart is set before the call, and
     * act()'s failure path clears it.
     */
    private void start() { save(ignored -> { if (field_22787.field_1687 != null) { field_22787.field_1687.method_8525(); field_22787.method_18099(); parent = new class_442(); field_22787.method_1507(this); currentWorld = ""; } JsonObject payload = AsterBridge.payload("worldName", world); payload.addProperty("acceptedEula", acceptedEula); joinAfterStart = true; act("hostStart", payload, response -> { busy = true; lastPoll = 0L; build(); }); }); }
    /**
     * Connects over loopback to the host's port, since the host runs on this machine.
     */
    private void join() { if (!ownHost()) return; String address = "127.0.0.1:" + AsterBridge.text(status, "port"); if (field_22787.field_1687 != null) { field_22787.field_1687.method_8525(); field_22787.method_18099(); parent = new class_442(); } class_412.method_36877(this, field_22787, class_639.method_2950(address), new class_642("Aster Host", address, false), false); }
    /**
     * The field is cleared only on success, and only if the Console view still exists.
     */
    private void sendCommand() { String value = command.method_1882().trim(); if (value.isEmpty()) return; act("hostCommand", AsterBridge.payload("command", value), response -> { if (command != null) command.method_1852(""); lastPoll = 0L; }); }
    /**
     * Both outcomes run on the client thread. Errors show the exception message, or toString()
     * when the message is null.
     */
    private void async(String action, JsonObject payload, java.util.function.Consumer<JsonObject> ok, Runnable fail) { int token = generation; AsterBridge.WORKER.execute(() -> { try { JsonObject response = AsterBridge.call(action, payload); field_22787.execute(() -> { if (token == generation) { error = ""; ok.accept(response); } }); } catch (Exception exception) { field_22787.execute(() -> { if (token == generation) { error = exception.getMessage() == null ? exception.toString() : exception.getMessage(); fail.run(); } }); } }); }
    /**
     * The rebuild before the call disables controls while actionBusy is true. On failure
     * joinAfterStart is dropped, so a failed start never triggers an automatic join.
     */
    private void act(String action, JsonObject payload, java.util.function.Consumer<JsonObject> ok) { if (actionBusy) return; actionBusy = true; build(); async(action, payload, response -> { actionBusy = false; ok.accept(response); build(); }, () -> { actionBusy = false; joinAfterStart = false; build(); }); }
    /**
     * While this host runs, world is forced to the host's world, clearing settings when it
     * changes. An empty world defaults to the first entry, and empty settings trigger a load. The
     * screen rebuilds only when ownHost() or busy changes, so polls do not recreate fields while
     * the user types. Afterwards the pending join runs, or console lines are fetched.
     */
    public void method_25393() { for (class_342 field : inputs) field.method_1865(); if (System.currentTimeMillis() - lastPoll < 1800 || pollBusy) return; lastPoll = System.currentTimeMillis(); pollBusy = true; async("hostSnapshot", new JsonObject(), response -> { boolean wasOwnHost = ownHost(); boolean oldBusy = busy; status = response.has("status") && !response.get("status").isJsonNull() ? response.getAsJsonObject("status") : null; busy = AsterBridge.flag(response, "busy"); detail = AsterBridge.text(response, "detail"); String snapshotError = AsterBridge.text(response, "error"); if (!snapshotError.isEmpty()) { error = snapshotError; joinAfterStart = false; } worlds = AsterBridge.array(response, "worlds"); if (ownHost()) { String worldName = AsterBridge.text(status, "worldName"); if (!world.equals(worldName)) settings = new JsonObject(); world = worldName; } if (world.isEmpty() && !worlds.isEmpty()) world = AsterBridge.text(worlds.get(0).getAsJsonObject(), "fileName"); if (settings.entrySet().isEmpty() && !world.isEmpty()) loadSettings(); if (wasOwnHost != ownHost() || oldBusy != busy) build(); pollBusy = false; if (ownHost() && joinAfterStart) { joinAfterStart = false; join(); } else if (view.equals("Console") && ownHost()) async("hostConsole", new JsonObject(), consoleResponse -> lines = AsterBridge.array(consoleResponse, "lines"), () -> {}); }, () -> pollBusy = false); }
    /**
     * Trims the string to the given width; negative widths are clamped to 0.
     */
    private void text(class_332 g, String value, int x, int y, int color, int width) { g.method_51433(field_22793, field_22793.method_27523(value, Math.max(0,width)), x, y, color, false); }
    @Override public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        method_25420(g); g.method_25294(left,top,right,bottom,0xEB24242B); g.method_25294(left,top,left+3,bottom,0xFF758BDC); text(g,"ASTER / HOST A WORLD",left+12,top+13,0xFFF0F0F5,right-left-50); for (Label label : labels) text(g,label.text,label.x,label.y,0xFFC0C0CF,right-label.x-10);
        // Shows the last rows lines at 11 px each, clipped to the console area; for example an
        // area of 110 px holds 10 lines.
        if (view.equals("Console")) { int y = top + 71, rows = Math.max(1, (bottom - 61 - y)/11); g.method_44379(left+10,y,right-10,bottom-61); for (int i=Math.max(0,lines.size()-rows); i<lines.size(); i++) { text(g,AsterBridge.text(lines.get(i).getAsJsonObject(),"text"),left+12,y,0xFFD7D7E0,right-left-24); y += 11; } g.method_44380(); }
        // Footer priority is error, then note, then detail, then a default line; it is red only
        // when error is set.
        text(g,!error.isEmpty()?error:!note.isEmpty()?note:!detail.isEmpty()?detail:"Same worlds & settings as Aster Launcher",left+12,bottom-19,error.isEmpty()?0xFFA4ABC0:0xFFFF8585,right-left-24); super.method_25394(g,mouseX,mouseY,delta);
    }
    /**
     * Enter sends only while the command field exists and has focus; any other key falls through
     * to the default handling.
     */
    @Override public boolean method_25404(int key, int scan, int modifiers) { if ((key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER) && command != null && command.method_25370()) { sendCommand(); return true; } return super.method_25404(key, scan, modifiers); }
    /**
     * Bumping generation makes replies still in flight after removal do nothing.
     */
    public void method_25432() { generation++; pollBusy = actionBusy = false; }
    /**
     * With no world loaded the parent is skipped and a new title screen opens instead.
     */
    public void method_25419() { field_22787.method_1507(field_22787.field_1687 == null ? new class_442() : parent); }
}
