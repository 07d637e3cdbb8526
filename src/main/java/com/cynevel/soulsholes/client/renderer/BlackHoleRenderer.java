package com.cynevel.soulsholes.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.cynevel.soulsholes.config.BlackHoleConfig;
import com.cynevel.soulsholes.entity.BlackHoleEntity;
import com.cynevel.soulsholes.physics.BlackHolePhysics;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Renders a black hole with physically-motivated visuals.
 *
 * Visual components:
 * <ul>
 *   <li>Shadow sphere filled with opaque black (a cube in Minecraftify mode).</li>
 *   <li>Two-layer accretion disk with a thin-disk temperature profile,
 *       relativistic Doppler beaming and gravitational redshift.</li>
 *   <li>Lensing wrap: stylized camera-facing bright rings around the shadow.</li>
 *   <li>Polar jets with width puffs and kink wobble.</li>
 * </ul>
 */
public class BlackHoleRenderer extends EntityRenderer<BlackHoleEntity> {

    /**
     * Subclassing gives access to the protected static shard fields of RenderStateShard.
     */
    private static final class Shards extends RenderStateShard {
        private Shards() {
            // The constructor only satisfies the superclass; nothing creates a Shards instance.
            super("", () -> {}, () -> {});
        }
        static final RenderStateShard.ShaderStateShard P_POSITION_COLOR_SHADER = RenderStateShard.POSITION_COLOR_SHADER;
        static final RenderStateShard.TransparencyStateShard P_NO_TRANSPARENCY = RenderStateShard.NO_TRANSPARENCY;
        static final RenderStateShard.TransparencyStateShard P_TRANSLUCENT_TRANSPARENCY = RenderStateShard.TRANSLUCENT_TRANSPARENCY;
        static final RenderStateShard.TransparencyStateShard P_LIGHTNING_TRANSPARENCY = RenderStateShard.LIGHTNING_TRANSPARENCY;
        static final RenderStateShard.DepthTestStateShard P_LEQUAL_DEPTH_TEST = RenderStateShard.LEQUAL_DEPTH_TEST;
        static final RenderStateShard.WriteMaskStateShard P_COLOR_DEPTH_WRITE = RenderStateShard.COLOR_DEPTH_WRITE;
        static final RenderStateShard.WriteMaskStateShard P_COLOR_WRITE = RenderStateShard.COLOR_WRITE;
        static final RenderStateShard.CullStateShard P_NO_CULL = RenderStateShard.NO_CULL;
        static final RenderStateShard.LightmapStateShard P_NO_LIGHTMAP = RenderStateShard.NO_LIGHTMAP;
    }

    private static final ResourceLocation TEXTURE =
            new ResourceLocation("minecraft", "textures/misc/white.png");

    private static final RenderType EVENT_HORIZON_TYPE = RenderType.create(
            "soulsholes:event_horizon",
            DefaultVertexFormat.POSITION_COLOR,
            VertexFormat.Mode.TRIANGLES,
            256 * 1024, false, false,
            RenderType.CompositeState.builder()
                    .setShaderState(Shards.P_POSITION_COLOR_SHADER)
                    .setTransparencyState(Shards.P_NO_TRANSPARENCY)
                    .setDepthTestState(Shards.P_LEQUAL_DEPTH_TEST)
                    .setWriteMaskState(Shards.P_COLOR_DEPTH_WRITE)
                    .setCullState(Shards.P_NO_CULL)
                    .setLightmapState(Shards.P_NO_LIGHTMAP)
                    .createCompositeState(false));

    // Alpha-blended layers that must blend with what's behind them (lensing wrap,
    // accretion disk): translucent transparency, and no depth write so they don't
    // clobber each other at shared depths.
    private static final RenderType ACCRETION_DISK_TYPE = RenderType.create(
            "soulsholes:accretion_disk",
            DefaultVertexFormat.POSITION_COLOR,
            VertexFormat.Mode.TRIANGLES,
            512 * 1024, false, false,
            RenderType.CompositeState.builder()
                    .setShaderState(Shards.P_POSITION_COLOR_SHADER)
                    .setTransparencyState(Shards.P_TRANSLUCENT_TRANSPARENCY)
                    .setDepthTestState(Shards.P_LEQUAL_DEPTH_TEST)
                    .setWriteMaskState(Shards.P_COLOR_WRITE)
                    .setCullState(Shards.P_NO_CULL)
                    .setLightmapState(Shards.P_NO_LIGHTMAP)
                    .createCompositeState(false));

    // Jets: lightning (additive) transparency, no depth write.
    private static final RenderType JET_TYPE = RenderType.create(
            "soulsholes:jet",
            DefaultVertexFormat.POSITION_COLOR,
            VertexFormat.Mode.TRIANGLES,
            256 * 1024, false, true,
            RenderType.CompositeState.builder()
                    .setShaderState(Shards.P_POSITION_COLOR_SHADER)
                    .setTransparencyState(Shards.P_LIGHTNING_TRANSPARENCY)
                    .setDepthTestState(Shards.P_LEQUAL_DEPTH_TEST)
                    .setWriteMaskState(Shards.P_COLOR_WRITE)
                    .setCullState(Shards.P_NO_CULL)
                    .setLightmapState(Shards.P_NO_LIGHTMAP)
                    .createCompositeState(false));

    private static final int SPHERE_SUBDIVISIONS = 4;

    // Disk illumination parameters.
    private static final float PEAK_TEMPERATURE = 6500.0f;
    private static final float LUMINOSITY_GAIN = 4.0f;
    private static final float EXPOSURE = 1.3f;

    // Doppler lobe angle from the previous render, used to unwrap the new
    // camera-derived angle so it stays continuous across the +-PI seam.
    private float lastLobeAngle = 0.0f;

    public BlackHoleRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ResourceLocation getTextureLocation(BlackHoleEntity entity) {
        return TEXTURE;
    }

    @Override
    public boolean shouldRender(BlackHoleEntity entity, Frustum frustum, double camX, double camY, double camZ) {
        return true; // Always visible
    }

