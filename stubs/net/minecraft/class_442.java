// Stand-in for Minecraft 1.20.1's TitleScreen; not part of the mod.
package net.minecraft;

public class class_442 extends class_437 {
    public class_442() {
        super(class_2561.method_43470("Minecraft 1.20.1 (title screen stand-in)"));
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float tickDelta) {
        graphics.method_51433(field_22793, field_22785.getString(), 8, 8, -1, true);
    }
}
