package com.cynevel.soulsholes.entity;

import com.cynevel.soulsholes.Soulsholes;
import com.cynevel.soulsholes.config.BlackHoleConfig;
import com.cynevel.soulsholes.registry.ModEntities;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.world.ForgeChunkManager;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * A Schwarzschild black hole. The server copy pulls entities, swallows what crosses the event
 * horizon, tears up blocks by tidal stress, evaporates by Hawking radiation when small and keeps
 * its chunks loaded; the client copy is only drawn.
 */
public class BlackHoleEntity extends Entity {

    /** G*M per block of Rs, in blocks^3/tick^2: the pull is GM/d^2, with GM = Rs * this. */
    private static final double GM_PER_RS = 1000.0;
    /** Block positions looked at per tidal pass, so a pass costs the same whatever the radius. */
    private static final int BLOCKS_SCANNED_PER_PASS = 8192;
    /** Rs lost per tick at Rs = 1; the loss grows as 1/Rs^2 as the hole shrinks. */
    private static final float HAWKING_LOSS = 0.0005f;
    /** A hole that evaporates below this radius is gone. */
    private static final float MIN_RADIUS = 0.01f;
    /** The Schwarzschild radius, synched so the client copy draws and lenses the server's size. */
    private static final EntityDataAccessor<Float> DATA_SCHWARZSCHILD_RADIUS =
            SynchedEntityData.defineId(BlackHoleEntity.class, EntityDataSerializers.FLOAT);

    /** An item stack's kind: the item and its data, its count left out. */
    public record StackKey(Item item, CompoundTag tag) {
        public static StackKey of(ItemStack stack) {
            return new StackKey(stack.getItem(), stack.getTag());
        }
    }

    private boolean permanent;
    private final Map<StackKey, Long> consumedItems = new HashMap<>();

    /** Where the next tidal pass starts: a position on the cube shell of half-side tidalShell around the hole. */
    private int tidalShell, tidalX, tidalY, tidalZ;
    /** The chunk whose surroundings are force-loaded, and at what radius; 0 when none are. */
    private ChunkPos forcedCenter;
    private int forcedRadius;

    public BlackHoleEntity(EntityType<? extends BlackHoleEntity> type, Level level) {
        super(type, level);
    }

    public BlackHoleEntity(Level level, double x, double y, double z, float radius) {
        this(ModEntities.BLACK_HOLE.get(), level);
        moveTo(x, y, z);
        this.entityData.set(DATA_SCHWARZSCHILD_RADIUS, radius);
    }

    public float getSchwarzschildRadius() {
        return entityData.get(DATA_SCHWARZSCHILD_RADIUS);
    }

    /** Radius of the photon-capture shadow, 3*sqrt(3)/2 Rs. */
    public double getShadowRadius() {
        return 1.5 * Math.sqrt(3.0) * getSchwarzschildRadius();
    }

    /** Innermost stable circular orbit, 3 Rs. */
    public double getIscoRadius() {
        return 3.0 * getSchwarzschildRadius();
    }

    public boolean isPermanent() {
        return permanent;
    }

    public void setPermanent(boolean permanent) {
        this.permanent = permanent;
    }

    public Map<StackKey, Long> getConsumedItems() {
        return consumedItems;
    }

    @Override
    protected void defineSynchedData() {
        entityData.define(DATA_SCHWARZSCHILD_RADIUS, 3.0f);
    }