    @Override
    public void render(
            BlackHoleEntity entity,
            float entityYaw,
            float partialTick,
            PoseStack poseStack,
            MultiBufferSource bufferSource,
            int packedLight) {

        // Nothing is drawn in the standard entity pass; see drawDeferred.
    }

    /**
     * Draw the accretion disk, jets, shadow and lensing wrap.
     */
    public void drawDeferred(
            BlackHoleEntity entity,
            float entityYaw,
            float partialTick,
            PoseStack poseStack,
            MultiBufferSource bufferSource,
            int packedLight) {

        float schwarzschildRadius = entity.getSchwarzschildRadius();
        float shadowRadius = (float) entity.getShadowRadius();
        float age = entity.tickCount + partialTick;
        float iscoRadius = (float) entity.getIscoRadius();
        // The mode is read once per frame and passed down, so every part agrees within a frame.
        boolean minecraftify = BlackHoleConfig.MINECRAFTIFY.get();

        // Camera-derived Doppler lobe angle in the disk plane, so the beamed
        // side of the disk follows the camera.
        Vec3 cam = Minecraft.getInstance().gameRenderer.getMainCamera().getPosition();
        double dx = cam.x - entity.getX();
        double dy = cam.y - entity.getY();
        double dz = cam.z - entity.getZ();
        // atan2 takes the x offset first, so the angle is measured from +Z toward +X; taking it from a
        // quarter turn measures it from +X toward +Z, as the disk's vertex angles are, in [-PI/2, 3PI/2).
        float rawLobe = (float) (Math.PI / 2.0) - (float) Math.atan2(dx, dz);
        // Take the short wrapped path from the previous angle so the value has no jumps of 2*PI.
        float prev = lastLobeAngle;
        // The wrapped difference lies in (-PI, PI], so the stored angle moves at most half a turn
        // per frame. Example: previous 3.0 and raw -3.0 give delta -6.0, wrapped to about 0.283,
        // so the angle becomes 3.283 instead of jumping to -3.0.
        float delta = rawLobe - prev;
        while (delta > (float) Math.PI) delta -= 2.0f * (float) Math.PI;
        while (delta <= -(float) Math.PI) delta += 2.0f * (float) Math.PI;
        // The result always equals rawLobe plus a whole number of turns, so its cosine, and with
        // it the beamed side, matches the raw camera angle. lastLobeAngle belongs to this renderer
        // instance, so every entity drawn through it updates the same value.
        float dopplerLobeAngle = prev + delta;
        lastLobeAngle = dopplerLobeAngle;

        // Camera-facing basis built from the entity-to-camera direction, used
        // to orient the lensing wrap.
        Vector3f camRight = new Vector3f(1.0f, 0.0f, 0.0f);
        Vector3f camUp = new Vector3f(0.0f, 1.0f, 0.0f);
        double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
        float viewTilt;
        // A zero-length offset would make the normalization divide by zero, so the default basis
        // is kept.
        if (len < 1.0e-6) {
            // The camera is at the center; the view direction is undefined.
            viewTilt = 0.0f;
        } else {
            Vector3f view = new Vector3f((float) (dx / len), (float) (dy / len), (float) (dz / len));
            // viewTilt lies in [0, 1]: 0 when the camera is level with the disk plane, 1 when it
            // looks along the y axis.
            viewTilt = Math.abs(view.y);
            Vector3f worldUp = new Vector3f(0.0f, 1.0f, 0.0f);
            Vector3f right = new Vector3f();
            // worldUp cross view gives a horizontal vector perpendicular to the view; it vanishes
            // when the camera is straight above or below.
            worldUp.cross(view, right);
            // With the view parallel to world up, X and Z still form a perpendicular unit pair, so
            // the ring keeps its shape.
            if (right.lengthSquared() < 1.0e-8f) {
                camRight.set(1.0f, 0.0f, 0.0f);
                camUp.set(0.0f, 0.0f, 1.0f);
            } else {
                right.normalize();
                Vector3f up = new Vector3f();
                // view and right are unit and perpendicular, so up is already unit in exact math;
                // normalizing removes rounding drift.
                view.cross(right, up);
                up.normalize();
                camRight.set(right);
                camUp.set(up);
            }
        }

        poseStack.pushPose();
        renderEventHorizon(poseStack, bufferSource, shadowRadius, minecraftify);  // black sphere
        poseStack.popPose();

        // Disk and jets are drawn after the depth-writing shadow sphere, so their parts in front of
        // it stay visible, and before the lensing wrap.
        if (BlackHoleConfig.ENABLE_ACCRETION_DISK.get()) {
            poseStack.pushPose();
            renderAccretionDisk(poseStack, bufferSource, schwarzschildRadius, iscoRadius, age, dopplerLobeAngle, minecraftify);
            poseStack.popPose();

            poseStack.pushPose();
            renderJets(poseStack, bufferSource, schwarzschildRadius, age, minecraftify);
            poseStack.popPose();
        }

        poseStack.pushPose();
        Matrix4f matrix = poseStack.last().pose();
        // The wrap uses the disk's render type, so it blends the same way, and it is queued after
        // the shadow.
        VertexConsumer wrapConsumer = bufferSource.getBuffer(ACCRETION_DISK_TYPE);
        renderLensingWrap(wrapConsumer, matrix, shadowRadius, camRight, camUp, viewTilt, minecraftify);
        poseStack.popPose();
    }

    // =========================================================================
    //  Event horizon
    // =========================================================================

