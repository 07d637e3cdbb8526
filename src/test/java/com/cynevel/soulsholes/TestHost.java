/*
 * Test-side driver over the example host. boot starts the mod, resets every config value by
 * reflection and loads a new overworld and End. run executes commands as a console source and
 * returns the feedback lines. The remaining helpers list, spawn and stub entities in a level.
 */
package com.cynevel.soulsholes;

import com.cynevel.soulsholes.config.BlackHoleConfig;
import com.cynevel.soulsholes.entity.BlackHoleEntity;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import example.SoulsholesExample;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.network.NetworkHooks;

/** Boots the mod through the example's host code and types commands as the server console does. */
public final class TestHost {

    /**
     * The console's position; the renderer test also places the camera here, so drawn vertices are
     * relative to it.
     */
    public static final Vec3 CONSOLE = new Vec3(0, 64, 0);

    private TestHost() {}

    /** Starts the mod once, puts every config value back to its default, loads a fresh overworld and End. */
    public static ServerLevel boot() throws IllegalAccessException {
        SoulsholesExample.start();
        // get(null) reads the public static fields; each ConfigValue among them is reset to its
        // default.
        for (Field f : BlackHoleConfig.class.getFields()) {
            if (f.get(null) instanceof ForgeConfigSpec.ConfigValue<?> value) reset(value);
        }
        SoulsholesExample.load(new ServerLevel(Level.OVERWORLD), new ServerLevel(Level.END));
        // Index 0 is the overworld, the first level passed to load.
        return SoulsholesExample.LEVELS.get(0);
    }

    /**
     * Generic so that the wildcard value is captured as T, letting getDefault's result type match
     * set.
     */
    private static <T> void reset(ForgeConfigSpec.ConfigValue<T> value) {
        value.set(value.getDefault());
    }

    public static List<String> run(String command) throws CommandSyntaxException {
        // Level 4 is the highest vanilla operator level.
        return run(command, 4);
    }

    public static List<String> run(String command, int permission) throws CommandSyntaxException {
        List<String> feedback = new ArrayList<>();
        // Each message sent to the source is appended as plain text, so feedback keeps the order
        // of sending.
        SoulsholesExample.COMMANDS.execute(command, new CommandSourceStack(
                m -> feedback.add(m.getString()), CONSOLE, SoulsholesExample.LEVELS.get(0), permission));
        return feedback;
    }

    public static List<BlackHoleEntity> holes(ServerLevel level) {
        List<BlackHoleEntity> holes = new ArrayList<>();
        // Filters the level's entities down to black holes, in the level's iteration order.
        for (Entity e : level.getEntities().getAll()) if (e instanceof BlackHoleEntity bh) holes.add(bh);
        return holes;
    }

    public static BlackHoleEntity hole(ServerLevel level, double x, double y, double z, float radius) {
        BlackHoleEntity bh = new BlackHoleEntity(level, x, y, z, radius);
        level.addFreshEntity(bh);
        return bh;
    }

    /** A plain entity, neither item nor player. */
    public static Entity mob(Level level, double x, double y, double z) {
        // A bare Entity with a null type and no synched or saved data. swallowEntities treats it
        // as neither item nor player and discards it.
        Entity mob = new Entity(null, level) {
            @Override
            protected void defineSynchedData() {
            }

            @Override
            public Packet<ClientGamePacketListener> getAddEntityPacket() {
                return NetworkHooks.getEntitySpawningPacket(this);
            }

            @Override
            protected void readAdditionalSaveData(CompoundTag tag) {
            }

            @Override
            protected void addAdditionalSaveData(CompoundTag tag) {
            }
        };
        mob.moveTo(x, y, z);
        level.addFreshEntity(mob);
        return mob;
    }
}
