// Stand-in for Minecraft (host): a placed block; here only its kind.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public class BlockState {

    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }

    /**
     * Only Blocks.AIR counts as air here, while Minecraft also treats cave air and void air as
     * air.
     */
    public boolean isAir() {
        return block == Blocks.AIR;
    }

    public float getDestroySpeed(BlockGetter level, BlockPos pos) {
        return block.defaultDestroyTime();
    }
}
