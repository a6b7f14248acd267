// Stand-in for Minecraft 1.20.1's MinecraftClient; not part of the mod. The screen is 427 x 240 scaled
// pixels; play and frame stand in for the game's world loading and its render loop.
package net.minecraft;

import java.io.File;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

public class class_310 implements Executor {
    private static class_310 instance;
    public final class_327 field_1772 = new class_327();
    public final class_309 field_1774 = new class_309();
    public final class_329 field_1705 = new class_329();
    public final File field_1697;
    public class_638 field_1687;
    public class_746 field_1724;
    public class_437 field_1755;
    private class_1132 server;
    private final class_1060 textures = new class_1060();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private int fps, frames;
    private long second;

    public class_310(File runDirectory) {
        field_1697 = runDirectory;
        instance = this;
        method_1507(new class_442());
    }

    public static class_310 method_1551() {
        return instance;
    }

    public void execute(Runnable task) {
        tasks.add(task);
    }

    public void method_1574() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        if (field_1755 != null) field_1755.method_25393();
    }

    public void method_1507(class_437 screen) {
        if (field_1755 != null) field_1755.method_25432();
        if (screen == null && field_1687 == null) screen = new class_442();
        field_1755 = screen;
        if (screen != null) screen.method_25423(this, 427, 240);
    }

    /** Enters a world: singleplayer with its integrated server, or multiplayer when server is null. */
    public void play(class_1132 server) {
        this.server = server;
        field_1687 = new class_638();
        field_1724 = new class_746();
        method_1507(null);
    }

    /**
     * Only clears the world, player and server, unlike Minecraft's disconnect, which also closes
     * the integrated server and sets a screen.
     */
    public void method_18099() {
        server = null;
        field_1687 = null;
        field_1724 = null;
    }

    public class_1132 method_1576() {
        return server;
    }

    public class_1060 method_1531() {
        return textures;
    }

    public int method_47599() {
        return fps;
    }

    /** Draws one frame: the HUD while a world is open, then the screen. */
    public class_332 frame(int mouseX, int mouseY) {
        class_332 graphics = new class_332();
        if (field_1687 != null) field_1705.method_1753(graphics, 0F);
        if (field_1755 != null) field_1755.method_25394(graphics, mouseX, mouseY, 0F);
        frames++;
        if (System.currentTimeMillis() - second >= 1000) {
            fps = frames;
            frames = 0;
            second = System.currentTimeMillis();
        }
        return graphics;
    }
}
