// Stand-in for Minecraft (host): a saved-data value.
package net.minecraft.nbt;

public interface Tag {

    int TAG_LIST = 9;
    int TAG_COMPOUND = 10;

    byte getId();
}
