/*
 * Scans the pause screen's widgets for buttons whose text is a translatable text with one of four
 * menu keys, removes each one and adds an Aster button in the same position and size. Removing and
 * adding go through the caller's callbacks, so the caller owns the widget list. Each Aster button
 * opens a new Aster screen built from the pause screen.
 */
package dev.aster.client;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.class_2588;
import net.minecraft.class_310;
import net.minecraft.class_364;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * Puts the Aster buttons in the pause menu, each in the place and size of the vanilla button it
 * replaces.
 */
public final class AsterGameMenu {
    private AsterGameMenu() {}

    public static void replace(class_437 screen, List<class_364> children, Consumer<class_364> remove, Consumer<class_4185> add) {
        for (class_364 child : children) {
            // Buttons with literal text are skipped, and matching on the translation key rather
            // than the shown label makes this work in any game language.
            if (!(child instanceof class_4185 button) || !(button.method_25369().method_10851() instanceof class_2588 content)) continue;
            switch (content.method_11022()) {
                // Either key gets the Host button, so a menu that showed both would get two Host
                // buttons.
                case "menu.shareToLan", "menu.playerReporting" -> put(screen, button, remove, add, "Aster Host", AsterHostScreen::new);
                case "menu.sendFeedback" -> put(screen, button, remove, add, "Aster Socials", AsterSocialScreen::new);
                case "menu.reportBugs" -> put(screen, button, remove, add, "Aster Settings", AsterSettingsScreen::new);
                default -> {}
            }
        }
    }

    private static void put(class_437 screen, class_4185 button, Consumer<class_364> remove, Consumer<class_4185> add,
                            String label, Function<class_437, class_437> open) {
        remove.accept(button);
        // The factory runs only when the button is pressed, so each press builds a fresh screen
        // from the pause screen it was added to.
        add.accept(new AsterUiButton(button.method_46426(), button.method_46427(), button.method_25368(), button.method_25364(),
                label, b -> class_310.method_1551().method_1507(open.apply(screen))));
    }
}
