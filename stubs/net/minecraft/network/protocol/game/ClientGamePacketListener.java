// Stand-in for Minecraft (host): the client side that game packets go to; no networking is rebuilt.
package net.minecraft.network.protocol.game;

public interface ClientGamePacketListener {
}
