// Stand-in for Minecraft 1.20.1's ClickableWidget; not part of the mod.
package net.minecraft;

public abstract class class_339 implements class_364 {
    protected boolean field_22762;
    public boolean field_22763 = true;
    public boolean field_22764 = true;
    private final int x, y, width, height;
    private class_2561 message;
    private boolean focused;

    protected class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public int method_46426() {
        return x;
    }

    public int method_46427() {
        return y;
    }

    public int method_25368() {
        return width;
    }

    public int method_25364() {
        return height;
    }

    public class_2561 method_25369() {
        return message;
    }

    public void method_25355(class_2561 message) {
        this.message = message;
    }

    public void method_25394(class_332 graphics, int mouseX, int mouseY, float tickDelta) {
        if (!field_22764) return;
        field_22762 = mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
        method_48579(graphics, mouseX, mouseY, tickDelta);
    }

    protected abstract void method_48579(class_332 graphics, int mouseX, int mouseY, float tickDelta);

    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Any mouse button counts as a click here and no click sound plays, whereas Minecraft's
        // ClickableWidget reacts only to the left button (0).
        if (!field_22763 || !field_22764 || mouseX < x || mouseY < y || mouseX >= x + width || mouseY >= y + height) return false;
        onClick();
        return true;
    }

    void onClick() {}

    public void method_25365(boolean focused) {
        this.focused = focused;
    }

    public boolean method_25370() {
        return focused;
    }
}
