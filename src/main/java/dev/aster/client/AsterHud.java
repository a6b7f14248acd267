/*
 * Each frame, draws one line per enabled module in white, starting at (4, 4) and 10 pixels apart:
 * the FPS counter, the floored coordinates or the local time.
 */
package dev.aster.client;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

import net.minecraft.class_310;
import net.minecraft.class_332;

/**
 * Draws one line per enabled module in the top-left corner.
 */
public final class AsterHud {
    private AsterHud() {}

    public static void render(class_332 graphics, float tickDelta) {
        class_310 client = class_310.method_1551();
        int y = 4;
        for (AsterModule module : AsterModule.values()) {
            // A disabled module takes no row, so the remaining lines move up with no gap.
            if (!module.isEnabled()) continue;
            String line = switch (module) {
                case FPS -> "FPS: " + client.method_47599();
                // Flooring before the cast rounds negative values down, so -3.2 shows as -4, where
                // a plain cast would give -3.
                case COORDINATES -> "XYZ: " + (int) Math.floor(client.field_1724.method_23317()) + " "
                        + (int) Math.floor(client.field_1724.method_23318()) + " " + (int) Math.floor(client.field_1724.method_23321());
                case CLOCK -> "Time: " + LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm"));
            };
            graphics.method_51433(client.field_1772, line, 4, y, -1, false);
            y += 10;
        }
    }
}
