package com.cynevel.soulsholes.client.event;

import com.mojang.blaze3d.vertex.PoseStack;
import com.cynevel.soulsholes.client.renderer.BlackHoleRenderer;
import com.cynevel.soulsholes.client.shader.LensingPostProcessor;
import com.cynevel.soulsholes.config.BlackHoleConfig;
import com.cynevel.soulsholes.entity.BlackHoleEntity;
import com.cynevel.soulsholes.registry.ModEntities;

import java.util.Comparator;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Client-bus event handlers for black hole rendering.
 * Two handlers:
 *   1. AFTER_TRANSLUCENT_BLOCKS — deferred draw of each black hole via BlackHoleRenderer.drawDeferred().
 *   2. AFTER_WEATHER — screen-space lensing post-processor apply pass.
 */
public final class ClientRenderEvents {

    /**
     * One processor is shared by every frame, so its GL resources are made once and freed only
     * through cleanup().
     */
    private static final LensingPostProcessor lensingProcessor = new LensingPostProcessor();
    /**
     * Stays null until a lookup succeeds, then is reused every frame.
     */
    private static BlackHoleRenderer cachedRenderer;

    private ClientRenderEvents() {}

    // ── Deferred draw ────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onDrawBlackHoles(RenderLevelStageEvent event) {
        // Both handlers get every stage event, so each filters for its own stage.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) {
            return;
        }

        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            return;
        }

        // Grab the renderer instance via a temp entity instance (entity type matches)
        BlackHoleRenderer bhr = cachedRenderer;
        // The dispatcher resolves renderers from an entity instance, so a throwaway entity of the
        // same type is built until one is found.
        if (bhr == null) {
            EntityRenderer<?> raw = mc.getEntityRenderDispatcher()
                    .getRenderer(new BlackHoleEntity(ModEntities.BLACK_HOLE.get(), mc.level));
            // When the result is not a BlackHoleRenderer, nothing is cached or drawn, and the
            // lookup runs again next frame.
            if (!(raw instanceof BlackHoleRenderer found)) {
                return;
            }
            cachedRenderer = found;
            bhr = found;
        }

        Vec3 camPos = event.getCamera().getPosition();
        float partialTick = event.getPartialTick();

        PoseStack poseStack = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();

        // Unlike the lensing pass, this loop has no distance cap or count cap.
        for (Entity e : mc.level.entitiesForRendering()) {
            if (e instanceof BlackHoleEntity bh) {
                // World-space position: lerp accounts for sub-tick entity movement
                double lx = Mth.lerp(partialTick, bh.xOld, bh.getX());
                double ly = Mth.lerp(partialTick, bh.yOld, bh.getY());
                double lz = Mth.lerp(partialTick, bh.zOld, bh.getZ());

                poseStack.pushPose();
                // Translate from camera space to world-space position.
                poseStack.translate(lx - camPos.x, ly - camPos.y, lz - camPos.z);
                bhr.drawDeferred(bh, 0f, partialTick, poseStack, buffers, LightTexture.FULL_BRIGHT);
                poseStack.popPose();
            }
        }

        // Flushes the shared buffers so the queued geometry is drawn at this stage.
        buffers.endBatch();
    }

    // ── Screen-space lensing post-processor ──────────────────────────────

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        // Only apply lensing after the world and weather are rendered
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_WEATHER) {
            return;
        }

        // Config gate: ENABLE_LENSING must be true
        if (!BlackHoleConfig.ENABLE_LENSING.get()) {
            return;
        }

        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            return;
        }

        // Init on first frame (lazy — GL context must be ready)
        if (!lensingProcessor.isInitialized() && !lensingProcessor.hasFailed()) {
            lensingProcessor.init();
        }
        // After a failed init, hasFailed stops further retries and this returns every frame, so
        // lensing stays off.
        if (!lensingProcessor.isInitialized()) {
            return;
        }

        // Gather black hole entities within search range
        Camera camera = event.getCamera();
        Vec3 cameraPos = camera.getPosition();
        int maxBHs = BlackHoleConfig.MAX_LENSED_BLACK_HOLES.get();
        // The box below is a cube, so its corners lie about 1773 blocks away (1024 × √3).
        double searchRange = 1024.0;
        AABB searchArea = new AABB(
                cameraPos.x - searchRange, cameraPos.y - searchRange, cameraPos.z - searchRange,
                cameraPos.x + searchRange, cameraPos.y + searchRange, cameraPos.z + searchRange
        );

        List<BlackHoleEntity> blackHoles = mc.level.getEntitiesOfClass(BlackHoleEntity.class, searchArea);

        if (blackHoles.isEmpty()) {
            // The count is reset so the previous frame's data is not lensed again.
            lensingProcessor.setActiveBlackHoles(0);
            return;
        }

        // Sort by distance to camera (nearest first, cap to max count)
        blackHoles.sort(Comparator.comparingDouble(bh ->
                bh.position().distanceToSqr(cameraPos)
        ));

        // Build projection matrices for this frame
        Matrix4f modelViewMat = new Matrix4f(event.getPoseStack().last().pose());
        Matrix4f projMat = new Matrix4f(event.getProjectionMatrix());

        int screenWidth = mc.getWindow().getScreenWidth();
        int screenHeight = mc.getWindow().getScreenHeight();
        float fov = mc.options.fov().get().floatValue();

        // Compute and upload black hole data (up to max count)
        int activeCount = 0;
        for (BlackHoleEntity bh : blackHoles) {
            // Only uploaded entries use a slot; skipped ones do not. With the list sorted, the
            // farthest entries are the ones dropped. A max of 0 uploads nothing.
            if (activeCount >= maxBHs) {
                break;
            }

            // World-space position relative to camera
            Vec3 bhPos = bh.position();
            float distToCamera = (float) bhPos.distanceTo(cameraPos);

            // Skip if beyond the search radius (the search box corners reach further)
            if (distToCamera > searchRange) {
                continue;
            }

            // Project to screen coordinates
            Vector3f relPos = new Vector3f(
                    (float) (bhPos.x - cameraPos.x),
                    (float) (bhPos.y - cameraPos.y),
                    (float) (bhPos.z - cameraPos.z)
            );

            float[] screenCoords = LensingPostProcessor.projectToScreen(
                    relPos, modelViewMat, projMat, screenWidth, screenHeight
            );
            if (screenCoords == null) {
                continue; // Not projectable onto the screen
            }

            // The radius is in pixels, so it depends on screen height and fov as well as on
            // distance.
            float screenRadius = LensingPostProcessor.screenSpaceRadius(
                    bh.getSchwarzschildRadius(), distToCamera, fov, screenHeight
            );

            // Slots fill from 0 with no gaps, so indices 0 to activeCount − 1 are always valid.
            lensingProcessor.setBlackHoleData(activeCount, screenCoords[0], screenCoords[1],
                    screenRadius, distToCamera);
            activeCount++;
        }

        // This is set even when the count is 0, so a stale count from the last frame cannot
        // remain.
        lensingProcessor.setActiveBlackHoles(activeCount);

        // Apply lensing post-process to scene
        if (activeCount > 0) {
            lensingProcessor.apply();
        }
    }

    /** Clean up shader resources. */
    public static void cleanup() {
        lensingProcessor.cleanup();
    }
}
