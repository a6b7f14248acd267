/*
 * Draws a flat button: a dark fill that lightens when selected or when field_22762 is set, a
 * one-pixel border that turns accent-coloured when selected, and a centred label trimmed to fit.
 * Screens set selected directly to mark the active tab.
 */
package dev.aster.client;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_4185;

final class AsterUiButton extends class_4185 {
    boolean selected;

    AsterUiButton(int x, int y, int width, int height, String message, class_4185.class_4241 action) {
        super(x, y, width, height, class_2561.method_43470(message), action, field_40754);
    }

    @Override
    protected void method_48579(class_332 graphics, int mouseX, int mouseY, float tickDelta) {
        int left = method_46426();
        int top = method_46427();
        int width = method_25368();
        int height = method_25364();
        // Two fill colours: lighter when selected or field_22762 is set, darker otherwise.
        graphics.method_25294(left, top, left + width, top + height, selected || field_22762 ? 0xFF373743 : 0xFF24242C);
        int border = selected ? 0xFF859BF2 : 0xFF55555F;
        // The border is drawn as four one-pixel strips: top, bottom, left and right edges.
        graphics.method_25294(left, top, left + width, top + 1, border);
        graphics.method_25294(left, top + height - 1, left + width, top + height, border);
        graphics.method_25294(left, top, left + 1, top + height, border);
        graphics.method_25294(left + width - 1, top, left + width, top + height, border);
        class_327 font = class_310.method_1551().field_1772;
        // Trimming to width - 8 leaves about 4 px of padding on each side; width is clamped at 0.
        String label = font.method_27523(method_25369().getString(), Math.max(0, width - 8));
        // Vertical centring assumes 8 px glyphs: height 20 gives top + 6. The text is dimmed when
        // field_22763 is false.
        graphics.method_51433(font, label, left + (width - font.method_1727(label)) / 2, top + (height - 8) / 2,
                field_22763 ? 0xFFF0F0F5 : 0xFF777781, false);
    }
}
