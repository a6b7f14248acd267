// Stand-in for Minecraft 1.20.1's ClientPlayerEntity; not part of the mod. It starts at 0 64 0.
package net.minecraft;

public class class_746 {
    public double x, y = 64, z;

    public double method_23317() {
        return x;
    }

    public double method_23318() {
        return y;
    }

    public double method_23321() {
        return z;
    }
}
