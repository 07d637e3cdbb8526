// Stand-in for Minecraft (host): a block kind with its hardness and blast resistance.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

public class Block {

    private final float destroyTime;
    private final float explosionResistance;
    private final BlockState defaultState = new BlockState(this);

    /** Stand-in constructor: a destroy time below 0 makes the block unbreakable. */
    public Block(float destroyTime, float explosionResistance) {
        this.destroyTime = destroyTime;
        this.explosionResistance = explosionResistance;
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    public float defaultDestroyTime() {
        return destroyTime;
    }

    public float getExplosionResistance() {
        return explosionResistance;
    }
}
