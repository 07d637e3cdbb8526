// The stand-in host's part, and the mod's start: constructs the mod on its bus as Forge does,
// starts the client, loads the overworld and the End, then runs console commands read from
// standard input, ticking the levels 20 times and rendering one frame after each line.
// Arguments path=value (e.g. performance.spawnTestHoles=true) stand in for the config file.
package example;

import com.cynevel.soulsholes.Soulsholes;
import com.cynevel.soulsholes.SoulsholesClient;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.world.ForgeChunkManager;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.RegisterEvent;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;

public final class SoulsholesExample {

    public static final CommandDispatcher<CommandSourceStack> COMMANDS = new CommandDispatcher<>();
    public static final List<ServerLevel> LEVELS = new ArrayList<>();
    private static boolean started;

    private SoulsholesExample() {}

    /** Loads the mod and its client once: the mod bus, registries, renderers, client setup, commands. */
    public static synchronized void start() {
        if (started) return;
        started = true;
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        new Soulsholes();
        // What Forge's scan does for @Mod.EventBusSubscriber(bus = MOD, value = CLIENT) on a client.
        modBus.register(SoulsholesClient.class);
        modBus.post(new RegisterEvent());
        modBus.post(new EntityRenderersEvent.RegisterRenderers(Minecraft.getInstance().getEntityRenderDispatcher()));
        modBus.post(new FMLClientSetupEvent());
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(COMMANDS, new CommandBuildContext() {}));
    }

    /** Makes these the loaded levels, runs the ticket validation for each before its entities load, shows the first. */
    public static void load(ServerLevel... levels) {
        LEVELS.clear();
        LEVELS.addAll(List.of(levels));
        for (ServerLevel level : levels) {
            ForgeChunkManager.validateTickets(level);
            level.loadEntities();
        }
        Minecraft.getInstance().level = new ClientLevel(levels[0]);
    }

    public static void tick() {
        for (ServerLevel level : LEVELS) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.START, level));
            level.tick(() -> true);
            MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.END, level));
        }
    }

    /** Posts one render stage with the camera's view: looking down -Z, projection as the client's. */
    public static void render(RenderLevelStageEvent.Stage stage) {
        Minecraft mc = Minecraft.getInstance();
        mc.getMainRenderTarget().bindWrite(true);
        float aspect = (float) mc.getWindow().getScreenWidth() / mc.getWindow().getScreenHeight();
        Matrix4f projection = new Matrix4f().perspective((float) Math.toRadians(mc.options.fov().get()), aspect,
                0.05f, mc.options.renderDistance().get() * 64.0f);
        MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, new PoseStack(), projection, 0.5f,
                mc.gameRenderer.getMainCamera()));
    }

    public static void renderFrame() {
        Minecraft.getInstance().getMainRenderTarget().bindWrite(true);
        GL11.glClearColor(0.5f, 0.7f, 1.0f, 1.0f);
        GL11.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);
        render(RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS);
        render(RenderLevelStageEvent.Stage.AFTER_WEATHER);
    }

    public static void main(String[] args) throws IOException {
        start();
        for (String arg : args) {
            String[] kv = arg.split("=", 2);
            ModLoadingContext.get().getConfigs().get(0).getSpec().set(kv[0], kv[1]);
        }
        load(new ServerLevel(Level.OVERWORLD), new ServerLevel(Level.END));
        Vec3 spawn = new Vec3(0, 64, 0);
        Minecraft.getInstance().gameRenderer.getMainCamera().setPosition(spawn);
        CommandSourceStack console = new CommandSourceStack(m -> System.out.println(m.getString()), spawn, LEVELS.get(0), 4);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.strip();
            if (line.isEmpty()) continue;
            try {
                COMMANDS.execute(line.startsWith("/") ? line.substring(1) : line, console);
            } catch (CommandSyntaxException e) {
                System.out.println(e.getMessage());
            }
            for (int i = 0; i < 20; i++) tick();
            renderFrame();
        }
    }
}
