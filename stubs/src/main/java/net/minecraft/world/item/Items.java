// Stand-in for Minecraft's Items (not served here): plain behaviour, only the members this mod calls.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/** The items the mod names plus a few to trade, registered as minecraft:<name>. */
public final class Items {
    public static final Item AIR = register("air");
    public static final Item STONE = register("stone");
    public static final Item DIRT = register("dirt");
    public static final Item DIAMOND = register("diamond");
    public static final Item IRON_INGOT = register("iron_ingot");
    public static final Item OAK_LOG = register("oak_log");
    public static final Item WHEAT = register("wheat");
    public static final Item APPLE = register("apple");
    public static final Item ARROW = register("arrow");
    public static final Item BARRIER = register("barrier");
    public static final Item BOOK = register("book");
    public static final Item WRITABLE_BOOK = register("writable_book");
    public static final Item BREAD = register("bread");
    public static final Item COOKED_BEEF = register("cooked_beef");
    public static final Item COOKED_PORKCHOP = register("cooked_porkchop");
    public static final Item GRAY_STAINED_GLASS_PANE = register("gray_stained_glass_pane");
    public static final Item CHEST = register("chest");
    public static final Item HOPPER = register("hopper");
    public static final Item OAK_SIGN = register("oak_sign");
    public static final Item STONE_BUTTON = register("stone_button");

    private Items() {}

    private static Item register(String name) {
        // Every item is a plain Item with default properties; in Minecraft, stone, chest, hopper
        // and the other block items are BlockItems, and bread carries food properties.
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(name), new Item(new Item.Properties()));
    }
}
