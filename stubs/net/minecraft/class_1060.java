// Stand-in for Minecraft 1.20.1's TextureManager; not part of the mod. It keeps the textures in a map.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1060 {
    private final Map<class_2960, class_1044> textures = new HashMap<>();

    public void method_4616(class_2960 id, class_1044 texture) {
        textures.put(id, texture);
    }

    public void method_4615(class_2960 id) {
        textures.remove(id);
    }
}
