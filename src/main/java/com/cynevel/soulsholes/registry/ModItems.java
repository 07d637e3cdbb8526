/*
 * Holds the mod's item register under its mod id; this class adds no items to it.
 */
package com.cynevel.soulsholes.registry;

import com.cynevel.soulsholes.Soulsholes;

import net.minecraft.world.item.Item;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;

public final class ModItems {

    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, Soulsholes.MODID);

    private ModItems() {}
}
