package dev.aster.client;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.class_310;
import net.minecraft.client.main.Main;

import standin.launcher.AsterLauncher;

/**
 * The stand-in client for a new game folder with saves/Alpha and saves/Beta, in Alpha, driven by
 * the stand-in game loop's commands; with the launcher stand-in when asked for.
 */
final class AsterGame implements AutoCloseable {
    final Path folder = Files.createTempDirectory("aster");
    final class_310 client;
    private final Main main;
    private final AsterLauncher launcher;

    AsterGame(boolean withLauncher) throws IOException {
        Files.createDirectories(folder.resolve("saves/Alpha"));
        Files.createDirectories(folder.resolve("saves/Beta"));
        // The enabled flags are static and survive between tests, so every game starts with all
        // modules on.
        for (AsterModule module : AsterModule.values()) module.setEnabled(true);
        // This removes a port that an earlier test left set.
        System.clearProperty("aster.bridge.port");
        launcher = withLauncher ? new AsterLauncher(folder) : null;
        client = new class_310(folder.toFile());
        main = new Main(client);
        run("play Alpha");
    }

    void run(String... commands) {
        for (String command : commands) main.run(command);
    }

    /** One game tick and one frame, as the game loop runs them. */
    List<String> frame() {
        client.method_1574();
        return client.frame(-1, -1).drawn;
    }

    /** Ticks until a drawn line matches, then returns it. */
    String await(Predicate<String> drawn) {
        List<String> frame = List.of();
        // Gives up after 10 s.
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end; ) {
            frame = frame();
            for (String line : frame) if (drawn.test(line)) return line;
            try {
                Thread.sleep(20);
            } catch (InterruptedException exception) {
                throw new AssertionError(exception);
            }
        }
        // fail always throws; its return type only lets this compile.
        return fail("Not drawn; last frame:\n" + String.join("\n", frame));
    }

    /** Ticks for a while, so that the replies in flight land before the next input. */
    void settle() throws InterruptedException {
        // Draws about 300 ms of frames, one every 20 ms or so.
        for (long end = System.currentTimeMillis() + 300; System.currentTimeMillis() < end; Thread.sleep(20)) frame();
    }

    String await(String text) {
        // The leading space keeps "Beta" from matching a line that ends in "AlphaBeta"; "Host"
        // still matches "Aster Host".
        return await(line -> line.endsWith(" " + text));
    }

    boolean shows(String text) {
        return frame().stream().anyMatch(line -> line.endsWith(" " + text));
    }

    /** Clicks where the text is drawn, once it is drawn in a colour other than a disabled button's. */
    void click(String text) {
        // A drawn line reads "x,y #colour text"; adding 1 on each axis puts the click just inside
        // the top-left corner.
        String[] position = await(line -> line.endsWith(" " + text) && !line.contains(" #ff777781 ")).split(" ")[0].split(",");
        run("click " + (Integer.parseInt(position[0]) + 1) + " " + (Integer.parseInt(position[1]) + 1));
    }

    @Override
    public void close() {
        // launcher is null unless it was asked for.
        if (launcher != null) launcher.stop();
    }
}
