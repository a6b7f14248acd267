// Stand-in for Minecraft 1.20.1's NativeImageBackedTexture; not part of the mod.
package net.minecraft;

public class class_1043 extends class_1044 {
    /**
     * The image is ignored; Minecraft's version uploads it.
     */
    public class_1043(class_1011 image) {}
}
