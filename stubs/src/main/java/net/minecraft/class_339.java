// Stand-in for Minecraft's ClickableWidget, so the mod runs without the game.
package net.minecraft;

public abstract class class_339 {
    public boolean field_22764 = true;
    public boolean field_22763 = true;
    protected int x;
    protected int y;
    protected int width;
    protected int height;
    private class_2561 message;
    private boolean focused;

    protected class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public void method_25355(class_2561 message) {
        this.message = message;
    }

    public class_2561 getMessage() {
        return message;
    }

    public void method_25365(boolean focused) {
        this.focused = focused;
    }

    public boolean method_25370() {
        return focused;
    }

    public boolean isMouseOver(double mouseX, double mouseY) {
        return field_22764 && mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    /** A left click on an active, visible widget under the mouse. */
    public boolean mouseClicked(class_11909 click) {
        if (!field_22763 || !isMouseOver(click.comp_4798(), click.comp_4799()) || click.method_74245() != 0) {
            return false;
        }
        // No click sound plays, where the game's widget plays one on a click.
        onClick(click);
        return true;
    }

    protected void onClick(class_11909 click) {
    }

    public boolean keyPressed(class_11908 input) {
        return false;
    }

    public boolean charTyped(class_11905 input) {
        return false;
    }

    public void render(class_332 context, class_327 renderer, int mouseX, int mouseY) {
        if (field_22764) {
            // Only the message is drawn, centred, without the background the game's widget draws.
            context.method_25300(renderer, message.method_10851(), x + width / 2, y + (height - 8) / 2,
                    field_22763 ? 0xFFFFFFFF : 0xFFA0A0A0);
        }
    }

    /** One line for the host's screen command. */
    public String describe() {
        return String.format("%s \"%s\" at %d,%d %dx%d%s%s%s", getClass().getSimpleName(), message.method_10851(),
                x, y, width, height, field_22764 ? "" : " hidden", field_22763 ? "" : " inactive",
                focused ? " focused" : "");
    }
}
