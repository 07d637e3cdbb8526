// Stand-in for Minecraft (host): a packet for the listener type T; no networking is rebuilt.
package net.minecraft.network.protocol;

public interface Packet<T> {
}
