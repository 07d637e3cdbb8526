// Stand-in for Minecraft (host): the synched value kinds the mod uses.
package net.minecraft.network.syncher;

public class EntityDataSerializers {

    public static final EntityDataSerializer<Float> FLOAT = new EntityDataSerializer<>() {
    };
}
