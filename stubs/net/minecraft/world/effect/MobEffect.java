// Stand-in for Minecraft (host): a status effect, named only by its registry here.
package net.minecraft.world.effect;

public class MobEffect {
}
