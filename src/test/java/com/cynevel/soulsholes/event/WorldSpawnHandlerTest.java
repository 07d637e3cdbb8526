/*
 * Checks the optional test holes placed when the server ticks: one permanent Rs 3 hole at a fixed
 * spot in the overworld and in the End, added once, skipped where a permanent hole already exists,
 * absent from the nether, and not placed with the setting off. SoulsholesExample.tick advances the
 * server, and load gives it a new set of levels.
 */
package com.cynevel.soulsholes.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cynevel.soulsholes.TestHost;
import com.cynevel.soulsholes.config.BlackHoleConfig;
import com.cynevel.soulsholes.entity.BlackHoleEntity;

import example.SoulsholesExample;

import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class WorldSpawnHandlerTest {

    private ServerLevel overworld;
    private ServerLevel end;

    @BeforeEach
    void boot() throws Exception {
        overworld = TestHost.boot();
        end = SoulsholesExample.LEVELS.get(1);
    }

    private static void assertOnePermanentHoleAt(ServerLevel level, Vec3 pos) {
        List<BlackHoleEntity> holes = TestHost.holes(level);
        assertEquals(1, holes.size());
        assertTrue(holes.get(0).isPermanent());
        assertEquals(3.0f, holes.get(0).getSchwarzschildRadius());
        assertEquals(pos.toString(), holes.get(0).position().toString());
    }

    @Test
    void testHolesAppearOnFirstTickOnlyOnce() throws Exception {
        BlackHoleConfig.SPAWN_TEST_HOLES.set(true);
        SoulsholesExample.tick();
        // The second tick must not add a second hole to either level.
        SoulsholesExample.tick();
        assertOnePermanentHoleAt(overworld, new Vec3(1500, 40, 1500));
        assertOnePermanentHoleAt(end, new Vec3(0, 200, 0));
        // The list's first hole line must carry the permanent tag.
        assertTrue(TestHost.run("soulsholes list").get(1).endsWith(" [PERMANENT]"));
    }

    @Test
    void testHolesSkipLevelsWithPermanentHoleOtherDimensionsAndSettingOff() {
        BlackHoleConfig.SPAWN_TEST_HOLES.set(true);
        // A permanent hole already present means the overworld gets no second one.
        TestHost.hole(overworld, 5, 5, 5, 2).setPermanent(true);
        ServerLevel nether = new ServerLevel(ResourceKey.create(Registries.DIMENSION, new ResourceLocation("the_nether")));
        SoulsholesExample.load(overworld, nether);
        SoulsholesExample.tick();
        assertEquals(1, TestHost.holes(overworld).size());
        assertTrue(TestHost.holes(nether).isEmpty());

        BlackHoleConfig.SPAWN_TEST_HOLES.set(false);
        // Fresh levels, so nothing left from the first half can hide a spawn.
        SoulsholesExample.load(new ServerLevel(Level.OVERWORLD), new ServerLevel(Level.END));
        SoulsholesExample.tick();
        assertTrue(TestHost.holes(SoulsholesExample.LEVELS.get(0)).isEmpty());
        assertTrue(TestHost.holes(SoulsholesExample.LEVELS.get(1)).isEmpty());
    }
}