    @Override
    public Packet<ClientGamePacketListener> getAddEntityPacket() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide) return;

        if (evaporate()) return;
        keepChunksLoaded();
        if (tickCount % BlackHoleConfig.ENTITY_PULL_INTERVAL.get() == 0) pullEntities();
        swallowEntities();
        if (tickCount % BlackHoleConfig.BLOCK_DESTRUCTION_INTERVAL.get() == 0) tearBlocks();
    }

    /** Hawking radiation: returns true when the hole has evaporated and been removed. */
    private boolean evaporate() {
        float rs = getSchwarzschildRadius();
        if (!BlackHoleConfig.ENABLE_HAWKING_RADIATION.get() || permanent || rs >= 1.0f) {
            return false;
        }
        rs -= HAWKING_LOSS / (rs * rs);
        entityData.set(DATA_SCHWARZSCHILD_RADIUS, rs);
        if (rs > MIN_RADIUS) return false;
        discard();
        return true;
    }

    private void pullEntities() {
        double range = BlackHoleConfig.MAX_GRAVITATIONAL_RANGE.get();
        double maxSpeed = BlackHoleConfig.MAX_PULL_VELOCITY.get();
        double gm = GM_PER_RS * getSchwarzschildRadius() * BlackHoleConfig.GRAVITY_SCALE.get();
        Vec3 center = position();
        List<Entity> targets = level().getEntitiesOfClass(Entity.class, AABB.ofSize(center, range * 2, range * 2, range * 2),
                e -> !(e instanceof BlackHoleEntity) && e.position().distanceToSqr(center) <= range * range);
        targets.sort(Comparator.comparingDouble(e -> e.position().distanceToSqr(center)));
        int max = BlackHoleConfig.MAX_ENTITIES_PULLED.get();
        for (Entity e : targets.subList(0, Math.min(max, targets.size()))) {
            Vec3 toCenter = center.subtract(e.position());
            double d2 = Math.max(toCenter.lengthSqr(), 1.0e-4);
            Vec3 v = e.getDeltaMovement().add(toCenter.normalize().scale(gm / d2));
            if (v.length() > maxSpeed) v = v.normalize().scale(maxSpeed);
            e.setDeltaMovement(v);
            e.hurtMarked = true;
        }
    }

    private void swallowEntities() {
        double rs = getSchwarzschildRadius();
        Vec3 center = position();
        List<Entity> inside = level().getEntitiesOfClass(Entity.class, AABB.ofSize(center, rs * 2, rs * 2, rs * 2),
                e -> !(e instanceof BlackHoleEntity) && e.position().distanceToSqr(center) < rs * rs);
        for (Entity e : inside) {
            if (e instanceof ItemEntity item) {
                if (!BlackHoleConfig.DESTROY_ITEMS.get()) continue;
                ItemStack stack = item.getItem();
                consumedItems.merge(StackKey.of(stack), (long) stack.getCount(), Long::sum);
                item.discard();
            } else if (e instanceof Player player) {
                if (BlackHoleConfig.KILL_PLAYERS.get()) player.kill();
            } else {
                e.discard();
            }
        }
    }

    /**
     * Breaks the blocks within Rs * tidalDestructionMultiplier whose blast resistance the tidal
     * stress, resistanceScale * (Rs / d)^3, beats. Each pass walks on from where the last one
     * stopped through the cube around the hole, shell by shell from the hole outward, and stops
     * after BLOCKS_SCANNED_PER_PASS positions or maxBlocksPerTick broken blocks.
     */
    private void tearBlocks() {
        double rs = getSchwarzschildRadius();
        double reach = rs * BlackHoleConfig.TIDAL_DESTRUCTION_MULTIPLIER.get();
        double scale = BlackHoleConfig.RESISTANCE_SCALE.get();
        int maxBroken = BlackHoleConfig.MAX_BLOCKS_PER_TICK.get();
        int r = (int) Math.ceil(reach);
        long side = 2L * r + 1;
        long volume = side * side * side;
        BlockPos center = blockPosition();
        int broken = 0;
        for (int n = 0; n < BLOCKS_SCANNED_PER_PASS && n < volume && broken < maxBroken; n++) {
            int dx = tidalX, dy = tidalY, dz = tidalZ;
            stepTidalCursor(r);
            double d = Math.sqrt((double) dx * dx + (double) dy * dy + (double) dz * dz);
            if (d > reach) continue;
            BlockPos pos = center.offset(dx, dy, dz);
            BlockState state = level().getBlockState(pos);
            if (state.isAir() || state.getDestroySpeed(level(), pos) < 0) continue;
            double ratio = rs / Math.max(d, 0.5);
            if (scale * ratio * ratio * ratio > state.getBlock().getExplosionResistance()) {
                level().removeBlock(pos, false);
                broken++;
            }
        }
    }

    /** Moves the tidal cursor to the next position on its shell, in raster order, or onto the next shell out. */
    private void stepTidalCursor(int r) {
        int k = tidalShell;
        if (tidalX < k) {
            tidalX = tidalX == -k && Math.abs(tidalY) < k && Math.abs(tidalZ) < k ? k : tidalX + 1;
        } else if (tidalY < k) {
            tidalX = -k;
            tidalY++;
        } else if (tidalZ < k) {
            tidalX = -k;
            tidalY = -k;
            tidalZ++;
        } else {
            tidalShell = k >= r ? 0 : k + 1;
            tidalX = tidalY = tidalZ = -tidalShell;
        }
    }

    private void keepChunksLoaded() {
        if (!(level() instanceof ServerLevel server)) return;
        ChunkPos center = chunkPosition();
        int radius = BlackHoleConfig.CHUNK_LOAD_RADIUS.get();
        if (forcedCenter != null && forcedCenter.toLong() == center.toLong() && forcedRadius == radius) return;
        releaseChunks();
        forceChunks(server, center, radius, true);
        forcedCenter = center;
        forcedRadius = radius;
    }

    private void releaseChunks() {
        if (forcedCenter != null && level() instanceof ServerLevel server) {
            forceChunks(server, forcedCenter, forcedRadius, false);
        }
        forcedCenter = null;
    }

    private void forceChunks(ServerLevel server, ChunkPos center, int radius, boolean add) {
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                ForgeChunkManager.forceChunk(server, Soulsholes.MODID, this, center.x + dx, center.z + dz, add, true);
            }
        }
    }

    @Override
    public void remove(RemovalReason reason) {
        if (reason.shouldDestroy()) releaseChunks();
        super.remove(reason);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        entityData.set(DATA_SCHWARZSCHILD_RADIUS, tag.getFloat("SchwarzschildRadius"));
        permanent = tag.getBoolean("Permanent");
        consumedItems.clear();
        ListTag consumed = tag.getList("ConsumedItems", Tag.TAG_COMPOUND);
        for (int i = 0; i < consumed.size(); i++) {
            CompoundTag entry = consumed.getCompound(i);
            Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(entry.getString("id")));
            CompoundTag data = entry.contains("tag", Tag.TAG_COMPOUND) ? entry.getCompound("tag") : null;
            consumedItems.merge(new StackKey(item, data), entry.getLong("count"), Long::sum);
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putFloat("SchwarzschildRadius", getSchwarzschildRadius());
        tag.putBoolean("Permanent", permanent);
        ListTag consumed = new ListTag();
        for (Map.Entry<StackKey, Long> e : consumedItems.entrySet()) {
            CompoundTag entry = new CompoundTag();
            entry.putString("id", ForgeRegistries.ITEMS.getKey(e.getKey().item()).toString());
            if (e.getKey().tag() != null) entry.put("tag", e.getKey().tag());
            entry.putLong("count", e.getValue());
            consumed.add(entry);
        }
        tag.put("ConsumedItems", consumed);
    }
}
