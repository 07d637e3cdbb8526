// Stand-in for Minecraft (host): chat text, plain strings only.
package net.minecraft.network.chat;

@FunctionalInterface
public interface Component {

    String getString();

    static Component literal(String text) {
        return () -> text;
    }
}
