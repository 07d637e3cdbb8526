/*
 * Drives BlackHoleEntity through whole server ticks of a TestHost level and checks its effects:
 * gravity on nearby entities, the event horizon, tidal block breaking, Hawking shrinkage, saving
 * and chunk forcing. Each test spawns holes with TestHost.hole, sets BlackHoleConfig values,
 * advances the level with tick and then inspects entities or blocks. Clearing level.entities drops
 * earlier holes, so a test can start over with a new one in the same level.
 */
package com.cynevel.soulsholes.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cynevel.soulsholes.TestHost;
import com.cynevel.soulsholes.config.BlackHoleConfig;
import com.cynevel.soulsholes.registry.ModEntities;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class BlackHoleEntityTest {

    private ServerLevel level;

    @BeforeEach
    void boot() throws Exception {
        level = TestHost.boot();
    }

    private void tick(int times) {
        for (int i = 0; i < times; i++) level.tick(() -> true);
    }

    private void place(Block block, int x, int y, int z) {
        // Flag 3 updates neighbours and sends the change to clients, as a normal block placement
        // does.
        level.setBlock(new BlockPos(x, y, z), block.defaultBlockState(), 3);
    }

    private boolean isAir(int x, int y, int z) {
        return level.getBlockState(new BlockPos(x, y, z)).isAir();
    }

    // ── Gravity ──────────────────────────────────────────────────────────

    @Test
    void gravityPullsEntitiesInRangeTowardTheCentre() {
        TestHost.hole(level, 0, 0, 0, 3);
        Entity near = TestHost.mob(level, 10, 0, 0);
        Entity nearer = TestHost.mob(level, 0, 0, -5);
        Entity far = TestHost.mob(level, 0, 65, 0);
        tick(1);
        Vec3 v = near.getDeltaMovement();
        // The pull on a mob on the +x axis points straight back along −x, with no y or z part.
        assertTrue(v.x < 0 && v.y == 0 && v.z == 0);
        // Half the distance gives four times the pull, (10 / 5)² = 4, so the pull falls off with
        // the square of distance.
        assertEquals(4.0, nearer.getDeltaMovement().z / -v.x, 1e-9);
        // 65 blocks up is out of range and gets no pull.
        assertEquals(Vec3.ZERO, far.getDeltaMovement());
    }

    @Test
    void gravityKeepsIntervalSpeedCapAndEntityCap() {
        TestHost.hole(level, 0, 0, 0, 3);
        BlackHoleConfig.ENTITY_PULL_INTERVAL.set(2);
        Entity mob = TestHost.mob(level, 4, 0, 0);
        tick(1);
        // With an interval of 2 the first tick pulls nothing and the second does.
        assertEquals(Vec3.ZERO, mob.getDeltaMovement());
        tick(1);
        double pulled = mob.getDeltaMovement().length();
        assertTrue(pulled > 0);

        BlackHoleConfig.ENTITY_PULL_INTERVAL.set(1);
        BlackHoleConfig.MAX_PULL_VELOCITY.set(0.5);
        BlackHoleConfig.GRAVITY_SCALE.set(1.0);
        tick(1);
        // The speed ends at exactly the 0.5 cap.
        assertEquals(0.5, mob.getDeltaMovement().length(), 1e-9);

        BlackHoleConfig.MAX_ENTITIES_PULLED.set(16);
        List<Entity> mobs = new ArrayList<>();
        for (int i = 0; i < 20; i++) mobs.add(TestHost.mob(level, 0, 0, 10 + i));
        tick(1);
        // The mob at x 4 is nearer than all 20 new ones and takes one of the 16 places, so only
        // the 15 nearest new mobs, z 10 to 24, are pulled.
        for (int i = 0; i < 20; i++) assertEquals(i < 15, mobs.get(i).getDeltaMovement().lengthSqr() > 0, "mob " + i);
    }

    // ── Event horizon ────────────────────────────────────────────────────

    @Test
    void horizonSwallowsItemsByKindKillsPlayersRemovesOthers() {
        BlackHoleEntity bh = TestHost.hole(level, 0, 0, 0, 3);
        ItemStack tagged = new ItemStack(Items.STONE, 1);
        tagged.setTag(new CompoundTag());
        tagged.getTag().putString("name", "marked");
        List<Entity> inside = List.of(
                new ItemEntity(level, 1, 0, 0, new ItemStack(Items.STONE, 3)),
                new ItemEntity(level, 0, 1, 0, new ItemStack(Items.STONE, 2)),
                new ItemEntity(level, 0, 0, 1, new ItemStack(Items.DIAMOND, 1)),
                new ItemEntity(level, 0, 0, -1, tagged),
                new Player(level, 0, 2, 0));
        inside.forEach(level::addFreshEntity);
        // −2.9 is inside Rs 3 and 3.1 outside, so the horizon's edge lies between them.
        Entity mob = TestHost.mob(level, -2.9, 0, 0);
        Entity outside = TestHost.mob(level, 3.1, 0, 0);
        tick(1);
        for (Entity e : inside) assertFalse(e.isAlive());
        assertEquals(Entity.RemovalReason.KILLED, inside.get(4).getRemovalReason());
        assertEquals(Entity.RemovalReason.DISCARDED, mob.getRemovalReason());
        assertTrue(outside.isAlive());
        // The two plain stone stacks merge under one key, 3 + 2 = 5, while the tagged stone gets a
        // key of its own.
        assertEquals(Map.of(new BlackHoleEntity.StackKey(Items.STONE, null), 5L,
                new BlackHoleEntity.StackKey(Items.DIAMOND, null), 1L,
                BlackHoleEntity.StackKey.of(tagged), 1L), bh.getConsumedItems());
    }

    @Test
    void horizonSparesItemsAndPlayersWhenSwitchedOff() {
        BlackHoleEntity bh = TestHost.hole(level, 0, 0, 0, 3);
        BlackHoleConfig.DESTROY_ITEMS.set(false);
        BlackHoleConfig.KILL_PLAYERS.set(false);
        ItemEntity item = new ItemEntity(level, 1, 0, 0, new ItemStack(Items.STONE, 3));
        Player player = new Player(level, 0, 1, 0);
        level.addFreshEntity(item);
        level.addFreshEntity(player);
        tick(1);
        assertTrue(item.isAlive() && player.isAlive());
        // Spared items are not recorded as consumed either.
        assertTrue(bh.getConsumedItems().isEmpty());
    }

    // ── Tidal destruction ────────────────────────────────────────────────

    @Test
    void tidalStressBreaksWeakBlocksWithinReach() {
        // Default settings, Rs 3: stone (resistance 6) breaks out to 7.66 blocks, nearest shells first.
        TestHost.hole(level, 0.5, 0.5, 0.5, 3);
        place(Blocks.STONE, 2, 0, 0);
        // Block centres sit 2 and 7 blocks from the hole at (0.5, 0.5, 0.5), inside 7.66; the one
        // at z 8 sits 8 away, outside it.
        place(Blocks.STONE, 0, -7, 0);
        place(Blocks.STONE, 0, 0, 8);
        tick(1);
        assertTrue(isAir(2, 0, 0) && isAir(0, -7, 0));
        assertFalse(isAir(0, 0, 8));

        // Rs 20 and a reach of 20: stress 1000 * (20 / d)^3, all of it looked at within 9 passes.
        level.entities.clear();
        TestHost.hole(level, 0.5, 0.5, 0.5, 20);
        BlackHoleConfig.TIDAL_DESTRUCTION_MULTIPLIER.set(1.0);
        BlackHoleConfig.RESISTANCE_SCALE.set(1000.0);
        place(Blocks.STONE, 0, 0, 19);
        // The obsidian centre is √(18.5² + 4.5²) ≈ 19.0 away, inside the reach, yet it must stand
        // while stone at 18.5 breaks.
        place(Blocks.OBSIDIAN, 0, 19, 5);
        place(Blocks.BEDROCK, 1, 0, 0);
        // This stone is inside the cube, but its centre is 12 · √3 ≈ 20.8 away, past the reach of
        // 20.
        place(Blocks.STONE, 12, 12, 12);
        tick(9);
        assertTrue(isAir(0, 0, 19));
        assertFalse(isAir(0, 19, 5));
        assertFalse(isAir(1, 0, 0));
        assertFalse(isAir(12, 12, 12));
    }

    @Test
    void tidalPassesKeepIntervalCapAndResumeWhereTheyStopped() {
        TestHost.hole(level, 0.5, 0.5, 0.5, 3);
        BlackHoleConfig.TIDAL_DESTRUCTION_MULTIPLIER.set(2.0);
        BlackHoleConfig.BLOCK_DESTRUCTION_INTERVAL.set(2);
        BlackHoleConfig.MAX_BLOCKS_PER_TICK.set(1);
        place(Blocks.STONE, 1, 0, 0);
        place(Blocks.STONE, 0, 1, 0);
        // Interval 2 with a cap of 1: nothing on the first tick, exactly one stone on the second,
        // the other by the fourth.
        tick(1);
        assertFalse(isAir(1, 0, 0) || isAir(0, 1, 0));
        tick(1);
        assertTrue(isAir(1, 0, 0) != isAir(0, 1, 0));
        tick(2);
        assertTrue(isAir(1, 0, 0) && isAir(0, 1, 0));

        // A reach of 12 spans 25^3 positions, more than one pass looks at: the first pass stops
        // within the shell 10 blocks out, so the block on that shell's last face waits.
        BlackHoleConfig.BLOCK_DESTRUCTION_INTERVAL.set(1);
        BlackHoleConfig.TIDAL_DESTRUCTION_MULTIPLIER.set(4.0);
        BlackHoleConfig.RESISTANCE_SCALE.set(10000.0);
        level.entities.clear();
        TestHost.hole(level, 0.5, 0.5, 0.5, 3);
        place(Blocks.STONE, 0, 0, 10);
        tick(1);
        assertFalse(isAir(0, 0, 10));
        tick(1);
        assertTrue(isAir(0, 0, 10));
    }

    // ── Hawking radiation ────────────────────────────────────────────────

    @Test
    void smallHoleEvaporatesFasterAsItShrinksAndIsRemoved() {
        BlackHoleEntity bh = TestHost.hole(level, 0, 0, 0, 0.5f);
        tick(1);
        // Rs 0.5 loses radius on its first tick and more on the second, so the loss grows as the
        // hole shrinks.
        float firstLoss = 0.5f - bh.getSchwarzschildRadius();
        assertTrue(firstLoss > 0);
        float before = bh.getSchwarzschildRadius();
        tick(1);
        assertTrue(before - bh.getSchwarzschildRadius() > firstLoss);
        // Within 200 ticks it must shrink away and leave the level.
        for (int i = 0; i < 200 && bh.isAlive(); i++) tick(1);
        assertFalse(bh.isAlive());
        assertTrue(TestHost.holes(level).isEmpty());
    }

    @Test
    void holesKeepTheirSizeWhenLargePermanentOrHawkingOff() {
        BlackHoleEntity large = TestHost.hole(level, 0, 0, 0, 1.0f);
        BlackHoleEntity permanent = TestHost.hole(level, 50, 0, 0, 0.5f);
        permanent.setPermanent(true);
        // Hawking is on for these five ticks, so only size and the permanent flag spare the first
        // two holes; the third, spawned after the switch-off, is spared by the setting alone.
        tick(5);
        BlackHoleConfig.ENABLE_HAWKING_RADIATION.set(false);
        BlackHoleEntity small = TestHost.hole(level, 100, 0, 0, 0.5f);
        tick(5);
        assertEquals(1.0f, large.getSchwarzschildRadius());
        assertEquals(0.5f, permanent.getSchwarzschildRadius());
        assertEquals(0.5f, small.getSchwarzschildRadius());
    }

    // ── Saving ───────────────────────────────────────────────────────────

    @Test
    void savedHoleReadsBackAsTheSameHole() {
        BlackHoleEntity bh = TestHost.hole(level, 0, 0, 0, 4.5f);
        bh.setPermanent(true);
        ItemStack tagged = new ItemStack(Items.DIAMOND, 2);
        tagged.setTag(new CompoundTag());
        // The tag makes this diamond stack its own key, which must survive saving.
        tagged.getTag().putLong("charge", 9);
        level.addFreshEntity(new ItemEntity(level, 1, 0, 0, tagged));
        level.addFreshEntity(new ItemEntity(level, 0, 1, 0, new ItemStack(Items.STONE, 7)));
        tick(1);
        CompoundTag saved = new CompoundTag();
        // Only the additional save data passes through the tag, so position is not part of this
        // check.
        bh.addAdditionalSaveData(saved);
        BlackHoleEntity loaded = new BlackHoleEntity(ModEntities.BLACK_HOLE.get(), level);
        loaded.readAdditionalSaveData(saved);
        assertEquals(4.5f, loaded.getSchwarzschildRadius());
        assertTrue(loaded.isPermanent());
        // Two keys, the tagged diamonds and the stone, and the maps must compare equal with tags
        // included.
        assertEquals(2, loaded.getConsumedItems().size());
        assertEquals(bh.getConsumedItems(), loaded.getConsumedItems());
    }

    // ── Chunk loading ────────────────────────────────────────────────────

    @Test
    void holeForcesChunksAroundItUntilRemoved() throws Exception {
        BlackHoleConfig.CHUNK_LOAD_RADIUS.set(1);
        TestHost.run("soulsholes spawn -20 64 40 2");
        // The chunks are checked only after the hole has ticked once.
        tick(1);
        // Radius 1 forces a 3 × 3 square around chunk (floor(−20 / 16), floor(40 / 16)) = (−2, 2),
        // from corner (−3, 1) to (−1, 3).
        assertEquals(9, level.getForcedChunks().size());
        assertTrue(level.getForcedChunks().contains(ChunkPos.asLong(-3, 1)));
        assertTrue(level.getForcedChunks().contains(ChunkPos.asLong(-1, 3)));
        TestHost.holes(level).get(0).discard();
        // Discarding the hole must release every chunk it forced.
        assertTrue(level.getForcedChunks().isEmpty());
    }
}
