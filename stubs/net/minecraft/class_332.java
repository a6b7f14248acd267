// Stand-in for Minecraft 1.20.1's DrawContext; not part of the mod. No renderer is rebuilt: it records
// each text and texture drawn, one line each, and fills and scissors do nothing.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_332 {
    public final List<String> drawn = new ArrayList<>();

    public void method_25294(int x1, int y1, int x2, int y2, int color) {}

    public int method_51433(class_327 font, String text, int x, int y, int color, boolean shadow) {
        drawn.add(x + "," + y + " #" + String.format("%08x", color) + " " + text);
        return x + font.method_1727(text);
    }

    public void method_25293(class_2960 texture, int x, int y, int width, int height, float u, float v,
                             int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
        drawn.add("texture " + texture + " " + x + "," + y + " " + width + "x" + height);
    }

    public void method_44379(int x1, int y1, int x2, int y2) {}

    public void method_44380() {}
}
