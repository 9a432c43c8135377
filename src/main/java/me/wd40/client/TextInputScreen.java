package me.wd40.client;

import java.util.function.Consumer;

import me.wd40.Constants;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11908;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

import org.lwjgl.glfw.GLFW;

/**
 * Asks for one line of text, such as a playlist name, then returns to the parent screen.
 * Enter or Confirm hands a non-blank text to onConfirm; Escape or Cancel runs onCancel.
 */
@Environment(EnvType.CLIENT)
public class TextInputScreen extends class_437 {
    private final class_437 parent;
    private final Consumer<String> onConfirm;
    private final Runnable onCancel;
    /** Kept outside the field, so a new init shows what was typed so far. */
    private String text;

    public TextInputScreen(class_437 parent, String prompt, String initialText, Consumer<String> onConfirm, Runnable onCancel) {
        super(class_2561.method_43470(prompt));
        this.parent = parent;
        this.onConfirm = onConfirm;
        this.onCancel = onCancel;
        this.text = initialText;
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        int centerX = this.field_22789 / 2;
        int centerY = this.field_22790 / 2;

        class_342 textField = new class_342(this.field_22793, centerX - 100, centerY - 20, 200, 20,
                this.field_22785);
        textField.method_1852(text);
        textField.method_1863(newText -> text = newText);
        textField.method_25365(true);
        this.method_37063(textField);

        this.method_37063(class_4185.method_46430(class_2561.method_43470("Confirm"), button -> confirm())
                .method_46434(centerX - 102, centerY + 10, 100, 20)
                .method_46431());
        this.method_37063(class_4185.method_46430(class_2561.method_43470("Cancel"), button -> method_25419())
                .method_46434(centerX + 2, centerY + 10, 100, 20)
                .method_46431());
    }

    private void confirm() {
        // A blank text is not confirmed; the screen stays open.
        if (text.isBlank()) return;
        onConfirm.accept(text);
        if (this.field_22787 != null) {
            this.field_22787.method_1507(parent);
        }
    }

    @Override
    public boolean method_25404(class_11908 input) {
        if (input.comp_4795() == GLFW.GLFW_KEY_ENTER || input.comp_4795() == GLFW.GLFW_KEY_KP_ENTER) {
            confirm();
            return true;
        }
        // Escape reaches method_25419 through the default handling.
        return super.method_25404(input);
    }

    /** Cancel, Escape and closing all cancel. */
    @Override
    public void method_25419() {
        onCancel.run();
        if (this.field_22787 != null) {
            this.field_22787.method_1507(parent);
        }
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_25296(0, 0, this.field_22789, this.field_22790, 0xC0101010, 0xC0101010);
        context.method_25300(field_22793, this.field_22785.method_10851(), this.field_22789 / 2,
                this.field_22790 / 2 - 40, Constants.COLOR_WHITE);
        super.method_25394(context, mouseX, mouseY, delta);
    }
}
