/*
 * Holds the mod's creative-tab register under its mod id; this class adds no tabs to it.
 */
package com.cynevel.soulsholes.registry;

import com.cynevel.soulsholes.Soulsholes;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraftforge.registries.DeferredRegister;

public final class ModCreativeTabs {

    public static final DeferredRegister<CreativeModeTab> CREATIVE_TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, Soulsholes.MODID);

    private ModCreativeTabs() {}
}
