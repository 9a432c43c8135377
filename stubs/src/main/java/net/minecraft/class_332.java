// Stand-in for Minecraft's DrawContext, so the mod runs without the game: it records the text drawn.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_332 {
    private final List<String> texts = new ArrayList<>();

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
    }

    public void method_25296(int x1, int y1, int x2, int y2, int colorTop, int colorBottom) {
    }

    public void method_25303(class_327 renderer, String text, int x, int y, int color) {
        record(text, x, y, color);
    }

    public void method_51433(class_327 renderer, String text, int x, int y, int color, boolean shadow) {
        record(text, x, y, color);
    }

    public void method_25300(class_327 renderer, String text, int centerX, int y, int color) {
        record(text, centerX - renderer.method_1727(text) / 2, y, color);
    }

    private void record(String text, int x, int y, int color) {
        texts.add(String.format("(%d,%d) #%08X %s", x, y, color, text));
    }

    /** The text drawn so far, one "(x,y) #color text" line each. */
    public List<String> texts() {
        return texts;
    }
}
