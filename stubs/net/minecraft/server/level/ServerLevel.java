// Stand-in for Minecraft (host): a server level; it ticks its entities and keeps the forced-chunk
// tickets that ForgeChunkManager hands out. No networking or saving.
package net.minecraft.server.level;

import com.mojang.datafixers.util.Pair;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.entity.LevelEntityGetter;

public class ServerLevel extends Level {

    /** Stand-in for the level's forced-chunk save data: mod id, then owner, then (chunks, ticking chunks). */
    public final Map<String, Map<UUID, Pair<LongSet, LongSet>>> entityTickets = new HashMap<>();

    /** Stand-in: the entities saved with the level's chunks load all at once, after the ticket validation. */
    private boolean entitiesLoaded;

    public ServerLevel(ResourceKey<Level> dimension) {
        super(dimension, false, new ArrayList<>());
    }

    public LevelEntityGetter<Entity> getEntities() {
        return this::liveEntities;
    }

    public void loadEntities() {
        entitiesLoaded = true;
    }

    public boolean areEntitiesLoaded(long chunkPos) {
        return entitiesLoaded;
    }

    public Entity getEntity(UUID uuid) {
        if (!entitiesLoaded) return null;
        for (Entity e : liveEntities()) if (e.getUUID().equals(uuid)) return e;
        return null;
    }

    public LongSet getForcedChunks() {
        LongSet chunks = new LongOpenHashSet();
        for (Map<UUID, Pair<LongSet, LongSet>> owners : entityTickets.values()) {
            for (Pair<LongSet, LongSet> sets : owners.values()) {
                chunks.addAll(sets.getFirst());
                chunks.addAll(sets.getSecond());
            }
        }
        return chunks;
    }

    /** One game tick of every entity, as the server does between the level tick events. */
    public void tick(BooleanSupplier hasTimeLeft) {
        for (Entity e : List.copyOf(entities)) {
            if (e.isRemoved()) continue;
            e.setOldPosAndRot();
            e.tickCount++;
            e.tick();
        }
        entities.removeIf(Entity::isRemoved);
    }
}
