// Stand-in for Minecraft 1.20.1's TextContent; not part of the mod.
package net.minecraft;

public interface class_7417 {
    String string();
}
