// Stand-in for Minecraft's KeyBinding, so the mod runs without the game. The host counts presses on it.
package net.minecraft;

public class class_304 {
    private final int keyCode;
    private int timesPressed;

    public class_304(String translationKey, class_3675.class_307 type, int keyCode, class_11900 category) {
        this.keyCode = keyCode;
    }

    /** wasPressed: true once for each press not yet consumed. */
    public synchronized boolean method_1436() {
        if (timesPressed == 0) {
            return false;
        }
        timesPressed--;
        return true;
    }

    /** Host side: a press of this binding's key while no screen is open. */
    public synchronized void press() {
        timesPressed++;
    }

    public int getKeyCode() {
        return keyCode;
    }

    /** KeyBinding.Category. */
    public static final class class_11900 {
        public static class_11900 method_74698(class_2960 id) {
            return new class_11900();
        }
    }
}
