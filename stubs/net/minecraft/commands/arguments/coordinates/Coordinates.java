// Stand-in for Minecraft (host): parsed coordinates, resolved against the caller's position.
package net.minecraft.commands.arguments.coordinates;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.phys.Vec3;

@FunctionalInterface
public interface Coordinates {

    Vec3 getPosition(CommandSourceStack source);
}
