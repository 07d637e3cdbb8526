/*
 * Declares every tunable setting as a typed Forge config value, all built in one static
 * initializer into a single `SPEC`. The builder's `push`/`pop` pairs group the keys into
 * `physics`, `rendering` and `performance` sections. Each field is a handle whose `get()` returns
 * the current loaded value; for example, the command handler reads `DEFAULT_SCHWARZSCHILD_RADIUS`
 * each time it spawns a hole without a radius. The value fields must be assigned before `build()`
 * runs, because definitions added afterwards would not belong to `SPEC`.
 */
package com.cynevel.soulsholes.config;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * All tunable settings for the black hole mod.
 */
public final class BlackHoleConfig {

    /**
     * `SPEC` is the finished specification produced from every definition below.
     */
    public static final ForgeConfigSpec SPEC;

    // ── Physics ───────────────────────────────────────────────────────
    public static final ForgeConfigSpec.DoubleValue DEFAULT_SCHWARZSCHILD_RADIUS;
    /**
     * Bounded to 16–256 blocks, with a default of 64.
     */
    public static final ForgeConfigSpec.DoubleValue MAX_GRAVITATIONAL_RANGE;
    public static final ForgeConfigSpec.DoubleValue MAX_PULL_VELOCITY;
    public static final ForgeConfigSpec.DoubleValue GRAVITY_SCALE;
    public static final ForgeConfigSpec.DoubleValue TIDAL_DESTRUCTION_MULTIPLIER;
    public static final ForgeConfigSpec.DoubleValue RESISTANCE_SCALE;
    public static final ForgeConfigSpec.IntValue MAX_BLOCKS_PER_TICK;
    public static final ForgeConfigSpec.IntValue BLOCK_DESTRUCTION_INTERVAL;
    public static final ForgeConfigSpec.BooleanValue ENABLE_HAWKING_RADIATION;
    public static final ForgeConfigSpec.BooleanValue DESTROY_ITEMS;
    public static final ForgeConfigSpec.BooleanValue KILL_PLAYERS;

    // ── Rendering ─────────────────────────────────────────────────────
    public static final ForgeConfigSpec.BooleanValue ENABLE_LENSING;
    public static final ForgeConfigSpec.BooleanValue ENABLE_ACCRETION_DISK;
    public static final ForgeConfigSpec.IntValue ACCRETION_DISK_SEGMENTS;
    public static final ForgeConfigSpec.IntValue ACCRETION_DISK_RINGS;
    public static final ForgeConfigSpec.DoubleValue LENSING_STRENGTH;

    /** Cap on the number of black holes lensed at the same time. */
    public static final ForgeConfigSpec.IntValue MAX_LENSED_BLACK_HOLES;

    /** Toggle Minecraftify mode: cube-shaped black hole, blocky
     *  accretion disk and box jets. */
    public static final ForgeConfigSpec.BooleanValue MINECRAFTIFY;

    // ── Performance ───────────────────────────────────────────────────
    public static final ForgeConfigSpec.IntValue ENTITY_PULL_INTERVAL;
    public static final ForgeConfigSpec.IntValue MAX_ENTITIES_PULLED;
    public static final ForgeConfigSpec.IntValue CHUNK_LOAD_RADIUS;
    public static final ForgeConfigSpec.BooleanValue SPAWN_TEST_HOLES;

