/*
 * Runs the soulsholes command tree through TestHost.run, which returns the feedback lines, and
 * checks spawn, list and perf against the holes they leave in the overworld. Refused input must
 * throw CommandSyntaxException and spawn nothing.
 */
package com.cynevel.soulsholes.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cynevel.soulsholes.TestHost;
import com.cynevel.soulsholes.entity.BlackHoleEntity;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import example.SoulsholesExample;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SoulsholesCommandTest {

    private ServerLevel level;

    @BeforeEach
    void boot() throws Exception {
        level = TestHost.boot();
    }

    @Test
    void spawnPlacesHoleAtPositionWithRadiusOrDefaults() throws Exception {
        // A radius on the command line sets Rs; without one the hole gets 3.0, as the second spawn
        // shows.
        assertEquals(List.of("Spawned black hole (Rs=5.00) at 10.0, 64.0, -20.0 in minecraft:overworld"),
                TestHost.run("soulsholes spawn 10 64 -20 5"));
        TestHost.run("soulsholes spawn 1 2 3");
        // y ~1 giving 65 and z ~-2 giving −2 mean the command source stands at y 64, z 0.
        TestHost.run("soulsholes spawn ~ ~1 ~-2");
        // The indices below assume holes come back in the order they were spawned.
        List<BlackHoleEntity> holes = TestHost.holes(level);
        assertEquals(3, holes.size());
        assertEquals(5.0f, holes.get(0).getSchwarzschildRadius());
        assertEquals(-20.0, holes.get(0).getZ());
        assertEquals(3.0f, holes.get(1).getSchwarzschildRadius());
        assertEquals(65.0, holes.get(2).getY());
        assertEquals(-2.0, holes.get(2).getZ());
    }

    @Test
    void listPrintsHolesNearestFirstWithTallyAndPermanentTag() throws Exception {
        TestHost.hole(level, -17.3, 64, 40, 2).setPermanent(true);
        BlackHoleEntity near = TestHost.hole(level, 0.5, 64, -0.5, 1);
        // Both stacks sit on the near hole, so its one tick swallows them: two kinds, 4 + 1 = 5
        // items.
        level.addFreshEntity(new ItemEntity(level, 0.5, 64, -0.5, new ItemStack(Items.STONE, 4)));
        level.addFreshEntity(new ItemEntity(level, 0.5, 64, -0.5, new ItemStack(Items.DIAMOND, 1)));
        near.tick();
        List<String> out = TestHost.run("soulsholes list");
        assertEquals(3, out.size());
        assertEquals("=== 2 black holes in minecraft:overworld ===", out.get(0));
        // The near hole is listed first though spawned second; chunk (0, −1) is floor(0.5 / 16),
        // floor(−0.5 / 16), and dist 0.7 matches √(0.5² + 0.5²).
        assertTrue(out.get(1).startsWith("  #1  Rs=1.00  pos=(0.5, 64.0, -0.5)  chunk=(0, -1)  dist=0.7m  types=2  total=5  id="
                + near.getStringUUID().substring(0, 8)), out.get(1));
        // floor(−17.3 / 16) = −2 and floor(40 / 16) = 2 give the far hole's chunk.
        assertTrue(out.get(2).contains("chunk=(-2, 2)") && out.get(2).endsWith(" [PERMANENT]"), out.get(2));
    }

    @Test
    void perfRunsEveryHoleTickAndReportsTiming() throws Exception {
        BlackHoleEntity small = TestHost.hole(level, 0, 64, 0, 0.9f);
        BlackHoleEntity twin = TestHost.hole(SoulsholesExample.LEVELS.get(1), 0, 64, 0, 0.9f);
        String out = TestHost.run("soulsholes perf 50").get(0);
        // The count of 1 shows perf covers only the overworld hole, not the twin in the other
        // level.
        assertTrue(out.startsWith("BH perf: 1 holes \u00d7 50 ticks \u2192 total "), out);
        // The warm-up and 50 timed ticks; none of them is a game tick. The End is left alone.
        for (int i = 0; i < 51; i++) twin.tick();
        // The hand-ticked twin must end the same size as the hole perf ran, so perf's ticks do the
        // same work as real ones.
        assertEquals(twin.getSchwarzschildRadius(), small.getSchwarzschildRadius());
        assertEquals(0, small.tickCount);
        // Without a count, perf runs 100 ticks.
        assertTrue(TestHost.run("soulsholes perf").get(0).contains(" \u00d7 100 ticks"));
    }

    @Test
    void perfWithoutHolesFails() throws Exception {
        assertEquals(List.of("No black holes found in minecraft:overworld"), TestHost.run("soulsholes perf"));
    }

    @Test
    void refusedCommandsChangeNothing() {
        // Radius 900 and 0.01 and tick counts 0 and 2001 fall outside the accepted ranges; the
        // rest are missing, non-numeric or unknown arguments.
        for (String bad : List.of("soulsholes spawn 0 64 0 900", "soulsholes spawn 0 64 0 0.01", "soulsholes perf 0",
                "soulsholes perf 2001", "soulsholes spawn 0 64", "soulsholes spawn 0 x 0", "soulsholes spawn 0 64 0 big",
                "soulsholes", "soulsholes fly")) {
            assertThrows(CommandSyntaxException.class, () -> TestHost.run(bad), bad);
        }
        // The same valid spawn is refused when run with the extra argument 1.
        assertThrows(CommandSyntaxException.class, () -> TestHost.run("soulsholes spawn 0 64 0 5", 1));
        assertTrue(TestHost.holes(level).isEmpty());
    }
}
