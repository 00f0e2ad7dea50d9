// Stand-in for Minecraft's SoundEvents (not served here): plain behaviour, only the members this mod calls.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    public static final SoundEvent STONE_BUTTON_CLICK_ON = named("block.stone_button.click_on");
    public static final SoundEvent STONE_BUTTON_CLICK_OFF = named("block.stone_button.click_off");

    private SoundEvents() {}

    private static SoundEvent named(String name) { return SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace(name)); }
}
