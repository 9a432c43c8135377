// Stand-in for Minecraft's Screen, so the mod runs without the game: it routes clicks, keys and focus to its widgets.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import org.lwjgl.glfw.GLFW;

public abstract class class_437 {
    protected final class_2561 field_22785;
    public int field_22789;
    public int field_22790;
    protected class_327 field_22793;
    protected class_310 field_22787;
    private final List<class_339> children = new ArrayList<>();

    protected class_437(class_2561 title) {
        this.field_22785 = title;
    }

    /** Called by setScreen with the client and the scaled window size: clears the widgets and inits. */
    public final void init(class_310 client, int width, int height) {
        this.field_22787 = client;
        this.field_22793 = client.textRenderer();
        this.field_22789 = width;
        this.field_22790 = height;
        children.clear();
        method_25426();
    }

    /** init. */
    protected void method_25426() {
    }

    /** render: draws the widgets. */
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        for (class_339 child : children) {
            child.render(context, field_22793, mouseX, mouseY);
        }
    }

    /** close: back to the game. */
    public void method_25419() {
        field_22787.method_1507(null);
    }

    /** mouseClicked: the widget under the mouse takes the click and the focus. */
    public boolean method_25402(class_11909 click, boolean doubled) {
        for (class_339 child : new ArrayList<>(children)) {
            if (child.mouseClicked(click)) {
                for (class_339 other : children) {
                    other.method_25365(other == child);
                }
                return true;
            }
        }
        return false;
    }

    /** mouseScrolled. */
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        return false;
    }

    /** keyPressed: Escape closes the screen; other keys go to the focused widget. */
    public boolean method_25404(class_11908 input) {
        if (input.comp_4795() == GLFW.GLFW_KEY_ESCAPE) {
            method_25419();
            return true;
        }
        for (class_339 child : new ArrayList<>(children)) {
            if (child.method_25370() && child.keyPressed(input)) {
                return true;
            }
        }
        return false;
    }

    /** charTyped: to the focused widget. */
    public boolean method_25400(class_11905 input) {
        for (class_339 child : new ArrayList<>(children)) {
            if (child.method_25370() && child.charTyped(input)) {
                return true;
            }
        }
        return false;
    }

    /** shouldPause. */
    public boolean method_25421() {
        return true;
    }

    /** addDrawableChild. */
    protected <T extends class_339> T method_37063(T widget) {
        children.add(widget);
        return widget;
    }

    /** The widgets, for the host's screen command and tests. */
    public List<class_339> children() {
        return children;
    }
}
