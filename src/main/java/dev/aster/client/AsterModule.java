package dev.aster.client;

/**
 * The HUD modules. Each is enabled until the module file says otherwise.
 */
enum AsterModule {
    FPS("FPS"),
    COORDINATES("Coordinates"),
    CLOCK("Clock");

    final String displayName;
    /**
     * The flag is static per constant, so it outlives any screen; a module absent from the file
     * keeps this value.
     */
    private boolean enabled = true;

    AsterModule(String displayName) {
        this.displayName = displayName;
    }

    boolean isEnabled() {
        return enabled;
    }

    void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
