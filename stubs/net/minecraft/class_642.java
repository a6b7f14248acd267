// Stand-in for Minecraft 1.20.1's ServerInfo; not part of the mod.
package net.minecraft;

public record class_642(String name, String address, boolean local) {}
