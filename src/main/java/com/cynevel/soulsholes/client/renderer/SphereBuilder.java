/*
 * Builds unit-sphere triangle meshes and caches them. build starts from the twelve normalized
 * icosahedron corners and twenty faces. Each pass then replaces every triangle with four, asking
 * midpoint for each edge's new vertex so that adjacent triangles reuse it. The per-pass midpoint
 * map is shared only within one build. The MESHES cache is shared across calls and is touched only
 * inside the two synchronized getters.
 */
package com.cynevel.soulsholes.client.renderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Icosphere on the unit sphere: an icosahedron whose triangles are split in four n times, every
 * new vertex pushed out to the sphere. Meshes are built once per subdivision count.
 */
public final class SphereBuilder {

    /**
     * Index i in indices refers to the coordinates at vertices[3i..3i+2].
     */
    private record Mesh(float[] vertices, int[] indices) {}

    /**
     * Keyed by subdivision count. It is a plain HashMap, so every access goes through the
     * synchronized getters.
     */
    private static final Map<Integer, Mesh> MESHES = new HashMap<>();

    private SphereBuilder() {}

    /** Flat x, y, z triples of the vertices. */
    public static synchronized float[] getVertices(int subdivisions) {
        // Either getter builds and caches the whole mesh, so a later call to the other getter with
        // the same count reuses it. The array returned is the cached one itself.
        return MESHES.computeIfAbsent(subdivisions, SphereBuilder::build).vertices();
    }

    /** Vertex indices, three per triangle. */
    public static synchronized int[] getIndices(int subdivisions) {
        return MESHES.computeIfAbsent(subdivisions, SphereBuilder::build).indices();
    }

    private static Mesh build(int subdivisions) {
        float p = (float) ((1.0 + Math.sqrt(5.0)) / 2.0);
        List<float[]> verts = new ArrayList<>();
        float[][] corners = {
            {-1, p, 0}, {1, p, 0}, {-1, -p, 0}, {1, -p, 0},
            {0, -1, p}, {0, 1, p}, {0, -1, -p}, {0, 1, -p},
            {p, 0, -1}, {p, 0, 1}, {-p, 0, -1}, {-p, 0, 1}
        };
        // Corners are the cyclic permutations of (0, ±1, ±p), with p the golden ratio. Normalizing
        // them puts level 0 on the unit sphere as well.
        for (float[] c : corners) verts.add(normalized(c[0], c[1], c[2]));
        int[] tris = {
            0, 11, 5, 0, 5, 1, 0, 1, 7, 0, 7, 10, 0, 10, 11,
            1, 5, 9, 5, 11, 4, 11, 10, 2, 10, 7, 6, 7, 1, 8,
            3, 9, 4, 3, 4, 2, 3, 2, 6, 3, 6, 8, 3, 8, 9,
            4, 9, 5, 2, 4, 11, 6, 2, 10, 8, 6, 7, 9, 8, 1
        };
        // Each pass quadruples the triangles and adds one vertex per edge. 20 faces and 12
        // vertices become 80 and 42, then 320 and 162.
        for (int s = 0; s < subdivisions; s++) {
            Map<Long, Integer> midpoints = new HashMap<>();
            int[] next = new int[tris.length * 4];
            for (int t = 0, o = 0; t < tris.length; t += 3) {
                int a = tris[t], b = tris[t + 1], c = tris[t + 2];
                int ab = midpoint(a, b, verts, midpoints);
                int bc = midpoint(b, c, verts, midpoints);
                int ca = midpoint(c, a, verts, midpoints);
                // The four children are three corner triangles and the centre one. Each runs in
                // its parent's winding order, so all faces keep facing the same way.
                int[] split = {a, ab, ca, b, bc, ab, c, ca, bc, ab, bc, ca};
                System.arraycopy(split, 0, next, o, split.length);
                o += split.length;
            }
            tris = next;
        }
        float[] flat = new float[verts.size() * 3];
        for (int i = 0; i < verts.size(); i++) System.arraycopy(verts.get(i), 0, flat, i * 3, 3);
        return new Mesh(flat, tris);
    }

    /** The shared midpoint of edge a-b, so neighbouring triangles keep one vertex per edge. */
    private static int midpoint(int a, int b, List<float[]> verts, Map<Long, Integer> cache) {
        // Ordering the endpoints makes a-b and b-a share one key. Indices are non-negative, so the
        // two halves never overlap.
        long key = ((long) Math.min(a, b) << 32) | Math.max(a, b);
        return cache.computeIfAbsent(key, k -> {
            float[] va = verts.get(a), vb = verts.get(b);
            // The normalized sum of two unit vectors is the arc midpoint on the sphere. Its index
            // is its position in verts.
            verts.add(normalized(va[0] + vb[0], va[1] + vb[1], va[2] + vb[2]));
            return verts.size() - 1;
        });
    }

    private static float[] normalized(float x, float y, float z) {
        float len = (float) Math.sqrt(x * x + y * y + z * z);
        return new float[]{x / len, y / len, z / len};
    }
}