    private void renderEventHorizon(
            PoseStack poseStack,
            MultiBufferSource bufferSource,
            float shadowR,
            boolean minecraftify) {
        VertexConsumer consumer = bufferSource.getBuffer(EVENT_HORIZON_TYPE);
        Matrix4f matrix = poseStack.last().pose();

        if (minecraftify) {
            // Minecraftify: solid black cube, same radius as the sphere.
            renderBlackCube(consumer, matrix, shadowR);
            return;
        }

        // Both arrays use the same subdivision count, so the indices match the vertices.
        float[] verts = SphereBuilder.getVertices(SPHERE_SUBDIVISIONS);
        int[] indices = SphereBuilder.getIndices(SPHERE_SUBDIVISIONS);

        for (int i = 0; i < indices.length; i += 3) {
            // Each index picks an xyz triple from the flat vertex array, and the coordinates are
            // scaled by shadowR.
            int i0 = indices[i], i1 = indices[i + 1], i2 = indices[i + 2];

            consumer.vertex(matrix, verts[i0*3]*shadowR, verts[i0*3+1]*shadowR, verts[i0*3+2]*shadowR).color(0, 0, 0, 255).endVertex();
            consumer.vertex(matrix, verts[i1*3]*shadowR, verts[i1*3+1]*shadowR, verts[i1*3+2]*shadowR).color(0, 0, 0, 255).endVertex();
            consumer.vertex(matrix, verts[i2*3]*shadowR, verts[i2*3+1]*shadowR, verts[i2*3+2]*shadowR).color(0, 0, 0, 255).endVertex();
        }
    }

    /** Solid black cube (6 faces) used only when "Minecraftify mode" is on. */
    private void renderBlackCube(VertexConsumer consumer, Matrix4f matrix, float r) {
        // 8 corners of a cube with half-size r, centered at origin.
        float[][] c = {
            {-r,-r,-r}, {r,-r,-r}, {r,-r,r}, {-r,-r,r},   // bottom
            {-r, r,-r}, {r, r,-r}, {r, r,r}, {-r, r,r}    // top
        };
        // 6 faces as quads (each split into 2 triangles), wound consistently.
        int[][] faces = {
            {0,3,2,1}, {4,5,6,7}, {0,1,5,4}, {2,3,7,6}, {0,4,7,3}, {1,2,6,5}
        };
        for (int[] f : faces) {
            // Each face a, b, d, e is split along the a-d diagonal into (a, b, d) and (a, d, e).
            float[] a = c[f[0]], b = c[f[1]], d = c[f[2]], e = c[f[3]];
            consumer.vertex(matrix, a[0], a[1], a[2]).color(0, 0, 0, 255).endVertex();
            consumer.vertex(matrix, b[0], b[1], b[2]).color(0, 0, 0, 255).endVertex();
            consumer.vertex(matrix, d[0], d[1], d[2]).color(0, 0, 0, 255).endVertex();
            consumer.vertex(matrix, a[0], a[1], a[2]).color(0, 0, 0, 255).endVertex();
            consumer.vertex(matrix, d[0], d[1], d[2]).color(0, 0, 0, 255).endVertex();
            consumer.vertex(matrix, e[0], e[1], e[2]).color(0, 0, 0, 255).endVertex();
        }
    }

    // =========================================================================
    //  Accretion disk (thin-disk profile + Doppler beaming)
    // =========================================================================

    private void renderAccretionDisk(
            PoseStack poseStack,
            MultiBufferSource bufferSource,
            float rs,
            float iscoR,
            float time,
            float lobeAngle,
            boolean minecraftify) {
        // The disk scales with the Schwarzschild radius, so black-hole size directly controls disk size.
        float outerR = rs * 40.0f;
        // Minecraftify ignores the configured counts and always uses 4 segments and 3 rings.
        int segments, rings;
        float phaseOffset;
        if (minecraftify) {
            segments = 4;
            rings = 3;
            phaseOffset = (float) (Math.PI / 4.0);
        } else {
            segments = BlackHoleConfig.ACCRETION_DISK_SEGMENTS.get();
            rings = BlackHoleConfig.ACCRETION_DISK_RINGS.get();
            phaseOffset = 0.0f;
        }

        VertexConsumer consumer = bufferSource.getBuffer(ACCRETION_DISK_TYPE);
        Matrix4f matrix = poseStack.last().pose();

        // Two layers, slightly below and above the midplane.
        renderDiskLayer(consumer, matrix, rs, iscoR, outerR, segments, rings,
                lobeAngle, phaseOffset, -rs * 0.06f, 1.0f, time, minecraftify);
        // With rs = 1 the two layers sit 0.12 blocks apart, both at full brightness.
        renderDiskLayer(consumer, matrix, rs, iscoR, outerR, segments, rings,
                lobeAngle, phaseOffset, rs * 0.06f, 1.0f, time, minecraftify);
    }

