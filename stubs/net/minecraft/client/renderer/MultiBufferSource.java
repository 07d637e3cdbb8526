// Stand-in for Minecraft's client (host): vertex buffers per render type. Geometry is not drawn:
// the buffers collect each emitted vertex (transformed position, colour) until endBatch, which
// hands them over as what the frame drew.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.joml.Matrix4f;
import org.joml.Vector4f;

public interface MultiBufferSource {

    VertexConsumer getBuffer(RenderType renderType);

    class BufferSource implements MultiBufferSource {

        private Map<String, List<float[]>> pending = new LinkedHashMap<>();
        private Map<String, List<float[]>> drawn = new LinkedHashMap<>();

        @Override
        public VertexConsumer getBuffer(RenderType renderType) {
            List<float[]> vertices = pending.computeIfAbsent(renderType.toString(), k -> new ArrayList<>());
            return new VertexConsumer() {
                private final float[] vertex = new float[7];

                @Override
                public VertexConsumer vertex(Matrix4f matrix, float x, float y, float z) {
                    Vector4f p = matrix.transform(new Vector4f(x, y, z, 1.0f));
                    vertex[0] = p.x;
                    vertex[1] = p.y;
                    vertex[2] = p.z;
                    return this;
                }

                @Override
                public VertexConsumer color(int red, int green, int blue, int alpha) {
                    vertex[3] = red;
                    vertex[4] = green;
                    vertex[5] = blue;
                    vertex[6] = alpha;
                    return this;
                }

                @Override
                public void endVertex() {
                    vertices.add(vertex.clone());
                }
            };
        }

        public void endBatch() {
            drawn = pending;
            pending = new LinkedHashMap<>();
        }

        /** Stand-in: the render types of the last batch, in the order they were first asked for and so drawn. */
        public List<String> drawnTypes() {
            return List.copyOf(drawn.keySet());
        }

        /** Stand-in: the vertices the last batch drew for a render type, each x, y, z, r, g, b, a. */
        public List<float[]> drawn(String renderType) {
            return drawn.getOrDefault(renderType, List.of());
        }
    }
}
