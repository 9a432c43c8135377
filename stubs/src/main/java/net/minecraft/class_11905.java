// Stand-in for Minecraft's CharInput, so the mod runs without the game.
package net.minecraft;

public record class_11905(int comp_4793, int comp_4794) {
}
