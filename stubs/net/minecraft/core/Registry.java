// Stand-in for Minecraft (host): the registry type, named only in registry keys here.
package net.minecraft.core;

public interface Registry<T> {
}
