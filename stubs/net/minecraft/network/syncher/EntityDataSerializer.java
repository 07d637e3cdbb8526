// Stand-in for Minecraft (host): the kind of a synched entity value; nothing is written to the network.
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
}
