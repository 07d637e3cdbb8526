/*
 * Holds the mod's mob-effect register under its mod id; this class adds no effects to it.
 */
package com.cynevel.soulsholes.registry;

import com.cynevel.soulsholes.Soulsholes;

import net.minecraft.world.effect.MobEffect;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;

public final class ModEffects {

    public static final DeferredRegister<MobEffect> EFFECTS =
            DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, Soulsholes.MODID);

    private ModEffects() {}
}
