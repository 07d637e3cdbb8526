// Stand-in for Minecraft (host): a dimension holding entities and a block map (air where nothing
// is set). No chunks, lighting or world generation.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public abstract class Level implements BlockGetter {

    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, new ResourceLocation("overworld"));
    public static final ResourceKey<Level> END = ResourceKey.create(Registries.DIMENSION, new ResourceLocation("the_end"));

    public final boolean isClientSide;
    /** Stand-in storage: every entity added and not yet swept out after its removal. */
    public final List<Entity> entities;
    private final ResourceKey<Level> dimension;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();

    protected Level(ResourceKey<Level> dimension, boolean isClientSide, List<Entity> entities) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
        this.entities = entities;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    /**
     * Always adds and gives true; Minecraft's server level gives false for a duplicate UUID.
     */
    public boolean addFreshEntity(Entity entity) {
        entities.add(entity);
        return true;
    }

    /** The entities not removed, in the order they were added. */
    protected List<Entity> liveEntities() {
        List<Entity> live = new ArrayList<>();
        for (Entity e : entities) if (!e.isRemoved()) live.add(e);
        return live;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, e -> true);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity e : liveEntities()) {
            // Only the entity's position point is tested; Minecraft tests bounding-box
            // intersection with the box.
            if (type.isInstance(e) && box.contains(e.position()) && filter.test(type.cast(e))) found.add(type.cast(e));
        }
        return found;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    /**
     * flags are ignored; re-setting the same non-air state gives true here, where Minecraft gives
     * false.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (state.isAir()) return blocks.remove(pos) != null;
        blocks.put(pos, state);
        return true;
    }

    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }
}
