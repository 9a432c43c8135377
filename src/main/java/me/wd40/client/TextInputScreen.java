package me.wd40.client;

import java.util.function.Consumer;

import net.minecraft.class_2561;
import net.minecraft.class_437;

/** SKELETON: to be completed. */
public class TextInputScreen extends class_437 {
    public TextInputScreen(class_437 parent, String prompt, String initialText, Consumer<String> onConfirm, Runnable onCancel) {
        super(class_2561.method_43470(prompt));
    }
}
