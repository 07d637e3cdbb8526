// Stand-in for Minecraft (host): an item kind.
package net.minecraft.world.item;

public class Item {
}
