// Stand-in for Minecraft's InputUtil, so the mod runs without the game.
package net.minecraft;

public final class class_3675 {
    private class_3675() {
    }

    public enum class_307 {
        /** KEYSYM: keyboard keys by GLFW code. */
        field_1668
    }
}