    private void renderDiskLayer(
            VertexConsumer consumer,
            Matrix4f matrix,
            float rs,
            float innerR,
            float outerR,
            int segments,
            int rings,
            float lobeAngle,
            float phaseOffset,
            float yOffset,
            float brightnessScale,
            float time,
            boolean rigid) {
        // Spin and color below are keyed to this 3 rs value, not to innerR, so the disk's inner
        // edge and this radius are equal only when the entity's ISCO radius is 3 rs.
        float iscoR = rs * 3.0f;
        float omegaIsco = 0.126f;      // ticks^-1 at ISCO (weak-field: Omega ~ r^-3/2)
        float rigidOmega = 0.05f;      // rigid spin rate in Minecraftify mode

        for (int ring = 0; ring < rings; ring++) {
            float t0 = (float) ring / rings;
            float t1 = (float) (ring + 1) / rings;
            float r0 = innerR + (outerR - innerR) * t0;
            float r1 = innerR + (outerR - innerR) * t1;

            // Keplerian angular velocity (~r^-3/2), with the radius clamped just
            // inside the ISCO so the spin stays bounded toward the inner disk.
            // Per-ring angle for the ring's own spin, and a Doppler-shifted angle for this frame's
            // brightness — so the lobe renders on the camera-facing side (lobeAngle), not relative
            // to each ring's private rotation.
            float rotPos0, rotPos1, rotDop0, rotDop1;
            if (rigid) {
                double rRaw = time * (double) rigidOmega;
                // Reducing modulo 2*PI in double before the float cast keeps the angle small, so
                // float precision does not wear away as the tick age grows.
                rotPos0 = rotPos1 = (float) (rRaw % (2.0 * Math.PI));
                rotDop0 = rotDop1 = (float) ((rRaw - lobeAngle) % (2.0 * Math.PI));
            } else {
                // Spin scales as (3 rs / r)^1.5 with r floored at 0.9 of 3 rs, so the factor never
                // exceeds about 1.171. Example: a ring at 12 rs turns at 0.126 * 0.125, about
                // 0.0158 rad per tick, while a ring at 3 rs turns once every 2*PI/0.126, about 50
                // ticks.
                double k0 = Math.pow(iscoR / Math.max(r0, iscoR * 0.9f), 1.5);
                double k1 = Math.pow(iscoR / Math.max(r1, iscoR * 0.9f), 1.5);
                double r0Raw = time * (double) omegaIsco * k0;
                double r1Raw = time * (double) omegaIsco * k1;
                rotPos0 = (float) (r0Raw % (2.0 * Math.PI));
                rotPos1 = (float) (r1Raw % (2.0 * Math.PI));
                // Java's % keeps the dividend's sign, so these angles lie in (-2*PI, 2*PI) and may
                // be negative; cos and sin accept either.
                rotDop0 = (float) ((r0Raw - lobeAngle) % (2.0 * Math.PI));
                rotDop1 = (float) ((r1Raw - lobeAngle) % (2.0 * Math.PI));
            }

            // Each segment emits 12 vertices, so one layer costs segments * rings * 12 vertices,
            // and the disk twice that. If segments or rings is zero or negative the loops do not
            // run, so the divisions inside never see zero.
            for (int seg = 0; seg < segments; seg++) {
                // With 4 segments and a PI/4 offset the corners fall on the diagonals, so each
                // Minecraftify ring is a square with sides along x and z.
                float baseA0 = phaseOffset + (float) (seg * 2.0 * Math.PI / segments);
                float baseA1 = phaseOffset + (float) ((seg + 1) * 2.0 * Math.PI / segments);

                float a00 = baseA0 + rotPos0, a01 = baseA1 + rotPos0;
                float a10 = baseA0 + rotPos1, a11 = baseA1 + rotPos1;
                // Doppler angles for brightness: relative to the fixed camera lobe direction.
                float d00 = baseA0 + rotDop0, d01 = baseA1 + rotDop0;
                float d10 = baseA0 + rotDop1, d11 = baseA1 + rotDop1;

                float x00 = r0 * cos(a00), z00 = r0 * sin(a00);
                float x01 = r0 * cos(a01), z01 = r0 * sin(a01);
                float x10 = r1 * cos(a10), z10 = r1 * sin(a10);
                float x11 = r1 * cos(a11), z11 = r1 * sin(a11);
                // The ripple uses the unrotated segment angle, so its pattern turns with the ring
                // instead of staying fixed in space.
                float p00 = particleBrightness(baseA0, r0), p01 = particleBrightness(baseA1, r0);
                float p10 = particleBrightness(baseA0, r1), p11 = particleBrightness(baseA1, r1);

                // Per-vertex colors (per-vertex Doppler + T: triangulated gradient,
                // not a flat per-quad color). Brightness keys off the camera-facing Doppler angle.
                int[] c00 = computeVertexColor(r0, rs, iscoR, outerR, d00, brightnessScale * p00);
                int[] c01 = computeVertexColor(r0, rs, iscoR, outerR, d01, brightnessScale * p01);
                int[] c10 = computeVertexColor(r1, rs, iscoR, outerR, d10, brightnessScale * p10);
                int[] c11 = computeVertexColor(r1, rs, iscoR, outerR, d11, brightnessScale * p11);

                // Centroid vertex (averaged position + color) turns the quad into 4 triangles — smooth gradient.
                float xc = 0.25f * (x00 + x01 + x10 + x11);
                float zc = 0.25f * (z00 + z01 + z10 + z11);
                // Shifting right by 2 divides the non-negative sum by 4, rounding down: 255 + 255
                // + 254 + 0 = 764 gives 191.
                int cR = (c00[0] + c01[0] + c10[0] + c11[0]) >> 2;
                int cG = (c00[1] + c01[1] + c10[1] + c11[1]) >> 2;
                int cB = (c00[2] + c01[2] + c10[2] + c11[2]) >> 2;
                int cA = (c00[3] + c01[3] + c10[3] + c11[3]) >> 2;

                // 4 triangles: (x00,x10,c) (x10,x11,c) (x11,x01,c) (x01,x00,c)
                vc(consumer, matrix, x00, yOffset, z00, c00); vc(consumer, matrix, x10, yOffset, z10, c10); vc(consumer, matrix, xc, yOffset, zc, cR, cG, cB, cA);
                vc(consumer, matrix, x10, yOffset, z10, c10); vc(consumer, matrix, x11, yOffset, z11, c11); vc(consumer, matrix, xc, yOffset, zc, cR, cG, cB, cA);
                vc(consumer, matrix, x11, yOffset, z11, c11); vc(consumer, matrix, x01, yOffset, z01, c01); vc(consumer, matrix, xc, yOffset, zc, cR, cG, cB, cA);
                vc(consumer, matrix, x01, yOffset, z01, c01); vc(consumer, matrix, x00, yOffset, z00, c00); vc(consumer, matrix, xc, yOffset, zc, cR, cG, cB, cA);
            }
        }
    }

    private static void vc(VertexConsumer c, Matrix4f m, float x, float y, float z, int[] col) {
        c.vertex(m, x, y, z).color(col[0], col[1], col[2], col[3]).endVertex();
    }
    private static void vc(VertexConsumer c, Matrix4f m, float x, float y, float z, int r, int g, int b, int a) {
        c.vertex(m, x, y, z).color(r, g, b, a).endVertex();
    }

    private static float particleBrightness(float baseAngle, float radius) {
        // Slight angular variation: (1 + 0.015*sin) ~ 0.985-1.015.
        return 1.0f + 0.015f * (float) Math.sin(baseAngle);
    }

