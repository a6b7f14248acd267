// Stand-in for Minecraft 1.20.1's ButtonWidget; not part of the mod.
package net.minecraft;

public class class_4185 extends class_339 {
    protected static final class_7841 field_40754 = new class_7841() {};
    private final class_4241 onPress;

    protected class_4185(int x, int y, int width, int height, class_2561 message, class_4241 onPress, class_7841 narration) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    @Override
    void onClick() {
        onPress.onPress(this);
    }

    /**
     * Only the centred label is drawn; Minecraft's button also draws its background texture.
     */
    @Override
    protected void method_48579(class_332 graphics, int mouseX, int mouseY, float tickDelta) {
        class_327 font = class_310.method_1551().field_1772;
        String label = method_25369().getString();
        graphics.method_51433(font, label, method_46426() + (method_25368() - font.method_1727(label)) / 2,
                method_46427() + (method_25364() - 8) / 2, field_22763 ? -1 : -6250336, true);
    }

    public interface class_4241 {
        void onPress(class_4185 button);
    }

    public interface class_7841 {}
}
