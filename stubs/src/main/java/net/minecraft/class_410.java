// Stand-in for Minecraft's ConfirmScreen, so the mod runs without the game: Yes and No buttons answer the callback.
package net.minecraft;

import it.unimi.dsi.fastutil.booleans.BooleanConsumer;

public class class_410 extends class_437 {
    private final BooleanConsumer callback;
    private final class_2561 message;

    public class_410(BooleanConsumer callback, class_2561 title, class_2561 message) {
        super(title);
        this.callback = callback;
        this.message = message;
    }

    @Override
    protected void method_25426() {
        method_37063(class_4185.method_46430(class_2561.method_43470("Yes"), button -> callback.accept(true))
                .method_46434(field_22789 / 2 - 155, field_22790 / 6 + 96, 150, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("No"), button -> callback.accept(false))
                .method_46434(field_22789 / 2 + 5, field_22790 / 6 + 96, 150, 20).method_46431());
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // Only the two lines of text are drawn, with no background and no wrapping of a long
        // message.
        context.method_25300(field_22793, field_22785.method_10851(), field_22789 / 2, 70, 0xFFFFFFFF);
        context.method_25300(field_22793, message.method_10851(), field_22789 / 2, 90, 0xFFFFFFFF);
        super.method_25394(context, mouseX, mouseY, delta);
    }

    /** Escape answers no. */
    @Override
    public void method_25419() {
        callback.accept(false);
    }
}
