/*
 * Drives the renderer through the host's render call and checks the vertices it leaves in the
 * buffer source for each render type. The expected values come from the entity's radii: the shadow
 * sphere, disk layers between the ISCO and forty Rs, the lensing wrap, the jets, and the order of
 * drawing. Further tests cover the disk and block-styled toggles, the black-body colour fit, the
 * redshift formula and the icosphere's closure. The camera sits at the console position, so y is 0
 * at the holes' height.
 */
package com.cynevel.soulsholes.client.renderer;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cynevel.soulsholes.TestHost;
import com.cynevel.soulsholes.config.BlackHoleConfig;
import com.cynevel.soulsholes.entity.BlackHoleEntity;
import com.cynevel.soulsholes.physics.BlackHolePhysics;

import example.SoulsholesExample;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class BlackHoleRendererTest {

    private ServerLevel level;

    @BeforeEach
    void boot() throws Exception {
        level = TestHost.boot();
        Minecraft.getInstance().gameRenderer.getMainCamera().setPosition(TestHost.CONSOLE);
    }

    /** One hole's frame: returns what the draw stage left in the buffers. */
    private static List<float[]> draw(String renderType) {
        // One stage fills every render type. The other types of the same frame are read from the
        // same buffer source afterwards.
        SoulsholesExample.render(RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS);
        return Minecraft.getInstance().renderBuffers().bufferSource().drawn(renderType);
    }

    private static double distance(float[] v, double cx, double cy, double cz) {
        return Math.sqrt((v[0] - cx) * (v[0] - cx) + (v[1] - cy) * (v[1] - cy) + (v[2] - cz) * (v[2] - cz));
    }

    @Test
    void frameDrawsHorizonDiskAndJetsOfEveryHole() {
        BlackHoleEntity a = TestHost.hole(level, 0, 64, -30, 1);
        TestHost.hole(level, 40, 64, -30, 2);
        // One tick before the move keeps a's previous x at 0 while its current x becomes 2.
        level.tick(() -> true);
        a.setPos(2, 64, -30);
        List<float[]> horizon = draw("soulsholes:event_horizon");
        List<float[]> disk = Minecraft.getInstance().renderBuffers().bufferSource().drawn("soulsholes:accretion_disk");
        List<float[]> jets = Minecraft.getInstance().renderBuffers().bufferSource().drawn("soulsholes:jet");

        // Camera-relative centres: a drawn halfway between its old and new x (partial tick 0.5).
        double[][] centres = {{1, 0, -30}, {40, 0, -30}};
        float[] rs = {1, 2};
        // Two holes, times 20·256 triangles, times three vertices. 20·256 is SphereBuilder's
        // triangle count at four subdivisions.
        assertEquals(2 * 20 * 256 * 3, horizon.size());
        for (float[] v : horizon) {
            // The holes are drawn around x 1 and x 40 with shadow radii under 6, so x below 20
            // picks hole a.
            int h = v[0] < 20 ? 0 : 1;
            // The shadow radius is about 2.598 for Rs 1 and 5.196 for Rs 2; the colour must be
            // opaque black.
            assertEquals(1.5 * Math.sqrt(3) * rs[h], distance(v, centres[h][0], 0, centres[h][2]), 1e-3);
            assertArrayEquals(new float[]{0, 0, 0, 255}, new float[]{v[3], v[4], v[5], v[6]});
        }

        // Per hole, in level order: its two disk layers, then its lensing wrap.
        int diskVertices = 2 * 96 * 12 * 12, perHole = diskVertices + 72 * 6 * 4;
        assertEquals(2 * perHole, disk.size());
        double nearSide = 0, farSide = 0;
        for (int i = 0; i < disk.size(); i++) {
            float[] v = disk.get(i);
            // Vertices come hole by hole in level order, so the index alone tells which hole owns
            // a vertex.
            int h = i / perHole;
            double r = Math.hypot(v[0] - centres[h][0], v[2] - centres[h][2]);
            if (i % perHole < diskVertices) {
                // Disk layers sit 0.06 Rs off the midplane, between the ISCO at 3 Rs and 40 Rs.
                assertEquals(0.06 * rs[h], Math.abs(v[1]), 1e-4);
                assertTrue(r > 3 * rs[h] - 1e-3 && r < 40 * rs[h] + 1e-3, "disk radius " + r);
                // z above -30 is the half of hole a's disk facing the camera at z 0. The colour
                // channels are summed as brightness.
                if (h == 0 && v[2] > -30) nearSide += v[3] + v[4] + v[5];
                if (h == 0 && v[2] < -30) farSide += v[3] + v[4] + v[5];
            } else {
                // Wrap vertices lie between one and one and a half shadow radii from the centre.
                double d = distance(v, centres[h][0], 0, centres[h][2]) / (1.5 * Math.sqrt(3) * rs[h]);
                assertTrue(d > 1 - 1e-4 && d < 1.5 + 1e-4, "wrap radius " + d);
            }
        }
        // The beamed side of the disk is the one toward the camera.
        assertTrue(nearSide > 1.5 * farSide, nearSide + " vs " + farSide);
        // The opaque shadow is drawn first, so the disk and jets in front of it stay visible.
        assertEquals(List.of("soulsholes:event_horizon", "soulsholes:accretion_disk", "soulsholes:jet"),
                Minecraft.getInstance().renderBuffers().bufferSource().drawnTypes());

        // Counted for both holes together; only each hole's vertical extent is checked below.
        assertEquals(2 * 2 * 2 * 2 * 20 * 6, jets.size());
        for (float[] v : jets) {
            int h = v[0] < 20 ? 0 : 1;
            // Jet vertices stay between 1.2 Rs and 17.2 Rs above or below the centre.
            assertTrue(Math.abs(v[1]) >= 1.2f * rs[h] - 1e-4 && Math.abs(v[1]) <= 17.2f * rs[h] + 1e-4);
        }

        // With the camera circled to the hole's +X side, the beamed side follows it there.
        Minecraft.getInstance().gameRenderer.getMainCamera().setPosition(new Vec3(31, 64, -30));
        double toward = 0, away = 0;
        // Only hole a's two disk layers, which are the first diskVertices entries, coming before
        // its wrap.
        for (float[] v : draw("soulsholes:accretion_disk").subList(0, diskVertices)) {
            // With the camera now 31 blocks along x, hole a sits near camera-relative x -30, so
            // larger x is its camera-facing half.
            if (v[0] > -30) toward += v[3] + v[4] + v[5]; else away += v[3] + v[4] + v[5];
        }
        assertTrue(toward > 1.5 * away, toward + " vs " + away);
    }

    @Test
    void diskOffLeavesOnlyHorizonAndWrap() {
        TestHost.hole(level, 0, 64, -30, 1);
        BlackHoleConfig.ENABLE_ACCRETION_DISK.set(false);
        // One hole's shadow sphere alone: 5120 triangles of three vertices each.
        assertEquals(5120 * 3, draw("soulsholes:event_horizon").size());
        Map<String, Integer> counts = new HashMap<>();
        for (String type : List.of("soulsholes:accretion_disk", "soulsholes:jet")) {
            counts.put(type, Minecraft.getInstance().renderBuffers().bufferSource().drawn(type).size());
        }
        // With the disk off the jets are empty too, while the disk type still carries the lensing
        // wrap.
        assertEquals(Map.of("soulsholes:accretion_disk", 72 * 6 * 4, "soulsholes:jet", 0), counts);
    }

    @Test
    void minecraftifyDrawsCubeSquareDiskAndBoxJets() {
        TestHost.hole(level, 0, 64, -30, 1);
        BlackHoleConfig.MINECRAFTIFY.set(true);
        List<float[]> cube = draw("soulsholes:event_horizon");
        // A cube's six faces, two triangles each, three vertices per triangle.
        assertEquals(36, cube.size());
        for (float[] v : cube) {
            double norm = Math.max(Math.abs(v[0]), Math.max(Math.abs(v[1]), Math.abs(v[2] + 30)));
            // The largest absolute offset from (0, 0, -30) equals the Rs 1 shadow radius. Every
            // vertex therefore lies on a cube of that half-side.
            assertEquals(1.5 * Math.sqrt(3), norm, 1e-3);
        }
        assertEquals(2 * 4 * 3 * 12 + 4 * 6 * 4,
                Minecraft.getInstance().renderBuffers().bufferSource().drawn("soulsholes:accretion_disk").size());
        assertEquals(2 * 2 * 6 * 4 * 6, Minecraft.getInstance().renderBuffers().bufferSource().drawn("soulsholes:jet").size());
    }

    @Test
    void blackBodyColorRunsFromWarmRedToBluishWhite() {
        float[] warm = BlackHolePhysics.blackBodyColor(1500f);
        // At 1500 K, t = 15. Red is 255. Green is 99.47·ln 15 − 161.12 ≈ 108, or 0.42. Blue is 0
        // because t ≤ 19.
        assertEquals(1f, warm[0]);
        assertTrue(warm[1] < 0.6f && warm[2] < warm[1]);
        float[] hot = BlackHolePhysics.blackBodyColor(20000f);
        // At 20000 K, t = 200 takes the hot branch: blue is fixed at 255, red is about 0.67 and
        // green about 0.78.
        assertEquals(1f, hot[2]);
        assertTrue(hot[0] < hot[1] && hot[1] < hot[2] && hot[0] > 0.6f);
        float[] sun = BlackHolePhysics.blackBodyColor(6500f);
        // 6500 K stays on the cool branch with t = 65, giving green ≈ 254 and blue ≈ 250 of 255.
        assertTrue(sun[0] > 0.95f && sun[1] > 0.9f && sun[2] > 0.9f);
    }

    @Test
    void gravitationalRedshiftIsZeroFarAwayAndGrowsTowardTheHorizon() {
        assertEquals(0.0, BlackHolePhysics.gravitationalRedshift(1, 1e9), 1e-8);
        // rs 1 at r 3 gives 1/sqrt(2/3) − 1 ≈ 0.2247.
        assertEquals(1 / Math.sqrt(2.0 / 3.0) - 1, BlackHolePhysics.gravitationalRedshift(1, 3), 1e-12);
        double previous = 0;
        for (double r : new double[]{10, 3, 1.5, 1.01, 1.0001}) {
            double z = BlackHolePhysics.gravitationalRedshift(1, r);
            assertTrue(z > previous);
            previous = z;
        }
        // At r = 1.0001, 1 − 1/r is near 1e-4, so z is close to 99.
        assertTrue(previous > 10);
        // r inside rs hits the guard and returns infinity, never reaching the negative square
        // root.
        assertEquals(Double.POSITIVE_INFINITY, BlackHolePhysics.gravitationalRedshift(2, 1));
    }

    @Test
    void icosphereIsAClosedMeshOfUnitVertices() {
        for (int n = 0; n <= 3; n++) {
            float[] vertices = SphereBuilder.getVertices(n);
            int[] indices = SphereBuilder.getIndices(n);
            // 20 faces quadrupled n times: 20, 80, 320, 1280.
            int faces = 20 << (2 * n);
            assertEquals(faces * 3, indices.length);
            for (int i = 0; i < vertices.length; i += 3) {
                assertEquals(1.0, Math.sqrt(vertices[i] * vertices[i] + vertices[i + 1] * vertices[i + 1]
                        + vertices[i + 2] * vertices[i + 2]), 1e-5);
            }
            // Closed: each directed edge appears once and its reverse once, and V - E + F = 2.
            Map<Long, Integer> edges = new HashMap<>();
            for (int t = 0; t < indices.length; t += 3) {
                for (int k = 0; k < 3; k++) {
                    // Directed edge key: the start index in the upper 32 bits, the end index in
                    // the lower 32.
                    edges.merge((long) indices[t + k] << 32 | indices[t + (k + 1) % 3], 1, Integer::sum);
                }
            }
            for (Map.Entry<Long, Integer> e : edges.entrySet()) {
                assertEquals(1, e.getValue());
                long a = e.getKey() >>> 32, b = e.getKey() & 0xFFFFFFFFL;
                // The reverse of each directed edge must also appear, so every edge borders two
                // triangles of matching winding.
                assertTrue(edges.containsKey(b << 32 | a));
            }
            // Undirected edges are half the directed ones. At n = 0 this gives 12 − 30 + 20 = 2.
            assertEquals(2, vertices.length / 3 - edges.size() / 2 + faces);
        }
    }
}
