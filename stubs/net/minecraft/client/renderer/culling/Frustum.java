// Stand-in for Minecraft's client (host): the view frustum, only named in a signature here.
package net.minecraft.client.renderer.culling;

public class Frustum {
}
