/*
 * Checks the lensing pass against a real OpenGL frame. The frame tests paint a known striped
 * picture into the main render target, fire the after-weather render stage, read the pixels back
 * and count which ones moved near given screen points. Two other tests call the projection helpers
 * directly. One loads the processor through a class loader that hands it a shader that does not
 * compile. The last frees the processor between two frames.
 */
package com.cynevel.soulsholes.client.shader;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cynevel.soulsholes.TestHost;
import com.cynevel.soulsholes.client.event.ClientRenderEvents;
import com.cynevel.soulsholes.config.BlackHoleConfig;
import com.mojang.blaze3d.pipeline.RenderTarget;

import example.SoulsholesExample;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL20;

class LensingPostProcessorTest {

    /**
     * The helpers upload and read back exactly W × H pixels, so every screen point below is in
     * this frame, with its centre at (160, 120).
     */
    private static final int W = 320, H = 240;

    private ServerLevel level;

    @BeforeEach
    void boot() throws Exception {
        level = TestHost.boot();
        Minecraft.getInstance().gameRenderer.getMainCamera().setPosition(TestHost.CONSOLE);
    }

    /** Vertical stripes 8 pixels wide in the main target's colour, far depth; returns the pixels. */
    private static int[] paintStripes() {
        int[] pixels = new int[W * H];
        // Column x = i % W picks stripe x / 8, so columns 0–7 get the first colour, 8–15 the
        // second, and so on; every row is alike, so the picture reads the same whichever way up it
        // is taken.
        for (int i = 0; i < pixels.length; i++) pixels[i] = (i % W / 8) % 2 == 0 ? 0xFF2040E0 : 0xFFE0C020;
        RenderTarget target = Minecraft.getInstance().getMainRenderTarget();
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, target.getColorTextureId());
        GL11.glTexSubImage2D(GL11.GL_TEXTURE_2D, 0, 0, 0, W, H, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, pixels);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0);
        target.bindWrite(true);
        // Only depth is cleared, so the colour just uploaded survives into the render.
        GL11.glClear(GL11.GL_DEPTH_BUFFER_BIT);
        return pixels;
    }

    private static int[] lensFrame() {
        // Repaints first, so each frame starts from the same stripes whatever an earlier frame
        // left in the target.
        paintStripes();
        SoulsholesExample.render(RenderLevelStageEvent.Stage.AFTER_WEATHER);
        int[] pixels = new int[W * H];
        // glReadPixels and glTexSubImage2D both put the bottom row first, so the indices line up
        // with the array paintStripes returns.
        GL11.glReadPixels(0, 0, W, H, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, pixels);
        return pixels;
    }

    /** Pixels that differ from the stripes within the given radius (pixels) of a screen point. */
    private static int changedNear(int[] frame, int[] before, double cx, double cy, double radius) {
        int changed = 0;
        for (int y = 0; y < H; y++) {
            for (int x = 0; x < W; x++) {
                // A radius of 400 is more than the 200-pixel distance from the centre to a corner,
                // so it covers the whole frame.
                if (Math.hypot(x - cx, y - cy) <= radius && frame[y * W + x] != before[y * W + x]) changed++;
            }
        }
        return changed;
    }

    @Test
    void lensingBendsTheSceneAroundAHoleInFront() {
        TestHost.hole(level, 0, 64, -20, 1);
        int[] stripes = paintStripes();
        int[] frame = lensFrame();
        assertTrue(changedNear(frame, stripes, 160, 120, 25) > 100);
        // The whole-frame count minus the count within 80 pixels must be zero, so every changed
        // pixel lies near the hole.
        assertEquals(0, changedNear(frame, stripes, 160, 120, 400) - changedNear(frame, stripes, 160, 120, 80));
        assertEquals(0, GL11.glGetInteger(GL20.GL_CURRENT_PROGRAM));
    }

    @Test
    void projectionPutsTheViewCentreMidScreenAndDropsPointsBehind() {
        Matrix4f view = new Matrix4f();
        Matrix4f projection = new Matrix4f().perspective((float) Math.toRadians(70), 4f / 3f, 0.05f, 768f);
        // An identity view looks down −Z, so a point at z −20 is straight ahead and lands at
        // normalised (0.5, 0.5).
        float[] centre = LensingPostProcessor.projectToScreen(new Vector3f(0, 0, -20), view, projection, W, H);
        assertEquals(0.5f, centre[0], 1e-6);
        assertEquals(0.5f, centre[1], 1e-6);
        assertNull(LensingPostProcessor.projectToScreen(new Vector3f(0, 0, 20), view, projection, W, H));
        // 0.0816 matches atan(1 / 10) / toRadians(70) = 0.0997 / 1.2217; at distance 20 the same
        // sum gives 0.0409, under the 0.0429 bound checked next, and distance 0 must give exactly
        // 1.
        assertEquals(0.0816f, LensingPostProcessor.screenSpaceRadius(1, 10, 70, H), 1e-4);
        assertTrue(LensingPostProcessor.screenSpaceRadius(1, 20, 70, H) < 0.0816f / 1.9f);
        assertEquals(1.0f, LensingPostProcessor.screenSpaceRadius(1, 0, 70, H));
    }

    @Test
    void onlyTheNearestHolesUpToTheCapAreLensed() {
        // Same screen size; the far one is added first and sits on the right.
        TestHost.hole(level, 12, 64, -40, 2);
        TestHost.hole(level, -6, 64, -20, 1);
        int[] stripes = paintStripes();
        // The screen points follow from x / distance ahead = −0.3 and +0.3: 160 ∓ 160 · 0.3 / (tan
        // 35° · 4/3) = 160 ∓ 51.4, giving 108.6 for the near hole and 211.4 for the far one.
        BlackHoleConfig.MAX_LENSED_BLACK_HOLES.set(1);
        int[] one = lensFrame();
        // With a cap of 1 only the nearer hole bends the stripes, though the farther one was added
        // first.
        assertTrue(changedNear(one, stripes, 108.6, 120, 15) > 50);
        assertEquals(0, changedNear(one, stripes, 211.4, 120, 15));
        BlackHoleConfig.MAX_LENSED_BLACK_HOLES.set(2);
        assertTrue(changedNear(lensFrame(), stripes, 211.4, 120, 15) > 50);
    }

    @Test
    void sceneIsUntouchedWithLensingOffOrNoHoleInRange() {
        // A hole over a thousand blocks away must leave the frame equal to the stripes bit for
        // bit.
        TestHost.hole(level, 0, 64, -1100, 1);
        int[] stripes = paintStripes();
        assertArrayEquals(stripes, lensFrame());
        TestHost.hole(level, 0, 64, -20, 1);
        BlackHoleConfig.ENABLE_LENSING.set(false);
        assertArrayEquals(stripes, lensFrame());
    }

    @Test
    void shaderThatDoesNotCompileLeavesLensingOff() throws Exception {
        // The processor's class, loaded where its fragment shader resource is not GLSL.
        ClassLoader app = getClass().getClassLoader();
        String name = LensingPostProcessor.class.getName();
        // Defines the processor class itself from the parent's bytes rather than delegating, so
        // its own resource lookups reach the override below; every other class still comes from
        // the parent.
        ClassLoader broken = new ClassLoader(app) {
            @Override
            protected Class<?> loadClass(String className, boolean resolve) throws ClassNotFoundException {
                if (!className.equals(name)) return super.loadClass(className, resolve);
                try (InputStream in = app.getResourceAsStream(name.replace('.', '/') + ".class")) {
                    byte[] code = in.readAllBytes();
                    return defineClass(name, code, 0, code.length);
                } catch (IOException e) {
                    throw new ClassNotFoundException(name, e);
                }
            }

            @Override
            public InputStream getResourceAsStream(String path) {
                return path.endsWith("lensing.fsh") ? new ByteArrayInputStream("#version 150\nnot glsl".getBytes())
                        : super.getResourceAsStream(path);
            }
        };
        // This class is distinct from the one the test was compiled against, so it is driven
        // through reflection; a cast would throw ClassCastException.
        Class<?> type = broken.loadClass(name);
        Object processor = type.getConstructor().newInstance();
        type.getMethod("init").invoke(processor);
        assertEquals(true, type.getMethod("hasFailed").invoke(processor));
        assertEquals(false, type.getMethod("isInitialized").invoke(processor));
    }

    @Test
    void cleanupFreesAndTheNextFrameInitialisesAgain() {
        TestHost.hole(level, 0, 64, -20, 1);
        int[] first = lensFrame();
        ClientRenderEvents.cleanup();
        int[] again = lensFrame();
        // The same bent picture, up to the rasteriser's rounding on stripe edges.
        for (int i = 0; i < first.length; i++) {
            for (int shift = 0; shift < 32; shift += 8) {
                // >> binds tighter than &, so each of the four bytes is compared on its own,
                // within 2 per channel.
                assertEquals(first[i] >> shift & 255, again[i] >> shift & 255, 2, "pixel " + i);
            }
        }
    }
}
