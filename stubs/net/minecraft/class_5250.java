// Stand-in for Minecraft 1.20.1's MutableText; not part of the mod.
package net.minecraft;

public class class_5250 implements class_2561 {
    private final class_7417 content;

    class_5250(class_7417 content) {
        this.content = content;
    }

    public class_7417 method_10851() {
        return content;
    }

    public String getString() {
        return content.string();
    }
}
