package com.cynevel.soulsholes.event;

/**
 * Registered on the Forge bus by the mod; it holds no listeners yet.
 */
public final class VoidOreHandler {

    private VoidOreHandler() {}
}
