// Stand-in for Minecraft (host): named saved-data values; a missing or mistyped key reads as empty.
package net.minecraft.nbt;

import java.util.HashMap;
import java.util.Map;

public class CompoundTag implements Tag {

    private final Map<String, Object> values = new HashMap<>();

    @Override
    public byte getId() {
        return TAG_COMPOUND;
    }

    private <T> T get(String key, Class<T> type, T fallback) {
        Object value = values.get(key);
        return type.isInstance(value) ? type.cast(value) : fallback;
    }

    public void put(String key, Tag tag) {
        values.put(key, tag);
    }

    public void putFloat(String key, float value) {
        values.put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    public void putLong(String key, long value) {
        values.put(key, value);
    }

    public void putString(String key, String value) {
        values.put(key, value);
    }

    /**
     * Keys set by putFloat, putLong, putString or putBoolean read false here, unlike Minecraft.
     */
    public boolean contains(String key, int type) {
        return values.get(key) instanceof Tag tag && tag.getId() == type;
    }

    public float getFloat(String key) {
        return get(key, Float.class, 0.0f);
    }

    public boolean getBoolean(String key) {
        return get(key, Boolean.class, false);
    }

    public long getLong(String key) {
        return get(key, Long.class, 0L);
    }

    public String getString(String key) {
        return get(key, String.class, "");
    }

    public CompoundTag getCompound(String key) {
        return get(key, CompoundTag.class, new CompoundTag());
    }

    /**
     * elementType is ignored; Minecraft returns an empty list for another element type.
     */
    public ListTag getList(String key, int elementType) {
        return get(key, ListTag.class, new ListTag());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CompoundTag tag && tag.values.equals(values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }
}
