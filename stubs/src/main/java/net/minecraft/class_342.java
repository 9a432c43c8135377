// Stand-in for Minecraft's TextFieldWidget, so the mod runs without the game: typing and Backspace edit its end.
package net.minecraft;

import java.util.function.Consumer;

import org.lwjgl.glfw.GLFW;

public class class_342 extends class_339 {
    private String text = "";
    private int maxLength = 32;
    private class_2561 placeholder;
    private Consumer<String> changedListener;

    public class_342(class_327 renderer, int x, int y, int width, int height, class_2561 text) {
        super(x, y, width, height, text);
    }

    public void method_1880(int maxLength) {
        this.maxLength = maxLength;
        if (text.length() > maxLength) {
            setTextAndNotify(text.substring(0, maxLength));
        }
    }

    public void method_47404(class_2561 placeholder) {
        this.placeholder = placeholder;
    }

    public void method_1863(Consumer<String> changedListener) {
        this.changedListener = changedListener;
    }

    public String method_1882() {
        return text;
    }

    public void method_1852(String text) {
        setTextAndNotify(text.length() > maxLength ? text.substring(0, maxLength) : text);
    }

    private void setTextAndNotify(String newText) {
        this.text = newText;
        if (changedListener != null) {
            changedListener.accept(newText);
        }
    }

    @Override
    public boolean mouseClicked(class_11909 click) {
        return field_22763 && isMouseOver(click.comp_4798(), click.comp_4799());
    }

    @Override
    public boolean keyPressed(class_11908 input) {
        if (!method_25370() || !field_22763) {
            return false;
        }
        // Backspace is the only key handled, always cutting the last code point, where the game's
        // field edits at a cursor and handles arrows, Delete, selection and clipboard keys.
        if (input.comp_4795() == GLFW.GLFW_KEY_BACKSPACE) {
            if (!text.isEmpty()) {
                setTextAndNotify(text.substring(0, text.offsetByCodePoints(text.length(), -1)));
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean charTyped(class_11905 input) {
        if (!method_25370() || !field_22763) {
            return false;
        }
        if (text.length() < maxLength) {
            // Each code point is appended at the end, without the game's check that the character
            // is allowed.
            setTextAndNotify(text + new String(Character.toChars(input.comp_4793())));
        }
        return true;
    }

    @Override
    public void render(class_332 context, class_327 renderer, int mouseX, int mouseY) {
        if (field_22764) {
            boolean empty = text.isEmpty() && placeholder != null && !method_25370();
            context.method_25303(renderer, empty ? placeholder.method_10851() : text, x + 4, y + (height - 8) / 2,
                    empty ? 0xFF707070 : 0xFFE0E0E0);
        }
    }

    @Override
    public String describe() {
        return super.describe() + " text \"" + text + "\"";
    }
}
