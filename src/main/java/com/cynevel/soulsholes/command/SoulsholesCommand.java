/*
 * Registers the op-only `/soulsholes` command tree on Forge's command registration event and
 * routes each branch to a private handler: `spawn` creates a black hole, `list` describes the
 * existing ones and `perf` times their tick logic. Each Brigadier `executes` lambda pulls its
 * arguments from the context or falls back to defaults, then calls its handler. The `list` and
 * `perf` handlers both begin by scanning every entity in the caller's level for `BlackHoleEntity`
 * instances. They report only to the command source, and their return value becomes the command
 * result: 0 when no hole exists, otherwise 1 or the hole count.
 */
package com.cynevel.soulsholes.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.cynevel.soulsholes.config.BlackHoleConfig;
import com.cynevel.soulsholes.entity.BlackHoleEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.coordinates.Vec3Argument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * {@code /soulsholes} op commands: {@code spawn} drops a black hole at a target
 * position, {@code list} summarises the holes in the current dimension and
 * {@code perf} times their server tick.
 */
public final class SoulsholesCommand {

    /**
     * The private constructor keeps this holder of static handlers from being instantiated.
     */
    private SoulsholesCommand() {}

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        register(event.getDispatcher(), event.getBuildContext());
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher,
                                CommandBuildContext ctx) {
        // Permission level 2 gates the whole tree. A bare `spawn` uses the caller's position and
        // the configured default radius, while `spawn` with only a position still takes the
        // default radius. An explicit radius is clamped by Brigadier to 0.05–500, which is wider
        // than the config's 0.5–20 range for the default. `perf` runs 100 iterations unless given
        // a count from 1 to 2000.
        dispatcher.register(Commands.literal("soulsholes")
            .requires(src -> src.hasPermission(2))
            .then(Commands.literal("spawn")
                .executes(c -> spawn(c.getSource(), c.getSource().getPosition(),
                                      defaultRadius()))
                .then(Commands.argument("pos", Vec3Argument.vec3())
                    .executes(c -> spawn(c.getSource(),
                                         Vec3Argument.getVec3(c, "pos"),
                                         defaultRadius()))
                    .then(Commands.argument("radius", FloatArgumentType.floatArg(0.05f, 500f))
                        .executes(c -> spawn(c.getSource(),
                                             Vec3Argument.getVec3(c, "pos"),
                                             FloatArgumentType.getFloat(c, "radius"))))))
            .then(Commands.literal("list")
                .executes(c -> list(c.getSource())))
            .then(Commands.literal("perf")
                .executes(c -> perf(c.getSource(), 100))
                .then(Commands.argument("ticks", IntegerArgumentType.integer(1, 2000))
                    .executes(c -> perf(c.getSource(),
                                        IntegerArgumentType.getInteger(c, "ticks"))))));
    }

    /**
     * Run holes through their server-tick logic {@code ticks} times and report
     * timing.
     *
     * <p>A TPS tick is 50 ms. If the per-iteration average is anywhere near 1 ms,
     * we're already burning 2 % of the entire tick budget.</p>
     */
    private static int perf(CommandSourceStack source, int ticks) {
        ServerLevel level = source.getLevel();

        List<BlackHoleEntity> holes = new ArrayList<>();
        // Only entities in the caller's own dimension are collected, because `getLevel` returns
        // the source's level.
        for (Entity e : level.getEntities().getAll()) {
            if (e instanceof BlackHoleEntity bh) holes.add(bh);
        }
        if (holes.isEmpty()) {
            source.sendFailure(Component.literal(
                "No black holes found in " + level.dimension().location()));
            // Returning 0 after `sendFailure` marks the command as failed.
            return 0;
        }

        // Warmup pass before timing
        for (BlackHoleEntity bh : holes) bh.tick();

        // The clock starts after warm-up, so each hole's `tick()` is called ticks+1 times in
        // total, on top of its normal server ticking.
        long start = System.nanoTime();
        for (int i = 0; i < ticks; i++) {
            for (BlackHoleEntity bh : holes) bh.tick();
        }
        long elapsedNs = System.nanoTime() - start;
        double totalMs = elapsedNs / 1.0e6;
        double avgTickMs = totalMs / ticks;
        // For example, 20,000,000 ns over 100 ticks with 4 holes gives a total of 20 ms, 0.2 ms
        // per tick, 200,000 ns / 4 / 1000 = 50 µs per hole, and 0.2 / 50 × 100 = 0.4 % of the
        // budget.
        double perBhUs = (elapsedNs / (double) ticks) / holes.size() / 1000.0;
        // Vanilla TPS budget is 50 ms.
        double tickBudgetMs = 50.0;
        double tpsImpactPct = avgTickMs / tickBudgetMs * 100.0;

        final int count = holes.size();
        // The message supplier captures the effectively final `count`, and passing `false` keeps
        // the report from being broadcast to other operators.
        source.sendSuccess(() -> Component.literal(String.format(
            "BH perf: %d holes \u00d7 %d ticks \u2192 total %.2f ms | avg/tick %.3f ms | per-BH %.1f \u00b5s | ~%.2f%% of a 50ms budget",
            count, ticks, totalMs, avgTickMs, perBhUs, tpsImpactPct)), false);
        return 1;
    }

    /**
     * Print a one-line summary for each black hole in the source's
     * dimension: Schwarzschild radius, position, chunk, distance, consumed
     * item-type count and total, and short id. Sorted by distance from the caller.
     */
    private static int list(CommandSourceStack source) {
        ServerLevel level = source.getLevel();

        List<BlackHoleEntity> holes = new ArrayList<>();
        for (Entity e : level.getEntities().getAll()) {
            if (e instanceof BlackHoleEntity bh) holes.add(bh);
        }
        if (holes.isEmpty()) {
            source.sendSuccess(() -> Component.literal(
                "No black holes in " + level.dimension().location()), false);
            // An empty dimension is reported as a normal message but still returns 0.
            return 0;
        }

        Vec3 origin = source.getPosition();
        // Comparing squared distances gives the same nearest-first order without computing a
        // square root per comparison.
        holes.sort((a, b) -> Double.compare(
            a.position().distanceToSqr(origin),
            b.position().distanceToSqr(origin)));

        final int count = holes.size();
        // The header uses "hole" for exactly one entry and "holes" otherwise, including 0,
        // although 0 cannot reach this line.
        source.sendSuccess(() -> Component.literal(String.format(
            "=== %d black hole%s in %s ===",
            count, count == 1 ? "" : "s", level.dimension().location())), false);

        int idx = 0;
        for (BlackHoleEntity bh : holes) {
            idx++;
            Vec3 p = bh.position();
            double dist = Math.sqrt(p.distanceToSqr(origin));
            float rs = bh.getSchwarzschildRadius();
            // Flooring and then shifting right by 4 divides by 16 rounding toward negative
            // infinity, so x = 33.7 gives chunk 2 and x = -0.5 gives chunk -1.
            int chunkX = (int) Math.floor(p.x) >> 4;
            int chunkZ = (int) Math.floor(p.z) >> 4;
            Map<BlackHoleEntity.StackKey, Long> consumed = bh.getConsumedItems();
            int consumedTypes = consumed.size();
            long consumedTotal = 0;
            for (Long v : consumed.values()) consumedTotal += v;
            // `consumedTotal` is reassigned inside the loop and so cannot be captured by the
            // lambda. The same holds for `idx`, which is why both are copied into final locals.
            long totalF = consumedTotal;
            String tag = bh.isPermanent() ? " [PERMANENT]" : "";
            String uuid = bh.getStringUUID();
            // The standard 36-character UUID string form makes this prefix its first
            // hyphen-delimited group.
            String shortUuid = uuid.substring(0, 8);
            final int i = idx;
            source.sendSuccess(() -> Component.literal(String.format(
                "  #%d  Rs=%.2f  pos=(%.1f, %.1f, %.1f)  chunk=(%d, %d)  dist=%.1fm  types=%d  total=%d  id=%s%s",
                i, rs, p.x, p.y, p.z, chunkX, chunkZ, dist, consumedTypes, totalF, shortUuid, tag)), false);
        }
        // Returning the number of listed holes lets command chains use it as the result.
        return count;
    }

    /**
     * The config is read on every call, so a changed default applies to the next spawn.
     */
    private static float defaultRadius() {
        return BlackHoleConfig.DEFAULT_SCHWARZSCHILD_RADIUS.get().floatValue();
    }

    private static int spawn(CommandSourceStack source, Vec3 pos, float radius)
            throws CommandSyntaxException {
        ServerLevel level = source.getLevel();

        BlackHoleEntity bh = new BlackHoleEntity(level, pos.x, pos.y, pos.z, radius);
        level.addFreshEntity(bh);
        // Passing `true` also broadcasts the spawn message to other operators.
        source.sendSuccess(() -> Component.literal(String.format(
            "Spawned black hole (Rs=%.2f) at %.1f, %.1f, %.1f in %s",
            radius, pos.x, pos.y, pos.z, level.dimension().location())), true);
        return 1;
    }
}
