// Stand-in for Minecraft's KeyInput, so the mod runs without the game.
package net.minecraft;

public record class_11908(int comp_4795, int comp_4796, int comp_4797) {
}
