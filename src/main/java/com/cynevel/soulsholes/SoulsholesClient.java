package com.cynevel.soulsholes;

import com.cynevel.soulsholes.client.event.ClientRenderEvents;
import com.cynevel.soulsholes.client.renderer.BlackHoleRenderer;
import com.cynevel.soulsholes.registry.ModEntities;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

/**
 * Client-only entry point for Souls Holes mod.
 * Auto-discovered by {@code @Mod.EventBusSubscriber} — all contained registrations
 * execute automatically on the client MOD bus.
 *
 * Contains the MOD bus renderer registration and the FORGE bus event handler bootstrap.
 * All FORGE bus rendering logic lives in {@link ClientRenderEvents} and
 * {@link com.cynevel.soulsholes.client.shader.LensingPostProcessor}.
 */
@Mod.EventBusSubscriber(modid = Soulsholes.MODID, bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class SoulsholesClient {

    /**
     * Everything here is static, and registration is by class, so no instance is ever made.
     * Dist.CLIENT keeps this class from being loaded on a dedicated server. The FORGE-bus
     * listeners are added once, from the MOD-bus client setup event, rather than by a second
     * annotation, because this annotation already binds the class to the MOD bus.
     */
    private SoulsholesClient() {
        // Utility class — not meant to be instantiated
    }

    // ── Renderer registration (MOD bus) ──────────────────────────────────

    @SubscribeEvent
    public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Register the renderer for the Black Hole entity.
        event.registerEntityRenderer(ModEntities.BLACK_HOLE.get(), BlackHoleRenderer::new);
    }

    // ── Event bus bootstrap (FORGE bus) ──────────────────────────────────

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // Register FORGE-bus client rendering event listeners.
        // ClientRenderEvents handles RenderLevelStageEvent for the deferred draw and
        // the lensing post-processor.
        MinecraftForge.EVENT_BUS.register(ClientRenderEvents.class);
    }
}
