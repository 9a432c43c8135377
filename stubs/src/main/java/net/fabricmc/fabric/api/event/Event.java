// Stand-in for Fabric API's event, so the mod runs without Fabric API: callbacks in registration order.
package net.fabricmc.fabric.api.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Event<T> {
    private final List<T> callbacks = new CopyOnWriteArrayList<>();

    public void register(T callback) {
        callbacks.add(callback);
    }

    /** The registered callbacks, for the stand-in host to call. */
    public List<T> callbacks() {
        return callbacks;
    }
}
