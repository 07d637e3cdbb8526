// Stand-in for Minecraft (host): a few vanilla blocks with their vanilla hardness and resistance.
package net.minecraft.world.level.block;

public class Blocks {

    public static final Block AIR = new Block(0.0f, 0.0f);
    public static final Block STONE = new Block(1.5f, 6.0f);
    public static final Block OBSIDIAN = new Block(50.0f, 1200.0f);
    public static final Block BEDROCK = new Block(-1.0f, 3600000.0f);
}
