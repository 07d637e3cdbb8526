// Stand-in for Minecraft (host): who receives a command's feedback (the console, a player).
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

@FunctionalInterface
public interface CommandSource {

    void sendSystemMessage(Component component);
}
