// Stand-in for Minecraft 1.20.1's TextFieldWidget; not part of the mod.
package net.minecraft;

import java.util.function.Consumer;
import java.util.function.Predicate;

public class class_342 extends class_339 {
    private String text = "", suggestion;
    private int maxLength = 32;
    private Predicate<String> predicate = value -> true;
    private Consumer<String> listener;

    public class_342(class_327 font, int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
    }

    public void method_1880(int maxLength) {
        this.maxLength = maxLength;
    }

    public void method_1887(String suggestion) {
        this.suggestion = suggestion;
    }

    public void method_1890(Predicate<String> predicate) {
        this.predicate = predicate;
    }

    public void method_1863(Consumer<String> listener) {
        this.listener = listener;
    }

    /**
     * Empty here; in Minecraft this tick only advances the cursor-blink counter.
     */
    public void method_1865() {}

    public String method_1882() {
        return text;
    }

    public void method_1852(String value) {
        if (!predicate.test(value)) return;
        text = value.length() > maxLength ? value.substring(0, maxLength) : value;
        if (listener != null) listener.accept(text);
    }

    @Override
    public boolean method_25400(char character, int modifiers) {
        if (!field_22763 || !field_22764 || text.length() >= maxLength) return false;
        method_1852(text + character);
        return true;
    }

    @Override
    public boolean method_25404(int key, int scan, int modifiers) {
        // Only backspace (259) is handled here, by dropping the last character; Minecraft's field
        // also handles delete, the arrows, home, end and clipboard keys.
        if (key != 259 || !field_22763 || text.isEmpty()) return false;
        method_1852(text.substring(0, text.length() - 1));
        return true;
    }

    @Override
    protected void method_48579(class_332 graphics, int mouseX, int mouseY, float tickDelta) {
        // The suggestion is drawn only while the text is empty; Minecraft's field can also show it
        // after typed text.
        boolean empty = text.isEmpty() && suggestion != null;
        class_327 font = class_310.method_1551().field_1772;
        graphics.method_51433(font, font.method_27523(empty ? suggestion : text, method_25368() - 8), method_46426() + 4,
                method_46427() + (method_25364() - 8) / 2, empty ? -8355712 : -2039584, true);
    }
}
