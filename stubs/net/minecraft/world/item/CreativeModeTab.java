// Stand-in for Minecraft (host): a creative inventory tab, named only by its registry here.
package net.minecraft.world.item;

public class CreativeModeTab {
}
