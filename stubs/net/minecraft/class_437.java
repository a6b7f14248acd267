// Stand-in for Minecraft 1.20.1's Screen; not part of the mod.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_437 {
    protected final class_2561 field_22785;
    protected class_310 field_22787;
    protected class_327 field_22793;
    public int field_22789, field_22790;
    private final List<class_364> children = new ArrayList<>();
    private class_364 focused;

    protected class_437(class_2561 title) {
        field_22785 = title;
    }

    public final void method_25423(class_310 client, int width, int height) {
        field_22787 = client;
        field_22793 = client.field_1772;
        field_22789 = width;
        field_22790 = height;
        method_37067();
        method_25426();
    }

    protected void method_25426() {}

    public List<? extends class_364> method_25396() {
        return children;
    }

    protected <T extends class_364> T method_37063(T child) {
        children.add(child);
        return child;
    }

    protected void method_37066(class_364 child) {
        children.remove(child);
    }

    protected void method_37067() {
        children.clear();
        focused = null;
    }

    public void method_25394(class_332 graphics, int mouseX, int mouseY, float tickDelta) {
        for (class_364 child : children) if (child instanceof class_339 widget) widget.method_25394(graphics, mouseX, mouseY, tickDelta);
    }

    public void method_25420(class_332 graphics) {}

    public void method_25393() {}

    public void method_25419() {
        field_22787.method_1507(null);
    }

    public void method_25432() {}

    public boolean method_25402(double mouseX, double mouseY, int button) {
        for (class_364 child : children) {
            if (!child.method_25402(mouseX, mouseY, button)) continue;
            if (focused != null) focused.method_25365(false);
            focused = child;
            child.method_25365(true);
            return true;
        }
        return false;
    }

    /**
     * Escape (256) always closes the screen here; Minecraft first asks shouldCloseOnEsc, and also
     * moves focus on Tab and the arrow keys.
     */
    public boolean method_25404(int key, int scan, int modifiers) {
        if (key == 256) {
            method_25419();
            return true;
        }
        return focused != null && focused.method_25404(key, scan, modifiers);
    }

    public boolean method_25400(char character, int modifiers) {
        return focused != null && focused.method_25400(character, modifiers);
    }

    /**
     * This always returns false here; Minecraft hands the scroll to the child under the mouse.
     */
    public boolean method_25401(double mouseX, double mouseY, double amount) {
        return false;
    }
}
