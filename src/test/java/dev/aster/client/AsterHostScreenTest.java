/*
 * Drives the Aster Host screen through the test client. The tests cover picking worlds, accepting
 * the EULA, hosting and stopping, editing and saving settings, sending console commands, and
 * showing launcher errors. Results are read back from the launcher over AsterBridge where the
 * screen alone would not prove them.
 */
package dev.aster.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class AsterHostScreenTest {
    private static AsterGame open(boolean withLauncher) throws Exception {
        AsterGame game = new AsterGame(withLauncher);
        // Key 256 is the GLFW code for Escape, which opens the pause menu.
        game.run("key 256");
        game.click("Aster Host");
        return game;
    }

    @Test
    void overviewHostsTheWorldAndJoinsIt() throws Exception {
        try (AsterGame game = open(true)) {
            game.click("Alpha");
            game.click("Beta");
            game.await("Alpha");
            // Host world stays in the disabled button colour until the EULA box is ticked.
            game.await("#ff777781 Host world");
            game.click("[ ] Accept Minecraft EULA");
            game.click("Host world");
            // The test waits until no screen is open, which means the world is in view.
            game.await(line -> game.client.field_1755 == null);
            assertNull(game.client.method_1576());
            assertNotNull(game.client.field_1687);
            game.run("key 256");
            game.click("Aster Host");
            // Once hosting has started, the overview shows the server address on port 25565.
            game.await(line -> line.matches(".* SERVER / [0-9.]+:25565"));
            game.click("Settings");
            game.click("Save settings");
            game.await("Saved. Restart host to apply.");
            game.click("Overview");
            game.click("Invite friends");
            game.await(line -> line.contains(" Join my Minecraft"));
            game.click("X");
            game.click("Stop hosting");
            game.await("[ ] Accept Minecraft EULA");
        }
    }

    @Test
    void settingsAreEditedAndSaved() throws Exception {
        try (AsterGame game = open(true)) {
            game.click("Settings");
            game.settle();
            game.click("Alpha");
            // Key 259 is Backspace, so the message of the day, which starts as the world name
            // Alpha, becomes Alph2.
            game.run("key 259", "type 2");
            game.click("25565");
            // Letters typed into the port field are not kept, so the port stays 25565.
            game.run("type ab");
            // One click on the game-mode button steps survival to creative.
            game.click("survival");
            game.click("Advanced");
            game.click("PvP: ON");
            game.click("Save settings");
            game.await("Settings saved.");
            // Reads the stored settings back from the launcher instead of relying on the screen's
            // message.
            JsonObject settings = AsterBridge.call("hostSettings", AsterBridge.payload("worldName", "Alpha")).getAsJsonObject("settings");
            assertEquals("Alph2", settings.get("motd").getAsString());
            assertEquals(25565, settings.get("port").getAsInt());
            assertEquals("creative", settings.get("gameMode").getAsString());
            assertEquals(false, settings.get("pvp").getAsBoolean());
        }
    }

    @Test
    void consoleSendsCommandsWithEnterAndSend() throws Exception {
        try (AsterGame game = open(true)) {
            JsonObject start = AsterBridge.payload("worldName", "Beta");
            start.addProperty("acceptedEula", true);
            // Starts hosting Beta directly over the bridge, so the console has a running server.
            AsterBridge.call("hostStart", start);
            game.click("Console");
            game.settle();
            game.click("Server command…");
            // Key 257 is Enter, which sends the first command; the second command is sent with the
            // Send button.
            game.run("type say hi", "key 257");
            game.await("> say hi");
            game.click("Send");
            game.click("Server command…");
            game.run("type list");
            game.click("Send");
            game.await("> list");
            assertEquals(3, AsterBridge.array(AsterBridge.call("hostConsole", new JsonObject()), "lines").size());
        }
    }

    @Test
    void launcherErrorReachesTheStatusLine() throws Exception {
        try (AsterGame game = new AsterGame(true)) {
            // The folder is deleted after the game has loaded Alpha, so the launcher's lookup
            // fails and its error text reaches the status line.
            Files.delete(game.folder.resolve("saves/Alpha"));
            game.run("key 256");
            game.click("Aster Host");
            game.await("No world named Alpha");
        }
    }

    @Test
    void unreachableLauncherIsShownAndTheScreenGoesOn() throws Exception {
        try (AsterGame game = open(false)) {
            // No launcher is running and the port property is cleared, so AsterBridge.call fails
            // with its not-connected message.
            game.await("Aster Launcher is not connected.");
            game.click("Settings");
            // Settings with no world selected shows a hint, and the Host screen stays open.
            assertTrue(game.shows("Select a world first."));
            assertInstanceOf(AsterHostScreen.class, game.client.field_1755);
        }
    }
}
