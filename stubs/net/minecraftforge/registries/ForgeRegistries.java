// Stand-in for Forge's registries (host): the registries the mod names, each two plain maps.
package net.minecraftforge.registries;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public class ForgeRegistries {

    public static final IForgeRegistry<Block> BLOCKS = new Registry<>();
    public static final IForgeRegistry<Item> ITEMS = new Registry<>();
    public static final IForgeRegistry<MobEffect> MOB_EFFECTS = new Registry<>();
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = new Registry<>();

    private static final class Registry<V> implements IForgeRegistry<V> {

        private final Map<ResourceLocation, V> byKey = new HashMap<>();
        private final Map<V, ResourceLocation> keys = new HashMap<>();

        /**
         * Silently overwrites a key registered before, whereas Forge rejects a name registered
         * twice and registration outside RegisterEvent.
         */
        @Override
        public void register(ResourceLocation key, V value) {
            byKey.put(key, value);
            keys.put(value, key);
        }

        @Override
        public ResourceLocation getKey(V value) {
            return keys.get(value);
        }

        @Override
        public V getValue(ResourceLocation key) {
            return byKey.get(key);
        }
    }
}
