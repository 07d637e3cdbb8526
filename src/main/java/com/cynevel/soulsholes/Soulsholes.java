package com.cynevel.soulsholes;

import com.mojang.datafixers.util.Pair;
import com.mojang.logging.LogUtils;
import com.cynevel.soulsholes.command.SoulsholesCommand;
import com.cynevel.soulsholes.config.BlackHoleConfig;
import com.cynevel.soulsholes.event.VoidOreHandler;
import com.cynevel.soulsholes.event.WorldSpawnHandler;
import com.cynevel.soulsholes.registry.ModBlocks;
import com.cynevel.soulsholes.registry.ModCreativeTabs;
import com.cynevel.soulsholes.registry.ModEffects;
import com.cynevel.soulsholes.registry.ModEntities;
import com.cynevel.soulsholes.registry.ModItems;

import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.Map;
import java.util.UUID;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.world.ForgeChunkManager;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

/**
 * The string here must equal MODID, and MODID is also the key given to ForgeChunkManager below, so
 * all three must change together.
 */
@Mod("soulsholes")
public class Soulsholes {

    public static final String MODID = "soulsholes";
    public static final Logger LOGGER = LogUtils.getLogger();

    public Soulsholes() {
        // The deferred registers and the config below attach to this mod bus. The Forge bus below
        // carries the game events.
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();

        // Registries
        ModItems.ITEMS.register(modEventBus);
        ModBlocks.BLOCKS.register(modEventBus);
        ModEffects.EFFECTS.register(modEventBus);
        ModEntities.ENTITY_TYPES.register(modEventBus);
        ModCreativeTabs.CREATIVE_TABS.register(modEventBus);

        // Config
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, BlackHoleConfig.SPEC);

        // Register event handlers on the Forge global event bus
        MinecraftForge.EVENT_BUS.register(WorldSpawnHandler.class);
        // Registering a Class subscribes only its static @SubscribeEvent methods, so these
        // handlers must stay static.
        MinecraftForge.EVENT_BUS.register(VoidOreHandler.class);

        // Commands
        MinecraftForge.EVENT_BUS.register(SoulsholesCommand.class);

        // Chunk keeping
        // setForcedChunkLoadingCallback is a static method, not an event listener.
        // Drops forced-chunk tickets of entities that no longer exist in the level.
        ForgeChunkManager.setForcedChunkLoadingCallback(MODID, (level, ticketHelper) -> {
            // Only entity tickets are checked; block tickets are left alone.
            for (Map.Entry<UUID, Pair<LongSet, LongSet>> entry : ticketHelper.getEntityTickets().entrySet()) {
                // Entities load only after this runs, so a UUID not found yet may still be a live hole. It
                // loses every ticket it holds only once the entities of its ticking chunks, where a hole
                // keeps itself, are loaded and it is not among them.
                if (level.getEntity(entry.getKey()) == null
                        && entry.getValue().getSecond().longStream().allMatch(level::areEntitiesLoaded)) {
                    ticketHelper.removeAllTickets(entry.getKey());
                }
            }
        });

        LOGGER.info("Souls Holes (1.20.1 / Forge) initialized.");
    }
}
