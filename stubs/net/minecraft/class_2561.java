// Stand-in for Minecraft 1.20.1's Text; not part of the mod.
package net.minecraft;

public interface class_2561 {
    static class_5250 method_43470(String text) {
        return new class_5250(() -> text);
    }

    static class_5250 method_43471(String key) {
        return new class_5250(new class_2588(key));
    }

    class_7417 method_10851();

    String getString();
}
