/*
 * Startup and lifecycle tests run against the example host. They cover registration of the entity
 * type, the config and the command; chunk-ticket validation after a reload; the client renderer
 * binding; and a changed config value taking effect at the next spawn.
 */
package com.cynevel.soulsholes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cynevel.soulsholes.client.renderer.BlackHoleRenderer;
import com.cynevel.soulsholes.config.BlackHoleConfig;
import com.cynevel.soulsholes.entity.BlackHoleEntity;
import com.cynevel.soulsholes.registry.ModEntities;

import example.SoulsholesExample;

import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.world.ForgeChunkManager;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SoulsholesTest {

    private ServerLevel level;

    @BeforeEach
    void boot() throws Exception {
        // Every test starts from a booted host, with config defaults restored and fresh levels.
        level = TestHost.boot();
    }

    @Test
    void modStartRegistersEntityTypeConfigAndCommand() throws Exception {
        assertEquals("soulsholes:black_hole", ForgeRegistries.ENTITY_TYPES.getKey(ModEntities.BLACK_HOLE.get()).toString());
        assertTrue(ModLoadingContext.get().getConfigs().contains(new ModConfig(ModConfig.Type.COMMON, BlackHoleConfig.SPEC)));
        // Commands run as the console in the freshly loaded overworld, which holds no holes to
        // list.
        assertEquals(List.of("No black holes in minecraft:overworld"), TestHost.run("soulsholes list"));
    }

    @Test
    void ticketValidationDropsTicketsOfVanishedHolesOnly() {
        // A reload: the tickets are validated before the level's entities load, so both are kept.
        ServerLevel reloaded = new ServerLevel(Level.OVERWORLD);
        BlackHoleEntity live = TestHost.hole(reloaded, 0, 64, 0, 2);
        // Constructed but never added to the level, so it is the hole missing once the entities
        // are checked.
        BlackHoleEntity gone = new BlackHoleEntity(reloaded, 100, 64, 0, 2);
        // Each hole takes a ticket on its own chunk, (0, 0) and (6, 0), so the forced set shows
        // which ticket survived.
        ForgeChunkManager.forceChunk(reloaded, Soulsholes.MODID, live, 0, 0, true, true);
        ForgeChunkManager.forceChunk(reloaded, Soulsholes.MODID, gone, 6, 0, true, true);
        SoulsholesExample.load(reloaded);
        assertEquals(LongSet.of(ChunkPos.asLong(0, 0), ChunkPos.asLong(6, 0)), reloaded.getForcedChunks());
        // With the entities loaded, the hole that is not among them loses its tickets.
        ForgeChunkManager.validateTickets(reloaded);
        assertEquals(LongSet.of(ChunkPos.asLong(0, 0)), reloaded.getForcedChunks());
    }

    @Test
    void clientStartRegistersTheRendererForBlackHoles() {
        Minecraft mc = Minecraft.getInstance();
        // The entity is built on the client level only to look up its renderer.
        assertInstanceOf(BlackHoleRenderer.class, mc.getEntityRenderDispatcher()
                .getRenderer(new BlackHoleEntity(ModEntities.BLACK_HOLE.get(), mc.level)));
    }

    @Test
    void changedConfigValueAppliesAtItsNextUse() throws Exception {
        // The value is set just before the command, so the spawn must read it at use rather than
        // at load.
        BlackHoleConfig.DEFAULT_SCHWARZSCHILD_RADIUS.set(7.0);
        TestHost.run("soulsholes spawn 0 64 0");
        assertEquals(7.0f, TestHost.holes(level).get(0).getSchwarzschildRadius());
    }
}
