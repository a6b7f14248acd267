/*
 * Checks the pause-menu buttons, the module settings screen and its file, and the HUD lines. Each
 * test builds a new game, which turns every module back on, so module state set in one test does
 * not carry over to the next. The module-file tests control the file's timestamp, because a reload
 * depends only on that timestamp changing.
 */
package dev.aster.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.class_339;
import net.minecraft.class_433;

import org.junit.jupiter.api.Test;

class AsterMenuTest {
    @Test
    void pauseMenuPutsAsterButtonsWhereTheVanillaOnesStood() throws Exception {
        try (AsterGame game = new AsterGame(false)) {
            game.run("key 256");
            assertInstanceOf(class_433.class, game.client.field_1755);
            // These are the English labels of the keys the Aster buttons replace; Back to Game is
            // not replaced.
            assertFalse(game.shows("Open to LAN") || game.shows("Give Feedback") || game.shows("Report Bugs"));
            assertTrue(game.shows("Back to Game"));
            // The vanilla menu puts Open to LAN at (217, 116), 98 x 20, on a 427 x 240 screen.
            class_339 host = game.client.field_1755.method_25396().stream().map(class_339.class::cast)
                    .filter(button -> button.method_25369().getString().equals("Aster Host")).findFirst().orElseThrow();
            // Compares x, y, width and height with the vanilla button's values.
            assertEquals(List.of(217, 116, 98, 20), List.of(host.method_46426(), host.method_46427(), host.method_25368(), host.method_25364()));
            game.click("Aster Socials");
            assertInstanceOf(AsterSocialScreen.class, game.client.field_1755);
            game.click("X");
            game.click("Aster Settings");
            assertInstanceOf(AsterSettingsScreen.class, game.client.field_1755);
            game.click("Back");
            game.click("Aster Host");
            assertInstanceOf(AsterHostScreen.class, game.client.field_1755);
        }
    }

    @Test
    void settingsPressFlipsTheModuleAndSavesTheFile() throws Exception {
        try (AsterGame game = new AsterGame(false)) {
            game.run("key 256");
            game.click("Aster Settings");
            game.click("Coordinates: ON");
            game.await("Coordinates: OFF");
            // A save writes every module in enum order, not only the one that changed.
            assertEquals("{\"FPS\":true,\"COORDINATES\":false,\"CLOCK\":true}",
                    Files.readString(game.folder.resolve("config/aster-modules.json")));
        }
    }

    @Test
    void hudDrawsOneLinePerEnabledModule() throws Exception {
        try (AsterGame game = new AsterGame(false)) {
            game.run("pos 12.5 70 -3.2");
            // The pos command sets the coordinates, and flooring 12.5, 70 and -3.2 gives 12, 70
            // and -4.
            game.await("XYZ: 12 70 -4");
            game.await(line -> line.matches("4,4 #ffffffff FPS: \\d+"));
            AsterModule.FPS.setEnabled(false);
            // With FPS off, the coordinates line moves up to y 4 and the clock line takes y 14.
            assertTrue(game.frame().get(0).matches("4,4 #ffffffff XYZ: 12 70 -4"));
            assertTrue(game.frame().get(1).matches("4,14 #ffffffff Time: \\d\\d:\\d\\d"));
            assertEquals(2, game.frame().size());
        }
    }

    @Test
    void changedModuleFileIsReloadedOnTheNextTick() throws Exception {
        try (AsterGame game = new AsterGame(false)) {
            // The file is stamped one second in the future, so its time differs from any earlier
            // save and the next tick reads it. CLOCK is not in the file, so it keeps its state.
            write(game.folder, "{\"FPS\":false}", 1_000);
            game.frame();
            assertFalse(AsterModule.FPS.isEnabled());
            assertTrue(AsterModule.CLOCK.isEnabled());
            assertTrue(game.frame().stream().noneMatch(line -> line.contains("FPS")));
        }
    }

    @Test
    void unchangedModuleFileIsNotReadAgain() throws Exception {
        try (AsterGame game = new AsterGame(false)) {
            write(game.folder, "{\"FPS\":false}", 1_000);
            game.frame();
            // A change made only in memory leaves the file's time as it was, so the next tick
            // skips the read and FPS stays on.
            AsterModule.FPS.setEnabled(true);
            game.frame();
            assertTrue(AsterModule.FPS.isEnabled());
            // Changing only the timestamp is enough to make the next tick read the file, which
            // turns FPS off again.
            assertTrue(new File(game.folder.toFile(), "config/aster-modules.json").setLastModified(System.currentTimeMillis() + 2_000));
            game.frame();
            assertFalse(AsterModule.FPS.isEnabled());
        }
    }

    /** Writes the module file as the launcher would, stamped later than any save of this test. */
    private static void write(Path folder, String json, long later) throws Exception {
        // Creates config first, because a new game folder has no config directory.
        Path file = Files.createDirectories(folder.resolve("config")).resolve("aster-modules.json");
        Files.writeString(file, json);
        assertTrue(file.toFile().setLastModified(System.currentTimeMillis() + later));
    }
}
