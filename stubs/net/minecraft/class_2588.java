// Stand-in for Minecraft 1.20.1's TranslatableTextContent; not part of the mod. Knows the English of
// the game menu's keys only.
package net.minecraft;

import java.util.Map;

public class class_2588 implements class_7417 {
    private static final Map<String, String> ENGLISH = Map.of("menu.returnToGame", "Back to Game",
            "menu.sendFeedback", "Give Feedback", "menu.reportBugs", "Report Bugs", "menu.options", "Options...",
            "menu.shareToLan", "Open to LAN", "menu.playerReporting", "Player Reporting",
            "menu.returnToMenu", "Save and Quit to Title");
    private final String key;

    class_2588(String key) {
        this.key = key;
    }

    public String method_11022() {
        return key;
    }

    public String string() {
        return ENGLISH.getOrDefault(key, key);
    }
}
