// Stand-in for Minecraft's client (host): the client's view of a level. Networking is not
// rebuilt, so it shows the entities of the integrated server's level of the same dimension.
package net.minecraft.client.multiplayer;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

public class ClientLevel extends net.minecraft.world.level.Level {

    public ClientLevel(ServerLevel server) {
        super(server.dimension(), true, server.entities);
    }

    public Iterable<Entity> entitiesForRendering() {
        return liveEntities();
    }
}
