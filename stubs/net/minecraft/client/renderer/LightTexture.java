// Stand-in for Minecraft's client (host): the packed light value of full block and sky light.
package net.minecraft.client.renderer;

public final class LightTexture {

    public static final int FULL_BRIGHT = 15 << 20 | 15 << 4;

    private LightTexture() {}
}
