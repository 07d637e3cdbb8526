// Stand-in for Forge's mod loader (host): a registered config and its kind.
package net.minecraftforge.fml.config;

import net.minecraftforge.common.ForgeConfigSpec;

public record ModConfig(Type getType, ForgeConfigSpec getSpec) {

    public enum Type { COMMON, CLIENT, SERVER }
}