    /**
     * Calculate physically-motivated disk color.
     */
    private int[] computeVertexColor(
            float r,
            float rs,
            float iscoR,
            float outerR,
            float dopplerAngle,
            float brightnessScale) {

        // ------------------------------------------------------------------
        // 1. Intrinsic temperature (thin-disk profile)
        // ------------------------------------------------------------------
        float rRatio = r / iscoR;
        float ssProfile;
        // At or inside iscoR the profile is zero, so temperature and luminosity are zero.
        // radialPos is also at most zero there, so the inner fade makes alpha zero as well.
        if (r <= iscoR) {
            ssProfile = 0.0f;
        } else {
            float radialFalloff = (float) Math.pow(rRatio, -0.75);
            // Beyond iscoR, 1 - sqrt(iscoR/r) is positive, so the fractional power is defined, and
            // it pulls the profile to zero at the inner edge. Example: r = 2 iscoR gives 0.595 *
            // 0.736, about 0.438, so the emitted temperature is about 2847 K.
            float innerBoundary = (float) Math.pow(1.0 - Math.sqrt(iscoR / r), 0.25);
            ssProfile = radialFalloff * innerBoundary;
        }
        float emittedTemp = PEAK_TEMPERATURE * ssProfile;

        // ------------------------------------------------------------------
        // 2. Gravitational redshift
        // ------------------------------------------------------------------
        float redshift = (float) BlackHolePhysics.gravitationalRedshift(rs, r);
        // The cap bounds the divisor below at 11, so temperature drops at most elevenfold.
        redshift = Math.min(redshift, 10.0f);
        float redshiftedTemp = emittedTemp / (1.0f + redshift);

        // ------------------------------------------------------------------
        // 3. Relativistic Doppler
        // ------------------------------------------------------------------
        float physicalBeta = (float) Math.sqrt(rs / (2.0 * Math.max(r, rs)));
        // Enhanced beaming, capped at 0.7
        float beta = Math.min(0.70f, physicalBeta * 1.2f);
        // Flooring r at rs keeps the unboosted beta at most sqrt(0.5), and the 0.7 cap keeps beta
        // below 1, so gamma stays finite. The cap applies for r below about 1.47 rs; at 3 rs beta
        // is about 0.49. At the cap gamma is about 1.400, so D runs from about 2.38 where cos is 1
        // to about 0.42 where it is -1.
        float gamma = (float) (1.0 / Math.sqrt(1.0 - beta*beta));
        float cosAngle = (float) Math.cos(dopplerAngle);
        float dopplerD = 1.0f / (gamma * (1.0f - beta*cosAngle));

        // Subtle spectral shift in addition to intensity beaming
        float tempShift = (float) Math.pow(dopplerD, 1.3);
        // With D of 2.38 the temperature rises about 3.1 times and the D^2 intensity about 5.7
        // times.
        float observedTemp = redshiftedTemp * tempShift;
        // Intensity boost D^2
        float intensityBoost = dopplerD * dopplerD;

        // ------------------------------------------------------------------
        // 4. Color (Planck blackbody -> sRGB)
        // ------------------------------------------------------------------
        float[] rgb;
        // Below 800 K the color is black, and the blackbody lookup is skipped.
        if (observedTemp < 800.0f) {
            rgb = new float[]{0.0f, 0.0f, 0.0f};
        } else {
            rgb = BlackHolePhysics.blackBodyColor(observedTemp);
        }

        float luminosity = ssProfile * intensityBoost * brightnessScale * LUMINOSITY_GAIN;

        // Display-space tone mapping with luminance-preserving color ratios.
        float lumIn = rgb[0] * 0.2126f + rgb[1] * 0.7152f + rgb[2] * 0.0722f;
        // x/(1+x) maps any non-negative luminance into [0, 1), and scaling all three channels by
        // lumOut/lumIn keeps their ratios. Example: lumIn 0.5 with luminosity 2 gives 1.3, lumOut
        // about 0.565 and scale about 1.13. The 0.0001 guard avoids dividing by near-zero
        // luminance.
        float scaledLum = lumIn * luminosity * EXPOSURE;
        float lumOut = scaledLum / (1.0f + scaledLum);
        float scale = lumIn > 0.0001f ? (lumOut / lumIn) : 0.0f;
        float finalR = Math.min(1.0f, rgb[0] * scale);
        float finalG = Math.min(1.0f, rgb[1] * scale);
        float finalB = Math.min(1.0f, rgb[2] * scale);
        // Radial soft-edge fade.
        float radialPos = (r - iscoR) / (outerR - iscoR);
        float innerFade = smoothstep(0.0f, 0.01f, radialPos);   // tiny seam cover at the hole
        float outerFade = 1.0f - smoothstep(0.65f, 1.0f, radialPos);  // soft outer edge, not a hard ring
        // Keep the visible density of the hot inner disk while still fading the actual outer boundary.
        float density = innerFade * outerFade;
        // Dim vertices keep at least 45% of the density alpha, and alpha never exceeds 245, so the
        // disk is never fully opaque.
        float lumWeight = Math.max(0.45f, Math.min(1.0f, lumOut + 0.2f));
        int alpha = (int)Math.max(0.0f, Math.min(245.0f, density * lumWeight * 245.0f));
        return new int[]{(int)(finalR * 255), (int)(finalG * 255), (int)(finalB * 255), alpha};
    }

    // =========================================================================
    //  Einstein ring + gravitational lensing wrap
    // =========================================================================

