// Stand-in for Minecraft (host): a few vanilla items, registered under their vanilla ids.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public class Items {

    public static final Item STONE = register("stone");
    public static final Item DIAMOND = register("diamond");

    private static Item register(String name) {
        Item item = new Item();
        ForgeRegistries.ITEMS.register(new ResourceLocation(name), item);
        return item;
    }
}
