// Stand-in for Minecraft (host): the vertex layouts the mod names.
package com.mojang.blaze3d.vertex;

public class DefaultVertexFormat {

    public static final VertexFormat POSITION_COLOR = new VertexFormat();
}
