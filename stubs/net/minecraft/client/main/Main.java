// Stand-in for Minecraft 1.20.1's game loop; not part of the mod. It runs the client for a game folder at
// 20 ticks a second and reads typed commands from standard input (see the README), each run on the game
// thread.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.concurrent.CompletableFuture;

import net.minecraft.class_1132;
import net.minecraft.class_310;
import net.minecraft.class_433;

public final class Main {
    private final class_310 client;
    private int mouseX = -1, mouseY = -1;

    public Main(class_310 client) {
        this.client = client;
    }

    public static void main(String[] args) throws Exception {
        // Here the game folder is simply the first argument; Minecraft's Main reads it from the
        // --gameDir option, among many other options.
        Main main = new Main(new class_310(new File(args[0])));
        Thread input = new Thread(main::read, "Input");
        input.setDaemon(true);
        input.start();
        while (true) {
            long start = System.currentTimeMillis();
            main.client.method_1574();
            main.client.frame(main.mouseX, main.mouseY);
            // Here one tick and one frame share a fixed 50 ms step. Minecraft instead runs as many
            // 50 ms ticks as the elapsed time allows, and draws frames separately, under its
            // frame-rate limit.
            Thread.sleep(Math.max(0, 50 - (System.currentTimeMillis() - start)));
        }
    }

    private void read() {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(System.in))) {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                String command = line;
                // Reading typed commands from standard input has no counterpart in Minecraft's
                // Main.
                if (command.startsWith("wait ")) Thread.sleep(Long.parseLong(command.substring(5).trim()));
                else if (!command.isBlank()) CompletableFuture.runAsync(() -> run(command), client).join();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        client.execute(() -> System.exit(0));
    }

    /** Runs one typed command; call it on the game thread. */
    public void run(String line) {
        String[] words = line.trim().split(" +");
        try {
            switch (words[0]) {
                case "play" -> {
                    File world = new File(client.field_1697, "saves/" + line.trim().substring(5));
                    if (world.isDirectory()) client.play(new class_1132(world.toPath()));
                    else System.out.println("No world at " + world);
                }
                case "pos" -> {
                    if (client.field_1724 == null) return;
                    client.field_1724.x = Double.parseDouble(words[1]);
                    client.field_1724.y = Double.parseDouble(words[2]);
                    client.field_1724.z = Double.parseDouble(words[3]);
                }
                case "key" -> {
                    int key = Integer.parseInt(words[1]);
                    if (client.field_1755 != null) client.field_1755.method_25404(key, 0, 0);
                    else if (key == 256 && client.field_1687 != null) client.method_1507(new class_433(true));
                }
                case "click" -> {
                    mouseX = Integer.parseInt(words[1]);
                    mouseY = Integer.parseInt(words[2]);
                    if (client.field_1755 != null) client.field_1755.method_25402(mouseX, mouseY, 0);
                }
                case "type" -> {
                    for (char character : line.trim().substring(5).toCharArray()) {
                        if (client.field_1755 != null) client.field_1755.method_25400(character, 0);
                    }
                }
                case "scroll" -> {
                    if (client.field_1755 != null) client.field_1755.method_25401(Double.parseDouble(words[1]),
                            Double.parseDouble(words[2]), Double.parseDouble(words[3]));
                }
                case "screen" -> client.frame(mouseX, mouseY).drawn.forEach(System.out::println);
                case "quit" -> System.exit(0);
                default -> System.out.println("Unknown command: " + line);
            }
        } catch (NumberFormatException | IndexOutOfBoundsException exception) {
            System.out.println("Bad command: " + line + " (" + exception + ")");
        }
    }
}
