// Stand-in for Minecraft's TextRenderer, so the mod runs without the game: every character is 6 pixels wide.
package net.minecraft;

public class class_327 {
    private static final int CHAR_WIDTH = 6;

    public int method_1727(String text) {
        return text == null ? 0 : text.codePointCount(0, text.length()) * CHAR_WIDTH;
    }
}
