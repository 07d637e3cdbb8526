// Stand-in for Forge's registries (host): posted on the mod bus when entries are to be registered.
package net.minecraftforge.registries;

import net.minecraftforge.eventbus.api.Event;

public class RegisterEvent extends Event {
}
