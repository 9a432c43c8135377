package me.wd40.client;

import net.minecraft.class_2561;
import net.minecraft.class_437;

/** SKELETON: to be completed. */
public class DownloadProgressScreen extends class_437 {
    public DownloadProgressScreen(Runnable onComplete, Runnable onError) {
        super(class_2561.method_43470("Downloading Soundtrack"));
    }
}
