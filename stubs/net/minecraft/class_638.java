// Stand-in for Minecraft 1.20.1's ClientWorld; not part of the mod.
package net.minecraft;

public class class_638 {
    public void method_8525() {
        System.out.println("World saved and closed.");
    }
}
