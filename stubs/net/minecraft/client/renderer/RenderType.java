// Stand-in for Minecraft's client (host): a named render type; its state is not applied, since
// the stand-in only collects vertices.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexFormat;

public abstract class RenderType extends RenderStateShard {

    private RenderType(String name) {
        super(name, () -> {}, () -> {});
    }

    /**
     * All arguments but the name are ignored and toString is the bare name; Minecraft's type keeps
     * format, mode, size and state, printing the state too.
     */
    public static CompositeRenderType create(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                                             boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        return new CompositeRenderType(name);
    }

    public static final class CompositeRenderType extends RenderType {
        private CompositeRenderType(String name) {
            super(name);
        }
    }

    public static final class CompositeState {

        public static CompositeStateBuilder builder() {
            return new CompositeStateBuilder();
        }

        public static class CompositeStateBuilder {

            public CompositeStateBuilder setShaderState(ShaderStateShard state) {
                return this;
            }

            public CompositeStateBuilder setTransparencyState(TransparencyStateShard state) {
                return this;
            }

            public CompositeStateBuilder setDepthTestState(DepthTestStateShard state) {
                return this;
            }

            public CompositeStateBuilder setWriteMaskState(WriteMaskStateShard state) {
                return this;
            }

            public CompositeStateBuilder setCullState(CullStateShard state) {
                return this;
            }

            public CompositeStateBuilder setLightmapState(LightmapStateShard state) {
                return this;
            }

            public CompositeState createCompositeState(boolean outline) {
                return new CompositeState();
            }
        }
    }
}
