// Stand-in for Minecraft 1.20.1's Identifier; not part of the mod.
package net.minecraft;

/**
 * No character check here, unlike Minecraft, which throws on an invalid namespace or path.
 */
public record class_2960(String namespace, String path) {
    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
