/*
 * Creates eight bindings, each with a translation key "key.soundtrack-player.<name>" and a GLFW
 * default key, and stores them in public static fields that other code reads. The fields stay null
 * until register runs.
 */
package me.wd40.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_3675;

import org.lwjgl.glfw.GLFW;

/**
 * The mod's key bindings, in one category, on keys the game itself does not use.
 */
@Environment(EnvType.CLIENT)
public class KeyBindings {
    /**
     * One category, built from the identifier "soundtrack-player:controls", that every binding
     * below shares.
     */
    private static final class_304.class_11900 CATEGORY =
            class_304.class_11900.method_74698(class_2960.method_60655("soundtrack-player", "controls"));

    public static class_304 OPEN_MUSIC_PLAYER;
    public static class_304 PLAY_PAUSE;
    public static class_304 NEXT_TRACK;
    public static class_304 PREVIOUS_TRACK;
    public static class_304 VOLUME_UP;
    public static class_304 VOLUME_DOWN;
    public static class_304 TOGGLE_SHUFFLE;
    public static class_304 CYCLE_LOOP;

    /**
     * Registers the bindings with the game; called once from the client initializer.
     */
    public static void register() {
        // The defaults are M, K, N, J, =, -, H and R.
        OPEN_MUSIC_PLAYER = register("open_music_player", GLFW.GLFW_KEY_M);
        PLAY_PAUSE = register("play_pause", GLFW.GLFW_KEY_K);
        NEXT_TRACK = register("next_track", GLFW.GLFW_KEY_N);
        PREVIOUS_TRACK = register("previous_track", GLFW.GLFW_KEY_J);
        VOLUME_UP = register("volume_up", GLFW.GLFW_KEY_EQUAL);
        VOLUME_DOWN = register("volume_down", GLFW.GLFW_KEY_MINUS);
        TOGGLE_SHUFFLE = register("toggle_shuffle", GLFW.GLFW_KEY_H);
        CYCLE_LOOP = register("cycle_loop", GLFW.GLFW_KEY_R);
    }

    /**
     * Builds the translation key from the name: "play_pause" becomes
     * "key.soundtrack-player.play_pause". The binding returned by KeyBindingHelper is the one
     * stored in the field.
     */
    private static class_304 register(String name, int key) {
        return KeyBindingHelper.registerKeyBinding(
                new class_304("key.soundtrack-player." + name, class_3675.class_307.field_1668, key, CATEGORY));
    }
}
