// Stand-in for Minecraft 1.20.1's InGameHud; not part of the mod. It draws nothing of its own.
package net.minecraft;

public class class_329 {
    public void method_1753(class_332 graphics, float tickDelta) {}
}
