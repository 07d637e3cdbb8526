// Stand-in for Minecraft's client (host): named pieces of GL state. The stand-in draws no
// geometry, so the shards only carry their names.
package net.minecraft.client.renderer;

public abstract class RenderStateShard {

    protected static final ShaderStateShard POSITION_COLOR_SHADER = new ShaderStateShard("position_color");
    protected static final TransparencyStateShard NO_TRANSPARENCY = new TransparencyStateShard("no_transparency");
    protected static final TransparencyStateShard TRANSLUCENT_TRANSPARENCY = new TransparencyStateShard("translucent");
    protected static final TransparencyStateShard LIGHTNING_TRANSPARENCY = new TransparencyStateShard("lightning");
    protected static final DepthTestStateShard LEQUAL_DEPTH_TEST = new DepthTestStateShard("<=");
    protected static final WriteMaskStateShard COLOR_DEPTH_WRITE = new WriteMaskStateShard("color_depth");
    protected static final WriteMaskStateShard COLOR_WRITE = new WriteMaskStateShard("color");
    protected static final CullStateShard NO_CULL = new CullStateShard("no_cull");
    protected static final LightmapStateShard NO_LIGHTMAP = new LightmapStateShard("no_lightmap");

    protected final String name;

    /**
     * The setup and clear actions are dropped, so no shard changes GL state, unlike Minecraft,
     * which runs setupState before drawing and clearState after.
     */
    public RenderStateShard(String name, Runnable setupState, Runnable clearState) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    public static class ShaderStateShard extends RenderStateShard {
        ShaderStateShard(String name) {
            super(name, () -> {}, () -> {});
        }
    }

    public static class TransparencyStateShard extends RenderStateShard {
        TransparencyStateShard(String name) {
            super(name, () -> {}, () -> {});
        }
    }

    public static class DepthTestStateShard extends RenderStateShard {
        DepthTestStateShard(String name) {
            super(name, () -> {}, () -> {});
        }
    }

    public static class WriteMaskStateShard extends RenderStateShard {
        WriteMaskStateShard(String name) {
            super(name, () -> {}, () -> {});
        }
    }

    public static class CullStateShard extends RenderStateShard {
        CullStateShard(String name) {
            super(name, () -> {}, () -> {});
        }
    }

    public static class LightmapStateShard extends RenderStateShard {
        LightmapStateShard(String name) {
            super(name, () -> {}, () -> {});
        }
    }
}
