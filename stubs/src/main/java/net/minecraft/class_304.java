// Stand-in for Minecraft's KeyBinding, so the mod runs without the game. The host counts presses on it.
package net.minecraft;

public class class_304 {
    private final String translationKey;
    private final class_3675.class_307 type;
    private final int keyCode;
    private final class_11900 category;
    private int timesPressed;

    public class_304(String translationKey, class_3675.class_307 type, int keyCode, class_11900 category) {
        this.translationKey = translationKey;
        this.type = type;
        this.keyCode = keyCode;
        this.category = category;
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

    public String getTranslationKey() {
        return translationKey;
    }

    public int getKeyCode() {
        return keyCode;
    }

    public class_11900 getCategory() {
        return category;
    }

    @Override
    public String toString() {
        return translationKey + " (" + type + " " + keyCode + ", " + category + ")";
    }

    /** KeyBinding.Category. */
    public static final class class_11900 {
        private final class_2960 id;

        private class_11900(class_2960 id) {
            this.id = id;
        }

        public static class_11900 method_74698(class_2960 id) {
            return new class_11900(id);
        }

        @Override
        public String toString() {
            return id.toString();
        }
    }
}
