// Stand-in for Minecraft 1.20.1's ServerAddress; not part of the mod.
package net.minecraft;

public record class_639(String address) {
    /**
     * Keeps the text whole, unlike Minecraft, which splits it into host and port with 25565 as the
     * default.
     */
    public static class_639 method_2950(String address) {
        return new class_639(address);
    }
}
