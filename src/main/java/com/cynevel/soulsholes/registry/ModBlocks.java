/*
 * Holds the mod's block register under its mod id; this class adds no blocks to it.
 */
package com.cynevel.soulsholes.registry;

import com.cynevel.soulsholes.Soulsholes;

import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;

public final class ModBlocks {

    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, Soulsholes.MODID);

    private ModBlocks() {}
}
