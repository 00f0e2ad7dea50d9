/*
 * Builds the two display entities for one shop by filling NBT tags and loading them into newly
 * created entities, then positions, tags and adds each one to the level. The text entity shows the
 * owner, the amount and the item, plus a buy line and a sell line when those prices are positive;
 * the item display below it shows the stack. The pair is kept so that discard can remove both
 * entities together and HologramRenderer can show, hide and turn them.
 */
package net.Zennenix.Economy.hologram;

import net.Zennenix.Economy.data.ShopData;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

/**
 * The text + item display pair that floats over a shop block.
 * {@link HologramManager} spawns it on chunk load; the entity tag lets
 * copies saved to disk be filtered out.
 */
public final class ShopHologram {

    /**
     * Heights are measured above the shop block's base; the text at 1.45 sits just above the item
     * at 1.15, and both are centred horizontally by place.
     */
    private static final double TEXT_Y_OFFSET = 1.45;
    private static final double ITEM_Y_OFFSET = 1.15;
    // View range scale of the display entities.
    private static final float VIEW_RANGE = 0.25F;

    /** The yaw both entities are placed with, and return to when no player is near. */
    private static final float RESTING_YAW = 0.0F;

    private final ServerLevel level;
    private final BlockPos shopPos;
    private final Entity text;
    private final Entity item;

    private ShopHologram(ServerLevel level, BlockPos shopPos, Entity text, Entity item) {
        this.level = level;
        this.shopPos = shopPos;
        this.text = text;
        this.item = item;
    }

    /**
     * Each entity is loaded from its tag, then moved and tagged, then added; because place runs
     * after load, the entity is added at the position set by moveTo.
     */
    static ShopHologram spawn(ServerLevel level, ShopData.Shop shop) {
        BlockPos pos = shop.getPos();

        Display.TextDisplay text = EntityType.TEXT_DISPLAY.create(level);
        CompoundTag textData = displayData("center");
        // The component is serialized to JSON with the level's registry access, in the string form
        // that the display's "text" key is read from.
        textData.putString("text", Component.Serializer.toJson(textFor(shop), level.registryAccess()));
        textData.putString("alignment", "center");
        text.load(textData);
        place(text, pos, TEXT_Y_OFFSET);
        level.addFreshEntity(text);

        Display.ItemDisplay item = EntityType.ITEM_DISPLAY.create(level);
        CompoundTag itemData = displayData("vertical");
        // The shop's stack is saved with registry access into the "item" key; "ground" selects the
        // item display's ground rendering transform.
        itemData.put("item", shop.getItem().save(level.registryAccess()));
        itemData.putString("item_display", "ground");
        item.load(itemData);
        place(item, pos, ITEM_Y_OFFSET);
        level.addFreshEntity(item);

        return new ShopHologram(level, pos, text, item);
    }

    /**
     * Removes both entities from the world; HologramManager drops its map entry at the same time,
     * so a discarded pair is never used again.
     */
    void discard() {
        text.discard();
        item.discard();
    }

    public ServerLevel getLevel() {
        return level;
    }

    public BlockPos getShopPos() {
        return shopPos;
    }

    public void setVisible(boolean visible) {
        text.setInvisible(!visible);
        item.setInvisible(!visible);
    }

    /** Turns both entities to face along the given yaw. */
    public void updateRotation(float yaw) {
        text.setYRot(yaw);
        item.setYRot(yaw);
    }

    public void updateRotation() {
        updateRotation(RESTING_YAW);
    }

    /**
     * Shared tag for both displays: the text uses "center" billboarding to face the viewer on both
     * axes, and the item uses "vertical" to turn only around the vertical axis.
     */
    private static CompoundTag displayData(String billboard) {
        CompoundTag data = new CompoundTag();
        data.putString("billboard", billboard);
        data.putFloat("view_range", VIEW_RANGE);
        // Full bright.
        CompoundTag brightness = new CompoundTag();
        brightness.putInt("block", 15);
        brightness.putInt("sky", 15);
        data.put("brightness", brightness);
        return data;
    }

    private static void place(Entity entity, BlockPos pos, double yOffset) {
        // Adding 0.5 to x and z centres the entity on the block, and yaw and pitch are zero.
        entity.moveTo(pos.getX() + 0.5, pos.getY() + yOffset, pos.getZ() + 0.5, 0.0F, 0.0F);
        entity.addTag(HologramManager.TAG);
    }

    private static Component textFor(ShopData.Shop shop) {
        // Newline-separated: each line is its own component with its own
        // gray fallback color.
        MutableComponent text = Component.translatable(
                "economy.hologram.owner",
                Component.literal(shop.getOwnerName()).withStyle(ChatFormatting.WHITE)
        ).withStyle(ChatFormatting.GRAY);

        text.append("\n").append(Component.translatable(
                "economy.hologram.item",
                Component.literal(shop.getAmount() + "x ").withStyle(ChatFormatting.YELLOW),
                shop.getItem().getHoverName().copy()
        ).withStyle(ChatFormatting.GRAY));

        // A price of zero or less leaves out that line, so a shop with buy 10 and sell 0 shows
        // three lines: owner, item and buy.
        if (shop.getBuyPrice() > 0) {
            text.append("\n").append(Component.translatable(
                    "economy.hologram.buy",
                    Component.literal(shop.getBuyPrice() + "$").withStyle(ChatFormatting.GREEN)
            ).withStyle(ChatFormatting.GRAY));
        }
        if (shop.getSellPrice() > 0) {
            text.append("\n").append(Component.translatable(
                    "economy.hologram.sell",
                    Component.literal(shop.getSellPrice() + "$").withStyle(ChatFormatting.RED)
            ).withStyle(ChatFormatting.GRAY));
        }
        return text;
    }
}
