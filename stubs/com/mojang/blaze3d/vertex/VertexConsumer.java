// Stand-in for Minecraft (host): takes the vertices a renderer emits.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;

public interface VertexConsumer {

    VertexConsumer vertex(Matrix4f matrix, float x, float y, float z);

    VertexConsumer color(int red, int green, int blue, int alpha);

    void endVertex();
}