    static {
        // The builder records definitions in call order. Each `push` prefixes later keys with its
        // section name, so this key becomes `physics.defaultSchwarzschildRadius`.
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();

        b.comment("Black Hole Physics Settings").push("physics");
        // The default of 3.0 must lie inside the 0.5–20.0 bounds. Values outside those bounds are
        // rejected by Forge's range check and replaced with the default.
        DEFAULT_SCHWARZSCHILD_RADIUS = b
            .comment("Default Schwarzschild radius in blocks (1 block = 1 meter).",
                     "Real formula: Rs = 2GM/c^2.",
                     "Range: 0.5 - 20.0")
            .defineInRange("defaultSchwarzschildRadius", 3.0, 0.5, 20.0);
        MAX_GRAVITATIONAL_RANGE = b
            .comment("Maximum range (blocks) for gravitational pull on entities.")
            .defineInRange("maxGravitationalRange", 64.0, 16.0, 256.0);
        MAX_PULL_VELOCITY = b
            .comment("Maximum velocity (blocks/tick) an entity can be accelerated to.")
            .defineInRange("maxPullVelocity", 3.0, 0.5, 10.0);
        GRAVITY_SCALE = b
            .comment("Multiplier for gravitational acceleration. 0.0008 is the gameplay default.")
            .defineInRange("gravityScale", 0.0008, 0.0001, 1.0);
        // At the extremes, an Rs of 20 with a multiplier of 200 gives a 4000-block destruction
        // radius, while the minimum of 1 makes the radius equal to Rs.
        TIDAL_DESTRUCTION_MULTIPLIER = b
            .comment("Destruction radius = Rs * this. Default 50 → 150 block radius at Rs=3.")
            .defineInRange("tidalDestructionMultiplier", 50.0, 1.0, 200.0);
        RESISTANCE_SCALE = b
            .comment("Scale factor for block blast resistance vs tidal force.")
            .defineInRange("resistanceScale", 100.0, 1.0, 10000.0);
        // The cap ranges from 1 to 16384 blocks per tick, with a default of 1024.
        MAX_BLOCKS_PER_TICK = b
            .comment("Maximum blocks destroyed per tick.")
            .defineInRange("maxBlocksPerTick", 1024, 1, 16384);
        // An interval of 1 runs a pass every tick, and the maximum of 20 runs one per second at
        // the standard 20 ticks per second.
        BLOCK_DESTRUCTION_INTERVAL = b
            .comment("Ticks between block destruction passes.")
            .defineInRange("blockDestructionInterval", 1, 1, 20);
        ENABLE_HAWKING_RADIATION = b
            .comment("Enable Hawking radiation for small black holes (Rs < 1).")
            .define("enableHawkingRadiation", true);
        DESTROY_ITEMS = b
            .comment("Whether items are destroyed when crossing the event horizon.")
            .define("destroyItems", true);
        KILL_PLAYERS = b
            .comment("Whether players are killed when crossing the event horizon.")
            .define("killPlayers", true);
        // Each `pop` closes the current section. Without it, the next `push` would nest
        // `rendering` inside `physics`.
        b.pop();

        b.comment("Rendering Settings").push("rendering");
        ENABLE_LENSING = b
            .comment("Enable gravitational lensing post-processing shader.")
            .define("enableLensing", true);
        ENABLE_ACCRETION_DISK = b
            .comment("Enable the accretion disk visual effect.")
            .define("enableAccretionDisk", true);
        ACCRETION_DISK_SEGMENTS = b
            .comment("Number of angular segments for accretion disk geometry.")
            .defineInRange("accretionDiskSegments", 96, 32, 256);
        ACCRETION_DISK_RINGS = b
            .comment("Number of radial rings for accretion disk geometry.")
            .defineInRange("accretionDiskRings", 12, 4, 32);
        // A strength of 0.0 is allowed, and the upper bound is 5.0.
        LENSING_STRENGTH = b
            .comment("Multiplier on the gravitational deflection.")
            .defineInRange("lensingStrength", 1.5, 0.0, 5.0);
        // Bounded to 1–8 holes, with a default of 4.
        MAX_LENSED_BLACK_HOLES = b
            .comment("Maximum number of black holes to apply lensing for simultaneously.")
            .defineInRange("maxLensedBlackHoles", 4, 1, 8);
        MINECRAFTIFY = b
            .comment("Minecraftify mode: cube-shaped black hole, blocky disk, box jets.")
            .define("minecraftify", false);
        b.pop();

        b.comment("Performance Settings").push("performance");
        // The default of 1 updates the pull every tick, and the range allows up to once every 10
        // ticks.
        ENTITY_PULL_INTERVAL = b
            .comment("Ticks between gravitational pull updates on entities.")
            .defineInRange("entityPullInterval", 1, 1, 10);
        // The per-hole, per-tick limit ranges from 16 to 512, with a default of 128.
        MAX_ENTITIES_PULLED = b
            .comment("Maximum entities affected by gravity per black hole per tick.")
            .defineInRange("maxEntitiesPulled", 128, 16, 512);
        // The radius is counted in chunks, from 1 to 8, with a default of 3.
        CHUNK_LOAD_RADIUS = b
            .comment("Radius of chunks to force-load around each black hole.")
            .defineInRange("chunkLoadRadius", 3, 1, 8);
        // These holes stay off unless explicitly enabled.
        SPAWN_TEST_HOLES = b
            .comment("Auto-spawn the permanent dev/test black holes (overworld 1500,40,1500",
                     "and the End 0,200,0) on first world tick. Dev tool - keep OFF in packs:",
                     "the End one sits above the dragon island and both destroy terrain.")
            .define("spawnTestHoles", false);
        b.pop();

        // `build()` runs last so that the specification includes all three sections.
        SPEC = b.build();
    }

    /**
     * The private constructor keeps this static-only holder from being instantiated.
     */
    private BlackHoleConfig() {}
}
