// Stand-in for Minecraft's MenuType (not served here): plain behaviour, only the members this mod calls.
package net.minecraft.world.inventory;

public final class MenuType<T extends AbstractContainerMenu> {
    public static final MenuType<ChestMenu> GENERIC_9x3 = new MenuType<>("minecraft:generic_9x3");
    public static final MenuType<ChestMenu> GENERIC_9x6 = new MenuType<>("minecraft:generic_9x6");

    private final String id;

    private MenuType(String id) { this.id = id; }

    @Override public String toString() { return id; }
}
