// Stand-in for Minecraft's Display entities (not served here): plain behaviour, only the members this mod calls.
package net.minecraft.world.entity;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A display entity keeps the display keys it loads (billboard, view_range, brightness) and writes them back. */
public abstract class Display extends Entity {
    private String billboard = "fixed";
    private float viewRange = 1.0f;
    private CompoundTag brightness;

    protected Display(EntityType<?> type, Level level) { super(type, level); }

    protected HolderLookup.Provider registries() { return level.registryAccess(); }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.contains("billboard", Tag.TAG_STRING)) billboard = tag.getString("billboard");
        if (tag.contains("view_range")) viewRange = tag.getFloat("view_range");
        if (tag.contains("brightness", Tag.TAG_COMPOUND)) brightness = tag.getCompound("brightness").copy();
    }

    /**
     * Writes only billboard, view_range and brightness, where Minecraft's Display also saves its
     * transformation, shadow, size, glow and interpolation keys.
     */
    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putString("billboard", billboard);
        tag.putFloat("view_range", viewRange);
        if (brightness != null) tag.put("brightness", brightness.copy());
    }

    public static class TextDisplay extends Display {
        private Component text = Component.empty();
        private String alignment = "center";

        public TextDisplay(EntityType<?> type, Level level) { super(type, level); }

        /** Host member: the text this display shows. */
        public Component getText() { return text; }

        @Override
        protected void readAdditionalSaveData(CompoundTag tag) {
            super.readAdditionalSaveData(tag);
            if (tag.contains("text", Tag.TAG_STRING)) {
                String json = tag.getString("text");
                try {
                    Component parsed = Component.Serializer.fromJson(json, registries());
                    text = parsed != null ? parsed : Component.empty();
                } catch (RuntimeException e) {
                    text = Component.literal(json);
                }
            }
            if (tag.contains("alignment", Tag.TAG_STRING)) alignment = tag.getString("alignment");
        }

        /**
         * Keeps only text and alignment, where Minecraft's TextDisplay also saves line_width,
         * background, text_opacity and its shadow and see-through flags.
         */
        @Override
        protected void addAdditionalSaveData(CompoundTag tag) {
            super.addAdditionalSaveData(tag);
            tag.putString("text", Component.Serializer.toJson(text, registries()));
            tag.putString("alignment", alignment);
        }
    }

    public static class ItemDisplay extends Display {
        private ItemStack itemStack = ItemStack.EMPTY;
        private String itemTransform = "none";

        public ItemDisplay(EntityType<?> type, Level level) { super(type, level); }

        /** Host member: the item this display shows. */
        public ItemStack getItemStack() { return itemStack; }

        @Override
        protected void readAdditionalSaveData(CompoundTag tag) {
            super.readAdditionalSaveData(tag);
            if (tag.contains("item", Tag.TAG_COMPOUND)) itemStack = ItemStack.parseOptional(registries(), tag.getCompound("item"));
            if (tag.contains("item_display", Tag.TAG_STRING)) itemTransform = tag.getString("item_display");
        }

        @Override
        protected void addAdditionalSaveData(CompoundTag tag) {
            super.addAdditionalSaveData(tag);
            if (!itemStack.isEmpty()) tag.put("item", itemStack.save(registries()));
            tag.putString("item_display", itemTransform);
        }
    }
}
