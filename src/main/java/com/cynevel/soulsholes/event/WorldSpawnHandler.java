/*
 * Spawns one permanent test hole per eligible level, at most once. The first END-phase tick of
 * each server level marks that level seen. Only after that are the config, the dimension and any
 * existing permanent holes checked.
 */
package com.cynevel.soulsholes.event;

import com.cynevel.soulsholes.Soulsholes;
import com.cynevel.soulsholes.config.BlackHoleConfig;
import com.cynevel.soulsholes.entity.BlackHoleEntity;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * With spawnTestHoles on, puts the permanent test holes in the overworld and the End on each
 * level's first tick, unless the level already holds a permanent hole.
 */
public final class WorldSpawnHandler {

    /**
     * Weak keys, so an unloaded level is not kept alive by this set.
     */
    private static final Set<ServerLevel> SEEN = Collections.newSetFromMap(new WeakHashMap<>());

    private WorldSpawnHandler() {}

    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        // A level is marked seen before the config check. Turning spawnTestHoles on later
        // therefore spawns nothing in levels that have already ticked.
        if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level) || !SEEN.add(level)) {
            return;
        }
        if (!BlackHoleConfig.SPAWN_TEST_HOLES.get()) return;

        Vec3 pos;
        if (level.dimension() == Level.OVERWORLD) pos = new Vec3(1500, 40, 1500);
        else if (level.dimension() == Level.END) pos = new Vec3(0, 200, 0);
        else return;

        // A single loaded permanent hole is enough to stop the spawn.
        for (Entity e : level.getEntities().getAll()) {
            if (e instanceof BlackHoleEntity bh && bh.isPermanent()) return;
        }
        BlackHoleEntity bh = new BlackHoleEntity(level, pos.x, pos.y, pos.z,
                BlackHoleConfig.DEFAULT_SCHWARZSCHILD_RADIUS.get().floatValue());
        bh.setPermanent(true);
        level.addFreshEntity(bh);
        Soulsholes.LOGGER.info("Spawned test black hole at {} in {}", pos, level.dimension().location());
    }
}
