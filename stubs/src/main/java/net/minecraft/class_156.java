// Stand-in for Minecraft's Util, so the mod runs without the game: opening a file prints it.
package net.minecraft;

import java.io.File;

public final class class_156 {
    private static final class_158 OPERATING_SYSTEM = new class_158();

    private class_156() {
    }

    /** getMeasuringTimeMs. */
    public static long method_658() {
        return System.nanoTime() / 1_000_000L;
    }

    public static class_158 method_668() {
        return OPERATING_SYSTEM;
    }

    /** OperatingSystem. */
    public static final class class_158 {
        public void method_672(File file) {
            System.out.println("[open] " + file.getAbsolutePath());
        }
    }
}
