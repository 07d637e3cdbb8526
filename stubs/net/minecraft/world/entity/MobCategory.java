// Stand-in for Minecraft (host): entity spawn categories.
package net.minecraft.world.entity;

public enum MobCategory {
    MISC
}
