// Stand-in for Forge's event bus (host).
package net.minecraftforge.eventbus.api;

public interface IEventBus {

    /** A Class subscribes its static @SubscribeEvent methods, an object its instance ones. */
    void register(Object target);

    boolean post(Event event);
}
