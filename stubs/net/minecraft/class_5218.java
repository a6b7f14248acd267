// Stand-in for Minecraft 1.20.1's WorldSavePath; not part of the mod.
package net.minecraft;

public class class_5218 {
    public static final class_5218 field_24188 = new class_5218(".");
    final String relativePath;

    private class_5218(String relativePath) {
        this.relativePath = relativePath;
    }
}
