package dev.aster.client;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import net.minecraft.class_310;

/**
 * The module file, config/aster-modules.json under the run directory: a JSON object of module name
 * to enabled, which the launcher may change too.
 */
public final class AsterModules {
    /**
     * The file's last-modified time when it was last read or written; 0 while it is missing.
     */
    private static long lastModified;

    private AsterModules() {}

    private static File file() {
        return new File(class_310.method_1551().field_1697, "config/aster-modules.json");
    }

    public static void save() {
        JsonObject json = new JsonObject();
        for (AsterModule module : AsterModule.values()) json.addProperty(module.name(), module.isEnabled());
        File file = file();
        try {
            // Files.writeString does not create config/, so the first save in a new folder needs
            // this.
            Files.createDirectories(file.toPath().getParent());
            Files.writeString(file.toPath(), json.toString());
            // Remembering our own write keeps the next tick from reading it back as a change.
            lastModified = file.lastModified();
        } catch (IOException exception) {
            System.err.println("Aster: could not save " + file + ": " + exception);
        }
    }

    /**
     * Runs every client tick, so only the last-modified time is compared; the file is read when it
     * differs. A missing file leaves the modules as they are.
     */
    public static void reloadIfChanged() {
        File file = file();
        long modified = file.lastModified();
        // The times are compared for equality, not order, so a file stamped older than before is
        // read too.
        if (modified == lastModified) return;
        // The time is stored before reading, so a file that fails to parse is not retried every
        // tick until it changes again.
        lastModified = modified;
        // File.lastModified gives 0 for a missing file: deleting the file keeps the modules as
        // they are, and a recreated file is read.
        if (modified == 0L) return;
        try {
            JsonObject json = JsonParser.parseString(Files.readString(file.toPath())).getAsJsonObject();
            for (AsterModule module : AsterModule.values()) {
                // Keys are enum names such as "COORDINATES". If a later value fails, modules
                // already set in this loop keep their new state.
                if (json.has(module.name())) module.setEnabled(json.get(module.name()).getAsBoolean());
            }
        } catch (IOException | RuntimeException exception) {
            System.err.println("Aster: could not read " + file + ": " + exception);
        }
    }
}
