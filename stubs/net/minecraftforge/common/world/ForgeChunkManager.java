// Stand-in for Forge (host): forced-chunk tickets per mod and owner entity, kept in the level, and
// the validation callbacks run when a level loads. Chunks themselves are not loaded.
package net.minecraftforge.common.world;

import com.mojang.datafixers.util.Pair;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;

public class ForgeChunkManager {

    private static final Map<String, LoadingValidationCallback> CALLBACKS = new HashMap<>();

    public static void setForcedChunkLoadingCallback(String modId, LoadingValidationCallback callback) {
        CALLBACKS.put(modId, callback);
    }

    public static boolean forceChunk(ServerLevel level, String modId, Entity owner, int chunkX, int chunkZ,
                                     boolean add, boolean ticking) {
        Map<UUID, Pair<LongSet, LongSet>> owners = level.entityTickets.computeIfAbsent(modId, k -> new HashMap<>());
        Pair<LongSet, LongSet> sets = owners.computeIfAbsent(owner.getUUID(),
                k -> Pair.of(new LongOpenHashSet(), new LongOpenHashSet()));
        LongSet chunks = ticking ? sets.getSecond() : sets.getFirst();
        long chunk = ChunkPos.asLong(chunkX, chunkZ);
        boolean changed = add ? chunks.add(chunk) : chunks.remove(chunk);
        if (sets.getFirst().isEmpty() && sets.getSecond().isEmpty()) owners.remove(owner.getUUID());
        return changed;
    }

    /** Stand-in for Forge's step on level load: hands each mod its tickets through its callback. */
    public static void validateTickets(ServerLevel level) {
        CALLBACKS.forEach((modId, callback) -> callback.validateTickets(level,
                new TicketHelper(level.entityTickets.computeIfAbsent(modId, k -> new HashMap<>()))));
    }

    @FunctionalInterface
    public interface LoadingValidationCallback {
        void validateTickets(ServerLevel level, TicketHelper ticketHelper);
    }

    public static class TicketHelper {

        private final Map<UUID, Pair<LongSet, LongSet>> entityTickets;

        private TicketHelper(Map<UUID, Pair<LongSet, LongSet>> entityTickets) {
            this.entityTickets = entityTickets;
        }

        /** A copy, so tickets can be removed while it is walked. */
        public Map<UUID, Pair<LongSet, LongSet>> getEntityTickets() {
            return Map.copyOf(entityTickets);
        }

        public void removeAllTickets(UUID owner) {
            entityTickets.remove(owner);
        }
    }
}
