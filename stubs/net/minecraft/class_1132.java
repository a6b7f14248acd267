// Stand-in for Minecraft 1.20.1's IntegratedServer (the singleplayer server); not part of the mod.
package net.minecraft;

import java.nio.file.Path;

public class class_1132 {
    private final Path saveDirectory;

    public class_1132(Path saveDirectory) {
        this.saveDirectory = saveDirectory;
    }

    public Path method_27050(class_5218 path) {
        return saveDirectory.resolve(path.relativePath);
    }
}