    /**
     * Stylized Einstein ring: hot camera-facing bands around the shadow with
     * strongly boosted Doppler color.
     */
    private void renderLensingWrap(
            VertexConsumer consumer,
            Matrix4f matrix,
            float shadowR,
            Vector3f camRight,
            Vector3f camUp,
            float viewTilt,
            boolean minecraftify) {

        int segments;
        float ringPhase;
        if (minecraftify) {
            segments = 4;
            // With 4 segments starting at PI/4 the corners sit on the diagonals, so the ring
            // becomes a square with sides along camRight and camUp.
            ringPhase = (float) (Math.PI / 4.0);
        } else {
            segments = 72; // 5-degree steps -- smooth but not excessive
            ringPhase = 0.0f;
        }

        // The outer bands fade in as the view approaches the disk plane
        // and fade out when looking along the spin axis.
        float edgeOnness = 1.0f - viewTilt;
        // The outer bands reach full strength for tilt at or below 0.60 and vanish for tilt at or
        // above 0.95.
        float wrapFade = smoothstep(0.05f, 0.40f, edgeOnness);

        // The innermost bright ring hugging the shadow is always drawn.
        renderCameraFacingRing(consumer, matrix, camRight, camUp,
                shadowR * 1.00f, shadowR * 1.09f, segments, ringPhase,
                10500.0f, 6.0f, 255);
        // Below this fade the outer bands would be nearly invisible, so they are skipped; the
        // innermost ring has already been drawn.
        if (wrapFade <= 0.01f) return;

        // The bands are contiguous from 1.00 to 1.50 shadow radii. Temperature falls outward, and
        // alpha caps of 160, 110 and 55 are scaled by wrapFade.
        renderCameraFacingRing(consumer, matrix, camRight, camUp,
                shadowR * 1.09f, shadowR * 1.22f, segments, ringPhase,
                7500.0f, 3.0f, (int) (160.0f * wrapFade));
        renderCameraFacingRing(consumer, matrix, camRight, camUp,
                shadowR * 1.22f, shadowR * 1.38f, segments, ringPhase,
                6000.0f, 1.8f, (int) (110.0f * wrapFade));
        renderCameraFacingRing(consumer, matrix, camRight, camUp,
                shadowR * 1.38f, shadowR * 1.50f, segments, ringPhase,
                4800.0f, 1.0f, (int) (55.0f * wrapFade));
    }

    /**
     * Place an annulus in the plane spanned by the camera-facing right/up
     * vectors, colored per segment edge by its angle.
     */
    private void renderCameraFacingRing(
            VertexConsumer consumer,
            Matrix4f matrix,
            Vector3f camRight,
            Vector3f camUp,
            float innerR,
            float outerR,
            int segments,
            float phase,
            float tempKelvin,
            float lumGain,
            int alphaCap) {

        for (int i = 0; i < segments; i++) {
            float a0 = phase + (float) (i * 2.0 * Math.PI / segments);
            float a1 = phase + (float) ((i + 1) * 2.0 * Math.PI / segments);
            float c0 = cos(a0), s0 = sin(a0);
            float c1 = cos(a1), s1 = sin(a1);

            // Each point is R times (cos * camRight + sin * camUp); the basis is orthonormal, so
            // this is a circle of radius R in the camera-facing plane.
            float ix0 = camRight.x*innerR*c0 + camUp.x*innerR*s0;
            float iy0 = camRight.y*innerR*c0 + camUp.y*innerR*s0;
            float iz0 = camRight.z*innerR*c0 + camUp.z*innerR*s0;
            float ix1 = camRight.x*innerR*c1 + camUp.x*innerR*s1;
            float iy1 = camRight.y*innerR*c1 + camUp.y*innerR*s1;
            float iz1 = camRight.z*innerR*c1 + camUp.z*innerR*s1;
            float ox0 = camRight.x*outerR*c0 + camUp.x*outerR*s0;
            float oy0 = camRight.y*outerR*c0 + camUp.y*outerR*s0;
            float oz0 = camRight.z*outerR*c0 + camUp.z*outerR*s0;
            float ox1 = camRight.x*outerR*c1 + camUp.x*outerR*s1;
            float oy1 = camRight.y*outerR*c1 + camUp.y*outerR*s1;
            float oz1 = camRight.z*outerR*c1 + camUp.z*outerR*s1;

            // cos=+1 (the camera-right side) is the approaching, blueshifted side.
            int[] col0 = wrapColor(c0, tempKelvin, lumGain, alphaCap);
            int[] col1 = wrapColor(c1, tempKelvin, lumGain, alphaCap);
            // Two triangles per segment. Both vertices at a0 share col0 and both at a1 share col1,
            // so color interpolates around the ring.
            vc(consumer, matrix, ix0, iy0, iz0, col0);
            vc(consumer, matrix, ox0, oy0, oz0, col0);
            vc(consumer, matrix, ix1, iy1, iz1, col1);
            vc(consumer, matrix, ix1, iy1, iz1, col1);
            vc(consumer, matrix, ox0, oy0, oz0, col0);
            vc(consumer, matrix, ox1, oy1, oz1, col1);
        }
    }

    /**
     * Ring color: Doppler-shifted blackbody color of the given temperature,
     * tone mapped and with alpha capped at alphaCap.
     */
    private int[] wrapColor(float cosAngle, float tempKelvin, float lumGain, int alphaCap) {
        // Higher effective beta for more dramatic Doppler color swing in wrap photons
        float beta = 0.72f;
        // Beta 0.72 gives gamma about 1.441, so D is about 2.48 at cos 1 and 0.403 at cos -1.
        // D^1.8 scales temperature by about 5.1 and 0.195, so the 10500 K ring spans roughly 2050
        // K to 53900 K; D^4 gives about 37.8 versus 0.026.
        float gamma = (float)(1.0 / Math.sqrt(1.0 - beta * beta));
        float dopplerD = 1.0f / (gamma * (1.0f - beta * cosAngle));
        float observedTemp = tempKelvin * (float) Math.pow(dopplerD, 1.8);

        float[] rgb = BlackHolePhysics.blackBodyColor(observedTemp);
        // Boost brightness strongly for the blueshifted side of the photon ring
        // so it stands out as the main bright component
        float intensityBoost = dopplerD * dopplerD * dopplerD * dopplerD;
        float lumIn = rgb[0] * 0.2126f + rgb[1] * 0.7152f + rgb[2] * 0.0722f;
        float scaled = lumIn * intensityBoost * lumGain;
        float lumOut = scaled / (1.0f + scaled);
        float scale = lumIn > 0.0001f ? (lumOut / lumIn) : 0.0f;
        int r = (int) Math.min(255.0f, rgb[0] * scale * 255.0f);
        int g = (int) Math.min(255.0f, rgb[1] * scale * 255.0f);
        int b = (int) Math.min(255.0f, rgb[2] * scale * 255.0f);
        // lumOut is below 1, so alpha stays under alphaCap and never goes negative.
        int a = (int) Math.max(0.0f, Math.min(alphaCap, lumOut * alphaCap));
        return new int[]{r, g, b, a};
    }

