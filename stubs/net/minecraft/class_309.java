// Stand-in for Minecraft 1.20.1's Keyboard; not part of the mod. It prints what goes to the clipboard.
package net.minecraft;

public class class_309 {
    public void method_1455(String text) {
        System.out.println("Clipboard: " + text);
    }
}
