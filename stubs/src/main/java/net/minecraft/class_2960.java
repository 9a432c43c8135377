// Stand-in for Minecraft's Identifier, so the mod runs without the game.
package net.minecraft;

public final class class_2960 {
    private class_2960() {
    }

    public static class_2960 method_60655(String namespace, String path) {
        return new class_2960();
    }
}