    // =========================================================================
    //  Jets (column with kink wobble)
    // =========================================================================

    private void renderJets(
            PoseStack poseStack,
            MultiBufferSource bufferSource,
            float rs,
            float age,
            boolean minecraftify) {
        // With rs = 1 each jet spans y from 1.2 to 17.2, mirrored below, and 20 strips are each
        // 0.8 tall.
        float jetLength = rs * 16.0f;
        float baseY     = rs * 1.2f;
        int strips = minecraftify ? 6 : 20;

        VertexConsumer consumer = bufferSource.getBuffer(JET_TYPE);
        Matrix4f matrix = poseStack.last().pose();

        // Rotating-jet stripes (Minecraftify mode): the whole jet column rotates about its
        // long axis, and each strip is rotated by an angle that grows with height i.
        // Twist is driven by sim time (age ticks), not wall-clock, so it freezes with the
        // game pause instead of continuing to accumulate.
        float jetBaseOmega    = 0.126f;   // ticks^-1
        float jetTwistPerStep = 0.3f;     // radians of helix per strip
        // At 0.126 rad per tick the column turns once about every 50 ticks.
        float jetBaseTwist    = age * jetBaseOmega;  // age = entity tick age + partialTick -> freezes on pause

        // Two layers: a wide soft glow and a brighter narrow core
        float[][] layers = {{1.8f, 0.35f}, {0.55f, 1.0f}};

        // Each layer holds a half-width in rs and a brightness: a wide glow of 1.8 rs at 0.35 and
        // a core of 0.55 rs at 1.0.
        for (float[] layer : layers) {
            float halfW = rs * layer[0];
            float bScale = layer[1];
            // side -1 and +1 mirror the jet below and above the disk and also shift the wobble
            // phases.
            for (int side = -1; side <= 1; side += 2) {
                // Minecraftify uses twisted square box strips; otherwise two crossed planes.
                if (minecraftify) {
                    for (int i = 0; i < strips; i++) {
                        float t0 = (float) i / strips, t1 = (float)(i+1) / strips;
                        float y0 = side * (baseY + t0 * jetLength);
                        float y1 = side * (baseY + t1 * jetLength);

                        // Gentler width wobble (less flicker)
                        float puff0 = 1.0f + 0.45f * t0 * (float)Math.sin(age * 0.18f + t0 * 9.0f + side * 1.3f)
                                        + 0.25f * t0 * (float)Math.sin(age * 0.41f + t0 * 17.0f);
                        // The puff amplitude grows with t: width factor is 1 at the base and
                        // between 0.3 and 1.7 at the tip.
                        float puff1 = 1.0f + 0.45f * t1 * (float)Math.sin(age * 0.18f + t1 * 9.0f + side * 1.3f)
                                        + 0.25f * t1 * (float)Math.sin(age * 0.41f + t1 * 17.0f);
                        float w0 = halfW * puff0, w1 = halfW * puff1;

                        // Softer brightness ripple (less flicker, main structure stays visible)
                        float flick0 = 0.65f + 0.35f * (float)Math.sin(age * 0.22f + t0 * 6.0f) * (float)Math.cos(age * 0.09f + t0 * 3.0f + side);
                        // flick ranges from 0.3 to 1.0.
                        float flick1 = 0.65f + 0.35f * (float)Math.sin(age * 0.22f + t1 * 6.0f) * (float)Math.cos(age * 0.09f + t1 * 3.0f + side);
                        int[] c0 = jetColor(t0, bScale * flick0);
                        int[] c1 = jetColor(t1, bScale * flick1);

                        float wobble = 0.15f * (float)Math.sin(age * 0.13f + i * 0.7f) * side;
                        // The helix term flips sign with side, so the upper and lower jets twist
                        // in opposite directions; the wobble adds at most 0.15 rad.
                        float twist = jetBaseTwist + jetTwistPerStep * i * side + wobble;

                        Matrix4f twistedMatrix = new Matrix4f(matrix).rotateY(twist);
                        float kinkX = rs * 0.35f * t0 * (float)Math.sin(age * 0.15f + t0 * 5.0f + side * 2.1f);
                        float kinkZ = rs * 0.35f * t0 * (float)Math.cos(age * 0.11f + t0 * 4.0f + side * 1.7f);
                        // Translating after rotateY applies the offset in the rotated frame, so
                        // the kink turns with the strip's twist. The kink uses t0 for the whole
                        // box, so each box stays upright and neighboring boxes do not share edges.
                        twistedMatrix.translate(kinkX, 0.0f, kinkZ);

                        addBoxStrip(consumer, twistedMatrix, (w0 + w1) * 0.5f, y0, y1, c0, c1);
                    }
                } else {
                    for (int plane = 0; plane < 2; plane++) {
                        for (int i = 0; i < strips; i++) {
                            // In this path width, kink and color depend only on t, side and plane,
                            // so each strip's top edge matches the next strip's bottom edge and
                            // the column is continuous.
                            float t0 = (float) i / strips, t1 = (float)(i+1) / strips;
                            float y0 = side * (baseY + t0 * jetLength);
                            float y1 = side * (baseY + t1 * jetLength);

                            float puff0 = 1.0f + 0.5f * t0 * (float)Math.sin(age * 0.18f + t0 * 9.0f + side * 1.3f + plane * 1.9f)
                                            + 0.25f * t0 * (float)Math.sin(age * 0.41f + t0 * 17.0f);
                            // Here the width factor ranges from 0.25 to 1.75 at the tip, so it
                            // never reaches zero or flips sign.
                            float puff1 = 1.0f + 0.5f * t1 * (float)Math.sin(age * 0.18f + t1 * 9.0f + side * 1.3f + plane * 1.9f)
                                            + 0.25f * t1 * (float)Math.sin(age * 0.41f + t1 * 17.0f);
                            float w0 = halfW * puff0, w1 = halfW * puff1;

                            float kinkX0 = rs * 0.35f * t0 * (float)Math.sin(age * 0.15f + t0 * 5.0f + side * 2.1f);
                            float kinkZ0 = rs * 0.35f * t0 * (float)Math.cos(age * 0.11f + t0 * 4.0f + side * 1.7f);
                            float kinkX1 = rs * 0.35f * t1 * (float)Math.sin(age * 0.15f + t1 * 5.0f + side * 2.1f);
                            float kinkZ1 = rs * 0.35f * t1 * (float)Math.cos(age * 0.11f + t1 * 4.0f + side * 1.7f);

                            // Per-strip brightness ripple, varied per plane.
                            float flick0 = 0.6f + 0.4f * (float)Math.sin(age * 0.22f + t0 * 6.0f + plane) * (float)Math.cos(age * 0.09f + t0 * 3.0f + side);
                            // flick ranges from 0.2 to 1.0.
                            float flick1 = 0.6f + 0.4f * (float)Math.sin(age * 0.22f + t1 * 6.0f + plane) * (float)Math.cos(age * 0.09f + t1 * 3.0f + side);
                            int[] c0 = jetColor(t0, bScale * flick0);
                            int[] c1 = jetColor(t1, bScale * flick1);

                            float ax0, az0, ax1, az1;
                            // Plane 0 spans x and plane 1 spans z, so the two planes cross at
                            // right angles along the jet axis.
                            if (plane == 0) { ax0=w0;az0=0;ax1=w1;az1=0; }
                            else            { ax0=0;az0=w0;ax1=0;az1=w1; }

                            vc(consumer, matrix, -ax0+kinkX0, y0,-az0+kinkZ0, c0);vc(consumer, matrix, ax0+kinkX0,  y0,az0+kinkZ0,  c0);vc(consumer, matrix,ax1+kinkX1,y1,az1+kinkZ1,c1);
                            vc(consumer, matrix,-ax0+kinkX0,y0,-az0+kinkZ0, c0);vc(consumer, matrix,ax1+kinkX1,y1,az1+kinkZ1,c1);vc(consumer, matrix,-ax1+kinkX1,y1,-az1+kinkZ1,c1);
                        }
                    }
                }
            }
        }
    }

