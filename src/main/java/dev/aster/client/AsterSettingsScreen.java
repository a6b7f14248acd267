/*
 * Lists every AsterModule as an ON/OFF toggle button inside a centred panel, with a Back button
 * that returns to the parent screen. Each click flips the module, saves through
 * AsterModules.save() and relabels only that button.
 */
package dev.aster.client;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

final class AsterSettingsScreen extends class_437 {
    private final class_437 parent;
    AsterSettingsScreen(class_437 parent) { super(class_2561.method_43470("Aster Settings")); this.parent = parent; }
    protected void method_25426() {
        // The panel is 220 by 190 px, centred; render repeats the same offsets, so the two must
        // change together.
        int x = field_22789 / 2 - 110, y = field_22790 / 2 - 90, index = 0;
        for (AsterModule module : AsterModule.values()) method_37063(new AsterUiButton(x + 10, y + 35 + 24 * index++, 200, 20, module.displayName + ": " + (module.isEnabled() ? "ON" : "OFF"), button -> {
            // The label is rebuilt from isEnabled() after the toggle, so it shows the state
            // actually stored.
            module.setEnabled(!module.isEnabled()); AsterModules.save(); button.method_25355(class_2561.method_43470(module.displayName + ": " + (module.isEnabled() ? "ON" : "OFF")));
        }));
        method_37063(new AsterUiButton(x + 10, y + 158, 200, 20, "Back", button -> method_25419()));
    }
    @Override public void method_25394(class_332 g, int mx, int my, float delta) { method_25420(g); int x = field_22789/2 - 110, y = field_22790/2 - 90; g.method_25294(x,y,x+220,y+190,0xEB24242B); g.method_51433(field_22793,"ASTER / SETTINGS",x+10,y+13,0xFFF1F1F5,false); super.method_25394(g,mx,my,delta); }
    public void method_25419() { field_22787.method_1507(parent); }
}
