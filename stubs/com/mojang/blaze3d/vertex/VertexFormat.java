// Stand-in for Minecraft (host): a vertex layout; the stand-in draws nothing, so it holds no elements.
package com.mojang.blaze3d.vertex;

public class VertexFormat {

    public enum Mode { TRIANGLES }
}
