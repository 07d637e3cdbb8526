/*
 * Holds the mod's entity-type register and the single black-hole type it defines.
 */
package com.cynevel.soulsholes.registry;

import com.cynevel.soulsholes.Soulsholes;
import com.cynevel.soulsholes.entity.BlackHoleEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModEntities {

    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, Soulsholes.MODID);

    /**
     * The factory is the type-and-level constructor, which sets no radius, so the synched default
     * of 3 applies.
     */
    public static final RegistryObject<EntityType<BlackHoleEntity>> BLACK_HOLE = ENTITY_TYPES.register("black_hole",
            () -> EntityType.Builder.<BlackHoleEntity>of(BlackHoleEntity::new, MobCategory.MISC).build("black_hole"));

    private ModEntities() {}
}