    /** Adds a small square prism (4 faces as 8 triangles) for a jet strip in minecraftify mode. */
    private void addBoxStrip(VertexConsumer consumer, Matrix4f matrix, float halfW, float y0, float y1, int[] c0, int[] c1) {
        // 4 side faces of a tiny box between y0..y1 with half-width halfW, centered on the local +Y axis at origin (twist applied by matrix).
        // face +X
        quad(consumer, matrix, halfW,y0,-halfW, halfW,y0,halfW, halfW,y1,halfW, halfW,y1,-halfW, c0,c1);
        // face -X
        quad(consumer, matrix, -halfW,y0,halfW, -halfW,y0,-halfW, -halfW,y1,-halfW, -halfW,y1,halfW, c0,c1);
        // face +Z
        quad(consumer, matrix, halfW,y0,halfW, -halfW,y0,halfW, -halfW,y1,halfW, halfW,y1,halfW, c0,c1);
        // face -Z
        quad(consumer, matrix, -halfW,y0,-halfW, halfW,y0,-halfW, halfW,y1,-halfW, -halfW,y1,-halfW, c0,c1);
    }

    /** Emit 2 triangles (quad) with per-vertex colors c0 (bottom pair) and c1 (top pair). */
    private void quad(VertexConsumer c, Matrix4f m, float x0,float y0,float z0, float x1,float y1,float z1, float x2,float y2,float z2, float x3,float y3,float z3, int[] col0, int[] col1) {
        vc(c,m,x0,y0,z0,col0); vc(c,m,x1,y1,z1,col0); vc(c,m,x2,y2,z2,col1);
        vc(c,m,x0,y0,z0,col0); vc(c,m,x2,y2,z2,col1); vc(c,m,x3,y3,z3,col1);
    }

    /**
     * Jet color: hot bright base fading to a cooler tip, with alpha that
     * varies along the length so the jet looks like a tapered beam rather than a
     * flat wall.
     */
    private int[] jetColor(float t, float brightnessScale) {
        // Hot plasma at base -> cooler at tip
        float temp = 11000.0f - t * 6500.0f;
        // Temperature runs from 11000 K at the base to 4500 K at the tip.
        float[] rgb = BlackHolePhysics.blackBodyColor(temp);

        // Luminous continuous beam with a soft taper at the base and tip only.
        float envelope = smoothstep(0.0f, 0.10f, t) * (1.0f - smoothstep(0.60f, 1.00f, t));
        // The envelope is zero at t = 0 and t = 1 and is 1 from 0.10 to 0.60, so both the jet base
        // and the tip are fully transparent.
        float intensity = envelope * brightnessScale;
        float lumIn = rgb[0] * 0.2126f + rgb[1] * 0.7152f + rgb[2] * 0.0722f;
        float scaled = lumIn * intensity * 3.0f;
        float lumOut = scaled / (1.0f + scaled);
        float s = lumIn > 0.0001f ? (lumOut / lumIn) : 0.0f;
        // The 1.3 gain is applied after tone mapping, so bright channels clip at 255; alpha peaks
        // at 220.
        int r = (int) Math.min(255.0f, rgb[0] * s * 255.0f * 1.30f);
        int g = (int) Math.min(255.0f, rgb[1] * s * 255.0f * 1.30f);
        int b = (int) Math.min(255.0f, rgb[2] * s * 255.0f * 1.30f);
        int a = (int) Math.min(220.0f, lumOut * 220.0f);
        return new int[]{r, g, b, a};
    }

    // =========================================================================
    //  Utilities
    // =========================================================================

    private static float cos(float a) { return (float) Math.cos(a); }
    private static float sin(float a) { return (float) Math.sin(a); }

    /**
     * edge0 must differ from edge1, and every call here uses distinct edges. x outside the edges
     * clamps to 0 or 1; for example smoothstep(0.65, 1.0, 0.825) is 0.5.
     */
    private static float smoothstep(float edge0, float edge1, float x) {
        float t = Math.max(0.0f, Math.min(1.0f, (x - edge0) / (edge1 - edge0)));
        return t * t * (3.0f - 2.0f * t);
    }
}
