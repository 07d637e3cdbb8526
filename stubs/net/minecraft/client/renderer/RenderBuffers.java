// Stand-in for Minecraft's client (host): the shared buffer source.
package net.minecraft.client.renderer;

public class RenderBuffers {

    private final MultiBufferSource.BufferSource bufferSource = new MultiBufferSource.BufferSource();

    public MultiBufferSource.BufferSource bufferSource() {
        return bufferSource;
    }
}
