// Stand-in for Fabric API's key binding helper, so the mod runs without Fabric API.
package net.fabricmc.fabric.api.client.keybinding.v1;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.class_304;

public final class KeyBindingHelper {
    private static final List<class_304> REGISTERED = new CopyOnWriteArrayList<>();

    private KeyBindingHelper() {
    }

    public static class_304 registerKeyBinding(class_304 binding) {
        REGISTERED.add(binding);
        return binding;
    }

    /** The registered bindings, for the stand-in host to count presses on. */
    public static List<class_304> registered() {
        return REGISTERED;
    }
}
