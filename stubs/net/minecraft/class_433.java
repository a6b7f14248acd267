// Stand-in for Minecraft 1.20.1's GameMenuScreen (the pause menu); not part of the mod.
package net.minecraft;

public class class_433 extends class_437 {
    /**
     * The showMenu argument is ignored, so the buttons always appear; Minecraft's pause menu adds
     * none when it is false.
     */
    public class_433(boolean showMenu) {
        super(class_2561.method_43471("menu.game"));
    }

    @Override
    protected void method_25426() {
        int x = field_22789 / 2 - 102, y = field_22790 / 4 + 8;
        button("menu.returnToGame", x, y, 204, () -> field_22787.method_1507(null));
        button("menu.sendFeedback", x, y + 24, 98, () -> {});
        button("menu.reportBugs", x + 106, y + 24, 98, () -> {});
        button("menu.options", x, y + 48, 98, () -> {});
        button(field_22787.method_1576() != null ? "menu.shareToLan" : "menu.playerReporting", x + 106, y + 48, 98, () -> {});
        button("menu.returnToMenu", x, y + 72, 204, () -> {
            field_22787.method_18099();
            field_22787.method_1507(new class_442());
        });
    }

    private void button(String key, int x, int y, int width, Runnable action) {
        method_37063(new class_4185(x, y, width, 20, class_2561.method_43471(key), button -> action.run(), class_4185.field_40754));
    }
}
