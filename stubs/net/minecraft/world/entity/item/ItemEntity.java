// Stand-in for Minecraft (host): a dropped item stack.
package net.minecraft.world.entity.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkHooks;

public class ItemEntity extends Entity {

    private final ItemStack item;

    public ItemEntity(Level level, double x, double y, double z, ItemStack item) {
        // getType gives null here, not Minecraft's EntityType.ITEM, and no random starting motion
        // is set.
        super(null, level);
        this.item = item;
        moveTo(x, y, z);
    }

    public ItemStack getItem() {
        return item;
    }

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
}
