// Stand-in for Minecraft (host): three coordinates, each a number or ~ / ~offset from the caller.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.phys.Vec3;

public class Vec3Argument implements ArgumentType<Coordinates> {

    public static Vec3Argument vec3() {
        return new Vec3Argument();
    }

    public static Vec3 getVec3(CommandContext<CommandSourceStack> context, String name) {
        return context.getArgument(name, Coordinates.class).getPosition(context.getSource());
    }

    @Override
    public Coordinates parse(StringReader reader) throws CommandSyntaxException {
        double[] value = new double[3];
        boolean[] relative = new boolean[3];
        for (int i = 0; i < 3; i++) {
            if (i > 0) {
                if (!reader.canRead()) throw new CommandSyntaxException("Incomplete position: expected 3 coordinates");
                // Skips any character here, while Minecraft requires a space between coordinates.
                reader.skip();
            }
            String word = reader.readUnquotedString();
            relative[i] = word.startsWith("~");
            String number = relative[i] ? word.substring(1) : word;
            try {
                // An absolute integer x or z is not centred here (10 stays 10.0, Minecraft gives
                // 10.5), and ^ local coordinates have no handling.
                value[i] = relative[i] && number.isEmpty() ? 0.0 : Double.parseDouble(number);
            } catch (NumberFormatException e) {
                throw new CommandSyntaxException("Expected a coordinate, found '" + word + "'");
            }
        }
        return source -> {
            Vec3 at = source.getPosition();
            return new Vec3(relative[0] ? at.x + value[0] : value[0],
                    relative[1] ? at.y + value[1] : value[1],
                    relative[2] ? at.z + value[2] : value[2]);
        };
    }
}
