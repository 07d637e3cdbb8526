// Stand-in for Minecraft (host): a level's entity lookup.
package net.minecraft.world.level.entity;

@FunctionalInterface
public interface LevelEntityGetter<T> {

    Iterable<T> getAll();
}
